/*
 * Base DialogFragment for the SDK dialogs: subclasses supply the content view, and the base wires
 * the shared title bar, close buttons, window sizing and dismissal callbacks. Resource ids are
 * resolved by name through ResLoader on the host activity, so every lookup needs the fragment to
 * be attached. show adds the fragment by transaction and registers it in ActionContainerSet.
 * dismiss removes it again and reports buttonId to the close listener. User actions go out through
 * sendAction to the IActionListener, and subclasses receive results by overriding
 * notifyDataChanged, which is empty here.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.base.IResourceStore;
import com.fenmevel.core.common.ActionContainerSet;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.listener.IActionListener;
import com.fenmevel.core.listener.IDismissListener;
import com.fenmevel.core.utils.ScreenUtils;
import com.fenmevel.core.utils.Utils;

/**
 * 所有 Fragment基类
 */
public abstract class YLBaseFragment extends DialogFragment implements IActionContainer, IResourceStore {
    /**
     * the key of extra data
     */
    public static final String KEY_BUTTON = "IActionContainer.button";

    private static final String ARGUMENT_USER_INFO = "Fragment_Argument_UserInfo";

    protected IActionListener actionListener;
    protected View btnCancel;
    /**
     * Subclasses set this before dismissing, and it is passed to the close listener; -3 equals
     * DialogInterface.BUTTON_NEUTRAL, so a dismissal that no button claimed reports neutral.
     */
    protected int buttonId = -3;

