/*
 * Drives an in-app update. It shows a prompt built from a PackageDetailBean.ForceUpdate, downloads
 * the package through YJDownloadManager with its progress dialog, and installs the file once the
 * download reports back. init must be called with a live Activity before showUpdate, because it
 * creates the download manager that the confirm button uses. The singleton itself is the manager's
 * listener. Every failure or refusal reports -202 through OnCallbackListener on the main thread
 * and releases the manager.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.model.PackageDetailBean;

import java.io.File;

public class YJVersionUpdateService implements YJDownloadManager.DownloadProgressListener {
    private static final String TAG = "YJVisionUpdate";

    /**
     * Created on the first getInstance call and then kept. Each init replaces the Activity, the
     * listener and the download manager.
     */
    private static YJVersionUpdateService instance;

    private boolean isDoing = false;
    private OnCallbackListener mListener;
    private YJDownloadManager mDownloadManager;
    private PackageDetailBean.ForceUpdate forceUpdate;
    private Activity mContext = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private YJVersionUpdateService() {
    }

    public static YJVersionUpdateService getInstance() {
        if (instance == null) {
            instance = new YJVersionUpdateService();
        }
        return instance;
    }

    /**
     * Any earlier manager is released first, so its receiver and observer do not outlive the
     * previous Activity. With a dead Activity no manager is created and -202 is reported.
     */
    public YJVersionUpdateService init(Activity activity, OnCallbackListener listener) {
        mContext = activity;
        mListener = listener;
        releaseDownload();

        if (!(YLManager.getInstance().isActivityAlive(activity))) {
            callback(-202);
            return this;
        }

        mDownloadManager = new YJDownloadManager(activity, this);
        return this;
    }

    public void showUpdate(Context context, final PackageDetailBean.ForceUpdate forceUpdate) {

        if (!YLManager.getInstance().isActivityAlive(mContext) || forceUpdate == null) {
            callback(-202);
            return;
        }

        this.forceUpdate = forceUpdate;
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    return;
                }
                // Status 1 exits the app, status 2 reports -202 and releases the manager, and
                // status 0 does nothing. showDialog adds the negative button and the back-key
                // mapping only for status 2, so this listener runs only in that case.
                switch (forceUpdate.getStatus()) {
                    case 0:
                        break;
                    case 1:
                        CommonUtils.exitApp(mContext);  //直接退出程序
                        break;
                    case 2:
                        callback(-202);
                        releaseDownload();
                        break;
                    default:
                        break;
                }
            }
        };

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String apkName = forceUpdate.getInsname();//下载完成后的文件名称
                String apkUrl = forceUpdate.getInsurl();      //下载地址

                if (TextUtils.isEmpty(apkUrl)) {
                    callback(-202);
                    releaseDownload();
                    return;
                }
                if (TextUtils.isEmpty(apkName)) {
                    apkName = "update";
                }
                String apkExpand = FileUtils.getFileExtension(apkUrl);
                //带时间戳，防止文件一直覆盖
                String apkFileName = apkName + String.valueOf(System.currentTimeMillis() / 1000) + apkExpand;

                if (null != mDownloadManager && YLManager.getInstance().isActivityAlive(mContext)) {
                    // The progress dialog is forced on, and the notification shows only while the
                    // download runs.
                    mDownloadManager.setShowProgress(true);
                    mDownloadManager.setNotificationVisibility(YJDownloadManager.VISIBILITY_VISIBLE);
                    mDownloadManager.startDownload(apkUrl, apkFileName);
                } else {
                    callback(-202);
                    releaseDownload();
                }
            }
        };


        String message = forceUpdate.getInsdesc();
        // The prompt is cancelable except for status 1, where the back key cannot dismiss it.
        showDialog(ResLoader.get(context).string("yj_update_tip"),
                message,
                ResLoader.get(context).string("yj_update_now"),
                okListener,
                ResLoader.get(context).string("yj_update_later_text"),
                cancelListener,
                forceUpdate.getStatus() != 1);
    }

    /**
     * The listener is always called on the main thread: directly if already there, otherwise by
     * posting to mainHandler.
     */
    private void callback(final int result) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.callback(result);
                }
            }
        });
    }


    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    public void onPreStart() {
    }

    /**
     * STATUS_UNSTART arrives when the user chose to keep an existing file, which is then installed
     * as it is. Any other state, or an empty path, ends the flow with -202.
     */
    @Override
    public void onCompleted(int state, final String localPath) {
        //下载完成后直接安装
        if ((state == YJDownloadManager.STATUS_SUCCESSFUL || state == YJDownloadManager.STATUS_UNSTART)
                && !TextUtils.isEmpty(localPath)) {
            installApk(localPath);
        } else {
            //直接结束
            callback(-202);
            releaseDownload();
        }
    }

    private void showInstallDialog(final String localPath) {
        showDialog(ResLoader.get(mContext).string("yj_download_complete_text"),
                ResLoader.get(mContext).getString("yj_install_msg_text"),
                ResLoader.get(mContext).string("yj_install_now_text"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(localPath);
                    }
                },
                ResLoader.get(mContext).string("yj_cancel"),
                null,
                true);
    }

    /**
     * If the Activity is gone, -202 is reported but the manager is kept. The negative button, and
     * the mapping of the back key to it, are added only when the current forceUpdate has status 2.
     * Touching outside never dismisses the dialog.
     */
    private void showDialog(int title, String message, int okText, DialogInterface.OnClickListener okListener, int cannelText, DialogInterface.OnClickListener cannelListener, boolean cancelable) {
        if (!(YLManager.getInstance().isActivityAlive(mContext))) {
            callback(-202);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okText, okListener);
        PackageDetailBean.ForceUpdate forceUpdate = this.forceUpdate;
        if (forceUpdate != null && forceUpdate.getStatus() == 2) {  //条件强制更新判定
            builder.setNegativeButton(cannelText, cannelListener);
            //返回键取消与点击"稍后"相同
            if (cannelListener != null) builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cannelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        builder.setCancelable(cancelable);
        try {
            builder.show().setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            callback(-202);
            releaseDownload();
        }
    }

    /**
     * The manager is released in every outcome, success included, so init must run again before
     * another update can download.
     */
    private void installApk(String localPath) {
        //页面失效或路径为空则不继续。
        if (!YLManager.getInstance().isActivityAlive(mContext) || TextUtils.isEmpty(localPath)) {
            callback(-202);
            releaseDownload();
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            callback(-202);
            releaseDownload();
            return;
        }

        try {
            CommonUtils.install(file, mContext);
        } catch (Exception e) {
            e.printStackTrace();
            callback(-202);
        } finally {
            //结束下载
            releaseDownload();
        }
    }

    private void postToMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Leaves mDownloadManager null, which the confirm button treats as a failure.
     */
    private void releaseDownload() {
        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
    }

    public interface OnCallbackListener {

        /**
         * Receives -202 for every failure, refusal or dead Activity, and the code here sends no
         * other value.
         */
        void callback(int status);
    }


}
