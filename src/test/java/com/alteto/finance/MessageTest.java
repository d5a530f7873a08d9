/*
 * Exercises the message centre and the push-notification receiver inside a Robolectric process.
 * Tests sign a user in, open the centre from the passbook tab, and check unread counts, tab
 * filtering and the home screen's red dot. Push handling is tested by broadcasting the push
 * library's actions with a JSON extras string carrying msg_type, then reading back which activity
 * the app started, if any. The route a push takes depends on whether a user is signed in and on
 * whether the app's process is reported as cached.
 */
package com.alteto.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alteto.finance.discount.MyShopOrdersActivity;
import com.alteto.finance.fragment.MineFragment;
import com.alteto.finance.history.HistoryActivity;
import com.alteto.finance.user.RegisterActivity;
import com.alteto.finance.usercenter.MyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The message centre and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/** Signs a new user in through the 存折 tab (no card yet); the app is back on HomeActivity. */
	static void signIn(HomeActivity home) {
		// The 存折 tab sends a signed-out user to RegisterActivity; no card is bound, so no trade
		// message exists yet.
		Host.click(home, R.id.rb_cunzhe);
		Host.signIn(Host.next(home), Host.newMobile());
	}

	/** As the push service does: broadcasts the action with these extras to the app. */
	static Intent push(String action, String extras) {
		Application app = (Application) Host.context();
		// Cleared first, so the intent returned at the end can only come from this broadcast, and
		// null means the push started nothing.
		shadowOf(app).clearNextStartedActivities();
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "标题");
		intent.putExtra(JPushInterface.EXTRA_ALERT, "内容");
		// Title and alert are fixed; only the extras string varies between cases.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		Host.settle();
		return shadowOf(app).getNextStartedActivity();
	}

	static Intent opened(String type) {
		// Builds extras of the form {"msg_type":"<type>"}.
		return push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_type\":\"" + type + "\"}");
	}

	static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	static boolean checked(HomeActivity home, int id) {
		return ((RadioButton) home.findViewById(id)).isChecked();
	}

	@Test
	public void passbookOpensTheMessageCentreSplitIntoTabs() {
		HomeActivity home = Host.launch().get();
		Host.newCustomer(home);
		Host.click(home, R.id.rb_cunzhe);
		assertTrue(Host.shown(home, R.id.red_point));

		Host.click(home, R.id.message_layout);
		Activity centre = Host.next(home);
		// One trade message from binding the card in newCustomer, and two system messages.
		assertEquals("1", Host.text(centre, R.id.trade_message_count));
		assertEquals("2", Host.text(centre, R.id.sys_message_count));
		String texts = Host.texts(centre);
		// The trade tab is selected on opening, so system messages stay out of its text.
		assertTrue(texts, texts.contains("绑卡成功") && !texts.contains("平台上线公告"));
		Host.click(centre, R.id.rb_system_message);
		texts = Host.texts(centre);
		assertTrue(texts, texts.contains("平台上线公告") && texts.contains("节假日到账说明") && !texts.contains("绑卡成功"));
	}

	@Test
	public void readingMarksMessagesReadAndTheRedDotFollows() {
		ActivityController<HomeActivity> controller = Host.launch();
		HomeActivity home = controller.get();
		signIn(home);
		Host.click(home, R.id.rb_cunzhe);
		assertTrue(Host.shown(home, R.id.red_point));
		Host.click(home, R.id.message_layout);
		Activity centre = Host.next(home);

		// no trade message yet: the trade tab shows the placeholder
		assertTrue(Host.shown(centre, R.id.no_message));
		assertFalse(Host.shown(centre, R.id.message_list));
		assertFalse(Host.shown(centre, R.id.trade_message_count));

		Host.click(centre, R.id.rb_system_message);
		assertFalse(Host.shown(centre, R.id.no_message));
		ListView list = (ListView) centre.findViewById(R.id.message_list);
		assertEquals(2, list.getAdapter().getCount());
		// Picking a row marks it read: the system count falls from 2 to 1, and after the second
		// pick the badge is hidden rather than showing 0.
		Host.pick(list, 0);
		assertEquals("1", Host.text(centre, R.id.sys_message_count));
		Host.pick(list, 1);
		assertFalse(Host.shown(centre, R.id.sys_message_count));

		Host.click(centre, R.id.rb_trade_message);
		assertTrue(Host.shown(centre, R.id.no_message));
		Host.click(centre, R.id.back_image);
		assertTrue(centre.isFinishing());
		// Pausing and resuming home makes it check unread messages again; with all read the red
		// dot goes.
		controller.pause().resume();
		Host.settle();
		assertFalse(Host.shown(home, R.id.red_point));
	}

	@Test
	public void openedMessageNotificationOpensTheMessageCentre() {
		HomeActivity home = Host.launch().get();
		signIn(home);
		Intent intent = opened("message");
		assertOpens(MyMessageActivity.class, intent);
		// The activity is started from the application context, which Android requires to carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Builds the centre from the push intent itself to check it loads the same counts as when
		// opened from the app.
		Activity centre = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
		Host.settle();
		assertEquals("2", Host.text(centre, R.id.sys_message_count));
	}

	@Test
	public void openedNotificationsRouteByType() {
		HomeActivity home = Host.launch().get();
		// signed out: 存折 and 我的 ask for sign-in, the tab stays on 存钱
		assertOpens(RegisterActivity.class, opened("book"));
		assertOpens(RegisterActivity.class, opened("my"));
		// Routing to sign-in leaves the home tab unchanged.
		assertTrue(checked(home, R.id.rb_cunqian));
		// not JSON, no or an unknown type, and the other actions open nothing
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "message"));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}"));
		assertNull(opened("bulletin"));
		for (String action : new String[] {JPushInterface.ACTION_NOTIFICATION_RECEIVED,
				JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.ACTION_REGISTRATION_ID}) {
			assertNull(push(action, "{\"msg_type\":\"message\"}"));
		}
		// History and shop orders open even while signed out.
		assertOpens(HistoryActivity.class, opened("holding"));
		assertOpens(MyShopOrdersActivity.class, opened("wbh_orders"));

		signIn(home);
		// Signed in and in the foreground, a tab type starts no activity and instead switches the
		// existing HomeActivity's tab and fragment.
		assertNull(opened("my"));
		assertTrue(checked(home, R.id.rb_mine));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.vFrame) instanceof MineFragment);
		assertNull(opened("book"));
		assertTrue(checked(home, R.id.rb_cunzhe));
		assertNull(opened("saving"));
		assertTrue(checked(home, R.id.rb_cunqian));

		// the app in the background: HomeActivity is brought up, then switched
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				home.getPackageName(), 1, null);
		// A cached process makes the app look like it is in the background, so the same push now
		// starts HomeActivity as a new task and still selects the tab.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		Intent intent = opened("book");
		assertOpens(HomeActivity.class, intent);
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(checked(home, R.id.rb_cunzhe));
	}
}
