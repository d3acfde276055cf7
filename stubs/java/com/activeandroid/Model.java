/*
 * Stand-in for ActiveAndroid's Model (com.activeandroid, not served by any registry): a small
 * replacement written from the app's calls, not the library's code. A subclass is one table
 * (@Table); its @Column fields are the columns, beside the key column Id.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	/** Row id, null until saved. Transient, so Gson neither writes nor reads it. */
	private transient Long mId;

	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts the row when it has no id yet, otherwise updates it by id. Returns the id, or -1
	 * when a constraint (NOT NULL, UNIQUE) refuses the row.
	 */
	public final Long save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumnFields(getClass())) {
				String column = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column, (Long) value);
				} else {
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = getTableName(getClass());
		if (mId == null) {
			// insert() returns -1 instead of throwing when a constraint fails
			long id = ActiveAndroid.getDatabase().insert(table, null, values);
			if (id != -1) {
				mId = id;
			}
			return id;
		}
		try {
			ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[] { mId.toString() });
		} catch (SQLiteConstraintException e) {
			return -1L;
		}
		return mId;
	}

	/** Deletes the row of this object by id. */
	public final void delete() {
		if (mId != null) {
			ActiveAndroid.getDatabase().delete(getTableName(getClass()), "Id = ?", new String[] { mId.toString() });
		}
	}

	/** Fills the id and the @Column fields from the current row; NULL gives 0, false or null. */
	public final void loadFromCursor(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
		try {
			for (Field field : getColumnFields(getClass())) {
				// column names match case-insensitively
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(this, cursor.getInt(index));
				} else if (type == long.class) {
					field.setLong(this, cursor.getLong(index));
				} else if (type == boolean.class) {
					field.setBoolean(this, cursor.getInt(index) != 0);
				} else {
					field.set(this, cursor.getString(index));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getTableName(Class<? extends Model> type) {
		return type.getAnnotation(Table.class).name();
	}

	static String getCreateTableSql(Class<? extends Model> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getColumnFields(type)) {
			Column column = field.getAnnotation(Column.class);
			sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
			if (column.notNull()) {
				sql.append(" NOT NULL");
			}
			if (column.unique()) {
				sql.append(" UNIQUE");
			}
		}
		return sql.append(")").toString();
	}

	/** Only fields marked @Column are columns. */
	private static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
