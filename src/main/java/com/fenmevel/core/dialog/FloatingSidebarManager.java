/*
 * Shows a web page in a sidebar window that slides in from the left over the activity, with a
 * translucent full-screen overlay window behind it that closes the sidebar on outside taps. The
 * constructor measures the status bar and sidebar width, then inflates the sidebar and configures
 * its WebView. loadSidebarContent sets the page and the origin that later navigations are checked
 * against, and showSidebar and hideSidebar add and remove both windows around a 300 ms slide. Page
 * file uploads go through onShowFileChooser, an optional permission request and an image picker,
 * so the host activity must forward its results to handlePermissionResult and
 * handleActivityResult.
 */
package com.fenmevel.core.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenmevel.core.R;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.utils.ToastUtils;

/**
 * 侧边栏管理器
 * 负责管理侧边栏的显示、隐藏和内容加载
 */
public class FloatingSidebarManager {

    /**
     * Request codes the host activity sees in onRequestPermissionsResult and onActivityResult;
     * only results carrying these codes are handled by handlePermissionResult and
     * handleActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1001;
    private static final int PERMISSION_REQUEST_CODE = 1002;
    /**
     * Notified when a slide-out has finished and both windows have been removed, but not once
     * destroy has run.
     */
    public interface SidebarStateListener {
        void onSidebarHidden();
    }

    private Activity mActivity;
    private WindowManager windowManager;
    private View sidebarView;
    private View overlayView; // 遮罩视图，用于点击关闭
    private WebView sidebarWebView;
    /**
     * Pixel width of the sidebar window, recomputed on each show and configuration change; it is
     * also the x boundary for the overlay's outside-tap test.
     */
    private int sidebarWidth;
    /**
     * Stays 0, or keeps its previous value, when the platform dimension cannot be found.
     */
    private int statusBarHeight;
    /**
     * Becomes true only after both windows were added and the slide-in started, and is cleared
     * when the slide-out ends or by destroy; it blocks a second show and a hide of a hidden
     * sidebar.
     */
    private boolean isShowing = false;
    private SidebarStateListener sidebarStateListener;
    /**
     * At most one callback is pending; it must be completed exactly once, by handleActivityResult
     * or cancelFilePathCallback, and both clear the field before calling it.
     */
    private ValueCallback<Uri[]> filePathCallback; // 用于接收文件选择结果的回调
    private String sidebarOrigin; // 侧边栏页面的源，只有同源页面在本WebView中打开

    /**
     * Set at the start of destroy and never cleared; showSidebar, hideSidebar, loadSidebarContent,
     * onConfigurationChanged and safeLoadUrl all return early once it is set.
     */
    private boolean destroyed = false;
    private boolean reshowAfterHide = false; // 隐藏动画结束后重新显示（屏幕旋转）
    /**
     * Override for the window type: values above 0 are used as-is by getWindowType, while 0 lets
     * it choose.
     */
    private int windowType;

    public FloatingSidebarManager(Activity context) {
        // Passes windowType 0, so getWindowType picks the type itself.
        this(context, 0);
    }

    public FloatingSidebarManager(Activity context, int windowType) {
        this.mActivity = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowType = windowType;

        // 计算状态栏高度
        calculateStatusBarHeight();

        // 计算侧边栏宽度
        calculateSidebarWidth();

        // Order matters: the width must be measured first, because createSidebarView sizes the
        // sidebar and sets its off-screen start offset from it.
        createSidebarView();
        createOverlayView();
    }

    public void setSidebarStateListener(SidebarStateListener sidebarStateListener) {
        this.sidebarStateListener = sidebarStateListener;
    }

