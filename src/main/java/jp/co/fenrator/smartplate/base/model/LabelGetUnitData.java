/*
 * Holds an id and the ordered parts of a label path.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class LabelGetUnitData {
	public int id;
	public List<String> label;

	/**
	 * Joins the parts with " > ", e.g. [A, B, C] gives A > B > C; null or empty gives an empty
	 * string.
	 */
	public String getLabelsText() {
		String s = "";
		if (label != null && label.size() > 0) {
			for (int i = 0; i < label.size(); i++) {
				if (i != 0) {
					s += " > ";
				}
				s += label.get(i);
			}
		}
		return s;
	}
}
