package jp.co.fenrator.smartplate;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The app as Robolectric hosts it (Robolectric takes Test + the manifest's application class):
 * like Android, it creates the content providers that the manifest declares before onCreate,
 * where Robolectric would leave them to their first use (Facebook's SDK starts in its provider).
 */
public class TestSmartPlateApp extends SmartPlateApp {

	@Override
	public void onCreate() {
		try {
			for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				getContentResolver().acquireContentProviderClient(provider.authority).close();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
