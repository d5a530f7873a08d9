/*
 * Robolectric tests cover the 存折 passbook tab and the withdrawal of privilege interest, against
 * Host's test server. deposit pays through the 存钱 tab, then has the server confirm the order by
 * the transNo extra the pay screen started with. back pauses and resumes HomeActivity so its tab
 * reloads after server-side changes. started asserts the class of the next started activity. The
 * tests read totals and the expandable list's bonus and trade groups. They then walk the withdraw
 * screen's refusals and success, and its prerequisites of card, trade password and minimum amount.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alteto.finance.history.HistoryActivity;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.user.CheckUserInfoActivity;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.usercenter.MyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 存折 passbook and withdrawing privilege interest. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {

	/** The user is back on HomeActivity (its tab resumes and reloads). */
	static void back(ActivityController<HomeActivity> hc) {
		// Pause then resume mirrors coming back from another screen, and settle lets the reload
		// finish before assertions.
		hc.pause().resume();
		Host.settle();
	}

	/** A paid deposit through 存钱 → PayInfoActivity → pay, confirmed at the stand-in's gateway. */
	static void deposit(HomeActivity home, String amount) {
		Host.click(home, R.id.rb_cunqian);
		Host.type(home, R.id.input_money, amount);
		Host.click(home, R.id.cunqian_btn);
		Activity payInfo = Host.next(home);
		Host.type(payInfo, R.id.input_password, "123456");
		Host.click(payInfo, R.id.pay_btn);
		// The transNo is read from the intent the pay button started, so the server confirms
		// exactly this order.
		Host.server.confirmPayment(shadowOf(payInfo).getNextStartedActivity().getStringExtra("transNo"));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent, fails unless it targets cls, and returns it for extra checks.
	 */
	static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void assertTab(HomeActivity home, int id) {
		assertTrue(((RadioButton) home.findViewById(id)).isChecked());
	}

	@Test
	public void passbookShowsTotalsGroupsAndOpensItsScreens() {
		ActivityController<HomeActivity> hc = Host.launch();
		HomeActivity home = hc.get();
		String mobile = Host.newCustomer(home);
		deposit(home, "2000");
		Host.click(home, R.id.rb_cunzhe);
		// no privilege yet: neither the tq block nor the principal line
		assertEquals("2000.00", Host.text(home, R.id.total_money));
		// 2000 at 7% over 90 days gives 2000 × 0.07 × 90 / 365 = 34.52.
		assertEquals("34.52", Host.text(home, R.id.plan_profit));
		assertEquals(View.GONE, home.findViewById(R.id.tq_layout).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tq_principal).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.red_point).getVisibility());
		// the dot at the top right corner of the 消息 label, inside the window
		int[] dot = new int[2], label = new int[2];
		View redPoint = home.findViewById(R.id.red_point), title = home.findViewById(R.id.message_title);
		redPoint.getLocationInWindow(dot);
		title.getLocationInWindow(label);
		// The dot's right edge and top must equal the label's, and its right edge must lie within
		// the window's width.
		assertEquals((label[0] + title.getWidth()) + "," + label[1], (dot[0] + redPoint.getWidth()) + "," + dot[1]);
		assertTrue(dot[0] + redPoint.getWidth() <= home.getWindow().getDecorView().getWidth());

		Host.server.grantPrivilege(mobile, 10000);
		Host.server.shiftDays(10);
		back(hc);
		// 10000 × 7% × 9 accrued days / 365 = 17.26; expected 34.52 + 172.60
		assertEquals("12000.00", Host.text(home, R.id.total_money));
		assertEquals("17.26", Host.text(home, R.id.total_profit));
		assertEquals("207.12", Host.text(home, R.id.plan_profit));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tq_layout).getVisibility());
		assertEquals("17.26", Host.text(home, R.id.tq_amount));
		assertEquals("其中特权本金10000.00元", Host.text(home, R.id.tq_principal));

		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.record_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertNull(ReflectionHelpers.getField(list, "mGroupIndicator")); // group_item draws the arrow
		View bonusGroup = a.getGroupView(0, false, null, list);
		assertEquals("我的红包", text(bonusGroup, R.id.group_title));
		// Group 0 holds the bonuses, two usable, and each child's date line ends with 到期.
		assertEquals("(2张可用)", text(bonusGroup, R.id.bonus_count));
		assertEquals(2, a.getChildrenCount(0));
		assertTrue(text(a.getChildView(0, 0, false, null, list), R.id.dateline).endsWith("到期"));
		View tradeGroup = a.getGroupView(1, false, null, list);
		assertEquals("存款记录", text(tradeGroup, R.id.group_title));
		// Only the bonus group shows the use button; the trade group hides it.
		assertEquals(View.GONE, tradeGroup.findViewById(R.id.use_btn).getVisibility());
		// newest first: the grant, then the deposit
		View row = a.getChildView(1, 0, false, null, list);
		assertEquals("特权 10000.00", text(row, R.id.type) + " " + text(row, R.id.amount));
		row = a.getChildView(1, 1, false, null, list);
		assertEquals("存入 2000.00 3个月 计息中",
				text(row, R.id.type) + " " + text(row, R.id.amount) + " " + text(row, R.id.term) + " " + text(row, R.id.status));

		Host.click(home, R.id.total_money);
		started(home, HistoryActivity.class);
		Host.click(home, R.id.expected);
		// Each default is the opposite of the expected value, so a missing TOTAL extra fails:
		// false for expected profit, true for accumulated.
		assertFalse(started(home, ProfitActivity.class).getBooleanExtra(ProfitActivity.TOTAL, true));
		Host.click(home, R.id.accumulates);
		assertTrue(started(home, ProfitActivity.class).getBooleanExtra(ProfitActivity.TOTAL, false));
		Host.click(home, R.id.message_layout);
		started(home, MyMessageActivity.class);

		// 使用 and 存更多 both go back to 存钱
		bonusGroup.findViewById(R.id.use_btn).performClick();
		// settle lets the click's tab switch finish before the check.
		Host.settle();
		assertTab(home, R.id.rb_cunqian);
		Host.click(home, R.id.rb_cunzhe);
		assertTab(home, R.id.rb_cunzhe);
		Host.click(home, R.id.buy_more_title);
		assertTab(home, R.id.rb_cunqian);
	}

	@Test
	public void withdrawTakesTheTradePasswordAndEmptiesThePrivilegeInterest() {
		ActivityController<HomeActivity> hc = Host.launch();
		HomeActivity home = hc.get();
		String mobile = Host.newCustomer(home);
		Host.server.grantPrivilege(mobile, 10000);
		Host.server.shiftDays(10);
		Host.click(home, R.id.rb_cunzhe);
		Host.click(home, R.id.reflect);
		Activity withdraw = Host.next(home);
		// The withdraw amount is all accrued privilege interest: 17.26 after ten days on 10000.
		assertEquals("17.26", Host.text(withdraw, R.id.amount));
		assertTrue(Host.text(withdraw, R.id.bank_info).startsWith("工商银行  622202******"));

		// Pairs of typed password and expected toast; none closes the screen, and the last leaves
		// the field cleared.
		String[][] refused = {{"", "密码不能为空！"}, {"12345", "密码必须为6位数字"}, {"654321", "交易密码错误"}};
		for (String[] r : refused) {
			Host.type(withdraw, R.id.input_password, r[0]);
			Host.click(withdraw, R.id.commit_btn);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			assertFalse(withdraw.isFinishing());
		}
		assertEquals("", Host.text(withdraw, R.id.input_password));
		Host.click(withdraw, R.id.forget_password);
		started(withdraw, CheckUserInfoActivity.class);

		Host.type(withdraw, R.id.input_password, "123456");
		Host.click(withdraw, R.id.commit_btn);
		assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(withdraw.isFinishing());

		back(hc);
		// After withdrawing, the privilege block hides, total profit still counts 17.26, and the
		// newest trade row is the withdrawal.
		assertEquals(View.GONE, home.findViewById(R.id.tq_layout).getVisibility());
		assertEquals("17.26", Host.text(home, R.id.total_profit));
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.record_list);
		View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
		assertEquals("提现 17.26", text(row, R.id.type) + " " + text(row, R.id.amount));
	}

	@Test
	public void withdrawNeedsACardThenATradePasswordThenTheLimit() {
		ActivityController<HomeActivity> hc = Host.launch();
		HomeActivity home = hc.get();
		String mobile = Host.newMobile();
		Host.click(home, R.id.rb_cunzhe);
		Activity register = Host.next(home);
		Host.signIn(register, mobile);
		// 1000 × 7% × 4 days / 365 = 0.77, below the 1.00 limit
		Host.server.grantPrivilege(mobile, 1000);
		Host.server.shiftDays(5);
		back(hc);
		Host.click(home, R.id.rb_cunzhe);
		assertEquals("0.77", Host.text(home, R.id.tq_amount));

		// Without a card, 提现 opens bind card, which then starts the set-password screen.
		Host.click(home, R.id.reflect);
		Activity bindBank = Host.next(home);
		assertTrue(bindBank instanceof BindBankActivity);
		Host.bindCard(bindBank, "李四", Host.idNumber("31010119900101" + mobile.substring(8)),
				Host.cardNumber("622202" + mobile.substring(2)), mobile);
		started(bindBank, SetPasswordActivity.class);
		back(hc);

		Host.click(home, R.id.reflect);
		Activity setPassword = Host.next(home);
		assertTrue(setPassword instanceof SetPasswordActivity);
		Host.setTradePassword(setPassword, "123456");
		// Drains the started-activity queue so the null check below sees only what the last 提现 tap
		// starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the password screens' own successors
		}
		back(hc);

		Host.click(home, R.id.reflect);
		// With card and password in place, 0.77 is under the limit, so only a toast shows and
		// nothing starts.
		assertEquals("提现金额大于1.0元才可以提现", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
