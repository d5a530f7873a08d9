/*
 * Bean for a merchant's name, address, phone and image URL; each setter stores its argument
 * unchanged and each getter returns it, or null until set.
 */
package com.alteto.finance.po;

public class Merchant {
	private String name;
	private String address;
	private String tel;
	private String imageUrl;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
