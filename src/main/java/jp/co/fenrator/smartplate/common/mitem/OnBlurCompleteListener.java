/*
 * A callback with no arguments, called when the blur work finishes.
 */
package jp.co.fenrator.smartplate.common.mitem;

/**
 * BlurBehind.execute の完了通知
 */
public interface OnBlurCompleteListener {
	void onBlurComplete();
}
