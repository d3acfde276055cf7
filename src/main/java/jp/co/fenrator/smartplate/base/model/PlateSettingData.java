/*
 * Holds a content id, a name and a list of label ids.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class PlateSettingData {
	public class LId {
		public int id;
	}
	public List<LId> labels;
	public int cid;
	public String name;
}
