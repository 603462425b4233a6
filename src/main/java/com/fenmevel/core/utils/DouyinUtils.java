/*
 * Keeps static state for the Douyin open-platform login. initDouyin stores the client key and
 * activity and initializes the SDK factory. startAuth then uses that stored activity to send an
 * authorization request. handleAuthSuccess passes a non-empty code to sendCodeToServer, which
 * hands it to LoginPresent for YLManager's current activity. initDouyin must run first, or
 * startAuth returns silently.
 */
package com.fenmevel.core.utils;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;

/**
 * 抖音工具类
 */
public class DouyinUtils {
    
    public static String APP_KEY;
    public static String APP_SECRET;
    /**
     * Set to true only when factory initialization did not throw. startAuth does nothing until it
     * is true.
     */
    private static boolean isInitialized = false;
    
    private static DouYinOpenApi douYinOpenApi;
    /**
     * Activity passed to initDouyin, later used to create the API. sendCodeToServer does not use
     * it; it asks YLManager for its activity instead.
     */
    private static Activity currentActivity;

    
    /**
     * 初始化抖音SDK
     * @param activity 上下文
     * @param clientKey 抖音开放平台申请的appId
     */
    public static void initDouyin(Activity activity,String clientKey) {
        APP_KEY = clientKey;
        currentActivity = activity;
        try {
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(clientKey);
            DouYinOpenApiFactory.init(douYinOpenConfig);
            // Set only after init returns, so a throwing init leaves the flag false through the
            // catch below.
            isInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            isInitialized = false;
        }
    }
    
    
    /**
     * 启动抖音授权
     */
    public static void startAuth() {
        if (!isInitialized) {
            return;
        }
        // 检查Activity是否存活
        if (!YLManager.getInstance().isActivityAlive(currentActivity)) {
            return;
        }
        
        try {
            Authorization.Request request = new Authorization.Request();
            
            // 设置授权范围
            request.scope = "user_info"; // 获取用户信息的权限
            
            // 设置状态参数
            request.state = System.currentTimeMillis() + "";
            
            // A new API object is created for each call, bound to the activity stored at init
            // time, and kept in the static field.
            douYinOpenApi = DouYinOpenApiFactory.create(currentActivity);
            
            douYinOpenApi.authorize(request);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    
    /**
     * 处理授权成功回调
     * @param code 授权码
     */
    public static void handleAuthSuccess(String code) {
        // 授权码为空时忽略
        if (code == null || code.isEmpty()) {
            // Null and empty codes are dropped here, so sendCodeToServer only sees non-empty
            // values.
            return;
        }
        try {
            // 发送授权码到后台服务器
            sendCodeToServer(code);
        } catch (Exception e) {

        }
    }
    
    /**
     * 发送授权码到后台服务器
     * @param code 授权码
     */
    public static void sendCodeToServer(String code) {
        try {
            Activity activity = YLManager.getInstance().getActivity();
            // The login request is sent only while YLManager's current activity is alive. Any
            // exception, including from LoginPresent, is swallowed.
            if (YLManager.getInstance().isActivityAlive(activity)) {
                new LoginPresent(activity).douyinLogin(code);
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * 抖音授权回调接口
     */
    public interface DouyinAuthCallback {
        void onAuthSuccess(String code);
        void onAuthCancel();
        void onAuthError(int errorCode, String errorMsg);
    }
    
    private static DouyinAuthCallback authCallback;
}
