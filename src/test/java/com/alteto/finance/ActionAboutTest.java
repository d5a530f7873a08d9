package com.alteto.finance;

import static com.alteto.finance.Host.*;
import static com.alteto.finance.MineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alteto.finance.action.*;
import com.alteto.finance.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The activity pages (a game's page and its bridge, the user's games) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionAboutTest {

	static String loaded(Activity a, int webId) {
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	/** Runs a page's call to the GYJava bridge on a thread of its own, as the WebView does. */
	static void js(Activity action, final java.util.function.Consumer<ActionActivity.JsToJava> call) throws Exception {
		final ActionActivity.JsToJava bridge = (ActionActivity.JsToJava) shadowOf(
				(WebView) action.findViewById(R.id.action_web)).getJavascriptInterface("GYJava");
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
		t.join();
		settle();
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
	}

	static Activity banner(HomeActivity home) {
		click(home, R.id.rb_cunqian);
		((android.view.ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		return next(home);
	}

	@Test
	public void gamePageSignsInOpensMyGamesAndSharesTheInvite() throws Exception {
		HomeActivity home = fresh();
		Activity action = banner(home);
		assertEquals("土豪请客", text(action, R.id.game_title));
		assertEquals(server.url() + "/wx/activity.html", loaded(action, R.id.action_web));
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
		assertTrue(shown(games, R.id.no_action_history));
		assertFalse(shown(games, R.id.action_list));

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
		assertTrue(texts(games), texts(games).matches("(?s).*139\\*{4}\\d{4}\n已完成\n.*\n2000.00\n.*"));
		pick((ListView) games.findViewById(R.id.action_list), 0);
		assertTrue(loaded(next(games), R.id.action_web).startsWith(server.url() + "/wx/activity.html?game="));
	}
}
