/*
 * Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): a small replacement
 * written from the app's calls, not the library's code. It keeps one SQLite database for the app.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {

	private static SQLiteOpenHelper sHelper;
	private static volatile SQLiteDatabase sDatabase;

	private ActiveAndroid() {
	}

	/**
	 * Opens the database named by the manifest meta-data AA_DB_NAME ("Application.db" if absent)
	 * at version AA_DB_VERSION (1 if absent), and creates the missing table of each Model class
	 * listed, comma-separated, in AA_MODELS. A second call does nothing.
	 */
	public static synchronized void initialize(Context context) {
		if (sDatabase != null) {
			return;
		}
		Bundle meta = null;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// own package: always found
		}
		if (meta == null) {
			meta = new Bundle();
		}
		sHelper = new SQLiteOpenHelper(context, meta.getString("AA_DB_NAME", "Application.db"), null,
				meta.getInt("AA_DB_VERSION", 1)) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created below, for new and existing files alike
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// the app migrates with its own SQL (DBUpdate)
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// keep the data of a file written with a higher version
			}
		};
		SQLiteDatabase db = sHelper.getWritableDatabase();
		for (String name : meta.getString("AA_MODELS", "").split(",")) {
			if (name.trim().length() == 0) {
				continue;
			}
			try {
				db.execSQL(Model.getCreateTableSql(
						Class.forName(name.trim(), true, context.getClassLoader()).asSubclass(Model.class)));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("AA_MODELS names a missing class: " + name, e);
			}
		}
		sDatabase = db;
	}

	/** Closes the database; initialize opens it again. */
	public static synchronized void dispose() {
		if (sHelper != null) {
			sHelper.close();
		}
		sHelper = null;
		sDatabase = null;
	}

	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	public static void execSQL(String sql) {
		sDatabase.execSQL(sql);
	}

	/**
	 * Transactions nest. One that ends without setTransactionSuccessful rolls back the outermost
	 * one as a whole (SQLiteDatabase's rule).
	 */
	public static void beginTransaction() {
		sDatabase.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		sDatabase.setTransactionSuccessful();
	}

	public static void endTransaction() {
		sDatabase.endTransaction();
	}
}
