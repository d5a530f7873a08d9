/*
 * Carries the user's card details as strings: name, ID card number, card number, bank name and the
 * bank mobile. bankMobile can be set but never read back, as it has no getter.
 */
package com.alteto.finance.po;

public class BankInfo {
	private String name;
	private String idCard;
	private String bankNo;
	private String bankName;
	private String bankMobile;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getBankNo() {
		return bankNo;
	}
	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setBankMobile(String bankMobile) {
		this.bankMobile = bankMobile;
	}
}
