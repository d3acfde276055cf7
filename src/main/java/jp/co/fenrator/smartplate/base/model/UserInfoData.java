/*
 * Holds a status, the user's detail record, type entries, function codes, a converted value and a
 * point string; the nested classes are inner, so creating one needs an enclosing UserInfoData.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class UserInfoData {
	public class UserDetail {
		public int id;
		public int status;
		public String name;
		public int power;
		public String p_id;
		public String p_name;
		public String mail;
		public int mail_state;
	}

	public class Function {
		public int function;
	}

	public class Type {
		public String head;
		public String name;
		public String url;
	}

	public StatusData status;
	public UserDetail user;
	public List<Type> type_data;
	public List<Function> functions;
	public int converted;
	public String point;
}
