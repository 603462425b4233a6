/*
 * Heartbeat reply holding whether the current time period is allowed, plus a message where tips is
 * preferred over ti.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

public class HeartBeatBean implements Serializable {
    private static final long serialVersionUID = 7358056248099073099L;
    private Boolean allowed;  //当前时间段是否允许
    private String ti;
    private String tips;         //文案

    /**
     * Boxed Boolean, so this returns null when the value was never set.
     */
    public Boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(Boolean allowed) {
        this.allowed = allowed;
    }
    public String getTips() {
        if (tips != null && tips.length() > 0) return tips;
        return ti; // 兜底：没有 tips 就用 ti 的提示
    }
}
