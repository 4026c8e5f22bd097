/*
 * Drives MoreSettingActivity after loadAppInfo has filled Config from the test server. The news
 * toggle writes "isNotify" and stops or starts NotifyService. Each labelled item starts its own
 * screen. The update check either shows a toast or, when the server offers a newer version, shows
 * a dialog whose positive button opens the download URL. reset sets the offered version back to
 * "1.0.0" so a newer version from one test does not carry into another.
 */
package com.seldenia.mmhatchforimg6486;

import static com.seldenia.mmhatchforimg6486.SideScreensTest.click;
import static com.seldenia.mmhatchforimg6486.SideScreensTest.loadAppInfo;
import static com.seldenia.mmhatchforimg6486.TestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seldenia.mmhatchforimg6486.config.Config;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More settings: news toggle, update check and the items that open the side screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@BeforeClass
	public static void server() {
		assertNotNull(SERVER);
	}

	@After
	public void reset() {
		SERVER.offerVersion("1.0.0", false);
	}

	private static MoreSettingActivity open() {
		loadAppInfo();
		MoreSettingActivity a = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		// Clears the activities started during setup, so the tests see only what their own clicks
		// start.
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	@Test
	public void newsToggleItemsAndUpdateCheck() {
		MoreSettingActivity a = open();
		ShadowActivity sa = shadowOf(a);
		assertEquals(View.GONE, a.findViewById(R.id.setting_item_recommend).getVisibility()); // pay_code set

		ToggleButton toggle = a.findViewById(R.id.appinfo_toggle);
		// The toggle starts checked: the first click turns news off and the second turns it back
		// on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(a.getSharedPreferences("SP", Context.MODE_PRIVATE).getBoolean("isNotify", true));
		// Turning news off also stops the service, and turning it on starts it again; each check
		// takes the next recorded stop or start.
		assertEquals(NotifyService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		toggle.performClick();
		assertTrue(a.getSharedPreferences("SP", Context.MODE_PRIVATE).getBoolean("isNotify", false));
		assertEquals(NotifyService.class.getName(), sa.getNextStartedService().getComponent().getClassName());

		String[][] items = { { "应用市场", MarketActivity.class.getName() }, { "新手引导", TutorialsActivity.class.getName() },
				{ "意见反馈", OpinionActivity.class.getName() }, { "关于", AboutActivity.class.getName() },
				{ "免责声明", StatementActivty.class.getName() } };
		for (String[] item : items) {
			click(a, item[0]);
			Intent started = sa.getNextStartedActivity();
			assertEquals(item[1], started.getComponent().getClassName());
			// Only the tutorials item carries from_help=true; the tutorials screen reads this
			// extra to hide its go button.
			assertEquals(item[0].equals("新手引导"), started.getBooleanExtra("from_help", false));
		}

		click(a, "检查更新");
		// The server offers "1.0.0", so the check finds no newer version and only shows a toast.
		assertEquals("当前已是最新版本。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckOffersTheServersNewVersion() {
		SERVER.offerVersion("1.0.1", false);
		MoreSettingActivity a = open();
		click(a, "检查更新");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog message names the offered version, 1.0.1.
		assertEquals("发现新版本1.0.1，请更新", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertFalse(dialog.isShowing());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent's data is the download URL from the appInfo the server returned.
		assertEquals(Config.appInfo.getClientDownLoadUrl(), view.getDataString());
		assertTrue(view.getDataString().endsWith("/hatcher_issue/client.apk"));
	}
}