    private IDismissListener onCloseListener;
    private IActionContainer parentContainer;
    private boolean showCloseButton = true;
    private boolean allowResize = true;
    /**
     * This is set during construction by calling the overridable getDefaultLayoutParams, so an
     * override runs before the subclass's own fields are initialised and must not rely on them.
     */
    private ViewGroup.LayoutParams mLayoutParams = getDefaultLayoutParams();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied only when the style name resolves to a positive id; otherwise the
        // default DialogFragment style stays.
        if (getThemeStyle() > 0) {
            setStyle(STYLE_NORMAL, getThemeStyle());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window animations are set only when a subclass returns a positive animation id, because
        // the base returns 0.
        if (getWindowAnimationsId() > 0 && dialog != null) {
            Window window = dialog.getWindow();
            if (window == null) {
                return dialog;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = getWindowAnimationsId();
            window.setAttributes(params);
        }
        return dialog;
    }

    protected int getThemeStyle() {
        return loadStyle("yj_LoginDialog_Transparent");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // onCreateView is final: subclasses build their layout in getContentView, and the base
        // then hooks close() to any view with id df_btn_dialog_cancel.
        View layoutView = getContentView(inflater, container, savedInstanceState);
        if (layoutView != null) {
            // prepare close button.
            btnCancel = layoutView.findViewById(loadId("df_btn_dialog_cancel"));
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        }
        return layoutView;
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState);

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setAllowResize(boolean allowResize) {
        this.allowResize = allowResize;
    }

    protected boolean isAllowResize() {
        return allowResize;
    }

    public void setActionListener(IActionListener listener) {
        this.actionListener = listener;
    }

    public boolean isHideLogo() {
        // Returns true when the YJSDK_LOGO_SHOW metadata value is 1, which is also the default
        // when the entry is absent.
        return Utils.getIntFromMateData(getActivity(), "YJSDK_LOGO_SHOW", 1) == 1;
    }

    /**
     * 返回游戏屏幕类型配置
     */
    public int getGameViewType() {
        return Utils.getIntFromMateData(getActivity(), "YJSDK_GAME_TYPE");
    }

    protected final void showLogo(View root, boolean showLogo) {
        // Nothing changes when the logo id can't be resolved (0) or the layout has no such view.
        int logoId = getLogoId();
        if (logoId == 0 || root.findViewById(logoId) == null) {
            return;
        }
        if (showLogo) {
            // Logo and title are exclusive: whichever is shown is VISIBLE and the other is GONE.
            updateTitle(root, logoId, View.VISIBLE, View.GONE);
        } else {
            updateTitle(root, logoId, View.GONE, View.VISIBLE);
        }
    }

    private void updateTitle(View root, int logoId, int logoVisibility, int titleVisibility) {
        View logoView = root.findViewById(logoId);
        logoView.setVisibility(logoVisibility);
        int titleId = getTitleId();
        View tvTitle = root.findViewById(titleId);
        // The title is optional, so layouts without one only toggle the logo.
        if (titleId > 0 && tvTitle != null) {
            tvTitle.setVisibility(titleVisibility);
        }
    }

    protected final ViewGroup.LayoutParams getLayoutParams() {
        // Returns whatever setViewSize last stored, or the MATCH_PARENT by WRAP_CONTENT
        // RelativeLayout params created at construction.
        return mLayoutParams;
    }

    public void setViewSize(ViewGroup.LayoutParams layoutParams) {
        this.mLayoutParams = layoutParams;
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final int loadLayout(String layout) {
        // All loaders resolve names against getActivity(), so they are valid only while the
        // fragment is attached to an activity.
        return ResLoader.get(getActivity()).layout(layout);
    }

    @Override
    public final int loadId(String id) {
        try {
            // Only id lookups catch failures and return 0, which showLogo, setTitleText and
            // updateTitle treat as an absent view.
            return ResLoader.get(getActivity()).id(id);
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public final int loadDrawable(String name) {
        return ResLoader.get(getActivity()).drawable(name);
    }

    @Override
    public final int loadStyle(String style) {
        return ResLoader.get(getActivity()).style(style);
    }

    @Override
    public final int loadString(String name) {
        return ResLoader.get(getActivity()).string(name);
    }

    @Override
    public final int loadColor(String name) {
        return ResLoader.get(getActivity()).color(name);
    }

    @Override
    public final int loadDimen(String name) {
        return ResLoader.get(getActivity()).dimen(name);
    }

    @Override
    public final int loadAnim(String name) {
        return ResLoader.get(getActivity()).anim(name);
    }

    @Override
    public final String getString(String name) {
        return ResLoader.get(getActivity()).getString(name);
    }

    protected void updateWindowGravity() {
        getDialog();
        isAllowResize();
    }

    protected void resetWindowSize() {
        getDialog();
        isAllowResize();
    }

    protected final boolean updateWindowAttributes(Dialog dialog, int[] sizes) {
        // Needs at least two entries: sizes[0] becomes the window width and sizes[1] its height.
        if (sizes == null || sizes.length <= 1) {
            return false;
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return false;
        }
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        int screenHeight = ScreenUtils.getScreenHeight(getActivity());
        layoutParams.width = sizes[0];
        layoutParams.height = sizes[1];
        // A height of MATCH_PARENT, or exactly the screen height (for example 1920 on a
        // 1920-pixel-tall screen), makes the window fullscreen with translucent status and
        // navigation bars.
        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.height == screenHeight) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        dialogWindow.setAttributes(layoutParams);
        return true;
    }

    /**
     * 设置对Dialog兼容性的修复
     */
    protected void applyDialogCompat() {
        // getDialog is null before the dialog is created or after teardown, so this and the
        // setters below then do nothing.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Utils.applyDialogCompat(dialog);
    }

    /**
     * 设置点击dialog外部是否关闭
     */
    public void setDialogCanceledOnTouchOutside(boolean cancel) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setDialogCancelable(boolean cancelable) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
    }

    protected final void setTitleText(View rootView, String text) {
        int titleId = getTitleId();
        if (titleId > 0 && rootView.findViewById(titleId) != null) {
            TextView tv = (TextView) rootView.findViewById(titleId);
            tv.setText(text);
        }
    }

    protected void setBackgroundAlpha(float alpha) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark); YLFcmDialogFragment passes 0.
        lp.dimAmount = alpha;
        window.setAttributes(lp);
    }

    protected final void setTitleText(View rootView, int stringId) {
        setTitleText(rootView, rootView.getContext().getString(stringId));
    }

