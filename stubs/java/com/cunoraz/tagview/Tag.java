/*
 * Stand-in for the TagView library's Tag (com.cunoraz.tagview, not served by any registry):
 * a small replacement written from the app's calls. One chip of a TagView.
 */
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {

	public int id;
	public String text;
	public int tagTextColor = Color.WHITE;
	public float tagTextSize = 14f;
	public int layoutColor = Color.GRAY;
	public int layoutColorPress = Color.DKGRAY;
	public float radius = 0f;
	public boolean isDeletable = false;

	public Tag(String text) {
		this.text = text;
	}
}
