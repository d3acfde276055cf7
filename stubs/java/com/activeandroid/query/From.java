/*
 * Stand-in for ActiveAndroid's From (com.activeandroid, not served by any registry): a small
 * replacement written from the app's calls, not the library's code.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The query of a Select or Delete. The parts may be given in any order; execute() puts them
 * together in SQL order. Arguments are bound as strings (SQLite's column affinity compares
 * them with INTEGER columns as numbers).
 */
public final class From {

	/** "SELECT *", "SELECT DISTINCT *", or null for a Delete */
	private final String mSelect;
	private final Class<? extends Model> mType;
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;
	private String mLimit;
	private String mOffset;

	From(String select, Class<? extends Model> type) {
		mSelect = select;
		mType = type;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = args;
		return this;
	}

	/** An empty text means no order. */
	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		mLimit = String.valueOf(limit);
		return this;
	}

	public From offset(String offset) {
		mOffset = offset;
		return this;
	}

	/** Returns the rows of a Select as objects of the model class (an empty list when none). */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		String table = Model.getTableName(mType);
		List<String> args = new ArrayList<>();
		for (Object arg : mArgs) {
			args.add(arg == null ? null : arg.toString());
		}
		List<T> result = new ArrayList<>();
		if (mSelect == null) {
			db.delete(table, mWhere, args.toArray(new String[0]));
			return result;
		}
		StringBuilder sql = new StringBuilder(mSelect).append(" FROM ").append(table);
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null && mOrderBy.trim().length() > 0) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		if (mLimit != null) {
			sql.append(" LIMIT ?");
			args.add(mLimit);
		}
		if (mOffset != null) {
			sql.append(" OFFSET ?");
			args.add(mOffset);
		}
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		try {
			while (cursor.moveToNext()) {
				T item = (T) mType.getDeclaredConstructor().newInstance();
				item.loadFromCursor(cursor);
				result.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return result;
	}
}
