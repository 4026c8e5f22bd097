/*
 * Runs WelcomeActivity against the shared test server and checks where it goes next. It goes to
 * tutorials on the first run and to MainActivity later. It shows an update prompt when the server
 * offers a newer version, a toast followed by finish when the app command fails, and a network
 * dialog when nothing answers. next and prompt poll with TestSupport.waitUntil because the
 * splash's request returns asynchronously. reset restores the offered version, the app command and
 * HttpDataService.HOST_URL, since a test may change any of them.
 */
package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.conn.HttpDataService;
import com.seldenia.mmhatchforimg6486.ui.view.AlertDialog;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

/** The splash against the server stand-in, the update prompt, the tutorials. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	@After
	public void reset() {
		TestSupport.SERVER.offerVersion("1.0.0", false);
		TestSupport.SERVER.failCommand("app", null);
		// noNetworkShowsTheNetworkDialog points HOST_URL at a closed port; this line puts the
		// configured one back.
		HttpDataService.HOST_URL = Config.HOST_URL;
	}

	private static WelcomeActivity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** The activity that a screen starts, waited for while the app's request runs. */
	private static Intent next(Activity a) {
		// A one-element array, so the lambda can hand out the intent it found.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so the intent is kept from the same call
		// that found it.
		assertTrue(TestSupport.waitUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null));
		return started[0];
	}

	/** The app's update prompt, a new one after before. */
	private static AlertDialog prompt(AlertDialog before) {
		// Waits for an app AlertDialog other than before; the first prompt stays the latest dialog
		// until a new one is shown, so a second splash must skip it.
		assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog() != before));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstRunGoesToTutorialsThenMainWithACachedCover() {
		// Sets the package name before initCacheRoot, then empties the cover cache, so the first
		// splash has no cached cover to show.
		Config.appPackName = "com.seldenia.mmhatchforimg6486";
		FileManager.initCacheRoot();
		FileManager.clearCacheFiles(FileManager.WELCOME_CACHE_DIR);
		WelcomeActivity first = welcome();
		// With the cache empty, the flipper holds no cover.
		assertEquals(0, ((ViewFlipper) first.findViewById(R.id.container)).getChildCount());
		Intent tutorials = next(first);
		assertEquals(TutorialsActivity.class.getName(), tutorials.getComponent().getClassName());
		// the server's two covers are saved for the next start
		assertTrue(TestSupport.waitUntil(() -> new File(FileManager.WELCOME_CACHE_DIR).list((d, n) -> !n.endsWith(".tmp")).length == 2));
		// The tutorials screen is set up before the second start, which then goes to MainActivity
		// instead.
		Robolectric.buildActivity(TutorialsActivity.class, tutorials).setup();

		WelcomeActivity second = welcome();
		ViewFlipper container = (ViewFlipper) second.findViewById(R.id.container);
		// The second start shows exactly one cached cover, and its drawable is loaded.
		assertEquals(1, container.getChildCount());
		assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
		assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashBeforeItsResultOpensNothing() {
		WelcomeActivity w = welcome();
		w.finish();
		int[] steps = { 0 };
		TestSupport.waitUntil(() -> ++steps[0] == 200); // the result and its one-second delay pass
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateCancelClosesTheApp() {
		TestSupport.SERVER.offerVersion("1.0.1", true);
		WelcomeActivity w = welcome();
		// With a forced update, cancelling the prompt finishes the splash and starts nothing.
		prompt(null).findViewById(R.id.dialog_negative).performClick();
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void updateOpensTheDownloadUrlAndCancelGoesOn() {
		TestSupport.SERVER.offerVersion("1.0.1", false);
		WelcomeActivity w = welcome();
		AlertDialog d = prompt(null);
		assertTrue(((android.widget.TextView) d.findViewById(R.id.dialog_msg)).getText().toString().contains("1.0.1"));
		d.findViewById(R.id.dialog_positive).performClick();
		Intent open = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Updating opens the client download path on Config.HOST over http.
		assertEquals("http://" + Config.HOST + "/hatcher_issue/client.apk", open.getDataString());

		w = welcome();
		// Cancelling an optional update continues to tutorials without finishing the splash.
		prompt(d).findViewById(R.id.dialog_negative).performClick();
		assertEquals(TutorialsActivity.class.getName(), next(w).getComponent().getClassName());
		assertFalse(w.isFinishing());
	}

	@Test
	public void failedResultShowsItsDescAndCloses() {
		TestSupport.SERVER.failCommand("app", "server under maintenance");
		WelcomeActivity w = welcome();
		assertTrue(TestSupport.waitUntil(() -> "server under maintenance".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(w.isFinishing());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() throws Exception {
		// Port 0 gets a free port from the system; closing the socket right away leaves nothing
		// listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			HttpDataService.HOST_URL = "http://127.0.0.1:" + s.getLocalPort() + "/hatcher_issue/content";
		} // closed: the request fails at transport level
		WelcomeActivity w = welcome();
		assertTrue(TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("网络"));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper before the check, so work queued by the button click has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(w.isFinishing());
	}

	@Test
	public void tutorialsShowGoOnTheLastPageOnly() {
		ActivityController<TutorialsActivity> c = Robolectric.buildActivity(TutorialsActivity.class).setup();
		TutorialsActivity t = c.get();
		View go = t.findViewById(R.id.tutorials_go);
		ViewGroup scroll = (ViewGroup) t.findViewById(R.id.tutorials_container);
		// One page is one screen width, so the third and fourth pages start at 2 and 3 widths.
		int page = t.getResources().getDisplayMetrics().widthPixels;
		swipeTo(scroll, page * 2);
		assertEquals(View.GONE, go.getVisibility());
		swipeTo(scroll, page * 3);
		// At 3 widths, the last page, the go button shows.
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		assertTrue(t.isFinishing());
		c.pause().stop().destroy();
		assertNull(shadowOf(t).getNextStartedActivity()); // the pause opens no second MainActivity
		assertEquals(0, ((ViewGroup) scroll.getChildAt(0)).getChildCount()); // pages dropped
	}

	@Test
	public void tutorialsFromHelpHaveNoGoButton() {
		ActivityController<TutorialsActivity> c = Robolectric.buildActivity(TutorialsActivity.class,
				new Intent().putExtra("from_help", true)).setup();
		TutorialsActivity t = c.get();
		swipeTo((ViewGroup) t.findViewById(R.id.tutorials_container), t.getResources().getDisplayMetrics().widthPixels * 3);
		assertEquals(View.GONE, t.findViewById(R.id.tutorials_go).getVisibility());
		// Opened from help, pausing starts nothing either.
		c.pause();
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	private static void swipeTo(ViewGroup scroll, int x) {
		// scrollTo sets the position, then an ACTION_UP at x lets the container react as it would
		// after a real swipe.
		scroll.scrollTo(x, 0);
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}
}
