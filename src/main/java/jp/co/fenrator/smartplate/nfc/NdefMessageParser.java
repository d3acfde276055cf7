/*
 * Walks a message's records in order and keeps only URI and text records, as UriRecord and
 * TextRecord objects in a list of Object.
 */
package jp.co.fenrator.smartplate.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * NDEFメッセージのレコードを UriRecord / TextRecord にする（その他のレコードは飛ばす）
 */
public class NdefMessageParser {

	public static List<Object> parse(NdefMessage message) {
		List<Object> records = new ArrayList<>();
		for (NdefRecord record : message.getRecords()) {
			if (UriRecord.isUri(record)) {
				records.add(UriRecord.parse(record));
			} else if (TextRecord.isText(record)) {
				records.add(TextRecord.parse(record));
			}
		}
		// The list is empty when no record qualifies.
		return records;
	}
}
