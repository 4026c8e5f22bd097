package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.seldenia.mmhatchforimg6486.db.DBHelper;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mm.purchasesdk.PurchaseCode;
import payment.purchasesdk.Purchase;

/** Billing through the SDK's task thread: init result at the splash, a charged album's order unpaid, then paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	@After
	public void reset() {
		Purchase.setPaidForTest(false);
		Purchase.setInitFailForTest(false);
	}

	/** Starts the splash as Android does; billing init runs there. Waits until it routes on. */
	private static WelcomeActivity splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(TestSupport.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null));
		return welcome;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void initResultIsReportedOnlyWhenItFails() {
		splash();
		assertEquals(0, ShadowToast.shownToastCount());

		Purchase.setInitFailForTest(true);
		splash();
		String text = "计费初始化结果：" + Purchase.getReason(PurchaseCode.INIT_REFUSED);
		assertTrue(TestSupport.waitUntil(() -> text.equals(toast())));
	}

	@Test
	public void chargedAlbumOrderIsRefusedUnpaidAndUnlocksWhenPaid() {
		splash();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		assertTrue(TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3));
		int pos = 0;
		while (!"103".equals(MainActivity.lists.get(pos).getId())) {
			pos++;
		}
		View row = list.getChildAt(pos);
		String cover = (String) row.findViewById(R.id.cover_image).getTag();
		assertTrue(TestSupport.waitUntil(
				() -> new File(FileManager.IMAGE_CACHE_DIR + cover.hashCode()).exists()));

		// Unpaid: the order fails, nothing is downloaded or recorded, the row keeps its lock.
		DescribeActivity album = openAlbum(main, list, pos);
		album.findViewById(R.id.btn_download).performClick();
		String refused = "订购结果：" + Purchase.getReason(PurchaseCode.ORDER_FAIL);
		assertTrue(TestSupport.waitUntil(() -> refused.equals(toast())));
		assertEquals(View.GONE, album.findViewById(R.id.progress).getVisibility());
		assertFalse(bought("103"));
		closeAlbum(main, album);
		assertEquals(View.VISIBLE, list.getChildAt(pos).findViewById(R.id.cover_image_locked).getVisibility());

		// Paid: the same order records the album, starts the download and lifts the row's lock.
		Purchase.setPaidForTest(true);
		DescribeActivity paid = openAlbum(main, list, pos);
		paid.findViewById(R.id.btn_download).performClick();
		assertTrue(TestSupport.waitUntil(() -> "购买成功".equals(toast())));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.progress).getVisibility());
		assertTrue(bought("103"));
		closeAlbum(main, paid);
		assertEquals(View.GONE, list.getChildAt(pos).findViewById(R.id.cover_image_locked).getVisibility());
	}

	private Intent sent;

	/** Taps the row and starts the album with the intent MainActivity sent. */
	private DescribeActivity openAlbum(MainActivity main, ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos), pos, 0);
		sent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DescribeActivity.class, sent).setup().get();
	}

	/** Back from the album; MainActivity gets its result as Android hands it on. */
	private void closeAlbum(MainActivity main, DescribeActivity album) {
		album.findViewById(R.id.btn_back).performClick();
		assertTrue(album.isFinishing());
		shadowOf(main).receiveResult(sent, 102, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean bought(String cid) {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		try {
			return android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "buy",
					"cid=?", new String[] { cid }) > 0;
		} finally {
			helper.close();
		}
	}
}
