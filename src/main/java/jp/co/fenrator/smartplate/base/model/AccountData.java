/*
 * Holds a token, temporary password, converted count, mail and status.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * 認証結果
 *
 */
public class AccountData {
	public String token;
	public String tmp_pass;
	public int    converted;
	public String mail;
	public StatusData status;
}
