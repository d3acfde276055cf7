/*
 * Lets the user build an ordered list of up to eight bookmark URLs with optional memos, then send
 * it on for confirmation or link it to a plate. Entries live in dataList, which each rebuilt
 * BookmarkAddRotationListAdapter wraps, so adapter drags and dialog deletes change that same list.
 * Taps on rows or the footer open BookmarkAddSetActivity, and onActivityResult appends or replaces
 * an entry depending on addFlg and editNo. firstData keeps "index:url" strings of the last loaded
 * or confirmed state, and checkEdit compares it with dataList before leaving.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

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

/**
 * Bookmark rotation add activity.
 */
public class BookmarkAddRotationActivity extends BaseCustomActivity implements View.OnClickListener {
	/** Request code:set bookmark */
	private final int REQ_CODE_SET_BOOKMARK = 333;
	/** Request code:select plate */
	private final int REQ_CODE_PLATE_SELECT = 3368;

	/**
	 * Request code for RelationActivity, started by relation() for both the plate-select result
	 * and the update button.
	 */
	private final int REQ_CODE_LINK = 483;

	/**
	 * "Add" row inflated once in findViews and attached or detached by createRotaionListView
	 * depending on the entry count.
	 */
	private View footer;
	/**
	 * URL of type.
	 */
	private String[] urls = {"","","","","","","",""};

	private String tagUrl;

	private String tagId;

	private boolean editFlg = false;

	/**
	 * Backing list shared with every adapter built over it; its order is the rotation order sent
	 * to the confirm screen.
	 */
	private List<BookmarkAddRotationData> dataList = new ArrayList<>();

	private DragSortController mController;

	private BookmarkAddRotationListAdapter mAdapter;

	/**
	 * Index replaced in dataList when the input screen returns while addFlg is false.
	 */
	private int editNo = 0;

	private String editUrl = "";

	private String memo ="";

	/**
	 * True when the next input-screen result should be appended, false when it should overwrite
	 * dataList[editNo].
	 */
	private boolean addFlg = true;

	/**
	 * Snapshot of "index:url" strings used by checkEdit to detect unsaved changes; rebuilt by
	 * goConfirm.
	 */
	private List<String> firstData = new ArrayList<>();

	private DragSortListView rotationLv;

	/**
	 * Existing content passed in when editing; null when creating, in which case goConfirm sends
	 * no edit extras.
	 */
	private ContentEditData ceData;

	private int REQ_CODE_CONFIRM = 1982;

	private String imageId = "10";

	/**
	 * MAX BOOKMARK COUNT.
	 */
	public static final int MAX_COUNT = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before findViews, and both intent data and
		// views must exist before createRotaionListView draws the first list.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Initial processing
		startUp();
		// Change activity motion
		setPending();
		// Screen layouts
		setContentView(R.layout.bookmark_add_rotation);
		// Get data from a previous screen
		getIntentInfo();
		// Find views
		findViews();
		// Set receiver
		setBroadcast();

