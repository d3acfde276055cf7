/*
 * Lets the user build or edit a list of up to eight URLs, each with an optional memo, shown one
 * per row in a ListView whose footer row starts a new entry. When existing content is edited, rows
 * come from the ContentEditData extra. Tapping a row or the footer opens BookmarkAddSetActivity,
 * and its result is appended or written back at editNo before the list is rebuilt. The next button
 * sends all URLs, numbered titles and memos to the confirm screen, while inputCheck copies URLs
 * into urls for the plate and NFC screens. firstData keeps an index:url snapshot that checkEdit
 * compares on back or home to warn about unsaved changes.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class BookmarkAddRandomActivity extends BaseCustomActivity implements View.OnClickListener {
    /**
     * Upper bound on rows: when dataList reaches exactly this size the footer row is removed, so
     * no further add taps reach onItemClick.
     */
    public static final int MAX_COUNT = 8;
    private final int REQ_CODE_SET_BOOKMARK = 333;
    private final int REQ_CODE_PLATE_SELECT = 3368;
    private final int REQ_CODE_LINK = 483;
    private int REQ_CODE_CONFIRM = 1982;

    private View footer;
    private ListView randomLv;
    private BookmarkAddRandomListAdapter barListAdapter;

    /**
     * Fixed eight slots that inputCheck fills from dataList and that relation and goTapOrScan send
     * as the URL extra.
     */
    private String[] urls = new String[]{"", "", "", "", "", "", "", ""};
    private String tagId;
    private String tagUrl;

    // 編集された情報
    private boolean editFlg = false;
    /**
     * editNo, editUrl, memo and addFlg carry the tapped row from onItemClick to onActivityResult:
     * addFlg true appends the returned entry, false replaces the one at editNo.
     */
    private int editNo = 0;
    private String editUrl = "";
    private String memo = "";
    private boolean addFlg = true;

    private List<BookmarkAddRandomData> dataList = new ArrayList<BookmarkAddRandomData>();

    // Content編集か新規登録かの判定
    private ContentEditData ceData;
    /**
     * Snapshot of index:url strings, taken from the extra on load and renewed in goConfirm, which
     * checkEdit compares to the current list.
     */
    private List<String> firstData = new ArrayList<String>();

    // タイルアイコン画像ID
    private String imageId = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクティビティ起動時のソフトウェアキーボードの表示を抑制する
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 共通処理
        startUp();
        setPending();

        setContentView(R.layout.bookmark_add_random);

        // getIntentInfo must fill dataList before createRandomListView builds the adapter on it,
        // and findViews must also run first because createRandomListView uses randomLv.
        getIntentInfo();

        // 部品
        findViews();

        setBroadcast();

        // Cleared at start so a flag left set earlier doesn't make onResume finish this new screen
        // at once.
        RefreshFlags.bookmarkAddRandomTop = false;

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_random));

        // 一覧表示用
        createRandomListView();
    }

    // コンテンツ編集の場合は以下を行う。
    // バンドルから取得したデータを展開
    private void getIntentInfo() {
        ceData = (ContentEditData) getIntent().getSerializableExtra("CONTENT_EDIT_DATA");

        // Only edit mode with at least one URL preloads rows; otherwise dataList and firstData
        // stay empty and the screen starts blank.
        if (ceData != null && ceData.contentUrls != null && ceData.contentUrls.length > 0) {
            BookmarkAddRandomData d;
            for (int i = 0; i < ceData.contentUrls.length; i++) {
                d = new BookmarkAddRandomData();
                d.randomId = i;
                d.url = ceData.contentUrls[i];
                // contentColonText may be null or shorter than contentUrls; the exception is
                // swallowed so the row keeps a null memo instead of aborting the load.
                try {
                    // メモがNull または ""の場合はスキップ
                    if (!TextUtil.stringIsNullOrBlank(ceData.contentColonText[i])) {
                        d.memo = ceData.contentColonText[i];
                    }
                } catch (Exception e) {
                }
                dataList.add(d);
                // Same index:url form that checkEdit builds, since randomId equals the index here.
                firstData.add(d.randomId + ":" + d.url);
            }
        }
    }

    private void goBookmarkSet() {
        Intent i = new Intent(this, BookmarkAddSetActivity.class);
        i.putExtra("LINK_TYPE", 5);
        i.putExtra("URL", editUrl);
        i.putExtra("MEMO", memo);
        startActivityForResult(i, REQ_CODE_SET_BOOKMARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results that carry no Intent are ignored whatever their code, leaving the list as it is.
        if (intent == null) return;

        // OKボタンでの戻り
        if (resultCode == RESULT_OK) {
            // リンク明細画面から戻ってきた場合、
            // 指定したブックマークの位置へURLを表示
            if (requestCode == REQ_CODE_SET_BOOKMARK) {

                if (resultCode == RESULT_OK) {
                    Bundle b = intent.getExtras();
                    String url = b.getString("URL");
                    String memo = b.getString("MEMO");
                    // A fresh object replaces the tapped one, so its randomId stays 0; checkEdit
                    // uses list positions, not randomId.
                    BookmarkAddRandomData d = new BookmarkAddRandomData();
                    d.url = url;
                    d.memo = memo;
                    // Example: with three rows, tapping row 2 sets addFlg false and editNo 1, so
                    // set(1, d) overwrites it; a footer tap sets addFlg true and d becomes row 4.
                    if (addFlg)
                        dataList.add(d);
                    else
                        dataList.set(editNo, d);

                    createRandomListView();
                }

            } else if (requestCode == REQ_CODE_PLATE_SELECT) {
                if (resultCode == RESULT_OK) {
                    Bundle b = intent.getExtras();
                    // Keeps the chosen plate URL so updatePlate can relate to the same plate
                    // later; urls was filled by inputCheck in selectPlate before the picker
                    // opened.
                    tagUrl = b.getString("URL");
                    relation(tagUrl);
                }
            }
        }
    }

    // ランダムURLを一覧表示
    private void createRandomListView() {

        // A new adapter over the same dataList is made on every rebuild, which is how additions,
        // edits and deletions reach the screen.
        barListAdapter = new BookmarkAddRandomListAdapter(this, R.layout.bookmark_add_randomlist_row, dataList);

        randomLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row's id doesn't index dataList, so get throws and the catch switches
                // to add mode; a data row's id equals its position.
                editNo = (int) id;
                try {
                    // URLが設定されている場合は編集モード
                    editUrl = dataList.get(editNo).url;
                    memo = dataList.get(editNo).memo;
                    editNo = (int) id;
                    addFlg = false;
                    goBookmarkSet();
                } catch (Exception e) {
                    // 追加モード
                    editUrl = "";
                    memo = "";
                    editNo = (int) id;
                    addFlg = true;
                    goBookmarkSet();
                }
            }
        });

        // Only an exact count of eight hides the footer; the count check in the other branch keeps
        // the footer from being added twice across rebuilds.
        if (dataList.size() == MAX_COUNT) {
            // 最大件数の時はフッターを非表示
            invisibleFooter();
        } else {
            if (randomLv.getFooterViewsCount() == 0) {
                visibleFooter();
            }
        }

        // The adapter is set after the footer change, the order older platform versions require
        // for list footers.
        randomLv.setAdapter(barListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck reports true, none of the checks or NFC setup below run.
        if (fromHistoryCheck()) return;

        // 他のTOP系画面から起動された場合は自身を終了
        if (RefreshFlags.bookmarkAddRandomTop) {
            RefreshFlags.bookmarkAddRandomTop = false;
            finish();
        }

        // 他の編集系画面から、コンテンツ登録完了後に戻ってきた場合も完了
        if (RefreshFlags.contentSaved) {
            finish();
            return;
        }

        // Foreground dispatch routes NFC intents to this activity while it is in front; skipped
        // when mNfcAdapter is null.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String readData = TempData.readData;
        String readUid = TempData.readUid;

        // A leftover NFC read with both data and uid set is dropped unused, so this screen doesn't
        // act on it.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            // NFC読み込みデータをクリア
            TempData.readData = "";
            TempData.readUid = "";
        }

    }



    private void findViews() {
        // ToolBar の設定
        // 左上に戻るボタンを設定する
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        randomLv = (ListView) findViewById(R.id.random_lv);

        // フッター
        footer = getLayoutInflater().inflate(R.layout.bookmark_add_random_footer, null);

        ButtonRectangle b = (ButtonRectangle) findViewById(R.id.next_bt);
        b.setRippleSpeed(100);
        b.setOnClickListener(this);
    }

    private void visibleFooter() {
        randomLv.addFooterView(footer);
    }

    private void invisibleFooter() {
        randomLv.removeFooterView(footer);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next_bt: {
                goConfirm();
                break;
            }
            case R.id.bm_menu_select_plate_bt: {
                selectPlate();
                break;
            }
            case R.id.bm_menu_nfc_bt: {
                goTapOrScan();
                break;
            }
        }

    }

    private void goConfirm() {

        // バリデーション
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        // 登録確認画面へ
        Intent i = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        // コンテンツタイプ
        i.putExtra("TYPE", "3");
        // タイルアイコン画像URI
        i.putExtra("IMAGE_URI", imageId);

        // コンテンツIDが存在する。（コンテンツ編集）
        if (ceData != null) {
            // コンテンツID
            i.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));

            // コンテンツ名
            i.putExtra("NAME", ceData.contentName);

            // ラベルID
            i.putExtra("LABEL_ID_ARRAY", ceData.labelIds);

            // ラベル
            i.putExtra("LABEL_ARRAY", ceData.labelTexts);

            // IS_EDIT is only sent in this branch, so its absence marks a new registration for the
            // confirm screen.
            i.putExtra("IS_EDIT", true);

            // ドメイン
            i.putExtra("TILES_ICON_DOMAIN", ceData.domain);

            // 画像パス
            i.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);

            // 開始期間
            i.putExtra("START_DATE_TIME", ceData.start);

            // 終了期間
            i.putExtra("END_DATE_TIME", ceData.end);

            // コード
            i.putExtra("CODE", ceData.code);
        }

        // URL
        String[] urls = new String[dataList.size()];
        // These arrays are parallel and sized from dataList, unlike the eight-slot field urls that
        // the local shadows. Example: three rows give titles of the random string followed by 1, 2
        // and 3.
        String[] titles = new String[dataList.size()];
        String[] memos = new String[dataList.size()];
        // firstData is reset to the state being sent, so pressing back after returning from the
        // confirm screen won't warn about changes already passed on.
        firstData = new ArrayList<String>();
        for (int j = 0; j < dataList.size(); j++) {
            urls[j] = dataList.get(j).url;
            titles[j] = getString(R.string.random) + " " + (j + 1);
            memos[j] = dataList.get(j).memo;
            firstData.add(j + ":" + dataList.get(j).url);
        }

        i.putExtra("CONTENT_URL_ARRAY", urls);
        i.putExtra("TITLES_ARRAY", titles);
        i.putExtra("TMEMOS_ARRAY", memos);

        startActivityForResult(i, REQ_CODE_CONFIRM);

    }

    private void updatePlate() {
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        // Uses tagUrl from the last plate selection; inputCheck must run first so urls holds the
        // current list.
        relation(tagUrl);
    }

    public void goTapOrScan() {
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        Intent intent = new Intent(this, TapOrScan2.class);
        intent.putExtra("RELATION_TYPE", 5);
        // The whole eight-slot urls array is sent, including slots past the end of the list.
        intent.putExtra("URL", urls);

        startActivity(intent);

    }

    private void selectPlate() {

        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        Intent i = new Intent(this, TagListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, REQ_CODE_PLATE_SELECT);

    }

    private boolean inputCheck() {

        // URL
        if (dataList == null || dataList.size() == 0) {
            return false;
        }

        // Side effect: the first dataList.size() slots of urls are overwritten, and later slots
        // are reset to "".
        for (int i = 0; i < dataList.size(); i++) {
            urls[i] = dataList.get(i).url;
        }
        for (int i = dataList.size(); i < urls.length; i++) {
            urls[i] = "";
        }

        return true;
    }

    public void showClearBookmarkDialog(final int position) {

        // A second call while the dialog is up closes it and does nothing else, so two delete
        // dialogs never stack.
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info),
                getString(R.string.delete_confirm), true, getString(R.string.delete), getString(R.string.cancel), 0);
        mDialogRich = new MessageDialogRich(BookmarkAddRandomActivity.this, dialogItem, new DialogListener() {
            public void yes(int resultCode) {
                // ＯＫボタン
                dataList.remove(position);
                createRandomListView();
                dismissMessageDialogRich();
            }

            public void no(int resultCode) {
                // Cancelボタン
                dismissMessageDialogRich();
            }
        });

        mDialogRich.setCancelable(false);
        mDialogRich.setCanceledOnTouchOutside(false);
        mDialogRich.show();
    }

    private void relation(String tagUrl) {
        Intent intent = new Intent(this, RelationActivity.class);
        intent.putExtra("PLATE_URL", tagUrl);
        intent.putExtra("RELATION_TYPE", 5);
        intent.putExtra("URL", urls);
        startActivityForResult(intent, REQ_CODE_LINK);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the list is unchanged the screen closes; otherwise checkEdit shows its
                // dialog, and the home tap is consumed either way.
                if (checkEdit()) {
                    finish();
                }
                return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while edits exist; the dialog's finish button closes the screen instead.
        if (checkEdit()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // 編集中か判定する
    private boolean checkEdit() {
        // URL
        List<String> lastData = new ArrayList<String>();
        // Only URLs and their positions are compared, so editing a memo alone counts as unchanged.
        boolean isMatched = false;
        for (int i = 0; i < dataList.size(); i++) {
            lastData.add(i + ":" + dataList.get(i).url);
        }

        // Different counts mean a row was added or deleted and go straight to the dialog. With
        // equal counts each first entry must match some last entry exactly, and since each string
        // carries its index this means position-by-position equality. Example: first [0:a, 1:b]
        // and last [0:a, 1:c]: 1:b is found nowhere, matched becomes 0 and isMatched stays false. Two
        // empty lists leave matched at 1 and match.
        if (firstData.size() == lastData.size()) {
            // データ件数が同じの場合
            // 各データが等しいかどうかを確認していく
            int j = 0;
            int matched = 1;
            for (int i = 0; i < firstData.size(); i++) {
                String str = firstData.get(i);
                for ( j = 0; j < lastData.size(); j++) {
                    if (str.equals(lastData.get(j))) {
                        matched = 1;
                        break;
                    } else {
                        matched = 0;
                    }
                }
                if (matched == 0) {
                    break;
                }
            }
            if (matched == 1) {
                isMatched = true;
            }
        }


        if (!isMatched) {
            // If a confirm dialog is already up, false is returned without opening a second one,
            // and the caller still doesn't finish.
            if (isMessageDialogShowing()) {
                return isMatched;
            }
            // The ok button is relabelled to keep editing and only dismisses; the close button
            // dismisses and finishes the activity.
            mDialog = new MessageDialog(this, this.getString(R.string.confirm),
                    this.getString(R.string.confirm_edit_data_exits), true);
            ((TextView) mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.keep));
            ((TextView) mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.finish));
            mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookmarkAddRandomActivity.this.dismissMessageDialog();
                }
            });
            mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookmarkAddRandomActivity.this.dismissMessageDialog();
                    BookmarkAddRandomActivity.this.finish();
                }
            });
            mDialog.show();
        }

        // false tells callers not to finish; closing is left to the dialog's close button.
        return isMatched;
    }


}
