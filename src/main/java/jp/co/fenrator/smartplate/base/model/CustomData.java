/*
 * Holds a status, a list of activated users with their login names, and a new id.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class CustomData {
	public class ActivatedUser {
		public String name;
		public String login_name;
		public String status;
		public String power;
	}

	public StatusData status;
	public List<ActivatedUser> user;
	public int new_id;
}
