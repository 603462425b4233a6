/*
 * Requests verification codes, resets passwords and forwards event reports through the
 * SDKConnectorImpl singleton, posting results to an IActionContainer on the main thread. Invalid
 * input is reported as null data under the caller's request id without a network call. Only the
 * verification-code request shows a progress dialog, and it is dismissed before the result is
 * delivered.
 */
package com.fenmevel.core.present;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.progress.CustProgressDialog;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.network.callback.RequestCallback;

public class SystemPresent {
    private Context mContext;
    private IActionContainer mActionContainer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SystemPresent(Context context) {
        this.mContext = context;
    }

    public void setActionContainer(IActionContainer actionContainer) {
        this.mActionContainer = actionContainer;
    }

    public void getVerification(final int requestId, DriveEnum aDrive, final VerifyEnum aVerify, String account) {
        // Missing enums or an empty account report null under the caller's requestId, and no
        // request is sent.
        if (aDrive == null || aVerify == null || TextUtils.isEmpty(account)) {
            notifyDataChanged(requestId, null);
            return;
        }
        // Can be null when the context is not a live Activity or the dialog fails to show;
        // dismissProgress accepts null.
        final CustProgressDialog progressDialog = showProgress();
        SDKConnectorImpl.getInstance().getVerificationCode(aDrive, aVerify, account, new RequestCallback<BaseBean>() {

            @Override
            public void onRequestFinished(String msg, BaseBean data) {
                // Both steps are posted to the main thread in this order, so the dialog closes
                // before the container sees the result.
                dismissProgress(progressDialog);
                notifyDataChanged(requestId, data);
            }
        });
    }

    public void findPasswordByVerify(String account, String password, String verCode) {
        // Any empty field reports null under ACTION_FIND_PASSWORD. This path shows no progress
        // dialog.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verCode)) {
            notifyDataChanged(ActionCode.ACTION_FIND_PASSWORD, null);
            return;
        }
        SDKConnectorImpl.getInstance().findPasswordByVerify(account, password, verCode, new RequestCallback<BaseBean>() {

            @Override
            public void onRequestFinished(String msg, BaseBean data) {
                notifyDataChanged(ActionCode.ACTION_FIND_PASSWORD, data);
            }
        });
    }


    public void reportedData(String eventName, String eventDesc, String reportGroup) {
        SDKConnectorImpl.getInstance().reportedData(eventName, eventDesc, reportGroup);
    }

    private CustProgressDialog showProgress() {
        // A dialog is created only for a live Activity context.
        if (!(mContext instanceof Activity) || !YLManager.getInstance().isActivityAlive((Activity) mContext)) {
            return null;
        }
        final CustProgressDialog mProgressDialog = new CustProgressDialog(mContext, ResLoader.get(mContext).style("yj_LoginDialog"));
        // If show() throws, null is returned and the request proceeds without a dialog.
        try {
            mProgressDialog.show();
            return mProgressDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void dismissProgress(final CustProgressDialog progressDialog) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                //关闭弹框
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void notifyDataChanged(final int requestId, final Object data) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mActionContainer != null) {
                    mActionContainer.notifyDataChanged(requestId, data);
                }
            }
        });
    }

    private void postToMain(Runnable runnable) {
        // Runs inline when already on the main thread; otherwise the runnable is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
