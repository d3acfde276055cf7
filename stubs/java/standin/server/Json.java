/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * one JSON object of an answer, field names as the app's model classes (base.model.*) read them.
 */
package standin.server;

import java.util.LinkedHashMap;

public class Json extends LinkedHashMap<String, Object> {

	public Json with(String key, Object value) {
		put(key, value);
		return this;
	}
}
