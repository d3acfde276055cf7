/*
 * Lets the user build and edit a list of per-language bookmark URLs, up to eight, then either
 * confirm them or link them to a plate by list selection or NFC. Entries come from the
 * ContentEditData extra, are edited one at a time in BookmarkAddSetActivity, and are shown by
 * BookmarkAddLanguageListAdapter, which calls back into changeDefault and showClearBookmarkDialog.
 * dataList is the one list shared with the adapter, and index 0 is the default language. firstData
 * holds an "index:url" snapshot that checkEdit compares against before leaving. inputCheck must
 * run before any screen is handed the urls array, because it is what copies the list's URLs into
 * it.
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
import androidx.core.content.ContextCompat;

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
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class BookmarkAddLanguageActivity extends BaseCustomActivity implements View.OnClickListener {

    /**
     * Upper bound on language entries: createLanguageListView drops the footer once the list
     * reaches it, and urls has the same eight slots.
     */
    public static final int MAX_COUNT   = 8;

	private final int REQ_CODE_SET_BOOKMARK = 333;
	private final int REQ_CODE_PLATE_SELECT = 3368;
	private final int REQ_CODE_LINK = 483;
	private int REQ_CODE_CONFIRM              = 1982;

	private String   tagUrl;

	private ListView languageLv;
	private BookmarkAddLanguageListAdapter balListAdapter;
	private ContentEditData ceData;

	private View footer;

	/**
	 * Eight fixed slots that inputCheck fills from dataList; the whole array is passed as the
	 * "URL" extra to TapOrScan2 and RelationActivity.
	 */
	private String[] urls = {"", "", "", "", "", "", "", ""};
	private boolean editFlg = false;
	
	/**
	 * editNo, editUrl, editLocal and addFlg carry the tapped row into BookmarkAddSetActivity, and
	 * tell onActivityResult whether to append a row or replace the one at editNo.
	 */
	private int editNo = 0;
	private String editUrl = "";
	private String editLocal = "";
	private boolean addFlg = true;
	private List<BookmarkAddLanguageData> dataList = new ArrayList<BookmarkAddLanguageData>();

	/**
	 * Snapshot of the entries as "index:url" strings, taken at load and again in goConfirm, for
	 * checkEdit to compare against.
	 */
	private List<String> firstData = new ArrayList<>();

	private String imageId = "10";

	private String tagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		// The layout must be set before findViews, and findViews must run before
		// createLanguageListView, which needs languageLv and footer.
		setContentView(R.layout.bookmark_add_language);
		this.getIntentInfo();
		
        this.findViews();
        this.setBroadcast();
        // Cleared here so a value left set earlier does not make onResume finish this screen at
        // once.
        RefreshFlags.bookmarkAddLanguageTop = false;
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_language));
		this.createLanguageListView();
	}

    /**
     * Turns the parallel contentUrls and langLocs arrays into rows and marks only the first as
     * default; langLocs must be at least as long as contentUrls. With no extra or an empty array,
     * the list starts empty.
     */
    private void getIntentInfo() {
        this.ceData = (ContentEditData) this.getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
        if (this.ceData != null){
        	if (this.ceData.contentUrls != null && this.ceData.contentUrls.length > 0){
        		for (int i = 0; i < this.ceData.contentUrls.length; i++) {
        			BookmarkAddLanguageData entry = new BookmarkAddLanguageData();
        			entry.languageId = i;
        			entry.url = this.ceData.contentUrls[i];
        			entry.locale = this.ceData.langLocs[i];
        			entry.localeResId = Util.getLocaleResId(this.ceData.langLocs[i]);
                    if (i == 0) {
                        entry.check = true;
                    }
                    else {
                        entry.check = false;
                    }
                    this.dataList.add(entry);
                    // Same "index:url" form that checkEdit builds, so an untouched list compares
                    // equal.
                    this.firstData.add(entry.languageId + ":" + entry.url);
                }
        	}
        }
    }

	/**
	 * Opens the set screen with the current edit values; the result returns under
	 * REQ_CODE_SET_BOOKMARK.
	 */
	private void goBookmarkSet() {
    	Intent intent = new Intent(this, BookmarkAddSetActivity.class);
    	intent.putExtra("LINK_TYPE", 11);
    	intent.putExtra("URL", this.editUrl);
    	intent.putExtra("LANGUAGE_LOCALE", this.editLocal);
    	startActivityForResult(intent, REQ_CODE_SET_BOOKMARK);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data, or not RESULT_OK, are ignored, so a cancelled edit leaves the list
        // as it was.
        if (data != null){
	        if (resultCode == RESULT_OK){
	            if (requestCode == REQ_CODE_SET_BOOKMARK) {
	                if (resultCode == RESULT_OK) {
	                    Bundle bundle = data.getExtras();
	                    String url = bundle.getString("URL");
	                    String locale = bundle.getString("LANGUAGE_LOCALE");
	                    BookmarkAddLanguageData langData = new BookmarkAddLanguageData();
	                    langData.url = url;
	                    langData.locale = locale;
	                    langData.localeResId = Util.getLocaleResId(locale);
	                    // When addFlg is true the row is appended; otherwise it replaces the row
	                    // at editNo set by the item click. The new row keeps languageId 0 and
	                    // check false.
	                    if (this.addFlg == true) {
		                    this.dataList.add(langData);
	                    }
	                    else {
	                    	this.dataList.set(this.editNo, langData);
	                    }
	                    // Rebuilt so that the footer and its color follow the new size.
	                    this.createLanguageListView();
	                }
	            }else if(requestCode == REQ_CODE_PLATE_SELECT){
		    		// The chosen plate is linked using urls already filled by the inputCheck call
		    		// in selectPlate.
		    		this.tagUrl = data.getExtras().getString("URL");
			    	this.relation(this.tagUrl);
	            }
	        }
        }
    }

    /**
     * Builds a fresh adapter over dataList on every call, sets the footer's presence and color,
     * then attaches the adapter.
     */
    private void createLanguageListView() {
    	this.balListAdapter = new BookmarkAddLanguageListAdapter(this, R.layout.bookmark_add_languagelist_row, this.dataList);

    	// リスト項目クリック時の処理
    	this.languageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// A tap whose id is not a valid index into dataList, as for the footer row, makes
    			// get throw; the catch then opens the set screen in add mode with empty values.
    			try {
    				BookmarkAddLanguageActivity.this.editUrl = BookmarkAddLanguageActivity.this.dataList.get((int)id).url;
    				BookmarkAddLanguageActivity.this.editLocal = BookmarkAddLanguageActivity.this.dataList.get((int)id).locale;
    				BookmarkAddLanguageActivity.this.editNo = (int)id;
    				BookmarkAddLanguageActivity.this.addFlg = false;
    				BookmarkAddLanguageActivity.this.goBookmarkSet();
    			} catch (Exception e) {
    				BookmarkAddLanguageActivity.this.editUrl = "";
    				BookmarkAddLanguageActivity.this.editLocal = "";
    				BookmarkAddLanguageActivity.this.editNo = (int)id;
    				BookmarkAddLanguageActivity.this.addFlg = true;
    				BookmarkAddLanguageActivity.this.goBookmarkSet();
				}
    		}
    	});

    	// At eight entries the footer is removed; below that it is added only when absent, since
    	// each rebuild would otherwise add it again.
    	if (this.dataList.size() == MAX_COUNT){
    		BookmarkAddLanguageActivity.this.invisibleFooter();
        
        }else if (BookmarkAddLanguageActivity.this.languageLv.getFooterViewsCount() == 0) {
        	BookmarkAddLanguageActivity.this.visibleFooter();
		}
    	
    	// With no entries, the footer takes the default-row color that the adapter gives position
    	// 0.
    	if (this.dataList.size() == 0){
    		this.footer.findViewById(R.id.lang_bg_lay).setBackgroundColor(ContextCompat.getColor(this, R.color.def_lang_bg));
    	}else{
    		this.footer.findViewById(R.id.lang_bg_lay).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    	}
    	
        this.languageLv.setAdapter(this.balListAdapter);
    }

    /**
     * Moves the row at position to the front, making it the default; for example, [ja, en, fr]
     * with position 2 becomes [fr, ja, en].
     */
    public void changeDefault(int position){
        BookmarkAddLanguageData entry = this.dataList.get(position);
        this.dataList.remove(position);
        this.dataList.add(0, entry);
        this.balListAdapter.notifyDataSetChanged();
    	
    }

	@Override
	public void onResume() {
		super.onResume();
        // When fromHistoryCheck is true, all further resume work is skipped.
        if (this.fromHistoryCheck()) {
            return;
        }

		// Either flag ends this screen when it returns to the front; the top flag is cleared so it
		// acts only once.
		if (RefreshFlags.bookmarkAddLanguageTop){
			RefreshFlags.bookmarkAddLanguageTop = false;
			finish();
		}
		if (RefreshFlags.contentSaved){
			finish();
			return;
		}
		if (mNfcAdapter != null){
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

	  	// Tag data and UID left by an earlier read are cleared, but only when both are non-blank;
	  	// neither is used here.
	  	String data = TempData.readData; 
	  	String uid = TempData.readUid;
	  	if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)){
	  		TempData.readData = "";
	  		TempData.readUid = "";
	  	}

	}

	private void findViews() {
		// ツールバー
        this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.languageLv = (ListView)findViewById(R.id.language_lv);
        // Inflated once, with no parent, and reused by visibleFooter and invisibleFooter.
        this.footer = this.getLayoutInflater().inflate(R.layout.bookmark_add_language_footer, null);
        ButtonRectangle nextBt = (ButtonRectangle)this.findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

	}

	private void visibleFooter(){
		this.languageLv.addFooterView(this.footer);
	}

	private void invisibleFooter(){
		this.languageLv.removeFooterView(this.footer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_bt:
			this.goConfirm();
			break;

		case R.id.bm_menu_select_plate_bt:
			this.selectPlate();
			break;
			
		case R.id.bm_menu_nfc_bt:
			this.goTapOrScan();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the list to the confirm screen as parallel URL and locale arrays; the content fields
	 * are added only when ceData exists, that is, when existing content is being edited.
	 */
	private void goConfirm() {
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}

		Intent i = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
		i.putExtra("TYPE", "11");
		i.putExtra("IMAGE_URI", imageId);

		if (this.ceData != null) {
			i.putExtra("CONTENT_ID", String.valueOf(this.ceData.contentId));
			i.putExtra("NAME", this.ceData.contentName);
			i.putExtra("LABEL_ID_ARRAY", this.ceData.labelIds);
			i.putExtra("LABEL_ARRAY", this.ceData.labelTexts);
			i.putExtra("IS_EDIT", true);
			i.putExtra("TILES_ICON_DOMAIN", this.ceData.domain);

			i.putExtra("IMAGE_PATH", this.ceData.contentImageUriOrigin);
			i.putExtra("START_DATE_TIME", this.ceData.start);
			i.putExtra("END_DATE_TIME", this.ceData.end);
			i.putExtra("CODE", this.ceData.code);
			i.putExtra("GPS_SERVICE", this.ceData.gps);
			i.putExtra("COOP_FLG", "0");
			i.putExtra("HAMBURGER_MENU", "0");
		}
        
        String[] urls = new String[this.dataList.size()];
		String[] locales = new String[this.dataList.size()];
        // The snapshot is retaken from the list being sent, so checkEdit then treats these entries
        // as unchanged.
        this.firstData = new ArrayList<>();

        for (int i2 = 0; i2 < this.dataList.size(); i2++) {
            urls[i2] = this.dataList.get(i2).url;
            locales[i2] = this.dataList.get(i2).locale;
            this.firstData.add(i2 + ":" + this.dataList.get(i2).url);
        }

		i.putExtra("CONTENT_URL_ARRAY", urls);
		i.putExtra("LOCALES_ARRAY", locales);
		this.startActivityForResult(i, REQ_CODE_CONFIRM);
	}

	private void updatePlate() {
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		this.relation(this.tagUrl);
	}


	/**
	 * Needs a non-empty list, and passes the full eight-slot urls array to TapOrScan2.
	 */
	public void goTapOrScan() {
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		Intent intent = new Intent(this, TapOrScan2.class);
		intent.putExtra("RELATION_TYPE", 11);
		intent.putExtra("URL", this.urls);
		startActivity(intent);
	}

	private void selectPlate() {
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		Intent intent = new Intent(this, TagListActivity.class);
		// The chosen plate comes back under REQ_CODE_PLATE_SELECT and is linked in
		// onActivityResult.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
	}
	
	/**
	 * Returns false for a null or empty list; otherwise it copies each URL into urls at the same
	 * index and returns true. Slots past the list size are reset to empty strings.
	 */
	private boolean inputCheck() {
		
		if (this.dataList == null || this.dataList.size() == 0) {
			return false;

		}
		for (int i = 0; i < this.urls.length; i++) {
			this.urls[i] = i < this.dataList.size() ? this.dataList.get(i).url : "";
		}

		return true;
	}

    public void showClearBookmarkDialog(final int position) {
        // A second call while the dialog is open just closes it.
        if (this.isMessageDialogRichShowing()) {
            this.dismissMessageDialogRich();
            return;
        }
        
		MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(this.getString(R.string.dialog_title_info), 
				this.getString(R.string.delete_confirm), 
				true, this.getString(R.string.delete), this.getString(R.string.cancel), 0);

		super.mDialogRich = new MessageDialogRich(this, item, new DialogListener() {

			@Override
			public void yes(int tag) {
				// Removes the row at the position the adapter bound, then rebuilds so the footer
				// comes back once the list is below eight.
				BookmarkAddLanguageActivity.this.dataList.remove(position);
				BookmarkAddLanguageActivity.this.createLanguageListView();
		        BookmarkAddLanguageActivity.this.dismissMessageDialogRich();
			}

			@Override
			public void no(int tag) {
		        BookmarkAddLanguageActivity.this.dismissMessageDialogRich();
			}
		});
		
        // Only the delete and cancel buttons can close the dialog.
        super.mDialogRich.setCancelable(false);
        super.mDialogRich.setCanceledOnTouchOutside(false);
		super.mDialogRich.show();
	}

	/**
	 * Opens the relation screen for the plate URL with the urls array; callers run inputCheck
	 * first so that the array is filled.
	 */
	private void relation(String _plateUrl){
		Intent i = new Intent(this, RelationActivity.class);
		i.putExtra("PLATE_URL", _plateUrl);
		i.putExtra("RELATION_TYPE", 11);
		i.putExtra("URL", this.urls);
		this.startActivityForResult(i, REQ_CODE_LINK);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
					// Home finishes the screen only when checkEdit finds no change; otherwise its
					// dialog decides.
					if (this.checkEdit()) {
				        this.finish();
					}
				break;
			default:
				break;
		}

		return true;
	}

    @Override
    public void onBackPressed() {
        if (this.checkEdit()) {
            super.onBackPressed();
        }
    }

	/**
	 * Returns true when the list matches firstData: the same size, and every snapshot string found
	 * in the current list. The index is part of each string, so reordering counts as a change: a
	 * snapshot of ["0:a","1:b"] against ["0:b","1:a"] fails on "0:a". On a change it shows a
	 * keep/finish dialog and returns false, or returns false without a new dialog if one is
	 * already showing.
	 */
	private boolean checkEdit() {
		List<String> data = new ArrayList<>();
        for (int i = 0; i < this.dataList.size(); i++) {
            data.add(i + ":" + this.dataList.get(i).url);
        }

        boolean sameFlg = false;
        // A size difference leaves sameFlg false; two empty lists compare as unchanged.
        if (this.firstData.size() == data.size()) {
            sameFlg = true;
            for (int i = 0; i < this.firstData.size(); i++) {
                String buf = this.firstData.get(i);
                boolean existFlg = false;
                for (int j = 0; j < data.size(); j++) {
                    if (buf.equals(data.get(j))) {
                        existFlg = true;
                        break;
                    }
                }
                if (existFlg == true) {
                    sameFlg = true;
                }
                else {
                    sameFlg = false;
                    break;
                }
            }
        }

        if (!sameFlg) {

            if (this.isMessageDialogShowing()) {
                return sameFlg;
            }

            this.mDialog = new MessageDialog(this, this.getString(R.string.confirm),
                    this.getString(R.string.confirm_edit_data_exits), true);
            ((TextView)this.mDialog.findViewById(R.id.d_ok_btn)).setText(this.getString(R.string.keep));
            ((TextView)this.mDialog.findViewById(R.id.d_close_btn)).setText(this.getString(R.string.finish));
            this.mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookmarkAddLanguageActivity.this.dismissMessageDialog();
                }
            });

            this.mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookmarkAddLanguageActivity.this.dismissMessageDialog();
                    BookmarkAddLanguageActivity.this.finish();
                }
            });
            this.mDialog.show();
        }

		return sameFlg;
	}
}
