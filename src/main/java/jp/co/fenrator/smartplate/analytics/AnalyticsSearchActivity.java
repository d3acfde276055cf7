/*
 * Builds the search criteria for an analytics screen and hands them back to the activity that
 * started it. The user picks a period from a spinner, one content, plate or category target
 * through picker activities, and OS, user and type filters through checkboxes. onCreate reads the
 * previous criteria from the Intent before findViews runs, because findViews uses those fields to
 * restore the tab, list entry, dates and spinner position. Results from the pickers pass through
 * onActivityResult into single-entry lists. On OK, returnData reads the shared fields term,
 * searchType, start/end, the RFC 2822 strings and the radio group, validates them, and returns a
 * Bundle with RESULT_OK.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.commonsware.cwac.merge.MergeAdapter;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsSearchListData;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.CategoryListActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.NewCalendarDialog;
import jp.co.fenrator.smartplate.tag.TagListActivity;

/**
 * Implements View.OnClickListener so the OK button, the three tab buttons and the three date
 * fields all go through the single onClick dispatcher.
 */
public class AnalyticsSearchActivity extends BaseCustomActivity implements View.OnClickListener {

	/**
	 * Only one of these panels is open at a time: elTerm for spinner position 8 and elDate for
	 * position 9; every other position collapses both.
	 */
	private ExpandableRelativeLayout elTerm, elDate;

	/**
	 * These three buttons act as tabs. The active one is coloured sp_red and the others black_30,
	 * and the matching underline below is the only one left visible.
	 */
	private Button anaSearchSelectBt, anaSearchCategoryBt, anaSearchKeywordBt;

	/**
	 * Kept as a field so showCalendarDialog can refuse to open a second dialog while one is
	 * showing.
	 */
	private NewCalendarDialog calDialog;

	private EditText keywordEt;

	private TextView date1Tv, date2Tv, date3Tv;
	private TextView anaSearchSelectUl, anaSearchCategoryUl, anaSearchKeywordUl;

	private RadioGroup contentPlateRg;

	/**
	 * Each list holds at most one entry. The add methods remove an existing entry before adding,
	 * onCreate only fills a fresh list, and returnData reads only index 0.
	 */
	private List<AnalyticsSearchListData> searchContentList, searchPlateList, searchContentCategoryList, searchPlateCategoryList;
	/**
	 * The last constructor argument is 0 for content, 1 for plate and 2 for both category
	 * adapters.
	 */
	private AnalyticsSearchListAdapter searchContentListAdapter, searchPlateListAdapter, searchContentCategoryListAdapter, searchPlateCategoryListAdapter;

	private ViewFlipper searchDataVf;

	private ListView contentLv, plateLv, contentCategoryLv, plateCategoryLv;

	/**
	 * Each footer is a "choose" prompt row. It is removed once the list gets an entry and re-added
	 * after the entry is deleted, so it appears only while its list is empty.
	 */
	private View contentLvFooter, plateLvFooter, contentCategoryLvFooter ,plateCategoryLvFooter;

	/**
	 * Holds the spinner position 0–9 and is also returned as ANALYTICS_TERM_ID. It stays 2 only
	 * when the Intent has no extras at all.
	 */
	private int term = 2;

	/**
	 * Child indices of searchDataVf, used by the tabs, the radio listener and the restore code in
	 * findViews.
	 */
	private int VF_PAGE_CONTENT = 0;
	private int VF_PAGE_PLATE = 1;
	private int VF_PAGE_CONTENT_CATEGORY = 2;
	private int VF_PAGE_PLATE_CATEGORY = 3;
	private int VF_PAGE_KEYWORD = 4;

	/**
	 * These request codes let onActivityResult tell apart results from the content list, the tag
	 * list and the category list.
	 */
	private final int REQ_CODE_PLATE_SELECT = 490;
	private final int REQ_CODE_PLATE_EDIT = 9372;
	private final int REQ_CODE_SELECT_CATEGORY = 1114;

	private MergeAdapter mergeAdapter;

	/**
	 * The previous search target as received through the Intent; findViews uses these values only
	 * to prefill the lists and the keyword field.
	 */
	private String searchId, searchName, searchTag, searchKeyword, searchLabelId, searchLabel;

	// 0:content 1:plate 2:category 3:keyword
	private int searchType = 0;

	/**
	 * start and end hold display dates in yyyy/MM/dd form, or blanks. startRfc2822 and endRfc2822
	 * hold the RFC 2822 forms that returnData sends back.
	 */
	private String start, end, termDate, startRfc2822, endRfc2822;

	/**
	 * "1" means content mode and any other value means plate mode. returnData rewrites it from the
	 * radio group before sending.
	 */
	private String type = "";

	private AnalyticsDetailOption adOption;

	private LinearLayout typeCbsLay = null;

	private CheckBox osTypeAndroidCb, osTypeIosCb, osTypeOtherCb;
	private CheckBox userNewCb, userRepCb;
	/**
	 * These are selectors that getCbState understands, not view ids.
	 */
	private int checkId_OS = 0, checkId_UU = 1, checkId_AT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setContentView must come before findViews, and getIntentInfo must too, because findViews
		// reads type, searchType, term and the dates to restore the screen.
		super.onCreate(savedInstanceState);

		startUp();
		setPending();

		setContentView(R.layout.analytics_search);

		getIntentInfo();

