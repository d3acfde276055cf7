/*
 * Holds one link of a content item, with its url, icon, text, start and end times, margin flag and
 * tile background. It also turns the margin flag into a localized exist or not-exist string taken
 * from app resources.
 */
package jp.co.fenrator.smartplate.base.model;

import android.content.Context;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class LinksData {

	private String sub_type;
	private String url;
	private String custom_icon;
	private String additional;
	private String link_text;
	private String start_time;
	private String end_time;
	private String margin_flg;
	private String tile_bg;
	/**
	 * Public with no accessor, unlike the private fields above.
	 */
	public String contentColonText;

	public String getSubType() {
		return sub_type;
	}

	public void setSubType(String subType) {
		this.sub_type = subType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return custom_icon;
	}

	public void setIcon(String icon) {
		this.custom_icon = icon;
	}

	public String getLinkText() {
		return link_text;
	}

	public void setLinkText(String linkText) {
		this.link_text = linkText;
	}

	public String getStartTime() {
		return start_time;
	}

	public void setStartTime(String startTime) {
		this.start_time = startTime;
	}

	public String getEndTime() {
		return end_time;
	}

	public void setEndTime(String endTime) {
		this.end_time = endTime;
	}

	public String getMarginFlg() {
		return margin_flg;
	}

	public String getTileBg() {
		return tile_bg;
	}

	/**
	 * Only the exact value "1" picks R.string.exist; null, blank or any other value picks
	 * R.string.not_exist, and a context is needed in every case.
	 */
	public String getMarginFlgText(Context context) {
		return !TextUtil.stringIsNullOrBlank(margin_flg) && "1".equals(margin_flg) ? context.getString(R.string.exist)
				: context.getString(R.string.not_exist);
	}

	public String getAdditional() {
		return additional;
	}

}
