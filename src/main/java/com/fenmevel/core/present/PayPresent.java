/*
 * Creates payment orders, shows the payment dialog and polls order status, reporting outcomes
 * through YLManager.notifyPayResult. Both requests capture the current user's uid and login
 * session version, and isSameLoginSession drops responses once either has changed. The static
 * processStatus map holds one AtomicBoolean per process key, so across all instances and polling
 * threads a paid order triggers the success report and the -153 result only once. getPayResult
 * reads the params stored by getPayOrder on the same instance.
 */
package com.fenmevel.core.present;

import android.app.Activity;
import android.text.TextUtils;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.fragment.YLPayDialogFragment;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.callback.DefaultCallback;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PayTimerTask;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayPresent {
    private Activity activity;
    /**
     * Set by getPayOrder and later handed to the pay event report in getPayResult; it remains null
     * on an instance where getPayOrder has not run.
     */
    private YLPayParams params;

    // 使用线程安全的存储
    public static final ConcurrentHashMap<String, AtomicBoolean> processStatus = new ConcurrentHashMap<>();

    public PayPresent(Activity act) {
        this.activity = act;
    }

    public void getPayOrder(YLPayParams params) {
        // A dead Activity or null params is reported as -150 without any request.
        if (!YLManager.getInstance().isActivityAlive(activity) || params == null) {
            YLManager.getInstance().notifyPayResult(-150);
            return;
        }

        //充值时用户为空
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
            YLManager.getInstance().notifyPayResult(-150);
            return;
        }
        final String requestUid = userBean.getUid();
        // Captured with the uid so that shouldHandleResult can reject a response after a logout or
        // account switch.
        final long paySessionVersion = YLManager.getInstance().getLoginSessionVersion();

        this.params = params;
        YLManager.getInstance().showProgress(activity);
        SDKConnectorImpl.getInstance().getPayOrder(params, new DefaultCallback<BaseBean<PayBean>>() {

            @Override
            protected void onSuccess(BaseBean<PayBean> data) {
                super.onSuccess(data);
                // A body whose code is neither 0 nor 200 is a failure even on the success path; a
                // null body falls through to the else branch and reports -150.
                if (data != null && !isServerSuccessCode(data.getCode())) {
                    handlePayOrderFailure(data);
                } else {
                    PayBean payBean = data == null ? null : data.getResult();
                    // The dialog opens only when the order carries a non-empty qzfUrl; otherwise
                    // -150 is reported.
                    if (payBean != null && !TextUtils.isEmpty(payBean.getQzfUrl())) {
                        LogUtil.d("paybean:"+ payBean.getOut_trade_no());

                        new YLPayDialogFragment.Builder()
                                .setPayBean(payBean)
                                .build()
                                .show(activity);
                    } else {
                        YLManager.getInstance().notifyPayResult(-150);
                    }
                }
            }

            @Override
            protected void onFailed(BaseBean<PayBean> data) {
                handlePayOrderFailure(data);
            }

            @Override
            protected void onNullResult(String msg) {
                YLManager.getInstance().notifyPayResult(-150);
            }

            @Override
            protected boolean shouldHandleResult(String msg, BaseBean<PayBean> data) {
                boolean valid = isSameLoginSession(paySessionVersion, requestUid);
                // A rejected stale response dismisses the progress indicator here itself.
                if (!valid) {
                    YLManager.getInstance().dismissProgress();
                }
                return valid;
            }

            @Override
            public void onResult(String msg, BaseBean<PayBean> data) {
                YLManager.getInstance().dismissProgress();
            }
        });
    }

    private int getServerFailureCode(int code) {
        // Passes server failure codes through and maps success codes to -150. For example, 500
        // gives 500, while 0 or 200 gives -150.
        if (!isServerSuccessCode(code)) {
            return code;
        }
        return -150;
    }

    private void handlePayOrderFailure(BaseBean<PayBean> data) {
        // Code 12000 shows a message dialog, using msg or the default text, instead of reporting a
        // pay result.
        if (data != null && data.getCode() == 12000) {
            String message = data.getMsg();
            if (TextUtils.isEmpty(message)) {
                message = "当前账号暂不支持支付";
            }
            YLManager.getInstance().showMessageDialog(activity, message, true, null);
            return;
        }
        YLManager.getInstance().notifyPayResult(data == null ? -150 : getServerFailureCode(data.getCode()));
    }

    /**
     * @param order         订单号
     */
    public void getPayResult(final String order, final PayTimerTask payTimerTask) {
        // 检查参数合法性
        if (TextUtils.isEmpty(order)) {
            // An empty order cannot be polled, so the timer is stopped.
            if (payTimerTask != null) {
                payTimerTask.cancelTimer();
            }
            return;
        }

        //充值时用户为空
        UserBean userBean = YLManager.getInstance().getUserBean();
        // With no user logged in, polling stops.
        if (userBean == null) {
            LogUtil.d("订单："+order+"，用户已退出，停止轮询");
            if (payTimerTask != null) {
                payTimerTask.cancelTimer();
            }
            return;
        }
        final String requestUid = userBean.getUid();
        final long loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();

        // 去重标识
        final String processKey = payTimerTask != null ? payTimerTask.getProcessKey() : requestUid + "_" + order;

        // 如果不存在则创建新的原子状态标记
        processStatus.putIfAbsent(processKey, new AtomicBoolean(false));

        SDKConnectorImpl.getInstance().getPayResult(order, new RequestCallback<BaseBean<PayResultBean>>() {

            @Override
            public void onRequestFinished(String msg, BaseBean<PayResultBean> data) {
                // If the session or user changed while the request was in flight, the result is
                // ignored and polling stops.
                if (!isSameLoginSession(loginSessionVersion, requestUid)) {
                    LogUtil.d("订单："+order+"，登录会话已变更，忽略支付结果");
                    if (payTimerTask != null) {
                        payTimerTask.cancelTimer();
                    }
                    return;
                }
                // Only code 200 with a status above 0 counts as paid. Other responses just log,
                // and this method leaves the timer running.
                if (data != null && data.getCode() == 200) {
                    PayResultBean payResultBean = data.getResult();
                    if (payResultBean != null && payResultBean.getStatus() > 0) {
                        // 原子操作：检查是否已处理并标记为已处理
                        AtomicBoolean status = processStatus.get(processKey);
                        // compareAndSet lets exactly one poll move the flag from false to true;
                        // concurrent or later polls take the else branch.
                        if (status != null && status.compareAndSet(false, true)) {
                            // 支付成功，确保只执行一次通知
                            LogUtil.d("订单："+order+"，支付成功");
                            payResultBean.setOrder(order);
                            // A failure in the event report is only logged, and the finally block
                            // still delivers -153.
                            try {
                                GravityEngineUtils.getInstance().payEvent(payResultBean, params,payTimerTask);
                            } catch (Throwable e) {
                                // 注意：这里不再重试，只记录错误
                                LogUtil.e("pay success report failed: " + e.getMessage());
                            } finally {
                                YLManager.getInstance().notifyPayResult(-153);
                            }
                        } else {
                            // 已经处理过，直接返回
                            LogUtil.d("订单："+order+"，该订单已通知");
                        }
                    }
                } else {
                    LogUtil.d("订单："+order+"，请求失败");
                }
            }
        });
    }

    private boolean isSameLoginSession(long loginSessionVersion, String uid) {
        UserBean current = YLManager.getInstance().getUserBean();
        return YLManager.getInstance().isLoginSessionValid(loginSessionVersion)
                && current != null
                && TextUtils.equals(uid, current.getUid());
    }

    private boolean isServerSuccessCode(int code) {
        // Only 0 and 200 count as server success.
        return code == 0 || code == 200;
    }
}
