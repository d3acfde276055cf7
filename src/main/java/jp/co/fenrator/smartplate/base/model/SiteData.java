/*
 * One site: an id plus English and Japanese names and urls.
 */
package jp.co.fenrator.smartplate.base.model;

public class SiteData {
	public int site_id;
	public String site_name_en;
	public String site_name_ja;
	public String site_url_en;
	public String site_url_ja;
}
