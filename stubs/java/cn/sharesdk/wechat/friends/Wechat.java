// Stand-in for the ShareSDK social sharing SDK (not served here): the platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
