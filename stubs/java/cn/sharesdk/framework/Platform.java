// Stand-in for the ShareSDK social sharing SDK (not served here): a share target that logs what it
// is given and reports the share complete to its listener.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_SHARE = 9;

	private final String name;

	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * In this stub, share only logs and calls onComplete at once with an empty map, unlike
	 * ShareSDK, which sends the share to the platform.
	 */
	public void share(ShareParams sp) {
		Log.i("ShareSDK", name + " " + sp);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int type) {
			params.put("shareType", type);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setTitleUrl(String url) {
			params.put("titleUrl", url);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSiteUrl(String url) {
			params.put("siteUrl", url);
		}

		public void setImageUrl(String url) {
			params.put("imageUrl", url);
		}

		@Override
		public String toString() {
			return params.toString();
		}
	}
}
