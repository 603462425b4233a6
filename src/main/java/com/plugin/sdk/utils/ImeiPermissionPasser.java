/*
 * Passes a permission result on to PhoneParameterUtils: a failure stores a false permission status
 * in preferences, and a pass calls obtainIMEI on the held instance.
 */
package com.plugin.sdk.utils;

import com.plugin.sdk.base.BaseMethodPasser;

class ImeiPermissionPasser extends BaseMethodPasser {
    /**
     * The instance whose obtainIMEI runs on a pass. It is set once in the constructor.
     */
    final PhoneParameterUtils phoneParameterUtils;

    ImeiPermissionPasser(PhoneParameterUtils phoneParameterUtils) {
        this.phoneParameterUtils = phoneParameterUtils;
    }

    @Override
    public void onFail() {
        SharedPreferencesUtil.setPermissionStatus(false);
    }

    @Override
    public void onPass() {
        phoneParameterUtils.obtainIMEI();
    }
}
