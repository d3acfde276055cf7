/*
 * Shows a list of bookmark content types and sends each tap to the editor screen for that type, or
 * to a points screen when a type is not yet released. onCreate reads the intent extras into
 * ceData, isModeChange and prevType, builds the list, wires the click handler and clears the
 * shared RefreshFlags. onResume can rebuild the list or close the screen, depending on flags other
 * screens set. It then enables NFC foreground dispatch and handles a tag read left in TempData.
 * Editors usually receive a clone of ceData with contentUrls cleared; the one exception is a mode
 * change from prevType "2", "3" or "4" to a released type, which passes ceData itself.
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

import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.point.UsePointsActivity;

public class BookmarkAddSelectActivity extends BaseCustomActivity {

    /**
     * Content being copied or re-typed; null when the intent has no CONTENT_EDIT_DATA extra.
     */
    private ContentEditData ceData;
    /**
     * Stays false when the intent has no extras. It decides both whether the name gets the copy
     * suffix and whether the go* helpers forward any content extras.
     */
    private boolean isModeChange=false;
    /**
     * Compared only as a string in prevTypeCheck; null when the extra is absent, which makes that
     * check false.
     */
    private String prevType;
    private ListView selectionListView;
    private List<BookmarkSelectItem> bookmarkSelectItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();
        setContentView(R.layout.bookmark_add_select);
        getIntentInfo();
        findViews();
        // Must run after findViews, because selectionListView is only assigned there.
        createSelectionList();
        setBroadcast();
        // These flags are cleared on creation so that values left by earlier screens cannot
        // rebuild or close this one on its first onResume.
        RefreshFlags.releaseFunction=false;
        RefreshFlags.bookmarkAddSelectTop=false;
        RefreshFlags.bookmarkAddTop=false;
        RefreshFlags.contentSaved=false;
        SmartPlateApp.sendGAScreen(this,getString(R.string.screen_bookmark_add_selection));
    }

    private void getIntentInfo() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the key is missing.
            isModeChange = extras.getBoolean("IS_MODE_CHANGE");
            prevType = extras.getString("PREV_TYPE");
        }
        // Read straight from the intent, outside the extras null check, so it may still be null
        // here.
        ceData = (ContentEditData) getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
        // Outside a mode change the content is treated as a copy, so the copy_txt string is
        // appended once per onCreate: a name "Home" becomes "Home" followed by that text.
        if(ceData != null && !isModeChange){
            ceData.contentName += getString(R.string.copy_txt);
        }
    }

    private void createSelectionList() {
        // The list is kept in a field because the click listener looks items up by position in it.
        // The adapter gets the same list, so list positions and rows stay in step.
        bookmarkSelectItemList = Util.getSelectionList(this, 0);
        selectionListView.setAdapter(new SelectionListAdapter(this, 0, bookmarkSelectItemList, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When fromHistoryCheck reports true, nothing else runs on this resume, not even NFC
        // dispatch.
        if (fromHistoryCheck()) {
            return;
        }
        // The flag is consumed before the rebuild. A new list and adapter mean item fields such as
        // isReleased are read again.
        if (RefreshFlags.releaseFunction) {
            RefreshFlags.releaseFunction = false;
            createSelectionList();
        }
        // The close flags are checked after the rebuild. contentSaved is not cleared here: a content
        // detail that opened this screen for a type change reads it when it resumes.
        if (RefreshFlags.bookmarkAddSelectTop) {
            RefreshFlags.bookmarkAddSelectTop = false;
            finish();
            return;
        }
        if( RefreshFlags.contentSaved ){
            finish();
            return;
        }
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        String readTagData = TempData.readData;
        String readTagUid = TempData.readUid;
        // Both values must be non-blank. They are cleared before showPlateDetail so the same tag
        // is not handled again on the next resume.
        if (!TextUtil.stringIsNullOrBlank(readTagData) && !TextUtil.stringIsNullOrBlank(readTagUid)) {
            TempData.readData = "";
            TempData.readUid = "";
            showPlateDetail(readTagData, readTagUid);
        }
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectionListView = (ListView) findViewById(android.R.id.list);
        selectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by the item's funcId, not its position. Ids 2, 5, 6 and 99 go
                // through the release-checked helpers, while 0, 1, 11 and 16 open editors
                // directly. Id 13 opens an editor only in DEBUG_MODE. Ids 3, 4, 7 to 10 and 14
                // show a toast, and any other id does nothing.
                switch (bookmarkSelectItemList.get(position).funcId) {
                    case 2:
                        goTiles(bookmarkSelectItemList.get(position));
                        break;

                    case 13:
                        if(SmartPlateApp.DEBUG_MODE){
                            Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddTimeActivity.class);
                            if (ceData != null) {
                                try {
                                    // The clone carries the content with contentUrls set to null
                                    // while ceData keeps its URLs. If clone throws, the exception
                                    // is printed and the editor starts without content extras.
                                    ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                                    cloneContentData.contentUrls = null;
                                    intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                                    intent.putExtra("IMAGE_PATH",ceData.contentImageUriOrigin);
                                    intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            }
                            startActivity(intent);
                        } else {
                            showToastCustom("");
                        }
                        break;

                    case 5:
                        goRandom(bookmarkSelectItemList.get(position));
                        break;

                    case 6:
                        goRotation(bookmarkSelectItemList.get(position));
                        break;

                    case 3:
                        showToastCustom("Coming\nSoon!!");
                        break;

                    case 4:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 14:
                        showToastCustom("");
                        break;

                    case 99:
                        goOriginal(bookmarkSelectItemList.get(position));
                        break;
                    case 0:
                    {
                        // Same pattern as the other direct editors: the extras are added whenever
                        // ceData exists, whatever isModeChange is, and a failed clone is silently
                        // ignored.
                        Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddActivity.class);
                        if( ceData != null ){
                            try {
                                ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                                cloneContentData.contentUrls = null;
                                intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                                intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                                intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                            } catch (Exception e) {
                            }
                        }
                        startActivity(intent);
                        break;
                    }
                    case 11:
                        {
                            Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddLanguageActivity.class);
                            if( ceData != null ){
                                try {
                                    ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                                    cloneContentData.contentUrls = null;
                                    intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                                    intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                                    intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            }
                            startActivity(intent);
                        }
                        break;

                    case 16:
                    {
                        Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddOwnerActivity.class);
                        if( ceData != null ){
                            try {
                                ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                                cloneContentData.contentUrls = null;
                                intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                                intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                                intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                            } catch (Exception e) {
                            }
                        }
                        startActivity(intent);
                    }
                        break;
                    case 1:
                    {
                        // The devices editor gets the same cloned data, image path and icon domain
                        // as the other direct editors.
                        Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddDevicesActivity.class);
                        if( ceData != null ){
                            try {
                                ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                                cloneContentData.contentUrls = null;
                                intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                                intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                                intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                            } catch (Exception e) {
                            }
                        }
                        startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
            }
        });


    }

    private boolean prevTypeCheck() {
        // True only for "2", "3" or "4"; calling equals on the literal keeps a null prevType from
        // throwing.
        return "2".equals(prevType) || "4".equals(prevType) || "3".equals(prevType) ;
    }

    private void goTiles(BookmarkSelectItem data) {
        // An unreleased item opens UsePointsActivity with USE_TYPE "2" and a LINK_TYPE equal to
        // the item's funcId: 2 here, then 5, 6 and 99 in the other helpers.
        if (data.isReleased) {
            Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddTilesActivity.class);
            // Content extras are added only in a mode change; otherwise the editor starts with
            // none.
            if (isModeChange) {
                try {
                    intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                    intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                    // For prevType 2, 3 or 4 the original object is passed with its URLs; any
                    // other type gets a clone with contentUrls cleared. Any exception in this
                    // block is swallowed, so the editor still starts with whatever extras were
                    // already put.
                    if (prevTypeCheck()) {
                        intent.putExtra("CONTENT_EDIT_DATA", ceData);
                    } else {
                        ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                        cloneContentData.contentUrls = null;
                        intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                    }
                } catch (Exception e) {

                }
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(BookmarkAddSelectActivity.this, UsePointsActivity.class);
            intent.putExtra("USE_TYPE", "2");
            intent.putExtra("LINK_TYPE", 2);
            startActivity(intent);
        }

    }

    private void goRandom(BookmarkSelectItem data) {
        if (data.isReleased) {
            // Same release check and extra handling as goTiles, aimed at the random editor.
            Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddRandomActivity.class);
            if (isModeChange) {
                try {
                    intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                    intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                    if (prevTypeCheck()) {
                        intent.putExtra("CONTENT_EDIT_DATA", ceData);
                    } else {
                        ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                        cloneContentData.contentUrls = null;
                        intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                    }
                } catch (Exception e) {

                }
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(BookmarkAddSelectActivity.this, UsePointsActivity.class);
            intent.putExtra("USE_TYPE", "2");
            intent.putExtra("LINK_TYPE", 5);
            startActivity(intent);
        }
    }

    private void goRotation(BookmarkSelectItem data) {
        if (data.isReleased) {
            // Same release check and extra handling as goTiles, aimed at the rotation editor.
            Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddRotationActivity.class);
            if (isModeChange) {
                try {
                    intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                    intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                    if (prevTypeCheck()) {
                        intent.putExtra("CONTENT_EDIT_DATA", ceData);
                    } else {
                        ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                        cloneContentData.contentUrls = null;
                        intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                    }
                } catch (Exception e) {

                }
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(BookmarkAddSelectActivity.this, UsePointsActivity.class);
            intent.putExtra("USE_TYPE", "2");
            intent.putExtra("LINK_TYPE", 6);
            startActivity(intent);
        }
    }

    private void goOriginal(BookmarkSelectItem data) {
        if (data.isReleased) {
            // Same release check and extra handling as goTiles, aimed at the original-type editor.
            Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddOriginalActivity.class);
            if (isModeChange) {
                try {
                    intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
                    intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
                    if (prevTypeCheck()) {
                        intent.putExtra("CONTENT_EDIT_DATA", ceData);
                    } else {
                        ContentEditData cloneContentData = (ContentEditData) ceData.clone();
                        cloneContentData.contentUrls = null;
                        intent.putExtra("CONTENT_EDIT_DATA", cloneContentData);
                    }
                } catch (Exception e) {

                }
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(BookmarkAddSelectActivity.this, UsePointsActivity.class);
            intent.putExtra("USE_TYPE", "2");
            intent.putExtra("LINK_TYPE", 99);
            startActivity(intent);
        }
    }


    private void goMultiContents(BookmarkSelectItem data) {
        // Starts the multi-contents editor with no extras and no release check.
        Intent intent = new Intent(BookmarkAddSelectActivity.this, BookmarkAddMultiContentsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is saved here, so after recreation onCreate rebuilds every field from the
        // intent, and the copy suffix is appended again.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up/home closes the screen. True is returned for every item, so all of them count as
        // handled.
        if ( id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true only lets the empty menu be shown.
        return true;
    }

}
