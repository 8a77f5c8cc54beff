// Stand-in for the second ad SDK (not served here): it has no float to show, so both calls do
// nothing.
package com.iinmobi.adsdklib;

import android.content.Context;

public class AdSdk {
	public static void initSdk(Context context) {
	}

	public static void dismissFloat(Context context) {
	}
}
