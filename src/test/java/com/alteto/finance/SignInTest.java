/*
 * Signs a user in through RegisterActivity and out again, driving the screens through Host and
 * checking toasts, prefs, the session and which screens start or finish. The first test walks the
 * input checks in the order the app applies them, then uses the SMS code the test server issued,
 * then restarts the app. The second follows where a sign-in from 存钱 leads as the account gains a
 * card and then a trade password, signing out in between. The third makes the token expire by
 * signing the same number in a second time outside the app.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;

import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.Request;
import com.alteto.finance.user.RegisterActivity;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Signing in by SMS code (RegisterActivity) and signing out (the account screen's button, an expired token). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * The refusal is read from the most recent toast, so the check passes only if this click
	 * raised that text or the latest toast already held it; the steps below change the input so
	 * each message differs from the one before.
	 */
	static void refused(Activity activity, int button, String message) {
		Host.click(activity, button);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * 存钱 is judged by its tab's radio button being checked, not by which fragment is shown.
	 */
	static boolean onDepositTab(HomeActivity home) {
		return ((RadioButton) home.findViewById(R.id.rb_cunqian)).isChecked();
	}

	/**
	 * Opens 我的 and then its account entry; the user must already be signed in, since signed out
	 * the 我的 tab starts RegisterActivity instead, as the first test shows.
	 */
	static Activity accountScreen(HomeActivity home) {
		Host.click(home, R.id.rb_mine);
		Host.click(home, R.id.my_account);
		return Host.next(home);
	}

	@Test
	public void signInChecksItsInputAndCodeThenClosesFromTheMineTabAndSurvivesARestart() {
		// A launch with no stored sign-in, so tapping 我的 starts RegisterActivity.
		HomeActivity home = Host.launch().get();
		Host.click(home, R.id.rb_mine);
		Activity register = Host.next(home);
		assertTrue(register instanceof RegisterActivity);
		// Each message shows only once every earlier check passes: empty number, invalid number,
		// empty code, code not six digits, agreement not accepted.
		refused(register, R.id.next_btn, "手机号码不能为空");
		refused(register, R.id.get_verification_code_btn, "手机号码不能为空");
		// A ten-digit number is refused by both buttons as invalid.
		Host.type(register, R.id.mobile, "2390000000");
		refused(register, R.id.next_btn, "手机号码不合法");
		refused(register, R.id.get_verification_code_btn, "手机号码不合法");
		String mobile = Host.newMobile();
		Host.type(register, R.id.mobile, mobile);
		refused(register, R.id.next_btn, "验证码不能为空");
		Host.type(register, R.id.verification_code, "12345");
		refused(register, R.id.next_btn, "验证码必须为6位数字");
		Host.type(register, R.id.verification_code, "123456");
		// The agreement image toggles acceptance: this tap clears it, and the next tap sets it
		// again.
		Host.click(register, R.id.agreement_image);
		refused(register, R.id.next_btn, "必须同意平台服务协议");
		Host.click(register, R.id.agreement_image);
		Host.click(register, R.id.agreement);
		Activity agreement = Host.next(register);
		assertTrue(agreement instanceof AgreementActivity);
		// The service agreement is loaded from the test server's base URL.
		assertEquals(Host.server.url() + "/pmd/agreements/service.html",
				shadowOf((WebView) agreement.findViewById(R.id.agreement_web)).getLastLoadedUrl());

		// the code is sent, the countdown runs
		Host.click(register, R.id.get_verification_code_btn);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		final Button codeButton = (Button) register.findViewById(R.id.get_verification_code_btn);
		// The countdown runs on a timer, so the test polls until the button is disabled and shows
		// 59 seconds left, rather than checking once.
		Host.waitFor(() -> !codeButton.isEnabled() && "59秒后重新获取".equals(codeButton.getText().toString()));
		String code = Host.server.lastCaptcha(mobile);
		// Changes only the first digit, so the code stays six digits but is wrong: 482913 becomes
		// 082913, and 082913 becomes 182913.
		Host.type(register, R.id.verification_code, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
		refused(register, R.id.next_btn, "验证码错误");
		// A wrong code leaves the session signed out.
		assertFalse(SessionManager.getInstance(home).loggedin());

		// the right code: signed in, and from the 我的 tab the screen closes even without a card
		Host.type(register, R.id.verification_code, code);
		// The right code signs in; opened from 我的, the screen only finishes and starts no card
		// screen.
		Host.click(register, R.id.next_btn);
		assertTrue(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());
		SessionManager session = SessionManager.getInstance(home);
		assertTrue(session.loggedin());
		// The number, token and customer number are stored in prefs and match the session.
		assertEquals(mobile, PrefUtil.getString(home, "mobile_no"));
		assertEquals(session.getUserToken(), PrefUtil.getString(home, "token"));
		assertEquals(session.getCustNo(), PrefUtil.getString(home, "cust_no"));
		// The push alias is set to the customer number, as the last JPush log entry shows.
		assertEquals("alias " + session.getCustNo(), ShadowLog.getLogsForTag("JPush").get(ShadowLog.getLogsForTag("JPush").size() - 1).msg);

		// a restart keeps the user signed in: the 我的 tab opens on the user
		home = Host.launch().get();
		Host.click(home, R.id.rb_mine);
		assertNull(shadowOf(home).getNextStartedActivity());
		// The number is shown masked, keeping the first three and last four digits: 13800001234
		// shows as 138****1234.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), Host.text(home, R.id.mobile));
	}

	@Test
	public void depositSignInRoutesByCardAndTradePasswordAndTheLogoutButtonSignsOut() {
		HomeActivity home = Host.launch().get();
		String mobile = Host.newMobile();
		// Signing in from 存钱 continues toward a deposit: with no card yet, the next screen is
		// BindBankActivity, and after binding it is SetPasswordActivity.
		Host.click(home, R.id.cunqian_btn);
		Activity register = Host.next(home);
		Host.signIn(register, mobile);
		Activity bindBank = Host.next(register);
		assertTrue(bindBank instanceof BindBankActivity);
		// The id and card numbers are built from the mobile's digits (its last three, and all
		// digits from the third on), so each new number gives its own card.
		Host.bindCard(bindBank, "李四", Host.idNumber("11010119850505" + mobile.substring(8)), Host.cardNumber("622848" + mobile.substring(2)), mobile);
		assertTrue(Host.next(bindBank) instanceof SetPasswordActivity);

		// logging out, confirmed: prefs and session cleared, the open screens closed, back on 存钱, settings synced again
		Activity account = accountScreen(home);
		Host.click(account, R.id.logout_btn);
		// Confirms the logout dialog; settle then lets the sign-out's messages and requests run
		// before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// Every screen opened since signing in is closed, not just the account screen.
		assertTrue(account.isFinishing() && bindBank.isFinishing() && register.isFinishing());
		assertNull(PrefUtil.getString(home, "token"));
		assertNull(PrefUtil.getString(home, "mobile_no"));
		assertFalse(SessionManager.getInstance(home).loggedin());
		assertTrue(onDepositTab(home));
		// The settings are fetched again after signing out, so setting_json holds z_activities
		// once more.
		assertTrue(PrefUtil.getString(home, "setting_json").contains("z_activities"));

		// a card but no trade password: on to SetPasswordActivity; set during a deposit, back to 存钱
		Host.click(home, R.id.cunqian_btn);
		// The same number again: the card is now bound, so the next screen is SetPasswordActivity.
		register = Host.next(home);
		Host.signIn(register, mobile);
		Activity setPassword = Host.next(register);
		assertTrue(setPassword instanceof SetPasswordActivity);
		// Setting the password during a deposit closes the check screen, SetPasswordActivity and
		// RegisterActivity, and starts nothing further.
		Activity check = Host.setTradePassword(setPassword, "123456");
		assertTrue(check.isFinishing() && setPassword.isFinishing() && register.isFinishing());
		assertNull(shadowOf(check).getNextStartedActivity());
		assertTrue(onDepositTab(home));

		// both: signing in closes
		Host.click(accountScreen(home), R.id.logout_btn);
		// Signed out again. With both a card and a trade password on the account, signing in from
		// 存钱 only finishes RegisterActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Host.click(home, R.id.cunqian_btn);
		register = Host.next(home);
		Host.signIn(register, mobile);
		assertTrue(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void anExpiredTokenSignsOutAndClosesOpenScreens() {
		HomeActivity home = Host.launch().get();
		String mobile = Host.newCustomer(home);
		// The account screen is opened while the token is still valid, so its closing can be
		// checked.
		Activity account = accountScreen(home);
		// the same mobile signs in on another device: this one's token expires at the stand-in
		Map<String, String> pa = new HashMap<String, String>();
		pa.put("mobile_no", mobile);
		pa.put("sms_type", "signin");
		// Sends the same parameters Request builds for the app, first for a code and then for the
		// sign-in, synchronously, so the server has the new sign-in before the next request.
		HttpUtil.postSync("https://app.example/api/v1/captchas/send.json", new Request(home, pa).getParams());
		pa.put("captcha", Host.server.lastCaptcha(mobile));
		HttpUtil.postSync("https://app.example/api/v1/users/sign_in.json", new Request(home, pa).getParams());

		// Toggling the push setting sends a request with the old token; the reply leads to the
		// toast, the sign-out and the return to 存钱 checked below.
		account.findViewById(R.id.checkBox_push_flag).performClick();
		Host.settle();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFinishing());
		assertNull(PrefUtil.getString(home, "token"));
		assertFalse(SessionManager.getInstance(home).loggedin());
		assertTrue(onDepositTab(home));
		assertTrue(PrefUtil.getString(home, "setting_json").contains("z_activities"));
	}
}
