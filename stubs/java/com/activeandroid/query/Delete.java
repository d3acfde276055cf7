/*
 * Stand-in for ActiveAndroid's Delete (com.activeandroid, not served by any registry): a small
 * replacement written from the app's calls, not the library's code.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(Model class)[.where(..)].execute() deletes rows of that table. */
public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(null, table);
	}
}
