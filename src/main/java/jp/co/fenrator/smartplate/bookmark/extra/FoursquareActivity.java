package jp.co.fenrator.smartplate.bookmark.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

/**
 * Foursquare用画面
 */
public class FoursquareActivity extends BaseCustomActivity implements View.OnClickListener {

    private EditText idEt;
    private Button urlCheckBt;

    private int imageResourceId = R.drawable.content_def;
    private int imageId = 10;

    /**
     * getIntentInfo can replace this with null, so returnData recreates it when needed.
     */
    private AddContentTempData addContentTempData = new AddContentTempData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面が立ち上がったとき、キーボードは開かない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();
        setPending();
        setContentView(R.layout.extra_foursqaure);

        // Must run before findViews, which restores venueId into the input field.
        getIntentInfo();

        findViews();
        setBroadcast();

        // GA
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_foursquare));
    }

    private void getIntentInfo() {
        if (getIntent().getExtras() != null) {
            // If extras exist without this key, the field becomes null.
            addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 戻るボタン、履歴画面からの場合は無視
        if (fromHistoryCheck()) {
            return;
        }

        // フォアグランドディスパッチシステム
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        // 保持したNFC用のデータをもとに、情報を表示する
        String readData = TempData.readData;
        String readUid = TempData.readUid;

        // Both values are needed; blank data leaves TempData untouched.
        if (TextUtil.stringIsNullOrBlank(readData) || TextUtil.stringIsNullOrBlank(readUid)) {
            return;
        }

        // Cleared before display so the read is consumed only once.
        TempData.readData = "";
        TempData.readUid = "";

        showPlateDetail(readData, readUid);
    }

    /**
     * 各Viewの初期化
     */
    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 読み込み＆メッセージ表示領域
        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

        // ID入力欄
        idEt = (EditText) findViewById(R.id.id_et);
        idEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ASCII whitespace is trimmed and ideographic spaces are stripped, so input of
                // only spaces keeps the preview button hidden.
                if (s == null || TextUtil.stringIsNullOrBlank(s.toString().trim().replace("　", ""))) {
                    urlCheckBt.setVisibility(View.GONE);
                } else {
                    urlCheckBt.setVisibility(View.VISIBLE);
                }
            }
        });

        urlCheckBt = (Button) findViewById(R.id.url_check_bt);
        urlCheckBt.setOnClickListener(this);

        // アイコン
        ImageView iconIv = (ImageView) findViewById(R.id.extra_iv);
        iconIv.setImageResource(imageResourceId);

        ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

        // 値復元
        if (addContentTempData != null) {
            // A null venueId shows an empty field; setText also fires the watcher, which is safe
            // because urlCheckBt is already assigned.
            idEt.setText(addContentTempData.venueId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next_bt:
            returnData();
            break;
        case R.id.url_check_bt:
            // Opens the same URL that next would return, built from the current text.
            goBrowserConfirm(getUrl(TextUtil.getEditTextToString(idEt)));
            break;

        default:
            break;
        }
    }

    /**
     * 前の画面に結果を返す
     */
    private void returnData() {
        String inputText = TextUtil.getEditTextToString(idEt);

        // A blank ID shows a toast and the screen stays open.
        if (TextUtil.stringIsNullOrBlank(inputText)) {
            showToast(R.string.error_body_input_1);
            return;
        }

        if (addContentTempData == null) {
            addContentTempData = new AddContentTempData();
        }

        // Only venueId is changed; the other fields of the incoming temp data go back unchanged.
        addContentTempData.venueId = inputText;

        Intent i = new Intent();
        Bundle extras = new Bundle();
        extras.putString("URL", getUrl(inputText));
        extras.putInt("IMAGE_RES_ID", imageResourceId);
        extras.putInt("IMAGE_ID", imageId);
        extras.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);

        i.putExtras(extras);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private String getUrl(String id) {
        return "https://foursquare.com/v/" + id;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The toolbar's up arrow closes the screen without setting a result.
            finish();
            break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be shown.
        return true;
    }
}
