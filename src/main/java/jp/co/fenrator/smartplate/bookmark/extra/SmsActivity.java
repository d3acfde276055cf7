/*
 * Lets the user type or pick a phone number, plus an optional message, and hands them back to the
 * calling screen as an "sms:" URL. The flow matches the call screen. onCreate restores the
 * previous number from the AddContentTempData extra. The phone-book button opens the contact
 * picker after a contacts permission check, and onActivityResult fills the number field from the
 * picked contact's phone rows, either directly or through a choice dialog. On next, the message is
 * percent-encoded with line breaks written as CR LF and added as a body parameter, and the
 * activity finishes with RESULT_OK.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

public class SmsActivity extends BaseCustomActivity implements View.OnClickListener {

    /** EditText */
    private EditText phoneNumberEt;

    /** EditText */
    private EditText smsTextEt;

    /** ImageButton */
    private ImageButton openPhoneDirectoryIb;

    /** 定数 */
    private final int PICK_CONTACT_FROM_ADDRESS = 4321;

    /**
     * Drawable shown in the image view and returned under IMAGE_RES_ID; it keeps this value
     * throughout.
     */
    private int imageResourceId = R.drawable.content_def;
    /**
     * Returned unchanged under IMAGE_ID.
     */
    private int imageId = 10;

    /** Intentで渡されたデータ */
    private AddContentTempData addContentTempData = new AddContentTempData();

    /**
     * The layout must be set before findViews, and getIntentInfo must run before findViews because
     * findViews reads the temp data it loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // キーボードを自動で表示しない
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 初期設定
        startUp();

        setPending();

        // 表示
        setContentView(R.layout.extra_sms);

        // Intentで渡された内容を取得
        getIntentInfo();

        // View検索
        findViews();

        // Broadcast設定
        setBroadcast();

        // GA
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_call));
    }

    /**
     * Intentで渡された内容を取得
     */
    private void getIntentInfo() {
        if (getIntent().getExtras() != null) {
            // If the extras lack this key, the result is null and the default instance is lost;
            // later code checks for this.
            addContentTempData = (AddContentTempData) getIntent()
                    .getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck is true, NFC dispatch and pending tag handling are both skipped.
        if (fromHistoryCheck()) return;

        if (mNfcAdapter != null) {
            // Tags read while this screen is visible are delivered to it using the base class's
            // pending intent, filters and tech lists.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        final String readData = TempData.readData;
        final String readUid = TempData.readUid;
        // Pending tag data is handled only when both the data and the uid are non-blank.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            // Clearing both values first means a later resume does not show the same plate twice.
            TempData.readData= "";
            TempData.readUid = "";

            showPlateDetail(readData, readUid);
        }
    }

    /**
     * View検索
     */
    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
        phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
        smsTextEt = (EditText) findViewById(R.id.sms_text_et);

        openPhoneDirectoryIb = (ImageButton) findViewById(R.id.open_phone_directory_ib);
        openPhoneDirectoryIb.setOnClickListener(this);

        // 選択された画像を表示する
        ImageView extraIv = (ImageView) findViewById(R.id.extra_iv);
        extraIv.setImageResource(imageResourceId);

        // 次へボタンの設定
        ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

        // 前の画面から戻ってきたとき前に入力された電話番号を表示
        if (addContentTempData != null) {
            // Only the number is restored; the message field always starts empty because the temp
            // data does not hold it.
            phoneNumberEt.setText(addContentTempData.smsNum);
        }
    }

    /**
     * @see android.view.View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_bt:
                // 次へを押したとき。
                returnData();
                break;
            case R.id.open_phone_directory_ib:
                // 電話帳ボタンを押したとき
                // GA
                SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark), getString(R.string.act_tap),
                        getString(R.string.lbl_tap_phone_directory), 1L);
                // The picker opens only if the permission callback allows it, and its result
                // returns under this request code.
                callSearch(PICK_CONTACT_FROM_ADDRESS);
                break;
        }
    }

    /**
     * 改行コードを %0d%0a に変換する
     * @param text
     * @return
     */
    private String kaigyoConverter(String text) {
        // The text is percent-encoded, then "\n" (encoded as "%0A") becomes "%0d%0a", e.g. "a\nb"
        // becomes "a%0d%0ab".
        String regex = "%0A";
        String replacement = "%0d%0a";

        // Uri.encode writes hex digits in upper case, so a line feed always appears as "%0A" and
        // the literal pattern matches it; spaces become "%20".
        return Uri.encode(text).replaceAll(regex, replacement);
    }

    /**
     * 次へが押されたときに実行される。
     */
    private void returnData() {
        String phoneNumber = TextUtil.getEditTextToString(phoneNumberEt);
        // The message may be blank; only the number is required.
        String smsText = TextUtil.getEditTextToString(smsTextEt);

        // A blank number shows an error toast and returns nothing, so the screen stays open.
        if (TextUtil.stringIsNullOrBlank(phoneNumber)) {
            showToast(R.string.error_body_input_1);
            return;
        }

        // The object is re-created because getIntentInfo may have set it to null.
        if (addContentTempData == null) addContentTempData = new AddContentTempData();
        // Only the number is saved for the next visit; the message is not stored.
        addContentTempData.smsNum = phoneNumber;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // For example, number "123" and message "hi\nyo" give "sms:123?body=hi%0d%0ayo".
        bundle.putString(
                "URL",
                getUrl(phoneNumber, kaigyoConverter(smsText)));

        bundle.putInt(
                "IMAGE_RES_ID", imageResourceId);

        bundle.putInt(
                "IMAGE_ID", imageId);

        bundle.putSerializable(
                "ADD_CONTENT_TEMP_DATA", addContentTempData);

        intent.putExtras(bundle);
        // The caller receives the URL, both image ids and the temp data with RESULT_OK before this
        // screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 登録するURLの取得
     *
     * @param phone
     * @return
     */
    private String getUrl(String phone, String smsText) {
        String url = "sms:" + phone;

        // An empty message encodes to an empty string, so the URL is just "sms:" plus the number,
        // with no query part.
        if (!TextUtil.stringIsNullOrBlank(smsText)) {
            url += "?body=" + smsText;
        }

        return url;
    }

    /**
     * 電話帳データ呼び出し
     */
    private void callSearch(final int requestCode) {
        // If permission is refused, the callback gets false and nothing is launched or shown.
        checkPermission(Manifest.permission.READ_CONTACTS, new BaseActivity.PermissionListener() {

            // 結果受取
            @Override
            public void permissionResult(boolean authority) {
                if (authority) {
                    // *****許可されていたとき*****

                    // インテントを起動
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's URI as the
                    // result data.
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and a null intent are ignored.
        if (requestCode == PICK_CONTACT_FROM_ADDRESS
                && resultCode == RESULT_OK && data != null) {

            // 選択された連絡先の display_name を取得
            String name = _getDisplayName(data.getData());

            // 選択された連絡先の電話番号を配列で取得
            String[] phoneNumbers = _getPhoneNumbers(name);
            // The field is set before the dialog is built because the dialog listener reads
            // _phoneNumbers.
            _phoneNumbers = phoneNumbers;

            try {
                // When the contact has no phone rows, phoneNumbers is null, so this length check
                // throws inside the try and the catch clears the number field.
                if (phoneNumbers.length > 1) {
                    // Two or more numbers open a choice dialog titled with the contact name;
                    // exactly one is filled in directly.
                    _createNumberSelectAlertDialogFromCall(name,
                            phoneNumbers);
                } else if (phoneNumbers.length == 1) {
                    phoneNumberEt.setText(phoneNumbers[0]);
                }
            } catch (Exception e) {
                phoneNumberEt.setText("");
            }
        }
    }

    /**
     * display_name の取得
     *
     * @param uri
     * @return
     */
    private String _getDisplayName(Uri uri) {

        String displayName = null;
        // The id is cleared first so that a null uri cannot leave _getPhoneNumbers with an id from
        // an earlier pick.
        _contactId = null;

        if (uri != null) {
            // The picked URI points to one contact, so only its first row is read.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            // 先頭レコードにカーソル移動
            cursor.moveToFirst();

            int columnDisplayName = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

            // カラムから値を取得
            displayName = cursor.getString(columnDisplayName);
            // The id is the last path segment of the picked URI; for example, a URI ending in
            // "/42" gives "42". _getPhoneNumbers relies on it, so this method must run first.
            _contactId = uri.getLastPathSegment();

            cursor.close();
        }

        return displayName;
    }

    /**
     * 選択ダイアログを表示する メソッド
     *
     * @param name
     * @param phoneNumbers
     */
    private void _createNumberSelectAlertDialogFromCall(String name, String[] phoneNumbers) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(name);
        // Items keep array order, so which is a direct index into _phoneNumbers.
        builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This reads the field, which onActivityResult sets to the same array passed in
                // here.
                String phoneNumber = _phoneNumbers[which];

                phoneNumberEt.setText(phoneNumber);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 選択された連絡先の電話番号の取得
     *
     * @param name
     * @return
     */
    private String[] _getPhoneNumbers(String name) {

        // Selects every phone row whose contact id equals the picked contact's id.
        Cursor phoneCursor = getContentResolver().query(
                CommonDataKinds.Phone.CONTENT_URI,
                null,
                CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{_contactId},
                null);

        // 先頭にカーソル移動
        phoneCursor.moveToFirst();

        // 戻り値用の配列を初期化
        String[] phoneNumbers = new String[phoneCursor.getCount()];

        int columnNumber;
        // Each number is stored at the cursor position, so the array keeps query order; on an
        // empty cursor the first getString throws CursorIndexOutOfBoundsException and null is
        // returned.
        do {
            columnNumber = phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
            try {
                String phoneNumber = phoneCursor.getString(columnNumber);
                phoneNumbers[phoneCursor.getPosition()] = phoneNumber;
            } catch (CursorIndexOutOfBoundsException e) {
                phoneNumbers = null;
            }
        } while (phoneCursor.moveToNext());

        phoneCursor.close();
        return phoneNumbers;
    }

    /**
     * 名前取得用
     *
     * @param first
     * @param last
     * @return
     */
    private String getName(String first, String last) {
        // 姓　と　名前両方入力
        if (!"".equals(last) && !"".equals(first)) {
            return first + ";" + last + ";;;";
            // 姓 のみ
        } else if (!"".equals(last) && "".equals(first)) {
            return last + ";;;;";
            // 名前 のみ
        } else if ("".equals(last) && !"".equals(first)) {
            return ";" + first + ";;;";
        } else {
            return "";
        }
    }

    //==============================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //ツールバーナビゲーションの"戻る"がクリックされたよ。
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult gives the caller RESULT_CANCELED and no data.
            finish();
        }

        // Every item is reported as handled.
        return true;
    }

    /**
     * Numbers of the most recently picked contact, used by the choice dialog's listener.
     */
    private String[] _phoneNumbers;

    /**
     * Id of the most recently picked contact; _getDisplayName writes it and _getPhoneNumbers
     * queries with it.
     */
    private String _contactId;

}
