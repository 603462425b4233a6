/*
 * One call per event, made with an event name and string-to-string custom fields; no result is
 * returned.
 */
package com.plugin.sdk.base;

import java.util.HashMap;

/**
 * Event sink handed to plugins at init, through which they report their own events.
 */
public interface ReportData {

    void report(String eventName, HashMap<String, String> customData);
}
