/*
 * Robolectric tests that drive the bank-card binding screen and the trade-password screens through
 * the Host helpers. The binding test checks each refusal toast in field order, the bank popup, the
 * city list's filter and result, and the masked values stored in prefs and shown after a restart.
 * The password test checks the six-digit entry, the confirmation mismatch and the success screen
 * closing the whole chain. Each test starts from Host.launch and a new mobile, and every later
 * step depends on the screen Host.next returned before it.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alteto.finance.pay.CityListActivity;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.user.AlertPwdSuccessActivity;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.user.SetPasswordCheckActivity;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Binding a bank card (BindBankActivity, CityListActivity) and setting the trade password. */
@RunWith(RobolectricTestRunner.class)
public class BindCardTest {

	/**
	 * Delegates to SignInTest.refused with R.id.ok_btn, the button every refusal in this class is
	 * checked against.
	 */
	static void refused(Activity activity, String message) {
		SignInTest.refused(activity, R.id.ok_btn, message);
	}

	@Test
	public void bindingChecksEachFieldPicksBankAndCityThenStoresMaskedValues() {
		// A fresh launch with no session, so 存钱 leads to registration first.
		HomeActivity home = Host.launch().get();
		String mobile = Host.newMobile();
		Host.click(home, R.id.cunqian_btn);
		Activity register = Host.next(home);
		Host.signIn(register, mobile);
		Activity bind = Host.next(register);
		// The id prefix is 14 characters plus the last three of the mobile, 17 in all before
		// Host.idNumber; the card prefix is 6 plus 9 mobile digits, so both vary with the new
		// mobile.
		String id = Host.idNumber("44030419881212" + mobile.substring(8));
		String card = Host.cardNumber("622848" + mobile.substring(2));

		// Refusals come in field order: each field filled moves the check on to the next empty
		// one.
		refused(bind, "姓名不能为空");
		Host.type(bind, R.id.name, "王五");
		refused(bind, "身份证号不能为空");
		// The last character is replaced by '2' if it was '1' and by '1' otherwise, so it always
		// differs from the valid check character.
		Host.type(bind, R.id.id_card_no, id.substring(0, 17) + (id.charAt(17) == '1' ? "2" : "1"));
		refused(bind, "身份证号码不合法");
		Host.type(bind, R.id.id_card_no, id);
		refused(bind, "银行卡号不能为空");
		// Keeps the first 15 digits and swaps the digit at index 15 between '9' and '0' or '9', so
		// it never matches the valid card digit.
		Host.type(bind, R.id.bank_no, card.substring(0, 15) + (card.charAt(15) == '9' ? "0" : "9"));
		refused(bind, "银行卡号码不合法");
		Host.type(bind, R.id.bank_no, card);
		refused(bind, "开户行不能为空");

		// the bank popup lists the stand-in's banks; a pick fills the bank
		Host.click(bind, R.id.bank_layout);
		// The bank list lives in a PopupWindow, found through Robolectric's record of the latest
		// popup on the application.
		ListView banks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bank_list);
		// Four banks are offered; row 1 is 建设银行.
		assertEquals(4, banks.getAdapter().getCount());
		Host.pick(banks, 1);
		assertEquals("建设银行", Host.text(bind, R.id.bank_name));

		// the city list filters by name or pinyin prefix; a pick returns name and code
		Host.click(bind, R.id.city_layout);
		// Tapping the city row opens CityListActivity for a result.
		Activity cities = Host.next(bind);
		assertTrue(cities instanceof CityListActivity);
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		// Five rows unfiltered; "杭" leaves 1 and "SH" leaves 2, and row 1 of those two is 深圳.
		assertEquals(5, list.getAdapter().getCount());
		Host.type(cities, R.id.search_edit, "杭");
		assertEquals(1, list.getAdapter().getCount());
		Host.type(cities, R.id.search_edit, "SH");
		assertEquals(2, list.getAdapter().getCount());
		Host.pick(list, 1);
		ShadowActivity city = shadowOf(cities);
		// Picking a city finishes the list with its result.
		assertTrue(cities.isFinishing());
		assertEquals("5840", city.getResultIntent().getStringExtra("city_id"));
		// receiveResult passes the list's result intent to bind's onActivityResult as the system
		// would on return.
		shadowOf(bind).receiveResult(cities.getIntent(), city.getResultCode(), city.getResultIntent());
		assertEquals("深圳", Host.text(bind, R.id.bank_city));

