/*
 * Implements the GravityEngine dry-run callback directly against the SDK types, bound to one pay
 * timer task and one pay result given at construction. A pay outcome from the SDK overwrites the
 * report amount, forwards the result to the current channel, clears the order's processing entry
 * and stops the timer. An empty outcome only stops the timer, and a failure only logs.
 */
package com.fenmevel.core.utils;

import cn.gravity.android.DryRunEventCallback;
import cn.gravity.android.GravityEngineSDK;

import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.present.PayPresent;

import org.json.JSONObject;

class GravityEngineDryRunCallback implements DryRunEventCallback {
    // 保存外部类和相关对象的引用
    final GravityEngineUtils outer;
    final PayTimerTask payTimerTask;
    final PayResultBean payResult;

    GravityEngineDryRunCallback(GravityEngineUtils outerInstance, PayTimerTask timerTask, PayResultBean resultBean) {
        this.outer = outerInstance;
        this.payTimerTask = timerTask;
        this.payResult = resultBean;
    }

    /**
     * Nothing was returned for the dry run, so no channel payment is made. The timer is cancelled
     * and processStatus is left as is.
     */
    @Override
    public void onEmpty(GravityEngineSDK.GEDryRunEventEmptyType geDryRunEventEmptyType) {
        LogUtil.d("onEmpty");
        payTimerTask.cancelTimer();
    }

    /**
     * Logs the failure message only. The timer and processStatus are not touched here.
     */
    @Override
    public void onFailed(String s) {
        LogUtil.d("后 ：" + s);
    }

    @Override
    public void onTrackKeyActive(String type, String userUniQueId, JSONObject properties) {
    }

    /**
     * totalFee from the SDK replaces the report amount before the channel sees the result. The
     * entry is then removed from processStatus by order id, and the timer is stopped last.
     */
    @Override
    public void onTrackPay(String s, int totalFee, String userUniQueId, JSONObject properties) {
        LogUtil.d("后 ：" + totalFee);

        payResult.setReportMoney(totalFee);
        ChannleFactory.getInstance().CreateChannle().pay(payResult);
        PayPresent.processStatus.remove(payResult.getOrder());
        payTimerTask.cancelTimer();
    }
}
