/*
 * The official channel reports nothing: it identifies as "official" with an empty id and leaves
 * every hook empty.
 */
package com.fenmevel.core.market.channle;

import android.app.Activity;

import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.model.BaseMedia;

/**
 * No media attribution: nothing is reported, and the channel id is empty so that requests fall
 * back to meta-data YL_ADID.
 */
public class OfficialChannle extends BaseChannle {

    @Override
    public String getChannleId() {
        return "";
    }

    @Override
    public String getChannelType() {
        return "official";
    }

    /**
     * Overrides the base init, so isSDKReport stays false and BaseChannle's registSuccess and pay
     * return at once; only the media settings are kept.
     */
    @Override
    public void init(Activity activity, BaseMedia baseMedia) {
        this.mBaseMedia = baseMedia;
    }

    @Override
    public void setUserUniqueID(String openId) {
    }

    @Override
    public void submitExtraData(Activity activity, String... params) {
    }

    @Override
    public void onLogout() {
    }
}
