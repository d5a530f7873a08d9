// Stand-in for the Baidu location SDK (not served here): reports the platform's last known location
// (android.location.LocationManager) to the registered listener as a GPS fix, with the address the
// platform's Geocoder gives for it. Without a known location it reports one failure, then waits for
// the platform's next fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private final Handler main = new Handler(Looper.getMainLooper());

	private LocationListener pending;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** No further fixes: the start's report and a pending single update are dropped. */
	public void stop() {
		main.removeCallbacksAndMessages(null);
		if (pending != null) {
			manager().removeUpdates(pending);
		}
	}

	public void start() {
		main.post(new Runnable() {
			public void run() {
				Location last = lastKnown();
				report(last == null ? new BDLocation(BDLocation.TypeNone, null, null) : fix(last));
			}
		});
	}

	public int requestLocation() {
		Location last = lastKnown();
		if (last != null) {
			report(fix(last));
			return 0;
		}
		try {
			manager().requestSingleUpdate(LocationManager.GPS_PROVIDER, pending = new LocationListener() {
				public void onLocationChanged(Location location) {
					report(fix(location));
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (RuntimeException e) {
			return 1;
		}
		return 0;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private Location lastKnown() {
		try {
			Location gps = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return gps != null ? gps : manager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private BDLocation fix(Location location) {
		Address address = null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				address = found.get(0);
			}
		} catch (Exception e) {
			// the fix is reported without an address
		}
		return new BDLocation(BDLocation.TypeGpsLocation, location, address);
	}

	private void report(BDLocation location) {
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}
}
