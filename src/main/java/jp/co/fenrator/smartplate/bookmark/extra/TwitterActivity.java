/*
 * Lets the user enter a Twitter id and hands it back to the calling screen as a twitter.com
 * profile URL. onCreate restores the id entered earlier from the AddContentTempData extra and
 * wires the views. A text watcher shows the URL-check button only while the id contains visible
 * characters, and that button opens the built URL through goBrowserConfirm. On next, a non-blank
 * id is saved into the temp data, and the activity finishes with RESULT_OK plus the URL, image ids
 * and temp data.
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

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

public class TwitterActivity extends BaseCustomActivity implements View.OnClickListener {

    /** EditText */
    private EditText idEt;

    /** Button */
    private Button urlCheckBt;

    /**
     * Drawable shown in the image view and returned under IMAGE_RES_ID.
     */
    private int imageResourceId = R.drawable.content_def;
    /**
     * Returned unchanged under IMAGE_ID.
     */
    private int imageId = 10;

    /** Intentで渡されたデータ */
    private AddContentTempData addContentTempData = new AddContentTempData();

    /**
     * The layout must be set before findViews, and getIntentInfo must run first so that findViews
     * can restore the id.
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
        setContentView(R.layout.extra_twitter);

        // Intentで渡された内容を取得
        getIntentInfo();

        // View検索
        findViews();

        // Broadcast設定
        setBroadcast();

        // GA
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_twitter));
    }

    /**
     * Intentで渡された内容を取得
     */
    private void getIntentInfo() {
        if (getIntent().getExtras() != null) {
            // If the extras lack this key, the field becomes null, which findViews and returnData
            // allow for.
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

        // When fromHistoryCheck is true, NFC dispatch and pending tag handling are skipped.
        if (fromHistoryCheck()) return;

        if (mNfcAdapter != null) {
            // While this screen is visible, tags are routed to it using the base class's pending
            // intent, filters and tech lists.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        final String readData = TempData.readData;
        final String readUid = TempData.readUid;
        // A stored tag result is shown only when both values are non-blank, and it is cleared
        // first so a later resume does not show it again.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
        idEt = (EditText) findViewById(R.id.id_et);

        // The watcher uses urlCheckBt, which is looked up a few lines below; no text change
        // happens before then, because the restore at the end of findViews is the first.
        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    urlCheckBt.setVisibility(View.GONE);
                    return;
                }

                // trim leaves the ideographic space U+3000 in place, so it is removed separately;
                // for example, an id of two full-width spaces becomes "" and hides the button.
                String idStr = s.toString().trim();
                idStr = idStr.replace("\u3000", "");

                if (!TextUtil.stringIsNullOrBlank(idStr)) {
                    urlCheckBt.setVisibility(View.VISIBLE);
                } else {
                    urlCheckBt.setVisibility(View.GONE);
                }
            }
        });

        urlCheckBt = (Button) findViewById(R.id.url_check_bt);
        urlCheckBt.setOnClickListener(this);

        // 選択された画像を表示する
        ImageView extraIv = (ImageView) findViewById(R.id.extra_iv);
        extraIv.setImageResource(imageResourceId);

        // 次へボタンの設定
        ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

        // 前の画面から戻ってきたとき前に入力されたIDを表示
        if (addContentTempData != null) {
            // Setting the restored id fires the watcher, so the button's visibility matches the
            // restored text.
            idEt.setText(addContentTempData.twitterId);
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
            case R.id.url_check_bt:
                // URL確認を押したとき
                goBrowserConfirm(getUrl(TextUtil.getEditTextToString(idEt)));
                // Builds the URL from the field text without the blank check that next applies.
                break;
        }
    }

    /**
     * 次へが押されたときに実行される。
     */
    private void returnData() {
        String id = TextUtil.getEditTextToString(idEt);
        // A blank id shows an error toast and keeps the screen open.
        if (TextUtil.stringIsNullOrBlank(id)) {
            showToast(R.string.error_body_input_1);
            return;
        }

        // The object is re-created because getIntentInfo may have set it to null.
        if (addContentTempData == null) addContentTempData = new AddContentTempData();
        addContentTempData.twitterId = id;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString(
                "URL",
                getUrl(id));

        bundle.putInt(
                "IMAGE_RES_ID", imageResourceId);

        bundle.putInt(
                "IMAGE_ID", imageId);

        bundle.putSerializable(
                "ADD_CONTENT_TEMP_DATA", addContentTempData);

        intent.putExtras(bundle);

        // The caller receives these four extras with RESULT_OK, and then this screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * IDからURLの取得
     *
     * @param id
     * @return
     */
    private String getUrl(String id) {
        return "https://twitter.com/" + id;
    }

    //==============================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //ツールバーナビゲーションの"戻る"がクリックされたよ。
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }

        return true;
    }

}
