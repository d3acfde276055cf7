/*
 * Wraps nothing but a status field.
 */
package jp.co.fenrator.smartplate.base.model;

public class TagUnlinkData {
	public StatusData status;
}
