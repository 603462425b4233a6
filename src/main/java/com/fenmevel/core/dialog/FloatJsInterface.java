/*
 * Connects JavaScript in a page to the host activity and the floating sidebar. postMessage takes a
 * URL from the page, hides the sidebar and opens the URL in YJCommonActivity with a user-center
 * title and a toolbar. closeCstsev finishes that activity, or hides the sidebar when the host is
 * any other activity. Both check that the activity is alive before posting and again on the UI
 * thread, since the page calls them off the UI thread and the activity can finish in between.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fenmevel.core.YLManager;

/**
 * 处理JS要调用的方法
 */
public class FloatJsInterface {

    private Activity mContext;

    private FloatingSidebarManager mManager;

    FloatJsInterface(Activity context, FloatingSidebarManager manager) {
        mContext = context;
        this.mManager = manager;
    }

    //js调用postMessage方法，打开用户中心页面
    @JavascriptInterface
    public void postMessage(final String message){

        // An empty message is ignored, since it would be passed on as the extra_url of the opened
        // page.
        if(!YLManager.getInstance().isActivityAlive(mContext) || TextUtils.isEmpty(message)){

            return;

        }else{

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try{

                        if(!YLManager.getInstance().isActivityAlive(mContext)){
                            return;
                        }

                        //隐藏悬浮窗
                        if(mManager != null){
                            mManager.hideSidebar();
                        }

                        Intent intent = new Intent(mContext, YJCommonActivity.class);
                        intent.putExtra("extra_url", message);
                        intent.putExtra("extra_title", "用户中心");
                        intent.putExtra("extra_show_toolbar", true);
                        mContext.startActivity(intent);

                    }catch (Exception e){

                        e.printStackTrace();

                    }

                }
            });

        }

    }

    @JavascriptInterface
    public void closeCstsev(){

        if(!YLManager.getInstance().isActivityAlive(mContext)){
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!YLManager.getInstance().isActivityAlive(mContext)){
                    return;
                }

                // What to close depends on the host: inside YJCommonActivity the page lives in
                // that activity, and elsewhere it lives in the sidebar.
                if(mContext instanceof YJCommonActivity){
                    //当前显示activity
                    mContext.finish();
                }else{
                    //当前是悬浮窗，直接把悬浮窗隐藏
                    if(mManager != null){
                        mManager.hideSidebar();
                    }
                }

            }
        });
    }

}
