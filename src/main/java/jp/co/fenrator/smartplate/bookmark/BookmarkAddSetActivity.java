/*
 * Lets the user pick or type the target URL for a tile or bookmark entry, and returns it to the
 * calling screen together with the extra settings that the entry's link type needs. getIntentInfo
 * loads the values being edited, including linkType, before findViews builds the layout, so that
 * order is required. findViews shows the locale row for type 11, the time range for type 13, the
 * weekday row for type 14, and icon, name, margin and background colour for type 2. The URL field
 * is filled by typing, by the http/https helpers, by the bookmark, history and URL-generator
 * screens through onActivityResult, by app selection, or by NFC data left in TempData and read in
 * onResume. returnData validates the fields for the current linkType, packs everything into one
 * result Bundle and finishes.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.EventListener;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.AppsData;
import jp.co.fenrator.smartplate.common.PresetImageData;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.TileIconSelectActivity;
import jp.co.fenrator.smartplate.common.UrlEditText;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.common.mitem.WebInfoListener;
import jp.co.fenrator.smartplate.dialog.AppSelectDialog;
import jp.co.fenrator.smartplate.dialog.LocaleListDialog;
import jp.co.fenrator.smartplate.dialog.MajorSitesDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.SelectColorDialog;
import jp.co.fenrator.smartplate.dialog.TimeDialog;
import jp.co.fenrator.smartplate.dialog.WeekDialog;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

/**
 *
 * ブックマークの追加・URL入力画面
 *
 *
 */
