/*
 * Logged-in user record holding identity, token, registration flags and optional real-name data in
 * the nested Auth. BaseBean falls back to this class's enableHeartbeat and tips when its own
 * top-level values are unset.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

public class UserBean implements Serializable{

	private static final long serialVersionUID = 5273342178641815624L;
	private String uid; // 用户唯一ID
	private long instime;
	private String username;
	private String token;
	private String mobile;  // 手机号
	private int isauth;
	private String sign;
	private Auth auth;
	private int isnew;
	private int regtype;
	private int isfst;
	private String floatMenuURL;
	private int sl;
	/**
	 * Reads 0 when absent, and BaseBean treats 0 at its own top level as "look here instead".
	 */
	private int enableHeartbeat;
	private String tips;

	public String getUid() {
		return uid;
	}

	public long getInstime() {
		return instime;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public int getIsauth() { return isauth;}

	public String getSign() {
		return sign;
	}

	public Auth getAuth() {
		return auth;
	}

	public int getIsnew() {
		return isnew;
	}

	public int getRegtype() {
		return regtype;
	}

	/**
	 * mobile, isauth and auth are the only fields with setters, so they are the only values that
	 * can be changed after the object exists.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsfst() {
		return isfst;
	}

	public void setIsauth(int isauth) {
		this.isauth = isauth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}
	public String getFloatMenuURL() {
		return floatMenuURL;
	}

	public int getSl() {
		return sl;
	}

	public int getEnableHeartbeat() {
		return enableHeartbeat;
	}

	public String getTips() {
		return tips;
	}

	/**
	 * Static nested class, so an Auth can be built and filled through its setters without any
	 * UserBean and then attached with setAuth.
	 */
	public static class Auth {
		private String realname;
		private String card;

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getCard() {
			return card;
		}

		public void setCard(String card) {
			this.card = card;
		}
	}
}
