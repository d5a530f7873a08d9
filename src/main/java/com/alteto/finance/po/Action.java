/*
 * Holds one activity record for a list row: mobile, join time, status, amount and a showUrl, all
 * as strings. token has a setter but no getter, so it can be stored yet not read from outside.
 */
package com.alteto.finance.po;

public class Action {
	private String token;
	private String mobile;
	private String joinTime;
	private String status;
	private String amount;
	private String showUrl;
	public void setToken(String token) {
		this.token = token;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getJoinTime() {
		return joinTime;
	}
	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getShowUrl() {
		return showUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
}
