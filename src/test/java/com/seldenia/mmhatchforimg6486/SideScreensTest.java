/*
 * Covers the feedback, SMS recommend, about, statement and market screens, each against Config
 * filled by loadAppInfo before every test. click and find locate a view by its exact text in the
 * window's view tree, so tests press buttons by their labels; the other test classes import
 * loadAppInfo and click as well. Contacts answers the contact picker's query so the recommend
 * screen can fill in a number, and an ISms binder lets SmsManager split and send messages. reset
 * clears any forced "advice" failure so that later submissions succeed.
 */
package com.seldenia.mmhatchforimg6486;

import static com.seldenia.mmhatchforimg6486.TestSupport.SERVER;
import static com.seldenia.mmhatchforimg6486.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.seldenia.mmhatchforimg6486.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Feedback, SMS recommend, about, statement and market screens. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
	@BeforeClass
	public static void server() {
		assertNotNull(SERVER);
	}

	/** Config (appInfo, context, pay code) as the app fills it: the splash screen against the server. */
	static void loadAppInfo() {
		// Cleared first, so the wait below sees the value that WelcomeActivity loads now and not
		// one left over from an earlier test.
		Config.appInfo = null;
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(waitUntil(() -> Config.appInfo != null));
		// A failed answer would still set appInfo and end the wait, so success is checked
		// separately.
		assertTrue(Config.appInfo.isSuccess());
	}

	/** Clicks the view showing text, as a user would. */
	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		// The label serves as the assertion message, so a failure names the text that was searched
		// for.
		assertNotNull(text, v);
		// performClick returns false when the view has no click listener, so this also checks that
		// the view reacts.
		assertTrue(v.performClick());
	}

	/**
	 * Depth-first search: it checks a view before its children, visits children in index order and
	 * returns the first TextView whose text equals text exactly; it returns null when nothing
	 * matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Before
	public void appInfo() {
		loadAppInfo();
	}

	@After
	public void reset() {
		SERVER.failCommand("advice", null);
	}

	@Test
	public void feedbackNeedsEmailAndTextAndShowsFailedDesc() {
		OpinionActivity a = Robolectric.buildActivity(OpinionActivity.class).setup().get();
		// The count is taken first, so the new advice should land at index before.
		int before = SERVER.getAdvice().size();
		type(a, R.id.comment_text, "Please add more albums");
		// Only the comment is typed and the email field is empty, so the screen shows a prompt
		// toast and sends nothing.
		click(a, "提交");
		assertEquals("请输入邮箱地址或你的宝贵意见", ShadowToast.getTextOfLatestToast());

		// Forces the next advice command to fail with this desc; the screen shows the desc as a
		// toast and stays open.
		SERVER.failCommand("advice", "busy, try later");
		type(a, R.id.email, "me@mail.example");
		click(a, "提交");
		assertTrue(waitUntil(() -> "busy, try later".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());

		// Clearing the failure lets the same screen submit, finish and show the success toast.
		SERVER.failCommand("advice", null);
		click(a, "提交");
		assertTrue(waitUntil(a::isFinishing));
		assertEquals("提交意见成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, SERVER.getAdvice().size());
		// The server stores the comment text, not the email, at the new index.
		assertEquals("Please add more albums", SERVER.getAdvice().get(before));
	}

	/** Answers the contact picker's row: name and number. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The columns are whatever the caller asks for; the row fills the first two, name and
			// then number.
			MatrixCursor c = new MatrixCursor(cols);
			// Only row id "1" exists; any other picked URI gives an empty cursor.
			if (uri.getLastPathSegment().equals("1")) c.addRow(new Object[] { "Lin", "13800138000" });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void recommendPicksContactChecksNumberAndSendsSplitSms() {
		Robolectric.setupContentProvider(Contacts.class, "contacts");
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		String text = ((EditText) a.findViewById(R.id.recommend_text)).getText().toString();
		assertEquals(Config.appInfo.getAppRecommend(), text);
		// The text is longer than 70 characters, yet as 7-bit text it is expected to go in one
		// part; the 80-character text further down must split instead.
		assertTrue(text.length() > 70);
		// the phone's SMS service, which divideMessage asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override public IBinder asBinder() { return new Binder(); }
		});
		// Marks isms as available, so SmsManager finds the binder registered above.
		ShadowServiceManager.setServiceAvailability("isms", true);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clears earlier parameters, so the null check below shows that the invalid number sent
		// nothing.
		sms.clearLastSentTextMessageParams();

		// Ten digits, one fewer than the eleven of the picked number, so the screen rejects this
		// number.
		type(a, R.id.input_phonenum, "1380013800");
		click(a, "发送");
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(sms.getLastSentTextMessageParams());

		click(a, "联系人");
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker result points at row 1 of the Contacts provider, which is registered under
		// the authority "contacts".
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/phones/1")));
		assertEquals("13800138000", ((EditText) a.findViewById(R.id.input_phonenum)).getText().toString());

		click(a, "发送");
		assertEquals("短信发送完成", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("13800138000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(text, sms.getLastSentTextMessageParams().getText()); // 7-bit text: one part

		a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		// Eighty copies of one CJK character do not fit in one 70-character UCS-2 message, so
		// divideMessage splits them, and the last part sent is a tail shorter than 70.
		String chinese = new String(new char[80]).replace('\0', '图');
		// A number with the +86 prefix is accepted and sent exactly as typed.
		type(a, R.id.input_phonenum, "+8613800138000");
		type(a, R.id.recommend_text, chinese);
		click(a, "发送");
		String lastPart = sms.getLastSentTextMessageParams().getText();
		assertTrue(lastPart.length() < 70 && chinese.endsWith(lastPart));
		assertEquals("+8613800138000", sms.getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void aboutStatementAndMarketShowAppInfo() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.about)).getText().toString()
				.startsWith("应用制作人：Example Studio\n"));

		Activity st = Robolectric.buildActivity(StatementActivty.class).setup().get();
		assertEquals(st.getString(R.string.statement_title), ((TextView) st.findViewById(R.id.statement_title)).getText().toString());
		assertEquals(st.getString(R.string.statement_content), ((TextView) st.findViewById(R.id.statement_content)).getText().toString());
		click(st, "返回");
		assertTrue(st.isFinishing());

		Activity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		WebView web = market.findViewById(R.id.webView);
		// The web view loads the market URL taken from appInfo.
		assertEquals(Config.appInfo.getMarketurl(), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/hatcher_issue/market"));
		// A progress dialog stays open while the page loads: progress 50 leaves it showing and
		// only 100 closes it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertTrue(progress.isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(progress.isShowing());
	}
}
