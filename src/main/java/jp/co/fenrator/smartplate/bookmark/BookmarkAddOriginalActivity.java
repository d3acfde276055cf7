/*
 * Shows a grid of add-content choices and sends the user through one of them to the content
 * confirm screen. A grid tap calls goExtra, which starts the chosen screen with the entry's id as
 * request code and remembers it in selectedRequestCode. On success, onActivityResult either
 * returns the result to the caller when isGenerate is set, or opens
 * ContentRegisterUpdateConfirmActivity with REQ_CODE_PLATE_EDITING. When that screen returns with
 * data, this screen closes and passes the data on. When it returns without data, checkRequestCode
 * closes the screen if content was saved, and otherwise reopens the last chosen screen.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.bookmark.extra.AddContentTempData;
import jp.co.fenrator.smartplate.bookmark.extra.WiFiActivity;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class BookmarkAddOriginalActivity extends BaseCustomActivity implements View.OnClickListener {


    /**
     * Icon value sent as IMAGE_URI; it is set from the returned result before goConfirm is called.
     */
    private String selectedImageUriString = "";

    /* リクエストコード*/
    private final int REQ_CODE_ADD_BOOKMARK = 4090;
    private final int REQ_CODE_PLATE_EDITING = 5090;
    private final int REQ_CODE_ADD_CONTENT = 5091;

    /* インテントデータ */
    private boolean plateEditing = false;
    private boolean isGenerate;
    private ContentEditData ceData;

    /**
     * Id of the last grid choice, used by checkRequestCode to reopen the same screen.
     */
    private int selectedRequestCode = 0;
    private BookmarkAddData addData;
    /**
     * Sent to the chosen screen and replaced by the copy that screen returns.
     */
    private AddContentTempData addContentTempData = new AddContentTempData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();

        setPending();


        //インテントのデータ
        getIntentInfo();

        setContentView(R.layout.bookmark_add);

        findViews();

        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_top));

    }

    private void getIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            this.plateEditing = bundle.getBoolean("PLATE_EDIT");
            this.isGenerate = bundle.getBoolean("IS_GENERATE");
        }

        // Non-null means an existing content is being edited; it drives the title, the prefilled
        // URL and the edit extras in goConfirm.
        ceData = (ContentEditData)getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
    }





    @Override
    public void onResume() {
        super.onResume();

        if(fromHistoryCheck())return;

        if (RefreshFlags.bookmarkAddTop) {
            RefreshFlags.bookmarkAddTop = false;

            finish();
            return;
        }

        // contentSaved is not reset here, so this screen finishes on every resume while the flag
        // stays set.
        if(RefreshFlags.contentSaved){
            finish();
            return;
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

        // Titles are set in order and the last one applies: with both ceData and isGenerate
        // present the title is create_url.
        setActionbarTitle(R.string.add_bookmark);

        //編集の場合
        if(ceData != null){

            //編集の場合
            setActionbarTitle(R.string.bookmark_edit_title);
        }

        //作成の場合
        if(isGenerate){

            setActionbarTitle(R.string.create_url);
        }

        //グリッドView
        GridView gv = (GridView)findViewById(R.id.bookmark_add_gv);

        // The grid entries come from BookmarkAddData(0), and its addDataList also maps the tapped
        // id to an entry id.
        addData = new BookmarkAddData(0);

        gv.setAdapter(new BookmarkAddGridAdapter(this,0,addData.getData()));

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Fresh temp data is made for each tap, so values from an earlier choice are not
                // sent.
                addContentTempData = new AddContentTempData();

                goExtra(addData.addDataList.get((int)id).id);//拡張機能へ
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }






    private void goExtra(int id){

        Intent intent = null;

        // Only WIFI_GENERATE leads to a screen; any other id leaves intent null, and nothing
        // starts.
        switch (id){


            case BookmarkAddData.WIFI_GENERATE://WiFi
                intent = new Intent(BookmarkAddOriginalActivity.this,WiFiActivity.class);

                SmartPlateApp.sendGAEvent(BookmarkAddOriginalActivity.this,getString(R.string.cat_bookmark),getString(R.string.act_tap),getString(R.string.lbl_bookmark_add_wifi),1L);
                break;
            default:

                break;

        }


        if(intent != null){

            //既に登録済みの場合はインテントで値を送ろう
            if(ceData != null && ceData.contentUrls != null && ceData.contentUrls.length == 1){


                addContentTempData.url = ceData.contentUrls[0];
            }

            intent.putExtra("ADD_CONTENT_TEMP_DATA", addContentTempData);//テンポラリデータを渡す



            selectedRequestCode = id;
            // The choice id doubles as the request code, so its result reaches the final else
            // branch of onActivityResult unless it equals one of the fixed codes.
            startActivityForResult(intent, id);
        }

    }

    /**
     * プレート編集画面から戻ってきた場合はこの処理をする。
     */
    private void checkRequestCode(){

        //コンテンツ保存済みの場合はこの画面を閉じる
        if(RefreshFlags.contentSaved){


            finish();
            return;
        }



        goExtra(selectedRequestCode);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the confirm screen without an intent goes to checkRequestCode; any other
        // result without an intent is ignored.
        if(data == null){
            if(requestCode==REQ_CODE_PLATE_EDITING) {

                checkRequestCode();

            }
            return;
        }

        Bundle bundle = data.getExtras();


        if(resultCode == RESULT_OK) {


            // The temp data is replaced by the returned copy, which is null if the extra is
            // absent.
            addContentTempData = (AddContentTempData) bundle.getSerializable("ADD_CONTENT_TEMP_DATA");


            if (requestCode == REQ_CODE_ADD_BOOKMARK) {

                selectedImageUriString = "10";
            }else if (requestCode == REQ_CODE_PLATE_EDITING) {
                //プレート編集成功の場合


                RefreshFlags.bookmarkAddTop = false;


                // bookmarkAddTop is cleared, and the confirm screen's data is passed back
                // unchanged to the caller before this screen closes.
                setResult(RESULT_OK, data);
                finish();
                return;//終了

            }else{//画像を選択してきた場合

                // IMAGE_ID reads as 0 when it is missing, which gives "0".
                selectedImageUriString = Integer.toString(bundle.getInt("IMAGE_ID"));//選択されたアイコンIDを保持するものとする
            }

            // In generate mode the chosen screen's result goes straight back to the caller, and
            // the confirm screen is skipped.
            if(isGenerate){
                setResult(RESULT_OK, data);//戻す
                finish();
                return;
            }

            //コンテンツ確認画面へ遷移
            goConfirm(bundle.getString("URL"), REQ_CODE_PLATE_EDITING);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * コンテンツ確認画面へ遷移
     * @param targetUrl 共有するURL
     * @param requestCode リクエストコード
     */
    private void goConfirm(String targetUrl, int requestCode) {


        Intent intent = new Intent(BookmarkAddOriginalActivity.this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("SHARE_URL", targetUrl);
        intent.putExtra("TYPE",  "0");

        // The edit extras are sent only when ceData exists; new content gets just the URL, the
        // icon and the flags below.
        if(ceData != null) {
            intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
            intent.putExtra("NAME", ceData.contentName);
            intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);//ラベルID
            intent.putExtra("LABEL_ARRAY", ceData.labelTexts);//ラベル文字

            intent.putExtra("IS_EDIT", true);

            intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
            intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);//アイコンの名前


            intent.putExtra("START_DATE_TIME", ceData.start);
            intent.putExtra("END_DATE_TIME", ceData.end);

            intent.putExtra("CODE", ceData.code);
            intent.putExtra("GPS_SERVICE", ceData.gps);//gps


            intent.putExtra("COOP_FLG",  "0");
            intent.putExtra("HAMBURGER_MENU", "0");

        }

        intent.putExtra("IMAGE_URI", selectedImageUriString);


        intent.putExtra("PLATE_EDIT", plateEditing);

        // The single target URL is also sent as a one-element array.
        intent.putExtra("CONTENT_URL_ARRAY", new String[]{targetUrl});

        startActivityForResult(intent, requestCode);


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and all items are reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so only the up button shows.
        return true;
    }
}
