/*
 * Holds a status and a list of label entries with ids.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class LabelGetData {
	public StatusData status;
	public List<LabelGetUnitData> label_data;
}
