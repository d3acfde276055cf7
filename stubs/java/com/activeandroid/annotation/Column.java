/*
 * Stand-in for ActiveAndroid's Column annotation (com.activeandroid, not served by any registry):
 * a small replacement written from the app's calls, not the library's code.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Model field as a table column. Only such fields are stored. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();

	boolean notNull() default false;

	boolean unique() default false;
}
