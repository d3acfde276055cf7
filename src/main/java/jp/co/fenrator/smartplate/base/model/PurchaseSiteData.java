/*
 * Wraps a list of site records under a single data field.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class PurchaseSiteData {
	public List<SiteData> data;
}
