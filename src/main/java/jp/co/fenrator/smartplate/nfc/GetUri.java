/*
 * Receives an NFC dispatch, stores the tag's UID and NDEF URI in TempData and closes at once. It
 * does this both on first launch and when the activity receives a new intent.
 */
package jp.co.fenrator.smartplate.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import jp.co.fenrator.smartplate.common.TempData;

/**
 * NFCのフォアグラウンドディスパッチの受け先.
 * 読んだプレートのURIとUID（小文字の16進）を TempData に入れて閉じる。
 * 元の画面が onResume で TempData.readData / readUid を読む。
 */
public class GetUri extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resolveIntent(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resolveIntent(intent);
		finish();
	}

	private void resolveIntent(Intent intent) {
		// UID
		StringBuilder uid = new StringBuilder();
		byte[] tagIdBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (tagIdBytes != null) {
			for (byte b : tagIdBytes) {
				// Each UID byte becomes two lowercase hex digits, so bytes 0x04 and 0xA1 give
				// "04a1".
				uid.append(String.format("%02x", b & 0xff));
			}
		}
		// URI（複数ある場合は最後のもの）
		String uri = "";
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs != null) {
			for (Parcelable rawMsg : rawMsgs) {
				for (Object record : NdefMessageParser.parse((NdefMessage) rawMsg)) {
					if (record instanceof UriRecord) {
						// A later URI record overwrites an earlier one. With no URI record the URI
						// stays empty, but the UID is stored either way.
						uri = ((UriRecord) record).getUri().toString();
					}
				}
			}
		}
		TempData.readData = uri;
		TempData.readUid = uid.toString();
	}
}
