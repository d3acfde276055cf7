/*
 * Holds one content item's detail, with its links, tag ids and an optional bookmark extra block.
 * It derives display forms from the raw values: a thumbnail path from the image, a formatted
 * creation date, and, in the nested class, a bare hex background colour and slash-separated start
 * and end values. Those nested getters write their result back into the fields, so later reads of
 * the same object see the converted form.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.TextUtil;

public class ContentDetailContentData {

	private String type;
	private int id;
	private int team_id;
	private List<String> tag_ids;
	private String name;
	private String image;
	private String domain;
	private String cdate;
	private String gps;
	private String code;
	private int kind;
	private String use_hamburger_menu;
	/**
	 * Public with no accessor, so callers read and assign it directly; the same holds for the two
	 * edit label fields below.
	 */
	public BookmarkExtraData bookmark_ext_data;
	public String editLabelId;
	public String editLabelName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTeamId() {
		return team_id;
	}

	public void setTeamId(int team_id) {
		this.team_id = team_id;
	}

	public List<String> getTagIds() {
		return tag_ids;
	}

	public void setTagIds(List<String> tag_ids) {
		this.tag_ids = tag_ids;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	/**
	 * サムネイル画像URLを取得 画像のURLが無い場合は空のStringを戻す
	 */
	public String getThumnailFromImage() {
		if (TextUtil.stringIsNullOrBlank(image))
			return "";

		// Takes the last path segment as the file name and prefixes it with th, e.g. img/photo.jpg
		// becomes img/thphoto.jpg.
		final String[] thimgList = image.split("/");
		final String thimgFilename = thimgList[thimgList.length - 1];
		return image.replace(thimgFilename, "th" + thimgFilename);
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCdate() {
		return cdate;
	}
	/**
	 * Passes cdate to DateUtil with a year-first pattern down to seconds; the raw value stays
	 * available from getCdate.
	 */
	public String getCdateLocaled() {
		return DateUtil.convertRfc2822toDateAddTz("yyyy/MM/dd HH:mm:ss", cdate);
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Reads the same field as getTagIds, so either getter or setter pair sees and replaces the one
	 * list.
	 */
	public List<String> getTag_ids() {
		return tag_ids;
	}

	public void setTag_ids(List<String> tag_ids) {
		this.tag_ids = tag_ids;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	private List<LinksData> links;

	public List<LinksData> getLinks() {
		return links;
	}

	public void setLinks(List<LinksData> links) {
		this.links = links;
	}
	/**
	 * Tile settings and start/end values attached to a bookmark; being an inner, non-static class,
	 * each instance belongs to an enclosing ContentDetailContentData.
	 */
	public class BookmarkExtraData
	{
		private String tiles_title;
		private String tiles_header;
		private String tiles_bg_mode;
		private String tiles_bg_color;

		private String start;
		private String end;

		public String getTilesTitle()
		{
			return tiles_title;
		}

		public String getTilesHeader()
		{
			return tiles_header;
		}

		public void setTilesTitle(String title)
		{
			this.tiles_title = title;
		}

		public String getTilesBgMode()
		{
			return tiles_bg_mode;
		}

		public void setTilesBgMode(String mode)
		{
			tiles_bg_mode = mode;
		}

		/**
		 * Converts the stored colour to bare hex and saves it back, e.g. rgb(255, 0, 16) becomes
		 * FF0010 and #1A2B3C becomes 1A2B3C; a null or blank value is returned unchanged.
		 */
		public String getTilesBgColor()
		{
			if (!TextUtil.stringIsNullOrBlank(tiles_bg_color)) {
				if (tiles_bg_color.startsWith("rgb(")) {
					//色がrgb形式で送られてくる時がある
					try {
						String stripped = tiles_bg_color.replace("rgb(", ""); //rgb(を取る
						stripped = stripped.replace(")", ""); //)を取る
						String[] drgb = stripped.split(",");
						String hrgb = "";
						for ( int i = 0; i < drgb.length; i++ ) {
							// Each part is trimmed and parsed as decimal, then padded to two hex
							// digits, so 0 gives 00 and 16 gives 10.
							String tmp = Integer.toHexString(Integer.parseInt(drgb[i].trim()));
							if (tmp.length() == 1) {
								tmp = "0" + tmp;
							}
							hrgb += tmp.toUpperCase();
						}
						// Reached only when every part parsed; if any part throws, the catch
						// leaves the original rgb( text in the field and that text is returned.
						tiles_bg_color = hrgb;
					}
					catch(Exception e) {
					}
				}
				else {
					tiles_bg_color = tiles_bg_color.replace("#", ""); //#を取る
				}
			}
			return tiles_bg_color;
		}

		public void setTilesBgColor(String color)
		{
			tiles_bg_color = color;
		}

		/**
		 * @return start
		 */
		public String getStart()
		{
			// Null becomes an empty string; otherwise each hyphen turns into a slash, e.g. a-b-c
			// becomes a/b/c, and the result replaces the field, so repeat calls return the same
			// value.
			if ( start == null ) {
				start = "";
			}
			else {
				start = start.replace("-", "/");
			}
			return start;
		}

		/**
		 * @return end
		 */
		public String getEnd()
		{
			// Same conversion as getStart, applied to end.
			if ( end == null ) {
				end = "";
			}
			else {
				end = end.replace("-", "/");
			}
			return end;
		}
	}
	public String getUseHamburgerMenu() {
		return use_hamburger_menu;
	}
}
