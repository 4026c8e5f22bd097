// Stand-in for the analytics SDK (not the real one): records and sends nothing.
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
