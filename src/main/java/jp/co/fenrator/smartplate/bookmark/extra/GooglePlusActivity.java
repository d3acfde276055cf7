/*
 * Collects a Google+ profile path from the user and returns it to the calling screen as an
 * activity result. onCreate reads a serialized AddContentTempData from the launching intent before
 * findViews, so the id field can be prefilled. Typing into the field shows or hides a check button
 * that opens the built URL through goBrowserConfirm. The next button puts the URL, the fixed image
 * values and the updated temp data into the result intent and finishes. onResume also consumes
 * read data and a UID left in TempData's static fields.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

public class GooglePlusActivity extends BaseCustomActivity implements View.OnClickListener {
    private EditText idEt;
    private Button urlCheckBt;

    private int imageResourceId = R.drawable.content_def;
    private int imageId = 10;

    private AddContentTempData addContentTempData = new AddContentTempData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();
        setContentView(R.layout.extra_google_plus);
        // Must run before findViews, which prefills idEt from addContentTempData.
        getIntentInfo();
        findViews();

        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_google_plus));
    }

    private void getIntentInfo() {
        // If extras exist but lack this key, the cast result is null and replaces the default
        // instance, so findViews and returnData both check for null.
        if (getIntent().getExtras() != null) {
            // 取得するオブジェクト共通で設定/取得できる内容詳細を一時保存するデータ
            addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck is true, both NFC dispatch and the pending read handling are
        // skipped.
        if (fromHistoryCheck()) {
            return;
        }

        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String data = TempData.readData;
        String uidStr = TempData.readUid;
        // Both values must be non-blank, and they are cleared before showPlateDetail so a later
        // onResume does not show the same detail again.
        if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uidStr)) {
            TempData.readData = "";
            TempData.readUid = "";
            showPlateDetail(data, uidStr);
        }
    }

    private void findViews() {
        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
        idEt = (EditText) findViewById(R.id.id_et);
        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tmp = "";
                if (editable != null) {
                    // trim does not remove the full-width space, so it is stripped separately;
                    // input of only full-width spaces then counts as blank and hides the check
                    // button.
                    tmp = editable.toString().trim().replace("　", "");
                }

                if (!TextUtil.stringIsNullOrBlank(tmp)) {
                    urlCheckBt.setVisibility(View.VISIBLE);
                } else {
                    urlCheckBt.setVisibility(View.GONE);
                }
            }
        });

        // Assigned before the prefill setText below, which fires the watcher that dereferences
        // urlCheckBt.
        urlCheckBt = (Button) findViewById(R.id.url_check_bt);
        urlCheckBt.setOnClickListener(this);

        ImageView extraIcon = (ImageView) findViewById(R.id.extra_iv);
        extraIcon.setImageResource(imageResourceId);

        ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100.0f);
        nextBt.setOnClickListener(this);

        // 前の画面で取得した内容があれば補填する
        if (addContentTempData != null) {
            // setText triggers afterTextChanged, so a non-blank prefilled id shows the check
            // button at once.
            idEt.setText(addContentTempData.googlePlusUserId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.url_check_bt:
                // No blank check here because the check button is only visible while the trimmed
                // input is non-blank.
                String path = TextUtil.getEditTextToString(idEt);
                String url = getUrl(path);
                goBrowserConfirm(url);
                break;

            case R.id.next_bt:
                returnData();
                break;
        }
    }

    private void returnData() {
        String path = TextUtil.getEditTextToString(idEt);
        // On blank input a toast is shown and the screen stays open with no result set.
        if (TextUtil.stringIsNullOrBlank(path)) {
            // 情報の入力が行われていません。
            showToast(R.string.error_body_input_1);
            return;
        }

        if (addContentTempData == null) {
            addContentTempData = new AddContentTempData();
        }
        // The raw path, not the full URL, goes into the temp data, matching what findViews puts
        // back into idEt.
        addContentTempData.googlePlusUserId = path;

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", getUrl(path));
        bundle.putInt("IMAGE_RES_ID", imageResourceId);
        bundle.putInt("IMAGE_ID", imageId);
        bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private String getUrl(String path) {
        String urlFormat = "https://plus.google.com/";
        return urlFormat + path;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Home finishes without calling setResult; every item is reported as handled.
        if (menuItemId == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with nothing inflated, so the menu holds no items.
        return true;
    }
}
