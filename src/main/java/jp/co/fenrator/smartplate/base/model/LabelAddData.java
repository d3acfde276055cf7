/*
 * Wraps a single status field and nothing else.
 */
package jp.co.fenrator.smartplate.base.model;

public class LabelAddData {
	public StatusData status;
}
