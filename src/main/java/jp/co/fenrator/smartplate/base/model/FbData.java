/*
 * Holds a user's id, name, first name and mail as plain strings.
 */
package jp.co.fenrator.smartplate.base.model;

public class FbData {
	public String id;
	public String name;
	public String first_name;
	public String mail;
}
