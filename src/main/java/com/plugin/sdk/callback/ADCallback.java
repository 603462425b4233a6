package com.plugin.sdk.callback;

public interface ADCallback {

    // 广告关闭
    void onAdClose();

    // 广告显示
    void onAdShow();

    // 视频广告缓存完毕
    void onVideoLoaded();

    // 视频广告点击
    void onAdVideoBarClick();

    // 视频观看完毕
    void onVideoComplete();

    // 跳过视频广告
    void onSkippedVideo();

    // 获得奖励
    void onRewardArrived();

    // 获得奖励
    default void onRewardArrived(String msg) {
    }

    // 失败
    void onError(String errorMsg);

}
