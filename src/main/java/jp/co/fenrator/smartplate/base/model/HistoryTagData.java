/*
 * Same shape as the content history, but its second map keys tag entries by string rather than
 * integer.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class HistoryTagData {
	public class Hist {
		public LinkedHashMap<Integer, String> categoryHm = new LinkedHashMap<Integer, String>();
		public LinkedHashMap<String, String> tagHm = new LinkedHashMap<String, String>();
	}

	public HashMap<String, Hist> histDataHm = new HashMap<String, Hist>();
}
