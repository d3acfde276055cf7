/*
 * A bottom-up dialog that shows the current user's browsing history and hands the user's pick back
 * through HistoryListener. createHistoryLayout stacks a title, a tag strip of recently viewed
 * categories, a section title and a list into one MergeAdapter. type "1" fills the list with
 * contents and any other value fills it with tags. The history is read from CommonPrefs JSON keyed
 * by user ID, turned into a comma-joined ID string, and sent to ApiBookmark (request code 340) or
 * ApiTag (200). callback then rebuilds the shared backing list in history order and refreshes the
 * adapters. A tap on a label, content or tag calls the listener and then dismisses the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.HistoryContentData;
import jp.co.fenrator.smartplate.base.model.HistoryTagData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListAdapter;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.tag.TagListActivity;
import jp.co.fenrator.smartplate.tag.TagListAdapter;

/**
 * 閲覧履歴を表示するdialog
 */
public class HistoryDialog extends BaseDialog implements ApiCallback {

	/**
	 * "1" selects content mode; every other value, null included, selects tag mode.
	 */
	private String type;
	private CustomTagView tagGroup;
	private ListView historyLv;

	/**
	 * Holds label IDs parallel to the tags in tagGroup, so a tag's position in the strip is its
	 * index here. Both are appended together in createHistoryLayout.
	 */
	private List<String> categoryList =  new ArrayList<String>();
	public HistoryListener listener;
	private ProgressBar progressBar;

	private MergeAdapter mergeAdapter;
	private ContentListAdapter contentListAdapter;
	private TagListAdapter tagListAdapter;


	private String searchOrder = "cdate";
	private String searchDirection = "descend";
	private String firstOffset = "0";
	/**
	 * Page size sent to the content list API, always the string "10".
	 */
	private String number = String.valueOf(10);
	/**
	 * Comma-joined tag IDs built in getTag. createTagList splits it again to keep history order.
	 */
	private String searchPlateIds;
	/**
	 * Comma-joined content IDs built in getContent, used both as the API filter and to order the
	 * results in createContentList.
	 */
	private String searchContentIds;

	private ApiTag apiTag;
	private ApiBookmark apiBookmark;

	/**
	 * Backing list shared with contentListAdapter. createContentList clears and refills it in
	 * place, so the adapter sees new rows after notifyDataSetChanged.
	 */
	private List<ContentPlateCommonData> cpCommonDataList = new ArrayList<ContentPlateCommonData>();


	// コンテンツ選択画面からもどってくるrequestCode
	private final int REQ_CODE_SELECT_BOOKMARK = 3013;
	// タグ選択画面からもどってくるrequestCode
	private final int REQ_CODE_SELECT_TAG = 3014;
	// プレート登録画面からもどってくるrequestCode
	private int REQ_CODE_PLATE_EDIT = 9090;


	/**
	 * Backing list shared with tagListAdapter, refilled in place by createTagList.
	 */
	private List<TagCommonData> tagCommonDataList = new ArrayList<TagCommonData>();
	private boolean isContentSelect = false;
	private boolean tagSelectMode = false;
	private boolean contentSelectMode = false;

	/**
	 * コンストラクタ
	 * @param context
	 * @param type 
	 * @param listener
	 */
	public HistoryDialog(Context context, String type, HistoryListener listener) {
		super(context, MODE_BOTTOM_UP);
		this.context = context;
		
		// Must come before setContentView, because Android rejects feature requests once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search_history);
		this.type = type;
		this.listener = listener;
		
		// findViews has to run before createHistoryLayout, which sets an adapter on historyLv and
		// uses progressBar through getContent or getTag.
		findViews();
		
		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		createHistoryLayout();
		
	}
	
