package jp.co.fenrator.smartplate.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Tag;

public class DBUpdate {

	/**
	 * DBのバージョンアップ処理
	 * 
	 * @param newVersion
	 * @return 0：正常終了（バージョンアップ不要を含む）、-1：エラー
	 */
	public static int dbUpdate(int newVersion) {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		// Read from the SQLite header; the early return compares only this value with newVersion.
		int oldVersion = db.getVersion();

		// 同じバージョンならバージョンアップは行わない
		if (oldVersion == newVersion) {
			return 0;
		}

		// Any exception below skips setTransactionSuccessful, so endTransaction in finally does
		// not commit and the method returns -1.
		ActiveAndroid.beginTransaction();
		try {

			// Table creation runs before the column changes, so the later links column checks find
			// the table.
			checkTableExistLinks();

			checkTableExistAnalyticsMain();

			checkTableExistAnalyticsSub();
			
			checkTableExistPurchase();
			
			/*
			 * DB初期バージョン（0）の場合のみアップデート
			 */
			if (oldVersion == 0) {

				// tag_table
				if (!checkTableColumnExist("tag", "visible")) {
					ActiveAndroid
							.execSQL("ALTER TABLE "
									+ "tag ADD COLUMN visible INTEGER after available");
				}
				if (!checkTableColumnExist("tag", "link_url")) {
					ActiveAndroid.execSQL("ALTER TABLE "
							+ "tag ADD COLUMN link_url TEXT after bookmark_id");
				}
				if (!checkTableColumnExist("tag", "yobi1")) {
					ActiveAndroid
							.execSQL("ALTER TABLE "
									+ "tag ADD COLUMN yobi1 INTEGER after cdate");
				}
				if (!checkTableColumnExist("tag", "yobi2")) {
					ActiveAndroid.execSQL("ALTER TABLE "
							+ "tag ADD COLUMN yobi2 INTEGER after yobi1");
				}
				if (!checkTableColumnExist("tag", "yobi3")) {
					ActiveAndroid.execSQL("ALTER TABLE "
							+ "tag ADD COLUMN yobi3 INTEGER after yobi2");
				}

				if (!checkTableColumnExist("tag", "type")) {
					ActiveAndroid.execSQL("ALTER TABLE "
							+ "tag ADD COLUMN type INTEGER after visible");
				}

				// bookmarkからlink_urlにデータ移動
				// 更に、tagのbookmark_id値を0に
				List<Tag> tagList = new Select().from(Tag.class)
						.where("bookmark_id != 0").execute();
				List<Bookmark> bookmarkList = new Select()
						.from(Bookmark.class).execute();
				// Migration example: a tag with bookmark_id 5 and a bookmark with bookmark_id 5
				// gets that bookmark's url as link_url; with no matching bookmark, link_url is
				// left unchanged, but bookmark_id is still set to 0 and saved.
				if (tagList != null && tagList.size() != 0) {
					for (int i = 0; i < tagList.size(); i++) {
						Tag t = tagList.get(i);
						int bid = t.bookmark_id;
						if (bookmarkList != null && bookmarkList.size() != 0) {
							for (int j = 0; j < bookmarkList.size(); j++) {
								if (bid == bookmarkList.get(j).bookmark_id) {
									t.link_url = bookmarkList.get(j).url;
									break;
								}
							}
						}
						t.bookmark_id = 0;
						// 保存
						t.save().longValue();
					}
				}
				
				
			}
			
			// type
			if (!checkTableColumnExist("tag", "type")) {
				// On a version-0 database this column was already added above, so this check finds
				// it and skips.
				ActiveAndroid.execSQL("ALTER TABLE "
						+ "tag ADD COLUMN type INTEGER after visible");
			}
			
			// activation_code
			if (!checkTableColumnExist("tag", "activation_code")) {
				ActiveAndroid
						.execSQL("ALTER TABLE "
								+ "tag ADD COLUMN activation_code INTEGER after available");
			}
			
			// uid
			if (!checkTableColumnExist("tag", "uid")) {
				ActiveAndroid
						.execSQL("ALTER TABLE "
								+ "tag ADD COLUMN uid TEXT after tag");
			}

			// last_update
			if (!checkTableColumnExist("tag", "last_update")) {
				ActiveAndroid
						.execSQL("ALTER TABLE "
								+ "tag ADD COLUMN last_update TEXT after cdate");
			}

			// bookmark_table
			// last_update
			if (!checkTableColumnExist("bookmark", "last_update")) {
				ActiveAndroid
						.execSQL("ALTER TABLE "
								+ "bookmark ADD COLUMN last_update TEXT after cdate");
			}
			// links_table
			// icon
			if (!checkTableColumnExist("links", "icon")) {
				ActiveAndroid.execSQL("ALTER TABLE "
						+ "links ADD COLUMN icon TEXT after url");
			}
			// url
			if (!checkTableColumnExist("tag", "url")) {
				ActiveAndroid.execSQL("ALTER TABLE "
						+ "tag ADD COLUMN url TEXT after tag");
			}

			// linksテーブルにnameカラムを追加
			if (!checkTableColumnExist("links", "name")) {
				ActiveAndroid.execSQL("ALTER TABLE "
						+ "links ADD COLUMN name TEXT after icon");
			}

			// 最終行にver更新
			CommonPrefs.setDbVer(newVersion);

			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception ex) {
			// The finally block still runs endTransaction before this value is returned.
			return -1;
		} finally {
			ActiveAndroid.endTransaction();
		}
		return 0;
	}
	
