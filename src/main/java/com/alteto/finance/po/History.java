/*
 * Mutable bean for one history entry: a name, amount and profit, trade, due and refund dates, an
 * int flag, a transaction number and a state. Every amount and date is kept as a string, so
 * nothing here parses, rounds or checks them. Each getter returns exactly what its setter last
 * stored, or null before that.
 */
package com.alteto.finance.po;

public class History {
	private String name;
	private String amount;
	private String profit;
	private String tradeDate;
	private String dueDate;
	private String refundDate;
	/**
	 * Unlike the string fields, flag reads 0 until setFlag is called.
	 */
	private int flag;
	private String transNo;
	private String state;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getProfit() {
		return profit;
	}
	public void setProfit(String profit) {
		this.profit = profit;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getRefundDate() {
		return refundDate;
	}
	public void setRefundDate(String refundDate) {
		this.refundDate = refundDate;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getTransNo() {
		return transNo;
	}
	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
