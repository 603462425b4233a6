/*
 * Read-only holder of a media group's report settings. The class has no setters, so its fields
 * keep Java defaults (null, 0) unless filled from outside.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * Report settings of a media group in the server config: reporttype ("api" means the server
 * reports, otherwise the client SDK does) and report_out_day (the reporting window in days after
 * activation, 0 = default).
 */
public class BaseMedia implements Serializable {
    private static final long serialVersionUID = 1L;
    private String reporttype;
    private int report_out_day;

    public String getReporttype() {
        return reporttype;
    }

    public int getReport_out_day() {
        return report_out_day;
    }
}
