package com.alteto.finance.po;

/**
 * Text of a shared web page. DefaultText is used until a stored setting supplies one.
 */
public class ShareText {
	private String title;
	private String text;
	private String site;
	private String imageUrl;
	public ShareText(String title, String text, String site, String imageUrl) {
		this.title = title;
		this.text = text;
		this.site = site;
		this.imageUrl = imageUrl;
	}
	public static ShareText DefaultText() {
		return new ShareText("一起来存钱吧", "随存随取，收益每天看得见，快来和我一起存钱吧！", "存钱理财", null);
	}
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
	public String getSite() {
		return site;
	}
	public String getImageUrl() {
		return imageUrl;
	}
}
