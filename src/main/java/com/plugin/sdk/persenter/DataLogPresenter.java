/*
 * Presenter contract that reports one event with extra string parameters.
 */
package com.plugin.sdk.persenter;

import java.util.HashMap;

public interface DataLogPresenter {

    void loadReport(String event, HashMap<String, String> extendParam);
}
