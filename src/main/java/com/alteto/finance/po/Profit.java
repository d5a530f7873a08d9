/*
 * Bean pairing a date and an amount, both strings, with an int flag that reads 0 until set.
 */
package com.alteto.finance.po;

public class Profit {
	private String date;
	private String amount;
	private int flag;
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
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
