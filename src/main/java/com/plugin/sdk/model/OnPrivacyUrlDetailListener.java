/*
 * Callback that receives the PackageDetailBean once the privacy URL request succeeds.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.PackageDetailBean;
import com.plugin.sdk.base.BaseOnDetailListener;

public interface OnPrivacyUrlDetailListener extends BaseOnDetailListener {

    void onSuccessPrivacyUrl(PackageDetailBean bean);
}
