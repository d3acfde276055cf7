/*
 * Stand-in for ActiveAndroid's Select (com.activeandroid, not served by any registry): a small
 * replacement written from the app's calls, not the library's code.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select()[.distinct()].from(Model class) starts a query of that table. */
public final class Select {

	private boolean mDistinct;

	public Select distinct() {
		mDistinct = true;
		return this;
	}

	public From from(Class<? extends Model> table) {
		return new From(mDistinct ? "SELECT DISTINCT *" : "SELECT *", table);
	}
}
