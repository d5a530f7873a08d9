/*
 * Bean holding a mobile number, a date and an amount as strings, stored and returned without any
 * checks.
 */
package com.alteto.finance.po;

public class Recommend {
	private String mobile;
	private String date;
	private String amount;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
