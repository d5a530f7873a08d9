// Stand-in for the ShareSDK social sharing SDK (not served here): the platform's name.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
