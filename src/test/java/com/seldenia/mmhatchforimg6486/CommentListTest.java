/*
 * Reaches CommentListActivity from an album through AlbumTest's helpers and posts fifteen comments
 * one after another. It then reopens the list from a fresh copy of the same intent to check the
 * first page, and checks that more comments load when an idle scroll reaches the end.
 */
package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CommentListActivity of an album: posting (an empty comment refused), the first page, more at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {
	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	@Test
	public void postsPagesAndLoadsMoreAtTheEnd() {
		DescribeActivity album = AlbumTest.open(AlbumTest.tapRow(0));
		album.findViewById(R.id.btn_comment).performClick();
		Intent intent = AlbumTest.delivered(shadowOf(album).getNextStartedActivity());
		CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		list.findViewById(R.id.comment_submit).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) list.findViewById(R.id.comment_input);
		for (int i = 0; i < 15; i++) {
			input.setText("Comment " + i);
			list.findViewById(R.id.comment_submit).performClick();
			// A successful post clears the input, so each comment is in before the next one is
			// typed.
			assertTrue(TestSupport.waitUntil(() -> input.length() == 0));
		}
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// reopened: a page of 15 (after the list's header row), the newest first; the rest at the list's end
		list = Robolectric.buildActivity(CommentListActivity.class, AlbumTest.delivered(intent)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.comments);
		assertTrue(TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 1));
		// Sixteen rows are the header plus a page of fifteen, the comments just posted.
		assertEquals(16, rows.getCount());
		assertEquals("Comment 14", AlbumTest.text(list, R.id.comment_content));
		rows.setSelection(15);
		assertTrue(TestSupport.waitUntil(() -> rows.getLastVisiblePosition() == 15));
		// The scroll listener is called directly with the idle state while the last row is
		// visible, which asks the server for the next page.
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 2 catalog comments and at least the 15 posted here
		assertTrue(TestSupport.waitUntil(() -> rows.getCount() >= 18 && rows.getFooterViewsCount() == 0));
	}
}
