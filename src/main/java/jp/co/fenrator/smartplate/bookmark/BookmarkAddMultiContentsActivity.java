/*
 * Builds a list of up to eight URLs and links them to a plate. Tapping a row or the footer opens
 * BookmarkAddSetActivity. The URL it returns either replaces the tapped entry or is appended to
 * dataList, and the list view is then rebuilt. The NFC, plate-select and update buttons first copy
 * dataList into the fixed urls array through inputCheck. They then either open TapOrScan2 or hand
 * the array to RelationActivity with a plate URL. addFlg and editNo carry the tapped row across
 * the round trip to the URL screen, so they must be set before goBookmarkSet is called.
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

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class BookmarkAddMultiContentsActivity extends BaseCustomActivity implements View.OnClickListener{

    /**
     * Request codes for the URL editing screen, the plate list and the relation screen; only the
     * first two are checked in onActivityResult.
     */
    private final int REQ_CODE_SET_BOOKMARK = 333;
    private final int REQ_CODE_PLATE_SELECT = 3368;
    private final int REQ_CODE_LINK = 483;//リレーション

    /**
     * Inflated once in findViews and then added to or removed from the list; a tap on it is
     * handled as adding a new URL.
     */
    private View footer;

    private String tagId;

    private BookmarkAddMultiContentsListAdapter bamListAdapter;

    /* パーツ */
    private ListView multiContentsLv;

    /**
     * Upper bound on dataList; once the list holds this many entries the footer is removed, so no
     * further row can be added.
     */
    public static final int MAX_COUNT = 8;//最大リンク数

    /**
     * Eight slots, one per allowed link; inputCheck rewrites them from dataList before the array
     * is put into an intent.
     */
    private String [] urls = {"","","","","","","",""};


    /**
     * Read from the MULTI_CONTENTS_EDIT extra and used only in findViews to choose between
     * normal_lay and edit_lay.
     */
    private boolean editFlg = false;//falseの場合は新規作成、trueの場合はもう既に入っていて編集する場合
    private String tagUrl;

    /**
     * Index in dataList that is replaced when addFlg is false; it is set by the row click handler.
     */
    private int editNo = 0;

    private String editUrl = "";//URLの情報


    /**
     * Chooses in onActivityResult between appending the returned URL and replacing the entry at
     * editNo.
     */
    private boolean addFlg = true;//ついか(編集じゃないのでtrue)

    private List<BookmarkAddMultiContentsData> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();

        setPending();

        setContentView(R.layout.bookmark_add_multi_contents);
        //インテントのデータ
        getIntentInfo();

        findViews();
        setBroadcast();

        // Cleared here so a value set before this screen was created does not make onResume finish
        // it on the first resume.
        RefreshFlags.bookmarkAddMultiContentsTop = false;



        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_multi_contents));

        //リスト作成
        createMultiContentsListView();
    }

    private void getIntentInfo(){
        Bundle bundle = getIntent().getExtras();
        // With no extras, tagId and tagUrl stay null and editFlg stays false, which selects the
        // new-link layout.
        if(bundle != null){
            this.tagId = bundle.getString("ID");
            this.tagUrl = bundle.getString("PLATE_URL");

            editFlg = bundle.getBoolean("MULTI_CONTENTS_EDIT");
        }
    }

    private void goBookmarkSet(){

        Intent intent = new Intent(this, BookmarkAddSetActivity.class);

        intent.putExtra("LINK_TYPE",9);

        // editUrl is empty when adding, so the URL screen opens blank; when editing it holds the
        // tapped entry's URL.
        intent.putExtra("URL",editUrl);


        startActivityForResult(intent, REQ_CODE_SET_BOOKMARK);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an intent, or that are not RESULT_OK, are ignored, so a cancelled edit
        // leaves dataList, addFlg and editNo as they were.
        if(data==null)return;

        Bundle bundle = data.getExtras();

        if(resultCode != RESULT_OK) return;//キャンセルの場合

        if(requestCode == REQ_CODE_SET_BOOKMARK){//URLセットから設定してきたとき

            if(resultCode == RESULT_OK) {

                String url = bundle.getString("URL");

                BookmarkAddMultiContentsData amcdata = new BookmarkAddMultiContentsData();

                amcdata.url = url;

                // Example: with three entries, tapping row 2 sets addFlg false and editNo 1, so
                // the new URL replaces dataList[1]; tapping the footer appends it as the fourth
                // entry.
                if (addFlg) {//追加の場合
                    dataList.add(amcdata);
                }else{
                    //編集作業をする場合
                    dataList.set(editNo,amcdata);
                }
                createMultiContentsListView();//データを表示

            }


        }else if(requestCode == REQ_CODE_PLATE_SELECT){//プレート選択の場合は継続

            if(resultCode == RESULT_OK) {

                // The chosen plate's URL overwrites tagUrl and the relation starts at once; urls
                // still holds what inputCheck wrote in selectPlate just before the plate list
                // opened.
                tagUrl = bundle.getString("URL");
                relation(tagUrl);//ここで直接連携する


            }
        }
    }


    /**
     * マルチコンテンツリスト作っていくぜ。
     */
    private void createMultiContentsListView(){

        // A new adapter is built on every call over the same dataList instance, so the rows always
        // reflect its current contents.
        this.bamListAdapter = new BookmarkAddMultiContentsListAdapter(this, R.layout.bookmark_add_multi_contents_list_row, dataList);

        multiContentsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long l) {

                // The footer row's id is not an index into dataList, so get throws for it and the
                // catch branch treats the tap as an add.
                try {

                    //まず編集する前提で考えるよ。

                    editUrl = dataList.get((int) l).url;
                    editNo = (int) l;

                    addFlg = false;

                    goBookmarkSet();//遷移


                } catch (Exception e) {
                    //リストにない項目(フッタ)の場合は追加として扱う

                    editUrl = "";
                    editNo = (int)l;
                    addFlg = true;//追加する前提として処理を行う

                    goBookmarkSet();//遷移
                }

            }
        });//setonItemclick

        //8個リンクがある場合はフッタを消すよ
        if(dataList.size() == BookmarkAddMultiContentsActivity.MAX_COUNT){

            invisibleFooter();

        }else{

            if(multiContentsLv.getFooterViewsCount()==0){

                visibleFooter();
            }
        }

        // The adapter is set after the footer change, and the ListView shows the footer below the
        // rows.
        multiContentsLv.setAdapter(this.bamListAdapter);

    }//createMultiContentsListView




    @Override
    public void onResume() {
        super.onResume();

        if(fromHistoryCheck())return;



        // When the flag is set the screen finishes, but the rest of onResume still runs.
        if (RefreshFlags.bookmarkAddMultiContentsTop) {
            RefreshFlags.bookmarkAddMultiContentsTop = false;

            finish();
        }


        //NFC Start
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(
                    this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        //NFC End
        String readData;
        String readUid;

        readData = TempData.readData;
        readUid = TempData.readUid;

        // A tag read left in TempData is discarded only when both the data and the UID are
        // present; this screen does not otherwise use it.
        if (!TextUtil.stringIsNullOrBlank(readData)
                && !TextUtil.stringIsNullOrBlank(readUid)) {
            TempData.readData = "";
            TempData.readUid = "";

        }

    }


    private void findViews() {
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        this.multiContentsLv = (ListView)this.findViewById(R.id.multi_contents_lv);

        this.findViewById(R.id.bm_menu_nfc_bt).setOnClickListener(this);//NFC読み取りへ
        this.findViewById(R.id.bm_menu_select_plate_bt).setOnClickListener(this);//プレート選択

        this.findViewById(R.id.multi_contents_update_bt).setOnClickListener(this);//マルチURL登録をする


        if(!editFlg){//新規の場合

            this.findViewById(R.id.normal_lay).setVisibility(View.VISIBLE);
            this.findViewById(R.id.edit_lay).setVisibility(View.GONE);

        }else{//既にリレーション済みのプレートに対してマルチコンテンツ編集の場合。

            this.findViewById(R.id.normal_lay).setVisibility(View.GONE);
            this.findViewById(R.id.edit_lay).setVisibility(View.VISIBLE);
        }

        // Inflated with no parent; visibleFooter and invisibleFooter add and remove this same
        // view.
        this.footer = getLayoutInflater().inflate(R.layout.bookmark_add_multi_contents_footer,null);



    }


    private void visibleFooter(){
        multiContentsLv.addFooterView(footer);
    }


    private void invisibleFooter(){
        multiContentsLv.removeFooterView(footer);
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.bm_menu_nfc_bt://NFCを読み取りする
                goTapOrScan();

                break;
            case R.id.bm_menu_select_plate_bt://プレートを選択してリレーションを構築する

                selectPlate();

                break;
            case R.id.multi_contents_update_bt://マルチコンテンツ一覧を更新する

                updatePlate();
                break;
            default:
                break;
        }

    }



    /**
     * プレート更新処理
     */
    private void updatePlate(){

        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        // tagUrl comes from the PLATE_URL extra or from the last plate picked in the plate list.
        relation(tagUrl);//リレーション処理をする
    }

    public void goTapOrScan() {
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        Intent intent = new Intent(this, TapOrScan2.class);
        intent.putExtra("RELATION_TYPE",9);
        // urls always has eight slots, and the unused ones are blank.
        intent.putExtra("URL", urls);
        startActivity(intent);
    }

    /**
     * プレート選択画面に遷移するよ
     */
    private void selectPlate(){

        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        Intent intent = new Intent(this, TagListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }




    /**
     * Returns false only for a null or empty list; otherwise it refreshes urls, so two entries
     * fill urls[0] and urls[1] and leave the other six blank.
     */
    private boolean inputCheck(){

        //URLの入力チェック
        if(dataList == null || dataList.size()==0) return false;

        Arrays.fill(urls, "");//削除済みのURLを残さない

        for(int i = 0;i<dataList.size();i++){
            String url = dataList.get(i).url;




            urls[i] = url;

        }

        return true;
    }


    /**
     * 削除確認ダイアログを表示する
     */
    public void showClearBookmarkDialog(final int position) {

        // A second call while the dialog is showing dismisses it instead of opening another one.
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
        } else {
            MessageDialogRich.DialogItem dialogItem
                    = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info)
                    , getString(R.string.bookmark_delete_body)
                    , true
                    , getString(R.string.delete)
                    , getString(R.string.cancel)
                    , 0
            );
            mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {
                @Override
                public void yes(int i) {
                    //レコードが削除される。

                    dataList.remove(position);
                    createMultiContentsListView();



                    dismissMessageDialogRich();
                }

                @Override
                public void no(int i) {
                    dismissMessageDialogRich();
                }
            });

            mDialogRich.setCancelable(false);
            mDialogRich.setCanceledOnTouchOutside(false);
            mDialogRich.show();
        }
    }



    private void relation(String targetUrl) {
        Intent intent = new Intent(BookmarkAddMultiContentsActivity.this, RelationActivity.class);
        intent.putExtra("PLATE_URL", targetUrl);//選択したプレートURL

        intent.putExtra("RELATION_TYPE",9);//リレーション処理

        //リレーション対象アイテムを教えよう
        intent.putExtra("URL", urls);


        startActivityForResult(intent, REQ_CODE_LINK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated, so the toolbar shows only the up button.
        return true;
    }
}
