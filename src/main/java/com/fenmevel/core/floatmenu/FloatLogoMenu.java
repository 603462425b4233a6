package com.fenmevel.core.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.FloatingSidebarManager;
import com.fenmevel.core.dialog.YJUserCenterDialog;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;

/**
 * 悬浮球：添加在 Activity 的 DecorView 上，可拖动，松手后贴边，3 秒后半隐藏。
 * 点击时若配置了 H5 入口（h5entry）则打开网页侧边栏（侧边栏显示期间悬浮球隐藏，关闭后由
 * YLManager.showFloat 重新显示），否则打开原生用户中心。
 */
public class FloatLogoMenu {

    private static final long DOCK_DELAY = 3000;

    private final Activity mActivity;
    private final DotImageView mLogoView;
    private FloatingSidebarManager mSidebarManager;
    private boolean isShowing = false;

    private final Runnable mDockRunnable = new Runnable() {
        @Override
        public void run() {
            mLogoView.setStatus(mLogoView.getX() <= 0 ? DotImageView.HIDE_LEFT : DotImageView.HIDE_RIGHT);
        }
    };

    private FloatLogoMenu(Activity activity) {
        mActivity = activity;
        mLogoView = new DotImageView(activity, createLogoBitmap(activity));
        mLogoView.setDrawNum(true);
        mLogoView.setOnTouchListener(new View.OnTouchListener() {
            private float downRawX, downRawY, downX, downY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = v.getX();
                        downY = v.getY();
                        moved = false;
                        v.removeCallbacks(mDockRunnable);
                        mLogoView.setStatus(DotImageView.NORMAL);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                            moved = true;
                            v.setX(downX + dx);
                            v.setY(clamp(downY + dy, getParentHeight(v) - v.getHeight()));
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moved) {
                            // 贴到较近的一侧
                            boolean left = v.getX() + v.getWidth() / 2f < getParentWidth(v) / 2f;
                            v.setX(left ? 0 : Math.max(0, getParentWidth(v) - v.getWidth()));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            onLogoClick();
                        }
                        v.postDelayed(mDockRunnable, DOCK_DELAY);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private static float clamp(float value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private static int getParentWidth(View v) {
        return v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
    }

    private static int getParentHeight(View v) {
        return v.getParent() instanceof View ? ((View) v.getParent()).getHeight() : 0;
    }

    /**
     * 悬浮球图标：半透明深色圆底 + 应用图标
     */
    private static Bitmap createLogoBitmap(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (50 * density + 0.5f);
        int inset = (int) (8 * density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        Drawable icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        if (icon != null) {
            icon.setBounds(inset, inset, size - inset, size - inset);
            icon.draw(canvas);
        }
        return bitmap;
    }

    public boolean isAttachedTo(Activity activity) {
        return activity != null && activity == mActivity;
    }

    public void show() {
        if (isShowing || !YLManager.getInstance().isActivityAlive(mActivity)) {
            return;
        }
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mLogoView.getParent() == null) {
            decorView.addView(mLogoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLogoView.setX(0);
            mLogoView.setY(mActivity.getResources().getDisplayMetrics().heightPixels * 0.25f);
        }
        mLogoView.setStatus(DotImageView.NORMAL);
        mLogoView.removeCallbacks(mDockRunnable);
        mLogoView.postDelayed(mDockRunnable, DOCK_DELAY);
        isShowing = true;
    }

    public void hide() {
        mLogoView.removeCallbacks(mDockRunnable);
        if (mLogoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLogoView.getParent()).removeView(mLogoView);
        }
        isShowing = false;
    }

    /**
     * 红点数字（代金券数量），0 表示不显示
     */
    public void setDotNum(int dotNum) {
        mLogoView.setDotNum(dotNum, null);
    }

    /**
     * 打开原生用户中心
     */
    public void openMenu() {
        if (!YLManager.getInstance().isActivityAlive(mActivity)) {
            return;
        }
        new YJUserCenterDialog(mActivity).show();
    }

    private void onLogoClick() {
        PackageDetailBean packageDetailBean = YLManager.getInstance().getPackageDetailBean();
        String h5entry = packageDetailBean == null ? null : packageDetailBean.getH5entry();
        if (TextUtils.isEmpty(h5entry) || TextUtils.isEmpty(h5entry.trim())) {
            openMenu();
            return;
        }
        if (mSidebarManager == null) {
            mSidebarManager = new FloatingSidebarManager(mActivity);
        }
        mSidebarManager.loadSidebarContent(getSidebarUrl(h5entry.trim()));
        mSidebarManager.showSidebar();
        // 侧边栏关闭时 hideSidebar 会调用 YLManager.showFloat 重新显示悬浮球
        if (mSidebarManager.isShowing()) {
            hide();
        }
    }

    private String getSidebarUrl(String h5entry) {
        UserBean user = YLManager.getInstance().getUserBean();
        if (user == null) {
            return h5entry;
        }
        return Uri.parse(h5entry).buildUpon()
                .appendQueryParameter("uid", user.getUid())
                .appendQueryParameter("token", user.getToken())
                .build().toString();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSidebarManager != null) {
            mSidebarManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mSidebarManager != null) {
            mSidebarManager.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    public static class Builder {

        public FloatLogoMenu setDefault(Activity activity) {
            return new FloatLogoMenu(activity);
        }
    }
}
