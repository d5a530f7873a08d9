// Stand-in for the ShareSDK social sharing SDK (not served here): the platform's name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
