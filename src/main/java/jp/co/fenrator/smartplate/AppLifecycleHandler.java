package jp.co.fenrator.smartplate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import jp.co.fenrator.smartplate.common.MAAMLog;

/**
 * アプリの起動・終了を検知する
 * Counts the started activities: the app comes to the front when the count leaves 0 and goes to
 * the back when it returns to 0.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	private int started = 0;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (started++ == 0) {
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, "app foreground");
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (--started == 0) {
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, "app background");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