public class BookmarkAddSetActivity extends BaseCustomActivity
                               implements OnClickListener,
                                          AppSelectDialog.OnAppSelectListener {
    /**
     * Callback used by showLocationListDialog: its implementation writes the chosen locale into
     * locEt and closes the dialog.
     */
    public interface SelectLocaleListener extends EventListener {
        public void chooseLocale(String locale);
    }


    // ブックマーク選択
    private final int REQ_CODE_SELECT_BOOKMARK = 3013;
    // ブックマーク追加
    private final int REQ_CODE_ADD_BOOKMARK = 4090;
    // アイコン選択
    private final int REQ_CODE_SELECT_TILE_ICON = 4290;
    // URL生成
    private final int REQ_CODE_URL_GENERATE = 4190;

    /**
     * The single URL field that every input path writes into and that returnData and
     * getWebpageTitle read.
     */
    private EditText bookmarkUrlEt;
    /**
     * Created on the first title fetch in getWebpageTitle and reused for every later fetch.
     */
    private UrlEditText urlEt;
    private ProgressBar pBar;
    private WebInfoListener wiListener;
    /**
     * Kept so that showPlateUrlDialog opens no second list while one is showing; it is set to null
     * again once a row is picked.
     */
    private AlertDialog m_Dlg;

    private EditText locEt;

    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView sunTv;
    private TextView monTv;
    private TextView tueTv;
    private TextView wedTv;
    private TextView thuTv;
    private TextView friTv;
    private TextView satTv;


    private Button getTitleBt;
    private Button urlCheckBt;
    private LocaleListDialog llDlg;
    private AppSelectDialog asDialog;
    private MajorSitesDialog msDialog;
    private SelectColorDialog scDlg;
    private TimeDialog timeDialog;
    private WeekDialog weekDialog;

    // 編集のとき取得
    private String editLocale;
    private String editUrl;
    /**
     * Holds the tile name from the intent, and returnData overwrites it with the name field's text
     * before sending it back.
     */
    private String name;
    /**
     * Sent back instead of TILE_NAME for link types 5 and 6. It is set to the picked entry's NAME
     * after a bookmark or history pick, and the non-tile text watcher clears it on every URL edit.
     */
    private String memo;

    // タイル
    private ImageView tileIconIv;

    private EditText tileNameEt;

    /**
     * Used only to fill the type-13 time labels when the screen first opens; returnData reads the
     * labels, not these fields.
     */
    private String startTime;
    private String endTime;

    // アイコン設定
    private String icon = "";
    /**
     * "1" means the icon has a margin. findViews turns a blank value into "0" for type 2 tiles.
     */
    private String margin = "";
    /**
     * A "#RRGGBB" string. For type 2 a blank value is replaced with the tiles_bg resource colour,
     * and the colour dialog replaces it afterwards.
     */
    private String bgColor;

    /**
     * Host used to resolve a relative icon path in setTilesIcon; it is replaced whenever a
     * file-based icon is picked.
     */
    private String domain = "";
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    // 余白設定
    private CheckBox marginCb;

    // タイルの種類
    private int subType = 0;
    /**
     * Chooses which sections findViews shows and which checks returnData runs: 2 tile, 11 locale,
     * 13 time range, 14 weekdays, and 5 or 6 for memo output.
     */
    private int linkType = 0;

    private List<String> spSelectionRows;

    /**
     * Seven flags indexed by the WeekDialog day constants, where 1 means the day is selected. It
     * stays all zero when the intent carries no WEEKLY array.
     */
    private int[] days = new int[7];

    /**
     * Set to true when a title fetch starts and back to false once a result is handled; results
     * that arrive while it is false are dropped.
     */
    private boolean isGetting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentInfo must run before setContentView and findViews, because findViews branches
        // on linkType and fills views from the fields it loads.
        super.onCreate(savedInstanceState);

        // softkey
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();

        // インテント設定
        setPending();

        getIntentInfo();

        setContentView(R.layout.bookmark_set);

        findViews();

        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_selection_set_url));

    }


    @Override
    public void onResume() {
        super.onResume();

        // 履歴・コンテンツアイテムから戻ってきたとき
        if (fromHistoryCheck()) return;

        // While the screen is in front, NFC tag intents go to this activity rather than to another
        // app. The adapter, pending intent and filters come from the base activity.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String readData = TempData.readData;
        String readUid = TempData.readUid;

        // Data is used only when both the payload and the UID are non-blank. Both are cleared
        // before use, so a tag read is applied only once.
        if ( !TextUtil.stringIsNullOrBlank(readData)
                && !TextUtil.stringIsNullOrBlank(readUid) ) {

            TempData.readData = "";
            TempData.readUid = "";

            setUrl(readData);
        }
    }


    /**
     * setText also fires the URL field's TextWatcher, so button visibility updates for tiles, and
     * memo is cleared for other types.
     */
    private void setUrl(String url) {
        bookmarkUrlEt.setText(url);
    }


    /**
     *
     * ＜プレートにひも付いたURL表示ダイアログ＞
     *
     * @param plateRelationUrls
     */
    @SuppressWarnings("unused")
    private void showPlateUrlDialog(final List<String> plateRelationUrls) {
        if (m_Dlg != null) {
            if (m_Dlg.isShowing()) return;
        }

        String tit = getString(R.string.bookmark_url);
        ListView lv = new ListView(this);
        // Each row shows one URL string from the given list, laid out with simple_text_row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_text_row, plateRelationUrls);
        lv.setAdapter(adapter);
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped URL into the URL field, then closes the dialog and forgets it
                // so the next call can open a new one.
                String url = plateRelationUrls.get(position);
                bookmarkUrlEt.setText(url);
                m_Dlg.dismiss();
                m_Dlg = null;
            }
        });

        m_Dlg = new AlertDialog.Builder(this)
                .setTitle(tit)
                .setPositiveButton(getString(R.string.close), null)
                .setView(lv)
                .create();

        m_Dlg.show();
    }


    /**
     *
     * ＜インテントから情報を取得＞
     *
     */
    private void getIntentInfo() {
        Bundle extras = getIntent().getExtras();
        // With no extras every field keeps its initial value: linkType and subType 0, icon, margin
        // and domain "", and days all zero.
        if (extras == null) return;

        // Bundle.getString returns null for a missing key, so icon, domain and margin can become
        // null here despite their "" initializers. Later code checks them with
        // stringIsNullOrBlank.
        icon = extras.getString("TILE_ICON");
        domain = extras.getString("TILES_ICON_DOMAIN");

        name = extras.getString("TILE_NAME");

        margin = extras.getString("TILE_MARGIN");
        bgColor = extras.getString("TILE_ITEM_BG_COLOR");


        editUrl = extras.getString("URL");
        memo = extras.getString("MEMO");

        // 時間表示タイルの時
        startTime = extras.getString("START_TIME");
        endTime = extras.getString("END_TIME");
        // getIntArray returns null when "WEEKLY" is absent while other extras exist; in that case
        // the default seven-element array is kept for setDaysColor and the day check in returnData.
        int[] weekly = extras.getIntArray("WEEKLY");
        if (weekly != null) days = weekly;


        editLocale = extras.getString("LANGUAGE_LOCALE");

        // getInt returns 0 when the key is missing, which matches none of the special link types.
        linkType = extras.getInt("LINK_TYPE");
        subType = extras.getInt("SUB_TYPE");

    }


    private void findViews() {
        // Uses the toolbar as the action bar so the home arrow is handled in
        // onOptionsItemSelected.
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 戻るボタン設定

        bookmarkUrlEt = (EditText)findViewById(R.id.bookmark_url_et);

        // 選択言語
        LinearLayout languageLocaleLay = (LinearLayout)findViewById(R.id.language_locale_lay);
        locEt = (EditText)findViewById(R.id.loc_et);

        // 言語ドメイン
        if (linkType == 11) {
            // Type 11 shows the locale row pre-filled with the edited locale and opens the locale
            // list straight away.
            languageLocaleLay.setVisibility(View.VISIBLE);
            locEt.setText(editLocale);
            showLocationListDialog();
        } else {
            languageLocaleLay.setVisibility(View.GONE);
        }


        // 時間
        if (linkType == 13) {
            // Only the start time is checked for blank. If it is blank, both labels show
            // placeholder text, which returnData strips and then reports as missing input.
            findViewById(R.id.time_lay).setVisibility(View.VISIBLE);
            startTimeTv = (TextView)findViewById(R.id.start_time_tv);
            endTimeTv = (TextView)findViewById(R.id.end_time_tv);
            if(TextUtil.stringIsNullOrBlank(startTime)) {
                startTimeTv.setText(R.string.start_time);
                endTimeTv.setText(R.string.end_time);
            } else {
                startTimeTv.setText(startTime);
                endTimeTv.setText(endTime);
            }

            startTimeTv.setOnClickListener(this);
            endTimeTv.setOnClickListener(this);
        }

        // 時間　- 曜日
        if (linkType == 14) {
            // Type 14 makes the whole week row clickable to open WeekDialog. The day TextViews are
            // looked up only here, so setDaysColor must only be called for this type.
            findViewById(R.id.week_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.week_lay).setOnClickListener(this);

            sunTv = (TextView)findViewById(R.id.sunday_tv);
            monTv = (TextView)findViewById(R.id.monday_tv);
            tueTv = (TextView)findViewById(R.id.tuesday_tv);
            wedTv = (TextView)findViewById(R.id.wednesday_tv);
            thuTv = (TextView)findViewById(R.id.thursday_tv);
            friTv = (TextView)findViewById(R.id.friday_tv);
            satTv = (TextView)findViewById(R.id.saturday_tv);

            setDaysColor();

        }


        // アイコン
        LinearLayout tileIconLay = (LinearLayout)findViewById(R.id.tile_icon_lay);
        tileIconIv = (ImageView)findViewById(R.id.tile_icon_iv);
        tileNameEt = (EditText)findViewById(R.id.name_et);


        if (linkType == 2) {
            // Type 2 is the tile editor: icon, name, margin checkbox, background colour,
            // page-title fetch and URL check button.
            tileIconLay.setVisibility(View.VISIBLE);

            tileIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectIconDialog();
                }

            });

            findViewById(R.id.set_bg_bt).setOnClickListener(this);



            int iconId = 0;

            try {
                // A numeric icon is a preset image id. A file path, a URL, null or blank makes
                // parseInt throw, and the catch then loads the icon through setTilesIcon.
                iconId = Integer.parseInt(icon);

                PresetImageData pid = new PresetImageData(3);

                // Ids of 1000 and above are drawn untinted, and lower ids are tinted white;
                // onActivityResult uses the same rule. Example: "1005" gets no filter, "12" is
                // tinted white.
                if (iconId >= 1000) {
                    tileIconIv.setColorFilter(null);
                } else {
                    tileIconIv.setColorFilter(ContextCompat.getColor(this, R.color.white));
                }

                tileIconIv.setImageResource(pid.getImageResourceId(iconId, R.drawable.plus_w));

            } catch(Exception e) {
                // アイコン：リンク用
                setTilesIcon(tileIconIv, domain, icon);
            }



            tileNameEt.setText(name);

            marginCb = (CheckBox)findViewById(R.id.margin_cb);

            // A blank margin becomes "0", and only the exact string "1" checks the box.
            if (TextUtil.stringIsNullOrBlank(margin)) {
                margin = "0";
            }

            if ("1".equals(margin)) {
                marginCb.setChecked(true);
            } else {
                marginCb.setChecked(false);
            }

            // 背景色
            if (TextUtil.stringIsNullOrBlank(bgColor)) {
                // Removes the alpha byte and writes the colour as hex. Example: 0xFF2196F3 &
                // 0x00ffffff gives 0x2196F3, which becomes "#2196f3".
                bgColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.tiles_bg) & 0x00ffffff);
            }

            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));

            findViewById(R.id.page_title_lay).setVisibility(View.VISIBLE);

            pBar = (ProgressBar)findViewById(R.id.progressbar);
            urlCheckBt = (Button)findViewById(R.id.url_check_bt);
            urlCheckBt.setOnClickListener(this);

            // 項目は空の場合は非表示
            bookmarkUrlEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null || TextUtil.stringIsNullOrBlank(s.toString().trim().replace("　", ""))) {
                        urlCheckBt.setVisibility(View.GONE);
                        getTitleBt.setVisibility(View.GONE);
                    } else {
                        urlCheckBt.setVisibility(View.VISIBLE);
                        if (s.toString().startsWith("http://") || s.toString().startsWith("https://")) {
                            if (s.toString().equals("http://")
                                    || s.toString().equals("https://")) {
                                getTitleBt.setVisibility(View.GONE);
                            } else {
                                getTitleBt.setVisibility(View.VISIBLE);
                            }
                        } else {
                            getTitleBt.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // This is assigned after the watcher is registered but before the setText below, which
            // is the first text change in this branch, so the watcher never sees it unset.
            getTitleBt = (Button)findViewById(R.id.get_title_bt);
            getTitleBt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getWebpageTitle();
                }
            });

            // Setting the initial URL here fires the watcher above, so the buttons start out
            // matching the edited URL.
            bookmarkUrlEt.setText(editUrl);


        } else {
            tileIconLay.setVisibility(View.GONE);

            // Any URL edit clears memo. For that reason onActivityResult sets memo only after
            // writing the picked URL.
            bookmarkUrlEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 履歴対策
                    memo = "";
                }
            });


            bookmarkUrlEt.setText(editUrl);
        }

        // 決定ボタン
        ButtonRectangle decideBt = (ButtonRectangle)findViewById(R.id.decide_bt);
        decideBt.setRippleSpeed(100f);
        decideBt.setOnClickListener(this);


        // ブックマーク選択
        findViewById(R.id.select_bookmark_bt).setOnClickListener(this);
        // アプリ選択
        findViewById(R.id.app_select_bt).setOnClickListener(this);
        // URL生成
        findViewById(R.id.create_url_bt).setOnClickListener(this);
        // URL入力補助
        findViewById(R.id.input_http_bt).setOnClickListener(this);
        findViewById(R.id.input_https_bt).setOnClickListener(this);
        findViewById(R.id.input_clear_bt).setOnClickListener(this);
        // 言語選択
        findViewById(R.id.select_loc_bt).setOnClickListener(this);
        // 履歴選択
        findViewById(R.id.recently_bt).setOnClickListener(this);
        // ブラウザ表示
        findViewById(R.id.show_browser_bt).setVisibility(View.VISIBLE);
        findViewById(R.id.show_browser_bt).setOnClickListener(this);

        findViewById(R.id.android_lay).setVisibility(View.VISIBLE);
        // WebView表示ボタン
        findViewById(R.id.webview_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebViewDialog();
            }
        });
    }



    private void getWebpageTitle() {
        // A blank URL only shows a toast. If the progress bar is visible, a fetch is still running
        // and the tap is ignored.
        String url = TextUtil.getEditTextToString(bookmarkUrlEt);

        if (TextUtil.stringIsNullOrBlank(url)) {
            showToast(R.string.error_body_input_1);
            return;
        }

        if (pBar.isShown()) return;

        isGetting = true;

        if (urlEt == null) {

            // The listener and UrlEditText are built once. Later taps reuse them and only call
            // loadUrl, and the result arrives later through returnTitle.
            wiListener = new WebInfoListener() {

                @Override
                public void returnTitle(boolean result, String pageTitle) {
                    // Results are dropped unless a fetch was started through this method and not
                    // yet handled.
                    if ( !isGetting ) return;

                    if (result) {
                        showGetTitleResultDialog(pageTitle);
                    } else {
                        // 取得エラーメッセージ
                        showToast(R.string.error_get_page_title);
                    }
                    isGetting = false;
                }
            };

            urlEt = new UrlEditText(this, wiListener, pBar);
        }

        urlEt.loadUrl(url);
    }



    /**
     *
     * ＜ページタイトル取得結果確認ダイアログ＞
     *
     *
     */
    private void showGetTitleResultDialog(final String titleName) {
        // Returns without action if the base activity's message dialog is already showing, so
        // dialogs never stack.
        if(isMessageDialogShowing()) return;

        String title = getString(R.string.dialog_title_confirm);
        // The fetched title is put into the title_txt format string, and the name-confirm question
        // goes on a new line.
        String msg = String.format(getString(R.string.title_txt), titleName) + "\n" + getString(R.string.set_name_confirm);

        mDialog = new MessageDialog(this, title, msg, true);
        ((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.set_name));
        ((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.cancel));

        mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming copies the fetched page title into the tile name field. Cancelling
                // leaves the field as it was.
                tileNameEt.setText(titleName);

                dismissMessageDialog();
            }
        });

        mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissMessageDialog();
            }
        });

        mDialog.show();
    }


    // アイコン：リンク用
    private void setTilesIcon(ImageView view, String domainNm, String filenm) {

        // A blank file name shows the plus icon and returns early, so the current tint is kept.
        if (TextUtil.stringIsNullOrBlank(filenm)) {
            tileIconIv.setImageResource(R.drawable.plus_w);
            return;
        } else {
            tileIconIv.setColorFilter(null);
        }


        // アプリ内画像
        String imgUrl = "";

        if (!TextUtil.stringIsNullOrBlank(filenm) && filenm.startsWith("/")) {
            // 相対
            String domain = "http://tiles.example";

            if (!TextUtil.stringIsNullOrBlank(domainNm) && !domainNm.startsWith("http://localhost")) {
                domain = domainNm;
            }

            imgUrl = domain + Util.addTh("TILE_feaefa_", filenm);
        }

        // 絶対
        if (!TextUtil.stringIsNullOrBlank(filenm) && (filenm.startsWith("http:") || filenm.startsWith("https:"))) {
            imgUrl = Util.addTh("TILE_feaefa_", filenm);
        }


        // The loading itself is done by Util.setTilesImageView with the shared Universal Image
        // Loader instance.
        Util.setTilesImageView(imageLoader, this, view, imgUrl);

    }


    // アイコン：選択用
    private void showSelectIconDialog() {
        // The picker reports either a preset id or an image path, which onActivityResult handles
        // under REQ_CODE_SELECT_TILE_ICON.
        Intent intent = new Intent(this, TileIconSelectActivity.class);

        intent.putExtra("I_TYPE", "3");  // タイルアイコンタイプ [ 1:お気に入り登録 / 2:背景 / 3:リンク ]

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(intent, REQ_CODE_SELECT_TILE_ICON);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent or any result code other than RESULT_OK leaves the screen
        // unchanged.
        if(data == null) return;

        if( resultCode == RESULT_OK) {
            // Both the bookmark list and the history screen reply under this code, each with URL
            // and NAME. For a type 2 tile the name is copied only if the name field is empty, so a
            // name the user typed is kept.
            if(requestCode == REQ_CODE_SELECT_BOOKMARK ) {
                if(resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    bookmarkUrlEt.setText(extras.getString("URL"));

                    memo = extras.getString("NAME");
                    if (linkType == 2 && TextUtil.stringIsNullOrBlank(TextUtil.getEditTextToString(tileNameEt))) {
                        tileNameEt.setText(extras.getString("NAME"));
                    }
                }
            } else if( requestCode == REQ_CODE_ADD_BOOKMARK) {
                if(resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();

                    bookmarkUrlEt.setText(extras.getString("URL"));
                }
            } else if( requestCode == REQ_CODE_SELECT_TILE_ICON) {
                if(resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();

                    String imageFileName = extras.getString("IMAGE_PATH");
                    String domainNm = extras.getString("TILES_ICON_DOMAIN");


                    // With no IMAGE_PATH the picker chose a preset. Its IMAGE_ID is stored as the
                    // icon string and IMAGE_RES_ID is drawn, using the same tint rule at 1000.
                    // Otherwise the path and its domain are stored and loaded remotely.
                    if (TextUtil.stringIsNullOrBlank(imageFileName)) {

                        int imageId = extras.getInt("IMAGE_ID");

                        if (imageId >= 1000) {
                            tileIconIv.setColorFilter(null);
                        } else {
                            tileIconIv.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        }

                        icon = String.valueOf(imageId);
                        tileIconIv.setImageResource(extras.getInt("IMAGE_RES_ID"));
                    } else {
                        icon = imageFileName;
                        domain = domainNm;
                        setTilesIcon(tileIconIv, domainNm, imageFileName);
                    }
                }
            } else if(requestCode == REQ_CODE_URL_GENERATE) {
                if(resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();

                    bookmarkUrlEt.setText(extras.getString("URL"));
                }
            }
        }
    }




    @Override
    public void onClick(View v) {

        // One handler serves every button registered with this listener. Ids that are not listed
        // fall through and do nothing.
        switch (v.getId()) {
            case R.id.recently_bt:
                selectRecently();
                break;
            case R.id.input_clear_bt:
                bookmarkUrlEt.setText("");
                break;
            case R.id.decide_bt:
                returnData();
                break;
            case R.id.select_bookmark_bt:
                SmartPlateApp.sendGAEvent(
                        this,
                        getString(R.string.cat_bookmark),
                        getString(R.string.act_tap),
                        getString(R.string.lbl_tap_select_history),
                        1L
                );

                selectBookmark();
                break;
            case R.id.app_select_bt:
                showAppSelectDialog();
                break;
            case R.id.create_url_bt:
                createUrl();
                break;
            case R.id.input_http_bt:
                // The current text is trimmed and then passed to TextUtil's http helper, and the
                // result replaces the field. The https case below does the same with the https
                // helper.
                bookmarkUrlEt.setText(TextUtil.complementUrlHttp(TextUtil.triming(bookmarkUrlEt.getText().toString())));
                break;
            case R.id.input_https_bt:
                bookmarkUrlEt.setText(TextUtil.complementUrlHttps(TextUtil.triming(bookmarkUrlEt.getText().toString())));
                break;

            case R.id.select_loc_bt:
                showLocationListDialog();
                break;
            case R.id.url_check_bt:
                // The URL is passed as typed to goBrowserConfirm, which the base activity
                // supplies.
                goBrowserConfirm(bookmarkUrlEt.getText().toString());
                break;
            case R.id.start_time_tv:
                // 0 selects the start label and 1 the end label. The label text, which may still
                // be the placeholder, is the dialog's starting value.
                showTimeDialog(0, startTimeTv.getText().toString());
                break;
            case R.id.end_time_tv:
                showTimeDialog(1, endTimeTv.getText().toString());
                break;
            case R.id.show_browser_bt:
                showMajorSitesList();
                break;
            case R.id.set_bg_bt:
                showSelectColorDialog();
                break;
            case R.id.week_lay:
                showWeekDialog();
                break;
            default:
                break;
        }
        
    }


    // 色選択
    private void showSelectColorDialog() {
        // Only for type 2 tiles, where set_bg_bt is wired and bgColor has been given a value in
        // findViews. The dialog gets the colour without its "#".
        if(scDlg != null) {
            if(scDlg.isShowing()) return;
        }

        scDlg = new SelectColorDialog(this, bgColor.replace("#", ""));

        scDlg.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String colorString = scDlg.getSelectedColor();
                // Only a six-character hex result is accepted. Any other length leaves the dialog
                // open and the colour unchanged.
                if (colorString.length() != 6) return;

                bgColor = "#" + colorString;
                tileIconIv.setBackgroundColor(Color.parseColor(bgColor));

                scDlg.dismiss();

            }
        });

        scDlg.show();
    }



    // 曜日選択ダイアログ
    private void showWeekDialog() {
        if(weekDialog != null) {
            if(weekDialog.isShowing()) return;
        }

        // The dialog starts from the current flags. OK replaces days with its result and recolours
        // the labels.
        weekDialog = new WeekDialog(this, days);
        weekDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                days = weekDialog.getDays();
                setDaysColor();

                weekDialog.dismiss();

                weekDialog = null;
            }
        });

        weekDialog.show();
    }

    private void setDaysColor() {
        // A selected day (flag 1) is drawn in sp_red, and every other value in black_10.
        sunTv.setTextColor(ContextCompat.getColor(this,    days[WeekDialog.SUN] == 1 ? R.color.sp_red: R.color.black_10));
        monTv.setTextColor(ContextCompat.getColor(this, days[WeekDialog.MON] == 1 ? R.color.sp_red: R.color.black_10));
        tueTv.setTextColor(ContextCompat.getColor(this, days[WeekDialog.TUE] == 1 ? R.color.sp_red: R.color.black_10));
        wedTv.setTextColor(ContextCompat.getColor(this, days[WeekDialog.WED] == 1 ? R.color.sp_red: R.color.black_10));
        thuTv.setTextColor(ContextCompat.getColor(this, days[WeekDialog.THU] == 1 ? R.color.sp_red: R.color.black_10));
        friTv.setTextColor(ContextCompat.getColor(this, days[WeekDialog.FRI] == 1 ? R.color.sp_red: R.color.black_10));
        satTv.setTextColor(ContextCompat.getColor(this, days[WeekDialog.SAT] == 1 ? R.color.sp_red: R.color.black_10));
    }

    // 時間選択ダイアログ
    private void showTimeDialog(final int startOrEnd, final String time) {
        if(timeDialog != null) {
            if(timeDialog.isShowing()) return;
        }

        // Only the label chosen by startOrEnd is updated, and only when OK is tapped.
        timeDialog = new TimeDialog(this, startOrEnd, time);
        timeDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(startOrEnd == 0) {
                    startTimeTv.setText(timeDialog.getTime());
                } else {
                    endTimeTv.setText(timeDialog.getTime());
                }
                timeDialog.dismiss();

                timeDialog = null;
            }
        });

        timeDialog.show();
    }


    // 主要サイトダイアログ
    private void showMajorSitesList() {
        if(msDialog != null){
            if(msDialog.isShowing()) return;
        }

        // A chosen site opens in a Custom Tab, and its dialog is then dismissed.
        msDialog = new MajorSitesDialog(this, new MajorSitesDialog.SiteSelectListener() {
            public void returnUrl(String url) {

                showBrowser(url);

                msDialog.dismiss();
            }

        });

        msDialog.show();
    }

    private void showBrowser(String url) {
        // A toast shows the title_long_tap_info text before the tab opens.
        Toast.makeText(this, getString(R.string.title_long_tap_info), Toast.LENGTH_LONG).show();
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = intentBuilder.build();

        // CustomTabsHelper chooses the browser package, and the intent is pinned to it before the
        // URL is launched.
        String packageName = CustomTabsHelper.getPackageNameToUse(this);
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    private void showLocationListDialog() {
        if (llDlg != null) {
            if (llDlg.isShowing()) return;
        }

        // LocaleListDialog is given two empty strings. A chosen locale fills locEt through the
        // SelectLocaleListener.
        String[] datas = {"", ""};
        llDlg = new LocaleListDialog(this, datas, new SelectLocaleListener() {
            public void chooseLocale(String locale) {
                locEt.setText(locale);
                llDlg.dismiss();
            }
        });

        llDlg.show();
    }


    // アプリ選択ダイアログ
    private void showAppSelectDialog() {
        if(asDialog != null) {
            if(asDialog.isShowing()) return;
        }

        // The chosen app comes back through onAppSelect, which this activity implements.
        asDialog = new AppSelectDialog(this);
        asDialog.show();

    }

    // Webビューダイアログ表示
    private void showWebViewDialog() {

    }



    // URL生成
    private void createUrl() {
        // BookmarkAddActivity runs with IS_GENERATE set, and the URL it builds comes back under
        // REQ_CODE_URL_GENERATE.
        Intent intent = new Intent(this, BookmarkAddActivity.class);
        intent.putExtra("IS_GENERATE", true);
        startActivityForResult(intent, REQ_CODE_URL_GENERATE);
    }


    // URLブックマーク選択画面へ
    private void selectBookmark() {
        // The content list opens in selection mode, and its result is handled like a history pick.
        Intent intent = new Intent(this, ContentListActivity.class);
        intent.putExtra("SELECT_CONTENT", true);
        intent.putExtra("FIRST_SELECT", true);
        startActivityForResult(intent, REQ_CODE_SELECT_BOOKMARK);
    }

    private void selectRecently() {
        Intent intent = new Intent(this, SearchHistoryActivity.class);
        // History is opened with TYPE "1" in selection mode and shares REQ_CODE_SELECT_BOOKMARK
        // with the bookmark list.
        intent.putExtra("TYPE", "1");
        intent.putExtra("SELECT_CONTENT", true);
        startActivityForResult(intent, REQ_CODE_SELECT_BOOKMARK);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Leaving by the home arrow sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }

        return true;
    }



    // 戻る
    private void returnData() {
        // Checks run in a fixed order: locale, time range, weekdays, then URL. The first failure
        // shows a toast and returns, leaving the screen open with nothing returned.
        Intent intent = new Intent();
        String locale = "";
        if (linkType == 11) {
            // 言語ドメイン
            locale = TextUtil.getEditTextToString(locEt);
            if (TextUtil.stringIsNullOrBlank(locale)) {
                showToast(R.string.error_body_input_1);
                return;
            } else {
                // 値が "-"
                if ("-".equals(locale)) {
                    showToast(R.string.error_locale);
                    return;
                }
            }
        }

        String openTime = "";
        String closeTime = "";

        if (linkType == 13) {
            // Placeholder label text is removed first, so a time that was never picked becomes
            // empty and fails the blank check.
            openTime = startTimeTv.getText().toString().replace(getString(R.string.start_time), "");
            closeTime = endTimeTv.getText().toString().replace(getString(R.string.end_time), "");

            // 時間チェック
            if (TextUtil.stringIsNullOrBlank(openTime) || TextUtil.stringIsNullOrBlank(closeTime)) {
                showToast(R.string.error_body_input_1);
                return;
            } else {
                try {
                    // "HH:mm" is compared as a number by dropping the colon. Example: "09:30"
                    // gives 930 and "18:00" gives 1800, which passes; "22:00" and "06:00" give
                    // 2200 > 600, which is refused. Text that cannot be parsed skips the
                    // comparison.
                    int start = Integer.parseInt(openTime.replace(":", ""));
                    int end = Integer.parseInt(closeTime.replace(":", ""));

                    System.out.println("start:  " + start + "     end:  " + end);

                    if ( start == end) {
                        showToast(R.string.error_time_1);
                        return;
                    } else if (start > end) {
                        showToast(R.string.error_time_2);
                        return;
                    }

                } catch(Exception e) {

                }
            }

        }

        if (linkType == 14) {

            // 曜日チェック
            boolean isUnselected = true;

            // At least one day must be set to 1, otherwise input is reported as missing.
            for(int i = 0 ; i < days.length ; i++) {

                if (days[i] == 1) {
                    isUnselected = false;
                    break;
                }
            }

            if (isUnselected) {
                showToast(R.string.error_body_input_1);
                return;
            }
        }



        // Every type except a type 2 tile returns "1". A tile returns "0" when its margin box is
        // unchecked.
        String iconMargin = "1";

        if (linkType == 2) {
            if (marginCb.isChecked() == false) {
                iconMargin = "0";
            }
        }


        String url = TextUtil.getEditTextToString(bookmarkUrlEt);

        // A blank URL is an error for every type except 2. A type 2 tile sends "#" in its place.
        if (TextUtil.stringIsNullOrBlank(url)) {
            if (linkType != 2) {
                showToast(R.string.error_body_input_1);
                return;
            } else {
                // ↓カテゴリではURLが必須ではない
                url = "#";
            }
        }

        // 名前
        name = TextUtil.getEditTextToString(tileNameEt);

        // カテゴリ
        if (linkType == 2 && TextUtil.stringIsNullOrBlank(name)) {
            // A type 2 tile with an empty name gets the no_name string.
            name = getString(R.string.no_name);
        }


        Bundle extras = new Bundle();
        extras.putString("URL", url);

        // "0" or a blank icon is replaced with "1" before it is sent. This also updates the icon
        // field.
        if ("0".equals(icon) || TextUtil.stringIsNullOrBlank(icon)) {
            icon = String.valueOf(1);
        }
        extras.putString("TILE_ICON", icon);

        if (linkType == 5 || linkType == 6) {
            // Types 5 and 6 return MEMO instead of TILE_NAME, with a non-empty memo wrapped in
            // brackets. Example: "News" becomes "[ News ]".
            if (!TextUtil.stringIsNullOrBlank(memo)) {
                memo = "[ " + memo + " ]";
            }

            extras.putString("MEMO", memo);
        } else {
            extras.putString("TILE_NAME", name);        // 名前
        }

        // These keys are sent for every link type. Values that do not apply are empty strings or
        // whatever the intent supplied.
        extras.putString("TILE_MARGIN", iconMargin);  // 余白追加 1:an / 0:aus
        extras.putString("TILE_ITEM_BG_COLOR", bgColor);  // タイルの背景色
        extras.putString("LANGUAGE_LOCALE", locale);  // ロケール
        extras.putString("START_TIME", openTime);
        extras.putString("END_TIME", closeTime);

        extras.putIntArray("WEEKLY", this.days);

        extras.putString("TILES_ICON_DOMAIN", domain);

        intent.putExtras(extras);

        // The result must be set before finish so the caller receives it in its onActivityResult.
        this.setResult(RESULT_OK, intent);
        this.finish();

    }

    @Override
    public void onAppSelect(AppsData bean) {

        // The app's package name is appended to the store details URL. Example: package
        // "com.example.app" gives a URL ending in "id=com.example.app".
        String url = "https://play.google.com/store/apps/details?id=" + bean.getPackageName();

        bookmarkUrlEt.setText(url);

    }

}
