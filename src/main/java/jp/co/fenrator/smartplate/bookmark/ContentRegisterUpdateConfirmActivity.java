/*
 * Runs the confirm-and-save screen for a bookmark content item, reached with every value in the
 * intent extras. getIntentInfo copies the extras into fields. findViews then stacks header views
 * into one MergeAdapter, and setInitItem appends the category entries and a
 * ConfirmContentListAdapter over rows built by createContentDataList, so the list shows headers
 * first and content rows last. Category picking goes through the static TempData.selectedLabelHm:
 * goSelectLabel fills it before opening CategoryList3Activity, and onResume reads it back through
 * setCategory when TempData.isLabelSelectedOk is set. save checks the name, URL and term fields,
 * then sends one ApiBookmark request with code 370; a successful reply records the saved id in
 * TempData and RefreshFlags before the screen closes.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.commonsware.cwac.merge.MergeAdapter;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.DatePick;
import jp.co.fenrator.smartplate.common.PresetImageData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.TimePick;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.PresetImagesDialog;

/**
 * Also serves as the click listener for the save button, the image controls and the term fields.
 * It receives the preset-image, date and time picker callbacks, which write their result into the
 * field chosen by selected_date or selected_time.
 */
public class ContentRegisterUpdateConfirmActivity extends BaseCustomActivity 
		implements View.OnClickListener, 
		PresetImagesDialog.onImageClickedListener, 
		DatePickerDialog.OnDateSetListener, 
		TimePickerDialog.OnTimeSetListener {
	/**
	 * Holds the header views in the order findViews adds them, followed by the content-row adapter
	 * added in setInitItem.
	 */
	private MergeAdapter mergeAdapter;
	private ListView confirmLv;
	/**
	 * One row per content URL, built by createContentDataList from the parallel intent arrays.
	 */
	private List<ConfirmContentListItem> contentDataList;
	private EditText bmNameEt, codeEt;
	private ImageView genreIv;
	private TextView startDateTv, startTimeTv, endDateTv, endTimeTv;
	private ImageButton clearIb;
	private ImageView startClearIv, endClearIv;
	private CheckBox termCb;
	private Switch coopSw;

	/**
	 * Kept so showPresetImagesDialog can return early while a dialog is already showing.
	 */
	private PresetImagesDialog piDialog;
	/**
	 * Preset image id sent as obj.image. getIntentInfo replaces it with the IMAGE_URI extra, and
	 * findViews puts "10" back when that extra is blank.
	 */
	private String contentImageUri = "10";
	/**
	 * Request codes checked in onActivityResult. A REQ_CODE_LINK result is accepted but ignored.
	 */
	private final int REQ_CODE_LINK = 491;
	private final int REQ_CODE_CHANGE_IMAGE = 1115;

	// カテゴリー選択関係
	private boolean selectLabelFlg = false;
	/**
	 * These flags are set before starting another screen so that onUserLeaveHint, which also runs
	 * on startActivity, does not finish this one. onResume clears the first three but leaves
	 * selectImage2Flg as it is.
	 */
	private boolean selectPlateFlg = false;
	private boolean selectImageFlg = false;
	private boolean selectImage2Flg = false;
	// インテントから渡された値関係
	private String[] contentUrls, tilesIcons, titles, margins, itemBgColors, memos, locs;
	public String bookmarkName, bookmarkLabel;
	/**
	 * contentType decides which rows createContentDataList builds, whether the coop switch and
	 * tiles header appear, and whether save needs the first URL.
	 */
	private String domain, contentType, tilesTitle, tilesBgMode, tilesBgColor, contentId;
	private String[] labelIdArray, labelArray;
	
	
	//ファイル関係
	private String exHeaderPath; //ヘッダー画像パス
	private String nameStr;
	/**
	 * Path relative to domain + "/upload/bookmark/". When blank, findViews shows a preset image
	 * instead.
	 */
	private String iPath;//iconのパス
	// カテゴリー関係

	private CustomTagView tagGroup;
	/**
	 * Holds "" after the add entry is tapped, a single id after a label row is tapped, the
	 * comma-joined remaining ids after deleteLabel, or "-1" once no labels remain.
	 */
	private String editCategory;
	/**
	 * Each index matches the tag at the same position in tagGroup, and the last entry is always
	 * the " + " add entry with label id "0". Long-click handling and deleteLabel depend on this
	 * alignment.
	 */
	private List<ContentPlateCommonData> cpCommonDataList = new ArrayList<>();
	private ApiBookmark apiBookmark;
	/**
	 * copyFlg is set only when the CONTENT_ID extra is "0"; in that case contentId becomes empty.
	 */
	private boolean isEdit = false;
	private boolean copyFlg = false;

	
	// 開始終了時刻関係
	private String[]startTimes,endTimes,weeklyArray;
	/**
	 * Records which field opened the date picker, so onDateSet writes to the same field.
	 * selected_time plays the same role for onTimeSet.
	 */
	private int selected_date;
	private final int SELECTED_DATE_START = 0;
	private final int SELECTED_DATE_END = 1;
	private int selected_time;
	private final int SELECTED_TIME_START = 0;
	private final int SELECTED_TIME_END = 1;
	/**
	 * Each bound has the form date + " " + time, taken from the term fields. An empty string means
	 * that bound is not set.
	 */
	private String startDateTime = "";
	private String endDateTime = "";
	public String code;
	private String coop;


	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The order matters. Extras are read before findViews, which uses bookmarkName, code, coop,
	 * contentType and the dates. findViews runs before setInitItem, which needs tagGroup,
	 * mergeAdapter and confirmLv.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //キーボードは初期に表示させない
		startUp();
		cancelNfc();
	    getIntentInfo();
		setContentView(R.layout.content_register_update_confirm);
		findViews();
		setInitItem();
		setBroadcast();
		RefreshFlags.share = false;
		//GA
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_content_register_update_confirm));
	}

	// カテゴリーリスト関係
	private void setInitItem() {
		// 編集の場合、labelIdArrayからcpCommonDataListを初期化
		if (isEdit) {
			// labelIdArray and labelArray are read with the same index, so labelArray must be at
			// least as long.
			if (labelIdArray != null && labelIdArray.length > 0) {
				for (int i=0; i<labelIdArray.length; i++) {
					ContentPlateCommonData cpCommonData = new ContentPlateCommonData();
					cpCommonData.setKind(0);
					cpCommonData.setLabelId(labelIdArray[i]);
					cpCommonData.setLabel(labelArray[i]);
					cpCommonDataList.add(cpCommonData);
					Tag tag = Util.getDefaultTag(this, labelArray[i]);
					tagGroup.addTag(tag);
				}
			}
		}
		// The add entry (kind 3, label id "0") and its " + " tag are appended after the labels, so
		// both lists end with it and their positions stay aligned.
		ContentPlateCommonData cpCommonData = new ContentPlateCommonData();
		cpCommonData.setKind(3);
		cpCommonData.setLabelId("0");
		cpCommonDataList.add(cpCommonData);
		Tag tag = Util.getDefaultTag(this, " + ");
		tagGroup.addTag(tag);

		createContentDataList();
		ConfirmContentListAdapter adapter = new ConfirmContentListAdapter(
				this, 0,
				contentDataList, contentType, domain);
		// The content adapter goes in after every header view that findViews added, so content
		// rows appear at the bottom of the list.
		mergeAdapter.addAdapter(adapter);
		confirmLv.setAdapter(mergeAdapter);
		confirmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only category entries react. Header views and ConfirmContentListItem rows from
				// the merged adapter fall through.
				if (parent.getAdapter().getItem(position) instanceof ContentPlateCommonData) {
					ContentPlateCommonData item = (ContentPlateCommonData) parent.getAdapter().getItem(position);
					if ("0".equals(item.getLabelId())) {
						editCategory = "";
					} else {
						editCategory = item.getLabelId();
					}
					goSelectLabel();
				}
			}
		});
	}

	
	
	/**
	 * Each branch reads only the arrays its type needs, and most branches loop over
	 * contentUrls.length, so those arrays must be at least as long. Type "1" always builds three
	 * rows from indices 0 to 2. An unknown type leaves the list empty.
	 */
	private void createContentDataList() {
		contentDataList = new ArrayList<>();
		if ("0".equals(contentType)) {
			ConfirmContentListItem item = new ConfirmContentListItem();
			item.url = contentUrls[0];
			contentDataList.add(item);
		} else if ("1".equals(contentType)) {
			ConfirmContentListItem androidItem = new ConfirmContentListItem();
			androidItem.txt = getString(R.string.sub_type_switch_android);
			androidItem.url = contentUrls[0];
			ConfirmContentListItem iosItem = new ConfirmContentListItem();
			iosItem.txt = getString(R.string.sub_type_switch_ios);
			iosItem.url = contentUrls[1];
			ConfirmContentListItem otherItem = new ConfirmContentListItem();
			otherItem.txt = getString(R.string.sub_type_switch_other);
			otherItem.url = contentUrls[2];
			contentDataList.add(androidItem);
			contentDataList.add(iosItem);
			contentDataList.add(otherItem);
		} else if ("2".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = titles[i];
				item.url = contentUrls[i];
				item.icon = tilesIcons[i];
				item.margin = margins[i];
				item.itemBgColor = itemBgColors[i];
				contentDataList.add(item);
			}
		} else if ("3".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = titles[i];
				item.url = contentUrls[i];
				item.memo = getMemo(i);
				contentDataList.add(item);
			}
		} else if ("4".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = titles[i];
				item.url = contentUrls[i];
				item.memo = getMemo(i);
				contentDataList.add(item);
			}
		} else if ("11".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = locs[i];
				item.url = contentUrls[i];
				contentDataList.add(item);
			}
		} else if ("13".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = titles[i];
				item.url = contentUrls[i];
				// For example, "09:00" and "18:00" become "09:00 〜 18:00", joined by a wave dash.
				item.memo = startTimes[i] + " \u301c " + endTimes[i];
				contentDataList.add(item);
			}
		} else if ("14".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = titles[i];
				item.url = contentUrls[i];
				item.memo = getWeekText(weeklyArray[i]);
				contentDataList.add(item);
			}
		} else if ("16".equals(contentType)) {
			for (int i=0; i<contentUrls.length; i++) {
				ConfirmContentListItem item = new ConfirmContentListItem();
				item.txt = titles[i];
				item.url = contentUrls[i];
				item.memo = getMemo(i);
				contentDataList.add(item);
			}
		}
	}
	
	/**
	 * Parses the comma-separated values into a 7-slot array; for example, "1,0,0,0,0,1,1" gives
	 * {1,0,0,0,0,1,1}. Fewer than seven values leave the remaining slots at 0. More than seven
	 * throw ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
	 */
	private String getWeekText(String str) {
		int[] w = new int[7];
		String[] sText = str.split(",");
		int i = 0;
		for (String strTemp : sText) {
			w[i++] = Integer.parseInt(strTemp);
		}
		return Util.getDaysText(this, w);
	}
	/**
	 * Returns "" when memos is null or shorter than index, so memos may be shorter than
	 * contentUrls. A null element is returned as null.
	 */
	private String getMemo(int index) {
		if (memos == null) {
			return "";
		}
		String info;
		try {
			info = memos[index];
		} catch (Exception e) {
			info = "";
		}
		return info;
	}
	
	// カテゴリー削除関係
	private void deleteLabelConfirm(final String deleteLabelId) {
		// mDialog is shared with the other dialogs of this screen. Only the delete button goes on
		// to deleteLabel.
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(R.string.category_delete_confirm), true);
		Button closeBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		closeBtn.setText(R.string.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button okBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		okBtn.setText(R.string.delete);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				deleteLabel(deleteLabelId);
			}
		});
		mDialog.show();
	}

	/**
	 * A single pass joins every label id except the deleted one and the "0" add entry, and records
	 * the deleted entry's position. For example, entries 12, 34 and the add entry, deleting "34",
	 * give labelIds "12" and index 1. If the id appears twice, index ends on the last match while
	 * both copies are dropped from labelIds.
	 */
	private void deleteLabel(String deleteLabelId) {
		String labelIds = "";
		int index = 0;
		for (int i=0; i<cpCommonDataList.size(); i++) {
			String labelId = cpCommonDataList.get(i).labelId;
			if (deleteLabelId.equals(labelId) || labelId.equals("0")) {
				if (deleteLabelId.equals(labelId)) {
					index = i;
				}
			} else {
				if (labelIds.equals("")) {
					labelIds = labelId;
				} else {
					labelIds = labelIds + "," + labelId;
				}
			}
		}
		cpCommonDataList.remove(index);
		// A blank join becomes an empty array, because splitting "" would give a one-element array
		// holding "".
		labelIdArray = TextUtil.stringIsNullOrBlank(labelIds) ? new String[0] : labelIds.split(",");
		editCategory = labelIds;
		if (TextUtil.stringIsNullOrBlank(editCategory)) {
			editCategory = "-1";
		}
		// Removing the tag at the same index keeps tagGroup aligned with cpCommonDataList.
		tagGroup.remove(index);
	}
	
	/**
	 * Returns early when fromHistoryCheck() reports true. Otherwise any navigation flags are now
	 * spent and are cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (fromHistoryCheck()) return;
		selectLabelFlg = false;
		selectPlateFlg = false;
		selectImageFlg = false;
		// The flag is cleared before setCategory, so one label selection is applied only once.
		if (TempData.isLabelSelectedOk) {
			TempData.isLabelSelectedOk = false;
			setCategory();
		}
		if (mNfcAdapter != null) mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
	}

	/**
	 * Finishes the screen when the user leaves it, unless the departure was a label or image
	 * selection this screen started.
	 */
	@Override
	public void onUserLeaveHint() {
		if (!selectLabelFlg && !selectPlateFlg && !selectImageFlg && !selectImage2Flg) finish();
	}

	/**
	 * Builds the header views in this list order: name and image, code, the coop switch (type "0"
	 * only), categories, term, and the tiles header (type "2" only). Views inflated with a null
	 * parent get no layout params from a parent.
	 */
	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mergeAdapter = new MergeAdapter();
		confirmLv = (ListView) findViewById(android.R.id.list);
		bmNameEt = (EditText) findViewById(R.id.bookmark_name_et);
		bmNameEt.setText(bookmarkName);
		
		View v2 = getLayoutInflater().inflate(R.layout.content_register_update_confirm_item_1, null);
		mergeAdapter.addView(v2);
		
		//コードは常に表示
		View v2b = getLayoutInflater().inflate(R.layout.content_register_update_confirm_item_8, null);
		codeEt = (EditText) v2b.findViewById(R.id.code_et);
		codeEt.setText(code);
		mergeAdapter.addView(v2b);
		
		if("0".equals(contentType)){ 
			View v2c = getLayoutInflater().inflate(R.layout.content_register_update_confirm_item_5, null);
			coopSw = (Switch) v2c.findViewById(R.id.coop_sw);
			// Checked for any non-null value other than "0". For other content types coopSw stays
			// null, and save then sends "0".
			if(coop != null && !"0".equals(coop)){
				coopSw.setChecked(true);
			}else{
				coopSw.setChecked(false);
			}
			v2c.findViewById(R.id.coop_info_iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(ContentRegisterUpdateConfirmActivity.this, getString(R.string.cooperation_info), Toast.LENGTH_LONG).show();
					
				}
			});
			mergeAdapter.addView(v2c);
		}
		
		View v3 = getLayoutInflater().inflate(R.layout.content_register_update_confirm_item_2, null);
		mergeAdapter.addView(v3);
		
		progressBar = (ProgressBar) findViewById(android.R.id.empty);

		View v4 = getLayoutInflater().inflate(R.layout.content_register_update_confirm_item_4, null);
		termCb = (CheckBox) v4.findViewById(R.id.term_cb);
		// The hints show the values from Util.getYmdhm in the same "y/mm/d" and "h:m" shape the
		// fields use.
		HashMap<String, String> dateValue = Util.getYmdhm();
		startDateTv = (TextView) v4.findViewById(R.id.start_date_tv);
		startDateTv.setOnClickListener(this);
		startTimeTv = (TextView) v4.findViewById(R.id.start_time_tv);
		startTimeTv.setOnClickListener(this);
		endDateTv = (TextView) v4.findViewById(R.id.end_date_tv);
		endDateTv.setOnClickListener(this);
		endTimeTv = (TextView) v4.findViewById(R.id.end_time_tv);
		endTimeTv.setOnClickListener(this);
		startClearIv = (ImageView) v4.findViewById(R.id.start_clear_iv);
		startClearIv.setOnClickListener(this);
		endClearIv = (ImageView) v4.findViewById(R.id.end_clear_iv);
		endClearIv.setOnClickListener(this);
		startDateTv.setHint(dateValue.get("y") + "/" + dateValue.get("mm") + "/" + dateValue.get("d"));
		startTimeTv.setHint(dateValue.get("h") + ":" + dateValue.get("m"));
		endDateTv.setHint(dateValue.get("y") + "/" + dateValue.get("mm") + "/" + dateValue.get("d"));
		endTimeTv.setHint(dateValue.get("h") + ":" + dateValue.get("m"));
		// A stored bound is split on the space into its date and time fields. A value that does
		// not split into exactly two parts leaves the fields empty but still unchecks termCb.
		if (!TextUtil.stringIsNullOrBlank(startDateTime)) {
			termCb.setChecked(false);
			String[] s = startDateTime.split(" ");
			if (s.length == 2) {
				startDateTv.setText(s[0]);
				startTimeTv.setText(s[1]);
			}
		}
		if (!TextUtil.stringIsNullOrBlank(endDateTime)) {
			termCb.setChecked(false);
			String[] s = endDateTime.split(" ");
			if (s.length == 2) {
				endDateTv.setText(s[0]);
				endTimeTv.setText(s[1]);
			}
		}
		mergeAdapter.addView(v4);

		if ("2".equals(contentType)) {
			View v5 = getLayoutInflater().inflate(R.layout.content_register_update_confirm_item_3, null);
			mergeAdapter.addView(v5);
			((TextView)v5.findViewById(R.id.tiles_title_tv)).setText(tilesTitle);
			FrameLayout fl = (FrameLayout)v5.findViewById(R.id.tiles_header_lay);
			ImageView tIv = (ImageView)v5.findViewById(R.id.tiles_header_iv);
			fl.setVisibility(View.GONE); //最初はヘッダーレイアウトを消しておく
			
			// The header appears only when both the header path and domain are non-blank.
			if(!TextUtil.stringIsNullOrBlank(exHeaderPath) && !TextUtil.stringIsNullOrBlank(domain)){
				fl.setVisibility(View.VISIBLE);
				String imageUrlStr = domain + "/upload/bookmark/" + exHeaderPath;
				Util.setTilesImageView(imageLoader, this, tIv, imageUrlStr);
			}
		}
		ButtonRectangle saveBt = (ButtonRectangle) findViewById(R.id.save_bt);
		saveBt.setRippleSpeed(100f);
		saveBt.setOnClickListener(this);
		
		// 画像を選択関係
		genreIv = (ImageView) v2.findViewById(R.id.genre_iv);
		genreIv.setOnClickListener(this);
		clearIb = (ImageButton) v2.findViewById(R.id.clear_ib);
		clearIb.setOnClickListener(this);
		// アイコンの表示
		if (!TextUtil.stringIsNullOrBlank(iPath)) {
			clearIb.setVisibility(View.VISIBLE);
			Calendar calendar = Calendar.getInstance();
			Picasso.with(this).load(domain + "/upload/bookmark/" + iPath + "?a=" + calendar.getTimeInMillis()).into(genreIv);
			genreIv.postInvalidate();
		} else {
			PresetImageData pi = new PresetImageData();
			if (!TextUtil.stringIsNullOrBlank(contentImageUri)) {
				genreIv.setImageResource(pi.getImageResourceId(contentImageUri));
			} else {
				// A blank preset id falls back to "10", and that value is stored so save sends it.
				contentImageUri = "10";
				genreIv.setImageResource(pi.getImageResourceId("10"));
			}
		}
		
		// カテゴリー関係
		tagGroup = (CustomTagView) v3.findViewById(R.id.tag_group);
		// Tapping any tag, the " + " tag included, opens label selection.
		tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				goSelectLabel();
			}
		});
		tagGroup.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {
			@Override
			public void onTagLongClick(Tag tag, int position) {
				// The tag position indexes cpCommonDataList directly. Long-pressing the add entry
				// does nothing.
				ContentPlateCommonData cpCommonData = cpCommonDataList.get(position);
				if ("0".equals(cpCommonData.getLabelId())) return;
				deleteLabelConfirm(cpCommonDataList.get(position).getLabelId());
			}
		});
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops the drawable so the ImageView no longer holds the image after destruction.
		genreIv.setImageDrawable(null);
	}
	/**
	 * The clear buttons empty only their own date and time fields and leave termCb unchanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_bt:
			save();
			break;
		case R.id.label_tv:
			goSelectLabel();
			break;
		case R.id.genre_iv:
			goImageSelect();
			break;
		case R.id.clear_ib:
			clearImage();
			break;
		case R.id.start_date_tv:
			selected_date = SELECTED_DATE_START;
			showDatePickerDialog(startDateTv);
			break;
		case R.id.start_time_tv:
			selected_time = SELECTED_TIME_START;
			showTimePickerDialog(startTimeTv);
			break;
		case R.id.end_date_tv:
			selected_date = SELECTED_DATE_END;
			showDatePickerDialog(endDateTv);
			break;
		case R.id.end_time_tv:
			selected_time = SELECTED_TIME_END;
			showTimePickerDialog(endTimeTv);
			break;
		case R.id.start_clear_iv:
			startDateTv.setText("");
			startTimeTv.setText("");
			break;
		case R.id.end_clear_iv:
			endDateTv.setText("");
			endTimeTv.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * After clearing, save sends a null iPath and the unchanged contentImageUri, even though
	 * content_def is what the screen now shows.
	 */
	private void clearImage() {
		clearIb.setVisibility(View.GONE);
		genreIv.setImageResource(R.drawable.content_def);
		iPath = null;
	}

	@SuppressWarnings("unused")
	private void showPresetImagesDialog() {
		if (piDialog != null && piDialog.isShowing()) return;
		piDialog = new PresetImagesDialog(this);
		piDialog.show();
	}

	/**
	 * Stores the chosen preset's id as the value save sends. iPath is not cleared.
	 */
	@Override
	public void onImageClick(PresetImagesDialog.PresetData presetData) {
		genreIv.setImageResource(presetData.imageResourceId);
		contentImageUri = Integer.toString(presetData.id);
	}
	/**
	 * Checks run in this order: name, first URL, whether a request is already running, then the
	 * term fields. A failed check shows a toast and sends nothing.
	 */
	private void save() {
		nameStr = TextUtil.getEditTextToString(bmNameEt);
		if (TextUtil.stringIsNullOrBlank(nameStr)) {
			showToast(R.string.share_input_name_dialog_body);
			return;
		}

		// Type "1" carries three platform URLs, so a blank first URL is allowed there.
		if(!"1".equals(contentType) && TextUtil.stringIsNullOrBlank(contentUrls[0])){
			showToast(R.string.share_input_bookmark_dialog_body);
			return;
		}
		if (isApiRunning(apiBookmark)) return;
		// Type "11" rows use locs as their text, so locs are sent in place of titles.
		if ("11".equals(contentType)) {
			titles = locs;
		}

		// The callback below handles only request code 370, the value passed here.
		ApiParams apiParams = new ApiParams(
				this, 370, 
				370);
		ApiParams.ContentParamObj obj = apiParams.new ContentParamObj();
		obj.id = contentId;
		obj.image = contentImageUri;
		obj.labelIdArray = labelIdArray;
		obj.name = nameStr;
		obj.tilesTitle = tilesTitle;
		obj.tilesBgMode = tilesBgMode;
		obj.tilesBgColor = tilesBgColor;
		obj.type = contentType;
		obj.urls = contentUrls;
		obj.icons = tilesIcons;
		obj.txts = titles;
		obj.margins = margins;
		obj.itemBgColors = itemBgColors;
		obj.iPath = iPath;
		obj.tilesHeaderPath = exHeaderPath;
		obj.startTimes = startTimes;
		obj.endTimes = endTimes;
		obj.weekly = weeklyArray;
		// These calls fill startDateTime and endDateTime, which checkDate reads, so they must run
		// before it.
		if (!getStartDateTime()) return;
		if (!getEndDateTime()) return;
		if (!checkDate()) {
			showToast(R.string.error_date);
			return;
		}
		obj.start = startDateTime;
		obj.end = endDateTime;
		String editCodeString = TextUtil.getEditTextToString(codeEt);
		if(TextUtil.stringIsNullOrBlank(editCodeString)){
			obj.code = "0"; //未設定の場合は"0"を送る
		}else{
			obj.code = editCodeString; 
		}
		obj.coopFlg = "0"; //協力フラグ
		if(coopSw != null && coopSw.isChecked()){
			obj.coopFlg = "1";
		}
		apiParams.setContentParamObj(obj);
		
		progressBar.setVisibility(View.VISIBLE);
		apiBookmark = new ApiBookmark(new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object obj) {
				// A null reply and a CustomData without status both show the network error with
				// code "100". Status 0 means success, 307 leads to loginRequired, and any other
				// status shows the failure with its code.
				if (requestCode == 370) {
					if (obj == null) {
						showErrorDialog(getString(R.string.network_error), "100");
					} else {
						if (obj instanceof CustomData) {
							CustomData cD = (CustomData) obj;
							if (cD.status == null) {
								showErrorDialog(getString(R.string.network_error), "100");
							} else  {
								String code = Integer.toString(cD.status.getCode());
								if ("0".equals(code)) {
									// A new_id of 0 means the reply names no new id, so contentId
									// is kept as the saved id.
									if(cD.new_id == 0){
										// 編集前のIDがそのまま保存後のIDになる
										showContentSaveComplete(contentId);
										Util.addCurrentEditContents(contentId);
									}else{
										// 新IDがある場合は、新IDに戻る
										showContentSaveComplete(String.valueOf(cD.new_id));
										Util.addCurrentEditContents(String.valueOf(cD.new_id));
									}
								} else if ("307".equals(code)) {
									loginRequired();
								} else {
									showMessageAndClose(
											getString(R.string.dialog_title_info), 
											getString(R.string.content_save_failed) + "\n" + getString(R.string.error_code, code));
								}
							}
						} else if (obj instanceof ErrorData) {
							ErrorData err = (ErrorData) obj;
							String message = err.getMessage();
							showErrorDialog(message, Integer.toString(err.getCode()));
						}
					}
				}
				// This runs for every callback, including other request codes, so the progress bar is
				// always hidden once a response arrives.
				progressBar.setVisibility(View.GONE);
			}
		}, apiParams);
		apiBookmark.execute();	
	}
	
	/**
	 * Returns true when the term checkbox is ticked or either bound is empty. Otherwise it strips
	 * "/" and ":" from the field texts and compares them as numbers of the form yyyyMMddHHmm. This
	 * works because onDateSet and onTimeSet zero-pad their values. An equal start and end fails.
	 */
	private boolean checkDate() {
		if (termCb.isChecked()) return true;
		if (TextUtil.stringIsNullOrBlank(startDateTime) || TextUtil.stringIsNullOrBlank(endDateTime)) return true;
		String start = startDateTv.getText().toString().replace("/", "");
		start += startTimeTv.getText().toString().replace(":", "");
		String end = endDateTv.getText().toString().replace("/", "");
		end += endTimeTv.getText().toString().replace(":", "");
		if (Long.parseLong(start) >= Long.parseLong(end)) return false;
		return true;
	}
	
	/**
	 * When the start fields are incomplete, a complete end pair is enough: startDateTime stays
	 * empty, meaning no start bound. If both pairs are incomplete, it shows error_date_2 and
	 * returns false, so an unticked term needs at least one full bound.
	 */
	private boolean getStartDateTime() {
		startDateTime = "";
		if (termCb.isChecked()) return true;
		String d = startDateTv.getText().toString();
		String t = startTimeTv.getText().toString();
		if (TextUtil.stringIsNullOrBlank(d) || TextUtil.stringIsNullOrBlank(t)) {
			d = endDateTv.getText().toString();
			t = endTimeTv.getText().toString();
			if (TextUtil.stringIsNullOrBlank(d) || TextUtil.stringIsNullOrBlank(t)) {
				showToast(R.string.error_date_2);
				return false;
			}
		} else {
			startDateTime = d + " " + t;
		}
		return true;
	}
	
	/**
	 * Mirrors getStartDateTime: with incomplete end fields, a complete start pair leaves
	 * endDateTime empty and returns true.
	 */
	private boolean getEndDateTime() {
		endDateTime = "";
		if (termCb.isChecked()) return true;
		String d = endDateTv.getText().toString();
		String t = endTimeTv.getText().toString();
		if (TextUtil.stringIsNullOrBlank(d) || TextUtil.stringIsNullOrBlank(t)) {
			d = startDateTv.getText().toString();
			t = startTimeTv.getText().toString();
			if (TextUtil.stringIsNullOrBlank(d) || TextUtil.stringIsNullOrBlank(t)) {
				showToast(R.string.error_date_2);
				return false;
			}
		} else {
			endDateTime = d + " " + t;
		}
		return true;
	}
	
	private void goImageSelect() {
		selectImageFlg = true;
		// The listener receives the uploaded image. It strips "/upload/bookmark/" from the
		// returned path so iPath stays relative, then displays the image from domain plus that
		// prefix.
		iuListener = new BaseCustomActivity.ImageUploadListener() {
			@Override
			public void result(CommonImageData imageData) {
				String domain = imageData.result.domain;
				String pathNoTh = imageData.result.getPathNoTh();
				iPath = !TextUtil.stringIsNullOrBlank(pathNoTh) ? pathNoTh.replace("/upload/bookmark/", "") : "";
				clearIb.setVisibility(View.VISIBLE);
				Util.setTilesImageView(imageLoader, ContentRegisterUpdateConfirmActivity.this, genreIv, domain + "/upload/bookmark/" + iPath);		
			}
		};
		// The source chooser opens only after the storage permission is granted. Either choice
		// sets selectImage2Flg before leaving the screen.
		checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE ,new BaseActivity.PermissionListener() {			
			@Override
			public void permissionResult(boolean granted) {
				if(granted){
					String[] items = { getString(R.string.from_gallery), getString(R.string.from_camera) };
					new AlertDialog.Builder(ContentRegisterUpdateConfirmActivity.this).setTitle(R.string.choose_image).setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which){
								case 0:
									selectImage2Flg = true;
									chooseImage();
									break;
								case 1:
									selectImage2Flg = true;
									goCamera();
									break;
									
								}			
							}
						}).show();
				}
			}
		});
		
	}
	

	
	/**
	 * Returns without doing anything if a message dialog is already showing. The dialog cannot be
	 * cancelled, so the close button is the only way to record the saved id and finish.
	 */
	private void showContentSaveComplete(final String contentId) {
		if (isMessageDialogShowing()) return;
		
		mDialog = new MessageDialog(
				this,
				getString(R.string.dialog_title_info),
				getString(R.string.save_success),
				false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshFlags.contentSaved = true;
				TempData.savedContentId = contentId;
				dismissMessageDialog();
				finish();
			}
		});
		mDialog.show();
	}

	/**
	 * The retry button calls save again with whatever the fields hold at that moment.
	 */
	private void showErrorDialog(String message, String code) {
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "(" + code + ")", true);
		Button closeBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		closeBtn.setText(R.string.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button okBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		okBtn.setText(R.string.retry);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				save();
			}
		});
		mDialog.show();
	}

	/**
	 * Copies the current labels, in tag order and without the "0" add entry, into a new
	 * LinkedHashMap for the selection screen. onResume reads the result back through TempData.
	 */
	private void goSelectLabel() {
		selectLabelFlg = true;
		TempData.selectedLabelHm = new LinkedHashMap<String, String>();
		for (int i=0; i<cpCommonDataList.size(); i++) {
			String labelId = cpCommonDataList.get(i).labelId;
			if (labelId.equals("0")) continue;
			String labelStr = cpCommonDataList.get(i).label;
			TempData.selectedLabelHm.put(labelId, labelStr);
		}
		Intent intent = new Intent(this, CategoryList3Activity.class);
		intent.putExtra("SEARCH_KIND", "LABEL");
		intent.putExtra("TYPE", "1");
		intent.putExtra("LABEL", "");
		intent.putExtra("LABEL_ID", "");
		startActivity(intent);
	}

	/**
	 * This rebuilds the tags, the list and labelIdArray from TempData.selectedLabelHm in insertion
	 * order (LinkedHashMap), then appends the " + " tag and its list entry again.
	 */
	private void setCategory() {
		if (tagGroup != null) {
			tagGroup.removeAll();
		}
		// An empty map leaves only the add entry and an empty labelIdArray.
		cpCommonDataList.clear();
		Iterator<String> iter = TempData.selectedLabelHm.keySet().iterator();
		editCategory = "";
		String labelId;
		String labelStr;
		labelIdArray = new String[TempData.selectedLabelHm.size()];
		int i = 0;
		while (iter.hasNext()) {
			labelId = iter.next();
			labelStr = TempData.selectedLabelHm.get(labelId);
			Tag tag = Util.getDefaultTag(this, labelStr);
			tagGroup.addTag(tag);

			ContentPlateCommonData cpCommonData = new ContentPlateCommonData();
			cpCommonData.labelId = labelId;
			cpCommonData.label = labelStr;
			cpCommonData.setKind(0);
			cpCommonDataList.add(cpCommonData);

			labelIdArray[i++] = labelId;
		}
		ContentPlateCommonData addData = new ContentPlateCommonData();
		addData.setKind(3);
		addData.setLabelId("0");
		cpCommonDataList.add(addData);
		Tag tag = Util.getDefaultTag(this, " + ");
		tagGroup.addTag(tag);
	}

	/**
	 * No items are inflated, but returning true still lets the empty menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * A camera capture can return no data intent, so that case is handled first and returns
	 * without reaching super. The image goes to editing only when isOkFormat accepts the file
	 * extension.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(data == null) {
			if(resultCode == RESULT_OK) {
	            if(requestCode == RESULT_CAMERA){
	            	if(cameraUri == null) return;
	            	try {
						extension = TextUtil.getExtension(selectedFilePath);
						if (isOkFormat()) {
							editUri = cameraUri.toString();
							selectImage2Flg = true;
							goEditImage();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		           
	            }	
			}
			return;
		}

		switch (requestCode) {
			case REQ_CODE_LINK:
				break;
			// Reads the domain and the path from the result extras and strips the upload prefix so
			// iPath stays relative, as in goImageSelect.
			case REQ_CODE_CHANGE_IMAGE:
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					String domain = bundle.getString("TILES_ICON_DOMAIN");
					String path = bundle.getString("IMAGE_PATH");
					iPath = !TextUtil.stringIsNullOrBlank(path) ? path.replace("/upload/bookmark/", "") : "";
					clearIb.setVisibility(View.VISIBLE);
					Util.setTilesImageView(imageLoader, ContentRegisterUpdateConfirmActivity.this, genreIv, domain + "/upload/bookmark/" + iPath);
				}
				break;
			default:
				break;
		}
		
		// A camera result that does carry a data intent is handled here, the same way as the
		// no-data case.
		if(resultCode == RESULT_OK) {
			 if(requestCode == RESULT_CAMERA && cameraUri != null){
		            	try {
							extension = TextUtil.getExtension(selectedFilePath);
							if (isOkFormat()) {
								editUri = cameraUri.toString();
								selectImage2Flg = true;
								goEditImage();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}		           
		            }		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	 
	/**
	 * Missing extras finish the screen. Missing keys come back as null, and each array must line
	 * up with contentUrls for its content type.
	 */
	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) {
			finish();
			return;
		}
		// IDが0で渡された場合はIDを空にしてコピーとして扱う
		contentId = bundle.getString("CONTENT_ID");
		if(!TextUtil.stringIsNullOrBlank(contentId) && "0".equals(contentId)){
			contentId = "" ;
			copyFlg = true;
		}
		
		contentType = bundle.getString("TYPE");
		contentImageUri = bundle.getString("IMAGE_URI");
		bookmarkName = bundle.getString("NAME");
		tilesTitle = bundle.getString("TILE_TITLE");
		tilesBgMode = bundle.getString("TILE_BG_MODE");
		tilesBgColor = bundle.getString("TILE_BG_COLOR");
		bookmarkLabel = bundle.getString("LABEL");
		contentUrls = bundle.getStringArray("CONTENT_URL_ARRAY");
		domain = bundle.getString("TILES_ICON_DOMAIN");
		tilesIcons = bundle.getStringArray("TILES_ICON_ARRAY");
		titles = bundle.getStringArray("TITLES_ARRAY");
		margins = bundle.getStringArray("TILES_MARGIN_ARRAY");
		itemBgColors = bundle.getStringArray("TILES_BG_COLOR_ARRAY");
		memos = bundle.getStringArray("TMEMOS_ARRAY");
		locs = bundle.getStringArray("LOCALES_ARRAY");
		labelIdArray = bundle.getStringArray("LABEL_ID_ARRAY");
		labelArray = bundle.getStringArray("LABEL_ARRAY");
		isEdit = bundle.getBoolean("IS_EDIT");
		iPath = bundle.getString("IMAGE_PATH");
		exHeaderPath = bundle.getString("TILES_HEADER_IMAGE");
		startTimes = bundle.getStringArray("START_TIMES_ARRAY");
		endTimes = bundle.getStringArray("END_TIMES_ARRAY");
		weeklyArray = bundle.getStringArray("WEEKLY_ARRAY");
		startDateTime = bundle.getString("START_DATE_TIME");		
		endDateTime = bundle.getString("END_DATE_TIME");
		code = bundle.getString("CODE");
		coop = bundle.getString("COOP_FLG");
	}

	/**
	 * The Up arrow simply finishes the screen. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * The month is zero-based, so 1 is added; month 0 and day 5 give "<year>/01/05". Zero-padding
	 * keeps checkDate's numeric comparison valid. Picking any value unticks the term checkbox.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		termCb.setChecked(false);
		String date = String.format(Locale.US, "%d/%02d/%02d", year, month + 1, day);
		if (selected_date == SELECTED_DATE_START) {
			startDateTv.setText(date);
		} else {
			endDateTv.setText(date);
		}
	}
	
	/**
	 * Passes the current field value to the picker as "y", "m" and "d", with "m" as the 1-based
	 * month shown in the field. A blank field passes no arguments.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment dialogFragment = new DatePick();
		if (selected_date == SELECTED_DATE_START) {
			String t = startDateTv.getText().toString();
			if (!TextUtil.stringIsNullOrBlank(t)) {
				String[] s = t.split("/");
				Bundle b = new Bundle();
				b.putInt("y", Integer.parseInt(s[0]));
				b.putInt("m", Integer.parseInt(s[1]));
				b.putInt("d", Integer.parseInt(s[2]));
				dialogFragment.setArguments(b);
			}
		} else {
			String t = endDateTv.getText().toString();
			if (!TextUtil.stringIsNullOrBlank(t)) {
				String[] s = t.split("/");
				Bundle b = new Bundle();
				b.putInt("y", Integer.parseInt(s[0]));
				b.putInt("m", Integer.parseInt(s[1]));
				b.putInt("d", Integer.parseInt(s[2]));
				dialogFragment.setArguments(b);
			}	
		}
		
		dialogFragment.show(getSupportFragmentManager(), "datePicker");
	}	
	/**
	 * Zero-padding "%02d:%02d" turns hour 9 and minute 5 into "09:05", the four digits checkDate
	 * expects.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hour, int min) {
		termCb.setChecked(false);
		String time = String.format(Locale.US, "%02d:%02d", hour, min);
		if (selected_time == SELECTED_TIME_START) {
			startTimeTv.setText(time);
		} else {
			endTimeTv.setText(time);
		}		
	}
	
	/**
	 * Passes the current field's hour and minute to the picker as "h" and "m". A blank field
	 * passes no arguments.
	 */
	public void showTimePickerDialog(View v) {

		DialogFragment dialogFragment = new TimePick();
		if (selected_time == SELECTED_TIME_START) {
			String t = startTimeTv.getText().toString();
			if (!TextUtil.stringIsNullOrBlank(t)) {
				String[] s = t.split(":");
				Bundle b = new Bundle();
				b.putInt("h", Integer.parseInt(s[0]));
				b.putInt("m", Integer.parseInt(s[1]));
				dialogFragment.setArguments(b);
			}
		} else {
			String t = endTimeTv.getText().toString();
			if (!TextUtil.stringIsNullOrBlank(t)) {
				String[] s = t.split(":");
				Bundle b = new Bundle();
				b.putInt("h", Integer.parseInt(s[0]));
				b.putInt("m", Integer.parseInt(s[1]));
				dialogFragment.setArguments(b);
			}
		}

		dialogFragment.show(getSupportFragmentManager(), "timePicker");
	}
}
