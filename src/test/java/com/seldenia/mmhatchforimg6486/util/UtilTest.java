/*
 * Tests Util's random range and cell ids and FileManager's folder clearing, the last on a
 * temporary folder that the rule removes after each test.
 */
package com.seldenia.mmhatchforimg6486.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.seldenia.mmhatchforimg6486.TestSupport;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The util package's random numbers, cell ids and cache folders. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER); // FileManager loads Config, which takes the server's address once
	}

	@Test
	public void randomSpreadsOverItsRange() {
		int mins = 0;
		for (int i = 0; i < 1000; i++) {
			// A thousand draws from 0 to 9 should give about 100 zeros; 300 or more would show
			// draws piling onto the minimum.
			int r = Util.random(0, 9);
			assertTrue(r >= 0 && r <= 9);
			if (r == 0) mins++;
		}
		assertTrue("Min drawn " + mins + " times of 1000", mins < 300);
	}

	@Test
	public void cellIdsWithoutAGsmCellAreUnknown() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("-1", Util.getCid(app)); // no cell location
		// With only a CDMA location set, the area code must still read "-1".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
		assertEquals("-1", Util.getLac(app));
	}

	@Test
	public void clearCacheFolderEmptiesAFolderWithFiles() throws Exception {
		File dir = tmp.newFolder("cover");
		new File(dir, "a.png").createNewFile();
		new File(dir, "sub").mkdir();
		new File(dir, "sub/b.png").createNewFile();
		// The folder holds a file and a subfolder with its own file; afterwards it must still
		// exist, with both gone.
		FileManager.clearCacheFolder(dir.getPath());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
	}
}
