/*
 * Robolectric tests cover the 我的 tab and the account screens behind it, run against Host's test
 * server. Each test starts from freshInstall or from customer(). customer() registers an account
 * on one launch, then signs that mobile in on a fresh install and keeps it in the mobile field.
 * id() and the card numbers are derived from that field. open clicks an entry and returns the
 * started activity. tap resets the toast record before clicking, so its result belongs to that
 * click. The tests check masking of mobile, ID and card numbers, the push flag, mobile and
 * trade-password changes, password recovery, the manager lookup and recommendations.
 */
package com.alteto.finance;

import static com.alteto.finance.Host.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RadioButton;

import com.alteto.finance.about.AboutActivity;
import com.alteto.finance.action.MyActionActivity;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.usercenter.*;
import com.alteto.finance.user.*;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab and the account screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/** A customer with card and trade password 123456, signed in again on a fresh install. */
	HomeActivity customer() {
		// newCustomer runs on a separately launched HomeActivity; the mobile it returns is kept so
		// that id() and the card derivations match this account.
		mobile = newCustomer(launch().get());
		HomeActivity home = freshInstall();
		signInFromMine(home, mobile);
		return home;
	}

	/**
	 * id() and the card numbers use its last digits, so it must be set, by customer() or the test,
	 * before they are called.
	 */
	String mobile;

	/**
	 * Returns the activity next yields after clicking the view with the given id on from.
	 */
	static Activity open(Activity from, int id) {
		click(from, id);
		return next(from);
	}

	@Test
	public void mineTabSignsInFirstThenEachEntryOpensItsScreen() {
		HomeActivity home = freshInstall();
		click(home, R.id.rb_mine);
		// Signed out, tapping 我的 leaves 存钱 checked and opens the register screen instead.
		assertTrue(((RadioButton) home.findViewById(R.id.rb_cunqian)).isChecked());
		Activity register = next(home);
		assertTrue(register instanceof RegisterActivity);
		String mobile = newMobile();
		signIn(register, mobile);
		assertTrue(register.isFinishing());
		click(home, R.id.rb_mine);
		// Masking keeps the first three and last four digits: 13912345678 shows as 139****5678.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(home, R.id.mobile));
		assertEquals("客户编号：" + PrefUtil.getString(home, "cust_no"), text(home, R.id.cust_no));
		// ids and screens are parallel arrays; the entry at index i must open screens[i].
		int[] ids = { R.id.my_account, R.id.my_message, R.id.my_manager, R.id.my_recommend, R.id.my_action, R.id.about };
		Class<?>[] screens = { MyAccountInfoActivity.class, MyMessageActivity.class, MyFinanceMgrActivity.class,
				RecommendHistoryActivity.class, MyActionActivity.class, AboutActivity.class };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(screens[i], open(home, ids[i]).getClass());
		}
	}

	@Test
	public void accountInfoShowsTheMaskedCardOrTheBindRowAndKeepsThePushFlag() {
		HomeActivity home = customer();
		// Both numbers embed this mobile's digits, so every customer's details differ; the checks
		// below cut them at fixed offsets: ID 6 shown, 8 starred, rest from 14; card 6 shown, 6
		// starred, rest from 12.
		String id = idNumber("31010119900101" + mobile.substring(8));
		String card = cardNumber("622202" + mobile.substring(2));
		Activity info = open(home, R.id.my_account);
		assertEquals("*三", text(info, R.id.name));
		assertEquals(id.substring(0, 6) + "********" + id.substring(14), text(info, R.id.id_card));
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(info, R.id.mobile));
		assertEquals("工商银行  " + card.substring(0, 6) + "******" + card.substring(12), text(info, R.id.bank));
		assertTrue(shown(info, R.id.alert_pwd_layout) && shown(info, R.id.forget_pwd_layout) && shown(info, R.id.exchange));
		assertFalse(shown(info, R.id.set_pwd_layout) || shown(info, R.id.bind_bank_layout));
		// Each click toggles the flag with its own toast; the third click leaves it on, and a new
		// launch must still show it checked, so the flag outlives the activity.
		click(info, R.id.checkBox_push_flag);
		assertEquals("开启接收消息推送", toast());
		click(info, R.id.checkBox_push_flag);
		assertEquals("关闭接收消息推送", toast());
		click(info, R.id.checkBox_push_flag);
		home = launch().get();
		click(home, R.id.rb_mine);
		assertTrue(((android.widget.CompoundButton) open(home, R.id.my_account).findViewById(R.id.checkBox_push_flag)).isChecked());

		// no card yet: the bind-card row only; bound without a trade password: the set-password row
		home = freshInstall();
		// A second account on a fresh install has no card: only the bind row shows, and the mobile
		// row is hidden as well.
		signInFromMine(home, mobile = newMobile());
		info = open(home, R.id.my_account);
		assertTrue(shown(info, R.id.bind_bank_layout));
		assertFalse(shown(info, R.id.bank_info_layout) || shown(info, R.id.password_title) || shown(info, R.id.exchange));
		assertFalse(info.findViewById(R.id.mobile).isShown());
		Activity bind = open(info, R.id.bind_bank_layout);
		assertTrue(bind instanceof BindBankActivity);
		bindCard(bind, "李四", idNumber("11010119850101" + mobile.substring(8)), cardNumber("622203" + mobile.substring(2)), mobile);
		// The screen bindCard leads to is finished, and onResume is called by hand so the info
		// screen rebuilds its rows as if the user had returned.
		next(bind).finish();
		((MyAccountInfoActivity) info).onResume();
		assertTrue(shown(info, R.id.bank_info_layout) && shown(info, R.id.set_pwd_layout));
		assertFalse(shown(info, R.id.bind_bank_layout) || shown(info, R.id.alert_pwd_layout) || shown(info, R.id.forget_pwd_layout));
		assertTrue(open(info, R.id.set_pwd_layout) instanceof SetPasswordActivity);
	}

	/** Clicks and returns the toast; "null" when none shows. */
	static String tap(Activity a, int id) {
		// Resetting first keeps an earlier toast from being returned; String.valueOf turns a
		// missing toast into the text null.
		ShadowToast.reset();
		click(a, id);
		return String.valueOf(toast());
	}

	/**
	 * The ID number customer()'s account was created with, rebuilt from the current mobile.
	 */
	String id() {
		return idNumber("31010119900101" + mobile.substring(8));
	}

	@Test
	public void changingTheMobileChecksTheIdentityAndSignsInWithTheNewNumber() {
		HomeActivity home = customer();
		String custNo = PrefUtil.getString(home, "cust_no");
		Activity info = open(home, R.id.my_account);
		Activity alert = open(info, R.id.exchange);
		assertFalse(info.isFinishing());
		// Each tap gets one further field in order: name, ID present, ID valid (17 digits fails),
		// password present, six digits. The server then checks name and ID before the trade
		// password.
		assertEquals("姓名不能为空", tap(alert, R.id.next_btn));
		type(alert, R.id.real_name, "李四");
		assertEquals("身份证号码不能为空", tap(alert, R.id.next_btn));
		type(alert, R.id.id_no, id().substring(0, 17));
		assertEquals("身份证号码不合法", tap(alert, R.id.next_btn));
		type(alert, R.id.id_no, id());
		assertEquals("密码不能为空", tap(alert, R.id.next_btn));
		type(alert, R.id.trade_password, "12345");
		assertEquals("密码必须为6位数字", tap(alert, R.id.next_btn));
		type(alert, R.id.trade_password, "123456");
		assertEquals("身份信息不正确", tap(alert, R.id.next_btn));
		type(alert, R.id.real_name, "张三");
		type(alert, R.id.trade_password, "654321");
		assertEquals("交易密码错误", tap(alert, R.id.next_btn));
		type(alert, R.id.trade_password, "123456");
		Activity step2 = open(alert, R.id.next_btn);
		assertEquals("手机号码不能为空", tap(step2, R.id.get_verification_code_btn));
		type(step2, R.id.mobile, "1391234567");
		assertEquals("手机号码不合法", tap(step2, R.id.get_verification_code_btn));
		type(step2, R.id.mobile, mobile);
		// The customer's own mobile is refused as already in use.
		assertEquals("该手机号已被使用", tap(step2, R.id.get_verification_code_btn));
		String newMobile = newMobile();
		type(step2, R.id.mobile, newMobile);
		// Time of the tap, against which assertOneCountdown checks the button's countdown.
		long tap = System.currentTimeMillis();
		assertEquals("验证码已发送，请注意查收", tap(step2, R.id.get_verification_code_btn));
		assertOneCountdown(step2, R.id.get_verification_code_btn, tap);
		// Chooses a code certain to differ from the one sent: 111111 if the real code is 000000,
		// otherwise 000000.
		type(step2, R.id.verification_code, "000000".equals(server.lastCaptcha(newMobile)) ? "111111" : "000000");
		assertEquals("验证码错误", tap(step2, R.id.next_btn));
		type(step2, R.id.verification_code, server.lastCaptcha(newMobile));
		Activity done = open(step2, R.id.next_btn);
		assertTrue(done instanceof AlertMobileSuccessActivity);
		click(done, R.id.ok_btn);
		// OK on the success screen closes the whole chain back to home, and the countdown must
		// stop once step two leaves.
		assertTrue(done.isFinishing() && step2.isFinishing() && alert.isFinishing() && info.isFinishing());
		assertCountdownStopsOnLeaving(step2, R.id.get_verification_code_btn);
		assertEquals(newMobile.substring(0, 3) + "****" + newMobile.substring(7), text(open(home, R.id.my_account), R.id.mobile));

		home = freshInstall();
		signInFromMine(home, newMobile);
		// The customer number is unchanged after signing in with the new mobile, so the change
		// kept the same account.
		assertEquals("客户编号：" + custNo, text(home, R.id.cust_no));
	}

	@Test
	public void changingTheTradePasswordNeedsTheOldOneWhichThenNoLongerPays() {
		HomeActivity home = customer();
		Activity old = open(open(home, R.id.my_account), R.id.alert_pwd_layout);
		type(old, R.id.input_password, "12345");
		// This screen's digit rule uses 六位 in its toast, and a wrong password clears the field.
		assertEquals("密码必须为六位数字", tap(old, R.id.next_btn));
		type(old, R.id.input_password, "654321");
		assertEquals("交易密码错误", tap(old, R.id.next_btn));
		assertEquals("", text(old, R.id.input_password));
		type(old, R.id.input_password, "123456");
		// setTradePassword sets 222222 on the screen the correct old password opens; next returns
		// the result screen.
		Activity done = next(setTradePassword(open(old, R.id.next_btn), "222222"));
		assertEquals("密码修改成功", text(done, R.id.result_des));

		// On 存钱 the old password is now refused and the new one reaches PayActivity.
		click(home, R.id.rb_cunqian);
		Activity pay = open(home, R.id.cunqian_btn);
		type(pay, R.id.input_password, "123456");
		assertEquals("交易密码错误", tap(pay, R.id.pay_btn));
		type(pay, R.id.input_password, "222222");
		assertTrue(open(pay, R.id.pay_btn) instanceof com.alteto.finance.pay.PayActivity);
	}

	@Test
	public void forgottenTradePasswordChecksNameIdAndCardThenSetsANewOne() {
		HomeActivity home = customer();
		String card = cardNumber("622202" + mobile.substring(2));
		Activity check = open(open(home, R.id.my_account), R.id.forget_pwd_layout);
		assertEquals("姓名不能为空", tap(check, R.id.next_btn));
		type(check, R.id.real_name, "张三");
		assertEquals("身份证号码不能为空", tap(check, R.id.next_btn));
		type(check, R.id.id_no, id().substring(1));
		assertEquals("身份证号码不合法", tap(check, R.id.next_btn));
		type(check, R.id.id_no, id());
		assertEquals("银行卡号不能为空", tap(check, R.id.next_btn));
		type(check, R.id.bank_no, card.substring(1));
		assertEquals("银行卡号必须为16到19位数字", tap(check, R.id.next_btn));
		// Raising the sixteenth digit by one, wrapping 9 to 0, keeps the length and digits-only
		// form but must fail the card-number check.
		type(check, R.id.bank_no, card.substring(0, 15) + (card.charAt(15) - '0' + 1) % 10);
		assertEquals("银行卡号码不合法", tap(check, R.id.next_btn));
		// A well-formed card that is not the customer's passes the format checks and fails only
		// the identity check.
		type(check, R.id.bank_no, cardNumber("622848" + mobile.substring(2)));
		assertEquals("身份信息不正确", tap(check, R.id.next_btn));
		type(check, R.id.bank_no, card);
		Activity done = next(setTradePassword(open(check, R.id.next_btn), "333333"));
		assertEquals("密码修改成功", text(done, R.id.result_des));
		click(done, R.id.ok_btn);

		// 333333 now opens the change screen, so the recovery replaced the trade password.
		Activity old = open(open(home, R.id.my_account), R.id.alert_pwd_layout);
		type(old, R.id.input_password, "333333");
		assertTrue(open(old, R.id.next_btn) instanceof SetPasswordActivity);
	}

	@Test
	public void managerIsTheOneNearTheSignUpPlaceOrNone() {
		// With no location set, the manager for the sign-up place shows all five fields.
		HomeActivity home = freshInstall();
		signInFromMine(home, newMobile());
		Activity mgr = open(home, R.id.my_manager);
		assertEquals("王经理 理财顾问 上海市浦东新区世纪大道100号 13800000000 021-50000000", text(mgr, R.id.name) + " "
				+ text(mgr, R.id.type) + " " + text(mgr, R.id.address) + " " + text(mgr, R.id.mobile) + " " + text(mgr, R.id.tel));

		home = freshInstall();
		// With a location of 39.91, 116.46 requested before sign-in, no manager is found: a toast
		// and empty fields.
		setLocation(39.91, 116.46);
		home.mLocationClient.requestLocation();
		signInFromMine(home, newMobile());
		ShadowToast.reset();
		mgr = open(home, R.id.my_manager);
		assertEquals("暂无客户经理", toast());
		assertEquals("", text(mgr, R.id.name));
	}

	@Test
	public void recommendationsListTheInvitedUsersOrThePlaceholder() {
		HomeActivity home = freshInstall();
		signInFromMine(home, mobile = newMobile());
		Activity rec = open(home, R.id.my_recommend);
		assertTrue(shown(rec, R.id.no_history));
		assertFalse(shown(rec, R.id.recommend_list));
		String invited = newMobile();
		// The invitation ties the new mobile to this customer's number; signing in the invitee,
		// then the inviter again, makes the list show the masked invitee, 0.00 and today's date.
		server.invite(invited, PrefUtil.getString(home, "cust_no"));
		signInFromMine(home = freshInstall(), invited);
		signInFromMine(home = freshInstall(), mobile);
		rec = open(home, R.id.my_recommend);
		assertFalse(shown(rec, R.id.no_history));
		assertTrue(texts(rec), texts(rec).contains(invited.substring(0, 3) + "****" + invited.substring(7) + "\n0.00\n"
				+ java.time.LocalDate.now() + "\n"));
	}
}
