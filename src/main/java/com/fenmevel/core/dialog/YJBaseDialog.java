/*
 * Base Android dialog that builds its window and content from overridable hooks, and tracks itself
 * in a shared container set while shown. The constructor stores the context and picks a default
 * content size. onCreate then applies the fullscreen, animation and background hooks, inflates
 * getContentLayoutId(), wires an optional cancel button to close(), and hands the root view to
 * setupView. Resources are looked up by name through ResLoader, and actions go out to the
 * IActionListener through sendAction. show() registers the dialog in ActionContainerSet only when
 * its activity is alive; dismiss() always unregisters it and reports buttonId to the dismiss
 * listener.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.base.IResourceStore;
import com.fenmevel.core.common.ActionContainerSet;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.listener.IActionListener;
import com.fenmevel.core.listener.IDismissListener;
import com.fenmevel.core.utils.Utils;

public abstract class YJBaseDialog extends Dialog implements IActionContainer, IResourceStore {
    /**
     * Never assigned in this class; its current value is passed to the dismiss listener on every
     * dismiss.
     */
    protected int buttonId;
    protected IActionListener actionListener;
    private IDismissListener dismissListener;
    // 是否显示关闭按钮
    private boolean showCloseButton = true;
    protected Context mContext;
    protected View btnCancel;
    /**
     * Content size used by setContentView in onCreate. It is set from getDefaultLayoutParams at
     * construction and can be replaced through setViewSize.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    public YJBaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected YJBaseDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public YJBaseDialog(Context context) {
        // Falls back to a transparent theme that is resolved by name at runtime.
        this(context, ResLoader.get(context).style("yj_LoginDialog_Transparent"));
    }

    private void init(Context context) {
        // mContext must be set before getDefaultLayoutParams runs, because that calls getActivity,
        // which reads mContext to find the activity.
        this.mContext = context;
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        mLayoutParams = getDefaultLayoutParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 是否全屏
        if (isFullScreen()) {
            // The no-title feature must be requested before setContentView below, or Android
            // rejects the request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        Window window = getWindow();
        // 设置动画
        if (getWindowAnimationsId() > 0 && window != null) {
            window.setWindowAnimations(getWindowAnimationsId());
        }
        // 设置背景
        if (getBackgroundDrawableId() != 0 && window != null) {
            window.setBackgroundDrawableResource(getBackgroundDrawableId());
        }

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root parameters are ignored and the size
        // comes from getLayoutParams instead.
        View rootView = inflater.inflate(getContentLayoutId(), null, false);
        setContentView(rootView, getLayoutParams());

        if (isFullScreen() && window != null) {
            // Fullscreen dialogs are stretched to the whole screen after the content is set, which
            // overrides the content size.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (rootView != null) {
            // The cancel button is optional. loadId yields 0 for an unknown name, so no view is
            // found and layouts without the button get no handler.
            btnCancel = rootView.findViewById(loadId("df_btn_dialog_cancel"));
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        close();
                    }
                });
            }
        }
        // 设置布局
        setupView(rootView);
    }

    protected ViewGroup.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    /**
     * Only takes effect when called before the dialog's first onCreate, where the params are read.
     */
    public void setViewSize(ViewGroup.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    protected final void setTitleText(String text) {
        int id = getTitleId();
        // Does nothing when the id could not be resolved (0) or the layout has no title view.
        if (id > 0 && findViewById(id) != null) {
            ((TextView) findViewById(id)).setText(text);
        }
    }

    protected final void setTitleText(int resId) {
        setTitleText(mContext.getString(resId));
    }

    // 页面的Logo是否显示
    public boolean isHideLogo() {
        // Reads an integer meta-data entry with a default of 1, and returns true when it equals 1.
        return Utils.getIntFromMateData(getActivity(), "YJSDK_LOGO_SHOW", 1) == 1;
    }

    // 游戏界面类型
    public int getGameViewType() {
        return Utils.getIntFromMateData(getActivity(), "YJSDK_GAME_TYPE");
    }

    /**
     * Shows either the logo or the title: true shows the logo and hides the title, false does the
     * reverse. Nothing changes if the layout lacks the logo view.
     */
    protected final void showLogo(boolean isShow) {
        int logoId = getLogoId();
        if (logoId != 0 && findViewById(logoId) != null) {
            if (isShow) {
                updateTitle(logoId, View.VISIBLE, View.GONE);
            } else {
                updateTitle(logoId, View.GONE, View.VISIBLE);
            }
        }
    }

    private void updateTitle(int logoId, int logoVisibility, int titleVisibility) {
        findViewById(logoId).setVisibility(logoVisibility);

        int titleId = getTitleId();
        View titleView = findViewById(titleId);
        // The title view is optional, so only the logo's visibility is sure to change.
        if (titleId > 0 && titleView != null)
            titleView.setVisibility(titleVisibility);
    }

    protected int getTitleId() {
        return loadId("yj_tv_dialog_title");
    }

    protected int getLogoId() {
        return loadId("gr_dialog_title_bar_button");
    }

    protected int getLeftButtonId() {
        return loadId("gr_dialog_title_bar_button_left");
    }

    protected int getRightButtonId() {
        return loadId("gr_dialog_title_bar_button_right");
    }

    // location为-1时使用左侧按钮，否则使用右侧按钮
    protected final View getCloseButton(View contentView, int location) {
        // Only one of the two title-bar buttons is kept: the other is hidden, and the chosen one
        // follows showCloseButton. setShowCloseButton must therefore run before this call to have
        // any effect. Returns null when the layout lacks the chosen button.
        View btn = null;
        if (location == -1) {
            btn = contentView.findViewById(getLeftButtonId());
            View rightBtn = contentView.findViewById(getRightButtonId());
            if (rightBtn != null) {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            btn = contentView.findViewById(getRightButtonId());
            View leftBtn = contentView.findViewById(getLeftButtonId());
            if (leftBtn != null) {
                leftBtn.setVisibility(View.GONE);
            }
        }

        if (btn != null) {
            btn.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        }
        return btn;
    }

    public void setShowCloseButton(boolean show) {
        showCloseButton = show;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    @Override
    public String getContainerClass() {
        return getClass().getName();
    }

    @Override
    public final int loadLayout(String layout_name) {
        return ResLoader.get(getContext()).layout(layout_name);
    }

    @Override
    public final int loadId(String id_name) {
        int res_id = 0;
        // Lookup failures are swallowed and reported as id 0, which callers treat as absent.
        try {
            res_id = ResLoader.get(getContext()).id(id_name);
        } catch (Exception e) {
        }
        return res_id;
    }

    @Override
    public final int loadDrawable(String drawable_name) {
        return ResLoader.get(getContext()).drawable(drawable_name);
    }

    @Override
    public final int loadStyle(String style_name) {
        return ResLoader.get(getContext()).style(style_name);
    }

    @Override
    public final int loadString(String string_name) {
        int res_id = 0;
        try {
            res_id = ResLoader.get(getContext()).string(string_name);
        } catch (Exception e) {
        }
        return res_id;
    }

    @Override
    public final int loadColor(String name) {
        return ResLoader.get(getContext()).color(name);
    }

    @Override
    public final int loadDimen(String name) {
        return ResLoader.get(getContext()).dimen(name);
    }

    @Override
    public final int loadAnim(String name) {
        return ResLoader.get(getContext()).anim(name);
    }

    @Override
    public final String getString(String string_name) {
        int res_id = loadString(string_name);
        return mContext.getString(res_id);
    }

    /**
     * 设置按钮监听
     */
    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 设置默认布局属性
     */
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        // Called from the constructor, so it sizes the content from the current screen before the
        // dialog is created.
        Activity activity = getActivity();
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            // Without a live activity there is no window manager to measure, so the content spans
            // the full width and wraps its height.
            return new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        WindowManager wm = activity.getWindowManager();
        final int screenWidth = wm.getDefaultDisplay().getWidth();
        final int screenHeight = wm.getDefaultDisplay().getHeight();
        // In landscape the width is 90% of the screen height. For example, a 1920x1080 screen
        // gives 1080 * 0.9 = 972 px. In portrait the content spans the full width.
        if (screenWidth > screenHeight) {
            return new RelativeLayout.LayoutParams((int) (screenHeight * 0.9f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            return new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 可以设置dialog宽和高
     *
     * @param decorViewHorizontalPadding 横屏content距离两侧屏幕的距离
     * @param decorViewVerticalPadding   横屏content距离顶部和底部的距离
     * @param hDialogWidth               横屏对话框宽度百分比
     * @param hDialogHeight              横屏对话框高度百分比
     * @param vDialogWidth               竖屏对话框宽度百分比
     * @param vDialogHeight              竖屏对话框高度百分比
     */
    public Window getWindow(float hDialogWidth, float hDialogHeight,
                            int decorViewVerticalPadding, int decorViewHorizontalPadding, float vDialogWidth,
                            float vDialogHeight, int verticalDecorViewVerticalPadding,
                            int verticalDecorViewHorizontalPadding) {
        // Size arguments are fractions of a screen side, or MATCH_PARENT / WRAP_CONTENT passed
        // through unchanged. Paddings are in pixels and are applied to the decor view.
        Activity activity = getActivity();
        Window window = getWindow();
        // Returns the window unchanged when there is no live activity or no window yet.
        if (!YLManager.getInstance().isActivityAlive(activity) || window == null) {
            return window;
        }
        final WindowManager wm = activity.getWindowManager();
        final int screenWidth = wm.getDefaultDisplay().getWidth();
        final int screenHeight = wm.getDefaultDisplay().getHeight();

        if (screenWidth > screenHeight) {
            window.getDecorView().setPadding(decorViewHorizontalPadding,
                    decorViewVerticalPadding, decorViewHorizontalPadding,
                    decorViewVerticalPadding);
            WindowManager.LayoutParams lp = window.getAttributes();
            // In landscape both width and height are fractions of the screen height. For example,
            // on 1920x1080 with 0.8 and 0.6 the window becomes 864 x 648.
            lp.width = getSize(screenHeight, hDialogWidth);
            lp.height = getSize(screenHeight, hDialogHeight);
            window.setAttributes(lp);
        } else {
            window.getDecorView().setPadding(
                    verticalDecorViewHorizontalPadding,
                    verticalDecorViewVerticalPadding,
                    verticalDecorViewHorizontalPadding,
                    verticalDecorViewVerticalPadding);
            WindowManager.LayoutParams lp = window.getAttributes();
            // In portrait the width is a fraction of the screen width and the height a fraction of
            // the screen height.
            lp.width = getSize(screenWidth, vDialogWidth);
            lp.height = getSize(screenHeight, vDialogHeight);
            window.setAttributes(lp);
        }

        return window;
    }

    /**
     * 计算真实宽高
     */
    private int getSize(int screenSide, float percent) {
        // The MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants pass through as they are. Any
        // other value is a fraction, so 0.5 of a 1080 side gives 540, truncated toward zero.
        if ((percent == ViewGroup.LayoutParams.MATCH_PARENT)
                || (percent == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            return (int) percent;
        }
        return (int) (screenSide * percent);
    }

    public void setBackGroundAlpha(float alpha) {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets how strongly the content behind the dialog is dimmed; Android expects 0 for none up
        // to 1 for fully dark.
        lp.dimAmount = alpha;
        window.setAttributes(lp);
    }

    /**
     * Android 4.4及以上为dialog设置全屏标志
     */
    public void applyDialogCompat() {
        // Does nothing below API level 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public Activity getActivity() {
        // Falls back to the manager's current activity when the dialog was built from a context
        // that is not an activity.
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        }
        return YLManager.getInstance().getActivity();
    }

    protected boolean isDialogUsable() {
        Activity activity = getActivity();
        // True only while the dialog is showing and its activity is still alive.
        return isShowing() && YLManager.getInstance().isActivityAlive(activity);
    }

    @Override
    public void sendAction(int actionId, Bundle data) {
        // Actions are dropped when no listener is set.
        if (actionListener != null)
            actionListener.handleAction(actionId, this, data);
    }

    @Override
    public boolean allowAccess() {
        return false;
    }

    @Override
    public IActionContainer getParentContainer() {

        return parentContainer;
    }

    @Override
    public void setParentContainer(IActionContainer container) {
        parentContainer = container;
    }

    @Override
    public void notifyDataChanged(int type, Object data) {

    }

    @Override
    public int getType() {
        return -10;
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void show() {
        // The call is skipped entirely when the activity is finished or missing.
        Activity activity = getActivity();
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }

        try {
            super.show();
            // Added to the shared set only after super.show() succeeds, so a failed show leaves no
            // entry behind.
            ActionContainerSet.get().add(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the dialog is unregistered and the listener notified even if the
            // platform dismiss throws. Each call notifies the listener again, including repeated
            // dismisses.
            ActionContainerSet.get().remove(this);
            if (dismissListener != null) {
                dismissListener.onDismiss(this, buttonId);
            }
        }
    }

    public IDismissListener getCloseListener() {
        return dismissListener;
    }

    public void setCloseListener(IDismissListener closeListener) {
        this.dismissListener = closeListener;
    }

    /**
     * Empty override, so the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    protected void closeWithParent() {
        // Closes the parent container first, then this dialog.
        if (getParentContainer() != null) {
            getParentContainer().close();
        }
        close();
    }

    /**
     * 关闭所有界面
     */
    protected void closeAll() {
        // Delegates to the shared set that show() and dismiss() keep up to date.
        ActionContainerSet.get().closeAll();
    }

    protected int getBackgroundDrawableId() {
        return 0;
    }

    protected int getWindowAnimationsId() {
        return 0;
    }

    public boolean isFullScreen() {
        return false;
    }

    protected abstract int getContentLayoutId();

    protected abstract void setupView(View rootView);

    protected void showCustomerDialog() {
    }

    /**
     * Assigned only through setParentContainer. While it is null, closeWithParent closes only this
     * dialog.
     */
    private IActionContainer parentContainer;
}