	/**
	 * 画面部品を取得する
	 */
	private void findViews() {
		
		// リスト
		historyLv = (ListView) findViewById(android.R.id.list);
		historyLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Only rows from the content or tag adapters hold these types. The header rows
					// match neither branch, so tapping them does nothing.
					if (parent.getAdapter().getItem(position) instanceof ContentPlateCommonData) {
						// コンテンツ
						ContentPlateCommonData data = (ContentPlateCommonData) parent.getAdapter().getItem(position);
						returnContent(data);
						
					} else if (parent.getAdapter().getItem(position) instanceof TagCommonData) {
						// タグ
						TagCommonData data = (TagCommonData) parent.getAdapter().getItem(position);
						returnTag(data);
					}
				} catch (Exception e) {
					showToast(R.string.error_no_data);
				}

			}
		});
		progressBar = (ProgressBar) findViewById(R.id.p_bar);
	}
	
	

	/**
	 * 履歴画面のレイアウトを作成する
	 */
	private void createHistoryLayout() {
   	 	
		// 最基底のレイアウトを取得
		mergeAdapter = new MergeAdapter();
		View titlView = getLayoutInflater().inflate(R.layout.common_title_text, null);
		TextView tv = (TextView) titlView.findViewById(android.R.id.text1);
		tv.setText(R.string.recently_viewed_category);
		
		// Section order in the list: category title, tag strip, recent-contents or recent-tags
		// title, then the data rows.
		mergeAdapter.addView(titlView);
		
		View historyTagView = getLayoutInflater().inflate(R.layout.history_tag_view, null);
		
		// カテゴリ
		tagGroup = (CustomTagView) historyTagView.findViewById(R.id.tag_group);
		tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {

			@Override
			public void onTagClick(Tag tag, int position) {
				// position indexes categoryList, which was filled in the same order as the tags
				// were added.
				String labelId = categoryList.get(position);
				String labelName = tag.text;
				
				// 戻す
				returnLabel(labelId, labelName);
			}
		});
		
		tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {

			@Override
			public void onTagDeleted(TagView view, Tag tag, int position) {

			}
		});

		// ロングクリックイベントを設定
		tagGroup.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {

			@Override
			public void onTagLongClick(Tag tag, int position) {
			}
		});
		
		mergeAdapter.addView(historyTagView);
		
		// 最近見たコンテンツ・最近見たタグのタイトル
		View contentTitleView = getLayoutInflater().inflate(R.layout.common_title_text, null);
		if ("1".equals(type)) {
			TextView contentTv = (TextView) contentTitleView .findViewById(android.R.id.text1);
			contentTv.setText(R.string.recently_viewed_content);
			
			mergeAdapter.addView(contentTitleView);
			
			contentListAdapter = new ContentListAdapter(
					context, 0, cpCommonDataList, true);
			
			mergeAdapter.addAdapter(contentListAdapter);
			contentListAdapter.notifyDataSetChanged();
			
			
			// 全て反映
			historyLv.setAdapter(mergeAdapter);

			// 履歴をとってくる
			Gson gson = new Gson();
			String searchHistoryAll = CommonPrefs.getContentSearchHistoryAll();
			
			// An empty preference only shows a toast. Gson parses an empty string to null, so the
			// null check below then returns before any API call.
			if ("".equals(searchHistoryAll)) {
				showToast(R.string.error_no_data);
			}

			HistoryContentData allHist = gson.fromJson(searchHistoryAll, HistoryContentData.class);
			if (allHist == null) {
				return;
			}
			
			try {
				// The history holds data for several users and is keyed by user ID. Only the
				// current user's entries are shown.
				HistoryContentData.Hist histDaTa = allHist.histDataHm.get(CommonPrefs.getUserId());
				if (histDaTa == null) {
					return;
				}
				// Each category adds one tag and one ID in the same step, which keeps categoryList
				// aligned with tag positions.
				for (int labelId : histDaTa.categoryHm.keySet()) {
					String labelName = histDaTa.categoryHm.get(labelId);
					Tag tag = Util.getDefaultTag(context, labelName);
					tagGroup.addTag(tag);
					categoryList.add(String.valueOf(labelId));
				}
			} catch (Exception e) {
				
			}
			
			// 履歴のコンテンツを取得
			getContent();
			
		} else {
			
			TextView tagTv = (TextView) contentTitleView .findViewById(android.R.id.text1);
			tagTv.setText(R.string.recently_viewed_tag);
			
			mergeAdapter.addView(contentTitleView);
			
			tagListAdapter = new TagListAdapter(
					context, 0, tagCommonDataList, 
					R.layout.taglist_row_home);
			
			mergeAdapter.addAdapter(tagListAdapter);
			tagListAdapter.notifyDataSetChanged();
			
			// 全て反映
			historyLv.setAdapter(mergeAdapter);
			
			// 履歴をとってくる
			Gson gson = new Gson();
			// Tag mode reads its categories from the tag history preference instead.
			String searchHistoryAll = CommonPrefs.getTagSearchHistoryAll();
			
			if ("".equals(searchHistoryAll)) {
				showToast(R.string.error_no_data);
			}

			HistoryTagData allHist = gson.fromJson(searchHistoryAll, HistoryTagData.class);
			if (allHist == null) {
				return;
			}
			
			try {
				HistoryTagData.Hist histDaTa = allHist.histDataHm.get(CommonPrefs.getUserId());
				if (histDaTa == null) {
					return;
				}
				for (int labelId : histDaTa.categoryHm.keySet()) {
					String labelName = histDaTa.categoryHm.get(labelId);
					Tag tag = Util.getDefaultTag(context, labelName);
					tagGroup.addTag(tag);
					categoryList.add(String.valueOf(labelId));
				}
			} catch (Exception e) {
				
			}
			
			// 履歴のタグを取得
			getTag();
		} 
		
	}
	
	/**
	 * タグサーチ
	 */
	private void getTag() {
		// Without a network the method returns quietly: no progress bar and no toast.
		if (!NetworkUtil.isNetworkConnected(context)){
			return;
		}
		// The fetch is skipped while the hosting activity reports apiBookmark as still running.
		// Only these two activity types are checked.
		if (context instanceof ContentListActivity) {
			if (((ContentListActivity) context).isApiRunning(apiBookmark)) {
				return;
			}
		} else if (context instanceof TagListActivity ) {
			if (((TagListActivity) context).isApiRunning(apiBookmark)) {
				return;
			}
		}
		
		progressBar.setVisibility(View.VISIBLE);
		
		//Preference から履歴を取得
		String searchHistoryAll = CommonPrefs.getTagSearchHistoryAll();
		Gson gson = new Gson();
		
		if (!"".equals(searchHistoryAll)) {
			HistoryTagData allHist = gson.fromJson(searchHistoryAll, HistoryTagData.class);
			if (allHist == null) {
				return;
			}
			
			try {
				HistoryTagData.Hist histDaTa = allHist.histDataHm.get(CommonPrefs.getUserId());
				if (histDaTa == null) {
					return;
				}
				// Appends each history tag ID. For example, keys "7" then "12" give "7,12". The
				// date values are read but not used.
				for (String tagId : histDaTa.tagHm.keySet()) {
					String date = histDaTa.tagHm.get(tagId);
					if (TextUtil.stringIsNullOrBlank(searchPlateIds)) {
						searchPlateIds = String.valueOf(tagId);
					} else {
						searchPlateIds += "," + tagId;
					}
				}
			} catch (Exception e) {
				
			}
		}

		// When there is nothing to look up, the spinner is hidden and no request is sent.
		if (TextUtil.stringIsNullOrBlank(searchPlateIds)) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		
		// 実際にAPIを叩く
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
			params.setDataTagGetHome(
					"0",
					"",
					"",
					searchPlateIds,
					"",
					"",
					"",
					"",
					"");
			// Request code 200 is the value callback uses to route the response to the tag branch.
			this.apiTag = new ApiTag(context, 200, this, 200, params);
			this.apiTag.execute();
		
	}
	
	/**
	 * Content counterpart of getTag. It collects the content IDs from the content history and
	 * requests them through ApiBookmark.
	 */
	private void getContent() {
		if (!NetworkUtil.isNetworkConnected(context)){
			return;
		}
		if (context instanceof ContentListActivity) {
			if (((ContentListActivity) context).isApiRunning(apiBookmark)) {
				return;
			}
		} else if (context instanceof TagListActivity ) {
			if (((TagListActivity) context).isApiRunning(apiBookmark)) {
				return;
			}
		}
		
		progressBar.setVisibility(View.VISIBLE);
		
		//Preference から履歴を取得
		String searchHistoryAll = CommonPrefs.getContentSearchHistoryAll();
		Gson gson = new Gson();
		
		if (!"".equals(searchHistoryAll)) {
			HistoryContentData allHist = gson.fromJson(searchHistoryAll, HistoryContentData.class);
			if (allHist == null) {
				return;
			}
			
			try {
				HistoryContentData.Hist histDaTa = allHist.histDataHm.get(CommonPrefs.getUserId());
				if (histDaTa == null) {
					return;
				}
				for (int contentId : histDaTa.contentHm.keySet()) {
					String date = histDaTa.contentHm.get(contentId);
					if (TextUtil.stringIsNullOrBlank(searchContentIds)) {
						searchContentIds = String.valueOf(contentId);
					} else {
						// For example, content keys 3 and 8 produce "3,8", which is sent as the ID
						// filter together with offset "0", page size "10" and cdate descending
						// order.
						searchContentIds += "," + String.valueOf(contentId);
					}
				}
			} catch (Exception e) {
				
			}
		}

		if (TextUtil.stringIsNullOrBlank(searchContentIds)) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		
		// 実際にAPIを叩く
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataContentListGet(
				"0",
				"",
				firstOffset, 
				number, 
				searchOrder, 
				searchDirection, 
				searchContentIds);
		// Request code 340 is the value callback checks to treat the response as content data.
		this.apiBookmark = new ApiBookmark(context, 340, this, 340, params);
		this.apiBookmark.execute();
	}
	
	

	@Override
	public void callback(int statusCode, int requestCode, Object data) {

		if (requestCode == 340) {
			if(data == null){
				showToast(R.string.error_get_data);
			}else if (data instanceof ContentListData) {
				ContentListData contentListData = (ContentListData) data;
				try {
					if ("0".equals(Integer.toString(contentListData.status.getCode())) && contentListData.contents != null 
							&& contentListData.contents.size() != 0) {
						createContentList(contentListData);
						// Both adapters need notifying: the inner one for its rows, and the
						// MergeAdapter so the ListView recounts all sections.
						contentListAdapter.notifyDataSetChanged();
						mergeAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					showToast(R.string.error_get_data);
				}

			}else if(data instanceof ErrorData){
				showToast(((ErrorData) data).getMessage());
			}
		} else if(requestCode == 200) {
			// Clears the finished tag request. apiBookmark is not cleared in the content branch.
			this.apiTag = null;
			if(data == null){
				showToast(R.string.error_get_data);
			}else if (data instanceof TagGetData) {
				TagGetData tagGetData = (TagGetData) data;
				try {
					if ("0".equals(Integer.toString(tagGetData.status.getCode())) && tagGetData.tags != null 
							&& tagGetData.tags.size() != 0) {
						createTagList(tagGetData);
						tagListAdapter.notifyDataSetChanged();
						mergeAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					showToast(R.string.error_get_data);
				}

			} else if (data instanceof ErrorData) {
				showToast(((ErrorData) data).getMessage());
			}
		} 
		// Runs after every response, whatever the request code or outcome, so the spinner always
		// stops.
		progressBar.setVisibility(View.GONE);
	}


	/**
	 * Keeps the history order of searchPlateIds, not the server's order. For example, IDs "5,2"
	 * with a server reply of [2,5] give rows 5 then 2. A server entry matching several history IDs
	 * is added once per match.
	 */
	private void createTagList(TagGetData tagGetData) {
		tagCommonDataList.clear();
		
		if (tagGetData.tags == null || tagGetData.tags.size() == 0) {
			return;
		}
		
		String[] tagIds = searchPlateIds.split(",");
		for (int i = 0; i < tagIds.length; i++) {
			String tagId = tagIds[i];
			for (int j = 0; j < tagGetData.tags.size(); j++) {
				String getTagId = tagGetData.tags.get(j).getTag();
				if (tagId.equals(getTagId)) {
					TagCommonData data = new TagCommonData();
					// 種別: タグ
					data.setKind(2);
					data.setTid(tagGetData.tags.get(j).getId());
					data.setName(tagGetData.tags.get(j).getName());
					data.setTag(getTagId);
					data.setIcon(tagGetData.tags.get(j).getIcon());
					data.setCdate(tagGetData.tags.get(j).getCdate());
					
					tagCommonDataList.add(data);
					
				}
			}
		}
	}

	
	/**
	 * Same ordering rule as createTagList. Server IDs are converted to strings and compared with
	 * each entry of searchContentIds, so "3,8" against a reply of [8,3] gives rows 3 then 8.
	 */
	private void createContentList(ContentListData contentListData) {
		cpCommonDataList.clear();
		
		if (contentListData.contents == null || contentListData.contents.size() == 0) {
			return;
		}
		
		String[] contentIds = searchContentIds.split(",");
		for (int i = 0; i < contentIds.length; i++) {
			String contentId = contentIds[i];
			for (int j = 0; j < contentListData.contents.size(); j++) {
				String getContentId = String.valueOf(contentListData.contents.get(j).id);
				if (contentId.equals(getContentId)) {
					
					ContentPlateCommonData data = new ContentPlateCommonData();
					// 種別: コンテンツ
					data.setKind(1);
					data.setCid(contentListData.contents.get(j).id);
					data.setName(contentListData.contents.get(j).name);
					data.setType(contentListData.contents.get(j).type);
					data.setThumbnail(contentListData.contents.get(j).image);
					data.setUrl(contentListData.contents.get(j).url);
					
					cpCommonDataList.add(data);
				}
			}
		}
		
	}
	
	/**
	 * 戻すカテゴリを設定
	 */
	public void returnLabel(String labelId, String labelName) {
		// The listener is called before dismiss, so the caller gets the choice while the dialog is
		// still open.
		listener.returnLabel(labelId, labelName);
		dismiss();
	}

	/**
	 * 戻すタグを設定
	 */
	public void returnTag(TagCommonData data) {
		listener.returnTag(data);
		dismiss();
	}
	
	/**
	 * 戻すコンテントを設定
	 */
	public void returnContent(ContentPlateCommonData data) {
		listener.returnContent(data);
		dismiss();
	}
	
	
	   /**
	    * Implemented by the caller to receive a category label, a tag or a content. Exactly one of
	    * its methods is called for each pick.
	    */
	   public interface HistoryListener {
		   public abstract void returnLabel(String labelId, String labelName);
		   public abstract void returnTag(TagCommonData tagData);
		   public abstract void returnContent(ContentPlateCommonData contentData);
	   }
}
