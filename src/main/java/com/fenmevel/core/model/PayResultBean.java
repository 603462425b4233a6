/*
 * Payment result record holding user, device, order and amount fields. Only order, reportMoney and
 * GravityEngineMoney have setters; every other field is read-only. ToutiaoChannle's pay checks
 * sendReport, sends dtorid as the order id and reports reportMoney divided by 100.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

public class PayResultBean implements Serializable {

    private static final long serialVersionUID = 911577055941265901L;
    private int id;
    private long instime;
    private String uid;
    private int pf;
    private int pmid;
    /**
     * A float, separate from the long reportMoney; the report code in ToutiaoChannle uses
     * reportMoney, not this value.
     */
    private float money;
    private long regtime;
    private String paysn;
    private long updtime;
    private int status;
    private String sdkver;
    private String devid;
    private String pkgbnd;
    private String ip;
    private int os;
    private String osver;
    private String exmodel;
    private String versioncode;
    /**
     * An int here, while PayBean keeps its dtorid as a string; ToutiaoChannle turns it into text
     * by concatenating an empty string.
     */
    private int dtorid;
    private String adid;
    private String oaid;
    private String androidid;
    private String itime;
    private String ipstr;
    private String utime;
    /*Orderno*/
    private String order;
    /**
     * Only exactly 1 lets ToutiaoChannle send its purchase event; 0, which is also the value when
     * the field is unset, suppresses it.
     */
    private int sendReport;
    /**
     * Divided by 100 with integer division before reporting, so 599 becomes 5 and anything below
     * 100 becomes 0.
     */
    private long reportMoney;
    /**
     * Can be overwritten through its setter, the same as reportMoney, so it may differ from the
     * value first stored.
     */
    private int GravityEngineMoney;

    public int getId() {
        return id;
    }

    public long getInstime() {
        return instime;
    }

    public String getUid() {
        return uid;
    }

    public int getPf() {
        return pf;
    }

    public int getPmid() {
        return pmid;
    }

    public float getMoney() {
        return money;
    }

    public long getRegtime() {
        return regtime;
    }

    public String getPaysn() {
        return paysn;
    }

    public long getUpdtime() {
        return updtime;
    }

    public int getStatus() {
        return status;
    }

    public String getSdkver() {
        return sdkver;
    }

    public String getDevid() {
        return devid;
    }

    public String getPkgbnd() {
        return pkgbnd;
    }

    public String getIp() {
        return ip;
    }

    public int getOs() {
        return os;
    }

    public String getOsver() {
        return osver;
    }

    public String getExmodel() {
        return exmodel;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public int getDtorid() {
        return dtorid;
    }

    public String getAdid() {
        return adid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getAndroidid() {
        return androidid;
    }

    public String getItime() {
        return itime;
    }

    public String getIpstr() {
        return ipstr;
    }

    public String getUtime() {
        return utime;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getSendReport() {
        return sendReport;
    }

    public long getReportMoney() {
        return reportMoney;
    }

    public void setReportMoney(long reportMoney) {
        this.reportMoney = reportMoney;
    }

    public int getGravityEngineMoney() {
        return GravityEngineMoney;
    }

    public void setGravityEngineMoney(int gravityEngineMoney) {
        GravityEngineMoney = gravityEngineMoney;
    }
}
