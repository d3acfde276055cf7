/*
 * Maps a string key to a Hist record, whose two LinkedHashMaps keep category and content entries
 * by integer key in insertion order.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class HistoryContentData {
	public class Hist {
		public LinkedHashMap<Integer, String> categoryHm = new LinkedHashMap<Integer, String>();
		public LinkedHashMap<Integer, String> contentHm = new LinkedHashMap<Integer, String>();
	}

	public HashMap<String, Hist> histDataHm = new HashMap<String, Hist>();
}
