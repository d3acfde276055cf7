package jp.co.fenrator.smartplate.common.mitem;

/**
 * UrlEditText が取得したページタイトルの通知
 */
public interface WebInfoListener {
	/**
	 * @param result 取得できたら true
	 * @param title  ページのタイトル（取得できなければ "-"）
	 */
	void returnTitle(boolean result, String title);
}