    protected final View getCloseButton(View rootView, int position) {
        View btn;
        // Position -1 selects the left button and hides the right one; any other value selects the
        // right button and hides the left one. The chosen button then follows showCloseButton.
        if (position == -1) {
            btn = rootView.findViewById(getLeftButtonId());
            //设置默认的右边的不可见
            View rightButton = rootView.findViewById(getRightButtonId());
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            btn = rootView.findViewById(getRightButtonId());
            //设置默认的左边的不可见
            View leftButton = rootView.findViewById(getLeftButtonId());
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
        if (btn != null) {
            btn.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        }
        return btn;
    }

    /**
     * 是否显示取消按钮
     */
    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    /**
     * 获取dialog的构造参数
     */
    @SuppressWarnings("unchecked")
    protected final <T extends Object> T getArguments(String key, T defaultValue) {
        // Falls back to defaultValue when there are no arguments or the key is missing. A key
        // stored with a value of another type makes the unchecked cast fail where the caller uses
        // the result.
        if (getArguments() == null) {
            return defaultValue;
        }
        if (getArguments().containsKey(key)) {
            return (T) getArguments().get(key);
        }
        return defaultValue;
    }

    protected int getTitleId() {
        // Title and logo ids go through getId, so a failed lookup yields 0 instead of an
        // exception.
        return getId("yj_tv_dialog_title");
    }

    protected int getLogoId() {
        return getId("gr_dialog_title_bar_button");
    }

    /**
     * 获取左侧关闭按钮控件ID
     */
    protected int getLeftButtonId() {
        return loadId("gr_dialog_title_bar_button_left");
    }

    /**
     * 获取右侧关闭按钮控件ID
     */
    protected int getRightButtonId() {
        return loadId("gr_dialog_title_bar_button_right");
    }

    private int getId(String idName) {
        int id = 0;

        try {
            id = loadId(idName);
        } catch (Exception ex) {
            // ignore
        }

        return id;
    }

    @Override
    public final void setParentContainer(IActionContainer container) {
        this.parentContainer = container;
    }

    @Override
    public final IActionContainer getParentContainer() {
        return this.parentContainer;
    }

    @Override
    public String getContainerClass() {
        return this.getClass().getName();
    }

    /**
     * 发送操作请求
     */
    @Override
    public void sendAction(int action, Bundle data) {
        // Actions are dropped when no listener was set.
        if (actionListener != null) {
            actionListener.handleAction(action, this, data);
        }
    }

    @Override
    public void notifyDataChanged(int index, Object data) {

    }

    @Override
    public boolean allowAccess() {
        return false;
    }

    @Override
    public int getType() {
        return -11;
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // After dismissing, the fragment leaves ActionContainerSet and the close listener gets the
        // dialog together with buttonId.
        super.dismiss();
        ActionContainerSet.get().remove(this);
        if (onCloseListener != null) {
            onCloseListener.onDismiss(getDialog(), buttonId);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling through the back key or an outside touch also reports to the close listener
        // with the current buttonId.
        super.onCancel(dialog);
        if (onCloseListener != null) {
            onCloseListener.onDismiss(getDialog(), buttonId);
        }
    }

    /**
     * 窗口是否正在显示
     */
    @Override
    public boolean isShowing() {
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    /**
     * 空白页
     */
    protected void addEmptyView(ListView listView) {
        // The empty view is inserted into the ListView's parent, so the list must already sit in a
        // ViewGroup. It stays GONE until the ListView shows it for an empty adapter.
        View emptyView = LayoutInflater.from(getActivity()).inflate(loadLayout("yj_layout_empty_view"), null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    public int getPageCode() {
        return 0;
    }

    protected int getWindowAnimationsId() {
        return 0;
    }

    public void show(Activity activity) {
        // Showing is skipped when YLManager reports the activity as not alive.
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved.
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        // Subclasses return false from isAddContainerSet to stay out of ActionContainerSet.
        if (isAddContainerSet()) {
            ActionContainerSet.get().add(this);
        }
        activity.getFragmentManager().beginTransaction()
                .add(this, this.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    protected boolean isAddContainerSet() {
        return true;
    }

    /**
     * 关闭或取消事件监听
     */
    public void setCloseListener(IDismissListener listener) {
        this.onCloseListener = listener;
    }

    public IDismissListener getCloseListener() {
        return onCloseListener;
    }

}
