/*
 * Robolectric tests drive three areas against Host's test server: the activity page opened from
 * the home banner, the user's games list, and the about screen. js reaches the page's GYJava
 * bridge and runs each call on its own thread. It joins that thread and settles the main looper,
 * then rethrows any failure as an AssertionError. banner opens the page by switching to the 存钱 tab
 * and clicking the first pager child. The first test follows the page from signed out to signed
 * in, then on to the games list and sharing. The second walks the about screen's update check and
 * its FAQ, feedback, shop and follow entries.
 */
package com.alteto.finance;

import static com.alteto.finance.Host.*;
import static com.alteto.finance.MineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alteto.finance.action.*;
import com.alteto.finance.product.QuestionActivity;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The activity pages (a game's page and its bridge, the user's games) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MineActionAboutTest {

	/**
	 * Reads the URL the Robolectric shadow last recorded for the WebView with that id, so loads
	 * are seen without any rendering.
	 */
	static String loaded(Activity a, int webId) {
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	/** Runs a page's call to the GYJava bridge on a thread of its own, as the WebView does. */
	static void js(Activity action, final java.util.function.Consumer<ActionActivity.JsToJava> call) throws Exception {
		// The bridge is whatever object the activity registered under GYJava; the cast throws
		// ClassCastException if it has another type.
		final ActionActivity.JsToJava bridge = (ActionActivity.JsToJava) shadowOf(
				(WebView) action.findViewById(R.id.action_web)).getJavascriptInterface("GYJava");
		// A one-slot array lets the anonymous Runnable hand its Throwable back, because a captured
		// local must be effectively final.
		final Throwable[] error = new Throwable[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					call.accept(bridge);
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		});
		t.start();
		// join waits for the bridge call to end, so settle then runs any work it posted to the
		// main thread before the caller asserts.
		t.join();
		settle();
		// A failure inside the call, assertion errors included, surfaces only after settle, as the
		// cause of a new AssertionError.
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
	}

	/**
	 * Returns the activity started by clicking the first child of the home pager while the 存钱 tab
	 * is shown.
	 */
	static Activity banner(HomeActivity home) {
		click(home, R.id.rb_cunqian);
		((android.view.ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		return next(home);
	}

	@Test
	public void gamePageSignsInOpensMyGamesAndSharesTheInvite() throws Exception {
		HomeActivity home = freshInstall();
		Activity action = banner(home);
		assertEquals("土豪请客", text(action, R.id.game_title));
		// Signed out, the page URL has no cust_no query; after sign-in the same banner appends the
		// stored customer number.
		assertEquals(server.url() + "/wx/activity.html", loaded(action, R.id.action_web));
		// a link on the game site loads in the page; one to another site opens in the browser
		WebView web = (WebView) action.findViewById(R.id.action_web);
		// Calling the WebViewClient directly imitates the page following a link; only where each
		// URL ends up is checked, not the return value.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/wx/faq.html");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
		assertEquals(server.url() + "/wx/faq.html", loaded(action, R.id.action_web));
		assertEquals("https://elsewhere.example/", shadowOf(action).getNextStartedActivity().getDataString());
		// gotoLogin opens the register screen, which finishes after sign-in without starting
		// anything, so the user lands back on the page.
		js(action, b -> b.gotoLogin());
		Activity register = next(action);
		String mobile = newMobile();
		signIn(register, mobile);
		assertTrue(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());

		action = banner(home);
		assertEquals(server.url() + "/wx/activity.html?cust_no=" + PrefUtil.getString(home, "cust_no"), loaded(action, R.id.action_web));
		js(action, b -> b.myGames());
		Activity games = next(action);
		// A new account has no games, so the placeholder shows instead of the list.
		assertTrue(shown(games, R.id.no_action_history));
		assertFalse(shown(games, R.id.action_list));

		// inviteNow shows a share popup; clearing the log first makes get(0) below the entry
		// written by the weixin share, which must hold the invite URL and the invite text.
		js(action, b -> b.inviteNow(server.url() + "/wx/invite.html?cust_no=8"));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ShadowLog.clear();
		pop.getContentView().findViewById(R.id.weixin).performClick();
		settle();
		assertFalse(pop.isShowing());
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(shared, shared.contains("url=" + server.url() + "/wx/invite.html?cust_no=8") && shared.contains("text=土豪请客，特权本金免费领！"));

		server.grantPrivilege(mobile, 2000);
		click(home, R.id.rb_mine);
		games = open(home, R.id.my_action);
		// After a 2000 grant, the list shows the masked 139 mobile, the completed state and
		// 2000.00; (?s) lets .* cross the newline-joined texts.
		assertTrue(texts(games), texts(games).matches("(?s).*139\\*{4}\\d{4}\n已完成\n.*\n2000.00\n.*"));
		pick((ListView) games.findViewById(R.id.action_list), 0);
		// Picking the first row reopens the page for that game, addressed by a game query
		// parameter.
		assertTrue(loaded(next(games), R.id.action_web).startsWith(server.url() + "/wx/activity.html?game="));
	}

	@Test
	public void aboutChecksForUpdatesAndOpensFaqFeedbackShopAndFollow() throws Exception {
		HomeActivity home = freshInstall();
		signInFromMine(home, newMobile());
		Activity about = open(home, R.id.about);
		assertEquals("V 1.0", text(about, R.id.version));
		assertEquals("示例钱包：安全便捷的定期理财，3个月期年化收益7%。", text(about, R.id.about_us));
		// With the installed versionCode behind the server, the dialog offers 1.1; accepting
		// downloads the file into the external cache dir and starts an install intent for it.
		click(about, R.id.version_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前最新版本为：1.1, 是否立即升级？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download finishes off the main thread, so the test polls until an activity start is
		// recorded.
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(about.getExternalCacheDir(), apk.getParentFile());
		assertEquals("stand-in apk", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
		// Raising the installed versionCode to 2 makes the same check report the app as current.
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 2;
		click(about, R.id.version_layout);
		assertEquals("您当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Activity question = open(about, R.id.question_layout);
		assertTrue(question instanceof QuestionActivity);
		assertEquals(server.url() + "/wx/faq.html", loaded(question, R.id.question_web));
		Activity feedback = open(about, R.id.feedback_layout);
		// Feedback refuses empty content, and after a successful submit the field is cleared.
		assertEquals("请输入反馈内容", tap(feedback, R.id.commit_btn));
		type(feedback, R.id.content, "希望增加更多期限");
		assertEquals("谢谢您的宝贵意见", tap(feedback, R.id.commit_btn));
		assertEquals("", text(feedback, R.id.content));
		Activity shop = open(about, R.id.shop_layout);
		assertEquals("面包工坊\n地址：上海市静安区南京西路2号\n电话：021-60000002", text(shop, R.id.shop_name) + "\n"
				+ text(shop, R.id.shop_address) + "\n" + text(shop, R.id.shop_phone));
		// The follow row copies the account name to the clipboard and toasts.
		assertEquals("微信公众号已经复制到剪切板", tap(about, R.id.attention_layout));
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("示例财富", clip.getPrimaryClip().getItemAt(0).getText());
	}
}
