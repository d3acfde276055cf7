/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * one request, its parameters taken from the query string and the body (form, JSON or multipart)
 * as the app sends them, and the user its token belongs to.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

	public final String method;
	public final String path;           // without the leading '/'
	public final Map<String, List<String>> params = new LinkedHashMap<>();
	public final Map<String, String> headers;   // names in lower case
	public String fileName;             // multipart file part
	public byte[] file;
	public State.User user;             // null when t is missing or not a live token

	Req(String method, String target, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.headers = headers;
		int q = target.indexOf('?');
		String p = q < 0 ? target : target.substring(0, q);
		path = decode(p.startsWith("/") ? p.substring(1) : p);
		if (q >= 0) {
			addForm(target.substring(q + 1));
		}
		String type = headers.getOrDefault("content-type", "");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			addForm(new String(body, StandardCharsets.ISO_8859_1));
		} else if (type.startsWith("application/json")) {
			JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
					add(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			}
		} else if (type.startsWith("multipart/form-data")) {
			addMultipart(type, body);
		}
	}

	/** First value of a parameter, null when it is absent. */
	public String get(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** Values of an array parameter name[] */
	public List<String> list(String name) {
		List<String> values = params.get(name + "[]");
		return values == null ? Collections.emptyList() : values;
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private void addForm(String form) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/**
	 * As a PHP server reads a query: %XX and '+' decoded. The text comes in as ISO-8859-1 (one char
	 * a byte) and the bytes are read as UTF-8. The app leaves some values unencoded, so a '%'
	 * without two hex digits stays as it is.
	 */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) && hex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean hex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** multipart/form-data: text parts become parameters, the file part fileName and file */
	private void addMultipart(String type, byte[] body) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2;   // past the delimiter's CRLF
			int next = indexOf(body, delimiter, partStart);
			if (next < 0 || partStart > body.length) {
				break;
			}
			int headEnd = indexOf(body, crlf2, partStart);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);   // CRLF before the delimiter
				String name = attribute(head, "name");
				String filename = attribute(head, "filename");
				if (filename != null) {
					fileName = filename;
					file = content;
				} else if (name != null) {
					add(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