    /**
     * 计算状态栏高度
     */
    private void calculateStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; the identifier is 0 when it
        // is missing, which leaves statusBarHeight unchanged.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * 计算侧边栏宽度（竖屏75%，其他50%）
     */
    private void calculateSidebarWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 判断屏幕方向是否为竖屏
        boolean isPortrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Example: a 1080-pixel-wide portrait screen gives 810, and a 2400-pixel-wide landscape
        // screen gives 1200; the cast drops any fraction.
        if (isPortrait) {
            sidebarWidth = (int)(screenWidth * 0.75f);
        } else {
            sidebarWidth = (int)(screenWidth * 0.5f);
        }
    }

    /**
     * 创建遮罩视图
     */
    private void createOverlayView() {
        overlayView = new View(mActivity);
        overlayView.setBackgroundColor(0x80000000); // 半透明黑色
        overlayView.setOnTouchListener((v, event) -> {
            // Only the press of a gesture is judged; moves and releases return false and are not
            // consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 检查触摸位置是否在侧边栏外
                // 使用原始屏幕坐标判断
                float rawX = event.getRawX();

                // 如果触摸点在侧边栏区域内，不处理
                if (rawX <= sidebarWidth) {
                    // The sidebar window sits at x 0, so any raw x up to sidebarWidth lies over
                    // it. With width 810, a press at x 900 closes the sidebar, while one at x 500
                    // is left alone.
                    return false;
                }

                // 点击了侧边栏外部，关闭侧边栏
                hideSidebar();
                return true;
            }
            return false;
        });
    }

    /**
     * 创建侧边栏视图
     */
    private void createSidebarView() {
        // 加载侧边栏布局
        sidebarView = LayoutInflater.from(mActivity).inflate(
                R.layout.yl_float_menu,
                null
        );

        // These params are replaced in showSidebar and onConfigurationChanged with the current
        // width, so they only matter until the first show.
        LinearLayout.LayoutParams sidebarViewParams = new LinearLayout.LayoutParams(
                sidebarWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // 初始化 WebView
        sidebarView.setLayoutParams(sidebarViewParams);
        sidebarWebView = sidebarView.findViewById(R.id.sidebar_webview);
        setupSidebarWebView();
        // 关闭按钮
        ImageView closeButton = sidebarView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> hideSidebar());

        // 初始位置：屏幕外左侧
        sidebarView.setTranslationX(-sidebarWidth);

        // 设置触摸事件，防止触摸穿透到遮罩层
        sidebarView.setOnTouchListener((v, event) -> {
            // 消费触摸事件，防止传递到下层View
            // 这样可以防止点击侧边栏内容时触发关闭
            return true;
        });
    }

    /**
     * 配置sidebarWebView
     */
    private void setupSidebarWebView() {
        WebSettings settings = sidebarWebView.getSettings();
        // JavaScript must be on for page scripts to call the injected interface; the wide viewport
        // with overview mode fits the page to the narrow sidebar.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // ✅ 注入JS接口（供H5调用）
        FloatJsInterface jsInterface = new FloatJsInterface(
                YLManager.getInstance().getActivity(),
                this
        );
        // Exposes jsInterface to page scripts under the global name AndroidInterface; it is built
        // with the activity from YLManager and with this manager.
        sidebarWebView.addJavascriptInterface(jsInterface, "AndroidInterface");

        // ✅ 设置WebViewClient，处理自定义协议跳转
        sidebarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the WebView's own navigation. Every branch below returns
                // true except child-frame loads, so main-frame pages only change through
                // safeLoadUrl.
                if(!isActivityAlive() || view == null || request == null || request.getUrl() == null) {
                    return true;
                }

                String url = request.getUrl().toString();
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                Log.e("shouldOverrideUrlLoading", url);
                // 处理第三方应用协议
                if (url.startsWith("weixin:") || url.startsWith("taptap:")
                        || url.startsWith("mqqapi:") || url.startsWith("snssdk1128:")) {
                    // Links with these app schemes are handed to whatever installed app resolves
                    // them, and the sidebar then closes whether or not one was found, unless
                    // starting the app throws.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (mActivity.getPackageManager() != null &&
                                intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(intent);
                        } else {
                            // 应用未安装或无法处理该协议
                            Log.w("shouldOverrideUrlLoading", "No activity found to handle weixin protocol: " + url);
                        }
                        hideSidebar();
                    } catch (Exception e) {
                        Log.e("shouldOverrideUrlLoading", "Failed to start weixin app with url: " + url, e);
                    }
                    return true; // 拦截处理
                }else if(url.endsWith("/pages/userCenter")){
                    hideSidebar();
                    return true;
                } else if (!request.isForMainFrame()) {
                    // Returning false lets iframe navigations proceed normally, whatever their
                    // origin.
                    return false; // 子框架的导航留在其框架内
                } else if (origin(request.getUrl()).equals(sidebarOrigin)) {
                    // Same scheme, host and port as the loaded sidebar page, so the page is loaded
                    // here in this WebView; the true returned below cancels the original
                    // navigation, which this load replaces.
                    safeLoadUrl(view, url);
                } else {
                    // 其他站点交给系统浏览器，不在带原生接口的WebView中打开
                    try {
                        // A different origin is opened by an external viewing app; if none can
                        // handle it, the exception is only logged and the sidebar keeps its
                        // current page.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true; // 拦截所有其他URL
            }
        });

        sidebarWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 如果之前的回调还存在，先清空
                if (FloatingSidebarManager.this.filePathCallback != null) {
                    // A chooser that is still pending is completed with null first, so the WebView
                    // is not left waiting on it.
                    cancelFilePathCallback();
                }
                // Stored before the liveness check, so cancelFilePathCallback can complete it on
                // every early exit.
                FloatingSidebarManager.this.filePathCallback = filePathCallback;

                // 检查Activity是否仍然存活
                if (!isActivityAlive()) {
                    cancelFilePathCallback();
                    return true;
                }

                // 检查并请求存储权限
                if (checkPermissions()) {
                    FloatingSidebarManager.this.openFileChooser();
                } else {
                    // 请求权限
                    requestPermissions();
                }

                // Returning true tells the WebView the chooser is handled here; it then waits for
                // a single onReceiveValue on the stored callback.
                return true;
            }
        });
    }

    /**
     * 显示侧边栏
     */
    public void showSidebar() {
        if(destroyed) return;
        // 检查Activity是否仍然存活
        if(!isActivityAlive()) return;
        if (isShowing) {
            return;
        }
        
        // ✅ 检查悬浮窗权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
                !(mActivity instanceof Activity) && !Settings.canDrawOverlays(mActivity)){
            ToastUtils.toastShow(mActivity, "需要悬浮窗权限来显示侧边栏");
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns without showing, so the sidebar has to be requested again after the
            // permission is granted.
            return;
        }

        // Sizes are recomputed on every show, so the windows match the current orientation even
        // when the screen rotated while the sidebar was hidden.
        try {
            // 重新计算尺寸（处理屏幕旋转）
            calculateStatusBarHeight();
            calculateSidebarWidth();

            // 更新布局参数
            LinearLayout.LayoutParams sidebarViewParams = new LinearLayout.LayoutParams(
                    sidebarWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            sidebarView.setLayoutParams(sidebarViewParams);

            // 获取窗口类型
            final int windowType = getWindowType();

            // 创建遮罩层布局参数
            WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT
            );

            // The overlay is offset down by the status bar height, like the sidebar, and is not
            // focusable, so key input keeps going to the window beneath it. It is added before the
            // sidebar so that the sidebar, added second, lies above it.
            overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
            overlayParams.y = statusBarHeight;

            // 适配刘海屏
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                overlayParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // 添加遮罩层
            windowManager.addView(overlayView, overlayParams);

            // 创建侧边栏布局参数
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                    sidebarWidth,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );

            // FLAG_NOT_TOUCH_MODAL passes touches outside the sidebar's bounds to the windows
            // behind it, which is how the overlay receives outside taps.
            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowParams.x = 0;
            windowParams.y = statusBarHeight;

            // 适配刘海屏
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                windowParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // 设置初始位置（屏幕外）
            sidebarView.setTranslationX(-sidebarWidth);

            // 添加侧边栏
            windowManager.addView(sidebarView, windowParams);

            // 滑入动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    sidebarView,
                    "translationX",
                    -sidebarWidth,
                    0
            );
            // The slide-in runs from -sidebarWidth to 0 over 300 ms; the translation was reset
            // just before adding, so the sidebar always starts fully off-screen.
            animator.setDuration(300);
            animator.start();

            // Reached only after both addView calls succeed; any exception skips it and shows a
            // toast with the exception message.
            isShowing = true;

        } catch (Exception e) {
            e.printStackTrace();
            // 显示错误提示
            ToastUtils.toastShow(mActivity, "显示侧边栏失败: " + e.getMessage());
        }
    }

    /**
     * 隐藏侧边栏
     */
    public void hideSidebar() {
        // Does nothing when destroyed or already hidden. If the activity is no longer alive,
        // destroy removes the windows at once instead of animating.
        if(destroyed) return;
        if (!isShowing) {
            return;
        }
        // 检查Activity是否仍然存活
        if(!isActivityAlive()){
            // Activity已失效，直接清理资源
            destroy();
            return;
        }

        // 滑出动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                sidebarView,
                "translationX",
                0,
                -sidebarWidth
        );
        animator.setDuration(300);

        // The windows are removed only when the slide-out ends; the getParent checks skip views
        // that destroy has already removed.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                try {
                    // 移除侧边栏视图
                    if (sidebarView.getParent() != null) {
                        windowManager.removeView(sidebarView);
                    }
                    // 移除遮罩层
                    if (overlayView.getParent() != null) {
                        windowManager.removeView(overlayView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the destroyed check, so a destroy during the animation still
                // leaves the flag false; in that case the listener and the reshow are skipped.
                isShowing = false;
                // 通知状态变化
                if(destroyed) return;
                if (sidebarStateListener != null) {
                    sidebarStateListener.onSidebarHidden();
                }
                // The flag is set by onConfigurationChanged. isShowing is already false here, so
                // showSidebar is not short-circuited and measures again for the new orientation.
                if (reshowAfterHide) {
                    reshowAfterHide = false;
                    showSidebar();
                }
            }
        });

        animator.start();
        // Runs right after the slide-out starts, not when it ends and the windows are gone.
        YLManager.getInstance().showFloat();
    }

    /**
     * 检查并获取当前可用的窗口类型
     * 确保使用兼容的窗口类型
     *
     * @return 可用的窗口类型
     */
    private int getWindowType() {
        // A positive constructor value wins; 0 falls through to the choice below, based on the
        // context and the overlay permission.
        if(windowType > 0){
            return windowType;
        }
        // 检查是否是Activity Context
        if (mActivity instanceof Activity) {
            // Activity内部展示，使用应用窗口类型
            return WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        // Android 8.0+ 使用TYPE_APPLICATION_OVERLAY
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 26 and later an overlay window uses TYPE_APPLICATION_OVERLAY, falling
                // back to an ordinary application window without the overlay permission.
                return Settings.canDrawOverlays(mActivity)
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_APPLICATION;
            } else {
                return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        // Android 8.0以下使用TYPE_SYSTEM_ALERT
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Before API 26, TYPE_SYSTEM_ALERT is used only when overlay drawing is allowed; below
            // API 23 there is no runtime check and it is returned directly.
            return Settings.canDrawOverlays(mActivity)
                    ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /**
     * 加载侧边栏内容
     */
    public void loadSidebarContent(String url) {

        // 若已销毁，直接返回
        if(destroyed) return;

        // The origin is recorded before loading, so shouldOverrideUrlLoading compares later
        // main-frame navigations against this page.
        sidebarOrigin = origin(Uri.parse(url));
        safeLoadUrl(sidebarWebView,url);
    }

    /**
     * Uri.getPort returns -1 when the URL names no port, so the same host written with and without
     * its default port gives two different origins. A missing scheme or host appears as the text
     * null.
     */
    private static String origin(Uri uri) {
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    /**
     * 屏幕旋转时重新配置windowManager
     */
    public void onConfigurationChanged() {
        // 若已销毁或Activity已失效，直接返回
        if(destroyed || !isActivityAlive()) return;


        // The old width is kept so that a change which leaves the width the same does nothing to a
        // showing sidebar.
        int oldWidth = sidebarWidth;
        // 重新计算尺寸
        calculateStatusBarHeight();
        calculateSidebarWidth();

        // 如果侧边栏正在显示，更新布局参数
        if (isShowing) {
            // 如果宽度变化，需要重新调整
            if (oldWidth != sidebarWidth) {
                // 先隐藏，隐藏动画结束后再重新显示以适应新尺寸
                reshowAfterHide = true;
                // The reshow happens in the slide-out end callback, and showSidebar measures again
                // there, so the final size comes from the configuration at that moment.
                hideSidebar();
            }
        } else {
            // 即使没显示，也更新布局参数以便下次显示时使用
            LinearLayout.LayoutParams sidebarViewParams = new LinearLayout.LayoutParams(
                    sidebarWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Keeps a hidden sidebar sized to the new width and parked off-screen.
            sidebarView.setLayoutParams(sidebarViewParams);
            sidebarView.setTranslationX(-sidebarWidth);
        }
    }

    /**
     * 销毁管理器
     */
    public void destroy() {
        // 标记为已销毁，防止后续操作
        destroyed = true;
        // 如果侧边栏正在显示，尝试移除视图
        // 即使失败也不影响清理其他资源
        try {
            // Only windows from a successful show are removed, and only while still attached. The
            // WebView is destroyed afterwards, so the manager cannot be shown again.
            if (isShowing) {
                if (sidebarView.getParent() != null) {
                    windowManager.removeView(sidebarView);
                }
                if (overlayView.getParent() != null) {
                    windowManager.removeView(overlayView);
                }
            }
        } catch (Exception e) {
            // 忽略错误，继续清理
            e.printStackTrace();
        }
        // 清理文件选择回调
        cancelFilePathCallback();
        // 销毁WebView，释放页面、脚本和JS接口
        sidebarWebView.destroy();
        // 清理引用，防止内存泄漏
        sidebarStateListener = null;
        // 重置状态
        isShowing = false;
    }

    /**
     * 检查是否正在显示
     */
    public boolean isShowing() {
        // True from a successful show until the slide-out ends or destroy runs; it stays true
        // during the slide-out animation.
        return isShowing;
    }

    /**
     * 检查存储权限
     */
    private boolean checkPermissions() {
        // 检查Activity是否仍然存活
        if (!isActivityAlive()) {
            return false;
        }

        boolean hasPermission = false;
        
        // API 33 and later check READ_MEDIA_IMAGES and API 23 to 32 check READ_EXTERNAL_STORAGE;
        // older versions grant at install time, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            hasPermission = ContextCompat.checkSelfPermission(mActivity, 
                android.Manifest.permission.READ_MEDIA_IMAGES) 
                == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6+
            hasPermission = ContextCompat.checkSelfPermission(mActivity, 
                android.Manifest.permission.READ_EXTERNAL_STORAGE) 
                == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 5及以下，默认有权限
            hasPermission = true;
        }
        
        return hasPermission;
    }

    /**
     * 请求存储权限
     */
    private void requestPermissions() {
        // 检查Activity是否仍然存活
        if (!isActivityAlive()) {
            // Activity已失效，取消文件选择回调
            cancelFilePathCallback();
            return;
        }

        // Nothing is requested below API 23. checkPermissions already returns true there, so this
        // method is not reached on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            try {
                // The answer arrives in the activity's onRequestPermissionsResult with
                // PERMISSION_REQUEST_CODE and must be passed to handlePermissionResult; until then
                // the file callback stays pending.
                ActivityCompat.requestPermissions(mActivity, 
                        new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 
                        PERMISSION_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                cancelFilePathCallback();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6+
            try {
                ActivityCompat.requestPermissions(mActivity, 
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 
                        PERMISSION_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                cancelFilePathCallback();
            }
        }
    }

    /**
     * 处理权限请求结果
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the host can forward all of its permission results
        // here.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!isActivityAlive()) {
                cancelFilePathCallback();
                return;
            }

            if (permissions == null || grantResults == null || grantResults.length == 0) {
                cancelFilePathCallback();
                return;
            }

            // Only the first result is read, since the request carries a single permission.
            boolean granted = grantResults.length > 0 && 
                             grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                openFileChooser();
            } else {
                cancelFilePathCallback();
            }
        }
    }

    /**
     * 打开文件选择器
     */
    private void openFileChooser() {
        // 使用 post 确保在主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The runnable is posted to the main looper, so it starts on a later loop turn
                // even when called from the main thread, which is why liveness is checked again
                // here.
                if (!isActivityAlive()) {
                    cancelFilePathCallback();
                    return;
                }
                try {
                    // Asks for openable images with multiple selection allowed, wrapped in a
                    // system chooser; the result comes back through handleActivityResult with
                    // FILE_CHOOSER_REQUEST_CODE.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    // 支持多选
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    // 创建Chooser
                    Intent chooserIntent = Intent.createChooser(intent, "选择图片");
                    
                    // 通过Activity打开文件选择器
                    mActivity.startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelFilePathCallback();
                }
            }
        });
    }

    /**
     * 处理文件选择结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores foreign request codes, and results that arrive when no chooser is pending, for
        // example after it was cancelled.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return;
        }

        if (filePathCallback == null) {
            return;
        }

        // Stays null on cancel, on a non-OK result, or when the data holds no URI, which tells the
        // WebView nothing was picked.
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK && data != null) {
            // 处理单选或多选
            if (data.getClipData() != null) {
                // 多选
                int count = data.getClipData().getItemCount();
                // Multiple picks arrive as ClipData, and it is preferred over getData when both
                // exist; three selected images give a three-element array in the order of the
                // items.
                results = new Uri[count];
                for (int i = 0; i < count; i++) {
                    results[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                // 单选
                results = new Uri[]{data.getData()};
            }
        }

        // 清空回调引用，防止重复调用
        ValueCallback<Uri[]> callback = filePathCallback;
        filePathCallback = null;

        // 通知WebView结果
        try {
            callback.onReceiveValue(results);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消文件选择回调
     */
    private void cancelFilePathCallback() {
        // The field is cleared before the call, so a re-entrant call cannot complete the same
        // callback twice; passing null marks the selection as cancelled.
        if (filePathCallback != null) {
            ValueCallback<Uri[]> callback = filePathCallback;
            filePathCallback = null;
            try {
                callback.onReceiveValue(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isActivityAlive() {
        return YLManager.getInstance().isActivityAlive(mActivity);
    }

    // 安全地加载URL
    private void safeLoadUrl(WebView webView, String url) {
        // 检查是否已销毁或Activity已失效
        if (destroyed || !isActivityAlive()) {
            return;
        }

        // Returns silently when destroyed, when the activity is gone, or when the view or URL is
        // null or empty; exceptions from loadUrl are only logged.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
