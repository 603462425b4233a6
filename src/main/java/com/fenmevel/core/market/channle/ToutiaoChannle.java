/*
 * Reports launch, registration and purchase events through the BDConvert SDK. init decides whether
 * SDK reporting is on and switches it off when the asset file yl_channle_config.properties is
 * missing or has no appid, when the report type is "api", or when the stored activation time is
 * older than the media's report window. Only when none of these hold does it set up BDConvert and
 * run BaseChannle's init. registSuccess and pay send their events only while isSDKReport is true,
 * and pay always passes the bean on to the base class.
 */
package com.fenmevel.core.market.channle;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.ads.convert.hume.readapk.HumeSDK;
import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.Map;

public class ToutiaoChannle extends BaseChannle {
    private static String TAG = "ToutiaoChannle";

    @Override
    public String getChannleId() {
        String id = HumeSDK.getChannel(Utils.getContext());
        return TextUtils.isEmpty(id)?"":id;
    }

    @Override
    public String getChannelType() {
        return "jrtt";
    }

    @Override
    public void setUserUniqueID(String opeanid) {
        if (this.isSDKReport) {
        }
    }

    @Override
    public void onLogout() {
        if (this.isSDKReport) {
        }
    }

    public void init(Activity mContext) {
        // Uses report type "sdk"; init(Activity,String) reads mBaseMedia for the report window, so
        // mBaseMedia must already be set when this overload is used.
        init(mContext,"sdk");
    }

    @Override
    public void init(Activity mContext, BaseMedia mBaseMedia) {
        this.mBaseMedia = mBaseMedia;
        // mBaseMedia is stored before delegating because the report-window check in the next
        // overload reads it.
        init(mContext, mBaseMedia.getReporttype());
    }

    public void init(Activity mContext,String reporttype) {
        Map<String,String> map = Utils.getAssetPropConfig(Utils.getContext(),"yl_channle_config.properties");
        long activationTime = YLSharePreferences.getLong(mContext,"activation_time");
        long intervalTime = System.currentTimeMillis()-activationTime;// 毫秒
        LogUtil.d("intervalTime:"+intervalTime);
        // A report_out_day of 0 means 30 days, and 30 days is 30*24*60*60*1000 = 2,592,000,000 ms;
        // the L suffixes keep this product in long arithmetic, since it is larger than the int
        // maximum.
        int report_out_day = mBaseMedia.getReport_out_day()==0?30:mBaseMedia.getReport_out_day(); //默认30天

        // Any one of the three conditions disables reporting and returns before BDConvert or
        // super.init runs.
        if (map == null||reporttype.equals("api")||intervalTime>(report_out_day*24L*60L*60L*1000L)){
            this.isSDKReport = false;
            LogUtil.e(TAG, "no report media data");
            return;
        }

        // appid comes from the asset config; when it is empty, reporting is turned off before the
        // SDK is touched.
        appid = map.get("appid");
        if (TextUtils.isEmpty(appid)){
            this.isSDKReport = false;
            return;
        }
        BDConvertConfig convertConfig = new BDConvertConfig();
        // 由SDK自行采集并上报激活事件
        convertConfig.setAutoSendLaunchEvent(true);

        convertConfig.setEnableLog(true);
        convertConfig.setPlaySessionEnable(true);
        // 由SDK采集oaid
        convertConfig.setEnableOAID(true);

        BDConvert.INSTANCE.init(Utils.getContext(), convertConfig,mContext);

        // super.init is reached only on the enabled path; both early returns skip it.
        super.init(mContext, reporttype);
    }

    @Override
    public void registSuccess() {
        if (this.isSDKReport) {
            ConvertReportHelper.onEventRegister("register",true);
            super.registSuccess();
        }
    }

    @Override
    public void pay(PayResultBean bean) {
       LogUtil.d(TAG,"pay:"+bean.toString());


        if (this.isSDKReport&&bean.getSendReport()==1) {
            LogUtil.d(TAG,"pay2:"+bean.toString());
            // Fixed product strings and a count of 1 are sent; the order id is dtorid as text, and
            // the amount is reportMoney divided by 100 with integer division, so 1999 is sent as
            // 19.
            ConvertReportHelper.onEventPurchase(
                    "productType",
                    "productName",
                    "productId",
                    1,
                    bean.getDtorid()+"",
                    "¥",
                    true,
                    (int)(bean.getReportMoney()/100)
            );
        }
        // The base class receives every payment, whether or not the SDK event above was sent.
        super.pay(bean);
    }

    @Override
    public void submitExtraData(Activity context,String... params) {
        if (this.isSDKReport) {
        }
    }
}
