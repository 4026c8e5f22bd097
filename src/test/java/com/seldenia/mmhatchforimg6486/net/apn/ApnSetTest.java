package com.seldenia.mmhatchforimg6486.net.apn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Making cmnet the preferred APN, over the phone's telephony provider. */
@RunWith(RobolectricTestRunner.class)
public class ApnSetTest {
	/** The telephony provider's carriers table, in the columns ApnSet reads, and its preferred APN. */
	public static class Carriers extends ContentProvider {
		static final String[] COLUMNS = { "id", "name", "apn", "type", "proxy", "port", "current", "mcc", "mnc", "numeric" };
		static final Object[][] ROWS = { { 1, "CMWAP", "cmwap", "default", "10.0.0.172", "80", "1", "460", "00", "46000" },
				{ 2, "CMNET", "cmnet", "default", "", "", "1", "460", "00", "46000" },
				{ 3, "3GNET", "3gnet", "default", "", "", "1", "460", "01", "46001" } };
		int preferred = 3;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(COLUMNS);
			for (Object[] row : ROWS)
				if (!uri.getPath().endsWith("/preferapn") || row[0].equals(preferred)) c.addRow(row);
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			preferred = values.getAsInteger("apn_id");
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cmnetOfThisSimBecomesPreferred() {
		Context app = RuntimeEnvironment.getApplication();
		Carriers carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		ApnSetCMNET.getApnIsCMNET(app);
		assertEquals(2, carriers.preferred);
	}
}
