/*
 * Central singleton that holds the SDK's session state: the logged-in user, package detail, the
 * game's callback, the current activity and the SDK's own UI (float menu, progress dialog, message
 * dialog, custom dialog). Work that touches views or the game callback is routed to the main
 * thread through postToMain or runOnUiThread. A login session counter lets late async results be
 * dropped: beginLoginSession hands out a version, callBackSuccess and showMessageDialog compare
 * it, and clear bumps it while wiping user data. A successful login stores and persists the user,
 * closes login containers, may show the float menu, runs once-per-uid post-login work and then
 * reports code 0 to the game. The endpoint getters fall back to built-in constants when package
 * detail has no usable value.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmevel.core.common.ActionContainerSet;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.YJCustomDialog;
import com.fenmevel.core.dialog.progress.CustProgressDialog;
import com.fenmevel.core.floatmenu.FloatLogoMenu;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.plugins.XJChannels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Lazily created singleton whose instance fields make up one shared login session for every
 * caller.
 */
public class YLManager {
    private static YLManager instance;

    /**
     * sdk进度框
     */
    public CustProgressDialog custProgressDialog;
    /**
     * token
     */
    public UserBean userBean;
    /**
     * Uid for which onLoginStateReady last ran its post-login work, so that work runs once per uid
     * until clear resets it.
     */
    private String loginReadyUid;
    /**
     * 悬浮圆点
     */
    public FloatLogoMenu floatLogoMenu;
    /**
     * 包详情基本信息
     */
    public PackageDetailBean packageDetailBean;
    public Map<String, Object> map = new HashMap<>();
    public StringBuffer domain;
    /**
     * Last dialog from showCustomDialog; it receives activity results, and dismissTransientUi
     * dismisses and nulls it.
     */
    public YJCustomDialog mYjCustomDialog = null;
    public boolean isSplash = true;
    /**
     * At most one alert from showMessageDialog is tracked; showing a new one dismisses the one
     * held here first.
     */
    private AlertDialog messageDialog;
    /**
     * Bound to the main looper, so postToMain calls made from background threads run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 游戏登录后回调给游戏sdk
     */
    public YLAPI.SDKCallBack sdkCallBack;
    /**
     * Fallback activity used by showFloat(), dismissProgress and showMessageDialog when given a
     * non-activity context.
     */
    private Activity mActivity;
    /**
     * 用户信息
     */
    private YLUserExtraData mYLUserExtraData;


    /**
     * 推广id
     */
    private String promotionId = "";

    /**
     * Defaults returned when package detail is missing or holds only an empty or whitespace value.
     */
    private final String SDK_URL = "https://sdk.vendor.example",
            PAY_URL = "https://pay.vendor.example",
            REPORT_URL = "https://log.vendor.example",
            CST_URL = "https://service.vendor.example/#/?";
    private String channelUserData;


