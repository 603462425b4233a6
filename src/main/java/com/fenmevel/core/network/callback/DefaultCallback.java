/*
 * Turns a raw request result into a fixed sequence of hook calls. An optional gate runs first,
 * then either a null-result path or a success/failure split on code 200, and onResult runs last.
 * Subclasses override the protected hooks. Each hook runs through a private wrapper that prints
 * and swallows any Throwable, so one failing hook does not stop the ones after it.
 */
package com.fenmevel.core.network.callback;

import android.content.Context;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;

public abstract class DefaultCallback<T extends BaseBean<?>> implements RequestCallback {
    private Context mContext;

    private String reqFlag;

    public DefaultCallback() {
        mContext = Utils.getContext();
    }

    @Override
    public final void onRequestFinished(String flag, Object rsp) {
        reqFlag = flag;

        // Any result that is not a BaseBean, including null, is handled as a null response, and
        // the gate then receives null.
        BaseBean resp = rsp instanceof BaseBean ? (BaseBean) rsp : null;

        T t = (T) resp;

        // If the gate returns false or throws, nothing else runs, not even onResult.
        if (!safeShouldHandleResult(flag, t)) {
            return;
        }

        if (resp == null) {
            // The toast is shown before the hooks and outside any wrapper; onResult then receives
            // null as the response.
            ToastUtils.toastShow(mContext, getNullTips());

            safeOnNullResult(flag);

            safeOnResult(flag, null);

            return;
        }

        // Only code 200 counts as success. For example, 500 goes to onFailed; onResult follows in
        // either case.
        if (resp.getCode() != 200) {
            safeOnFailed(t);
        } else {
            safeOnSuccess(t);
        }

        safeOnResult(flag, t);
    }

    protected boolean shouldHandleResult(String flag, T response) {
        return true;
    }

    protected void onSuccess(T response) {
    }

    protected void onNullResult(String flag) {
    }

    protected void onFailed(T response) {
        if (isShowErrorTip()) {
            ToastUtils.toastShow(mContext, response.getMsg());
        }
    }

    public boolean isShowErrorTip() {
        return true;
    }

    public abstract void onResult(String flag, T response);

    /**
     * Holds the flag from the most recent onRequestFinished call, or null before the first call.
     */
    protected final String getFlag() {
        return reqFlag;
    }

    public String getNullTips() {
        return ResLoader.get(mContext).getString("yj_network_error");
    }

    private void safeOnFailed(T response) {
        try {
            onFailed(response);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private boolean safeShouldHandleResult(String flag, T response) {
        try {
            return shouldHandleResult(flag, response);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    private void safeOnSuccess(T response) {
        try {
            onSuccess(response);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void safeOnNullResult(String flag) {
        try {
            onNullResult(flag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void safeOnResult(String flag, T response) {
        try {
            onResult(flag, response);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
