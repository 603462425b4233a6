/*
 * Model contract that loads privacy URL details into an OnPrivacyUrlDetailListener.
 */
package com.plugin.sdk.model;

public interface PrivacyUrlModel {

    void loadPrivacyUrl(OnPrivacyUrlDetailListener listener);
}
