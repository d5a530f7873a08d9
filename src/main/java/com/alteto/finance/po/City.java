/*
 * Plain holder for one city: its id, display name and py string, each read and written through
 * getters and setters.
 */
package com.alteto.finance.po;

public class City {
	private String cityId;
	private String cityName;
	private String py;
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getPy() {
		return py;
	}
	public void setPy(String py) {
		this.py = py;
	}
}
