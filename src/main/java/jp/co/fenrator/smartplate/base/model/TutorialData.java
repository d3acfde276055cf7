/*
 * Wraps a list of tutorial pages.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class TutorialData {
	public List<TutorialPageData> tutorial;
}
