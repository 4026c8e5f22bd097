/*
 * Drives DescribeActivity under Robolectric with TestSupport.SERVER answering. tapRow runs the
 * splash only while Config.appInfo is unset, builds MainActivity, waits for its rows, taps one and
 * returns the started intent after a parcel round trip. open then builds the album screen from
 * that intent. The tests walk the gallery into neighbouring albums, rebuild a page while its image
 * is held at the server, post a comment and votes and read the counts back after a refresh, and
 * download images, one of them from the partial answers of servesInParts. Each tapRow replaces the
 * static main.
 */
package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The album screen (DescribeActivity) opened by a row tap of the main list, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	static MainActivity main;

	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	/** The splash (for the app info) when no test ran it yet, the main list, and the intent a tap on row `row` sends. */
	static Intent tapRow(int row) {
		if (Config.appInfo == null) {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			assertTrue(TestSupport.waitUntil(() -> Config.appInfo != null));
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Rows appear only after the list has loaded from the server, so waiting for more than row
		// children keeps getChildAt(row) from returning null.
		assertTrue(TestSupport.waitUntil(() -> list.getChildCount() > row));
		list.performItemClick(list.getChildAt(row), row, row);
		// Routing the intent through delivered gives the test its own content object, so setting
		// an image address on it, as downloadSavesTheSelectedImage does, leaves MainActivity.lists
		// unchanged.
		return delivered(shadowOf(main).getNextStartedActivity());
	}

	/** An intent as the started activity gets it: through a parcel, its extras copies. */
	static Intent delivered(Intent sent) {
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		// Writing left the position at the end of the data, so without this rewind
		// createFromParcel would read nothing that was written.
		p.setDataPosition(0);
		Intent got = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return got;
	}

	static DescribeActivity open(Intent intent) {
		return Robolectric.buildActivity(DescribeActivity.class, intent).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Selects a gallery entry; true once the album shows `count` entries and the description `said`. */
	static boolean select(DescribeActivity a, int pos, int count, String said) {
		Gallery g = (Gallery) a.findViewById(R.id.gly_images);
		g.setSelection(pos);
		// The count is part of the condition because moving onto a neighbouring album swaps the
		// adapter's entries, for example from Forest's 4 to Blue Hour's 3.
		return TestSupport.waitUntil(() -> g.getCount() == count && said.equals(text(a, R.id.txt_img_lst_description)));
	}

	@Test
	public void galleryFollowsImagesAndMovesToNeighbouringAlbums() {
		Intent intent = tapRow(1);
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals(3, intent.getIntExtra("mainCount", -1));
		DescribeActivity album = open(intent);
		Gallery g = (Gallery) album.findViewById(R.id.gly_images);
		// Forest, a middle album: pro, 2 images, next
		assertTrue(select(album, 1, 4, "Fern"));
		// With the first image selected, the first visible child is the entry for the previous
		// album, a text label rather than an image.
		assertEquals("上一图集", ((TextView) g.getChildAt(0)).getText().toString());
		assertTrue(select(album, 2, 4, "Moss"));
		// next: Blue Hour, the last album (pro, 2 images); its last image shows its own description
		assertTrue(select(album, 3, 3, "Harbour"));
		// In Blue Hour, position 0 is the previous-album entry and positions 1 and 2 are its
		// images; with no next entry the count stays at 3.
		assertTrue(select(album, 2, 3, "Bridge"));
		// pro: back to Forest
		assertTrue(select(album, 0, 4, "Fern"));
	}

	@Test
	public void aPageRebuiltWhileItsImageLoadsShowsTheImage() {
		Intent intent = tapRow(0);
		FileManager.clearCacheFiles(FileManager.IMAGE_CACHE_DIR);
		CountDownLatch gate = new CountDownLatch(1);
		// With the gate set, the server holds image answers until gate.countDown(), so the album's
		// image is still loading when the adapter rebuilds.
		TestSupport.SERVER.holdImages(gate);
		ImageView rebuilt;
		Drawable placeholder;
		try {
			DescribeActivity album = open(intent);
			Gallery g = (Gallery) album.findViewById(R.id.gly_images);
			View asked = g.getSelectedView();
			((BaseAdapter) g.getAdapter()).notifyDataSetChanged();
			// notifyDataSetChanged makes the gallery build a new selected view, and the wait lasts
			// until that view has replaced the one that asked for the image.
			assertTrue(TestSupport.waitUntil(() -> g.getSelectedView() != asked));
			rebuilt = (ImageView) g.getSelectedView().findViewById(R.id.gly_itm_img);
			placeholder = rebuilt.getDrawable();
		} finally {
			// The gate is released in finally so that a failed assertion leaves no image answer
			// blocked for later tests; holdImages(null) then stops the holding.
			gate.countDown();
			TestSupport.SERVER.holdImages(null);
		}
		assertTrue(TestSupport.waitUntil(() -> rebuilt.getDrawable() != placeholder));
	}

	@Test
	public void commentVotesAndCommentList() {
		DescribeActivity album = open(tapRow(1));
		int top = Integer.parseInt(MainActivity.lists.get(1).getTop()), down = Integer.parseInt(MainActivity.lists.get(1).getDown());
		album.findViewById(R.id.comment_submit).performClick();
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the check at the end finds this run's comment and not
		// one posted by an earlier test.
		String said = "Deep green " + System.nanoTime();
		((EditText) album.findViewById(R.id.comment_editText)).setText(said);
		album.findViewById(R.id.comment_submit).performClick();
		assertTrue(TestSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		ViewGroup bar = (ViewGroup) album.findViewById(R.id.title_bar);
		bar.getChildAt(1).performClick();
		assertTrue(TestSupport.waitUntil(() -> "顶成功".equals(ShadowToast.getTextOfLatestToast())));
		bar.getChildAt(2).performClick();
		assertTrue(TestSupport.waitUntil(() -> "踩成功".equals(ShadowToast.getTextOfLatestToast())));
		// a refused vote shows the server's desc and takes the progress overlay away
		TestSupport.SERVER.failCommand("discuss", "votes closed");
		try {
			bar.getChildAt(1).performClick();
			assertTrue(TestSupport.waitUntil(() -> "votes closed".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			TestSupport.SERVER.failCommand("discuss", null);
		}
		assertEquals(View.GONE, album.findViewById(R.id.progress).getVisibility());
		ArrayList<ContentList.Content> before = MainActivity.lists;
		main.refresh(null);
		assertTrue(TestSupport.waitUntil(() -> MainActivity.lists != before));
		// Each count rose by exactly one, for example top 12 to 13, so the refused vote was not
		// counted.
		assertEquals(top + 1, Integer.parseInt(MainActivity.lists.get(1).getTop()));
		assertEquals(down + 1, Integer.parseInt(MainActivity.lists.get(1).getDown()));

		// the comment list, opened from the album, shows the new comment first
		album.findViewById(R.id.btn_comment).performClick();
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				delivered(shadowOf(album).getNextStartedActivity())).setup().get();
		ListView rows = (ListView) comments.findViewById(R.id.comments);
		assertTrue(TestSupport.waitUntil(() -> rows.getChildCount() > 1));
		// findViewById returns the first match in the tree, the top comment row, so this checks
		// that the newest comment comes first.
		assertEquals(said, text(comments, R.id.comment_content));
	}

	@Test
	public void downloadSavesTheSelectedImage() throws Exception {
		DescribeActivity album = open(tapRow(1));
		assertTrue(select(album, 1, 4, "Fern"));
		// The saved name is the album name followed by the selected gallery position: Fern sits at
		// 1 behind Forest's previous-album entry, and Sunset's first image below is at 0.
		File saved = new File(FileManager.DOWN_LOAD_DIR, "Forest1.png");
		saved.delete();
		album.findViewById(R.id.btn_download).performClick();
		assertTrue(TestSupport.waitUntil(() -> "成功下载到相册".equals(ShadowToast.getTextOfLatestToast())));
		assertArrayEquals(Files.readAllBytes(new File("stubs/contentserver/images/a102_1.png").toPath()),
				Files.readAllBytes(saved.toPath()));
		assertFalse(new File(FileManager.DOWN_LOAD_DIR, "Forest1.png.tmp").exists());

		// an image address the downloader can't use
		Intent bad = tapRow(0);
		((ContentList.Content) bad.getSerializableExtra("content")).getImgs().set(0, "/images/a101_1.png");
		// This address has no scheme or host, and the download is refused with a toast.
		DescribeActivity badAlbum = open(bad);
		badAlbum.findViewById(R.id.btn_download).performClick();
		assertTrue(TestSupport.waitUntil(() -> "下载地址错误".equals(ShadowToast.getTextOfLatestToast())));

		// a server that ends each answer after a third of the image: the download resumes from where it ended
		byte[] png = Files.readAllBytes(new File("stubs/contentserver/images/a101_1.png").toPath());
		Intent parts = tapRow(0);
		ContentList.Content c = (ContentList.Content) parts.getSerializableExtra("content");
		c.getImgs().set(0, "http://127.0.0.1:" + servesInParts(png) + "/a.png");
		File whole = new File(FileManager.DOWN_LOAD_DIR, c.getName() + "0.png");
		whole.delete();
		open(parts).findViewById(R.id.btn_download).performClick();
		assertTrue(TestSupport.waitUntil(() -> "成功下载到相册".equals(ShadowToast.getTextOfLatestToast())));
		assertArrayEquals(png, Files.readAllBytes(whole.toPath()));
	}

	/** Answers each request from its Range offset with the full Content-Length but only a third of the body, then closes. */
	static int servesInParts(byte[] body) throws Exception {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					int from = 0;
					for (String l; (l = in.readLine()) != null && !l.isEmpty();) {
						// The 13-character prefix and the trailing dash are cut away, so "Range:
						// bytes=301-" gives 301; with no Range header the answer starts at 0.
						if (l.startsWith("Range: bytes=")) from = Integer.parseInt(l.substring(13, l.length() - 1));
					}
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + (body.length - from) + "\r\n\r\n").getBytes());
					// At most a third plus one byte is written, although Content-Length promises
					// the rest. For a 900-byte body the requests start at 0, 301 and 602 and get
					// 301, 301 and 298 bytes.
					out.write(body, from, Math.min(body.length / 3 + 1, body.length - from));
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}
}
