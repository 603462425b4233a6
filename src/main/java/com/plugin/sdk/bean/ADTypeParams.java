/*
 * Holds the ad account settings that MWADs.init receives: a general app id and key, reward video
 * slot ids for several ad networks, and a separate app id and name for one of them. Every field is
 * a plain string with a getter and setter; nothing is checked or defaulted, so any field the
 * caller never sets reads back as null.
 */
package com.plugin.sdk.bean;

public class ADTypeParams {

    /**
     * Unlike the prefixed fields below, appId and appKey carry no network prefix.
     */
    private String appId;
    private String appKey;
    private String csjAppId;
    private String csjRewardVideoId;
    private String huaweiRewardVideoId;
    /**
     * A reward video id with no network prefix, kept alongside the network-specific ones.
     */
    private String rewardVideoId;
    /**
     * This prefix is the only one with its own app id and app name besides a reward video id.
     */
    private String xiaomiAdAppId;
    private String xiaomiAdAppName;
    private String xiaomiRewardVideoId;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCsjAppId() {
        return csjAppId;
    }

    public String getCsjRewardVideoId() {
        return csjRewardVideoId;
    }

    public String getHuaweiRewardVideoId() {
        return huaweiRewardVideoId;
    }

    public String getRewardVideoId() {
        return rewardVideoId;
    }

    public String getXiaomiAdAppId() {
        return xiaomiAdAppId;
    }

    public String getXiaomiAdAppName() {
        return xiaomiAdAppName;
    }

    public String getXiaomiRewardVideoId() {
        return xiaomiRewardVideoId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCsjAppId(String csjAppId) {
        this.csjAppId = csjAppId;
    }

    public void setCsjRewardVideoId(String csjRewardVideoId) {
        this.csjRewardVideoId = csjRewardVideoId;
    }

    public void setHuaweiRewardVideoId(String huaweiRewardVideoId) {
        this.huaweiRewardVideoId = huaweiRewardVideoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public void setXiaomiAdAppId(String xiaomiAdAppId) {
        this.xiaomiAdAppId = xiaomiAdAppId;
    }

    public void setXiaomiAdAppName(String xiaomiAdAppName) {
        this.xiaomiAdAppName = xiaomiAdAppName;
    }

    public void setXiaomiRewardVideoId(String xiaomiRewardVideoId) {
        this.xiaomiRewardVideoId = xiaomiRewardVideoId;
    }
}
