/*
 * Lets the user type or pick a phone number and hands it back to the calling screen as a "tel:"
 * URL. onCreate loads the layout, restores the number entered earlier from the AddContentTempData
 * extra, and wires the next and phone-book buttons. The phone-book button checks contacts
 * permission and then opens the system contact picker. onActivityResult reads the picked contact's
 * display name and id, queries that contact's phone rows, and fills the field either directly or
 * through a choice dialog. Next checks the field and finishes with RESULT_OK and a bundle holding
 * the URL, the image ids and the updated temp data.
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

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

public class PhoneCallActivity extends BaseCustomActivity implements View.OnClickListener {

    /** EditText */
    private EditText phoneNumberEt;

    /** ImageButton */
    private ImageButton openPhoneDirectoryIb;

    /** 定数 */
    private final int PICK_CONTACT_FROM_ADDRESS = 4321;

    /**
     * Drawable shown in the image view and returned under IMAGE_RES_ID; nothing in this class
     * changes it.
     */
    private int imageResourceId = R.drawable.content_def;
    /**
     * Returned unchanged under IMAGE_ID.
     */
    private int imageId = 10;

    /** Intentで渡されたデータ */
    private AddContentTempData addContentTempData = new AddContentTempData();

    /**
     * Order matters here: the layout must be set before findViews looks up views, and
     * getIntentInfo must run before findViews because findViews pre-fills the number from the temp
     * data it loads.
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
        setContentView(R.layout.extra_phone_call);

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
        // If the extras exist but hold no ADD_CONTENT_TEMP_DATA entry, getSerializableExtra
        // returns null and replaces the default instance; this is why findViews and returnData
        // check for null.
        if (getIntent().getExtras() != null) {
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

        // When fromHistoryCheck reports true, the rest of the resume work is skipped, including
        // NFC dispatch and any pending tag data.
        if (fromHistoryCheck()) return;

        if (mNfcAdapter != null) {
            // While this screen is in the foreground, tags are routed to it using the base class's
            // pending intent, filters and tech lists.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        // A tag result held in TempData is shown only when both the data and the uid are
        // non-blank.
        final String readData = TempData.readData;
        final String readUid = TempData.readUid;
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            // Both values are cleared before showPlateDetail, so a later resume does not show the
            // same plate again.
            TempData.readData= "";
            TempData.readUid = "";

            showPlateDetail(readData, readUid);
        }
    }

    /**
     * View検索
     */
    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar is available;
        // the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = findViewById(R.id.progress_and_result_lay);
        phoneNumberEt = findViewById(R.id.phone_number_et);

        openPhoneDirectoryIb = findViewById(R.id.open_phone_directory_ib);
        openPhoneDirectoryIb.setOnClickListener(this);

        // 選択された画像を表示する
        ImageView extraIv = findViewById(R.id.extra_iv);
        extraIv.setImageResource(imageResourceId);

        // 次へボタンの設定
        ButtonRectangle nextBt = findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

        // 前の画面から戻ってきたとき前に入力された電話番号を表示
        if (addContentTempData != null) {
            phoneNumberEt.setText(addContentTempData.callNum);
        }
    }

    /**
     * @see View.OnClickListener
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
                // The picker starts only after the permission callback, and its result comes back
                // to onActivityResult under this request code.
                callSearch(PICK_CONTACT_FROM_ADDRESS);
                break;
        }
    }

    /**
     * 次へが押されたときに実行される。
     */
    private void returnData() {
        String phoneNumber = TextUtil.getEditTextToString(phoneNumberEt);
        // A blank field shows an error toast and keeps the screen open with nothing returned.
        if (TextUtil.stringIsNullOrBlank(phoneNumber)) {
            showToast(R.string.error_body_input_1);
            return;
        }

        // The object is re-created because getIntentInfo may have left it null.
        if (addContentTempData == null) addContentTempData = new AddContentTempData();
        addContentTempData.callNum = phoneNumber;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", getUrl(phoneNumber));
        bundle.putInt("IMAGE_RES_ID", imageResourceId);
        bundle.putInt("IMAGE_ID", imageId);
        bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
        intent.putExtras(bundle);
        // The caller receives these four extras with RESULT_OK, and finish closes this screen
        // right after.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 登録するURLの取得
     *
     * @param phone
     * @return
     */
    private String getUrl(String phone) {
        // The number is not encoded; for example, "123" becomes "tel:123".
        return "tel:" + phone;
    }

    /**
     * 電話帳データ呼び出し
     */
    private void callSearch(final int requestCode) {
        // The callback receives whether permission was granted; when it was not, nothing is
        // launched and no message is shown here.
        checkPermission(Manifest.permission.READ_CONTACTS, new BaseActivity.PermissionListener() {

            // 結果受取
            @Override
            public void permissionResult(boolean authority) {
                if (authority) {
                    // *****許可されていたとき*****

                    // インテントを起動
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's URI as the
                    // result intent's data.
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
        // Results with another request code, a cancelled pick, or a missing intent are ignored.
        if (requestCode == PICK_CONTACT_FROM_ADDRESS
                && resultCode == RESULT_OK && data != null) {

            // 選択された連絡先の display_name を取得
            String name = _getDisplayName(data.getData());

            // 選択された連絡先の電話番号を配列で取得
            // 戻り値はnullもあり
            String[] phoneNumbers = _getPhoneNumbers(name);
            // The field is stored before the dialog is built because the dialog's item listener
            // reads _phoneNumbers, not this local array.
            _phoneNumbers = phoneNumbers;
            // A null result means the contact has no phone rows, so a toast is shown and the field
            // is left as it was.
            if(phoneNumbers == null) {
                showToast(R.string.extra_call_no_data);
                return;
            }
            try {
                // Numbers are matched by contact id, so every phone row of the picked contact is
                // listed.
                if (phoneNumbers.length > 1) {
                    // With two or more numbers, the user picks one from a dialog titled with the
                    // contact name; with exactly one, it is filled in directly.
                    _createNumberSelectAlertDialogFromCall(name, phoneNumbers);
                } else if (phoneNumbers.length == 1) {
                    phoneNumberEt.setText(phoneNumbers[0]);
                }
            } catch (Exception e) {
                // Any exception in either branch clears the number field.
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

        // A null uri returns null without running a query.
        if (uri != null) {
            // The picked URI points to a single contact, so only the first row is read.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            // 先頭レコードにカーソル移動
            cursor.moveToFirst();

            int columnDisplayName = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

            // カラムから値を取得
            displayName = cursor.getString(columnDisplayName);
            // The contact id is the last path segment of the picked URI; for example, a URI ending
            // in "/42" gives "42". _getPhoneNumbers uses this id, so this method must run first.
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
        // Items appear in array order, so which can index _phoneNumbers directly.
        builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This reads the field, not the parameter; onActivityResult assigns both from the
                // same array before calling this method.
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

        // Looks up phone rows by the picked contact's id.
        Cursor phoneCursor = getContentResolver().query(
                CommonDataKinds.Phone.CONTENT_URI,
                null,
                CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{_contactId},
                null);

        // On an empty cursor, moveToFirst returns false, the first getString throws
        // CursorIndexOutOfBoundsException, and the method returns null.
        phoneCursor.moveToFirst();
        // 戻り値用の配列を初期化
        String[] phoneNumbers = new String[phoneCursor.getCount()];
        // Each row's number is stored at the cursor position, so the array follows the query's row
        // order; for example, two rows fill indexes 0 and 1.
        do {
            int columnNumber = phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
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
            // The up arrow finishes without calling setResult, so the caller gets RESULT_CANCELED
            // and no data.
            finish();
        }

        // Every item is reported as handled, so none are passed on.
        return true;
    }

    /**
     * Numbers of the most recently picked contact, read by the choice dialog's listener.
     */
    private String[] _phoneNumbers;

    /**
     * Id of the most recently picked contact, written by _getDisplayName and used as the selection
     * argument in _getPhoneNumbers.
     */
    private String _contactId;

}