    /**
     * The class-level lock makes concurrent first calls share one instance.
     */
    public static YLManager getInstance() {
        synchronized (YLManager.class) {
            if (instance == null) {
                instance = new YLManager();
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Null, finishing or destroyed activities count as dead; isDestroyed exists only from API 17,
     * so below that only isFinishing is checked.
     */
    public boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    public void setPackageDetailBean(PackageDetailBean detailBean) {
        packageDetailBean = detailBean;
    }

    public void setSdkCallBack(YLAPI.SDKCallBack sdkCallBack) {
        this.sdkCallBack = sdkCallBack;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }


    /**
     * Bumps the session version first so queued success callbacks and dialogs tied to an older
     * version are dropped. It then wipes the user, extra data and loginReadyUid (so the next login
     * reruns post-login work), resets vouchers to an empty list and stores an empty user bean. The
     * float menu is left alone.
     */
    public void clear() {
        loginSessionVersion.incrementAndGet();
        userBean = null;
        mYLUserExtraData = null;
        loginReadyUid = null;
        voucherItemList = new ArrayList<>();
        YLSharePreferences.saveUserBean(Utils.getContext(), "");
    }

    /**
     * Starts at 0 and only grows; every beginLoginSession and clear increments it, and
     * showMessageDialog treats version 0 as "no check".
     */
    private final AtomicLong loginSessionVersion = new AtomicLong(0);

    /**
     * Returns the new version for the caller to pass to callBackSuccess; e.g. begin returns 3,
     * clear makes it 4, and callBackSuccess(bean, 3) is then ignored.
     */
    public long beginLoginSession() {
        return loginSessionVersion.incrementAndGet();
    }

    public long getLoginSessionVersion() {
        return loginSessionVersion.get();
    }

    public boolean isLoginSessionValid(long version) {
        return loginSessionVersion.get() == version;
    }


    public void showFloat() {
        showFloat(getActivity());
    }

    /**
     * Runs on the main thread and does nothing for a dead activity or when no uid is logged in. A
     * menu attached to a different activity is hidden and discarded, then a new one is built for
     * this activity; any failure leaves the field null so the next call rebuilds.
     */
    public void showFloat(final Activity activity) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive(activity)) {
                    return;
                }

                // 未登录时不显示悬浮窗
                if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
                    return;
                }

                if (floatLogoMenu != null && !floatLogoMenu.isAttachedTo(activity)) {
                    try {
                        floatLogoMenu.hide();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the field is cleared even when hide throws.
                        floatLogoMenu = null;
                    }
                }

                if (floatLogoMenu == null) {
                    try {
                        floatLogoMenu = new FloatLogoMenu.Builder().setDefault(activity);
                    } catch (Throwable e) {
                        floatLogoMenu = null;
                        e.printStackTrace();
                        return;
                    }
                }

                try {
                    floatLogoMenu.show();
                } catch (Throwable e) {
                    floatLogoMenu = null;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Nulls the menu after hiding so the next showFloat builds a fresh one.
     */
    public void hideFloat() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (floatLogoMenu != null) {
                    floatLogoMenu.hide();
                    floatLogoMenu = null;
                }
            }
        });
    }

    /**
     * No-op without a menu; the count is not kept for a menu created later.
     */
    public void updateFloat(final int dotNum) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (floatLogoMenu != null) {
                    floatLogoMenu.setDotNum(dotNum);
                }
            }
        });
    }


    /**
     * Liveness is checked before posting and again on the UI thread, since the activity may finish
     * while the runnable waits. The dialog is created with the yj_LoginDialog style on first use
     * and reused afterwards; any failure nulls it.
     */
    public void showProgress(final Activity activity) {
        if (!isActivityAlive(activity)) {
            custProgressDialog = null;
            return;
        }

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isActivityAlive(activity)) {
                            custProgressDialog = null;
                            return;
                        }

                        if (custProgressDialog == null) {
                            custProgressDialog = new CustProgressDialog(activity, ResLoader.get().style("yj_LoginDialog"));
                        }
                        custProgressDialog.show();
                    } catch (Exception e) {
                        custProgressDialog = null;
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check and nulling happen on the calling thread, so the next showProgress
     * creates a new dialog. The dismiss itself is posted to getActivity()'s UI thread; when that
     * activity is dead the reference is dropped and no dismiss is posted.
     */
    public void dismissProgress() {
        if (custProgressDialog != null && custProgressDialog.isShowing()) {
            final CustProgressDialog dialog = custProgressDialog;
            custProgressDialog = null;
            final Activity activity = getActivity();
            if (!isActivityAlive(activity)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Progress is handled directly; the message dialog, action containers and custom dialog are
     * closed on the main thread, each in its own try so one failure does not stop the rest. The
     * float menu is not touched.
     */
    public void dismissTransientUi() {
        dismissProgress();

        postToMain(new Runnable() {
            @Override
            public void run() {
                dismissMessageDialog();

                try {
                    ActionContainerSet.get().closeAll();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (mYjCustomDialog != null) {
                    try {
                        if (mYjCustomDialog.isShowing()) {
                            mYjCustomDialog.dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        mYjCustomDialog = null;
                    }
                }
            }
        });
    }


    /**
     * Opens the float menu only when one exists.
     */
    public void openUsercenter() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (floatLogoMenu != null) {
                    floatLogoMenu.openMenu();
                }
            }
        });
    }

    public PackageDetailBean getPackageDetailBean() {
        return packageDetailBean;
    }

    public void setYLUserExtraData(YLUserExtraData YLUserExtraData) {
        mYLUserExtraData = YLUserExtraData;
    }

    public YLUserExtraData getYLUserExtraData() {
        return mYLUserExtraData;
    }


    /**
     * Nothing is forwarded for a dead activity; otherwise both the custom dialog and the float
     * menu receive the result.
     */
    public void setonActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!isActivityAlive(activity)) {
            return;
        }

        if (mYjCustomDialog != null) {
            mYjCustomDialog.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (floatLogoMenu != null) {
            floatLogoMenu.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the float menu receives permission results.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (floatLogoMenu != null) {
            floatLogoMenu.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Contexts that are not a live Activity show nothing and leave the field unchanged.
     */
    public void showCustomDialog(Context cxt) {
        if (cxt instanceof Activity && isActivityAlive((Activity) cxt)) {
            mYjCustomDialog = new YJCustomDialog(cxt);
            mYjCustomDialog.show();
        }
    }

    /**
     * Version 0 turns off the session check.
     */
    public void showMessageDialog(Context context, String message, boolean cancelable, Runnable onConfirm) {
        showMessageDialog(context, message, cancelable, onConfirm, 0);
    }

    /**
     * A null context or empty message runs onConfirm at once, as if confirmed, and so does a
     * missing live activity. A stale session version instead returns without running onConfirm. A
     * non-activity context falls back to mActivity.
     */
    public void showMessageDialog(Context context, String message, boolean cancelable, Runnable onConfirm, long loginSessionVersion) {
        if (context == null || TextUtils.isEmpty(message)) {
            if (onConfirm != null) {
                onConfirm.run();
            }
            return;
        }

        if (loginSessionVersion > 0 && !isLoginSessionValid(loginSessionVersion)) {
            return;
        }

        Activity dialogActivity = context instanceof Activity ? (Activity) context : mActivity;
        if (!isActivityAlive(dialogActivity)) {
            if (onConfirm != null) {
                onConfirm.run();
            }
            return;
        }

        dialogActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because the session can end while the runnable is queued.
                    if (loginSessionVersion > 0 && !isLoginSessionValid(loginSessionVersion)) {
                        return;
                    }
                    if (!isActivityAlive(dialogActivity)) {
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                        return;
                    }

                    AlertDialog dialog = new AlertDialog.Builder(dialogActivity)
                            .setMessage(message)
                            .setCancelable(cancelable)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (onConfirm != null) {
                                        onConfirm.run();
                                    }
                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(cancelable);
                    // Must precede the assignment below: dismissing after assigning would close
                    // the new dialog instead of the old one.
                    dismissMessageDialog();
                    messageDialog = dialog;
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Identity check so dismissing an older dialog does not clear the
                            // reference to a newer one.
                            if (messageDialog == dialog) {
                                messageDialog = null;
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure onConfirm still runs so the caller's flow continues.
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                }
            }
        });
    }

    private void dismissMessageDialog() {
        final AlertDialog dialog = messageDialog;
        if (dialog == null) {
            return;
        }
        // Nulled before dismissing so the old dialog's dismiss listener sees a different value and
        // leaves the field alone.
        messageDialog = null;
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getChannelUserData() {
        return channelUserData;
    }

    public void setChannelUserData(String data) {
        channelUserData = data;
    }

    /**
     * A value that trims to empty, e.g. "  ", yields SDK_URL; otherwise the trimmed domain value
     * is returned.
     */
    public String getSDKUrl() {
        String sdkUrl = packageDetailBean != null && packageDetailBean.getDomain() != null
                ? packageDetailBean.getDomain().getSdk()
                : null;
        return TextUtils.isEmpty(sdkUrl != null ? sdkUrl.trim() : null)
                ? SDK_URL
                : sdkUrl.trim();
    }

    /**
     * One-shot flag: domain is derived on the first getPayUrl call only, and later package detail
     * changes do not rebuild it.
     */
    private boolean isExtractDomain = true;

    public String getPayUrl() {
        String payUrl = packageDetailBean != null && packageDetailBean.getDomain() != null
                ? packageDetailBean.getDomain().getPay()
                : null;
        payUrl = payUrl != null ? payUrl.trim() : null;

        if (isExtractDomain) {
            isExtractDomain = false;
            domain = new StringBuffer();
            domain.append("http://");
            // Null or at most two characters gives the fallback host.
            if (payUrl == null || payUrl.length() <= 2) {
                domain.append("fallback.example");
            } else if (payUrl.startsWith("http") || payUrl.startsWith("https")) {
                try {
                    String url = Uri.parse(payUrl).getHost();
                    if (!TextUtils.isEmpty(url) && url.contains(".")) {
                        // Drops everything up to the first dot, e.g. host pay.example.org becomes
                        // example.org; the scheme is always http.
                        domain.append(url.substring(url.indexOf(".") + 1, url.length()));
                    }
                } catch (Exception e) {
                    domain.append("fallback.example");
                }
            } else {
                domain.append("fallback.example");
            }
        }

        // A pay value that trims to empty returns PAY_URL.
        return TextUtils.isEmpty(payUrl) ? PAY_URL : payUrl;
    }

    public String getReportUrl() {
        String reportUrl = packageDetailBean != null && packageDetailBean.getDomain() != null
                ? packageDetailBean.getDomain().getReport()
                : null;
        return TextUtils.isEmpty(reportUrl != null ? reportUrl.trim() : null)
                ? REPORT_URL
                : reportUrl.trim();
    }

    /**
     * Read from the package detail directly, not from its domain object like the other endpoints.
     */
    public String getCstUrl() {
        String csturl = packageDetailBean == null ? null : packageDetailBean.getCsturl();
        return TextUtils.isEmpty(csturl != null ? csturl.trim() : null)
                ? CST_URL
                : csturl.trim();
    }

    private boolean isInitMediaSDK = false;

    public boolean isInitMediaSDK(String type) {
        return isInitMediaSDK;
    }

    /**
     * Null and empty both come back as "", so callers never receive null.
     */
    public String getPromotionId() {
        if (promotionId != null && promotionId.length() > 0) {
            return promotionId;
        }
        return "";
    }

    public void setPromotionId(String pId) {
        promotionId = pId;
    }

    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private String channelName;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Runs on the main thread and drops stale versions silently. A bean without uid or token
     * reports code -100 without changing state. Otherwise the user is stored before showFloat so
     * its logged-in check passes, post-login work follows, and the game gets code 0 last.
     */
    public void callBackSuccess(final UserBean bean, final long loginSessionVersion) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!isLoginSessionValid(loginSessionVersion)) {
                    return;
                }
                if (bean == null || TextUtils.isEmpty(bean.getUid()) || TextUtils.isEmpty(bean.getToken())) {
                    if (sdkCallBack != null) {
                        YLToken token = new YLToken();
                        token.setCode(-100);
                        token.setMsg("登录数据异常");
                        safeLoginResult(token);
                    }
                    return;
                }

                userBean = bean;
                // Persisted as JSON; clear later overwrites it with an empty string.
                YLSharePreferences.saveUserBean(Utils.getContext(), Utils.toJson(bean));
                dismissLoginContainers();

                // The float menu is shown only when this channel check is true.
                if (XJChannels.getInstance().isPrideVioSDK()) {
                    showFloat();
                }

                onLoginStateReady();

                if (sdkCallBack != null) {
                    YLToken token = new YLToken();
                    token.setCode(0);
                    token.setUserID(bean.getUid());
                    token.setUsername(bean.getUsername());
                    token.setSign(bean.getSign());
                    safeLoginResult(token);
                }
            }
        });
    }

    /**
     * Uses the current version, so it is dropped only if clear or beginLoginSession runs before
     * the main thread handles it.
     */
    public void callBackSuccess(UserBean userBean) {
        callBackSuccess(userBean, loginSessionVersion.get());
    }

    public void hideRegType() {
    }

    public boolean isHideAccountRegistration = false; // 隐藏账号注册


    /**
     * Closes all action containers and swallows errors so login completion continues.
     */
    private void dismissLoginContainers() {
        try {
            ActionContainerSet.get().closeAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips when no uid is set or the same uid already ran; a different uid, or the same one after
     * clear, reruns it.
     */
    private void onLoginStateReady() {
        if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
            return;
        }
        if (TextUtils.equals(loginReadyUid, userBean.getUid())) {
            return;
        }
        loginReadyUid = userBean.getUid();
        reportedOrder();
        getUserVoucherList();
    }

    /**
     * Each stored pending order for this uid gets its own Timer, handed to its task; orders whose
     * task is not active are not scheduled.
     */
    private void reportedOrder() {
        if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
            return;
        }
        String userID = userBean.getUid();
        List<String> payOrder = YLSharePreferences.getPayOrder(Utils.getContext(), userID);
        int size = payOrder.size();
        for (int i = 0; i < size; i++) {
            Timer timer = new Timer();
            PayTimerTask payTimerTask = new PayTimerTask(timer, payOrder.get(i), userID);
            if (payTimerTask.isActive()) {
                // First run at once, then every 10 000 ms.
                timer.schedule(payTimerTask, 0L, 10 * 1000L);
            }
        }
    }


    /**
     * The voucher request goes through a new presenter bound to the application context.
     */
    private void getUserVoucherList() {
        UserCenterPresent userCenterPresent = new UserCenterPresent(Utils.getContext());
        userCenterPresent.userVoucherList();
    }

    /**
     * A null bean reports -100 with "request failed"; otherwise the server's code and message pass
     * through unchanged.
     */
    public void callBackFail(final BaseBean baseBean) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    YLToken token = new YLToken();
                    token.setCode(baseBean == null ? -100 : baseBean.getCode());
                    token.setMsg(baseBean == null ? "request failed" : baseBean.getMsg());
                    safeLoginResult(token);
                }
            }
        });
    }

    /**
     * A null token becomes a -100 failure; without a callback the result is dropped.
     */
    public void notifyLoginResult(final YLToken ylToken) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    if (ylToken == null) {
                        YLToken token = new YLToken();
                        token.setCode(-100);
                        token.setMsg("request failed");
                        safeLoginResult(token);
                    } else {
                        safeLoginResult(ylToken);
                    }
                }
            }
        });
    }

    /**
     * The code is forwarded unchanged; without a callback it is dropped.
     */
    public void notifyPayResult(final int code) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    safePayResult(code);
                }
            }
        });
    }

    /**
     * Exceptions from the game's callback are printed and swallowed so they do not escape the
     * SDK's runnable; callers check sdkCallBack first.
     */
    private void safeLoginResult(YLToken token) {
        try {
            sdkCallBack.onLoginResult(token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void safePayResult(int code) {
        try {
            sdkCallBack.onPayResult(code);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inline on the main thread, so ordering there is synchronous; from other threads it is
     * queued.
     */
    private void postToMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    //保存本次游戏登录用户可直接使用的优惠券列表数据
    private List<VoucherItem> voucherItemList = new ArrayList<>();

    /**
     * Stores the list as given, which may be null; clear resets it to an empty list.
     */
    public void setVoucherItemList(List<VoucherItem> list) {
        voucherItemList = list;
    }

    public List<VoucherItem> getVoucherItemList() {
        return voucherItemList;
    }
}
