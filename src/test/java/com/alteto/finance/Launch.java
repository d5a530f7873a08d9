package com.alteto.finance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: HomeActivity from its launcher intent against the stand-in server; prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		HomeActivity home = Host.launch().get();
		System.out.println("---- " + home.getClass().getSimpleName() + " ----");
		System.out.println(Host.texts(home));
	}
}
