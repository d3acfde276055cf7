/*
 * Stand-in for CustomTabsHelper of Google's Custom Tabs sample code
 * (org.chromium.customtabsclient.shared, never published as a package): a small replacement
 * written from the app's calls. Hands the choice on to androidx.browser.
 */
package org.chromium.customtabsclient.shared;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class CustomTabsHelper {

	// The package of the browser that serves Custom Tabs (the default one if it can), or null if none does.
	public static String getPackageNameToUse(Context context) {
		return CustomTabsClient.getPackageName(context, null);
	}
}
