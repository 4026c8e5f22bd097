/*
 * Not an assertion test. It walks the app as a launcher would: it starts from the activity the
 * manifest resolves for MAIN/LAUNCHER, then follows each activity the shown screen starts. The
 * walk stops when a screen starts nothing, or shows a dialog, within five seconds, or when it
 * starts an intent outside the package. For each screen it prints the visible texts and images,
 * plus appInfo, the latest toast and any showing dialog. It then draws the last screen's decor
 * view into target/start.png, with NATIVE graphics so the drawing has real pixels.
 */
package com.seldenia.mmhatchforimg6486;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: the content-server stand-in on 127.0.0.1, then the app as Android's launcher
 * starts it: the manifest's MAIN/LAUNCHER activity, then each activity the app starts by itself. Prints
 * what each screen shows; writes target/start.png of the last one. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("content server stand-in on 127.0.0.1:" + TestSupport.SERVER.getPort());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		// resolveActivity reads the manifest, and launcher.activityInfo.name gives the class to
		// start first.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(pkg, launcher.activityInfo.name);
		ActivityController<? extends Activity> shown = null;
		while (intent != null) {
			// An intent with no component, or one that names another package, ends the walk.
			if (intent.getComponent() == null || !pkg.equals(intent.getComponent().getPackageName())) {
				System.out.println("the app leaves for: " + intent);
				break;
			}
			// as Android: the old screen pauses, the new one starts, then the covered one stops
			if (shown != null) shown.pause();
			// setup runs create, start and resume on the new screen before the old one stops.
			ActivityController<? extends Activity> next = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			if (shown != null) shown.stop();
			shown = next;
			Activity a = shown.get();
			Intent[] started = new Intent[1];
			long settled = System.currentTimeMillis() + 5000; // a screen that starts nothing by then is the last
			// The wait ends on whichever comes first: a started activity, a showing dialog, or the
			// five-second deadline. Taking the started intent also removes it from the shadow.
			TestSupport.waitUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
					|| (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
					|| System.currentTimeMillis() > settled);
			System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
			if (!print(a.getWindow().getDecorView(), "  ")) System.out.println("  (its background only)");
			// Only the splash screen reports appInfo: its name, client version, update flag and
			// cover count.
			if (Config.appInfo != null && a instanceof WelcomeActivity) {
				System.out.println("  app info from the server: " + Config.appInfo.getAppName() + ", client "
						+ Config.appInfo.getClientVersion() + ", update " + Config.appInfo.getClientIsUpdate()
						+ ", " + Config.appInfo.getCovers().size() + " covers");
			}
			// Toasts are not cleared between screens, so this may repeat a toast from an earlier
			// screen.
			if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				System.out.println("  dialog:");
				print(d.getWindow().getDecorView(), "    ");
			}
			// null when nothing was started, which ends the loop.
			intent = started[0];
			if (intent != null) System.out.println("  starts " + intent.getComponent());
		}
		View root = shown.get().getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("last screen " + shown.get().getClass().getSimpleName() + " drawn to " + png);
	}

	/** Prints the visible texts and images of a view tree, a list's rows one line each; false if none. */
	private static boolean print(View v, String indent) {
		boolean any = false;
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView) {
			if (((TextView) v).getText().length() == 0) return false;
			System.out.println(indent + "text: " + ((TextView) v).getText());
		} else if (v instanceof ImageView) {
			System.out.println(indent + "image " + v.getClass().getSimpleName()
					+ (((ImageView) v).getDrawable() == null ? " (empty)" : ""));
		} else if (v instanceof AdapterView) {
			// Prints each list row on one line, with its texts gathered by texts.
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(g.getChildAt(i), row);
				System.out.println(indent + "row:" + row);
			}
		} else if (v instanceof ViewGroup) {
			// Every child is printed; any records whether at least one of them printed something.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) any |= print(((ViewGroup) v).getChildAt(i), indent);
			return any;
		}
		return true;
	}

	/**
	 * Appends each TextView's text in tree order, with " | " before it, whatever its visibility.
	 */
	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(" | ").append(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
