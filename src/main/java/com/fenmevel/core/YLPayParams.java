package com.fenmevel.core;

/**
 * Pay request from the game. money is in fen (hundredths of a yuan); attach carries the game's
 * order id.
 */
public class YLPayParams {
    private int money;
    private String cburl;
    private String attach;
    private String sid;
    private String servername;
    private String roleid;
    private String rolename;
    private int roleLevel;
    private String productid;
    private String productdesc;
    private String productname;
    private String vip;
    /** No setter: orders are never marked as test orders from the client. */
    private int istest;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * The money as text, still in fen, e.g. 600 gives "600".
     */
    public String getMoneyText() {
        return String.valueOf(money);
    }

    public String getCburl() {
        return cburl;
    }

    public void setCburl(String cburl) {
        this.cburl = cburl;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getIstest() {
        return istest;
    }

    @Override
    public String toString() {
        return "YLPayParams{money=" + money + ", cburl='" + cburl + "', attach='" + attach
                + "', sid='" + sid + "', servername='" + servername + "', roleid='" + roleid
                + "', rolename='" + rolename + "', roleLevel=" + roleLevel
                + ", productid='" + productid + "', productdesc='" + productdesc
                + "', productname='" + productname + "', vip='" + vip + "', istest=" + istest + "}";
    }
}
