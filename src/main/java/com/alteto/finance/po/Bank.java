/*
 * Bank entry whose code, name and logo image are set once in the constructor and only read
 * afterwards.
 */
package com.alteto.finance.po;

public class Bank {
	private String code;
	private String name;
	private String logoImage;
	public Bank(String code, String name, String logoImage) {
		this.code = code;
		this.name = name;
		this.logoImage = logoImage;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public String getLogoImage() {
		return logoImage;
	}
}
