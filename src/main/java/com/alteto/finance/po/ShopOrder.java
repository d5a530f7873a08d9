/*
 * Bean for a shop order: discount and total amounts, shop name, order time and type, all strings.
 * No total or discount is computed here; each getter returns only what its setter was given, or
 * null before.
 */
package com.alteto.finance.po;

public class ShopOrder {
	private String discountAmount;
	private String totalAmount;
	private String shopName;
	private String orderTime;
	private String type;
	public String getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
