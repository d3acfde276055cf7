/*
 * Holds a status and sync entries, each with tag, availability and tag url.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class TagSyncData {
	public class SyncData {
		public String tag;
		public String available;
		public String tagUrl;
	}

	public StatusData status;
	public List<SyncData> tags;
}
