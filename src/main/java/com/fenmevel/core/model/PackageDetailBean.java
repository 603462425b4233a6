/*
 * Holds per-package settings for one game build. Most fields have only getters, so defaults
 * written in the field initialisers stay in place unless something else assigns the field. Nested
 * types group related settings: service domains, force-update and notice prompts, sharing, login
 * options, ad-app ids and per-media reporting settings derived from BaseMedia. Domain replaces any
 * empty domain with the BaseService constant.
 */
package com.fenmevel.core.model;

import android.text.TextUtils;

import com.fenmevel.core.service.BaseService;

import java.io.Serializable;

public class PackageDetailBean implements Serializable {
    private static final long serialVersionUID = 5738056248099073078L;
    private int id;
    private int chid;
    private String pkgbnd;
    private int os;
    private String url;
    private String name;
    private QZF qzf;
    private String show_unbind;
    private String show_service;
    /**
     * Starts at 1, unlike most int fields here, which start at 0; allow_acc_reg, allow_acc_login
     * and show_cancel do the same, so these switches are on unless overwritten.
     */
    private int allow_simulate = 1;
    private String fst_reg_type;
    private int allow_acc_reg = 1;
    private int allow_acc_login = 1;
    private int show_cancel = 1;
    private int show_voucher;
    /**
     * Both third-party login switches start at 0, so they read as off unless a value is assigned.
     */
    private int allow_wechat_login = 0;
    private int allow_douyinweb_login = 0;
    private int sort;
    private String csturl;
    private int gameid;
    private String logurl;
    private int status;
    private int authtype;
    private String onlinetime;
    private String h5entry;
    private String privacy;
    private String protocol;
    private Share share;
    private Domain domain;
    private Uc uc;
    private Baidu baidu;
    private Gdt gdt;
    private Jrtt jrtt;
    /**
     * Exposed through getKuaishou rather than a getter named after ks.
     */
    private Kuaishou ks;
    private ForceUpdate force_update;
    private Notice notice;
    private Yinli yinli;
    private WeChat wechatapp;
    private DouyinWeb douyinweb;

    private CSJ csj;
    private YLH ylh;


    public int getId() {
        return id;
    }

    public String getPkgbnd() {
        return pkgbnd;
    }