		refused(bind, "银行预留手机号不能为空");
		// Seven digits are refused as an invalid mobile.
		Host.type(bind, R.id.bank_mobile, "1390000");
		refused(bind, "手机号码不合法");
		Host.type(bind, R.id.bank_mobile, mobile);
		refused(bind, "验证码不能为空");
		Host.click(bind, R.id.check_code_btn);
		// The time is taken between two taps, and Host.assertOneCountdown checks a single
		// countdown measured from it.
		long tap = System.currentTimeMillis();
		Host.click(bind, R.id.check_code_btn);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		Host.assertOneCountdown(bind, R.id.check_code_btn, tap);
		// A five-digit code is refused.
		Host.type(bind, R.id.check_code, "12345");
		refused(bind, "验证码不合法");
		// Host.server reports the code it last sent to this mobile.
		Host.type(bind, R.id.check_code, Host.server.lastCaptcha(mobile));
		Host.click(bind, R.id.ok_btn);
		// A valid binding moves on to setting the trade password.
		assertTrue(Host.next(bind) instanceof SetPasswordActivity);
		// Leaving the binding screen stops its code countdown.
		Host.assertCountdownStopsOnLeaving(bind, R.id.check_code_btn);

		// masked values and the bank name are stored, and read back after a restart
		String maskedId = id.substring(0, 6) + "******" + id.substring(14);
		// For an 18-character id and a 16-digit card, each mask keeps the first 6 and the last 4
		// with six stars between.
		String maskedCard = card.substring(0, 6) + "******" + card.substring(12);
		assertEquals(maskedId, PrefUtil.getString(home, "certNo"));
		assertEquals(maskedCard, PrefUtil.getString(home, "bankNo"));
		assertEquals("建设银行", PrefUtil.getString(home, "bankName"));
		// The bank mobile keeps its first 3 and, for 11 digits, last 4 with four stars between.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), PrefUtil.getString(home, "bankMobile"));
		// A fresh launch reads the stored values back from prefs.
		home = Host.launch().get();
		Activity account = SignInTest.accountScreen(home);
		assertEquals(maskedId, Host.text(account, R.id.id_card));
		// The account row joins bank name and masked card with two spaces.
		assertEquals("建设银行  " + maskedCard, Host.text(account, R.id.bank));
	}

	@Test
	public void tradePasswordNeedsTheSameSixDigitsThenShowsSuccessAndSurvivesARestart() {
		HomeActivity home = Host.launch().get();
		String mobile = Host.newMobile();
		// The 我的 tab without a session leads to sign-in.
		Host.click(home, R.id.rb_mine);
		Host.signIn(Host.next(home), mobile);
		Activity account = SignInTest.accountScreen(home);
		Host.click(account, R.id.bind_bank_layout);
		Activity bind = Host.next(account);
		// Host.bindCard fills and submits every binding field with these values.
		Host.bindCard(bind, "赵六", Host.idNumber("32010219790303" + mobile.substring(8)), Host.cardNumber("621700" + mobile.substring(2)), mobile);
		Activity setPassword = Host.next(bind);

		// Five digits do not advance the screen.
		Host.type(setPassword, R.id.input_password, "12345");
		assertNull(shadowOf(setPassword).getNextStartedActivity());
		// The sixth digit advances to the confirmation screen by itself, with no button tap.
		Host.type(setPassword, R.id.input_password, "123456");
		Activity check = Host.next(setPassword);
		assertTrue(check instanceof SetPasswordCheckActivity);
		SignInTest.refused(check, R.id.ok_btn, "密码不能为空");
		// The last two digits swapped make a mismatch, and the field is then cleared.
		Host.type(check, R.id.input_password, "123465");
		SignInTest.refused(check, R.id.ok_btn, "两次输入的密码不一致");
		assertEquals("", Host.text(check, R.id.input_password));
		Host.type(check, R.id.input_password, "123456");
		Host.click(check, R.id.ok_btn);

		Activity success = Host.next(check);
		assertTrue(success instanceof AlertPwdSuccessActivity);
		assertEquals("密码设置成功", Host.text(success, R.id.result_des));
		// OK on the success screen closes all five screens of the chain; each class name labels
		// its own assertion.
		Host.click(success, R.id.ok_btn);
		for (Activity a : new Activity[] {success, check, setPassword, bind, account}) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}

		// After Host.reset a new SessionManager still reports the trade password, so it was
		// persisted.
		Host.reset();
		assertTrue(SessionManager.getInstance(home).isHasTradePwd());
	}
}
