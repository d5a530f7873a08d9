/*
 * Robolectric tests run the app with no active network. network swaps the shadow
 * ConnectivityManager's active NetworkInfo for null and back, keeping the first real one in a
 * static so it can be restored. Without it, home toasts and opens the offline screen, whose retry
 * button finishes it only once a network is back. Requests made offline must not reach the server.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** No active network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/**
	 * Captured on the first call and reused by every later one in this class, since null cannot be
	 * restored from.
	 */
	static NetworkInfo online;

	/** Takes the active network away, or gives it back, as the device would. */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online == null) {
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	@Test
	public void withoutNetworkHomeOpensTheOfflineScreenWhoseButtonReturns() {
		network(false);
		HomeActivity home = Host.launch().get();
		assertEquals("网络未开启", ShadowToast.getTextOfLatestToast());
		Activity offline = Host.next(home);
		assertTrue(offline instanceof NetWorkUnableActivity);

		Host.click(offline, R.id.retry_btn);
		assertEquals("网络未开启，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(offline.isFinishing());
		network(true);
		Host.click(offline, R.id.retry_btn);
		assertTrue(offline.isFinishing());
	}

	@Test
	public void offlineRequestsToastWithoutReachingTheServer() {
		ActivityController<HomeActivity> controller = Host.launch();
		HomeActivity home = controller.get();
		MessageTest.signIn(home);
		Host.click(home, R.id.rb_cunzhe);
		Host.click(home, R.id.message_layout);
		Activity centre = Host.next(home);
		Host.click(centre, R.id.rb_system_message);

		network(false);
		// Picking a bulletin offline only toasts; the unread count stays at 2.
		Host.pick((ListView) centre.findViewById(R.id.message_list), 0);
		assertEquals("网络未开启", ShadowToast.getTextOfLatestToast());
		assertEquals("2", Host.text(centre, R.id.sys_message_count));
		// Pausing and resuming home runs its network check again, which opens the offline screen.
		controller.pause().resume();
		assertTrue(Host.next(home) instanceof NetWorkUnableActivity);

		// the server never heard of the tap: both bulletins are still unread
		network(true);
		Host.click(home, R.id.message_layout);
		// Back online, the count is still 2, so the offline tap marked nothing read.
		assertEquals("2", Host.text(Host.next(home), R.id.sys_message_count));
	}
}
