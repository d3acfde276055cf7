/*
 * Wraps the URI of an NDEF record and accepts both absolute-URI records and well-known URI
 * records.
 */
package jp.co.fenrator.smartplate.nfc;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.util.Arrays;

/**
 * URIレコード（TNF_WELL_KNOWN / RTD_URI と TNF_ABSOLUTE_URI）.
 * 省略されたURIの先頭（http://www. など）は NdefRecord.toUri が戻す。
 */
public class UriRecord {

	private final Uri uri;

	private UriRecord(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public static boolean isUri(NdefRecord record) {
		if (record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
			return true;
		}
		return record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI);
	}

	/**
	 * 読めないURIは空のUriになる
	 */
	public static UriRecord parse(NdefRecord record) {
		// toUri can return null for a record it cannot read. Uri.EMPTY then keeps getUri non-null
		// for callers such as GetUri.
		Uri uri = record.toUri();
		if (uri == null) {
			uri = Uri.EMPTY;
		}
		return new UriRecord(uri);
	}
}
