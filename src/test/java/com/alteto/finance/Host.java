package com.alteto.finance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alteto.finance.util.Constant;
import com.alteto.finance.util.PrefUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import standin.BackendServer;

/** The host's part: the stand-in server, the finance.api setting, the device location, the launcher. */
public class Host {

	public static BackendServer server;

	public static BackendServer server() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("finance.api", server.url());
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * A fresh app process on the stored prefs: the statics dropped (they outlive a test here),
	 * then ClientApp's start run again.
	 */
	public static void reset() {
		ProcessEndMessageQueue.endProcess();
		for (Class<?> c : new Class<?>[] {com.alteto.finance.session.SessionManager.class,
				com.alteto.finance.fragment.CunqianFragment.class, com.alteto.finance.fragment.CunzheFragment.class,
				com.alteto.finance.fragment.MineFragment.class}) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		RuntimeEnvironment.getApplication().onCreate();
	}

	public static ActivityController<HomeActivity> launch() {
		reset();
		server();
		setLocation(31.2304, 121.4737);
		return start();
	}

	/** The launcher starts HomeActivity in the running process. */
	public static ActivityController<HomeActivity> start() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		settle();
		return home;
	}

	/** Runs the main looper until the background tasks are done and nothing more is queued. */
	public static void settle() {
		for (int quiet = 0; quiet < 5;) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(40);
			quiet = shadowOf(Looper.getMainLooper()).isIdle()
					&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 ? quiet + 1 : 0;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most ten seconds). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the activity that {@code from} asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		settle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks row {@code position} of a list, as a tap would. */
	public static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** A mobile number no earlier test has used. */
	public static String newMobile() {
		return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L);
	}

	/** A valid 18-digit ID number (GB 11643 check digit). */
	public static String idNumber(String first17) {
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * w[i];
		}
		return first17 + "10X98765432".charAt(sum % 11);
	}

	/** A card number that passes the Luhn check. */
	public static String cardNumber(String first15) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			int d = first15.charAt(14 - i) - '0';
			sum += (i % 2 == 0) ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return first15 + (10 - sum % 10) % 10;
	}

	/** Signs in on RegisterActivity with the code the stand-in "sent" by SMS. */
	public static void signIn(Activity register, String mobile) {
		type(register, R.id.mobile, mobile);
		click(register, R.id.get_verification_code_btn);
		type(register, R.id.verification_code, server.lastCaptcha(mobile));
		click(register, R.id.next_btn);
	}

	/** Fills in BindBankActivity with a valid identity and card, picks the first bank and binds. */
	public static void bindCard(Activity bindBank, String name, String idNumber, String cardNo, String mobile) {
		type(bindBank, R.id.name, name);
		type(bindBank, R.id.id_card_no, idNumber);
		type(bindBank, R.id.bank_no, cardNo);
		click(bindBank, R.id.bank_layout);
		pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bank_list), 0);
		type(bindBank, R.id.bank_mobile, mobile);
		click(bindBank, R.id.check_code_btn);
		type(bindBank, R.id.check_code, server.lastCaptcha(mobile));
		click(bindBank, R.id.ok_btn);
	}

	/** Seconds left on a get-code button's countdown; Constant.COUNT_DOWN before its first tick. */
	static int countdown(Activity activity, int id) {
		settle();
		String t = text(activity, id);
		return t.endsWith("秒后重新获取") ? Integer.parseInt(t.replace("秒后重新获取", "")) : Constant.COUNT_DOWN;
	}

	/** After more than one tap, one countdown runs, from the last tap: a second a second. */
	public static void assertOneCountdown(Activity activity, int id, long lastTap) {
		sleep(2500);
		int gone = Constant.COUNT_DOWN - countdown(activity, id);
		assertTrue(gone + " s", gone <= (System.currentTimeMillis() - lastTap) / 1000);
	}

	/** The user leaves the screen, which the system destroys: its countdown stops (a tick under way aside). */
	public static void assertCountdownStopsOnLeaving(Activity activity, int id) {
		int left = countdown(activity, id);
		activity.finish();
		new Instrumentation().callActivityOnDestroy(activity);
		sleep(2500);
		assertTrue(countdown(activity, id) >= left - 1);
	}

	/** Types the same six digits on SetPasswordActivity and then on SetPasswordCheckActivity. */
	public static Activity setTradePassword(Activity setPassword, String pwd) {
		type(setPassword, R.id.input_password, pwd);
		Activity check = next(setPassword);
		type(check, R.id.input_password, pwd);
		click(check, R.id.ok_btn);
		return check;
	}

	/**
	 * A new user signed in through 存钱, with a bound card and the trade password 123456 (the
	 * first-deposit path); the app is back on HomeActivity.
	 */
	public static String newCustomer(HomeActivity home) {
		String mobile = newMobile();
		click(home, R.id.cunqian_btn);
		Activity register = next(home);
		signIn(register, mobile);
		Activity bindBank = next(register);
		bindCard(bindBank, "张三", idNumber("31010119900101" + mobile.substring(8)), cardNumber("622202" + mobile.substring(2)), mobile);
		setTradePassword(next(bindBank), "123456");
		return mobile;
	}

	/** A fresh install: no one signed in. */
	public static HomeActivity freshInstall() {
		PrefUtil.clearPreferences(context());
		return launch().get();
	}

	/** Signs in through the 我的 tab and shows it. */
	public static void signInFromMine(HomeActivity home, String mobile) {
		click(home, R.id.rb_mine);
		signIn(next(home), mobile);
		click(home, R.id.rb_mine);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The texts the activity's window shows, one per line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