		findViews();
		setBroadcast();
	}

	private void getIntentInfo() {

		// When the Intent has no extras, the field defaults apply: term 2, type "" (plate mode)
		// and searchType 0.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so extras without ANALYTICS_TERM_ID or
			// SEARCH_TYPE give term 0 and searchType 0.
			term = bundle.getInt("ANALYTICS_TERM_ID");
			type = bundle.getString("TYPE");

			searchType = bundle.getInt("SEARCH_TYPE");

			start = bundle.getString("START_DATE");
			end = bundle.getString("END_DATE");
			termDate = bundle.getString("TERM_DATE");

			searchId = bundle.getString("ID");
			searchName = bundle.getString("NAME");
			searchTag = bundle.getString("TAG");
			searchKeyword = bundle.getString("KEYWORD");
			searchLabelId = bundle.getString("LABEL_ID");
			searchLabel = bundle.getString("LABEL");

			// May be null. createTypeCbs then leaves the OS and user checkboxes in their layout
			// state.
			adOption = ((AnalyticsDetailOption) this.getIntent().getSerializableExtra("SEARCH_DETAIL_OPTION"));
		}
	}

	private void showErrorDialog(String msg, final String errCd) {

		// Appends the error code on a new line using the error_code format string.
		String msg2 = msg + "\n" + getString(R.string.error_code, new Object[] { errCd });

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), msg2, true);
		// Not cancelable, so the user has to tap one of the two buttons. Close also finishes this
		// activity.
		mDialog.setCancelable(false);
		Button dBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		dBtn.setText(R.string.close);
		dBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();

				AnalyticsSearchActivity.this.finish();

			}
		});
		dBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		dBtn.setText(R.string.retry);
		dBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
				// リトライ
				if (!"1001".equals(errCd)) {
					Integer.parseInt(errCd);
				}
			}
		});
		mDialog.show();
	}

	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// The up arrow this enables is handled in onOptionsItemSelected, which finishes without
		// setting a result.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		elTerm = (ExpandableRelativeLayout) findViewById(R.id.el_term);
		elDate = (ExpandableRelativeLayout) findViewById(R.id.el_date);

		ButtonRectangle searchOkBt = (ButtonRectangle) findViewById(R.id.search_ok_bt);
		searchOkBt.setRippleSpeed(100f);
		searchOkBt.setOnClickListener(AnalyticsSearchActivity.this);

		Spinner termSpi = (Spinner) findViewById(R.id.term_sp);
		// Spinner positions map one-to-one onto term values 0–9, so the same number is used for
		// setSelection at the end of findViews.
		ArrayAdapter<CharSequence> termAdapter = ArrayAdapter.createFromResource(this, R.array.anarytics_term, R.layout.analytics_term_spinner_item);
		termAdapter.setDropDownViewResource(R.layout.analytics_term_spinner_drop_down_item);
		termSpi.setAdapter(termAdapter);

		termSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Android may also deliver this callback for the programmatic setSelection below. For
			// positions 0–7, termSet can then overwrite the dates shown from the Intent.
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// Positions 0–7 collapse both panels and fill the date fields through termSet.
				// Position 8 opens elTerm, whose dates searchCheck later reads from date1Tv and
				// date2Tv. Position 9 opens elDate, which matches searchCheck2 reading date3Tv.
				// For 8 and 9 the current field text is left for the user to edit.
				switch (pos) {
				case 0:
					term = 0;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 1:
					term = 1;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 2:
					term = 2;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 3:
					term = 3;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 4:
					term = 4;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 5:
					term = 5;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 6:
					term = 6;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 7:
					term = 7;
					elTerm.collapse();
					elDate.collapse();

					termSet();
					break;

				case 8:
					term = 8;
					elTerm.expand();
					elDate.collapse();
					break;

				case 9:
					term = 9;
					elTerm.collapse();
					elDate.expand();
					break;
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		anaSearchSelectUl = (TextView) findViewById(R.id.ana_search_select_ul);
		anaSearchCategoryUl = (TextView) findViewById(R.id.ana_search_category_ul);
		anaSearchKeywordUl = (TextView) findViewById(R.id.ana_search_keyword_ul);

		date1Tv = (TextView) findViewById(R.id.ana_date1_tv);
		date1Tv.setOnClickListener(AnalyticsSearchActivity.this);
		date2Tv = (TextView) findViewById(R.id.ana_date2_tv);
		date2Tv.setOnClickListener(AnalyticsSearchActivity.this);
		date3Tv = (TextView) findViewById(R.id.ana_date3_tv);
		date3Tv.setOnClickListener(AnalyticsSearchActivity.this);

		DateUtil.getDateRfc2822();

		contentLv = (ListView) findViewById(R.id.content_lv);
		plateLv = (ListView) findViewById(R.id.plate_lv);
		contentCategoryLv = (ListView) findViewById(R.id.content_category_lv);
		plateCategoryLv = (ListView) findViewById(R.id.plate_category_lv);

		LayoutInflater inflater = getLayoutInflater();

		// Each ListView gets its own inflated footer, because a single view instance cannot sit in
		// two lists. Only the prompt text differs.
		contentLvFooter = inflater.inflate(R.layout.analytics_searchlist_footer, null);
		TextView ct = (TextView) contentLvFooter.findViewById(R.id.choose_tv);
		ct.setText(R.string.choose_content);

		// Footers are attached before setAdapter is called further down; older Android versions
		// reject addFooterView after an adapter is set.
		contentLv.addFooterView(contentLvFooter);

		plateLvFooter = inflater.inflate(R.layout.analytics_searchlist_footer, null);
		ct = (TextView) plateLvFooter.findViewById(R.id.choose_tv);
		ct.setText(R.string.choose_plate);
		plateLv.addFooterView(plateLvFooter);

		contentCategoryLvFooter = inflater.inflate(R.layout.analytics_searchlist_footer, null);
		ct = (TextView) contentCategoryLvFooter.findViewById(R.id.choose_tv);
		ct.setText(R.string.choose_category);
		contentCategoryLv.addFooterView(contentCategoryLvFooter);

		plateCategoryLvFooter = inflater.inflate(R.layout.analytics_searchlist_footer, null);
		ct = (TextView) plateCategoryLvFooter.findViewById(R.id.choose_tv);
		ct.setText(R.string.choose_category);
		plateCategoryLv.addFooterView(plateCategoryLvFooter);

		keywordEt = (EditText) findViewById(R.id.keyword_et);

		searchDataVf = (ViewFlipper) findViewById(R.id.search_data_vf);

		anaSearchSelectBt = (Button) findViewById(R.id.ana_search_select_bt);
		anaSearchSelectBt.setOnClickListener(AnalyticsSearchActivity.this);
		anaSearchCategoryBt = (Button) findViewById(R.id.ana_search_category_bt);
		anaSearchCategoryBt.setOnClickListener(AnalyticsSearchActivity.this);
		anaSearchKeywordBt = (Button) findViewById(R.id.ana_search_keyword_bt);
		anaSearchKeywordBt.setOnClickListener(AnalyticsSearchActivity.this);

		contentPlateRg = (RadioGroup) findViewById(R.id.content_plate_rg);
		contentPlateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Switching between content and plate relabels the select tab. It also moves the
				// flipper to the counterpart page, so the content page becomes the plate page and
				// the content-category page becomes the plate-category page, while the keyword
				// page stays as it is. The second check cannot undo the first, because the two
				// checks test different pages.
				if (checkedId == R.id.content_rb) {
					anaSearchSelectBt.setText(R.string.home_bookmarks_title);

					if (searchDataVf.getDisplayedChild() == VF_PAGE_PLATE) {
						searchDataVf.setDisplayedChild(VF_PAGE_CONTENT);
					}
					if (searchDataVf.getDisplayedChild() == VF_PAGE_PLATE_CATEGORY) {
						searchDataVf.setDisplayedChild(VF_PAGE_CONTENT_CATEGORY);
					}

				} else if (checkedId == R.id.plate_rb) {
					anaSearchSelectBt.setText(R.string.home_plates_title);

					if (searchDataVf.getDisplayedChild() == VF_PAGE_CONTENT) {
						searchDataVf.setDisplayedChild(VF_PAGE_PLATE);
					}
					if (searchDataVf.getDisplayedChild() == VF_PAGE_CONTENT_CATEGORY) {
						searchDataVf.setDisplayedChild(VF_PAGE_PLATE_CATEGORY);
					}
				}

			}
		});

		searchContentList = new ArrayList<AnalyticsSearchListData>();
		searchContentListAdapter = new AnalyticsSearchListAdapter(this, searchContentList, 0);
		contentLv.setAdapter(searchContentListAdapter);
		// A click on any row, including the footer prompt, opens the picker. The clicked position
		// is not used, because the returned choice replaces the single entry.
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectContent();
			}
		});

		searchPlateList = new ArrayList<AnalyticsSearchListData>();
		searchPlateListAdapter = new AnalyticsSearchListAdapter(this, searchPlateList, 1);
		plateLv.setAdapter(searchPlateListAdapter);
		plateLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectPlate();
			}
		});

		searchContentCategoryList = new ArrayList<AnalyticsSearchListData>();
		searchContentCategoryListAdapter = new AnalyticsSearchListAdapter(this, searchContentCategoryList, 2);
		contentCategoryLv.setAdapter(searchContentCategoryListAdapter);
		contentCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectCategory();
			}
		});

		searchPlateCategoryList = new ArrayList<AnalyticsSearchListData>();
		// The plate-category list uses adapter mode 2, the same as the content-category list.
		searchPlateCategoryListAdapter = new AnalyticsSearchListAdapter(this, searchPlateCategoryList, 2);
		plateCategoryLv.setAdapter(searchPlateCategoryListAdapter);
		plateCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectCategory();
			}
		});

		setActionbarTitle(getString(R.string.analytics_search));

		// check() fires the radio listener above, which sets the select-tab label for the chosen
		// mode.
		if ("1".equals(type)) {
			contentPlateRg.check(R.id.content_rb);

		} else {
			contentPlateRg.check(R.id.plate_rb);
		}

		date1Tv.setText(start);
		date2Tv.setText(end);

		// The single-day field is seeded with today, so searchCheck2 has a date even when the
		// caller sent none.
		if (TextUtil.stringIsNullOrBlank(termDate)) {
			termDate = DateUtil.getDate();
		}

		date3Tv.setText(termDate);

		// Restores the previous target for each searchType. For 0 and 1, a blank ID or "0" counts
		// as no selection, which leaves the list empty and its footer shown. Example: searchType 1
		// with ID "12" and a TAG puts one row in the plate list, removes its footer and shows the
		// plate page.
		if (searchType == 0) {
			if (!TextUtil.stringIsNullOrBlank(searchId) && !"0".equals(searchId)) {
				AnalyticsSearchListData data = new AnalyticsSearchListData();
				data.id = searchId;
				data.name = searchName;
				searchContentList.add(data);
				searchContentListAdapter.notifyDataSetChanged();
				searchDataVf.setDisplayedChild(VF_PAGE_CONTENT);
				contentLv.removeFooterView(contentLvFooter);
			}

			anaSearchSelectBt.setTextColor(ContextCompat.getColor(this, R.color.sp_red));
			anaSearchCategoryBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchKeywordBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));

			anaSearchSelectUl.setVisibility(View.VISIBLE);
			anaSearchCategoryUl.setVisibility(View.INVISIBLE);
			anaSearchKeywordUl.setVisibility(View.INVISIBLE);

		} else if (searchType == 1) {
			if (!TextUtil.stringIsNullOrBlank(searchId) && !"0".equals(searchId)) {
				AnalyticsSearchListData data = new AnalyticsSearchListData();
				data.id = searchId;
				data.name = searchName;
				data.tag = searchTag;
				searchPlateList.add(data);
				searchPlateListAdapter.notifyDataSetChanged();
				searchDataVf.setDisplayedChild(VF_PAGE_PLATE);
				plateLv.removeFooterView(plateLvFooter);
			}

			anaSearchSelectBt.setTextColor(ContextCompat.getColor(this, R.color.sp_red));
			anaSearchCategoryBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchKeywordBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));

			anaSearchSelectUl.setVisibility(View.VISIBLE);
			anaSearchCategoryUl.setVisibility(View.INVISIBLE);
			anaSearchKeywordUl.setVisibility(View.INVISIBLE);

		} else if (searchType == 2) {
			// The category row is built before the blank check but added only when LABEL_ID is
			// non-blank. The category page is shown either way.
			AnalyticsSearchListData data = new AnalyticsSearchListData();
			data.id = searchLabelId;
			data.name = searchLabel;
			if ("1".equals(type)) {
				if (!TextUtil.stringIsNullOrBlank(searchLabelId)) {
					searchContentCategoryList.add(data);
					searchContentCategoryListAdapter.notifyDataSetChanged();
					contentCategoryLv.removeFooterView(contentCategoryLvFooter);
				}

				searchDataVf.setDisplayedChild(VF_PAGE_CONTENT_CATEGORY);

			} else {
				if (!TextUtil.stringIsNullOrBlank(searchLabelId)) {
					searchPlateCategoryList.add(data);
					searchPlateCategoryListAdapter.notifyDataSetChanged();
					plateCategoryLv.removeFooterView(plateCategoryLvFooter);
				}

				searchDataVf.setDisplayedChild(VF_PAGE_PLATE_CATEGORY);
			}

			anaSearchSelectBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchCategoryBt.setTextColor(ContextCompat.getColor(this, R.color.sp_red));
			anaSearchKeywordBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));

			anaSearchSelectUl.setVisibility(View.INVISIBLE);
			anaSearchCategoryUl.setVisibility(View.VISIBLE);
			anaSearchKeywordUl.setVisibility(View.INVISIBLE);

		} else if (searchType == 3) {
			// Keyword mode only refills the text field and shows the keyword page, with the
			// keyword tab highlighted.
			keywordEt.setText(searchKeyword);

			searchDataVf.setDisplayedChild(VF_PAGE_KEYWORD);

			anaSearchSelectBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchCategoryBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchKeywordBt.setTextColor(ContextCompat.getColor(this, R.color.sp_red));

			anaSearchSelectUl.setVisibility(View.INVISIBLE);
			anaSearchCategoryUl.setVisibility(View.INVISIBLE);
			anaSearchKeywordUl.setVisibility(View.VISIBLE);
		}

		// Values 0–9 select the matching spinner row. Any other value leaves the spinner at its
		// current selection.
		if (term == 0) {
			termSpi.setSelection(0);
		} else if (term == 1) {
			termSpi.setSelection(1);
		} else if (term == 2) {
			termSpi.setSelection(2);
		} else if (term == 3) {
			termSpi.setSelection(3);
		} else if (term == 4) {
			termSpi.setSelection(4);
		} else if (term == 5) {
			termSpi.setSelection(5);
		} else if (term == 6) {
			termSpi.setSelection(6);
		} else if (term == 7) {
			termSpi.setSelection(7);
		} else if (term == 8) {
			termSpi.setSelection(8);
		} else if (term == 9) {
			termSpi.setSelection(9);
		}

		// Runs last, after the views it reads have been found and adOption has been loaded by
		// getIntentInfo.
		createTypeCbs();
	}

	private void createTypeCbs() {

		osTypeAndroidCb = (CheckBox) findViewById(R.id.os_android_cb);
		osTypeIosCb = (CheckBox) findViewById(R.id.os_ios_cb);
		osTypeOtherCb = (CheckBox) findViewById(R.id.os_other_cb);

		if (adOption != null) {
			// The OS boxes are reset and rechecked only when a non-blank list is stored. For
			// example, "a,o" checks Android and Other and unchecks iOS. Unknown tokens are
			// ignored.
			if (!TextUtil.stringIsNullOrBlank(adOption.os)) {
				osTypeAndroidCb.setChecked(false);
				osTypeIosCb.setChecked(false);
				osTypeOtherCb.setChecked(false);

				String[] osArr = adOption.os.split(",");
				for (int i = 0; i < osArr.length; i++) {
					if ("a".equals(osArr[i])) {
						osTypeAndroidCb.setChecked(true);
					} else if ("i".equals(osArr[i])) {
						osTypeIosCb.setChecked(true);
					} else if ("o".equals(osArr[i])) {
						osTypeOtherCb.setChecked(true);
					}
				}
			}
		}

		userNewCb = (CheckBox) findViewById(R.id.user_new_cb);
		userRepCb = (CheckBox) findViewById(R.id.user_rpt_cb);

		if (adOption != null) {
			// The same pattern is used for user attributes, with the tokens "new" and "rep".
			if (!TextUtil.stringIsNullOrBlank(adOption.uu)) {
				userNewCb.setChecked(false);
				userRepCb.setChecked(false);

				String[] uuArr = adOption.uu.split(",");
				for (int i = 0; i < uuArr.length; i++) {
					if ("new".equals(uuArr[i])) {
						userNewCb.setChecked(true);
					} else if ("rep".equals(uuArr[i])) {
						userRepCb.setChecked(true);
					}
				}
			}
		}

		typeCbsLay = (LinearLayout) findViewById(R.id.type_cbs_lay);
		// The type checkboxes are built at run time from a JSON array stored in CommonPrefs. When
		// nothing is stored, the whole card is hidden and getCbState then finds no type boxes.
		String typeDatas = CommonPrefs.getTypeData();

		if (TextUtil.stringIsNullOrBlank(typeDatas)) {
			findViewById(R.id.type_cbs_cv).setVisibility(View.GONE);

		} else {

			Gson gson = new Gson();

			try {
				// With a raw List target, Gson turns each JSON object into a LinkedTreeMap, which
				// the cast below relies on.
				List<Object> typeObjs = gson.fromJson(typeDatas, List.class);

				if (typeObjs != null && typeObjs.size() > 0) {
					for (int i = 0; i < typeObjs.size(); i++) {
						LinkedTreeMap<?, ?> m = (LinkedTreeMap<?, ?>) typeObjs.get(i);

						CheckBox cb = new CheckBox(AnalyticsSearchActivity.this);
						// Each element's "name" becomes the checkbox label, and getCbState later
						// returns that label text. Every type starts checked.
						cb.setText((String) m.get("name"));
						cb.setTextSize(12);
						cb.setTextColor(ContextCompat.getColor(AnalyticsSearchActivity.this, R.color.black_30));
						cb.setChecked(true);

						typeCbsLay.addView(cb);
					}
				}

			} catch (Exception e) {
			}

		}
	}

	private void selectContent() {

		// The chosen content comes back under REQ_CODE_PLATE_EDIT and is handled by addContent.
		Intent i = new Intent(this, ContentListActivity.class);
		i.putExtra("PLATE_EDIT", true);
		i.putExtra("FIRST_SELECT", true);

		startActivityForResult(i, REQ_CODE_PLATE_EDIT);
	}

	private void selectPlate() {

		// The chosen plate comes back under REQ_CODE_PLATE_SELECT, with its ID as an int extra.
		Intent i = new Intent(this, TagListActivity.class);
		i.putExtra("TAG_SELECT_MODE", true);
		i.putExtra("FIRST_SELECT", true);
		startActivityForResult(i, REQ_CODE_PLATE_SELECT);
	}

	private void selectCategory() {

		Intent i = new Intent(this, CategoryListActivity.class);
		i.putExtra("SEARCH_KIND", "LABEL");

		// TYPE uses the same encoding as returnData: "1" for content and "0" for plate.
		if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
			i.putExtra("TYPE", "1");

		} else if (contentPlateRg.getCheckedRadioButtonId() == R.id.plate_rb) {
			i.putExtra("TYPE", "0");
		}

		// Blank LABEL and LABEL_ID are passed, so the category picker gets no current label from
		// this screen.
		i.putExtra("LABEL", "");
		i.putExtra("LABEL_ID", "");

		startActivityForResult(i, REQ_CODE_SELECT_CATEGORY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A null data Intent, a result other than RESULT_OK or missing extras leave the lists
		// unchanged.
		if (data == null) {
			return;
		}

		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				try {
					if (requestCode == REQ_CODE_PLATE_EDIT) {

						addContent(bundle.getString("ID"), bundle.getString("NAME"));

					} else if (requestCode == REQ_CODE_PLATE_SELECT) {

						// The tag list returns ID as an int, which is turned into a string here so
						// both kinds of list entry store string ids. For example, 37 becomes "37".
						addPlate(String.valueOf(bundle.getInt("ID")), bundle.getString("NAME"), bundle.getString("TAG"));

					} else if (requestCode == REQ_CODE_SELECT_CATEGORY) {

						String labelId = bundle.getString("LABEL_ID");
						String label = bundle.getString("LABEL");

						// A blank label id from the category picker is ignored, so an existing
						// category entry is kept.
						if (!TextUtil.stringIsNullOrBlank(labelId)) {
							addCategory(labelId, label);
						}
					}

				} catch (Exception e) {
				}
			}
		}
	}

	private void addPlate(String id, String name, String tag) {

		// Replacing rather than appending keeps the single-entry rule that returnData depends on.
		if (searchPlateList.size() == 1) {
			searchPlateList.remove(0);
		}

		AnalyticsSearchListData data = new AnalyticsSearchListData();
		data.id = id;
		data.name = name;
		data.tag = tag;
		searchPlateList.add(data);

		searchPlateListAdapter.notifyDataSetChanged();
		// Removing a footer that is already gone does nothing, so repeated adds do no harm.
		plateLv.removeFooterView(plateLvFooter);
	}

	public void deletePlate(int pos) {

		// The footer is removed before it is re-added, so a footer that is still attached is never
		// added twice. pos must be a valid index, or remove throws.
		searchPlateList.remove(pos);

		searchPlateListAdapter.notifyDataSetChanged();
		plateLv.removeFooterView(plateLvFooter);
		plateLv.addFooterView(plateLvFooter);
	}

	private void addContent(String id, String name) {

		// Same replace-then-add rule as addPlate, applied to the content list.
		if (searchContentList.size() == 1) {
			searchContentList.remove(0);
		}

		AnalyticsSearchListData data = new AnalyticsSearchListData();
		data.id = id;
		data.name = name;
		searchContentList.add(data);

		searchContentListAdapter.notifyDataSetChanged();
		contentLv.removeFooterView(contentLvFooter);
	}

	public void deleteContent(int pos) {

		searchContentList.remove(pos);

		searchContentListAdapter.notifyDataSetChanged();
		contentLv.removeFooterView(contentLvFooter);
		contentLv.addFooterView(contentLvFooter);
	}

	private void addCategory(String id, String name) {
		AnalyticsSearchListData data = new AnalyticsSearchListData();
		data.id = id;
		data.name = name;
		// The current radio choice decides which category list gets the entry, so it lands in the
		// list whose page is shown.
		if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
			if (searchContentCategoryList.size() == 1) {
				searchContentCategoryList.remove(0);
			}
			searchContentCategoryList.add(data);

			searchContentCategoryListAdapter.notifyDataSetChanged();
			contentCategoryLv.removeFooterView(contentCategoryLvFooter);

		} else {
			if (searchPlateCategoryList.size() == 1) {
				searchPlateCategoryList.remove(0);
			}
			searchPlateCategoryList.add(data);

			searchPlateCategoryListAdapter.notifyDataSetChanged();
			plateCategoryLv.removeFooterView(plateCategoryLvFooter);
		}
	}

	public void deleteCategory(int pos) {

		// The same radio test as addCategory picks the list, and the footer is swapped just as in
		// deletePlate.
		if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
			searchContentCategoryList.remove(pos);
			searchContentCategoryListAdapter.notifyDataSetChanged();
			contentCategoryLv.removeFooterView(contentCategoryLvFooter);
			contentCategoryLv.addFooterView(contentCategoryLvFooter);

		} else {
			searchPlateCategoryList.remove(pos);
			searchPlateCategoryListAdapter.notifyDataSetChanged();
			plateCategoryLv.removeFooterView(plateCategoryLvFooter);
			plateCategoryLv.addFooterView(plateCategoryLvFooter);
		}
	}

	private void termSet() {

		// Previews the chosen preset period in the date fields. Example: term 3 takes the start
		// and end from getDateRfc2822StartCustom(4) and (5), appends " +0000", formats each as
		// "yyyy/MM/dd HH:mm:ss", and keeps the first 10 characters, "yyyy/MM/dd". Terms 1, 2 and 7
		// change only the start field, and the end field shows today. Term 0 blanks start and end
		// but leaves date1Tv's text unchanged. returnData recomputes these values through setDate,
		// so the start and end set here only affect the screen.
		String today = DateUtil.getDate();
		end = DateUtil.getDateRfc2822End();

		date2Tv.setText(today);

		if (term == 0) {

			start = "";
			end = "";
		} else if (term == 1) {

			start = DateUtil.getDateRfc2822StartCustom(3);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

		} else if (term == 2) {

			start = DateUtil.getDateRfc2822StartCustom(1);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

		} else if (term == 7) {

			start = DateUtil.getDateRfc2822StartCustom(2);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

		} else if (term == 3) {

			start = DateUtil.getDateRfc2822StartCustom(4);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

			end = DateUtil.getDateRfc2822StartCustom(5);
			displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", end + " +0000").substring(0, 10);
			date2Tv.setText(displayDate);

		} else if (term == 4) {

			start = DateUtil.getDateRfc2822StartCustom(8);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

			end = DateUtil.getDateRfc2822StartCustom(9);
			displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", end + " +0000").substring(0, 10);
			date2Tv.setText(displayDate);

		} else if (term == 5) {

			start = DateUtil.getDateRfc2822StartCustom(6);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

			end = DateUtil.getDateRfc2822StartCustom(7);
			displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", end + " +0000").substring(0, 10);
			date2Tv.setText(displayDate);

		} else if (term == 6) {

			start = DateUtil.getDateRfc2822StartCustom(10);
			String displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", start + " +0000").substring(0, 10);
			date1Tv.setText(displayDate);

			end = DateUtil.getDateRfc2822StartCustom(11);
			displayDate = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", end + " +0000").substring(0, 10);
			date2Tv.setText(displayDate);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// OK validates and returns the criteria. The other cases switch tabs or open the calendar.
		case R.id.search_ok_bt:

			returnData();
			break;

		case R.id.ana_search_select_bt:

			anaSearchSelectBt.setTextColor(ContextCompat.getColor(this, R.color.sp_red));
			anaSearchCategoryBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchKeywordBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));

			anaSearchSelectUl.setVisibility(View.VISIBLE);
			anaSearchCategoryUl.setVisibility(View.INVISIBLE);
			anaSearchKeywordUl.setVisibility(View.INVISIBLE);

			// The select tab sets searchType from the radio group: 0 for content and 1 for plate.
			// closeKeyboard hides the keyboard in case the keyword field had focus.
			if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
				searchDataVf.setDisplayedChild(VF_PAGE_CONTENT);
				searchType = 0;

			} else if (contentPlateRg.getCheckedRadioButtonId() == R.id.plate_rb) {
				searchDataVf.setDisplayedChild(VF_PAGE_PLATE);
				searchType = 1;
			}

			closeKeyboard(keywordEt);

			break;

		case R.id.ana_search_category_bt:

			// Category mode is searchType 2 whatever the radio says. The radio only decides which
			// category page and list are used.
			searchType = 2;

			anaSearchSelectBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));
			anaSearchCategoryBt.setTextColor(ContextCompat.getColor(this, R.color.sp_red));
			anaSearchKeywordBt.setTextColor(ContextCompat.getColor(this, R.color.black_30));

			anaSearchSelectUl.setVisibility(View.INVISIBLE);
			anaSearchCategoryUl.setVisibility(View.VISIBLE);
			anaSearchKeywordUl.setVisibility(View.INVISIBLE);

			if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
				searchDataVf.setDisplayedChild(VF_PAGE_CONTENT_CATEGORY);

			} else {
				searchDataVf.setDisplayedChild(VF_PAGE_PLATE_CATEGORY);
			}

			closeKeyboard(keywordEt);

			break;

		case R.id.ana_search_keyword_bt:
			showToast("Coming Soon");
			break;

		case R.id.ana_date1_tv:
			// The calendar mode selects the field that the dialog reads from and writes back to: 0
			// for date1Tv, 1 for date2Tv and 2 for date3Tv.
			showCalendarDailog(0);
			break;

		case R.id.ana_date2_tv:
			showCalendarDailog(1);
			break;

		case R.id.ana_date3_tv:
			showCalendarDailog(2);
			break;
		}
	}

	private boolean searchCheck() {

		// Used for the custom range, term 8. Both fields must be non-blank, and the start must not
		// be after the end.
		String date1 = date1Tv.getText().toString();
		String date2 = date2Tv.getText().toString();

		if (TextUtil.stringIsNullOrBlank(date1) || TextUtil.stringIsNullOrBlank(date2)) {
			showToast(R.string.error_date_2);
			return false;
		}

		// Stripping the slashes turns yyyy/MM/dd into the eight-digit yyyyMMdd, so numeric order
		// matches calendar order and equal days pass. Text other than digits and slashes would
		// make parseInt throw.
		int d1 = Integer.parseInt(date1.replace("/", ""));
		int d2 = Integer.parseInt(date2.replace("/", ""));

		if (d1 > d2) {
			showToast(R.string.error_date_2);
			return false;
		}

		// On success, the RFC 2822 strings come from DateUtil for the start day and the end day,
		// and the plain dates are kept for display.
		startRfc2822 = DateUtil.getDateRfc2822Start(date1);
		endRfc2822 = DateUtil.getDateRfc2822End(date2);

		start = date1;
		end = date2;

		return true;
	}

	// 単日
	private boolean searchCheck2() {

		// Used for a single day, term 9. The one date in date3Tv gives both bounds, with the
		// start-of-day and end-of-day RFC forms taken from DateUtil. It always returns true.
		String date1 = date3Tv.getText().toString();
		startRfc2822 = DateUtil.getDateRfc2822Start(date1);
		endRfc2822 = DateUtil.getDateRfc2822End(date1);

		start = date1;
		end = date1;

		return true;
	}

	private void showCalendarDailog(final int dateMode) {
		// Guards against stacking a second calendar dialog while one is already open.
		if (calDialog != null && calDialog.isShowing()) {
			return;
		}

		String argDate = "";

		if (dateMode == 0) {
			argDate = date1Tv.getText().toString();
		} else if (dateMode == 1) {
			argDate = date2Tv.getText().toString();
		} else {
			argDate = date3Tv.getText().toString();
		}

		// The dialog is seeded from the current text. A blank field is seeded with today.
		if (TextUtil.stringIsNullOrBlank(argDate)) {
			argDate = DateUtil.getDate();
		}

		calDialog = new NewCalendarDialog(this, argDate);

		// The dialog's OK writes getDay back to whichever field opened it. No range check happens
		// until searchCheck runs.
		View v = calDialog.findViewById(R.id.d_ok_btn);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String date = calDialog.getDay();

				if (dateMode == 0) {
					date1Tv.setText(date);
				} else if (dateMode == 1) {
					date2Tv.setText(date);
				} else {
					date3Tv.setText(date);
				}

				calDialog.dismiss();
			}
		});

		calDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds no items of its own, and returns true so the menu is shown.
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the up arrow acts: it finishes with no result set. The method returns true for
		// every item.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}

	private void returnData() {

		// Order matters here. The type is taken from the radio group, the date bounds come from
		// the term, then the target and the detail filters are added. Any failed check returns
		// early, which leaves the activity open with no result set.
		Intent i = new Intent();
		Bundle bundle = new Bundle();

		if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
			type = "1";
		} else if (contentPlateRg.getCheckedRadioButtonId() == R.id.plate_rb) {
			type = "0";
		}

		bundle.putString("TYPE", type);

		// Term 8 goes through searchCheck and term 9 through searchCheck2. Every other term gets
		// its dates from setDate.
		if (term == 8) {
			if (!searchCheck()) {
				return;
			}
		} else if (term == 9) {
			if (!searchCheck2()) {
				return;
			}
		} else {
			setDate();
		}

		bundle.putInt("ANALYTICS_TERM_ID", term);
		bundle.putString("START_DATE", start);
		bundle.putString("END_DATE", end);
		bundle.putString("START_DATE_RFC2822", startRfc2822);
		bundle.putString("END_DATE_RFC2822", endRfc2822);

		// For the select tab, searchType is derived again from the radio group, so choosing plate
		// after content sends 1. ID and NAME are sent only when the matching list has an entry.
		if (searchType == 0 || searchType == 1) {
			if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {
				searchType = 0;

				if (searchContentList != null && searchContentList.size() > 0) {
					bundle.putString("ID", searchContentList.get(0).id);
					bundle.putString("NAME", searchContentList.get(0).name);
					bundle.putString("TAG", "");
					bundle.putString("KEYWORD", "");
				}

			} else if (contentPlateRg.getCheckedRadioButtonId() == R.id.plate_rb) {
				searchType = 1;

				if (searchPlateList != null && searchPlateList.size() > 0) {
					bundle.putString("ID", searchPlateList.get(0).id);
					bundle.putString("NAME", searchPlateList.get(0).name);
					bundle.putString("TAG", searchPlateList.get(0).tag);
					bundle.putString("KEYWORD", "");
				}
			}

		} else if (searchType == 2) {
			// Category results send an empty ID together with LABEL_ID and LABEL, taken from the
			// list that belongs to the current radio choice.
			if (contentPlateRg.getCheckedRadioButtonId() == R.id.content_rb) {

				if (searchContentCategoryList != null && searchContentCategoryList.size() > 0) {
					bundle.putString("ID", "");
					bundle.putString("LABEL_ID", searchContentCategoryList.get(0).id);
					bundle.putString("LABEL", searchContentCategoryList.get(0).name);
					bundle.putString("TAG", "");
					bundle.putString("KEYWORD", "");
				}

			} else {

				if (searchPlateCategoryList != null && searchPlateCategoryList.size() > 0) {
					bundle.putString("ID", "");
					bundle.putString("LABEL_ID", searchPlateCategoryList.get(0).id);
					bundle.putString("LABEL", searchPlateCategoryList.get(0).name);
					bundle.putString("TAG", "");
					bundle.putString("KEYWORD", "");
				}
			}

		} else if (searchType == 3) {
			// Keyword keys are added only when the text is non-blank, and SEARCH_TYPE stays 3
			// either way.
			String keyword = TextUtil.getEditTextToString(keywordEt);

			if (!TextUtil.stringIsNullOrBlank(keyword)) {

				bundle.putString("ID", "");
				bundle.putString("NAME", "");
				bundle.putString("TAG", "");
				bundle.putString("KEYWORD", keyword);
			}
		}

		bundle.putInt("SEARCH_TYPE", searchType);

		// ▼▼▼▼ 詳細検索設定部 ▼▼▼▼

		String state_os = getCbState(checkId_OS);
		// At least one OS box and at least one user box must be checked, or a toast is shown and
		// nothing is returned. The type list may be empty, and it is always "" when the type card
		// is hidden.
		if (TextUtil.stringIsNullOrBlank(state_os)) {
			showToast(R.string.alert_check_os);
			return;
		}
		bundle.putString("SEARCH_DETAIL_OPTION_OS", state_os);

		String state_uu = getCbState(checkId_UU);
		if (TextUtil.stringIsNullOrBlank(state_uu)) {
			showToast(R.string.alert_check_uu);
			return;
		}
		bundle.putString("SEARCH_DETAIL_OPTION_UU", state_uu);

		String state_at = getCbState(checkId_AT);
		bundle.putString("SEARCH_DETAIL_OPTION_AT", state_at);

		// ▲▲▲▲ 詳細検索設定部 ▲▲▲▲

		i.putExtras(bundle);

		// RESULT_OK with this Intent is the only way results leave the screen. Back and up finish
		// without them.
		setResult(RESULT_OK, i);

		finish();
	}

	private String getCbState(int viewId) {
		// Joins the checked options into a comma list without a trailing comma. For example,
		// Android and Other checked gives "a,o", and both user boxes give "new,rep". A selector
		// that is not known, or no checked box, gives "".
		String states = "";
		if (viewId == checkId_OS) {
			// OSタイプ
			if (osTypeAndroidCb.isChecked()) {
				states = "a";
			}
			if (osTypeIosCb.isChecked()) {
				if (!"".equals(states)) {
					states = states.concat(",");
				}
				states = states.concat("i");
			}
			if (osTypeOtherCb.isChecked()) {
				if (!"".equals(states)) {
					states = states.concat(",");
				}
				states = states.concat("o");
			}

		} else if (viewId == checkId_AT) {
			// タイプ
			if (typeCbsLay != null) {
				// Only CheckBox children count, and their label text is used as the value, in
				// layout order.
				for (int i = 0; i < typeCbsLay.getChildCount(); i++) {
					View view = typeCbsLay.getChildAt(i);

					if (view instanceof CheckBox) {
						CheckBox cb = (CheckBox) view;

						if (cb.isChecked()) {
							if (!"".equals(states)) {
								states = states.concat(",");
							}
							states = states.concat(cb.getText().toString());
						}
					}
				}
			}

		} else if (viewId == checkId_UU) {
			// ユーザ属性
			if (userNewCb.isChecked()) {
				states = "new";
			}
			if (userRepCb.isChecked()) {
				if (!"".equals(states)) {
					states = states.concat(",");
				}
				states = states.concat("rep");
			}
		}
		return states;
	}

	private void setDate() {

		// Computes the returned bounds for the preset terms, the same way termSet previews them.
		// end and endRfc2822 default to today. Terms 1, 2 and 7 set only the start, and terms 3–6
		// replace both bounds from getDateRfc2822StartCustom. Term 0 blanks both RFC strings,
		// keeps start as it is and sets end to today.
		String today = DateUtil.getDate();
		endRfc2822 = DateUtil.getDateRfc2822End();

		end = today;

		if (term == 0) {
			startRfc2822 = "";
			endRfc2822 = "";
		} else if (term == 1) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(3);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);
		} else if (term == 2) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(1);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);
		} else if (term == 7) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(2);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);
		} else if (term == 3) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(4);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);

			endRfc2822 = DateUtil.getDateRfc2822StartCustom(5);
			end = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endRfc2822 + " +0000").substring(0, 10);
		} else if (term == 4) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(8);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);

			endRfc2822 = DateUtil.getDateRfc2822StartCustom(9);
			end = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endRfc2822 + " +0000").substring(0, 10);
		} else if (term == 5) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(6);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);

			endRfc2822 = DateUtil.getDateRfc2822StartCustom(7);
			end = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endRfc2822 + " +0000").substring(0, 10);
		} else if (term == 6) {

			startRfc2822 = DateUtil.getDateRfc2822StartCustom(10);
			start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822 + " +0000").substring(0, 10);

			endRfc2822 = DateUtil.getDateRfc2822StartCustom(11);
			end = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endRfc2822 + " +0000").substring(0, 10);
		}
	}

	@Override
	public void onResume() {

		// The NFC and history checks use state from BaseCustomActivity. Foreground dispatch is
		// enabled only when an NFC adapter exists.
		super.onResume();

		if (fromHistoryCheck()) {
			return;
		}

		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		String readData = TempData.readData;

		// A scan left in TempData is used once: both fields are cleared before use. It becomes the
		// plate selection only in plate mode (searchType 1), stored with id "1", the scan_plate
		// name and the tag id taken from the read data. In any other mode the scan is dropped.
		if (!TextUtil.stringIsNullOrBlank(readData)) {
			TempData.readData = "";
			TempData.readUid = "";

			if (searchType == 1) {

				if (searchPlateList.size() != 0) {
					searchPlateList.remove(0);
				}

				addPlate("1", getString(R.string.scan_plate), Util.getTagId(readData));
				plateLv.removeFooterView(plateLvFooter);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes without setResult, so the caller gets RESULT_CANCELED. Other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}

		return false;
	}
}
