package jp.co.fenrator.smartplate.base.model;

/**
 * 同意・ポリシー情報
 *
 */
public class AgreementPolicyData {
	/** エンドユーザー規約のバージョン */
	public String ag_ver;
	/** ポリシーのバージョン */
	public String pp_ver;
	/** エンドユーザー規約の本文 */
	public String ag_body;
	/** ポリシーの本文 */
	public String pp_body;
}
