// Stand-in for the Baidu location SDK (not served here): one location result, built from the
// platform's Location and Geocoder Address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final Location location;
	private final Address address;

	BDLocation(int locType, Location location, Address address) {
		this.locType = locType;
		this.location = location;
		this.address = address;
	}

	public int getLocType() {
		return locType;
	}

	/**
	 * A failure result here has no Location, so the coordinate getters throw; Baidu's class
	 * returns a number instead.
	 */
	public double getLongitude() {
		return location.getLongitude();
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public String getAddrStr() {
		return address == null ? "" : address.getAddressLine(0);
	}

	public String getProvince() {
		return address == null ? "" : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? "" : address.getLocality();
	}

	public String getCountry() {
		return address == null ? "" : address.getCountryName();
	}

	public String getDistrict() {
		return address == null ? "" : address.getSubLocality();
	}
}
