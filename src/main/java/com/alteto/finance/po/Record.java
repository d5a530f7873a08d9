/*
 * Holds values for one record entry: a group name, a bonus count, a group description and whether
 * a use button is shown. The public flags group (true by default) and bonus (false by default) are
 * set directly without accessors.
 */
package com.alteto.finance.po;

public class Record {
	public boolean group = true;
	public boolean bonus;
	private String groupName;
	private String bonusCount;
	private String groupDes;
	private boolean showUseBtn;
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getBonusCount() {
		return bonusCount;
	}
	public void setBonusCount(String bonusCount) {
		this.bonusCount = bonusCount;
	}
	public String getGroupDes() {
		return groupDes;
	}
	public void setGroupDes(String groupDes) {
		this.groupDes = groupDes;
	}
	public boolean isShowUseBtn() {
		return showUseBtn;
	}
	public void setShowUseBtn(boolean showUseBtn) {
		this.showUseBtn = showUseBtn;
	}
}
