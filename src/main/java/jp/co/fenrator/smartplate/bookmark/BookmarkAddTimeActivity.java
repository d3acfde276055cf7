/*
 * Lets the user build a list of up to MAX_COUNT links, each with a start and end time, and pass
 * that list on to a confirm screen, an NFC tap screen or a plate relation screen. When editing,
 * rows are first loaded from the ContentEditData extra. After that, rows are added or replaced
 * from BookmarkAddSetActivity results and removed through a dialog opened from the adapter.
 * dataList is the shared state behind the ListView, and every change rebuilds the adapter through
 * createTimeListView. Before any hand-off, inputCheck requires at least one row with no
 * overlapping time ranges and copies the URLs into urls, while firstData keeps a snapshot used to
 * detect unsaved changes on back or home.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.app.Activity;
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
import java.util.Arrays;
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

/**
 * 時間帯別にウェブサイトリンクを登録できる機能です
 */
public class BookmarkAddTimeActivity extends BaseCustomActivity implements View.OnClickListener {

    // 最大設定数は１２×１２＝１４４
    public static final int MAX_COUNT = 144;
    // ContentEdit変数
    private ContentEditData ceData;
    // adaptor
    private BookmarkAddTimeListAdapter barListAdapter;
    // view
    private ListView timeLv;
    /**
     * Footer row appended below the list; it is added only while the list holds fewer than
     * MAX_COUNT rows.
     */
    private View footer;
    // activityresult request code
    private final int REQ_CODE_SET_BOOKMARK = 333;
    private final int REQ_CODE_PLATE_SELECT = 3368;
    private final int REQ_CODE_LINK = 483;
    // リレーション用パラメータ
    private String tagUrl;

    /**
     * Fixed-size URL buffer filled by inputCheck and sent as the "URL" extra to TapOrScan2 and
     * RelationActivity; its MAX_COUNT slots let any allowed list fit.
     */
    private String[] urls = new String[MAX_COUNT];
    // 編集行
    private boolean editFlg = false;
    /**
     * Index in dataList that a BookmarkAddSetActivity result replaces when addFlg is false.
     */
    private int editNo = 0;
    private String editUrl = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Chosen in the row click handler: true makes the next set result append a row, false makes it
     * overwrite dataList[editNo].
     */
    private boolean addFlg = true;
    /**
     * Rows shown in the ListView. The adapter holds this same list, so changes show up once
     * createTimeListView rebuilds the adapter.
     */
    private List<BookmarkAddTimeData> dataList = new ArrayList<>();
    /**
     * Baseline snapshot of "index:url" strings that checkEdit compares against; built from the
     * intent data and rebuilt on every goConfirm.
     */
    private List<String> firstData = new ArrayList<>();
    
    private int REQ_CODE_CONFIRM = 1982;
    private String tagId;

    /**
     * Sent unchanged as the IMAGE_URI extra of the confirm screen.
     */
    private String imageId = "10";
    // time error check row
    private int errorRow = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before getIntentInfo/findViews so the views exist, and findViews
        // must run before createTimeListView because the latter uses timeLv.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // default
        startUp();
        setPending();
        setContentView(R.layout.bookmark_add_time);
        // 画面遷移初期動作
        getIntentInfo();
        // find views
        findViews();
        // レシーバー登録
        setBroadcast();
        // 画面更新のトップ画面を更新させずに戻るためのタグ
        RefreshFlags.bookmarkAddTimeTop = false;
        
        String screenName = getString(R.string.screen_bookmark_add_time);
        SmartPlateApp.sendGAScreen(BookmarkAddTimeActivity.this, screenName);
        
