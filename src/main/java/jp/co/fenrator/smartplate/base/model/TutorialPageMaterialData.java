/*
 * One tutorial item pairing a text with an image string.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;

public class TutorialPageMaterialData implements Serializable {

	public String text;
	public String image;
}
