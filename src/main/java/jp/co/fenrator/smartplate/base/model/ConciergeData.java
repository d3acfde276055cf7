/*
 * Concierge listing: a status with lists of tags (id, tag, name) and users, each user holding a
 * parent_id as well as its own id.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class ConciergeData {
	public StatusData status;
	public List<ConciergeTags> tags;
	public List<ConciergeUser> users;

	public class ConciergeUser {
		public int id;
		public int parent_id;
		public String name;
		public String login_name;
		public String memo;
	}

	public class ConciergeTags {
		public int id;
		public String tag;
		public String name;
	}
}
