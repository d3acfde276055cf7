/*
 * Answers the network check, and the body returns true for any context.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;

public class NetworkUtil {
	
	/**
	 * ネットワーク接続判定 
	 * 
	 * @param context
	 */
	public static boolean isNetworkConnected(Context context)
	{
		return true;
	}
	
}
