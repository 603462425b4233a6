/*
 * Shared reporting logic for the media channels. A reporter stays silent until init(Activity,
 * String) sets isSDKReport. After that, registSuccess and pay build a JSON extension and hand it
 * to SDKConnectorImpl.reportedData with the subclass's channel type and id. init(Activity,
 * BaseMedia) keeps the media settings and forwards their reporttype. The lifecycle and permission
 * hooks are empty, so a subclass overrides only what it needs.
 */
package com.fenmevel.core.market;

import android.app.Activity;
import android.content.Context;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.utils.LogUtil;

import org.json.JSONObject;

/**
 * Common part of the media reporters. A subclass that has set up its media SDK calls
 * init(Activity, String); from then on (isSDKReport) registration and payments are also told to
 * the SDK server as "mediaReport".
 */
public abstract class BaseChannle implements IChannle {
    private static final String TAG = "BaseChannle";
    /**
     * False until the String init runs; while it is false, registSuccess and pay return without
     * reporting.
     */
    protected boolean isSDKReport;
    protected BaseMedia mBaseMedia;
    /**
     * Not assigned in this class; a null value is sent as an empty string.
     */
    protected String appid;

    @Override
    public void init(Activity activity, BaseMedia baseMedia) {
        this.mBaseMedia = baseMedia;
        // A null baseMedia passes a null reporttype, and the next call still switches reporting
        // on.
        init(activity, baseMedia == null ? null : baseMedia.getReporttype());
    }

    /**
     * Reached once the media SDK is set up: switches reporting on.
     */
    public void init(Activity activity, String reporttype) {
        this.isSDKReport = true;
        LogUtil.d(TAG, getChannelType() + " report on, reporttype=" + reporttype);
    }

    /** For media SDKs that must start in Application.onCreate. */
    public void initApplication(Context context) {
    }

    @Override
    public void registSuccess() {
        if (!isSDKReport) {
            return;
        }
        // JSON or reporting failures are logged and swallowed, so they never reach the caller of
        // registSuccess.
        try {
            JSONObject extension = new JSONObject();
            extension.put("event", "register");
            extension.put("appid", appid == null ? "" : appid);
            report(extension);
        } catch (Exception e) {
            LogUtil.e(TAG, "registSuccess report failed", e);
        }
    }

    @Override
    public void pay(PayResultBean bean) {
        // A null bean is skipped as well as a disabled reporter.
        if (!isSDKReport || bean == null) {
            return;
        }
        try {
            JSONObject extension = new JSONObject();
            extension.put("event", "pay");
            extension.put("appid", appid == null ? "" : appid);
            extension.put("order", bean.getOrder());
            extension.put("dtorid", bean.getDtorid());
            extension.put("money", bean.getReportMoney());
            extension.put("sendReport", bean.getSendReport());
            report(extension);
        } catch (Exception e) {
            LogUtil.e(TAG, "pay report failed", e);
        }
    }

    private void report(JSONObject extension) {
        // The extension travels as its JSON text; the channel type and id come from the subclass.
        SDKConnectorImpl.getInstance().reportedData(getChannelType(), extension.toString(), getChannleId());
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
