/*
 * Callback for report results; its success method is an empty default, so implementers may leave
 * it out.
 */
package com.plugin.sdk.model;

import com.plugin.sdk.base.BaseOnDetailListener;

public interface OnDataLogDetailListener extends BaseOnDetailListener {

    default void onSuccessReportLog() {
    }
}