		// Cleared here so a value left over from earlier does not make onResume finish this new
		// screen.
		RefreshFlags.bookmarkAddRotationTop = false;
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_rotation));

		createRotaionListView();
	}

	private void getIntentInfo() {
		// Each URL becomes an entry whose rotaionId is its index, so firstData starts as "0:url0",
		// "1:url1" and so on.
		ceData = (ContentEditData)getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
		if(ceData != null
				&& ceData.contentUrls != null
				&& ceData.contentUrls.length > 0){
			for(int i = 0; i < ceData.contentUrls.length; i++){
				BookmarkAddRotationData data = new BookmarkAddRotationData();
				data.rotaionId = i;
				data.url = ceData.contentUrls[i];
				// contentColonText may be shorter than contentUrls or null; the exception is
				// swallowed and the memo stays unset.
				try {
					if (!TextUtil.stringIsNullOrBlank(ceData.contentColonText[i])) {
						data.memo = ceData.contentColonText[i];
					}
				}catch(Exception e){
				}

				dataList.add(data);

				firstData.add(data.rotaionId+":"+data.url);
			}
		}
	}

	private void goBookmarkSet(){
		Intent intent = new Intent(BookmarkAddRotationActivity.this, BookmarkAddSetActivity.class);
		// Values are read back in onActivityResult under the same "URL" and "MEMO" keys.
		intent.putExtra("LINK_TYPE",6);
		intent.putExtra("URL", editUrl);
		intent.putExtra("MEMO", memo);
		// Call URL input screen.

		startActivityForResult(intent, REQ_CODE_SET_BOOKMARK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a cancelled input screen, leaves the list untouched.
		if (data == null) return;

		if ( resultCode == Activity.RESULT_OK ) {
			if (requestCode == REQ_CODE_SET_BOOKMARK) {
				// Determine result of setting.
				if (resultCode == Activity.RESULT_OK) {
					// Get bookmark information from activity extra data.
					Bundle bundle = data.getExtras();
					String url = bundle.getString("URL");
					String memo = bundle.getString("MEMO");

					// New entries keep the default rotaionId of 0; only list position and URL
					// matter to checkEdit and goConfirm.
					BookmarkAddRotationData d = new BookmarkAddRotationData();

					d.url = url;
					d.memo = memo;

					if(addFlg){
						dataList.add(d);
					}else{
						dataList.set(editNo, d);
					}

					createRotaionListView();
				}
			}else if ( requestCode == REQ_CODE_PLATE_SELECT ){
				tagUrl = data.getExtras().getString("URL");
				relation(tagUrl);
			}
		}
	}

	private void createRotaionListView(){
		// A fresh adapter over the same dataList, so earlier drags and deletes are already
		// reflected.
		mAdapter = new BookmarkAddRotationListAdapter(this, 0, dataList);

		rotationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's id does not index dataList, so get throws and the catch opens
				// the input screen in add mode with empty values; a real row opens it in edit mode
				// with that entry.
				try{
					editUrl = dataList.get((int)id).url;
					memo = dataList.get((int)id).memo;
					editNo = (int)id;
					addFlg = false;
					goBookmarkSet();
				}catch(Exception e){
					// add rotation data
					editUrl = "";
					memo = "";
					editNo = (int)id;
					addFlg = true;
					goBookmarkSet();
				}
			}
		});

		// When count reaches the maximum, hide the add footer
		if(dataList.size() == MAX_COUNT){
			// At eight entries the footer is removed so no ninth can be added; below that it is
			// added only when absent, so it is never attached twice.
			invisibleFooter();
		}else if(rotationLv.getFooterViewsCount() == 0){
			visibleFooter();
		}

		// Set after the footer change so the new adapter is shown with the current footer state.
		rotationLv.setAdapter(mAdapter);
	}

	private void visibleFooter(){
		rotationLv.addFooterView(footer);
	}

	private void invisibleFooter(){
		rotationLv.removeFooterView(footer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips all resume handling when fromHistoryCheck reports true.
		if ( fromHistoryCheck() ) return;

		// Set elsewhere to ask this screen to close when it comes back to the front.
		if (RefreshFlags.bookmarkAddRotationTop) {
			RefreshFlags.bookmarkAddRotationTop = false;
			finish();
		}

		// Once content is saved this screen finishes, and NFC dispatch is not enabled.
		if(RefreshFlags.contentSaved){
			finish();
			return;
		}

		// Enable NFC foreground dispatch
		if(mNfcAdapter != null){
			// Routes NFC intents to this activity while it is in the foreground.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		String tempData = TempData.readData;
		String tempUid = TempData.readUid;

		// Values read from a tag while this screen was open are discarded.
		if ( !TextUtil.stringIsNullOrBlank(tempData) && !TextUtil.stringIsNullOrBlank(tempUid) ) {

			TempData.readData = "";
			TempData.readUid = "";
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Remove then insert moves the row, e.g. from 0 to 2 in [A,B,C]: removing A gives
			// [B,C], inserting at 2 gives [B,C,A].
			if (from != to) {
				BookmarkAddRotationData item = mAdapter
						.getItem(from);
				mAdapter.remove(item);
				mAdapter.insert(item, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			mAdapter
					.remove(mAdapter
							.getItem(which));
		}
	};

	/**
	 * Find views.
	 */
	private void findViews() {
		// Also sets the toolbar as the action bar so the up arrow reaches onOptionsItemSelected.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		rotationLv = (DragSortListView) findViewById(R.id.rotaion_lv);
		DragSortController controller = buildController(rotationLv);
		rotationLv.setFloatViewManager(controller);
		// The controller handles both touch events and the floating drag view.
		rotationLv.setOnTouchListener(controller);
		rotationLv.setDragEnabled(true);
		rotationLv.setDropListener(onDrop);
		rotationLv.setRemoveListener(onRemove);
		findViewById(R.id.rotation_update_bt).setOnClickListener(this);
		mController = controller;

		footer = getLayoutInflater().inflate(R.layout.bookmark_add_rotation_footer, null);

		ButtonRectangle button = ((ButtonRectangle)findViewById(R.id.next_bt));
		button.setRippleSpeed(100);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bm_menu_select_plate_bt:
			selectPlate();
			break;
		case R.id.bm_menu_nfc_bt:

			goTapOrScan();

			break;
		case R.id.rotation_update_bt:
			updatePlate();
			break;

		case R.id.next_bt:
			goConfirm();
			break;
		default:
			break;
		}
	}

	private void goConfirm(){
		// At least one entry is required; otherwise a toast is shown and nothing starts.
		if(!inputCheck()){
			showToast(R.string.error_body_input_1);
			return;
		}

		Intent intent = new Intent(BookmarkAddRotationActivity.this, ContentRegisterUpdateConfirmActivity.class);

		// When ceData is present, the existing content's fields go with the list so the confirm
		// screen updates it instead of creating new content.
		intent.putExtra("TYPE", "4");
		intent.putExtra("IMAGE_URI", imageId);
		if(ceData != null){
			intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
			intent.putExtra("NAME", ceData.contentName);
			intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);
			intent.putExtra("LABEL_ARRAY", ceData.labelTexts);
			intent.putExtra("IS_EDIT", true);
			intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
			intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
			intent.putExtra("START_DATE_TIME", ceData.start);
			intent.putExtra("END_DATE_TIME", ceData.end);
			intent.putExtra("CODE", ceData.code);
			intent.putExtra("GPS_SERVICE", ceData.gps);
			intent.putExtra("COOP_FLG", "0");
			intent.putExtra("HAMBURGER_MENU", "0");
		}
		String[] urls = new String[dataList.size()];
		String[] titles = new String[dataList.size()];
		String[] memos = new String[dataList.size()];

		// Reset to the state being sent, so backing out afterwards prompts only for later changes.
		firstData = new ArrayList<>();

		for(int i = 0; i < dataList.size(); i++){
			urls[i] = dataList.get(i).url;
			// Titles are numbered from 1, so the third entry gets the rotation label followed by "
			// 3".
			titles[i] = getString(R.string.rotation) + " " + (i+1);
			memos[i] = dataList.get(i).memo;

			firstData.add(i+":"+dataList.get(i).url);
		}
		intent.putExtra("CONTENT_URL_ARRAY", urls);
		intent.putExtra("TITLES_ARRAY", titles);
		intent.putExtra("TMEMOS_ARRAY", memos);
		startActivityForResult(intent, REQ_CODE_CONFIRM);
	}

	private void updatePlate(){
		if(!inputCheck()){
			showToast(R.string.error_body_input_1);
			return;
		}
		// Uses the plate URL last returned by the plate list; before any selection tagUrl is null.
		relation(tagUrl);
	}
	
	/**
	 * Start TapOrScan activity.
	 */
	public void goTapOrScan() {
		if(!inputCheck()){
			showToast(R.string.error_body_input_1);
			return;
		}

		Intent intent = new Intent(BookmarkAddRotationActivity.this, TapOrScan2.class);
		// Set relation type
		intent.putExtra("RELATION_TYPE", 6);
		intent.putExtra("URL", urls);

		startActivity(intent);
	}
	
	private void selectPlate() {
		if(!inputCheck()){
			showToast(R.string.error_body_input_1);
			return;
		}
		
        Intent intent = new Intent(BookmarkAddRotationActivity.this, TagListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing TagListActivity in the task
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
	}
	
	private boolean inputCheck() {
		if(dataList == null
				|| dataList.size() == 0){
			return false;
		}

		return true;
	}

	public void showClearBookmarkDialog(final int position) {

		// A second call while the dialog is open closes it and does not open another.
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		}

		MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(
				getString(R.string.dialog_title_info),
				getString(R.string.delete_confirm),
				true,
				getString(R.string.delete),
				getString(R.string.cancel), 0);
		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
			@Override
			public void yes(int yesId) {
				// position comes from the adapter row, so it indexes dataList; rebuilding the list
				// may bring the footer back below eight entries.
				dataList.remove(position);

				createRotaionListView();

				dismissMessageDialogRich();
			}

			@Override
			public void no(int noId) {
				dismissMessageDialogRich();
			}
		});
		// Only the two buttons close the dialog.
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
	}

	private void relation(String url){
		Intent intent = new Intent(BookmarkAddRotationActivity.this, RelationActivity.class);
		intent.putExtra("PLATE_URL", url);
		intent.putExtra("RELATION_TYPE", 6);
		for(int i = 0; i < urls.length; i++){
			urls[i] = i < dataList.size() ? dataList.get(i).url : "";
		}
		intent.putExtra("URL", urls);

		startActivityForResult(intent, REQ_CODE_LINK);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating items, so the toolbar shows only the up arrow.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen only when checkEdit finds no changes; otherwise its
		// dialog decides.
		if ( item.getItemId() == android.R.id.home ) {
			if(checkEdit()){
				finish();
			}
		}

		return true;
	}

	@Override
	public void onBackPressed(){
		// Back closes the screen only when nothing changed; otherwise the discard dialog is shown.
		if(checkEdit()){
			super.onBackPressed();
		}
	}

	/**
	 * Returns true only when dataList has the same size as firstData and every "index:url" in
	 * firstData appears in it, so a reorder such as "0:a","1:b" becoming "0:b","1:a" counts as a
	 * change while memo-only edits do not. On a change it shows a keep/finish dialog and returns
	 * false.
	 */
	private boolean checkEdit(){
		boolean isSame = false;

		List<String> list = new ArrayList<>();

		for(int i = 0; i < dataList.size(); i++){
			list.add(i+":"+dataList.get(i).url);
		}

		if(firstData.size() == list.size()){
			isSame = true;
			for(int i = 0; i < firstData.size(); i++){

				boolean hasData = false;
				for(int j = 0; j < list.size(); j++){
					if(firstData.get(i).equals(list.get(j))){
						hasData = true;
						break;
					}
				}
				if(!hasData){
					isSame = false;
					break;
				}
			}
		}

		if(!isSame){
			// With the dialog already open, no second one is stacked.
			if(isMessageDialogShowing()){
				return isSame;
			}
			mDialog = new MessageDialog(BookmarkAddRotationActivity.this,
					getString(R.string.confirm), getString(R.string.confirm_edit_data_exits), true);
			((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.keep));
			((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.finish));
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

		return isSame;
	}

	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		// Swipe or click removal is off; rows are deleted only through the delete button and
		// showClearBookmarkDialog, and reordering starts on touch down on the drag handle.
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}
}
