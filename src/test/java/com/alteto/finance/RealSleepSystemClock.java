package com.alteto.finance;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock: Robolectric's SystemClock.sleep returns at once, so the app's background
 * loops that sleep between main-thread messages (CunqianFragment's banner timer) would spin.
 * Off the main thread a sleep really sleeps, as on a device.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
