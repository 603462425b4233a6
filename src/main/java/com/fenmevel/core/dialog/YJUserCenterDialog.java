/*
 * Builds a non-cancelable grid menu of account actions for the logged-in user, with entries chosen
 * from the current UserBean and the flags in the package's PackageDetailBean. setupView binds the
 * views and then calls initData, which fills the shared items list. The inner adapter renders that
 * same list, and the click listener maps a tapped position back to its action by comparing the
 * entry's title string. Nearly every action opens another dialog or calls into YLAPI or YLManager
 * and then dismisses this one. A missing login ends the dialog with a toast, either while it is
 * being built or at click time.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.UserCenterItem;
import com.fenmevel.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class YJUserCenterDialog extends YJBaseDialog implements View.OnClickListener {
    private GridView gridview;
    private TextView gr_tv_account;
    /**
     * Menu entries in display order. The adapter and the click listener both index into this list
     * by position, so they always agree on which entry sits where.
     */
    private List<UserCenterItem> items;

    /**
     * Each title is both the grid label and the key the click listener matches on, so changing a
     * string here changes both.
     */
    private static final String TITLE_REAL_NAME = "实名认证";
    private static final String TITLE_BIND_PHONE = "绑定手机";
    private static final String TITLE_UNBIND_PHONE = "解绑手机";
    private static final String TITLE_SWITCH_ACCOUNT = "切换账号";

    private static final String TITLE_SERVICE = "客服";
    private static final String TITLE_RESET_PASSWORD = "重置密码";
    private static final String TITLE_VOUCHER = "代金券";
    private static final String TITLE_CANCEL_ACCOUNT = "注销账号";

    private static final String MSG_ALREADY_BIND_PHONE = "该账号已绑定手机";
    private static final String MSG_LOGIN_FIRST = "请先登录游戏";

    public YJUserCenterDialog(Context context) {
        super(context);
        // Back-key and outside-touch dismissal are off, so the menu closes only through the back
        // image or an action.
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_usercenter_gridview_dialog");
    }

    @Override
    protected void setupView(View contentView) {
        gridview = contentView.findViewById(loadId("gridview"));
        gr_tv_account = contentView.findViewById(loadId("gr_tv_account"));
        ImageView back = contentView.findViewById(loadId("gr_dialog_title_bar_button_left"));
        back.setOnClickListener(this);
        // initData writes into gr_tv_account and gridview, so it must run after both are found.
        initData();

    }

    private void initData() {
        final UserBean userBean = YLManager.getInstance().getUserBean();
        PackageDetailBean packageDetailBean = YLManager.getInstance().getPackageDetailBean();
        // Without a user the dialog closes before items is built, and the grid never gets an
        // adapter.
        if (userBean == null) {
            ToastUtils.toastShow(mContext, MSG_LOGIN_FIRST);
            dismiss();
            return;
        }

        gr_tv_account.setText("账号：" + userBean.getUsername());

        items = new ArrayList<UserCenterItem>();

        // The real-name entry is hidden only when package details exist and report authtype 3; if
        // the details are missing, it is shown.
        if (packageDetailBean == null || packageDetailBean.getAuthtype() != 3)
            items.add(new UserCenterItem(TITLE_REAL_NAME,
                    ResLoader.get(mContext).drawable("yj_flaot_item_idcard")));


        // Bind and unbind depend on the mobile number in opposite ways. An empty mobile shows
        // bind. A set mobile shows unbind only when show_unbind is "1", so a set mobile with
        // show_unbind "0" shows neither.
        if (TextUtils.isEmpty(userBean.getMobile())) {
            items.add(new UserCenterItem(TITLE_BIND_PHONE,
                    ResLoader.get(mContext).drawable("yj_flaot_item_bind_phone")));
        }

        if (packageDetailBean != null && "1".equals(packageDetailBean.getShow_unbind())
                && !TextUtils.isEmpty(userBean.getMobile())) {
            items.add(new UserCenterItem(TITLE_UNBIND_PHONE,
                    ResLoader.get(mContext).drawable("yj_flaot_item_unbind_phone")));
        }

        // Switch account and reset password are added unconditionally, so a logged-in user always
        // sees at least these two entries.
        items.add(new UserCenterItem(TITLE_SWITCH_ACCOUNT,
                ResLoader.get(mContext).drawable("yj_flaot_item_switch")));

        if (packageDetailBean != null && "1".equals(packageDetailBean.getShow_service())) {
            items.add(new UserCenterItem(TITLE_SERVICE,
                    ResLoader.get(mContext).drawable("yj_flaot_item_kefu")));
        }

        items.add(new UserCenterItem(TITLE_RESET_PASSWORD,
                ResLoader.get(mContext).drawable("yj_flaot_item_re_pwd")));

        // The voucher and cancel flags are compared as the number 1, while show_unbind and
        // show_service are compared as the string "1".
        if (packageDetailBean != null && packageDetailBean.getShow_voucher() == 1) {
            items.add(new UserCenterItem(TITLE_VOUCHER,
                    ResLoader.get(mContext).drawable("yj_flaot_item_voucher")));
        }

        if (packageDetailBean != null && packageDetailBean.getShow_cancel() == 1) {
            items.add(new UserCenterItem(TITLE_CANCEL_ACCOUNT,
                    ResLoader.get(mContext).drawable("yj_flaot_item_showcancel")));
        }


        // The adapter is attached only after items is fully built, because the adapter reads that
        // list directly.
        gridview.setAdapter(new GridViewAdapeter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                if (items != null && position >= 0 && position < items.size()) {
                    // The user is read again at click time and must have both a uid and a token. A
                    // user object alone is not enough, since the login can change while the menu
                    // is open.
                    UserBean userBean = YLManager.getInstance().getUserBean();
                    if (userBean == null || TextUtils.isEmpty(userBean.getUid())
                            || TextUtils.isEmpty(userBean.getToken())) {
                        ToastUtils.toastShow(mContext, MSG_LOGIN_FIRST);
                        dismiss();
                        return;
                    }
                    // Dispatch works by title equality. A title that matches no branch does
                    // nothing and leaves the menu open.
                    if (items.get(position).mTitle.equals(TITLE_REAL_NAME)) {
                        Activity activity = YLManager.getInstance().getActivity();
                        // The fragment needs a live host activity. If the activity is gone, the
                        // menu just closes.
                        if (!YLManager.getInstance().isActivityAlive(activity)) {
                            dismiss();
                            return;
                        }
                        YLFcmDialogFragment fcm = new YLFcmDialogFragment();
                        fcm.setDialogArguments(true, -1, false);
                        fcm.showTip(false);
                        // The fragment receives the user validated above along with the current
                        // login session version.
                        fcm.setUserBean(userBean);
                        fcm.setLoginSessionVersion(YLManager.getInstance().getLoginSessionVersion());
                        fcm.show(activity);
                        dismiss();
                    } else if (items.get(position).mTitle.equals(TITLE_BIND_PHONE)) {
                        // The menu reflects the mobile number from when it was built, so this
                        // check is repeated. In the already-bound case only a toast appears and
                        // the menu stays open.
                        if (!TextUtils.isEmpty(userBean.getMobile())) {
                            ToastUtils.toastShow(mContext, MSG_ALREADY_BIND_PHONE);
                        } else {
                            new YJBindPhoneDialog(mContext).show();
                            dismiss();
                        }

                    } else if (items.get(position).mTitle.equals(TITLE_UNBIND_PHONE)) {
                        new YJUnBindPhoneDialog(mContext).show();
                        dismiss();
                    } else if (items.get(position).mTitle.equals(TITLE_SWITCH_ACCOUNT)) {
                        // Switching and cancelling the account both need an Activity. With any
                        // other context, the menu simply closes.
                        if (!(mContext instanceof Activity)) {
                            dismiss();
                            return;
                        }
                        YLAPI.getInstance().switchAccount((Activity) mContext);
                        dismiss();
                    } else if (items.get(position).mTitle.equals(TITLE_CANCEL_ACCOUNT)) {
                        if (!(mContext instanceof Activity)) {
                            dismiss();
                            return;
                        }
                        YLAPI.getInstance().cancleAccount((Activity) mContext);
                        dismiss();
                    } else if (items.get(position).mTitle.equals(TITLE_SERVICE)) {
                        YLManager.getInstance().showCustomDialog(mContext);
                        dismiss();
                    } else if (items.get(position).mTitle.equals(TITLE_RESET_PASSWORD)) {
                        new YJResetPasswordDialog(mContext).show();
                        dismiss();
                    } else if (items.get(position).mTitle.equals(TITLE_VOUCHER)) {
                        new YJVoucherListDialog(mContext).show();
                        dismiss();
                    }

                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so any click here closes the
        // dialog.
        dismiss();
    }

    class GridViewAdapeter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserCenterItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // Only TextViews are ever created, so a recycled convertView can be cast directly.
            // Text size and gravity are set only once, at creation.
            if (convertView == null) {
                textView = new TextView(mContext);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(items.get(position).mTitle);
            // mIcon is a drawable resource id from ResLoader, and it is drawn above the title.
            textView.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(items.get(position).mIcon), null, null);

            return textView;
        }

    }

}
