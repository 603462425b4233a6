/*
 * Presenter contract that loads the privacy URL and passes it to a PrivacyUrlView.
 */
package com.plugin.sdk.persenter;

import com.plugin.sdk.view.PrivacyUrlView;

public interface PrivacyUrlPresenter {

    void loadPrivacyUrl(PrivacyUrlView privacyUrlView);
}
