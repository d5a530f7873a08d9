/*
 * Robolectric tests for the 存钱 tab and the purchase path: the profit calculator, arc menu and
 * banners; the product details with their dates and documents; the registration, card binding and
 * trade password a buyer is sent through; the order screen with red packets and password checks;
 * and the pay screens, whose JavaScript bridge is called from a separate thread. The static
 * helpers resume HomeActivity, advance the main Looper, read the clipboard, resolve started
 * activities and query Host.server directly, so tests can check both screen state and the order's
 * state on the server.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alteto.finance.action.ActionActivity;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.pay.PayActivity;
import com.alteto.finance.pay.PayFailureActivity;
import com.alteto.finance.po.WblcSetting;
import com.alteto.finance.product.ProductInfoActivity;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.CheckUserInfoActivity;
import com.alteto.finance.user.RegisterActivity;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.util.HttpUtil;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.LocalDate;

/** The 存钱 tab, product details, and buying a deposit through to payment. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

	/** Back on HomeActivity after another screen, as the system resumes it. */
	static void resume(ActivityController<HomeActivity> home) {
		// Pausing then resuming runs HomeActivity's onResume as on a real return, which is where a
		// pending order gets created; Host.settle then lets the work it posts run.
		home.pause().resume();
		Host.settle();
	}

	static void idle(long ms) {
		// Advances the main Looper's clock by ms, running the delayed posts due within it; the
		// tests use 500 for the arc menu and 5000 for the ticker.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Host.settle();
	}

	static String clip() {
		ClipboardManager cm = (ClipboardManager) Host.context().getSystemService(Context.CLIPBOARD_SERVICE);
		// getPrimaryClip is null if nothing was copied, so the test fails with an exception rather
		// than an assertion.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	static Class<?> started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each start is seen once; with
		// no start, classOf fails on the null intent.
		return classOf(shadowOf(from).getNextStartedActivity());
	}

	static Class<?> classOf(Intent intent) {
		try {
			// Resolves the intent's target by class name so it compares with SomeActivity.class;
			// an unknown name fails the test as an AssertionError.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back on 存钱, 存钱 with this amount: the order screen (PayInfoActivity). */
	static Activity order(ActivityController<HomeActivity> c, String amount) {
		// HomeActivity sits behind the screen opened last, so it is resumed before typing into it.
		resume(c);
		HomeActivity home = c.get();
		Host.type(home, R.id.input_money, amount);
		Host.click(home, R.id.cunqian_btn);
		return Host.next(home);
	}

	/** The pay screen (PayActivity) of a new 5000 order paid with the right password. */
	static Activity payScreen(ActivityController<HomeActivity> c) {
		Activity payInfo = order(c, "5000");
		// The trade password the tests' customer was given; 654321 is the wrong one used in the
		// pay test.
		Host.type(payInfo, R.id.input_password, "123456");
		Host.click(payInfo, R.id.pay_btn);
		return Host.next(payInfo);
	}

	static PayActivity.JsToJava bridge(Activity pay) {
		// Robolectric's ShadowWebView keeps the object PayActivity registered under the name
		// GYJava; the cast exposes the bridge methods to the tests.
		return (PayActivity.JsToJava) shadowOf((WebView) pay.findViewById(R.id.pay_webview)).getJavascriptInterface("GYJava");
	}

	/** What the stand-in answers to an API call made with this user's session. */
	static Response call(String path, String transNo) {
		// A synchronous post with parameters built by Request from the app context, used to read
		// an order's state from Host.server outside the screens.
		return new Response(HttpUtil.postSync(Host.server.url() + path, new Request(Host.context(), "trans_no", transNo).getParams()));
	}

	@Test
	public void depositTabCalculatesAndOpensTheMenuAndBanners() {
		HomeActivity home = Host.launch().get();
		// 10000 at 6% + 1% for 90 of 365 days; bank 0.35%
		Host.type(home, R.id.input_money, "10000");
		// 10000 × 7% × 90/365 = 172.602 shows as "172.60"; the bank line is 10000 × 0.35% × 90/365
		// = 8.630, shown as "8.63".
		assertEquals("172.60", Host.text(home, R.id.profit_finance));
		assertEquals("8.63", Host.text(home, R.id.profit_bank));
		Host.type(home, R.id.input_money, "");
		// An empty amount shows "0" in both fields, not "0.00".
		assertEquals("0", Host.text(home, R.id.profit_finance));
		assertEquals("0", Host.text(home, R.id.profit_bank));
		// The bonus hint stays hidden while there is no amount.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.bonus_money).getVisibility());

		// the arc menu fills in its amount
		Host.click(home, R.id.fab);
		assertEquals(View.VISIBLE, home.findViewById(R.id.menu_layout).getVisibility());
		((ViewGroup) home.findViewById(R.id.arc_layout)).getChildAt(4).performClick();
		// The fifth arc button (index 4) fills 50000; the menu then closes with an animation, and
		// 500 ms lets it end before the checks.
		idle(500);
		assertEquals("50000", Host.text(home, R.id.input_money));
		// 50000 × 7% × 90/365 = 863.014 shows as "863.01".
		assertEquals("863.01", Host.text(home, R.id.profit_finance));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.menu_layout).getVisibility());
		// The fab toggles: this tap opens the menu and the next closes it after the same
		// animation.
		Host.click(home, R.id.fab);
		assertEquals(View.VISIBLE, home.findViewById(R.id.menu_layout).getVisibility());
		Host.click(home, R.id.fab);
		idle(500);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.menu_layout).getVisibility());

		// the banners: one per stored activity; target_url → ActionActivity, "wbh" → MerchantListActivity
		ViewPager vp = (ViewPager) home.findViewById(R.id.viewpager);
		// Two stored banner activities give two pages and two indicator children in ll.
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.ll)).getChildCount());
		// A sorted set makes the check independent of page order.
		java.util.Set<String> opened = new java.util.TreeSet<String>();
		for (int i = 0; i < 2; i++) {
			assertTrue(((ImageView) vp.getChildAt(i)).getDrawable() != null);
			vp.getChildAt(i).performClick();
			// Taking the intent here also removes it, so the next page sees only its own start.
			Intent intent = shadowOf(home).getNextStartedActivity();
			opened.add(classOf(intent).getSimpleName());
			if (classOf(intent) == ActionActivity.class) {
				assertEquals(Host.server.url() + "/wx/activity.html", intent.getStringExtra("target_url"));
			}
		}
		assertEquals("[ActionActivity, MerchantListActivity]", opened.toString());
	}

	@Test
	public void productDetailsShowTheDatesAndOpenEachDocument() {
		HomeActivity home = Host.launch().get();
		Host.click(home, R.id.product_info_layout);
		Activity product = Host.next(home);
		// Opened from the tab the product block is visible; from the order screen's agreement link
		// it is GONE.
		assertEquals(View.VISIBLE, product.findViewById(R.id.product_info_layout).getVisibility());
		assertEquals("6.0", Host.text(product, R.id.rate));
		assertEquals("1.0", Host.text(product, R.id.extra_rate));
		// The tab shows a 6.0 base rate, a 1.0 extra rate and a three-month term.
		assertEquals("3个月", Host.text(product, R.id.month));
		LocalDate today = LocalDate.now();
		// The four dates are today, today + 1, today + 91 and today + 92, a 90-day span between
		// the second and third.
		assertEquals(today.toString(), Host.text(product, R.id.date1));
		assertEquals(today.plusDays(1).toString(), Host.text(product, R.id.date2));
		assertEquals(today.plusDays(91).toString(), Host.text(product, R.id.date3));
		assertEquals(today.plusDays(92).toString(), Host.text(product, R.id.date4));
		// Parallel arrays: row i must open docs[i] titled titles[i], so reordering one array
		// breaks the pairing.
		int[] rows = { R.id.service_layout, R.id.spec_layout, R.id.agreement_layout, R.id.risk_layout, R.id.voucher_layout };
		String[] docs = { "service", "intro", "deal", "risk", "voucher" };
		String[] titles = { "平台服务协议", "项目介绍", "资产转让交易协议", "风险提示书", "保证担保承诺函" };
		for (int i = 0; i < rows.length; i++) {
			Host.click(product, rows[i]);
			Activity doc = Host.next(product);
			// Every document opens in AgreementActivity.
			assertEquals(AgreementActivity.class, doc.getClass());
			assertEquals(titles[i], Host.text(doc, R.id.title));
			// The loaded URL is Host.server.url() + "/pmd/agreements/" + docs[i] + ".html".
			assertEquals(Host.server.url() + "/pmd/agreements/" + docs[i] + ".html",
					shadowOf((WebView) doc.findViewById(R.id.agreement_web)).getLastLoadedUrl());
		}
	}

	@Test
	public void buyingSendsTheUserThroughWhatIsMissingThenChecksTheAmount() {
		ActivityController<HomeActivity> c = Host.launch();
		HomeActivity home = c.get();
		String mobile = Host.newMobile();
		// With no session, 存钱 goes to RegisterActivity.
		Host.click(home, R.id.cunqian_btn);
		Activity register = Host.next(home);
		assertEquals(RegisterActivity.class, register.getClass());
		Host.signIn(register, mobile);
		// Signing in with no bound card goes straight on to binding; started() also removes that
		// start.
		assertEquals(BindBankActivity.class, started(register));
		resume(c);
		Host.click(home, R.id.cunqian_btn);
		// Back on home, 存钱 still routes to BindBankActivity while no card is bound.
		Activity bindBank = Host.next(home);
		assertEquals(BindBankActivity.class, bindBank.getClass());
		Host.bindCard(bindBank, "李四", Host.idNumber("31010119900101" + mobile.substring(8)),
				Host.cardNumber("622202" + mobile.substring(2)), mobile);
		// With a card but no trade password, the next stop is SetPasswordActivity.
		assertEquals(SetPasswordActivity.class, started(bindBank));
		resume(c);
		Host.click(home, R.id.cunqian_btn);
		Activity setPassword = Host.next(home);
		assertEquals(SetPasswordActivity.class, setPassword.getClass());

		// setting the trade password during a deposit returns to 存钱, which creates the order itself
		Host.type(home, R.id.input_money, "20000");
		// The 20000 typed on home just before is the amount the order is created with once home
		// resumes.
		Host.setTradePassword(setPassword, "123456");
		resume(c);
		Activity payInfo = Host.next(home);
		assertEquals("20000.00", Host.text(payInfo, R.id.amount));
		assertEquals("90", Host.text(payInfo, R.id.days));
		// 20000 gets a 50 red packet: 20000 − 50 = 19950.00, over a 90-day term.
		assertEquals("-50.00", Host.text(payInfo, R.id.dikou_amount));
		assertEquals("19950.00", Host.text(payInfo, R.id.pay_amount));

		// a red packet deducts only where a bonus rule covers the amount
		Host.type(home, R.id.input_money, "5000");
		// At 5000 the hint shows a 10.0 red packet.
		assertEquals(View.VISIBLE, home.findViewById(R.id.bonus_money).getVisibility());
		assertEquals("10.0", Host.text(home, R.id.bonus_money));
		Host.type(home, R.id.input_money, "500");
		// At 500 no bonus rule covers the amount, so every child of the hint row is hidden.
		ViewGroup hint = (ViewGroup) home.findViewById(R.id.bonus_money).getParent();
		for (int i = 0; i < hint.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, hint.getChildAt(i).getVisibility());
		}

		// Each row pairs an input with its refusal: empty, 500 below the 1000 minimum, 1500 not a
		// multiple of 1000, 501000 over the 500000 maximum.
		String[][] refused = { { "", "购买金额不能为空" }, { "500", "起购金额必须大于或等于1000.0" },
				{ "1500", "购买金额必须是1000.0的整数倍" }, { "501000", "购买金额最大值为500000.0" } };
		for (String[] r : refused) {
			Host.type(home, R.id.input_money, r[0]);
			Host.click(home, R.id.cunqian_btn);
			assertEquals(r[1], Host.toast());
			// No screen is started for any refused amount.
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void payInfoChoosesRedPacketsChecksThePasswordAndPaysThroughToSuccess() {
		ActivityController<HomeActivity> c = Host.launch();
		HomeActivity home = c.get();
		// Host.newCustomer leaves home behind other screens, so resuming it triggers the order.
		Host.newCustomer(home);
		resume(c);
		// the first-deposit path: the order (default amount) is created on return to 存钱
		Activity payInfo = Host.next(home);
		assertEquals("5000.00", Host.text(payInfo, R.id.amount));
		assertEquals("6.0", Host.text(payInfo, R.id.rate));
		assertEquals("1.0", Host.text(payInfo, R.id.extra_rate));
		// 5000 gets a 10 red packet: 5000 − 10 = 4990.00.
		assertEquals("-10.00", Host.text(payInfo, R.id.dikou_amount));
		assertEquals("4990.00", Host.text(payInfo, R.id.pay_amount));

		// the red-packet list: the chosen one unchosen, then chosen again
		Host.click(payInfo, R.id.dikou_layout);
		ListView bonuses = (ListView) payInfo.findViewById(R.id.bonus_list);
		assertEquals(View.VISIBLE, bonuses.getVisibility());
		// Two red packets are offered.
		assertEquals(2, bonuses.getAdapter().getCount());
		// Row 0 is the one already chosen; picking it unchooses it and hides the list, so the full
		// 5000.00 is due.
		Host.pick(bonuses, 0);
		assertEquals(View.GONE, bonuses.getVisibility());
		assertEquals("5000.00", Host.text(payInfo, R.id.pay_amount));
		Host.click(payInfo, R.id.dikou_layout);
		// Picking row 0 again restores −10.00 and 4990.00.
		Host.pick(bonuses, 0);
		assertEquals("-10.00", Host.text(payInfo, R.id.dikou_amount));
		assertEquals("4990.00", Host.text(payInfo, R.id.pay_amount));

		// refusals: no password, unticked agreement, a wrong password (stand-in; entry cleared)
		Host.click(payInfo, R.id.pay_btn);
		assertEquals("支付密码不能为空", Host.toast());
		// This tap unticks the agreement, so even with a password the payment is refused; the
		// second tap ticks it again.
		Host.click(payInfo, R.id.agreement_image);
		Host.type(payInfo, R.id.input_password, "123456");
		Host.click(payInfo, R.id.pay_btn);
		assertEquals("必须同意相关协议", Host.toast());
		Host.click(payInfo, R.id.agreement_image);
		Host.type(payInfo, R.id.input_password, "654321");
		Host.click(payInfo, R.id.pay_btn);
		// A wrong password clears the entry and starts no screen.
		assertEquals("交易密码错误", Host.toast());
		assertEquals("", Host.text(payInfo, R.id.input_password));
		assertNull(shadowOf(payInfo).getNextStartedActivity());

		// the agreement link (no product block) and 忘记密码
		Host.click(payInfo, R.id.agreement);
		// The agreement link opens ProductInfoActivity with its product block GONE.
		Activity product = Host.next(payInfo);
		assertEquals(ProductInfoActivity.class, product.getClass());
		assertEquals(View.GONE, product.findViewById(R.id.product_info_layout).getVisibility());
		Host.click(payInfo, R.id.forget_password);
		// 忘记密码 starts CheckUserInfoActivity; started() removes that start.
		assertEquals(CheckUserInfoActivity.class, started(payInfo));

		// the right password: the pay page, posted with the order's pay number and amount
		Host.type(payInfo, R.id.input_password, "123456");
		Host.click(payInfo, R.id.pay_btn);
		Activity pay = Host.next(payInfo);
		// The order screen finishes once the pay screen opens.
		assertTrue(payInfo.isFinishing());
		String transNo = pay.getIntent().getStringExtra(PayActivity.TRANS_NO);
		String postData = pay.getIntent().getStringExtra(PayActivity.POST_DATA);
		// POST_DATA begins with the order's trans_no followed by its pay_no.
		assertTrue(postData.startsWith("trans_no=" + transNo + "&pay_no="));
		// Loads the pay page from Host.server with the same query to check it shows the 4990.00
		// due.
		String page = HttpUtil.get(pay.getIntent().getStringExtra(PayActivity.PAY_URL) + "?" + postData);
		assertTrue(page, page.contains("4990.00 元"));

		// the page's calls come on the WebView's own thread
		PayActivity.JsToJava js = bridge(pay);
		// Called off the main thread as the WebView would; ToastUtil posts the toast to the main
		// Looper, and run settles before the check.
		run(() -> js.followWblc());
		assertEquals("微信公众号已经复制到剪切板", Host.toast());
		assertFalse(clip().isEmpty());
		// Host.server marks the order paid before the page reports success.
		Host.server.confirmPayment(transNo);
		run(() -> js.paySucc(transNo));
		Activity success = Host.next(pay);
		assertTrue(pay.isFinishing());
		// The value date is tomorrow; the next two dates are 90 and 91 days after it.
		LocalDate value = LocalDate.now().plusDays(1);
		assertEquals(value.toString(), Host.text(success, R.id.pay_time_1));
		assertEquals(value.plusDays(90).toString(), Host.text(success, R.id.pay_time_2));
		assertEquals(value.plusDays(91).toString(), Host.text(success, R.id.pay_time_3));
		// 5000 × 7% × 90/365 = 86.301 shows as "86.30", computed on the full 5000 rather than the
		// 4990 paid.
		assertEquals("86.30", Host.text(success, R.id.amount));

		// the WeChat row, then the share popup's four targets with the "pay" share text
		Host.click(success, R.id.we_chart_layout);
		assertEquals("微信公众号已经复制到剪切板", Host.toast());
		// The expected text is the share text stored under "pay" in WblcSetting.
		String text = new WblcSetting(success).getShareTexts().get("pay").getText();
		String[] platforms = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME };
		int[] targets = { R.id.weixin, R.id.pengyou, R.id.qq, R.id.kongjian };
		// The log is cleared so the i-th ShareSDK entry belongs to the i-th target.
		ShadowLog.clear();
		for (int i = 0; i < 4; i++) {
			// The popup is opened again each round because a target tap dismisses it.
			Host.click(success, R.id.friends_layout);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(targets[i]).performClick();
			assertFalse(popup.isShowing());
			String shared = ShadowLog.getLogsForTag("ShareSDK").get(i).msg;
			// Each entry must start with the platform's NAME and " {" and contain the pay share
			// text.
			assertTrue(shared, shared.startsWith(platforms[i] + " {") && shared.contains("text=" + text));
		}
		// close: the pay screens close and the app shows the passbook
		Host.click(success, R.id.close_btn);
		// Closing finishes the success screen and switches home to the 存折 tab.
		assertTrue(success.isFinishing());
		assertTrue(((RadioButton) home.findViewById(R.id.rb_cunzhe)).isChecked());

		// the deposit is in the ticker of a fresh start
		home = Host.launch().get();
		// 5000 ms lets the ticker come round to the new deposit.
		idle(5000);
		// A masked mobile like 1dd****dddd, then 刚刚存入 and a whole amount in 元.
		assertTrue(Host.text(home, R.id.broadcast).matches("1\\d\\d\\*{4}\\d{4} 刚刚存入 \\d+ 元"));
	}

	@Test
	public void payScreensAbortFailCountDownAndTimeOut() throws Exception {
		ActivityController<HomeActivity> c = Host.launch();
		HomeActivity home = c.get();
		Host.newCustomer(home);
		resume(c);

		// back on the order screen aborts the order
		Activity payInfo = Host.next(home);
		// The order screen carries the order number under the transNo extra.
		String transNo = payInfo.getIntent().getStringExtra("transNo");
		// While the order screen is open, prolong answers S00000.
		assertEquals("S00000", call("/api/v1/transactions/prolong.json", transNo).getRtnCode());
		Host.click(payInfo, R.id.back_image);
		assertTrue(payInfo.isFinishing());
		// After the back arrow the same call answers E20002, so the abort reached Host.server.
		assertEquals("E20002", call("/api/v1/transactions/prolong.json", transNo).getRtnCode());

		// the pay screen's back arrow closes it
		Activity pay = payScreen(c);
		// Each payScreen call creates a new 5000 order and opens its pay screen.
		Host.click(pay, R.id.back_image);
		assertTrue(pay.isFinishing());

		// payFail: the failure screen with the page's title and message
		pay = payScreen(c);
		PayActivity.JsToJava js = bridge(pay);
		// payFail's title and message show unchanged on the failure screen.
		run(() -> js.payFail("支付失败", "银行卡余额不足"));
		Activity failure = Host.next(pay);
		assertEquals(PayFailureActivity.class, failure.getClass());
		assertEquals("支付失败", Host.text(failure, R.id.err_title));
		assertEquals("银行卡余额不足", Host.text(failure, R.id.err_msg));

		// prolong starts the countdown; at its end the pay screens close
		pay = payScreen(c);
		// Reflection reads the private countdownLen; more than 14 × 60 = 840 shows the countdown
		// started with the time prolong gave.
		java.lang.reflect.Field left = PayActivity.class.getDeclaredField("countdownLen");
		left.setAccessible(true);
		assertTrue(left.getInt(pay) > 14 * 60);
		// Zero makes the countdown end on its next tick; Host.waitFor polls until the screen
		// finishes.
		left.setInt(pay, 0);
		Activity counting = pay;
		Host.waitFor(() -> counting.isFinishing());

		// an order that timed out before its pay screen: the timeout dialog, then the screens close
		payInfo = order(c, "5000");
		Host.type(payInfo, R.id.input_password, "123456");
		Host.click(payInfo, R.id.pay_btn);
		// Host.server is moved a day ahead before the pay screen opens, so it finds the order
		// timed out; finally moves it back even if Host.next fails, so later steps keep the normal
		// date.
		Host.server.shiftDays(1);
		try {
			pay = Host.next(payInfo);
		} finally {
			Host.server.shiftDays(-1);
		}
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单等待支付超时", shadowOf(dialog).getMessage());
		// The dialog's positive button closes the pay screens.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(pay.isFinishing());
	}

	/** Runs r on a thread of its own, as a WebView calls its bridge, and waits for it. */
	static void run(Runnable r) {
		// A bare thread, not the main Looper, as the WebView calls its bridge.
		Thread t = new Thread(r);
		t.start();
		try {
			// join waits for the bridge call to return, so the toasts and starts it posted exist
			// before Host.settle runs them.
			t.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		Host.settle();
	}
}
