/*
 * This is a single-field wrapper; the StatusData it holds is the entire password-change result.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * パスワード変更
 * - status
 */
public class ChangePasswordData {
	public StatusData status;
}
