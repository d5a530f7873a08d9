// Stand-in for the Umeng app-update service (not served here): no update service is reachable, so
// there is never an update to offer.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
