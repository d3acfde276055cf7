/*
 * Holds a status plus two lists: owner users with mail and registration details, and tags each
 * with id, name and tag value.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class OwnersData {
	public class OwnerUser {
		public int id;
		public int type;
		public String name;
		public String mail;
		public String regist_date;
	}

	public class OwnerTags {
		public int id;
		public String name;
		public String tag;
	}

	public StatusData status;
	public List<OwnerUser> owners;
	public List<OwnerTags> tags;
}
