// Stand-in for the ShareSDK social sharing SDK (not served here): no social platform can be reached,
// so a share is logged and reported complete.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
