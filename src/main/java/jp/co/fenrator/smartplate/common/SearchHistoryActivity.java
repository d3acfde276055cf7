/*
 * Shows the user's recently viewed bookmarks (when the TYPE extra is "1") or recently viewed tags
 * (any other TYPE), built from history JSON stored in CommonPrefs under the current user ID.
 * onCreate reads the launch extras and binds the views. It then builds one ListView from a
 * MergeAdapter that holds a title, a row of category tags, a second title and a list adapter. The
 * stored IDs are joined into a comma list and sent to ApiBookmark or ApiTag, and callback routes
 * the reply by request code (340 or 200) and fills the list in stored-ID order. Taps open detail
 * or list screens; in the selection modes, a pick returned from those screens is passed back to
 * this screen's caller.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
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
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListAdapter;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListActivity;
import jp.co.fenrator.smartplate.tag.TagListAdapter;

public class SearchHistoryActivity extends BaseCustomActivity implements ApiCallback {
	
	private ListView historyLv;
	private MergeAdapter mergeAdapter;

	
	/**
	 * Set from the TYPE extra: "1" selects bookmark history and any other value selects tag
	 * history, though goList acts only on "1" or "0".
	 */
	private String type;
	
	private ApiBookmark apiBookmark;
	private ApiTag apiTag;

	//カテゴリリスト
	private CustomTagView tagGroup;
	/**
	 * Category IDs kept in the same order as the tags added to tagGroup, so a clicked tag's
	 * position indexes its ID here.
	 */
	private List<String> categoryList = new ArrayList<String>();
	
	private ProgressBar progressBar;

	private String searchOrder = "cdate";			//検索対象
	private String searchDirection = "descend";		//検索順
	private String firstOffset = "0";					//開始位置
	private String number = String.valueOf(10);		//取得件数

	private ContentListAdapter contentListAdapter;		//ブックマークリストアダプタ
	private TagListAdapter tagListAdapter;				//タグリストアダプタ
	
	/**
	 * Comma-joined stored tag identifiers built by getTag; for example, keys "a" and "b" give
	 * "a,b". This order also sets the order of rows in createTagList.
	 */
	private String searchPlateIds;			//検索タグID

	/**
	 * Comma-joined stored bookmark IDs built by getContent; for example, keys 5 and 12 give
	 * "5,12". This order also sets the row order in createContentList.
	 */
	private String searchContentIds;		//検索ブックマークID

	/**
	 * Backing list shared with contentListAdapter; createContentList clears and refills this same
	 * list so the adapter sees the new rows.
	 */
	private List<ContentPlateCommonData> cpCommonDataList = new ArrayList<ContentPlateCommonData>();
	
	//インテント時チェック用
	private final int REQ_CODE_SELECT_BOOKMARK = 3013;
	private final int REQ_CODE_SELECT_TAG = 3014;
	private int REQ_CODE_PLATE_EDIT = 9090;

	/**
	 * Backing list shared with tagListAdapter; createTagList clears and refills it in place.
	 */
	private List<TagCommonData> tagCommonDataList = new ArrayList<TagCommonData>();

	/**
	 * All three flags come from launch extras; wherever both could apply, isContentSelect is
	 * checked before contentSelectMode.
	 */
	private boolean isContentSelect = false;	//ブックマーク選択フラグ
	private boolean tagSelectMode = false;		//タグ選択フラグ
	private boolean contentSelectMode = false;	//ブックマーク選択フラグ

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();
        // getIntentInfo must run before findViews because the toolbar title depends on type.
        getIntentInfo();
        setContentView(R.layout.search_history);
        // findViews must come before createHistoryLayout, which uses historyLv and progressBar.
        findViews();
        setBroadcast();
        createHistoryLayout();
    }

	private void findViews() {
		
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		
		//戻るボタン表示
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        if("1".equals(type)) {
        	setActionbarTitle(R.string.recently_viewed_content);

        } else {
        	setActionbarTitle(R.string.recently_viewed_tag);

        }

        //リスト表示
		historyLv = (ListView) findViewById(android.R.id.list);

		//リストリスナー
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			//リストをクリックした時の処理
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				try
				{
					//選択したアイテムを取得
					if(parent.getAdapter().getItem(position) instanceof ContentPlateCommonData)
					{
						
						ContentPlateCommonData cpdCommonData = (ContentPlateCommonData) parent.getAdapter().getItem(position);
						goContentDetail(cpdCommonData);
					} else if(parent.getAdapter().getItem(position) instanceof TagCommonData)
					{
						TagCommonData tagCommonData = (TagCommonData) parent.getAdapter().getItem(position);
						goTagDetail(tagCommonData);
					}

				}
				catch(Exception e)
				{
					// Any exception while reading or opening the item is reported as no data.
					showToast(R.string.error_no_data);
					return;
				}
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.p_bar);
	}
	
    /**
     * Opens bookmark detail; in either selection mode it waits for a result, which
     * onActivityResult passes back up.
     */
    private void goContentDetail(final ContentPlateCommonData cpCommonData){
		
		Intent intent = new Intent(this, ContentDetailActivity.class);
		intent.putExtra("LABEL", cpCommonData.label);
		intent.putExtra("ID", String.valueOf(cpCommonData.cid));

		if (isContentSelect){
			intent.putExtra("SELECT_CONTENT", true );
			startActivityForResult(intent, REQ_CODE_SELECT_BOOKMARK);
		} else if(contentSelectMode) {
			intent.putExtra("PLATE_EDIT", true );
			startActivityForResult(intent, REQ_CODE_PLATE_EDIT);
		} else {
			startActivity(intent);
		}
    }

    /**
     * Opens tag detail, and waits for a result only in tag selection mode.
     */
    private void goTagDetail(final TagCommonData tagCommonData){

		Intent intent = new Intent(this, TagDetailActivity.class);
		intent.putExtra("LABEL", tagCommonData.label);
		intent.putExtra("ID", String.valueOf(tagCommonData.tid));

		if (tagSelectMode){
			intent.putExtra("TAG_SELECT_MODE", tagSelectMode );
			startActivityForResult(intent, REQ_CODE_SELECT_TAG);
		} else {
			startActivity(intent);
		}
    }

    /**
     * Opens the list screen filtered by the clicked category, using the same selection flags as
     * the detail navigation; type values other than "1" and "0" do nothing.
     */
    private void goList(String labelId, String label)
    {
		if ("1".equals(type)) {
			Intent intent = new Intent(this, ContentListActivity.class);
			intent.putExtra("SEARCH_KIND", "LABEL");
			intent.putExtra("LABEL", label);
			intent.putExtra("LABEL_ID", labelId);
			if (isContentSelect) {
				intent.putExtra("SELECT_CONTENT", true );
				startActivityForResult(intent, REQ_CODE_SELECT_BOOKMARK);
			} else if(contentSelectMode) {
				intent.putExtra("PLATE_EDIT", true );
				startActivityForResult(intent, REQ_CODE_PLATE_EDIT);
			} else {
				startActivity(intent);
			}
		} else if("0".equals(type)) {
			Intent intent = new Intent(this, TagListActivity.class);
			intent.putExtra("SEARCH_KIND", "LABEL");
			intent.putExtra("LABEL", label);
			intent.putExtra("LABEL_ID", labelId);
			if (tagSelectMode) {
				intent.putExtra("TAG_SELECT_MODE", tagSelectMode );
				startActivityForResult(intent, REQ_CODE_SELECT_TAG);
			} else {
				startActivity(intent);
			}
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both bookmark request codes are answered by copying only ID, URL and NAME into a new
		// result and closing this screen, so the pick reaches the activity that opened this one.
		if (requestCode == REQ_CODE_SELECT_BOOKMARK || requestCode == REQ_CODE_PLATE_EDIT) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Intent forResultIntent = new Intent();
				Bundle basket = new Bundle();
				basket.putString("ID", bundle.getString("ID"));
				basket.putString("URL", bundle.getString("URL"));
				basket.putString("NAME", bundle.getString("NAME"));
				forResultIntent.putExtras(basket);
				setResult(RESULT_OK, forResultIntent);
				finish();
			}
		} else if (requestCode == REQ_CODE_SELECT_TAG) {
			if (resultCode == RESULT_OK) {
				// Tag picks are forwarded with the child's Intent unchanged.
				setResult(RESULT_OK, data);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    private void getIntentInfo(){
        Bundle bundle = getIntent().getExtras();
        // With no extras the activity is asked to finish, but onCreate still runs its later steps
        // with type null, which takes the tag branch.
        if (bundle == null) {
        	finish();
            return;
        }
        type = bundle.getString("TYPE");
		//選択フラグが存在するなら選択フラグが渡っているので
		isContentSelect = bundle.getBoolean("SELECT_CONTENT");
        // getBoolean returns false for a missing key, so absent flags mean plain browsing.
        tagSelectMode = bundle.getBoolean("TAG_SELECT_MODE");
        contentSelectMode = bundle.getBoolean("CONTENT_SELECT_MODE");
    }

    //履歴作成
	private void createHistoryLayout() {
		//MergeAdapterの初期化
		mergeAdapter = new MergeAdapter();

		//======履歴カテゴリ
		// Title
		View vc = getLayoutInflater().inflate(R.layout.common_title_text, null);
		// Both sections start with a title view inflated from the same layout.
		TextView tc = (TextView) vc.findViewById(android.R.id.text1);
		tc.setText(R.string.recently_viewed_category);
		mergeAdapter.addView(vc);

		// Category
		vc = getLayoutInflater().inflate(R.layout.history_tag_view, null);
		// Tags are added later from the stored history, so this row shows only the current user's
		// stored categories.
		tagGroup = (CustomTagView) vc.findViewById(R.id.tag_group);
		tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				// position indexes categoryList because each tag and its ID are appended together
				// in the history loop.
				String labelId = categoryList.get(position);
				String label = tag.text;
				goList(labelId, label);
			}
		});

		// Delete and long-click get empty listeners, so those gestures do nothing.
		tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {

			@Override
			public void onTagDeleted(TagView view, Tag tag, int position) {
			}
		});

		tagGroup.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {

			@Override
			public void onTagLongClick(Tag tag, int position) {
			}
		});

		mergeAdapter.addView(vc);

		// ======Content
		// Title
        vc = getLayoutInflater().inflate(R.layout.common_title_text, null);
        if("1".equals(type)) {
        	tc = (TextView) vc.findViewById(android.R.id.text1);
        	tc.setText(R.string.recently_viewed_content);
        	mergeAdapter.addView(vc);

        	// Content
        	//リストにアイテムを追加
        	contentListAdapter = new ContentListAdapter(this, 0, cpCommonDataList, true);
        	// The list adapter is attached while still empty; callback later refills the backing
        	// list and notifies both adapters.
        	mergeAdapter.addAdapter(contentListAdapter);
        	contentListAdapter.notifyDataSetChanged();

        	//リストにセット
        	historyLv.setAdapter(mergeAdapter);

    		Gson gson = new Gson();
    		String serializedContent = CommonPrefs.getContentSearchHistoryAll();
    		// An empty stored string means there is no history: a message is shown, the screen
    		// closes, and getContent is not called.
    		if (!"".equals(serializedContent)) {
    			HistoryContentData historyData = gson.fromJson(serializedContent, HistoryContentData.class);
    			// A null parse result, or no entry for the current user, returns before
    			// getContent, leaving the list empty.
    			if (historyData == null) {
    				//Error
    				return;
    			}

    			//カテゴリ履歴生成
    			try {
    				// Exceptions in this block are swallowed, and getContent still runs
    				// afterwards.
    				HistoryContentData.Hist hist = historyData.histDataHm.get(CommonPrefs.getUserId());
    				if (hist == null) {
    					return;
    				}

    				// Each category key becomes one visible tag and one ID at the same index in
    				// categoryList.
    				for (int key : hist.categoryHm.keySet()) {
    					String text = hist.categoryHm.get(key);
    					Tag tag = Util.getDefaultTag(SearchHistoryActivity.this, text);
    					tagGroup.addTag(tag);
    					String labelId = String.valueOf(key);
    					categoryList.add(labelId);
    				}

    			} catch (Exception e) {
    			}

    		} else {
    			showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_no_data));
    			return;
    		}

        	// Reached only when the history loaded without an early return.
        	getContent();

        } else {
        	// The tag branch mirrors the bookmark branch, using HistoryTagData and the
        	// taglist_row_history row layout.
        	tc = (TextView) vc.findViewById(android.R.id.text1);
        	tc.setText(R.string.recently_viewed_tag);
        	mergeAdapter.addView(vc);

        	// Tag
        	//リストにアイテムを追加
        	tagListAdapter = new TagListAdapter(this, 0, tagCommonDataList, R.layout.taglist_row_history);
        	mergeAdapter.addAdapter(tagListAdapter);
        	tagListAdapter.notifyDataSetChanged();

        	//リストにセット
        	historyLv.setAdapter(mergeAdapter);

    		Gson gson = new Gson();
    		String serializedContent = CommonPrefs.getTagSearchHistoryAll();
    		if (!"".equals(serializedContent)) {
    			HistoryTagData historyData = gson.fromJson(serializedContent, HistoryTagData.class);
    			if (historyData == null) {
    				//Error
    				return;
    			}

    			//カテゴリ履歴生成
    			try {
    				HistoryTagData.Hist hist = historyData.histDataHm.get(CommonPrefs.getUserId());
    				if (hist == null) {
    					return;
    				}

    				for (int key : hist.categoryHm.keySet()) {
    					String text = hist.categoryHm.get(key);
    					Tag tag = Util.getDefaultTag(SearchHistoryActivity.this, text);
    					tagGroup.addTag(tag);
    					String labelId = String.valueOf(key);
    					categoryList.add(labelId);
    				}

    			} catch (Exception e) {
    			}

    		} else {
    			showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_no_data));
    			return;
    		}

        	getTag();
        }

	}

    private void getTag()
    {
		// Without a network the method returns before the progress bar is shown, leaving the list
		// empty.
		if (!NetworkUtil.isNetworkConnected(this)) {
			return;
		}

		if (isApiRunning(apiTag)) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);

        //////////////////////////////////////////////////
        //検索ID作成
        ///////////////////////////////////////////////////
        //履歴を取得
		String serializedContent = CommonPrefs.getTagSearchHistoryAll();
		Gson gson = new Gson();
		if (!"".equals(serializedContent)) {
			HistoryTagData historyData = gson.fromJson(serializedContent, HistoryTagData.class);
			if (historyData == null) {
				//Error
				return;
			}

			//タグ履歴からID取得
			try {
				HistoryTagData.Hist hist = historyData.histDataHm.get(CommonPrefs.getUserId());
				if (hist == null) {
					return;
				}

				// Only the tagHm keys are used, joined in map iteration order; for example, "a"
				// then "b" builds "a,b".
				for (String key : hist.tagHm.keySet()) {
					String value = hist.tagHm.get(key);
					//取得対象タグ
					if(TextUtil.stringIsNullOrBlank(searchPlateIds)) {
						searchPlateIds = String.valueOf(key);
					} else {
						searchPlateIds += "," + key;
					}
				}

			} catch (Exception e) {
			}
		}
        // If no IDs were collected, the spinner is hidden and no request is sent.
        if(TextUtil.stringIsNullOrBlank(searchPlateIds)) {
    		progressBar.setVisibility(View.GONE);
    		
        	//タグを取得しない
        	return;
        }

       	ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
       	// searchPlateIds is the only non-blank argument besides the leading "0".
       	params.setDataTagGetHome("0", "", "", searchPlateIds, "", "", "", "", "");

		// 200 is the value callback checks as requestCode to route the tag response.
		apiTag = new ApiTag(SearchHistoryActivity.this, 200, SearchHistoryActivity.this, 200, params);
		apiTag.execute();
    }

    private void getContent()
    {
		if (!NetworkUtil.isNetworkConnected(this)) {
			return;
		}

		if (isApiRunning(apiBookmark)) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);

        //////////////////////////////////////////////////
        //検索ID作成
        ///////////////////////////////////////////////////
        //履歴を取得
		String serializedContent = CommonPrefs.getContentSearchHistoryAll();
		Gson gson = new Gson();
		if (!"".equals(serializedContent)) {
			HistoryContentData historyData = gson.fromJson(serializedContent, HistoryContentData.class);
			if (historyData == null) {
				//Error
				return;
			}

			//ブックマーク履歴からID取得
			try {
				HistoryContentData.Hist hist = historyData.histDataHm.get(CommonPrefs.getUserId());
				if (hist == null) {
					return;
				}

				// contentHm has int keys, which are turned into text when joined; for example, 5
				// then 12 gives "5,12".
				for (int key : hist.contentHm.keySet()) {
					String value = hist.contentHm.get(key);
					//取得対象ブックマーク
					if(TextUtil.stringIsNullOrBlank(searchContentIds)) {
						searchContentIds = String.valueOf(key);
					} else {
						searchContentIds += "," + String.valueOf(key);
					}
				}

			} catch (Exception e) {
			}
		}
        if(TextUtil.stringIsNullOrBlank(searchContentIds)) {
    		progressBar.setVisibility(View.GONE);
    		
        	//ブックマークを取得しない
        	return;
        }

       	ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
    	// Requests the first page: offset 0, 10 items, sorted by cdate descending, and limited to
    	// the joined IDs.
    	params.setDataContentListGet("0", "", firstOffset, number, searchOrder, searchDirection, searchContentIds);

		// 340 is the value callback checks as requestCode to route the bookmark response.
		apiBookmark = new ApiBookmark(SearchHistoryActivity.this, 340, SearchHistoryActivity.this, 340, params);
		apiBookmark.execute();
    }

	@Override
	public void callback(int statusCode, int requestCode, Object data) {
		
		// Shared fallback message for null replies and for exceptions in either branch.
		Integer errorMessageId = R.string.error_get_data;

		if (requestCode == 340) {

			if (data == null) {
				///////////////////////////
				//正常取得できなかった場合の処理
				///////////////////////////
				showToast(errorMessageId);
			} else if (data instanceof ContentListData) {
				///////////////////////////
				//正常取得できた場合の処理
				///////////////////////////
				ContentListData responseData = (ContentListData) data;

				try {
					// Only a status code of 0 with a non-empty contents list refreshes the list;
					// any other such reply keeps the previous rows and shows nothing.
					if ("0".equals(Integer.toString(responseData.status.getCode())) && responseData.contents != null
							&& responseData.contents.size() != 0) {

						// createContentList refills the shared list, and then both adapters are
						// notified so MergeAdapter recomputes its positions.
						createContentList(responseData);
						//リストにデータを追加
						contentListAdapter.notifyDataSetChanged();
						mergeAdapter.notifyDataSetChanged();

					} else {
						///////////////////////////
						//このタイミングでデータが存在しないのは通常はありえない

					}

				} catch (Exception e) {
					showToast(errorMessageId);
				}
			} else if (data instanceof ErrorData) {
				///////////////////////////
				//サービスエラー
				///////////////////////////
				ErrorData responseData = (ErrorData) data;
				showToast(responseData.getMessage());
			}

		} else if (requestCode == 200) {
			// The stored tag task is cleared when its reply arrives; apiBookmark is not cleared on
			// its reply.
			apiTag = null;

			if (data == null) {
				///////////////////////////
				//正常取得できなかった場合の処理
				///////////////////////////
				showToast(errorMessageId);
			} else if (data instanceof TagGetData) {
				///////////////////////////
				//正常取得できた場合の処理
				///////////////////////////
				TagGetData responseData = (TagGetData) data;

				try {
					// Same rule as for bookmarks: only status 0 with a non-empty tags list
					// rebuilds the rows.
					if ("0".equals(Integer.toString(responseData.status.getCode())) && responseData.tags != null
							&& responseData.tags.size() != 0) {

						///////////////////////////////////////////////////////////////
						//リスト表示
						///////////////////////////////////////////////////////////////
						createTagList(responseData);
						//リストにデータを追加
						tagListAdapter.notifyDataSetChanged();
						mergeAdapter.notifyDataSetChanged();

					} else {
						///////////////////////////
						//このタイミングでデータが存在しないのは通常はありえない

					}

				} catch (Exception e) {
					showToast(errorMessageId);
				}
			} else if (data instanceof ErrorData) {
				///////////////////////////
				//サービスエラー
				///////////////////////////
				ErrorData responseData = (ErrorData) data;
				showToast(responseData.getMessage());
				
			}

		}	
		// Runs for any requestCode, so the progress bar is hidden even for failed or unknown replies.
		progressBar.setVisibility(View.GONE);
	}

    private void showErrorDialog(String message, String errorCode) {

		// The message gets a second line, formatted from the error_code string with the given
		// code.
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "\n" + getString(R.string.error_code, errorCode), true);
		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btn.setText(R.string.retry);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				showToast("TODO");
				
			}
		});
		mDialog.show();
    }

	/////////////////////////////////////////////////////////////
	/*
	 * タグリスト
	 */
	/////////////////////////////////////////////////////////////
	//リスト作成
	private void createTagList(TagGetData responseData) {
		//前回のデータは削除
		tagCommonDataList.clear();

		//正常にデータが取れている場合
		if(responseData.tags == null || responseData.tags.size() == 0 ) {
			// An empty reply clears the old rows and returns, leaving the list empty.
			return;
		}
		//TAG設定
		//タグIDを一つずつ取り出して
		String[] sikibetuIDs = searchPlateIds.split(",");
		// Rows follow the order of searchPlateIds, not the reply: stored "b,a" with reply tags a
		// then b gives rows b, a. Identifiers missing from the reply add no row, and each repeated
		// match adds another row.
		for (int i=0; i<sikibetuIDs.length; i++) {
			//タグIDを確認
			String searchId =  sikibetuIDs[i];
			//取得したデータを検索
			for (int j=0; j<responseData.tags.size(); j++) {

    			// Matching uses the tag identifier from getTag(), not the numeric id.
    			if (searchId.equals(responseData.tags.get(j).getTag())) {

    				// Each match is copied into a new TagCommonData marked with kind 2.
    				TagCommonData tagCommonData = new TagCommonData();

    				//種別
    				tagCommonData.setKind(2);
    				//タグID
    				tagCommonData.setTid(responseData.tags.get(j).getId());
    				//名称
    				tagCommonData.setName(responseData.tags.get(j).getName());
    				//識別用
    				tagCommonData.setTag(responseData.tags.get(j).getTag());
    				//ブックマークID
    				tagCommonData.setCid(String.valueOf(responseData.tags.get(j).getBookmarkId()));
    				//アイコン
    				tagCommonData.setIcon(responseData.tags.get(j).getIcon());
    				//登録日時
    				tagCommonData.setCdate(responseData.tags.get(j).getCdate());
    				
    				//コモンリストに追加
    				tagCommonDataList.add(tagCommonData);

    			}
    		}
		}

	}

	/////////////////////////////////////////////////////////////
	/*
	 * ブックマークリスト
	 */
	/////////////////////////////////////////////////////////////
	//リスト作成
	private void createContentList(ContentListData responseData) {
		//前回のデータは削除
		cpCommonDataList.clear();

		//正常にデータが取れている場合
		if(responseData.contents == null || responseData.contents.size() == 0 ) {
			// An empty reply clears the old rows and returns, leaving the list empty.
			return;
		}

		//ブックマークIDを一つずつ取り出して
		String[] sikibetuIDs = searchContentIds.split(",");
		// Same ordering rule as createTagList: stored "5,12" with reply items 12 then 5 gives rows
		// 5, 12.
		for (int i=0; i<sikibetuIDs.length; i++) {
			//ブックマークIDを確認
			String searchId =  sikibetuIDs[i];
			//取得したデータを検索
			for (int j=0; j<responseData.contents.size(); j++) {

    			// The numeric content id is compared as text against each stored ID.
    			if (searchId.equals(String.valueOf(responseData.contents.get(j).id))) {

    				// Copied rows get kind 1, unlike the kind 2 used for tags.
    				ContentPlateCommonData contentCommonData = new ContentPlateCommonData();

    				//種別
    				contentCommonData.setKind(1);
    				//ブックマークID
    				contentCommonData.setCid(responseData.contents.get(j).id);
    				//名称
    				contentCommonData.setName(responseData.contents.get(j).name);
    				//タイプ
    				contentCommonData.setType(responseData.contents.get(j).type);
    				//サムネイル
    				contentCommonData.setThumbnail(responseData.contents.get(j).image);
    				//URL
    				contentCommonData.setUrl(responseData.contents.get(j).url);
    				
    				//コモンリストに追加
    				cpCommonDataList.add(contentCommonData);

    			}
    		}
		}

	}
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu without inflating any items into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled, closing this screen; true is returned for every
        // item.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }


}
