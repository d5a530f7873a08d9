/*
 * A red-packet Record with amount, min, max, date and number, all kept as strings, plus a checked
 * flag used by selection lists.
 */
package com.alteto.finance.po;

public class BonusRecord extends Record {
	private String amount;
	private String min;
	private String max;
	private String date;
	private String bonusNo;
	private boolean checked;
	public BonusRecord() {
		// Marks the record through fields inherited from Record: a child row rather than a group,
		// and a bonus.
		group = false;
		bonus = true;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getBonusNo() {
		return bonusNo;
	}
	public void setBonusNo(String bonusNo) {
		this.bonusNo = bonusNo;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
