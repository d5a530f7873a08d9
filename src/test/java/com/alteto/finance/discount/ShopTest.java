/*
 * Tests the 500惠 screens against the test server: the shop list from the home banner, a customer's
 * orders, a shop owner's records, and checkout by customer code under each shop's promotion rule.
 * Fixture orders are made directly through order while a shop owner is signed in. For orders meant
 * as yesterday's, the server's date is moved back a day. The 21-order fixture is built by
 * twentyOneOrders and kept in the static payer and payee fields for the tests that read it. The
 * list helpers build rows through the adapter and flatten their visible texts, so rows are
 * compared as strings.
 */
package com.alteto.finance.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alteto.finance.HomeActivity;
import com.alteto.finance.Host;
import com.alteto.finance.R;
import com.alteto.finance.item.PresentItem;
import com.alteto.finance.item.ShopOrderItem;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.Request;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.TeslaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** 500惠: the shop list, a customer's orders, a shop's checkout and its records. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** A customer and the owner of shop #4 (书香茶社, pays 90%), with 21 orders of 101..121 yuan, the first yesterday. */
	private static String payer, payee;

	/** A fresh install signed in from 我的 with this mobile; the 我的 tab shows. */
	static HomeActivity signedIn(String mobile) {
		// Host.freshInstall gives a HomeActivity with no stored sign-in, which signInFromMine then
		// signs in.
		HomeActivity home = Host.freshInstall();
		Host.signInFromMine(home, mobile);
		return home;
	}

	/** A new customer's code, as 我的 shows it, and that a non-owner gets no shop entries. */
	static String newCustomerCode() {
		HomeActivity home = signedIn(Host.newMobile());
		// A plain customer gets no shop entries, so shop_layout is gone.
		assertEquals(View.GONE, home.findViewById(R.id.shop_layout).getVisibility());
		// The code is 我的's customer number with its label removed.
		return Host.text(home, R.id.cust_no).replace("客户编号：", "");
	}

	/** The checkout request the signed-in shop makes, for fixtures. */
	static void order(String code, String promotionId, double amount, double discount) {
		Map<String, String> m = new HashMap<String, String>();
		// The customer code goes in as user_token and the shop token comes from the session, so
		// the shop owner must be the one signed in when this runs.
		m.put("user_token", code);
		m.put("shop_token", SessionManager.getInstance(Host.context()).getShopToken());
		m.put("promotion_id", promotionId);
		m.put("amount", TeslaUtil.formatAmt(amount));
		m.put("discount", TeslaUtil.formatAmt(discount));
		String r = HttpUtil.postSync(APIConstant.WBLC_SHOP_CREATE_ORDER, new Request(Host.context(), m).getParams());
		// S00000 in the reply counts as success; otherwise the reply becomes the failure message.
		assertTrue(r, r.contains("S00000"));
	}

	static void twentyOneOrders() {
		// payee is set only at the end, so a build that stops early is started over by the next
		// caller.
		if (payee != null) {
			return;
		}
		payer = Host.newMobile();
		signedIn(payer);
		// The payer's customer number, read from the session while the payer is signed in.
		String code = SessionManager.getInstance(Host.context()).getCustNo();
		String owner = Host.newMobile();
		Host.server().makeShopOwner(owner, 4);
		signedIn(owner);
		// The first order is dated a day back, so it counts in the totals but not in today's; the
		// date is moved forward again right after.
		Host.server.shiftDays(-1);
		order(code, "5", 101, 10.1);
		Host.server.shiftDays(1);
		// Orders of 102 to 121 yuan with 10% off. With the first order, that is 2331 yuan in all
		// and 233.10 off; today's orders alone are 2230 and 223.00.
		for (int a = 102; a <= 121; a++) {
			order(code, "5", a, a * 0.1);
		}
		payee = owner;
	}

	/** The code typed into 我的's field and 收款 tapped: the screen the app opens. */
	static Activity checkout(HomeActivity home, String code) {
		Host.type(home, R.id.user_code, code);
		Host.click(home, R.id.init_order_btn);
		return Host.next(home);
	}

	static void assertPays(Activity pay, String total, String discount, String amount) {
		Host.type(pay, R.id.total_amount, total);
		// Discount and amount to pay are read together after typing the total, joined as
		// discount/amount.
		assertEquals(discount + "/" + amount, Host.text(pay, R.id.discount_amount) + "/" + Host.text(pay, R.id.pay_amount));
	}

	/** The list scrolled to its end and let go, as a fling would, and settling there again before the page comes. */
	static void scrollToEnd(ListView list) {
		// Selecting the last item puts the list at its end before the listener is told that
		// scrolling stopped.
		list.setSelection(list.getCount() - 1);
		Host.settle();
		// Told twice in a row, the list must still load only one page: the count grows by exactly
		// one order.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
	}

	static View row(ListView list, int position) {
		// Builds the view fresh through the adapter, so rows off the screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	static String texts(View v) {
		// A hidden view contributes nothing, and neither does anything inside it.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Each visible text ends with |; a row showing A, a hidden B and C gives A|C|.
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		// A view that is neither text nor a group adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static void assertRow(View row, String who, String total, String discount) {
		String t = texts(row);
		// The first text is the shop name or masked number, and the row ends with the amount and
		// discount after their labels.
		assertTrue(t, t.startsWith(who + "|") && t.endsWith("|消费金额：|" + total + "|优惠：|" + discount + "|"));
	}

	static String masked(String mobile) {
		// Keeps the first three and last four digits of the 11-digit number.
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	@Test
	public void wbhBannerListsTheShopsTwoToARow() {
		HomeActivity home = Host.launch().get();
		((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(1).performClick();
		// The shop list that the banner's second page started.
		Activity shops = Host.next(home);
		final ListView list = (ListView) shops.findViewById(R.id.shop_list);

		// One leading item and three rows: five shops, two to a row, with the last row holding
		// only 书香茶社.
		assertEquals(1 + 3, list.getCount());
		assertEquals("咖啡小站|地址：上海市徐汇区漕溪北路1号|电话：021-60000001|面包工坊|地址：上海市静安区南京西路2号|电话：021-60000002|",
				texts(list.getChildAt(1)));
		assertEquals("书香茶社|地址：深圳市南山区科技园5号|电话：0755-60000005|", texts(row(list, 3)));
		// Shop images load in the background, so the test polls until the first row's right image
		// is set.
		Host.waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.shop_image_right)).getDrawable() != null);
	}

	@Test
	public void myShopOrdersNewestFirstTwentyToAPage() {
		twentyOneOrders();
		HomeActivity home = signedIn(payer);
		Host.click(home, R.id.my_shop_orders);
		Activity orders = Host.next(home);
		ListView list = (ListView) orders.findViewById(R.id.order_list);

		// The discounts of all 21 orders together.
		assertEquals("233.10", Host.text(orders, R.id.discount_amount));
		// One leading item, the first page of 20 orders, and a trailing item that stays visible
		// while more pages remain.
		assertEquals(1 + 20 + 1, list.getCount());
		// Newest first, so the 121-yuan order heads the list.
		assertRow(row(list, 1), "书香茶社", "121.00", "12.10");
		assertEquals(View.VISIBLE, row(list, 21).getVisibility());
		scrollToEnd(list);
		// The second page adds the one remaining, oldest order, and the trailing item is then
		// hidden.
		assertEquals(1 + 21 + 1, list.getCount());
		assertRow(row(list, 21), "书香茶社", "101.00", "10.10");
		assertEquals(View.GONE, row(list, 22).getVisibility());

		// 500惠 opens the shop list; 存钱 closes the orders and leaves home on its 存钱 tab.
		Host.click(orders, R.id.hui_500);
		assertEquals(MerchantListActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
		Host.click(orders, R.id.cunqian);
		assertTrue(orders.isFinishing());
		assertTrue(((RadioButton) home.findViewById(R.id.rb_cunqian)).isChecked());
	}

	@Test
	public void shopRecordsShowCashTotalsByTabAndPageByTwenty() {
		twentyOneOrders();
		// Signs the owner in on a fresh install, so the next launch finds a stored sign-in.
		signedIn(payee);
		HomeActivity home = Host.launch().get(); // the app started again on the stored sign-in
		Host.click(home, R.id.rb_mine);
		Host.click(home, R.id.discount_record);
		Activity records = Host.next(home);
		ListView list = (ListView) records.findViewById(R.id.record_list);

		// Today's tab first: orders of 102 to 121 yuan total 2230, with 223.00 off. The total tab
		// adds yesterday's 101 for 2331, with 233.10 off.
		assertEquals("2230.00|今日优惠 223.00 元", Host.text(records, R.id.total_amount) + "|" + Host.text(records, R.id.discount_amount));
		Host.click(records, R.id.total_layout);
		assertEquals("2331.00|累计优惠 233.10 元", Host.text(records, R.id.total_amount) + "|" + Host.text(records, R.id.discount_amount));
		assertEquals(1 + 20 + 1, list.getCount());
		// Shop records use ShopOrderItem rows and show the customer's number masked.
		assertTrue(row(list, 1) instanceof ShopOrderItem);
		assertRow(row(list, 1), masked(payer), "121.00", "12.10");
		scrollToEnd(list);
		assertEquals(1 + 21 + 1, list.getCount());
		assertRow(row(list, 21), masked(payer), "101.00", "10.10");
		assertEquals(View.GONE, row(list, 22).getVisibility());

		// a checkout records the discount its pay screen showed: 150.25 at 90% gives 15.03
		String code = newCustomerCode();
		Activity pay = checkout(signedIn(payee), code);
		// 150.25 × 10% = 15.025, shown as 15.03, leaving 150.25 − 15.03 = 135.22 to pay.
		assertPays(pay, "150.25", "15.03", "135.22");
		Host.click(pay, R.id.commit_btn);
		Activity done = Host.next(pay);
		// The total discount grows from 233.10 to 248.13 by the 15.03 just recorded.
		assertEquals("248.13", Host.text(done, R.id.total_discount));
		Host.click(done, R.id.back_image);
		assertTrue(done.isFinishing());
	}

	@Test
	public void shopOwnerChecksOutACustomerByCode() {
		String code = newCustomerCode();
		String owner = Host.newMobile();
		Host.server().makeShopOwner(owner, 3); // 小面馆: 20 off a total above 20
		HomeActivity home = signedIn(owner);
		// A shop owner sees the shop entries.
		assertEquals(View.VISIBLE, home.findViewById(R.id.shop_layout).getVisibility());
		Host.server.shiftDays(-1);
		// Yesterday's order of 50 with 20 off makes today's figures differ from the totals.
		order(code, "4", 50, 20);
		Host.server.shiftDays(1);

		Activity pay = checkout(home, code);
		assertTrue(pay instanceof DiscountPayActivity);
		assertEquals("小面馆", Host.text(pay, R.id.shop_name));
		// 20 is not above 20, so nothing is taken off.
		assertPays(pay, "20", "0.00", "20.00");
		assertPays(pay, "100", "20.00", "80.00");
		Host.click(pay, R.id.commit_btn);
		Activity done = Host.next(pay);
		assertTrue(pay.isFinishing());
		// Today shows 100 with 20 off; adding yesterday's order gives 150 and 40 in all.
		assertEquals("100.00|150.00|20.00|40.00|", Host.text(done, R.id.today_income) + "|" + Host.text(done, R.id.total_income)
				+ "|" + Host.text(done, R.id.today_discount) + "|" + Host.text(done, R.id.total_discount) + "|");
		Host.click(done, R.id.close_btn);
		assertTrue(done.isFinishing());
	}

	@Test
	public void promotionRulesAndRefusedCodesAndTotals() {
		String code = newCustomerCode();
		String owner = Host.newMobile();
		Host.server().makeShopOwner(owner, 0); // 咖啡小站: pays 80%
		HomeActivity home = signedIn(owner);
		// An unknown code is refused and no screen opens.
		Host.type(home, R.id.user_code, "000000");
		Host.click(home, R.id.init_order_btn);
		assertEquals("消费码无效", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		Activity pay = checkout(home, code);
		// Committing before any total is typed is refused.
		Host.click(pay, R.id.commit_btn);
		assertEquals("请输入消费总额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertPays(pay, "100", "20.00", "80.00");
		// A lone decimal point counts as no amount.
		assertPays(pay, ".", "0.00", "0.00");

		owner = Host.newMobile();
		Host.server().makeShopOwner(owner, 1); // 面包工坊: 10 off (100, 200], 30 off (200, 100000]
		pay = checkout(signedIn(owner), code);
		// 100 is not above 100, so nothing is taken off; 200 falls in the first band and 250 in
		// the second.
		assertPays(pay, "100", "0.00", "100.00");
		assertPays(pay, "200", "10.00", "190.00");
		assertPays(pay, "250", "30.00", "220.00");
	}

	@Test
	public void presentIsRecordedAsAZeroOrderAndListedInItsOwnRow() {
		String customer = Host.newMobile();
		signedIn(customer);
		String code = SessionManager.getInstance(Host.context()).getCustNo();
		String owner = Host.newMobile();
		Host.server().makeShopOwner(owner, 2); // 鲜果铺: a present
		HomeActivity home = signedIn(owner);
		Host.server.shiftDays(-1);
		// Yesterday's present, recorded as an order of 0 with 0 off.
		order(code, "3", 0, 0);
		Host.server.shiftDays(1);

		// This shop's promotion is a present, so checkout opens PresentActivity rather than
		// DiscountPayActivity.
		Activity present = checkout(home, code);
		assertTrue(present instanceof PresentActivity);
		assertEquals("赠送鲜榨果汁一杯|鲜果铺", Host.text(present, R.id.des) + "|" + Host.text(present, R.id.shop_name));
		Host.click(present, R.id.commit_btn);
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(present.isFinishing());

		Host.click(home, R.id.discount_record);
		Activity records = Host.next(home);
		// One present counted today; after tapping the total tab, two including yesterday's.
		assertEquals("1", Host.text(records, R.id.total_fen));
		Host.click(records, R.id.present_total_layout);
		assertEquals("2", Host.text(records, R.id.total_fen));
		ListView list = (ListView) records.findViewById(R.id.record_list);
		// Both presents fit on one page, so the trailing item is hidden.
		assertEquals(1 + 2 + 1, list.getCount());
		assertTrue(row(list, 1) instanceof PresentItem);
		assertTrue(texts(row(list, 1)).startsWith(masked(customer) + "|"));
		assertEquals(View.GONE, row(list, 3).getVisibility());
	}
}
