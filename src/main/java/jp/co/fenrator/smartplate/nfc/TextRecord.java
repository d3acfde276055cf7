/*
 * Decodes the text of an NDEF text record by skipping the status byte and the language code.
 */
package jp.co.fenrator.smartplate.nfc;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * テキストレコード（TNF_WELL_KNOWN / RTD_TEXT）.
 * 先頭の1バイトは状態バイト：bit7 が文字コード（0:UTF-8 / 1:UTF-16）、下位6bitが言語コードの長さ。
 */
public class TextRecord {

	private final String text;

	private TextRecord(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public static boolean isText(NdefRecord record) {
		return record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
	}

	public static TextRecord parse(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (payload.length == 0) {
			return new TextRecord("");
		}
		Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
		// The language length is capped at the bytes that remain, so a malformed status byte
		// cannot push the offset past the end. For example, a 5-byte payload with status 0x02
		// decodes 2 bytes starting at index 3.
		int languageLength = Math.min(payload[0] & 0x3f, payload.length - 1);
		return new TextRecord(new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset));
	}
}