        // By this point getIntentInfo has filled dataList, so edited content opens with its
        // existing rows shown.
        createTimeListView();
    }
    private void getIntentInfo(){
        // When there is no extra, ceData is null and the screen starts empty in new-content mode;
        // goConfirm then omits the edit fields.
        ceData = (ContentEditData)getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
        if(ceData != null && ceData.contentUrls != null && ceData.contentUrls.length > 0){
            for(int i = 0; i < ceData.contentUrls.length; i++){
                BookmarkAddTimeData timeData = new BookmarkAddTimeData();
                // timeId is simply the array index, which matches the "index:url" keys used by
                // checkEdit.
                timeData.timeId = i;
                timeData.url = ceData.contentUrls[i];
                timeData.startTime = ceData.startTime[i];
                timeData.endTime = ceData.endTime[i];
                // contentColonText may be null or shorter than contentUrls; the exception is
                // swallowed and memo stays null for that row.
                try{
                    if(!TextUtil.stringIsNullOrBlank(ceData.contentColonText[i]))
                        timeData.memo = ceData.contentColonText[i];
                }catch(Exception e){
                }
                dataList.add(timeData);
                // 最初のデータとして保管しておく
                firstData.add(timeData.timeId + ":" + timeData.url);
            }
        }

    }
    private void goBookmarkSet(){
        // 時間帯リンクの設定画面へ遷移
        Intent intent = new Intent(BookmarkAddTimeActivity.this, BookmarkAddSetActivity.class);
        // In add mode the URL and times passed here are the empty strings set by the row click
        // handler.
        intent.putExtra("LINK_TYPE", 13);
        intent.putExtra("URL", editUrl);
        intent.putExtra("START_TIME", startTime);
        intent.putExtra("END_TIME", endTime);
        startActivityForResult(intent, REQ_CODE_SET_BOOKMARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored even when it is RESULT_OK.
        if (data == null){
            return;
        }
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQ_CODE_SET_BOOKMARK){
                if(resultCode == Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    String url = bundle.getString("URL");
                    String startTime = bundle.getString("START_TIME");
                    String endTime = bundle.getString("END_TIME");
    
                    // The new row carries only url, startTime and endTime; in edit mode it fully
                    // replaces the previous object at editNo.
                    BookmarkAddTimeData barData = new BookmarkAddTimeData();
                    barData.url = url;
                    barData.startTime = startTime;
                    barData.endTime = endTime;
                        
                    if(addFlg){
                        // add data
                        dataList.add(barData);
                    }else{
                        // edit data
                        dataList.set(editNo, barData);
                    }
                    // 一覧更新
                    createTimeListView();
                }
            }else if(requestCode == REQ_CODE_PLATE_SELECT){
                // リレーションさせる場合にタイルのURLが必要
                Bundle bundle = data.getExtras();
                // Plate selection immediately starts the relation with the returned plate URL and
                // the urls buffer filled by the inputCheck that ran in selectPlate.
                tagUrl = bundle.getString("URL");
                relation(tagUrl);
            }
        }
    }
    
    private void createTimeListView(){
        // A new adapter is created on every call, and the click listener and footer state are
        // reset each time.
        barListAdapter = new BookmarkAddTimeListAdapter(this
                , R.layout.bookmark_add_timelist_row, dataList);
        timeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on the footer has no matching entry in dataList (ListView reports id -1
                // for footer rows), so get throws and the catch opens the setter in add mode
                // instead.
                try{
                    // 変数の値を画面遷移させる編集データにセットする
                    editUrl = dataList.get((int)id).url;
                    startTime = dataList.get((int)id).startTime;
                    endTime = dataList.get((int)id).endTime;
                    // Updateの場合表示させる行（編集行番号）
                    editNo = (int)id;
                    addFlg = false;
                    goBookmarkSet();
                }catch (Exception e){
                    // 変数を空にして画面遷移（追加）
                    editUrl = "";
                    startTime = "";
                    endTime = "";
                    // Updateの場合表示させる行（編集行番号）
                    editNo = (int)id;
                    addFlg = true;
                    goBookmarkSet();
                }
            }
        });
        // ListView footer
        if(dataList.size() == MAX_COUNT){
            invisibleFooter();
        }else{
            if(timeLv.getFooterViewsCount() == 0){
                visibleFooter();
            }
        }
        timeLv.setAdapter(barListAdapter);
    }
    @Override
    public void onResume(){
        super.onResume();
        
        // 履歴確認
        if(fromHistoryCheck()) return;
        // 以下、戻るやリンクで来た場合
        // 画面更新のトップ画面を更新させずに戻るためのタグ
        if(RefreshFlags.bookmarkAddTimeTop){
            RefreshFlags.bookmarkAddTimeTop = false;
            finish();
        }
        // Once content has been saved elsewhere, this screen closes without re-enabling NFC
        // dispatch.
        if(RefreshFlags.contentSaved){
            finish();
            return;
        }
        // default
        if(mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        ///////////////////////
        // NFC タグ読み込み //
        //////////////////////
        String tagData = TempData.readData;
        String uid = TempData.readUid;
        
        // Tag data read while this screen is in front is only cleared here, so it is not handled
        // later by another screen.
        if(!TextUtil.stringIsNullOrBlank(tagData) && !TextUtil.stringIsNullOrBlank(uid)){
            // 値を解放する
            TempData.readData = "";
            TempData.readUid = "";
        }
    }
    
    private void findViews(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // スクロールリストビュー
        timeLv = (ListView)this.findViewById(R.id.time_lv);
        // footer
        footer = getLayoutInflater().inflate(R.layout.bookmark_add_time_footer, null);
        // 次へ進む
        ButtonRectangle nextBt = (ButtonRectangle)findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100f);
        nextBt.setOnClickListener(BookmarkAddTimeActivity.this);
    }
    // リストビューの一番下にあるフッターの表示
    private void visibleFooter(){
        timeLv.addFooterView(footer);
    }
    // リストビューの一番下にあるフッターを非表示にする
    private void invisibleFooter(){
        timeLv.removeFooterView(footer);
    }
    @Override
    public void onClick(View view) {

        // Only next_bt is registered in findViews; the two menu button ids are handled here when
        // their views use this activity as the listener.
        int buttonId = view.getId();
        switch(buttonId){
            case R.id.bm_menu_nfc_bt: // NFC
                goTapOrScan();
                break;
            case R.id.bm_menu_select_plate_bt: // select plate
                selectPlate();
                break;
            case R.id.next_bt: // next
                goConfirm();
                break;
            default:
                break;
        }
    }

    private void goConfirm(){
        // input check
        if(!inputCheck()){
            showToast(R.string.error_body_input_1);
            return;
        }
        // 画面遷移
        Intent intent = new Intent(BookmarkAddTimeActivity.this, ContentRegisterUpdateConfirmActivity.class);
        // Row data goes out as parallel arrays of equal length, one index per row; titles are
        // generated as the time string plus the 1-based row number.
        intent.putExtra("TYPE", "13");
        // 画像は一律で別途指定
        intent.putExtra("IMAGE_URI", imageId);
        
        // Identity, label and retained fields are sent only when editing existing content; they
        // are left out for new content.
        if(ceData != null){
            intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
            intent.putExtra("NAME", ceData.contentName);
            intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);
            intent.putExtra("LABEL_ARRAY", ceData.labelTexts);
            // 編集モードにする
            intent.putExtra("IS_EDIT", true);
            // The domain should be applied for 'tiles'.
            intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
    
            // 各画面遷移で出さない項目
            intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
            
            // 以下、保持項目の設定
            intent.putExtra("CODE", ceData.code);
            intent.putExtra("GPS_SERVICE", ceData.gps);
            
            // 連携フラグ設定
            intent.putExtra("COOP_FLG", "0");
            // ハンバーガーメニューのお気に入り
            intent.putExtra("HAMBURGER_MENU", "0");
        }
        
        // 一覧のデータを入れ込む
        String url[] = new String[dataList.size()];
        String title[] = new String[dataList.size()];
        String memo[] = new String[dataList.size()];
        String startTime[] = new String[dataList.size()];
        String endTime[] = new String[dataList.size()];
        // Rebuilding firstData here makes the list as sent to confirm the new baseline, so
        // back/home no longer prompts for those changes.
        firstData = new ArrayList<>();
        
        for(int i = 0; i < dataList.size(); i++){
            url[i] = dataList.get(i).url;
            // タイトル生成
            String titleWord = getString(R.string.time) + " " + (i + 1);
            title[i] = titleWord;
            memo[i] = dataList.get(i).memo;
            // 開始と終了
            startTime[i] = dataList.get(i).startTime;
            endTime[i] = dataList.get(i).endTime;
            // 最初のデータとして保管しておく
            firstData.add(i + ":" + dataList.get(i).url);
        }
        intent.putExtra("CONTENT_URL_ARRAY", url);
        intent.putExtra("TITLES_ARRAY", title);
        intent.putExtra("TMEMOS_ARRAY", memo);
        intent.putExtra("START_TIMES_ARRAY", startTime);
        intent.putExtra("END_TIMES_ARRAY", endTime);
        startActivityForResult(intent, REQ_CODE_CONFIRM);
    }
    
    /**
     * Runs the same input check and then relates using the plate URL kept from the last plate
     * selection.
     */
    private void updatePlate(){
        // input check
        if(!inputCheck()){
            showToast(R.string.error_body_input_1);
            return;
        }

        relation(tagUrl);
    }
    public void goTapOrScan(){
        // input check
        if(!inputCheck()){
            showToast(R.string.error_body_input_1);
            return;
        }
        // urls was just filled by inputCheck, so the tap screen receives the current row URLs.
        Intent intent = new Intent(BookmarkAddTimeActivity.this, TapOrScan2.class);
        intent.putExtra("RELATION_TYPE", 13);
        intent.putExtra("URL", urls);
        startActivity(intent);
    }
    private void selectPlate(){
        // input check
        if(!inputCheck()){
            showToast(R.string.error_body_input_1);
            return;
        }
        // 画面遷移
        Intent intent = new Intent(BookmarkAddTimeActivity.this, TagListActivity.class);
        // CLEAR_TOP brings an existing TagListActivity instance forward instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }
    private boolean inputCheck(){
        // 1件以上の登録が必要
        if(dataList == null || dataList.size() == 0){
            return false;
        }
        // input check 時間の重複チェック
        if(!timeCheck()){
            showToast(String.valueOf(errorRow));
            return false;
        }
        // The first dataList.size() slots of urls are written here; the rest are cleared.
        for(int i = 0; i < dataList.size(); i++){
            String url = dataList.get(i).url;
            urls[i] = url;
        }
        Arrays.fill(urls, dataList.size(), MAX_COUNT, null);
        return true;
    }
    // 時間帯の重複チェック
    private boolean timeCheck(){
        // Each row's range is compared with every other row; a pair fails when the other row's
        // start or end falls inside this row's range.
        errorRow = 0;
        int fromHour = 0;
        int toHour = 0;

        boolean checkFlg = true;
        // 入力された値を比較
        for(int i = 0; i < dataList.size(); i++){
            // Times are compared as numbers after removing the colon, e.g. "09:30" becomes 930.
            // Example: 09:00-12:00 against 11:00-13:00 gives includes(900,1200,1100), which is
            // true, so errorRow is 1.
            fromHour = Integer.parseInt(dataList.get(i).startTime.replace(":", ""));
            toHour = Integer.parseInt(dataList.get(i).endTime.replace(":", ""));
            // 入力された値を比較2
            for(int k = 0; k < dataList.size(); k++){
                if(i != k){
                    // 同じ行は除く
                    int fromHour2 = Integer.parseInt(dataList.get(k).startTime.replace(":", ""));
                    int toHour2 = Integer.parseInt(dataList.get(k).endTime.replace(":", ""));

                    // The bounds are inclusive, so a range that starts exactly when another ends,
                    // such as 12:00 after 09:00-12:00, counts as an overlap.
                    if(includes(fromHour, toHour, fromHour2) || includes(fromHour, toHour, toHour2)){
                        errorRow = k;
                        checkFlg = false;
                        break;
                    }

                    if(!checkFlg) break;
                }
            }
        }
        // Returns false as soon as any overlap has been recorded; errorRow holds the index k of
        // the last overlapping row found.
        return checkFlg;
    }

    /**
     * Called from the adapter's delete button with the row position. If a rich dialog is already
     * open, this call only dismisses it.
     */
    public void showClearBookmarkDialog(final int position){
        if(isMessageDialogRichShowing()){
            dismissMessageDialogRich();
            return;
        }
        MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info)
                ,getString(R.string.delete_confirm)
                ,true
                ,getString(R.string.delete)
                ,getString(R.string.cancel)
                ,0);

        mDialogRich = new MessageDialogRich(BookmarkAddTimeActivity.this, item, new DialogListener(){
            @Override
            public void yes(int i) {
                // The row is removed, and the list and footer are then rebuilt so the 1-based row
                // numbers shift up.
                dataList.remove(position);
                createTimeListView();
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

    private void relation(String tagUrl){
        Intent intent = new Intent(BookmarkAddTimeActivity.this, RelationActivity.class);
        intent.putExtra("PLATE_URL", tagUrl);
        intent.putExtra("RELATION_TYPE", 13);
        intent.putExtra("URL", urls);
        startActivityForResult(intent, REQ_CODE_LINK);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // 編集フラグ有無
            if(checkEdit()){
                finish();
            }
            return true;
        }
        // Every menu item, including home, is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // 編集フラグ有無
        if(checkEdit()){
            super.onBackPressed();
        }
    }

    // 編集フラグの有無を取得し、なければ編集ダイアログを表示
    private boolean checkEdit(){
        
        List<String> nowData = new ArrayList<>();
        
        for(int i = 0; i < dataList.size(); i++){
            // Keys combine position and URL, so moving a URL to another row or changing it counts
            // as an edit. Changes to times alone are not detected.
            nowData.add(i + ":" + dataList.get(i).url);
        }
        
        boolean sameFlg = false;
        // 最初と同じ値か
        if(firstData.size() == nowData.size()){
            sameFlg = true;
            for(int i = 0; i < firstData.size(); i++){
                String data = firstData.get(i);
                boolean checkFlg = false;
                for(int k = 0; k < nowData.size(); k++){
                    String data2 = nowData.get(k);
                    if(data.equals(data2)){
                        checkFlg = true;
                        break;
                    }
                }
                if(!checkFlg){
                    sameFlg = false;
                    break;
                }
            }
        }
        
        if(!sameFlg){
            // When a message dialog is already open, this returns false without opening a second
            // one, so the caller does not close the screen.
            if(isMessageDialogShowing()) return sameFlg;
            
            mDialog = new MessageDialog(this, getString(R.string.confirm), getString(R.string.confirm_edit_data_exits), true);
    
            TextView okBtn = (TextView)mDialog.findViewById(R.id.d_ok_btn);
            // The OK button is relabelled "keep" and only closes the dialog, leaving the user on
            // this screen with the edits.
            okBtn.setText(getString(R.string.keep));
    
            TextView cancelBtn = (TextView)mDialog.findViewById(R.id.d_close_btn);
            // The close button is relabelled "finish"; it dismisses the dialog and closes the
            // screen without saving.
            cancelBtn.setText(getString(R.string.finish));

            mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    dismissMessageDialog();
                }
            });
            mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                    finish();
                }
            });
            mDialog.show();
        }
        return sameFlg;
    }

    private boolean includes(int min, int max, int target) {
        // True when target lies in [min, max], with both ends inclusive.
        return min <= target && target <= max;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated here; the toolbar shows only the home/up arrow enabled in
        // findViews.
        return true;
    }
}
