/*
 * Stand-in for ActiveAndroid's Table annotation (com.activeandroid, not served by any registry):
 * a small replacement written from the app's calls, not the library's code.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the table of a Model class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
