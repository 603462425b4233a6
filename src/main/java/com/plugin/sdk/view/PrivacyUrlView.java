/*
 * View callback that receives the loaded PackageDetailBean for the privacy URL.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.PackageDetailBean;
import com.plugin.sdk.base.BaseView;

public interface PrivacyUrlView extends BaseView {

    void addPrivacyUrl(PackageDetailBean bean);
}
