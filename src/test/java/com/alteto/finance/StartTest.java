package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.fragment.CunqianFragment;
import com.alteto.finance.util.DateUtil;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("86.30", Host.text(home, R.id.profit_finance));
		assertEquals("4.32", Host.text(home, R.id.profit_bank));

		// the daily settings sync stored the stand-in's settings
		assertEquals(DateUtil.formatToday(), PrefUtil.getString(home, "setting_date"));
		JSONObject settings = JSONObject.parseObject(PrefUtil.getString(home, "setting_json"));
		assertEquals(2, settings.getJSONArray("z_activities").size());
		assertEquals(3, settings.getJSONObject("z_share_text").size());
	}
}
