package com.fenmevel.core;

/**
 * Role data the game submits. dataType: 1 select server, 2 create role, 3 enter game, 4 level up,
 * 5 exit, 6 role event, 7 track event, 1000 second-day login.
 * Fields without a setter are never filled by the game and keep their defaults.
 */
public class YLUserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    private int roleLevel;
    private long roleCreateTime;
    private String serverID;
    private String serverName;
    private String moneyNum;
    private String guildName;
    private String guildId;
    private String guildrolename;
    private int guildroleid;
    private String gender;
    private int power;
    private int vip;
    private String profession;
    private int professionid;
    private String type;
    private String value;
    private String trackname;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildId() {
        return guildId;
    }

    public String getGuildrolename() {
        return guildrolename;
    }

    public int getGuildroleid() {
        return guildroleid;
    }

    public String getGender() {
        return gender;
    }

    public int getPower() {
        return power;
    }

    public int getVip() {
        return vip;
    }

    public String getProfession() {
        return profession;
    }

    public int getProfessionid() {
        return professionid;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getTrackname() {
        return trackname;
    }

    @Override
    public String toString() {
        return "YLUserExtraData{dataType=" + dataType
                + ", roleID=" + roleID
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", roleCreateTime=" + roleCreateTime
                + ", serverID=" + serverID
                + ", serverName=" + serverName
                + ", moneyNum=" + moneyNum
                + ", guildName=" + guildName
                + ", guildId=" + guildId
                + ", guildrolename=" + guildrolename
                + ", guildroleid=" + guildroleid
                + ", gender=" + gender
                + ", power=" + power
                + ", vip=" + vip
                + ", profession=" + profession
                + ", professionid=" + professionid
                + ", type=" + type
                + ", value=" + value
                + ", trackname=" + trackname + "}";
    }
}
