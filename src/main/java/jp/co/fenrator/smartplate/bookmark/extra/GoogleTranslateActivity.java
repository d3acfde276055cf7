/*
 * Builds a Google Translate page URL from an entered address and two language choices and returns
 * it to the calling screen as an activity result. As in onCreate, temp data from the launching
 * intent is read before findViews so the address and both spinners can be prefilled. A check
 * button previews the built URL, a browse button opens MajorSitesDialog and shows the chosen site
 * in a Custom Tab, and the next button returns the result. getUrl reads both spinners and stores
 * the chosen locales in the langFrom and langTo fields, which returnData then copies into the temp
 * data. onResume consumes read data and a UID left in TempData's static fields.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.MajorSitesDialog;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class GoogleTranslateActivity extends BaseCustomActivity implements View.OnClickListener {
    private EditText urlEt;
    private Spinner fromSpinner;
    private Spinner toSpinner;
    private Button urlCheckBt;

    private int imageId = 10;

    /**
     * Written only by getUrl, so both stay null until the first URL is built.
     */
    private String langFrom;
    private String langTo;

    private MajorSitesDialog msDialog;
    private AddContentTempData addContentTempData = new AddContentTempData();

    /**
     * Parallel to language_locales: spinner position i shows this string and maps to the locale at
     * the same index, so both arrays must keep the same length and order.
     */
    private int[] language_resource_ids = {
            R.string.lc_jap1,
            R.string.lc_eng1,
            R.string.lc_chi6,
            R.string.lc_chi7,
            R.string.lc_kor1
    };

    /**
     * For example, spinner position 2 maps to "zh-CN" and position 4 to "ko".
     */
    private String[] language_locales = {
            "ja",
            "en",
            "zh-CN",
            "zh-TW",
            "ko"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();
        setContentView(R.layout.extra_google_translate);
        // Must run before findViews, which reads addContentTempData for prefilling.
        getIntentInfo();
        findViews();

        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_google_translate));
    }

    private void getIntentInfo() {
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
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
        urlEt = (EditText) findViewById(R.id.url_et);
        urlEt.addTextChangedListener(new TextWatcher() {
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
                    // trim does not remove the full-width space, so it is stripped separately and
                    // input of only full-width spaces hides the check button.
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

        ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100.0f);
        nextBt.setOnClickListener(this);

        findViewById(R.id.show_browser_bt).setVisibility(View.VISIBLE);
        findViewById(R.id.show_browser_bt).setOnClickListener(this);

        // Must run before the prefill loop, which calls setSelection on both spinners.
        setLangSpinner();

        // 前の画面で取得した内容があれば補填する
        if (addContentTempData != null) {
            urlEt.setText(addContentTempData.transUrl);
            // These locals shadow the fields, so prefilling leaves the langFrom and langTo fields
            // unchanged.
            String langFrom = addContentTempData.langFrom;
            String langTo = addContentTempData.langTo;

            // A stored locale that matches no entry, including null, leaves that spinner at its
            // default position 0, which maps to "ja".
            for (int i = 0; i < language_locales.length; i++) {
                if (language_locales[i].equals(langFrom)) {
                    fromSpinner.setSelection(i);
                }

                if (language_locales[i].equals(langTo)) {
                    toSpinner.setSelection(i);
                }
            }
        }
    }

    private void setLangSpinner() {
        // One adapter serves both spinners; items are added in language_resource_ids order so each
        // position lines up with language_locales.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < language_resource_ids.length; i++) {
            adapter.add(getString(language_resource_ids[i]));
        }

        fromSpinner = (Spinner) findViewById(R.id.lang_from_sp);
        fromSpinner.setPrompt(getString(R.string.extra_google_translate_lang_from));
        toSpinner = (Spinner) findViewById(R.id.lang_to_sp);
        toSpinner.setPrompt(getString(R.string.extra_google_translate_lang_to));

        fromSpinner.setAdapter(adapter);
        toSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_browser_bt:
                showMajorSitesList();
                break;

            case R.id.url_check_bt:
                String path = TextUtil.getEditTextToString(urlEt);
                String url = getUrl(path);
                goBrowserConfirm(url);
                break;

            case R.id.next_bt:
                returnData();
                break;
        }
    }

    private void showMajorSitesList() {
        // Keeps a second dialog from opening while one is already showing.
        if (msDialog != null && msDialog.isShowing()) {
            return;
        }

        msDialog = new MajorSitesDialog(this, new MajorSitesDialog.SiteSelectListener() {
            @Override
            public void returnUrl(String url) {
                // The chosen URL opens in the browser tab before the dialog is dismissed.
                showBrowser(url);
                msDialog.dismiss();
            }
        });

        msDialog.show();
    }

    private void showBrowser(String url) {
        showToast(R.string.title_long_tap_info);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // setPackage pins the Custom Tab to the package that CustomTabsHelper picks.
        String packageName = CustomTabsHelper.getPackageNameToUse(this);
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(GoogleTranslateActivity.this, Uri.parse(url));
    }

    private void returnData() {
        String path = TextUtil.getEditTextToString(urlEt);
        // On blank input a toast is shown and the screen stays open with no result set.
        if (TextUtil.stringIsNullOrBlank(path)) {
            // 情報の入力が行われていません。
            showToast(R.string.error_body_input_1);
            return;
        }

        if (addContentTempData == null) {
            addContentTempData = new AddContentTempData();
        }

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        // getUrl runs here before the assignments below, so langFrom and langTo hold the current
        // spinner selections; moving those assignments above this call would store stale or null
        // locales.
        bundle.putString("URL", getUrl(path));
        bundle.putInt("IMAGE_ID", imageId);

        // The raw input is stored, not the encoded URL, matching what findViews puts back into
        // urlEt.
        addContentTempData.transUrl = path;
        addContentTempData.langFrom = langFrom;
        addContentTempData.langTo = langTo;

        bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private String getUrl(String path) {
        // As a side effect, this records the selected locales in the fields that returnData later
        // copies into the temp data.
        langFrom = language_locales[fromSpinner.getSelectedItemPosition()];
        langTo = language_locales[toSpinner.getSelectedItemPosition()];
        // Placeholders are swapped by plain text replacement and the path is appended URL-encoded.
        // For example, from "ja" to "en" with "example.com" gives
        // "...translate?&sl=ja&tl=en&u=example.com".
        String urlFormat = "https://translate.google.co.jp/translate?&sl=langfrom&tl=langto&u=";
        return urlFormat.replace("langfrom", langFrom).replace("langto", langTo) + Uri.encode(path);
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