    public int getOs() {
        return os;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public String getCsturl() {
        return csturl;
    }

    public int getGameid() {
        return gameid;
    }

    public String getLogurl() {
        return logurl;
    }

    public int getStatus() {
        return status;
    }

    public int getAuthtype() {
        return authtype;
    }

    /**
     * QZF has package access, yet the public getQzf returns it, so code outside this package can
     * call its getters but cannot name its type; Share is the same.
     */
    class QZF {
        private String pf;
        private int enable;
        private int pmid_1;
        private String condition;

        public String getPf() {
            return pf;
        }

        public int getEnable() {
            return enable;
        }

        public int getPmid_1() {
            return pmid_1;
        }

        public String getCondition() {
            return condition;
        }
    }

    class Share {
        private String img;
        private String url;
        private String type;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }

    public String getOnlinetime() {
        return onlinetime;
    }

    public String getH5entry() {
        return h5entry;
    }

    public String getPrivacy(){
        return privacy;
    }
    public String getProtocol(){
        return protocol;
    }

    public String getShow_unbind(){ return show_unbind;}

    public String getShow_service(){ return show_service;}

    public int getAllow_simulate(){ return allow_simulate;}

    public String getFst_reg_type(){ return fst_reg_type;}

    public int getAllow_acc_reg() { return allow_acc_reg; }

    public int getAllow_acc_login(){ return allow_acc_login;}

    public int getShow_cancel(){ return show_cancel;}

    public int getShow_voucher(){ return show_voucher;}
    public int getAllow_wechat_login(){ return allow_wechat_login;}
    public int getAllow_douyinweb_login(){ return allow_douyinweb_login;}

    public QZF getQzf() {
        return qzf;
    }

    public Share getShare() {
        return share;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Each getter checks its value with TextUtils.isEmpty, so null and "" both yield the
     * BaseService default; the three domains fall back independently of each other.
     */
    public class Domain{
        private String pay;
        private String sdk;
        private String report;




        public String getPay() {
            return TextUtils.isEmpty(pay)? BaseService.PAY_DOMAIN:pay;
        }

        public String getSdk() {
            return TextUtils.isEmpty(sdk)? BaseService.SDK_DOMAIN:sdk;
        }

        public String getReport() {
            return TextUtils.isEmpty(report)? BaseService.REPORT_DOMAIN:report;
        }
    }






    public Jrtt getJrtt() {
        return jrtt;
    }
    public Gdt getGdt() {
        return gdt;
    }

    public Kuaishou getKuaishou() {
        return ks;
    }

    public Baidu getBaidu() {
        return baidu;
    }

    public Uc getUc() {
        return uc;
    }

    /**
     * These media classes add no members of their own and only carry the BaseMedia settings, such
     * as the report type and report window that ToutiaoChannle reads. Being inner classes, each
     * instance needs an enclosing PackageDetailBean.
     */
    public class Gdt extends BaseMedia{}

    public class Jrtt extends BaseMedia{}

    public class Kuaishou extends BaseMedia{}

    public class Baidu extends BaseMedia{}

    public class Uc extends BaseMedia{

    }

    /**
     * Official alone is static, so it can be created with new PackageDetailBean.Official() without
     * any package bean.
     */
    public static class Official extends BaseMedia{}

    /**
     * A plain inner class that does not extend BaseMedia and has no setters; status is an int
     * whose meaning is left to the caller.
     */
    public class ForceUpdate {
        private int status;
        private String insname;
        private String insurl;
        private String insdesc;

        public int getStatus() {
            return status;
        }

        public String getInsname() {
            return insname;
        }

        public String getInsurl() {
            return insurl;
        }

        public String getInsdesc(){
            return insdesc;
        }
    }

    public class Notice{

        /**
         * show_type starts as "native" and keeps that value unless it is assigned.
         */
        private String show_type ="native";

        private String title;
        private int enable;
        private String content;
        private String endtime;
        private String begintime;
        private String notice_weburl;
        private int nologin;


        public String getTitle() {
            return title;
        }

        public int getEnable() {
            return enable;
        }

        public String getContent() {
            return content;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getBegintime() {
            return begintime;
        }

        public int getNologin() {
            return nologin;
        }

        public String getNotice_weburl() {
            return notice_weburl;
        }

        public String getShow_type() {
            return show_type;
        }
    }

    /**
     * Adds a token and two 0/1 switches on top of the BaseMedia settings; only access_token can be
     * changed through a setter.
     */
    public class Yinli extends BaseMedia{

        private String access_token;
        private int debug;
        private int yanlian;
        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        /**
         * Only exactly 1 counts as true, so 0, 2 or -1 all read as false; isYanlian follows the
         * same rule.
         */
        public boolean isDebug() {
            return debug == 1 ;
        }
        public boolean isYanlian() {
            return yanlian == 1 ;
        }

    }
    /**
     * appid can be replaced through setAppid, but appsecret has only a getter.
     */
    public class WeChat extends BaseMedia{
        private String appid;
        private String appsecret;
        public WeChat() {
        }
        public String getAppid() {
            return appid;
        }

        public String getAppsecret() {
            return appsecret;
        }

        public void setAppid(String appid) {
            this.appid  = appid;
        }
    }

    public class DouyinWeb extends BaseMedia{
        private String appid;
        public DouyinWeb() {
        }
        public String getAppid() {
            return appid;
        }
    }

    public Notice getNotice() {
        return notice;
    }

    public ForceUpdate getForce_update() {
        return force_update;
    }

    public int getChid() {
        return chid;
    }

    public Yinli getYinli() {
        return yinli;
    }

    public WeChat getWechatapp(){
        return wechatapp;
    }

    public DouyinWeb getDouYinWeb(){
        return douyinweb;
    }

    public CSJ getCsj() {
        return csj;
    }

    public YLH getYlh() {
        return ylh;
    }

    /**
     * CSJ and YLH do not extend BaseMedia; they hold only string ids, and every field in them has
     * a setter, unlike most of this class.
     */
    public class CSJ{
        private String appid;
        private String reward_video_id;

        public String getAppid() {
            return appid;
        }

        public String getReward_video_id() {
            return reward_video_id;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setReward_video_id(String reward_video_id) {
            this.reward_video_id = reward_video_id;
        }
    }

    public class YLH{
        private String appid;
        private String appkey;
        private String reward_video_id;

        public String getAppid() {
            return appid;
        }
        public String getAppkey(){
            return appkey;
        }
        public String getReward_video_id(){
            return reward_video_id;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setReward_video_id(String reward_video_id) {
            this.reward_video_id = reward_video_id;
        }
    }
}
