package com.alteto.finance;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock: Robolectric's SystemClock.sleep returns at once, so the app's background
 * loops that sleep between main-thread messages (CunqianFragment's banner timer) would spin.
 * Off the main thread a sleep really sleeps, as on a device. A thread that sleeps past a restart
 * of the app (Host.reset) ends there, as it would with its process.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	/** Bumped by Host.reset: the app's process "ends". */
	static volatile int process;

	private static final ThreadLocal<Integer> STARTED_IN = new ThreadLocal<Integer>();

	@Implementation
	protected static void sleep(long millis) {
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		if (STARTED_IN.get() == null) {
			STARTED_IN.set(process);
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (STARTED_IN.get() != process) {
			throw new ThreadDeath();
		}
	}
}
