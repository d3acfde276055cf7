/*
 * Serializable option set of three strings, each starting empty rather than null.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;

public class AnalyticsDetailOption implements Serializable {

	public String os = "";

	public String uu = "";

	public String at = "";
}
