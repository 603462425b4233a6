// Stand-in for the Douyin open SDK com.bytedance.sdk.open (not served by any registry), written from DouyinUtils and DouYinEntryActivity:
// an answer from the Douyin app; errorCode 0 is success.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
