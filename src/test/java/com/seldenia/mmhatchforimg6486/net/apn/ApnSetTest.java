/*
 * Checks which APN row the code under test makes preferred. The SIM operator is set on
 * Robolectric's TelephonyManager shadow, and Carriers, an in-memory telephony provider, is
 * registered under "telephony". Carriers serves rows by the URI's last segment and stores each
 * update's apn_id, so tests read the outcome from its preferred field.
 */
package com.seldenia.mmhatchforimg6486.net.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.seldenia.mmhatchforimg6486.config.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading and switching the preferred APN, over the phone's telephony provider. */
@RunWith(RobolectricTestRunner.class)
public class ApnSetTest {
	/** The telephony provider's carriers table, in the columns ApnSet reads, and its preferred APN. */
	public static class Carriers extends ContentProvider {
		static final String[] COLUMNS = { "_id", "name", "apn", "type", "proxy", "port", "current", "mcc", "mnc", "numeric" };
		/**
		 * Rows 1 and 2 carry numeric 46000 (cmwap, then cmnet) and row 3 alone carries 46001, with
		 * ids 1 to 3.
		 */
		final List<Object[]> rows = new ArrayList<>(Arrays.asList(new Object[][] {
				{ 1, "CMWAP", "cmwap", "default", "10.0.0.172", "80", "1", "460", "00", "46000" },
				{ 2, "CMNET", "cmnet", "default", "", "", "1", "460", "00", "46000" },
				{ 3, "3GNET", "3gnet", "default", "", "", "1", "460", "01", "46001" } }));
		/**
		 * Starts on row 3, so a later value of 2 can come only from an update.
		 */
		int preferred = 3;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(COLUMNS);
			// A path ending in "carriers" lists all rows, "preferapn" gives the row whose id
			// equals preferred, and any other segment is parsed as an id (".../2" gives CMNET);
			// projection, selection and order are ignored.
			String last = uri.getLastPathSegment();
			for (Object[] row : rows)
				if (last.equals("carriers") || row[0].equals(last.equals("preferapn") ? preferred : Integer.valueOf(last))) c.addRow(row);
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Any update sets preferred, whatever the URI; values without apn_id would throw when
			// unboxed into the int field.
			preferred = values.getAsInteger("apn_id");
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new id is the row count plus one, so the first insert gets 4 and the next 5, and
			// the returned URI ends in that same id.
			rows.add(new Object[] { rows.size() + 1, values.get("name"), values.get("apn"), "default", values.get("proxy"),
					values.get("port"), "1", values.get("mcc"), values.get("mnc"), values.get("numeric") });
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void freshApnSet() throws Exception {
		Field apnSet = ApnSet.class.getDeclaredField("apnSet");
		apnSet.setAccessible(true);
		apnSet.set(null, null); // it keeps the first context, and so an earlier test's SIM
	}

	@After
	public void offThePhone() {
		// Config's flags are static, so mobile mode set by a test would otherwise carry into later
		// tests in the same JVM.
		Config.ISANDROID = Config.IS_MOBILE = false;
	}

	private static Carriers carriersWithSim(Context app, String sim) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
		// Each call registers a new Carriers, so rows and preferred start fresh for every test.
		return Robolectric.setupContentProvider(Carriers.class, "telephony");
	}

	@Test
	public void cmnetOfThisSimBecomesPreferred() {
		Context app = RuntimeEnvironment.getApplication();
		Carriers carriers = carriersWithSim(app, "46000");
		ApnSetCMNET.getApnIsCMNET(app);
		// Of the two 46000 rows, the test expects the cmnet one, id 2, over cmwap.
		assertEquals(2, carriers.preferred);
	}

	@Test
	public void apnAddedForThisSimBecomesPreferred() {
		Context app = RuntimeEnvironment.getApplication();
		Carriers carriers = carriersWithSim(app, "46001");
		ApnSetCMNET.getApnIsCMNET(app);
		// There is no cmnet row for 46001 and only insert can yield id 4, so a row was added; the
		// cmwap call then adds id 5.
		assertEquals(4, carriers.preferred);
		ApnSetCMWAP.getApnIsCMWap(app);
		assertEquals(5, carriers.preferred);
	}

	@Test
	public void noPreferredApnReadsAsNone() {
		Context app = RuntimeEnvironment.getApplication();
		Config.ISANDROID = Config.IS_MOBILE = true;
		// no telephony provider: the queries give no cursor
		assertFalse(ApnUtil.getApn(app) || ApnUtil.getApn1(app) || ApnUtil.setIsCmwap(app) || ApnUtil.checkCurrentApnIsCmwap(app));
		assertFalse(ApnUtil.checkCurrentApnIsSpecifiedApn(app, "cmnet", "CMNET") || ApnUtil.checkCurrentApnIsSpecifiedApn(app, "cmnet"));
		// No row has id 0, so the preferapn query now gives an empty cursor rather than none, and
		// this too must read as false.
		Robolectric.setupContentProvider(Carriers.class, "telephony").preferred = 0;
		assertFalse(ApnUtil.checkCurrentApnIsSpecifiedApn(app, "cmnet"));
	}

	/**
	 * The phone names its cmnet row "CMNET", so the switch never reads as done: the tries end. (At the
	 * timeout Robolectric interrupts the call, which swallows that and returns.)
	 */
	@Test(timeout = 90000)
	public void apnSwitchThatNeverTakesGivesUp() {
		Context app = RuntimeEnvironment.getApplication();
		Carriers carriers = carriersWithSim(app, "46000");
		Config.ISANDROID = Config.IS_MOBILE = true;
		long start = System.currentTimeMillis();
		ApnUtil.setAndroidApn(app, "internet");
		// Sixty seconds is under the 90-second timeout, so a pass shows the tries ended by
		// themselves.
		assertTrue(System.currentTimeMillis() - start < 60000);
		assertEquals(2, carriers.preferred);
	}
}
