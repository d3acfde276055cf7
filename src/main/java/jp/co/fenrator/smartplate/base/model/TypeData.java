/*
 * Holds a list of type entries, each with head, name and url.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class TypeData {
	public class Type {
		public String head;
		public String name;
		public String url;
	}

	public List<Type> type_data;

}
