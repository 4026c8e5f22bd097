/*
 * Checks the news path end to end with Robolectric. startService builds NotifyService with a
 * one-second first delay. The service polls the shared test server, posts notification 1 and
 * stores the news id under "newsid" in the "SP" preferences. Tapping that notification opens
 * AppInfoNotifyActivity, whose buttons clear the notification and start WelcomeActivity only while
 * MainApplication.isRun is false. The tests change static state (isRun and Config.APP_TASK_TIME),
 * so reset puts it back after each one.
 */
package com.seldenia.mmhatchforimg6486;

import static com.seldenia.mmhatchforimg6486.SideScreensTest.click;
import static com.seldenia.mmhatchforimg6486.TestSupport.SERVER;
import static com.seldenia.mmhatchforimg6486.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.config.Config;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The news service and the news screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's notification manager; the tests read it to see what the service posted
	 * and cancelled.
	 */
	private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * The isRun value as it was when this test instance was built; the second test overwrites it
	 * in its loop, so reset restores it.
	 */
	private final Boolean wasRun = MainApplication.isRun;

	@BeforeClass
	public static void server() {
		assertNotNull(SERVER);
	}

	@After
	public void reset() {
		MainApplication.isRun = wasRun;
		// Reads the task time back from the resource, undoing the value 1 that startService sets.
		Config.APP_TASK_TIME = Integer.valueOf(app.getString(R.string.app_task_time));
	}

	/** The news service started, the poll times as MainActivity sets them, the first delay cut to one second. */
	private ServiceController<NotifyService> startService() {
		// A one-second first delay lets the first test check that at least 1000 ms pass before the
		// notification appears.
		Config.APP_TASK_TIME = 1;
		Config.APP_CYCLE_TIME = Integer.valueOf(app.getString(R.string.app_cycle_time));
		return Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
	}

	@Test
	public void servicePollsNewsNotifiesAndKeepsItsId() {
		SharedPreferences sp = app.getSharedPreferences("SP", Context.MODE_PRIVATE);
		long start = System.currentTimeMillis();
		ServiceController<NotifyService> service = startService();
		assertTrue(waitUntil(() -> notes.getNotification(1) != null));
		// The first poll waits the APP_TASK_TIME of 1 second, so the notification cannot come
		// sooner.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Notification n = notes.getNotification(1);
		assertEquals("New album: Blue Hour is out.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(AppInfoNotifyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("7", sp.getString("newsid", ""));

		// Destroying the service cancels notification 1 but leaves the stored id "7" in place.
		service.destroy();
		assertNull(notes.getNotification(1));
		assertEquals("7", sp.getString("newsid", ""));

		// the kept id goes with the next poll: the server has nothing newer
		service = startService();
		// The kept id "7" goes with this poll and the server has nothing newer; the test waits for
		// isNotify to turn false and then expects no notification at all.
		assertTrue(waitUntil(() -> !MainApplication.isNotify));
		assertEquals(0, notes.size());
		service.destroy();
	}

	@Test
	public void newsNotificationOpensTheNewsScreenWhichOpensTheAppOnlyWhenNotRunningAndClearsIt() {
		ServiceController<NotifyService> service = startService();
		assertTrue(waitUntil(() -> notes.getNotification(1) != null));
		Notification posted = notes.getNotification(1);
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		service.destroy();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs the screen once with the app not running and once with it running; only the first
		// pass should start WelcomeActivity.
		boolean[] running = { false, true };
		for (boolean isRun : running) {
			MainApplication.isRun = isRun;
			// Reposts the captured notification so that each pass can check the screen cancels it.
			nm.notify(1, posted);
			Activity a = Robolectric.buildActivity(AppInfoNotifyActivity.class, tap).setup().get();
			// The screen shows the news text with eight leading spaces before it.
			assertEquals("        New album: Blue Hour is out.", ((TextView) a.findViewById(R.id.txtViewContent)).getText().toString());
			click(a, "打开");
			assertNull(notes.getNotification(1));
			assertTrue(a.isFinishing());
			Intent started = shadowOf(a).getNextStartedActivity();
			// An activity is expected to start exactly when isRun is false.
			assertEquals(isRun, started == null);
			if (!isRun) assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		}
		nm.notify(1, posted);
		Activity a = Robolectric.buildActivity(AppInfoNotifyActivity.class, tap).setup().get();
		// The other button also clears the notification and finishes the screen, but it never
		// opens the app.
		click(a, "关闭");
		assertNull(notes.getNotification(1));
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
