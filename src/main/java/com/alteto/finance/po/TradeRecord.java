/*
 * Read-only trade row: only getters are declared and the class never assigns its fields, so a
 * plain new TradeRecord() reads 0 for flag and null for every string field.
 */
package com.alteto.finance.po;

/**
 * A trade row as RecordItem shows it.
 */
public class TradeRecord {
	private int flag;
	private String name;
	private String statusText;
	private String tradeDate;
	private String amount;
	private String dueDate;
	private String refundDate;
	public int getFlag() {
		return flag;
	}
	public String getName() {
		return name;
	}
	public String getStatusText() {
		return statusText;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public String getAmount() {
		return amount;
	}
	public String getDueDate() {
		return dueDate;
	}
	public String getRefundDate() {
		return refundDate;
	}
}
