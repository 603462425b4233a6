/*
 * Static helpers for the display: they read the usable and full physical pixel size and the status
 * and navigation bar heights, set system UI flags to hide or show the navigation bar, copy the
 * window's drawing cache into bitmaps and save them as JPEG, and probe vendor cutout APIs through
 * reflection. Most size queries return 0 or an empty DisplayMetrics instead of throwing when the
 * context, window manager or display is missing. The snapshot methods all follow one order: enable
 * and build the decor view's drawing cache, crop a bitmap from it, then destroy the cache. The
 * reflective probes swallow lookup failures and return a default.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Detail: 屏幕尺寸相关
 */
public class ScreenUtils {

    /**
     * Throwing here means even a reflective attempt to create an instance fails, so the class can
     * only be used through its static members.
     */
    private ScreenUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取屏幕宽度（单位：px）
     */
    public static int getScreenWidth(Context c) {
        // The width comes from the resources' DisplayMetrics, the area the app gets, so it can be
        // smaller than getScreenRealWidth when system bars take space.
        if (c == null) return 0;
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度（单位：px）
     */
    public static int getScreenHeight(Context c) {
        if (c == null) return 0;
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕真实宽度
     *
     * @param c context
     * @return 屏幕的真实宽度
     */
    public static int getScreenRealWidth(Context c) {
        // This never returns null. When the metrics could not be filled, the fresh DisplayMetrics
        // keeps its int default, so the result is 0.
        DisplayMetrics dm = getScreenRealDisplayMetrics(c);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕真实高度
     *
     * @param c context
     * @return 屏幕的真实高度
     */
    public static int getScreenRealHeight(Context c) {
        DisplayMetrics dm = getScreenRealDisplayMetrics(c);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕DisplayMetrics
     *
     * @param c context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getScreenRealDisplayMetrics(Context c) {
        // A new object is created on every call. Each early return hands back this object with all
        // fields still zero, so callers see 0 rather than null.
        DisplayMetrics dm = new DisplayMetrics();
        if (c == null) return dm;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return dm;
        Display display = wm.getDefaultDisplay();
        if (display == null) return dm;
        // From KITKAT on, getRealMetrics is called directly. Below that it is looked up by
        // reflection, so the class still loads on older SDKs. If the lookup fails, only the stack
        // trace is printed and dm stays zeroed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealMetrics(dm);
        } else {
            try {
                Class display_clazz = Class.forName("android.view.Display");
                Method method = display_clazz.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dm;
    }

    /**
     * 获取底部虚拟按键栏高度
     *
     * @param c context
     * @return 底部虚拟按键栏高度
     */
    public static int getNavigationBarHeight(Context c) {
        if (c == null) return 0;
        Resources res = c.getResources();
        // The platform dimen is looked up by name at runtime. A lookup miss gives 0, and 0 is
        // returned. The value is the resource size whether or not the bar is currently visible.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId <= 0) return 0;
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * 虚拟按键是否显示 (全面屏、刘海屏未处理)
     */
    public static boolean isShowNavigationBar(Activity act) {
        // Only the HIDE_NAVIGATION bit of the decor view's system UI visibility is read. The
        // result is true when that bit is clear, and false for a null activity, window or decor
        // view.
        return act != null && act.getWindow() != null && act.getWindow().getDecorView() != null && ((act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
    }

    /**
     * On LOLLIPOP and later the bar colour is made transparent first. On KITKAT and later the
     * fullscreen and layout flags are combined with IMMERSIVE, so the bar stays hidden while the
     * user interacts until they swipe it in. Older versions set only HIDE_NAVIGATION, which the
     * system clears on the next touch.
     */
    public static void hideNavigationBer(Activity act) {
        if (act != null && act.getWindow() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                act.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
            View decorView = act.getWindow().getDecorView();
            if (decorView == null) return;
            int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static void showNavigationBer(Activity act) {
        if (act != null && act.getWindow() != null && act.getWindow().getDecorView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                act.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
            View decorView = act.getWindow().getDecorView();
            // HIDE_NAVIGATION and FULLSCREEN are dropped, but the LAYOUT_* flags are kept. Content
            // therefore keeps laying out behind the bars as if they were hidden, and showing the
            // bar does not reflow the layout.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 底部导航栏是否显示 (全面屏、刘海屏未处理)
     */
    public static boolean isNavBarShow(Context c) {
        // Contexts that are not an Activity return false. A positive difference between the real
        // and the usable size in either dimension counts as a shown bar. For example, real
        // 1080x2340 against usable 1080x2214 leaves 126 px, which gives true. The check cannot
        // tell which decoration caused the difference.
        if (!(c instanceof Activity)) return false;
        Activity activity = (Activity) c;
        Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 获取状态栏高度（单位：px）
     */
    public static int getStatusHeight(Context c) {
        // c must be non-null. Unlike the size getters above, there is no null guard here. An
        // unknown resource name gives 0.
        Resources resources = c.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获取全屏（带statusBar）Bitmap
     */
    public static Bitmap snapShotWithStatusBar(Activity activity) {
        // The crop size comes from the display metrics, not from the decor view. It must fit
        // inside the drawing cache bitmap, or createBitmap throws IllegalArgumentException. The
        // crop is taken before destroyDrawingCache runs.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        Bitmap bp = Bitmap.createBitmap(bmp, 0, 0, width, height);
        view.destroyDrawingCache();
        return bp;
    }

    /**
     * 获取全屏（不带statusBar）Bitmap
     */
    public static Bitmap snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height. For example, with
        // a screen height of 2214 and top 72, the crop starts at y=72 and is 2142 px tall.
        int statusBarHeight = frame.top;
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        Bitmap bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();
        return bp;
    }

    /**
     * 获取弹窗（不带statusBar）Bitmap
     */
    public static Bitmap snapShotDialog(Context c, Dialog dialog) {
        // c must be an Activity. A failed cast or any other exception is caught and gives null.
        // The method first crops the activity's decor view below a status bar height read from
        // resources, not from the visible frame. It then paints the dialog's own decor view onto
        // that bitmap.
        try {
            Activity activity = (Activity) c;
            View decorView = activity.getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();

            //获取状态栏高度
            int statusBarHeight = getStatusHeight(c);

            //获取屏幕长和高
            int width = decorView.getWidth();
            int height = decorView.getHeight();

            //去掉状态栏
            Bitmap bp = Bitmap.createBitmap(decorView.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);

            // The dialog is drawn at its on-screen position minus the activity decor's on-screen
            // position, so both locations must be read while the views are attached and laid out.
            View dialogView = dialog.getWindow().getDecorView();
            int[] locationMain = new int[2];
            decorView.getLocationOnScreen(locationMain);
            int[] locationDialog = new int[2];
            dialogView.getLocationOnScreen(locationDialog);

            dialogView.setDrawingCacheEnabled(true);
            dialogView.buildDrawingCache();
            Bitmap bmDialog = Bitmap.createBitmap(dialogView.getDrawingCache(), 0, 0, dialogView.getWidth(), dialogView.getHeight());
            Canvas canvas = new Canvas(bp);
            canvas.drawBitmap(bmDialog, locationDialog[0] - locationMain[0], locationDialog[1] - locationMain[1], new Paint());

            // Both caches are released only after the two bitmaps have been cropped and drawn.
            // They stay allocated if an exception is thrown on the way.
            decorView.destroyDrawingCache();
            dialogView.destroyDrawingCache();
            return bp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成图片文件夹下的图片名称（随机名称）
     */
    private static String generateFileName() {
        // A random UUID name keeps repeated saves in the same folder from overwriting one another.
        return UUID.randomUUID().toString();
    }

    /**
     * 保存图片，并刷新相册
     */
    public static String saveBitmap(Context c, Bitmap bmp) {
        // The method returns null when the storage path is empty, the file cannot be created, or
        // the write throws. The bitmap is written as JPEG at quality 100, and try-with-resources
        // closes the stream. Only after a successful write is the media scanner broadcast sent
        // with the file Uri, and the absolute path returned.
        String mediaPath = FileUtils.getExternalStorageImagePath();
        if (TextUtils.isEmpty(mediaPath)) return null;
        File file = FileUtils.createFile(mediaPath, generateFileName() + ".jpg");
        if (file == null) return null;
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(file);
        scannerIntent.setData(contentUri);
        c.sendBroadcast(scannerIntent);
        return file.getAbsolutePath();
    }

    /**
     * These feature bits are passed to android.util.FtFeature.isFeatureSupport.
     * hasNotchInScreenAtVoio queries NOTCH_IN_SCREEN_VOIO.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020; //是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008; //是否有圆角
    /**
     * vivo：判断是否是刘海屏
     */
    public static boolean hasNotchInScreenAtVoio(Context c) {
        // The class is loaded through the context's class loader, and the static method is invoked
        // with the class object as an ignored receiver. Failures are logged and leave ret false.
        // Because the return sits in finally, any pending throwable, including an Error, is
        // discarded.
        boolean ret = false;
        try {
            ClassLoader cl = c.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            LogUtil.e("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }
    /**
     * 华为手机判断是否有刘海屏
     */
    public static boolean hasNotchInScreen(Context c) {
        // This uses the same reflective pattern on HwNotchSizeUtil.hasNotchInScreen. A missing
        // class or method gives false, and the return in finally discards any throwable.
        boolean ret = false;
        try {
            ClassLoader cl = c.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.e("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }
    /**
     * The default is {0, 0}. On success, whatever int[] the reflected call returns replaces it, so
     * a null from that call is passed on as null.
     */
    public static int[] getNotchSize(Context c) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = c.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.e("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    public static final int FLAG_NOTCH_SUPPORT = 0x00010000; //允许应用使用刘海区域
    /**
     * 华为：全面屏下，允许应用使用刘海区域
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // A null window returns at once. The window's attributes are wrapped in LayoutParamsEx,
        // and addHwFlags is invoked with FLAG_NOTCH_SUPPORT. Every reflective failure is only
        // logged.
        if (window == null) return;
        WindowManager.LayoutParams attributes = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(attributes);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            LogUtil.e("hw notch screen flag api error");
        } catch (NoSuchMethodException e) {
            LogUtil.e("hw notch screen flag api error");
        } catch (IllegalAccessException e) {
            LogUtil.e("hw notch screen flag api error");
        } catch (InstantiationException e) {
            LogUtil.e("hw notch screen flag api error");
        } catch (InvocationTargetException e) {
            LogUtil.e("hw notch screen flag api error");
        } catch (Exception e) {
            LogUtil.e("other Exception");
        }
    }

    /**
     * oppo
     */
    public static boolean hasNotchInScreenAtOppo(Context c) {
        // This is a plain PackageManager feature query, so c must be non-null.
        return c.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * oppo获取特殊屏的信息
     */
    public static boolean shouldNonImmersiveAdjustForPkg(String pkg) {
        // A singleton is taken from the static getInstance, and then the named method is called
        // with pkg. The result is compared through toString, so a Boolean true matches. A null pkg
        // makes pkg.getClass() throw inside the try, which is caught and gives false.
        String methodName = "shouldNonImmersiveAdjustForPkg";
        try {
            Class<?> clazz = Class.forName("com.color.util.ColorDisplayCompatUtils");
            Method method = clazz.getMethod("getInstance");
            Object compatUtils = method.invoke(null);
            method = clazz.getMethod(methodName, pkg.getClass());
            Object result = method.invoke(compatUtils, pkg);
            if (result != null && "true".equalsIgnoreCase(result.toString())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * oppo判断是否是特殊机型
     */
    public static boolean shouldCompatAdjustForPkg(String pkg) {
        // This follows the same reflection path as shouldNonImmersiveAdjustForPkg and differs only
        // in the method name invoked.
        String methodName = "shouldCompatAdjustForPkg";
        try {
            Class<?> clazz = Class.forName("com.color.util.ColorDisplayCompatUtils");
            Method method = clazz.getMethod("getInstance");
            Object compatUtils = method.invoke(null);
            method = clazz.getMethod(methodName, pkg.getClass());
            Object result = method.invoke(compatUtils, pkg);
            if (result != null && "true".equalsIgnoreCase(result.toString())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static class SystemProperties {
        /**
         * The static get(String) on android.os.SystemProperties is called reflectively. The listed
         * reflection exceptions are logged and leave the empty initial value, but any other
         * unchecked exception propagates to the caller.
         */
        public static String get(String key) {
            String value = "";
            try {
                final Class<?> spCls = Class.forName("android.os.SystemProperties");
                final Method spMt = spCls.getMethod("get", String.class);
                value = (String) spMt.invoke(null, key);
            } catch (ClassNotFoundException e) {
                LogUtil.e("error", "get error() ", e);
            } catch (NoSuchMethodException e) {
                LogUtil.e("error", "get error() ", e);
            } catch (IllegalAccessException e) {
                LogUtil.e("error", "get error() ", e);
            } catch (IllegalArgumentException e) {
                LogUtil.e("error", "get error() ", e);
            } catch (InvocationTargetException e) {
                LogUtil.e("error", "get error() ", e);
            }
            return value;
        }
    }

    /**
     * The height starts from Display.getHeight. If NotchUtils.hasNotch reports a notch, the status
     * bar height is added. When the upper-cased Build.MODEL contains the checked literal, 1.55
     * times that height is added too, and both additions can apply at once. The compound +=
     * truncates the double: for example, 72 * 1.55 = 111.6, which adds 111. A missing window
     * manager or display falls back to getScreenHeight.
     */
    public static int getHeight(Context c) {
        if (c == null) return 0;
        int h = 0;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) return getScreenHeight(c);
        h = wm.getDefaultDisplay().getHeight();
        // 刘海处理
        if (NotchUtils.hasNotch(c)) {
            int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                h += c.getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (Build.MODEL.toUpperCase().contains("ONEPLUS A6000")) {  // oneplus6
            int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                h += c.getResources().getDimensionPixelSize(resourceId) * 1.55;
            }
        }
        return h;
    }

    /**
     * Unlike getScreenRealWidth, this always uses reflection whatever the SDK level, and it
     * returns 0 on any failure.
     */
    public static /*实际*/int getTotalWidth(Context c) {
        if (c == null) return 0;
        int width = 0;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) return width;
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class display_clazz = Class.forName("android.view.Display");
            Method method = display_clazz.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            width = dm.widthPixels;/*屏幕宽度*/
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    /**
     * This is the height counterpart of getTotalWidth. It uses the same reflective getRealMetrics
     * call and returns 0 on failure.
     */
    public static /*实际*/int getTotalHeight(Context c) {
        if (c == null) return 0;
        int height = 0;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) return height;
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class display_clazz = Class.forName("android.view.Display");
            Method method = display_clazz.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            height = dm.heightPixels;/*屏幕高度*/
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 判断底部是否有虚拟按键
     */
    public static boolean hasSoftKeys(Context c) {
        // This makes the same real-versus-usable comparison as isNavBarShow, but it works from any
        // Context through WINDOW_SERVICE and guards against null.
        if (c == null) return false;
        boolean isHasSoftKeys = false;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) return false;
        Display d = wm.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        isHasSoftKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        return isHasSoftKeys;
    }
}