	private static boolean checkTableColumnExist(String table, String column) {
		boolean result = false;
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		// A missing table returns no rows, so the method reports the column as absent.
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(1).equals(column)) {
					result = true;
					break;
				}
			} while (cursor.moveToNext());
		}
		// Closed on both the found and not-found paths; the loop's break exits before this line.
		cursor.close();
		return result;
	}
	
	private static boolean checkTableExistLinks() {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		// count(*) always yields exactly one row, and its value is "0" when the table does not
		// exist.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from sqlite_master where type='table' and name='links';",
						null);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(0).equals("0")) {
					// IF NOT EXISTS makes the create a no-op even if the count check were stale.
					ActiveAndroid
							.execSQL("CREATE TABLE IF NOT EXISTS links (Id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER not null, "
									+ "url TEXT not null, type INTEGER, sub_type INTEGER not null, cdate TEXT not null)");
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}

	private static boolean checkTableExistAnalyticsMain() {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		// Same single-row count check as for links, here for analytics_main.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from sqlite_master where type='table' and name='analytics_main';",
						null);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(0).equals("0")) {
					ActiveAndroid
							.execSQL("CREATE TABLE IF NOT EXISTS analytics_main (Id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER not null, "
									+ "tag TEXT not null, total INTEGER not null, total_nfc INTEGER not null, total_qr INTEGER not null)");
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}

	private static boolean checkTableExistAnalyticsSub() {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		// Same single-row count check, here for analytics_sub.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from sqlite_master where type='table' and name='analytics_sub';",
						null);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(0).equals("0")) {
					ActiveAndroid
							.execSQL("CREATE TABLE IF NOT EXISTS analytics_sub (Id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER not null, "
									+ "total INTEGER not null, a_date TEXT not null)");
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}
	
	private static boolean checkTableExistPurchase() {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		// Same single-row count check, here for purchase; only order_id and cdate are declared not
		// null.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from sqlite_master where type='table' and name='purchase';",
						null);
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(0).equals("0")) {
					ActiveAndroid
							.execSQL("CREATE TABLE IF NOT EXISTS purchase (Id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT not null, "
									+ "package_name TEXT, " 
									+ "product_id TEXT, "
									+ "purchase_time TEXT, "
									+ "purchase_state TEXT, "
									+ "developer_payload TEXT, "
									+ "purchase_token TEXT, "
									+ "point INTEGER, "									
									+ "send_flg INTEGER, "
									+ "cdate TEXT not null, "
									+ "sdate TEXT)");
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}	
}
