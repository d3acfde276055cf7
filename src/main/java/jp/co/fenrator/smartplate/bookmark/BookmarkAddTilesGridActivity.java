/*
 * Lets the user build and edit a grid of at most eight bookmark tiles, then hands the finished
 * list back to the caller as parallel string arrays. dataList is the working model shared with
 * TilesGridViewAdapter. It holds the real tiles followed by one placeholder tile (newFlg true),
 * which is tapped to add a new tile. A tap opens BookmarkAddSetActivity for that index, and
 * onActivityResult writes its result back into the same slot; a long-press starts drag reordering,
 * after which the placeholder is pushed back to the end. The apply button returns the tiles
 * through setResult, while back and up compare against the snapshot in firstData before leaving.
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
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.TilesGridViewAdapter;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.dialog.SelectColorDialog;

import org.askerov.dynamicgrid.DynamicGridView;

public class BookmarkAddTilesGridActivity extends BaseCustomActivity implements View.OnClickListener {
    /**
     * Upper bound on grid entries, placeholder included; once eight real tiles exist, no
     * placeholder is kept. It also matches the length of urls, icons and names.
     */
    public static final int MAX_COUNT = 8;
    public static final String OBJ_KEY_TILE = "tile_data";
    /**
     * Index into dataList that the next REQ_CODE_SET_BOOKMARK result or delete confirmation acts
     * on; it is set by a tap or by clearItem.
     */
    private int editNo = 0; // 編集している位置
    private final int REQ_CODE_SET_BOOKMARK = 333; // ブックマーク編集用リクエスト
    private DynamicGridView tileGv; // タイルの一覧(グリッド)
    private TilesGridViewAdapter gridViewAdpter;
    private List<BookmarkAddTilesData> dataList = new ArrayList<BookmarkAddTilesData>();
    private final int REQ_CODE_SEARCH_BOOKMARK = 3367;
    private String tagId;
    private final int REQ_CODE_PLATE_SELECT = 3368;
    private final int REQ_CODE_LINK = 483;
    private String tagUrl;
    // ドメイン
    private String domain;

    /**
     * Fixed-length buffers indexed by grid position. inputCheck fills them and relation forwards
     * them unchanged; slots for placeholder positions keep whatever they held before.
     */
    private String[] urls = { "", "", "", "", "", "", "", "" };
    private String[] icons = { "", "", "", "", "", "", "", "" };
    private String[] names = { "", "", "", "", "", "", "", "" };
    /**
     * When true, a successful edit result also appends a fresh placeholder, because the
     * placeholder has just become a real tile.
     */
    private boolean newTouch = false; // 新規の+を押したかどうか
    private boolean editFlg = false;
    private final int REQUEST_PICK_CONTENT = 777;
    private final int REQUEST_KITKAT_PICK_CONTENT = 444;
    private SelectColorDialog scDlg;
    /**
     * Snapshot of "url:icon:name" keys for the real tiles, taken when data is loaded and rebuilt
     * by goConfirm; checkEdit compares against it.
     */
    private List<String> firstData = new ArrayList<String>();
    private ContentEditData ceData;
    private int bgMode = 0;
    private String bgColor = "#0000ff";
    private String itemBgColor = "#0000ff";
    private int REQ_CODE_CONFIRM = 1982;
    /**
     * Sent as IMAGE_URI by goConfirm; nothing in this class changes it.
     */
    private String imageId = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //IMEの画面を出さないようにする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();

        setContentView(R.layout.bookmark_add_tiles_grid);
        // getIntentInfo must run before findViews, because the adapter is built from dataList and
        // domain there; createTileView in turn needs tileGv, which findViews looks up.
        getIntentInfo();
        findViews();
        setBroadcast();
        // Clears the flag so a value left over from an earlier screen does not make onResume
        // finish this one straight away.
        RefreshFlags.bookmarkAddTilesTop = false;
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_tiles));

        createTileView();
    }

    private void getIntentInfo() {
        // Edit mode is chosen only when the extra carries at least one URL. The other tile arrays
        // are read at the same index, so they must be at least as long as contentUrls.
        ceData = (ContentEditData) getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
        if (ceData != null && ceData.contentUrls != null && ceData.contentUrls.length > 0) {
            // 編集の場合
            domain = ceData.domain;
            int addCount = 0; // 追加タイル数
            for (int i = 0; i < ceData.contentUrls.length; i++) {
                BookmarkAddTilesData bData = new BookmarkAddTilesData();
                bData.newFlg = false;
                bData.tileUrl = ceData.contentUrls[i];
                bData.name = ceData.contentTilesLinkTexts[i];
                bData.margin = ceData.contentTilesMargins[i];
                bData.bgColor = ceData.contentTilesBGColors[i];
                String icon = ceData.contentTilesIcons[i];
                // A blank icon falls back to "1", so every loaded tile has an icon value.
                if (TextUtil.stringIsNullOrBlank(icon)) {
                    icon = String.valueOf(1);
                }
                bData.tileIcon = icon;
                bData.tileId = i;
                dataList.add(bData);
                addCount++;
            }
            // 空きがあれば新規追加用のタイルを置く
            if (dataList.size() < MAX_COUNT) {
                addData(addCount + 1);
            }
        } else {
            // 新規の場合、まずいちつだけ追加
            addData(0);
        }
        // Records the starting state for checkEdit; placeholders are skipped so they never count
        // as content.
        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).newFlg) {
                String uRL = dataList.get(i).tileUrl;
                String icon = dataList.get(i).tileIcon;
                String kana = dataList.get(i).name;
                firstData.add(uRL + ":" + icon + ":" + kana);
            }
        }

    }

    private void createTileView() {
        tileGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view,
                                    int position,
                                    long id) {
                // Remembers which slot was tapped and whether it was the placeholder, so
                // onActivityResult knows where to write and whether to add a new placeholder.
                editNo = position;
                newTouch = dataList.get(position).newFlg;
                //選択されたbookmark情報を渡す
                goSetData((BookmarkAddTilesData) tileGv.getAdapter().getItem(position));
            }
        });

        tileGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts drag mode from the pressed item; returning true consumes the press so the
                // click listener does not also open the editor.
                tileGv.startEditMode(position);
                return true;
            }
        });
        tileGv.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                boolean addNew = false;
                int listCount = 0;
                for (int i = 0; i < tileGv.getAdapter().getCount(); i++) {
                    BookmarkAddTilesData data = (BookmarkAddTilesData) tileGv.getAdapter().getItem(i);
                    dataList.set(i, data);
                    if (data.newFlg) {
                        listCount = i;
                        addNew = true;
                        break;
                    }
                }

                //新しいものがない && 上限に達している
                if (tileGv.getAdapter().getCount() == MAX_COUNT && !addNew) {
                    tileGv.stopEditMode();
                    return;
                }

                //新規追加用のタイルを末尾に移動する
                gridViewAdpter.reorderItems(listCount, tileGv.getAdapter().getCount() - 1);
                tileGv.stopEditMode();
            }
        });
        refreshList();
    }

    private void refreshList() {
        //リストの更新処理
        gridViewAdpter.set(dataList);
    }

    /**
     * Records the position and asks for delete confirmation; showClearBookmarkDialogPre ignores
     * placeholders.
     */
    public void clearItem(int position) {
        editNo = position;
        showClearBookmarkDialogPre();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent ends handling for every request code, cancelled results included.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SEARCH_BOOKMARK) {
                if (resultCode == Activity.RESULT_OK) {
                    setBookmark(data.getExtras());
                }
            } else if (requestCode == REQ_CODE_SET_BOOKMARK) {
                if (resultCode == Activity.RESULT_OK) {
                    BookmarkAddTilesData bData = new BookmarkAddTilesData();
                    // These bundle keys mirror the extras goSetData sends, so the edited tile
                    // comes back in the same shape.
                    Bundle bundle = data.getExtras();
                    bData.tileUrl = bundle.getString("URL");
                    bData.tileIcon = bundle.getString("TILE_ICON");
                    bData.name = bundle.getString("TILE_NAME");
                    bData.margin = bundle.getString("TILE_MARGIN");
                    bData.bgColor = bundle.getString("TILE_ITEM_BG_COLOR");
                    bData.newFlg = false;
                    domain = bundle.getString("TILES_ICON_DOMAIN");
                    // The domain from the result is always stored, but it is pushed to the adapter
                    // only when the adapter reports it has none yet.
                    if (gridViewAdpter != null && !gridViewAdpter.isDomain()) {
                        gridViewAdpter.setDomain(domain);
                    }
                    try {
                        // Overwrites the tapped slot. When the placeholder was tapped and room
                        // remains, a new placeholder is appended after it. Example: A,+ with
                        // editNo 1 becomes A,B,+, and the new placeholder gets tileId 2.
                        dataList.set(editNo, bData);
                        gridViewAdpter.add(editNo, bData);
                        if (newTouch) {
                            if (dataList.size() < MAX_COUNT) {
                                addData(editNo + 1);
                            }
                        }
                    } catch (Exception e) {

                        // If the overwrite throws, the tile is inserted at editNo instead of
                        // replacing an entry.
                        dataList.add(editNo, bData);

                    }
                    // Re-sets the adapter from dataList so the grid matches the model after either
                    // path.
                    gridViewAdpter.set(dataList);

                }
            } else if (requestCode == REQ_CODE_PLATE_SELECT) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getExtras();
                    String plateUrl = b.getString("URL");
                    tagUrl = plateUrl;
                    relation(plateUrl);
                }
            }
        }
    }

    /**
     * Appends a placeholder tile that carries only tileId and newFlg; all other fields stay at
     * their defaults.
     */
    private void addData(int tileId) {
        BookmarkAddTilesData bData = new BookmarkAddTilesData();
        bData.tileId = tileId;
        bData.newFlg = true;
        dataList.add(bData);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When fromHistoryCheck reports true, the rest of resume handling is skipped.
        if (fromHistoryCheck()) {
            return;
        }

        if (RefreshFlags.bookmarkAddTilesTop) {
            RefreshFlags.bookmarkAddTilesTop = false;
            finish();
        }
        // contentSaved finishes this screen and stops before NFC dispatch is enabled.
        if (RefreshFlags.contentSaved) {
            finish();
            return;
        }
        // Foreground dispatch routes NFC tag intents to this activity while it is in front; the
        // adapter, pending intent, filters and tech lists all come from the base class.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters,
                    mTechLists);
        }
        String readData = TempData.readData;
        String readUid = TempData.readUid;

        // The read values are cleared only when both are non-blank, so a half-filled pair stays in
        // TempData.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //戻るボタンをつける
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tileGv = (DynamicGridView) findViewById(R.id.dynamic_grid);
        // The adapter receives the same dataList reference that the rest of the activity edits.
        gridViewAdpter = new TilesGridViewAdapter(this, dataList, domain);
        tileGv.setAdapter(gridViewAdpter);

        // ボタン
        findViewById(R.id.apply_bt).setOnClickListener(
                this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_bt:
                returnData();
                break;
        }
    }

    /**
     * 確認画面に進む
     */
    private void goConfirm() {
        // Requires at least one real tile; as a side effect, inputCheck also fills urls, icons and
        // names.
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "2");
        intent.putExtra("IMAGE_URI", imageId);

        //コンテンツID、ラベル情報
        if (ceData != null) {
            intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
            intent.putExtra("NAME", ceData.contentName);
            intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);
            intent.putExtra("LABEL_ARRAY", ceData.labelTexts);
            intent.putExtra("IS_EDIT", true);
            intent.putExtra("CODE", ceData.code);
            intent.putExtra("GPS_SERVICE", ceData.gps);
            intent.putExtra("COOP_FLG", "0");
            intent.putExtra("HAMBURGER_MENU", ceData.hamb);
        }
        //タイル本体
        String[] tilesIconArray;
        String[] tilesUrlArray;
        String[] dialogTitleArray;
        String[] tilesMarginArray;
        String[] tilesBgColorArray;
        //アップロードできるのは８個まで
        int iconSumSize;

        // The array size excludes the placeholder. Eight entries with the last one a placeholder
        // gives 7. Any other count below eight is taken to end in a placeholder and gives count
        // minus one, so A,B,+ gives 2. Only a full grid of eight real tiles gives 8.
        if (tileGv.getAdapter().getCount() == MAX_COUNT && ((BookmarkAddTilesData) tileGv.getAdapter().getItem(MAX_COUNT - 1)).newFlg) {
            iconSumSize = tileGv.getAdapter().getCount() - 1;
        } else if (tileGv.getAdapter().getCount() != MAX_COUNT) {
            iconSumSize = tileGv.getAdapter().getCount() - 1;
        } else {
            iconSumSize = MAX_COUNT;
        }

        tilesUrlArray = new String[iconSumSize];
        tilesIconArray = new String[iconSumSize];
        dialogTitleArray = new String[iconSumSize];
        tilesMarginArray = new String[iconSumSize];
        tilesBgColorArray = new String[iconSumSize];

        // Rebuilds the snapshot from what is sent, so checkEdit later treats the sent tiles as
        // unedited.
        firstData = new ArrayList<>();
        BookmarkAddTilesData data;

        for (int i = 0; i < tilesUrlArray.length; i++) {
            data = (BookmarkAddTilesData) tileGv.getAdapter().getItem(i);
            // A placeholder within range leaves null at that index in every array.
            if (!data.newFlg) {
                String url = data.tileUrl;
                String tileIcon = String.valueOf(data.tileIcon);
                String title = data.name;
                String margin = data.margin;
                String bgColor = data.bgColor;

                tilesUrlArray[i] = url;
                tilesIconArray[i] = tileIcon;
                dialogTitleArray[i] = title;
                tilesMarginArray[i] = margin;
                tilesBgColorArray[i] = bgColor;
                firstData.add(url + ":" + tileIcon + ":" + title);
            }
        }

        intent.putExtra("CONTENT_URL_ARRAY", tilesUrlArray);
        intent.putExtra("TILES_ICON_DOMAIN", domain);
        intent.putExtra("TILES_ICON_ARRAY", tilesIconArray);
        intent.putExtra("TITLES_ARRAY", dialogTitleArray);
        intent.putExtra("TILES_MARGIN_ARRAY", tilesMarginArray);
        intent.putExtra("TILES_BG_COLOR_ARRAY", tilesBgColorArray);

        startActivityForResult(intent, REQ_CODE_CONFIRM);
    }

    /**
     * Returns true if any real tile exists; any exception while reading the adapter yields false.
     * Positions beyond the current count are not cleared.
     */
    private boolean inputCheck() {
        try {
            boolean inputed = false;
            for (int i = 0; i < tileGv.getAdapter().getCount(); i++) {
                BookmarkAddTilesData data = (BookmarkAddTilesData) tileGv.getAdapter().getItem(i);
                if (!data.newFlg) {
                    urls[i] = data.tileUrl;
                    icons[i] = data.tileIcon;
                    names[i] = data.name;
                    inputed = true;
                }
            }
            return inputed;
        } catch (Exception e) {
            return false;
        }
    }

    private void showClearBookmarkDialogPre() {
        if (!dataList.get(editNo).newFlg) {
            showClearBookmarkDialog();
        }
    }

    private void showClearBookmarkDialog() {
        // A second call while the dialog is up closes it instead of opening another.
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_confirm),
                getString(R.string.tile_item_delete_body), true,
                getString(R.string.delete),
                getString(R.string.cancel), 0);
        mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
            @Override
            public void yes(int id) {
                // Removes the tile at editNo from the adapter, then rebuilds dataList from the
                // adapter so both keep one order.
                gridViewAdpter.remove(gridViewAdpter.getItem(editNo));
                dataList.clear();

                for (int i = 0; i < gridViewAdpter.getCount(); i++) {
                    BookmarkAddTilesData bData = (BookmarkAddTilesData) gridViewAdpter.getItem(i);
                    dataList.add(bData);
                }
                // Restores a placeholder if the grid is now below eight and its last item is real.
                // For example, deleting from eight real tiles leaves seven and adds a placeholder
                // with tileId 7.
                if (gridViewAdpter.getCount() < MAX_COUNT && !((BookmarkAddTilesData) gridViewAdpter.getItem(gridViewAdpter.getCount() - 1)).newFlg) {
                    addData(gridViewAdpter.getCount());
                }
                gridViewAdpter.set(dataList);
                dismissMessageDialogRich();
            }

            @Override
            public void no(int id) {
                dismissMessageDialogRich();
            }
        });
        // The dialog can be closed only with its buttons.
        mDialogRich.setCancelable(false);
        mDialogRich.setCanceledOnTouchOutside(false);
        mDialogRich.show();
    }

    /**
     * Sends the plate URL together with the buffers last filled by inputCheck; the result comes
     * back under REQ_CODE_LINK.
     */
    private void relation(String plateUrl) {
        Intent intent = new Intent(this, RelationActivity.class);
        intent.putExtra("PLATE_URL", plateUrl);
        intent.putExtra("RELATION_TYPE", 2);
        intent.putExtra("URL", urls);
        intent.putExtra("TILE_ICONS", icons);
        intent.putExtra("TILE_NAMES", names);
        startActivityForResult(intent, REQ_CODE_LINK);

    }

    private void setBookmark(Bundle data) {
        String search = data.getString("URL");
        if (!TextUtil.stringIsNullOrBlank(search)) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar offers only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaves only when checkEdit finds no change; otherwise checkEdit's dialog decides.
            // Every item is reported as handled.
            boolean same = checkEdit();
            if (same) {
                finish();
            }
        }
        return true;
    }

    private void returnData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String[] tileIcons = new String[0];
        String[] tileUrls = new String[0];
        String[] tileTitles = new String[0];
        String[] tileMargins = new String[0];
        String[] tileBgColors = new String[0];
        // If the first entry is the placeholder, no tiles exist and the empty arrays are returned.
        if (!dataList.get(0).newFlg) {
            int listCount = 0;
            //リストの最後にnewFlgがあるなら省く
            if (dataList.get(dataList.size() - 1).newFlg) {
                listCount = dataList.size() - 1;
            } else {
                listCount = dataList.size();
            }

            tileIcons = new String[listCount];
            tileUrls = new String[listCount];
            tileTitles = new String[listCount];
            tileMargins = new String[listCount];
            tileBgColors = new String[listCount];
            for (int i = 0; i < listCount; i++) {
                // Stops at an earlier placeholder, leaving the remaining array entries null.
                if (dataList.get(i).newFlg)
                    break;
                tileIcons[i] = dataList.get(i).tileIcon;
                tileUrls[i] = dataList.get(i).tileUrl;
                tileTitles[i] = dataList.get(i).name;
                tileMargins[i] = dataList.get(i).margin;
                tileBgColors[i] = dataList.get(i).bgColor;
            }
        }

        bundle.putStringArray("TILE_ICONS", tileIcons);
        bundle.putStringArray("TILE_URLS", tileUrls);
        bundle.putStringArray("TILE_TITLES", tileTitles);
        bundle.putStringArray("TILE_MARGINS", tileMargins);
        bundle.putStringArray("TILE_BG_COLORS", tileBgColors);
        // domain is the last value taken from an edit result or from ContentEditData.
        bundle.putString("TILES_ICON_DOMAIN", domain);

        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        // The caller reads the returned tiles under the TILE_* keys.
        finish();
    }

    /**
     * Opens the single-tile editor with the tile's current values; its result arrives under
     * REQ_CODE_SET_BOOKMARK.
     */
    private void goSetData(BookmarkAddTilesData bData) {
        Intent intent = new Intent(this, BookmarkAddSetActivity.class);
        intent.putExtra("TILE_ICON", bData.tileIcon);
        intent.putExtra("URL", bData.tileUrl);
        intent.putExtra("TILES_ICON_DOMAIN", domain);
        intent.putExtra("TILE_NAME", bData.name);
        intent.putExtra("TILE_MARGIN", bData.margin);
        intent.putExtra("TILE_ITEM_BG_COLOR", bData.bgColor);
        intent.putExtra("LINK_TYPE", 2);

        startActivityForResult(intent, REQ_CODE_SET_BOOKMARK);
    }

    @Override
    public void onBackPressed() {
        // Back proceeds only when nothing has changed.
        boolean same = checkEdit();
        if (same)
            super.onBackPressed();
    }

    /**
     * 編集されているかどうかの判断
     *
     * @return true：何も編集されていない false：編集されている。ダイアログを表示
     */
    private boolean checkEdit() {
        // Builds the current keys the same way as firstData. margin, bgColor and tileId are not
        // part of the key, so changing only those is not detected.
        List<String> second = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).newFlg) {
                String uRL = dataList.get(i).tileUrl;
                String icon = dataList.get(i).tileIcon;
                String kana = dataList.get(i).name;
                second.add(uRL + ":" + icon + ":" + kana);
            }
        }

        boolean same = true;
        // The sizes must match and every snapshot key must appear somewhere in the current list.
        // Order is ignored, so a pure reorder counts as unchanged: a:1:x,b:2:y against b:2:y,a:1:x
        // gives same.
        if (firstData.size() == second.size()) {
            for (String s : firstData) {
                boolean hasData = false;
                for (int i = 0; i < second.size(); i++) {
                    if (s.equals(second.get(i))) {
                        hasData = true;
                    }
                }
                if (!hasData) {
                    same = false;
                    break;
                }
            }
        } else {
            same = false;
        }

        if (!same) {
            // Does not stack a second dialog, and still returns false so the caller stays.
            if (isMessageDialogShowing()) return same;
            mDialog = new MessageDialog(BookmarkAddTilesGridActivity.this,
                    getString(R.string.confirm),
                    getString(R.string.confirm_edit_data_exits), true);
            TextView tv = (TextView) mDialog.findViewById(R.id.d_ok_btn);
            tv.setText(getString(R.string.keep));
            TextView tv2 = (TextView) mDialog.findViewById(R.id.d_close_btn);
            tv2.setText(getString(R.string.finish));
            // "Keep" just closes the dialog and stays; "finish" closes it and ends the activity
            // without returning the edits.
            mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                }
            });
            mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                    finish();
                }
            });
            mDialog.show();
        }
        return same;
    }


}
