/*
 * One tutorial page: a title and its list of text and image items.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;
import java.util.List;

public class TutorialPageData implements Serializable {

	public String title;
	public List<TutorialPageMaterialData> data;
}
