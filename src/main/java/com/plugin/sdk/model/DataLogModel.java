/*
 * Model contract for sending one typed report with string parameters.
 */
package com.plugin.sdk.model;

import java.util.HashMap;

public interface DataLogModel {

    void loadReport(String type, HashMap<String, String> parames, OnDataLogDetailListener listener);
}
