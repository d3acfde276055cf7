/*
 * Stand-in for ActiveAndroid's Application (com.activeandroid, not served by any registry):
 * a small replacement written from the app's calls, not the library's code.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/** Opens the database when the application starts and closes it when it ends. */
public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}
}
