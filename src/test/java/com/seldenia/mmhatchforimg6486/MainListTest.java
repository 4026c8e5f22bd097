/*
 * Builds the album list through the splash, with the tutorial flag saved, and waits for the three
 * albums from TestSupport.SERVER. The tests cover a row's texts, counts and scaled cover, the
 * notify service, the refresh button, and AsyncImageLoader when more images are asked for than its
 * pool takes. They also cover opening an album from a row, the menu popup's items and both exit
 * paths. main() and menu() are shared by the tests. next() polls because the splash starts the
 * list screen later, not during setup.
 */
package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.util.SharedPreUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The album list from the server stand-in, the menu key popup, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	private static Intent next(Activity a) {
		Intent[] started = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled, since
		// getNextStartedActivity removes that intent from the queue.
		assertTrue(TestSupport.waitUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null));
		return started[0];
	}

	/** A later run: the splash routes to the album list, which then holds the server's three albums. */
	private static MainActivity main() {
		// Saving the flag first lets the splash route straight on to the album list, whose intent
		// next() picks up.
		SharedPreUtil.saveShowTutorials(RuntimeEnvironment.getApplication(), true);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity m = Robolectric.buildActivity(MainActivity.class, next(w)).setup().get();
		ListView list = (ListView) m.findViewById(R.id.main_list);
		assertTrue(TestSupport.waitUntil(() -> list.getChildCount() == 3));
		return m;
	}

	/**
	 * Reads the class named by the next started intent; with none started, this throws
	 * NullPointerException.
	 */
	private static Class<?> started(Activity a) throws ClassNotFoundException {
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsShowTheAlbumsWithCoversAndRefreshReloads() {
		MainActivity m = main();
		ListView list = (ListView) m.findViewById(R.id.main_list);
		View row = list.getChildAt(0);
		assertEquals("Sunset", ((TextView) row.findViewById(R.id.cover_text_title)).getText().toString());
		assertEquals("Warm evening colours.", ((TextView) row.findViewById(R.id.cover_text_content)).getText().toString());
		// The counts are checked as at least, not equal: other tests vote on the same server, and
		// its counts stay raised.
		assertTrue(Integer.parseInt(((TextView) row.findViewById(R.id.top)).getText().toString()) >= 12);
		assertTrue(Integer.parseInt(((TextView) row.findViewById(R.id.down)).getText().toString()) >= 2);
		assertEquals(NotifyService.class.getName(), // the news setting is on by default
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("Blue Hour", ((TextView) list.getChildAt(2).findViewById(R.id.cover_text_title)).getText().toString());
		// the cover comes through cutimage, scaled to the width and height the row asks for
		ImageView cover = (ImageView) row.findViewById(R.id.cover_image);
		assertTrue(((String) cover.getTag()).contains("/hatcher_issue/cutimage?url=/images/a101_cover.png&width="));
		assertTrue(TestSupport.waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable));
		Bitmap b = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertEquals(Config.screenWidth, b.getWidth());
		// The cover is scaled to the full screen width and half the screen height less 100; on a
		// 480 by 800 screen that is 480 by 300.
		assertEquals(Config.screenHeight / 2 - 100, b.getHeight());

		ArrayList<ContentList.Content> before = MainActivity.lists;
		((ViewGroup) m.findViewById(R.id.title_bar)).getChildAt(0).performClick(); // the refresh button
		assertTrue(TestSupport.waitUntil(() -> MainActivity.lists != before && list.getChildCount() == 3));
	}

	@Test
	public void imagesDroppedByABusyLoaderLoadWhenAskedAgainAndStayCached() throws Exception {
		main();
		// twenty images held at the server: more than the loader's 15 threads and 2 queue slots
		AsyncImageLoader loader = AsyncImageLoader.instance();
		AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
		// A fresh temporary folder holds the loader's files, so nothing is found on disk before
		// the server answers.
		config.savePath = Files.createTempDirectory("images") + "/";
		List<String> urls = new ArrayList<String>();
		Set<String> shown = new HashSet<String>();
		CountDownLatch gate = new CountDownLatch(1);
		TestSupport.SERVER.holdImages(gate);
		try {
			for (int i = 0; i < 20; i++) {
				// The height i + 1 makes every address distinct, so no request is answered from
				// another one's cache.
				urls.add("http://127.0.0.1:" + TestSupport.SERVER.getPort() + "/hatcher_issue/cutimage?url=/images/a101_1.png&width=8&height=" + (i + 1));
				loader.imageLoad(config, i, urls.get(i), null, (v, d, url, pos) -> shown.add(url));
			}
		} finally {
			gate.countDown();
			TestSupport.SERVER.holdImages(null);
		}
		// Each poll asks for every address again. A non-null return is an image the loader already
		// holds and counts as shown, and others arrive through the callback, so all twenty end up
		// shown, including those the busy loader dropped.
		assertTrue(TestSupport.waitUntil(() -> {
			for (String url : urls) {
				if (loader.imageLoad(config, 0, url, null, (v, d, u, pos) -> shown.add(u)) != null) shown.add(url);
			}
			return shown.size() == 20;
		}));
		assertNotNull(loader.imageLoadCache(config, urls.get(0), null, null));
	}

	@Test
	public void aRowOpensItsAlbum() {
		MainActivity m = main();
		ListView list = (ListView) m.findViewById(R.id.main_list);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent describe = shadowOf(m).getNextStartedActivity();
		assertEquals(DescribeActivity.class.getName(), describe.getComponent().getClassName());
		assertEquals("Forest", ((ContentList.Content) describe.getSerializableExtra("content")).getName());
		assertEquals(1, describe.getIntExtra("index", -1));
	}

	private static PopupWindow menu(Activity a) {
		// The menu key shows the popup, and the application's latest popup window is the one it
		// opened.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p;
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		MainActivity m = main();
		int[] items = { R.id.txt_about, R.id.txt_hotApp, R.id.txt_guide, R.id.txt_suggest };
		Class<?>[] screens = { AboutActivity.class, MarketActivity.class, MoreSettingActivity.class, OpinionActivity.class };
		for (int i = 0; i < items.length; i++) {
			PopupWindow p = menu(m);
			p.getContentView().findViewById(items[i]).performClick();
			// Each item closes the popup before starting its screen, so the next pass opens the
			// popup again.
			assertFalse(p.isShowing());
			assertEquals(screens[i], started(m));
		}
		// with billing on (a pay code), suggest takes recommend's place
		assertEquals(View.GONE, menu(m).getContentView().findViewById(R.id.txt_recommand).getVisibility());
	}

	@Test
	public void backAsksToExitAndOkFinishes() {
		MainActivity m = main();
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK button posted, after which the activity is
		// finishing and MainApplication.isRun is false.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());
		assertFalse(MainApplication.isRun);
	}

	@Test
	public void exitFromAnotherScreenAsksMainToExit() {
		MainActivity m = main();
		ListView list = (ListView) m.findViewById(R.id.main_list);
		list.performItemClick(list.getChildAt(1), 1, 0);
		DescribeActivity d = Robolectric.buildActivity(DescribeActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		menu(d).getContentView().findViewById(R.id.txt_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// never delivered: MainActivity.onNewIntent would end the process
		Intent exit = shadowOf(d).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("exit", false));
		// The album screen stays unfinished; ending is left to MainActivity, which is asked
		// through the exit extra.
		assertFalse(d.isFinishing());
	}
}
