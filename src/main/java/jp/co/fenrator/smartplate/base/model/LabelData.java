/*
 * Pairs an integer label id with its label text.
 */
package jp.co.fenrator.smartplate.base.model;

public class LabelData {
	public int id;
	public String label;
}
