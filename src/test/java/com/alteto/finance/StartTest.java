/*
 * Checks what a launch shows and what follows when HomeActivity is destroyed and then started
 * again in the same process. The first test reads the 存钱 tab's product and computed profits, and
 * the settings the daily sync stored. The second closes the screen through its ActivityController
 * and checks that a location request and the banner timer no longer reach it. It then checks that
 * each tab of a new HomeActivity is built with that new activity as its views' context.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.fragment.CunqianFragment;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.util.DateUtil;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher opens HomeActivity on the 存钱 tab, filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheDepositTabWithTheStandInsProduct() {
		HomeActivity home = Host.launch().get();

		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.radioGroup_main);
		assertEquals(3, tabs.getChildCount());
		assertTrue(((RadioButton) home.findViewById(R.id.rb_cunqian)).isChecked());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.vFrame) instanceof CunqianFragment);

		// product P001: 3个月, 90 of 365 days, 6% + 1%, bank 0.35%, default amount 5000
		assertEquals("3个月", Host.text(home, R.id.month));
		assertEquals("5000", Host.text(home, R.id.input_money));
		// 5000 at 6% + 1% for 90 of 365 days: 5000 × 0.07 × 90 / 365 = 86.301…, shown as 86.30.
		assertEquals("86.30", Host.text(home, R.id.profit_finance));
		// The bank's 0.35% over the same days: 5000 × 0.0035 × 90 / 365 = 4.315…, shown as 4.32.
		assertEquals("4.32", Host.text(home, R.id.profit_bank));

		// the daily settings sync stored the stand-in's settings
		assertEquals(DateUtil.formatToday(), PrefUtil.getString(home, "setting_date"));
		JSONObject settings = JSONObject.parseObject(PrefUtil.getString(home, "setting_json"));
		assertEquals(2, settings.getJSONArray("z_activities").size());
		assertEquals(3, settings.getJSONObject("z_share_text").size());
	}

	@Test
	public void leavingTheAppLetsItsScreenGoAndAStartInTheSameProcessBuildsItsTabsAnew() {
		// The controller is kept so the screen can be paused, stopped and destroyed later.
		ActivityController<HomeActivity> first = Host.launch();
		HomeActivity home = first.get();
		Host.signInFromMine(home, Host.newMobile());
		Host.click(home, R.id.rb_cunzhe);
		Host.click(home, R.id.rb_cunqian);
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		// The banner page is noted after returning from 存折, so any later turn would change it.
		int page = banner.getCurrentItem();
		first.pause().stop().destroy();

		// the closed screen gets no location fix, and its banner (turned every 4 s) stops
		SessionManager session = SessionManager.getInstance(home);
		// The address is cleared first, so a location result reaching the closed screen's listener
		// would set it again.
		session.setAddressJson(null);
		home.mLocationClient.requestLocation();
		// Longer than one 4 s banner turn, so a banner still running would have moved.
		Host.sleep(4500);
		Host.settle();
		assertNull(session.getAddressJson());
		assertEquals(page, banner.getCurrentItem());

		HomeActivity again = Host.start().get();
		// The views of each tab must belong to the new activity, not the destroyed one.
		assertSame(again, again.findViewById(R.id.viewpager).getContext());
		Host.click(again, R.id.rb_cunzhe);
		assertSame(again, again.findViewById(R.id.record_list).getContext());
		Host.click(again, R.id.rb_mine);
		assertSame(again, again.findViewById(R.id.cust_no).getContext());
	}
}
