/*
 * Checks that the package's launcher intent resolves to WelcomeActivity and that this activity,
 * built with the same intent, lays out its ViewFlipper.
 */
package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ViewFlipper;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app starts as Android starts it: the manifest's launcher activity with its layout. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	@Test
	public void launcherStartsWelcomeWithItsLayout() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.seldenia.mmhatchforimg6486");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Exactly one activity may answer the launcher intent, and its name is loaded as a class
		// to compare with WelcomeActivity.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		assertEquals(WelcomeActivity.class, launcher);

		// The activity is built with the launch intent itself, so setup runs onCreate with the
		// action and category the system would give it.
		Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
		assertNotNull((ViewFlipper) welcome.findViewById(R.id.container));
		assertEquals(156, com.seldenia.mmhatchforimg6486.config.Config.APP_ID);
	}
}
