/*
 * Trade record with type, amount, category, time and state strings, each with a getter and setter;
 * it extends Record and marks itself as not a group.
 */
package com.alteto.finance.po;

public class Trade extends Record {
	private String type;
	private String amount;
	private String category;
	private String time;
	private String state;
	public Trade() {
		// group is a field of Record; every new Trade sets it to false.
		group = false;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
