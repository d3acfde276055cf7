/*
 * Shows the bookmark screen: a paged list built from label and content data fetched through
 * ApiBookmark, a count label, and a horizontal strip of recently edited contents. onCreateView
 * binds the views, registers a local broadcast receiver and starts the first fetch. getContents
 * sends request 340, and callback routes each reply by its request code: 340 builds list rows via
 * createList, 341 fills the count and 420 reports a label rename. refreshList resets the paging
 * state (readCount, firstOffset, dataCount, totalNumber, the row list and the adapter), and
 * getContents follows it on sort, filter, swipe, rename and broadcast reloads. Only one request of
 * each kind runs at once, and onDetach cancels any still running.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.base.model.ContentDetailData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.SwipeRefreshWrapper;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.HorizontalListView;
import jp.co.fenrator.smartplate.dialog.EditLabelNameDialog;
import jp.co.fenrator.smartplate.dialog.FilteringDialog;
import jp.co.fenrator.smartplate.dialog.FilteringListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.SortingDialog;
import jp.co.fenrator.smartplate.dialog.SortingListener;

public class ContentListFragment extends BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ApiCallback {

    private View view;
    private LayoutInflater inflater;

    private EditText searchKeywordEt;
    private ListView contentLv;
    private ContentListAdapter contentListAdapter;
    private TextView countTv;
    private ProgressBar progressBar;
    private SwipeRefreshWrapper mSwipeRefreshLayout;
    private View mFooter;
    /**
     * Sort key and direction sent with each list request; getContents overwrites them from
     * CommonPrefs.getBookmarkSort, and getRecent reuses whatever values the last list request
     * left.
     */
    private String searchOrder = "id";
    private String searchDirection = "descend";

    private ApiBookmark apiBookmark;
    private ApiBookmark apiBookmarkCount;
    private ApiBookmark apiRecent;
    /**
     * Number of successful non-empty list pages since the last refreshList. Zero marks the first
     * page, which resets the count label, triggers the count and recent requests, and shows the
     * no-item message when the reply is empty.
     */
    private int readCount = 0;
    /**
     * Offset of the next page, kept as a string for the request params. It is set to dataCount
     * after each page, so two pages of 20 contents give "40".
     */
    private String firstOffset = "0";
    /**
     * Page size sent with both the list request and the recent request.
     */
    private String number = "20";
    /**
     * Running total of content entries received; getContents compares it with totalNumber to
     * decide whether paging has finished.
     */
    private int dataCount = 0;
    /**
     * Total reported by the server on the last list reply; createList sets it back to 0 whenever a
     * page carries contents.
     */
    private int totalNumber = 0;
    private ContentListData clData;
    private List<ContentPlateCommonData> cpCommonDataList;
    private int labelsCnt = 0;
    private int count = 0;
    private int all = 0;
    /**
     * Set when the first page comes back with no labels and no contents. onScroll stops fetching
     * while it is true, and refreshList or a non-empty page clears it.
     */
    private boolean noData = false;
    private EditLabelNameDialog elnDialog;
    private ApiLabel apiLabel;

    private SortingDialog sortDlg;
    /**
     * Setting sortFlg makes the reply to the first page skip the recent-contents request.
     * refreshList must run before getContents so that paging starts again at offset 0.
     */
    private SortingListener sortListener = new SortingListener() {
        @Override
        public void onClick(int mode) {
            sortFlg = true;
            refreshList();
            getContents();
        }
    };
    /**
     * Cleared by refreshComplete, so it only covers the reload started by the sort dialog.
     */
    private boolean sortFlg = false;

    private FilteringDialog filteringDlg;
    /**
     * Filtering reloads from the first page the same way sorting does, except that the
     * recent-contents request is still sent.
     */
    private FilteringListener filteringListener = new FilteringListener() {
        @Override
        public void onClick(int mode) {
            refreshList();
            getContents();
        }
    };

    /**
     * Kept in a field so it can be replaced when the view is recreated and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mContentUpdateReceiver;

    private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;
    public static ContentListFragment newInstance(String content) {
        return new ContentListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViews must run before getContents, which writes to countTv and progressBar.
        view = inflater.inflate(R.layout.content_list_fragment, container,
                false);
        this.inflater = inflater;
        findViews();

        SmartPlateApp.sendGAScreen(getActivity(), getString(R.string.screen_content_list));
        this.setContentUpdateBroadcast();
        // Starts loading the first page; readCount is 0 here on a fresh fragment.
        getContents();
        return view;
    }


    /**
     * findViews
     */
    private void findViews() {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The layout's toolbar is hidden on this screen.
        toolbar.setVisibility(View.GONE);

        countTv = (TextView) view.findViewById(R.id.count_tv);
        mSwipeRefreshLayout = (SwipeRefreshWrapper) view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green,
                R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressBar) view.findViewById(android.R.id.empty);
        contentLv = (ListView) view.findViewById(android.R.id.list);
        // Rows are looked up by the adapter's item id. An id outside cpCommonDataList throws, and
        // the catch turns that into a no-data toast.
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    goNext(cpCommonDataList.get((int) id));
                } catch (Exception e) {
                    ((NewMainActivity) getActivity()).showToast(R.string.error_no_data);
                }

            }
        });
        contentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // This call has no try block, unlike the click handler, so an id outside the
                // current list is ignored here.
                if ((int) id >= cpCommonDataList.size()) {
                    return true;
                }
                goEditName(cpCommonDataList.get((int) id), "2");
                return true;
            }
        });

        // The layout and its image button open the same dialog; onClick dispatches both ids.
        view.findViewById(R.id.sort_lay).setOnClickListener(this);
        view.findViewById(R.id.sort_ib).setOnClickListener(this);

        view.findViewById(R.id.filter_lay).setOnClickListener(this);
        view.findViewById(R.id.filter_ib).setOnClickListener(this);

    }

    private void goEditName(final ContentPlateCommonData cData, final String type) {
        // Only real labels can be renamed: kind 0 rows whose labelId is neither "0" (the all
        // entry) nor "-1" (the unselected entry), both of which are added by createList.
        if (!(("0".equals(cData.labelId)) || ("-1".equals(cData.labelId)))
                && (cData.getKind() == 0)) {
            // A second long press while the dialog is open is ignored, so only one rename dialog
            // exists at a time.
            if ((elnDialog != null) && elnDialog.isShowing()) {
                return;
            }

            elnDialog = new EditLabelNameDialog(getActivity(), cData.label);
            elnDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String newName = elnDialog.getName();

                            // A blank name keeps the dialog open and shows an error toast; only a
                            // non-blank name dismisses the dialog and sends the rename.
                            if (TextUtil.stringIsNullOrBlank(newName)) {
                                ((NewMainActivity) getActivity()).showToast(R.string.error_body_input_1);
                                return;
                            } else {
                                elnDialog.dismiss();
                                editLabel(cData.labelId, newName, type);
                            }

                        }
                    });
            elnDialog.show();
        }
    }

    private void editLabel(String id, String newName, String type) {
        // The network check and the in-flight check mirror getContents; refreshComplete stops any
        // swipe spinner when no request is sent.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            ((NewMainActivity) getActivity()).showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }
        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiLabel.ApiLabelParams apiLabelParams = new ApiLabel.ApiLabelParams();
        apiLabelParams.setDataLabelEdit(id, newName, type);

        // Request code 420 routes the reply to the rename branch of callback.
        apiLabel = new ApiLabel(getActivity(), 420, this,
                420, apiLabelParams);
        apiLabel.execute();
    }

    /**
     * Refresh list
     */
    private void refreshList() {
        // Without a network the paging state is left as it is, and the caller's following
        // getContents fails its own network check.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            refreshComplete();

            return;
        }
        // Every paging field is reset together because getContents treats readCount 0 as the first
        // page and sends firstOffset, and callback appends the new rows to the fresh list.
        Util.clearUilCache();
        noData = false;
        readCount = 0;
        firstOffset = "0";
        dataCount = 0;
        totalNumber = 0;
        cpCommonDataList = new ArrayList<ContentPlateCommonData>();
        // Nulling the adapter makes createList build and set a fresh adapter over the new list
        // instead of notifying the old one.
        contentListAdapter = null;

        visibleFooter();

    }

    /**
     * refreshComplete
     */
    private void refreshComplete() {
        // Called on each early return of the fetch methods and after each list reply, so the swipe
        // spinner stops and the sort flag clears whether or not a request was sent.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        sortFlg = false;
        invisibleFooter();

    }

    private void visibleFooter() {
    }

    /**
     * getContents
     */
    private void getContents() {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }

        // On the first page the count label is reset before any reply arrives.
        if (readCount == 0) {
            count = 0;
            all = 0;
            countTv.setText("0 / 0");
        }

        if (readCount != 0) {
            // Later pages stop once all entries are read: with dataCount 40 and totalNumber 45 a
            // request goes out, but with 45 and 45 it does not. Because createList sets
            // totalNumber to 0 when a page has contents, the next call after such a page returns
            // here.
            if (dataCount >= totalNumber) {
                refreshComplete();
                return;
            }
        }

        // Only one list request runs at a time, so a scroll event while a request is pending is
        // dropped.
        if (isApiRunning(apiBookmark)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        ApiBookmark.ApiBookmarkParams apiBookmarkParams = new ApiBookmark.ApiBookmarkParams();
        int val = CommonPrefs.getBookmarkSort();
        // Maps the stored sort choice to a key and a direction; for example, 4 gives name
        // ascending. A value with no branch, such as 2, keeps the previous searchOrder and
        // searchDirection.
        if (val == 0) {
            searchOrder = "id";
            searchDirection = "descend";
        } else if (val == 1) {
            searchOrder = "id";
            searchDirection = "ascend";
        } else if (val == 3) {
            searchOrder = "name";
            searchDirection = "descend";
        } else if (val == 4) {
            searchOrder = "name";
            searchDirection = "ascend";
        } else if (val == 5) {
            searchOrder = "cdate";
            searchDirection = "descend";
        } else if (val == 6) {
            searchOrder = "cdate";
            searchDirection = "ascend";
        }
        // The first two arguments are passed empty; firstOffset and number select the page.
        apiBookmarkParams.setDataContentListGet("", "", firstOffset, number, searchOrder,
                searchDirection);

        // Request code 340 routes the reply to the list branch of callback.
        apiBookmark = new ApiBookmark(getActivity(), 340, this,
                340, apiBookmarkParams);
        apiBookmark.execute();
    }

    /**
     * Sent once per reload, after the first page succeeds; request code 341 routes the reply to
     * the count branch of callback.
     */
    private void getContentsCount() {
        if (isApiRunning(apiBookmarkCount)) {
            return;
        }

        apiBookmarkCount = new ApiBookmark(getActivity(), 341, this,
                341, null);
        apiBookmarkCount.execute();
    }

    /**
     * getListView
     *
     * @return ListView
     */
    private ListView getListView() {
        // Looks the list up again if contentLv is not set yet.
        if (contentLv == null) {
            contentLv = (ListView) view.findViewById(android.R.id.list);
        }
        return contentLv;
    }

    /**
     * getFooter
     *
     * @return View
     */
    private View getFooter() {
        if (mFooter == null) {
            // Inflated once with no parent and then reused, so removeFooterView is given the same
            // instance each time.
            mFooter = inflater.inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    /**
     * invisibleFooter
     */
    private void invisibleFooter() {
        try {
            // Any exception while removing the footer is swallowed, so refreshComplete can run at
            // any point.
            getListView().removeFooterView(getFooter());
        } catch (Exception e) {

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible; for example, a first visible item of 15 plus 5
        // visible items equals a total of 20. An empty list also matches, since 0 equals 0 + 0.
        // The next page is then requested unless the first page came back empty.
        if ((totalItemCount == (firstVisibleItem + visibleItemCount))) {
            if (!noData) {
                getContents();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // findViews registers the sort and filter views, and each pair opens one dialog.
        switch (v.getId()) {
            case R.id.sort_lay:
            case R.id.sort_ib:
                showSortingDialog();
                break;
            case R.id.filter_lay:
            case R.id.filter_ib:
                showFilteringDialog();
                break;
            case R.id.voice_bt:
                speak();
                break;
            default:
                break;
        }

    }

    /**
     * showSortingDialog
     */
    private void showSortingDialog() {
        // While a dialog is already open, further taps return here, so dialogs do not stack.
        if ((sortDlg != null) && sortDlg.isShowing()) {
            return;
        }
        sortDlg = new SortingDialog(getActivity(), sortListener, 1);
        sortDlg.show();
    }

    /**
     * showFilteringDialog
     */
    private void showFilteringDialog() {
        if ((filteringDlg != null) && filteringDlg.isShowing()) {
            return;
        }
        filteringDlg = new FilteringDialog(getActivity(), filteringListener, 1);
        filteringDlg.show();
    }

    /**
     * Request code matched in onActivityResult to pick out speech results.
     */
    private final static int VOICE_RECOGNITION_REQUEST_CODE = 1122;

    /**
     * speak
     */
    private void speak() {
        // Intent
        try {
            // Starts free-form speech recognition with a spoken prompt. On a device with no
            // recognizer, ActivityNotFoundException is raised and shown as a toast.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_voice_speak));
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), getString(R.string.error_reco),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Voice
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // Show Result
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // All candidates are joined with no separator for the toast, so "one" and "won" give
            // "onewon". The first candidate, the best-ranked one, goes into the search field.
            String dataList = "";
            for (int i = 0; i < results.size(); i++) {
                dataList += results.get(i);
            }
            Toast.makeText(getActivity(), dataList, Toast.LENGTH_LONG).show();
            searchKeywordEt.setText(results.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void callback(int statusCode, int requestCode, Object obj) {
        // Replies are routed by request code: 340 is a list page, 341 the count and 420 a rename.
        if (requestCode == 340) {
            if (obj == null) {
                this.showErrorDialog(getString(R.string.network_error), "100");
            } else if (obj instanceof ContentListData) {
                ContentListData data = (ContentListData) obj;
                try {
                    // The status code is compared as a string: "0" means success and "307" sends
                    // the user to login.
                    String appCode = Integer.toString(data.status.getCode());
                    totalNumber = data.total_number;

                    if ("0".equals(appCode)) {
                        // A reply with neither labels nor contents means there is no data when it
                        // is the first page, or the end of the list when it is a later page.
                        if (((data.labels == null) || (data.labels.size() == 0))
                                && ((data.contents == null) || (data.contents
                                .size() == 0))) {
                            if (readCount == 0) {
                                noData = true;
                                showMessage(getString(R.string.dialog_title_info),
                                        getString(R.string.bookmark_list_no_item_body));
                            } else {
                                invisibleFooter();
                            }
                        } else {
                            noData = false;
                            if (data.labels != null) {
                                labelsCnt = data.labels.size();
                            }

                            // Kept for createList, which reads the labels and contents from it.
                            clData = data;

                            // The count and recent requests are sent only after the first page,
                            // and a sort reload skips the recent request.
                            if (readCount == 0) {
                                getContentsCount();

                                if (!sortFlg) {
                                    getRecent();
                                }
                            }

                            readCount++;
                            // If labels come back but contents is null, dataCount stays as it is.
                            if (data.contents != null) {
                                dataCount += data.contents.size();
                            }
                            firstOffset = Integer.toString(dataCount);

                            if (cpCommonDataList == null) {
                                cpCommonDataList = new ArrayList<ContentPlateCommonData>();
                            }
                            // Appends this page's rows, then creates the adapter or refreshes the
                            // existing one.
                            createList();
                        }
                    } else if ("307".equals(appCode)) {
                        this.loginRequired();
                    } else {
                        this.showErrorDialog(data.status.getMessage(),
                                appCode);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a null status, shows error
                    // code 21100.
                    this.showErrorDialog(getString(R.string.error_get_data),
                            Integer.toString(21100));
                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                this.showErrorDialog(data.getMessage(),
                        Integer.toString(data.getCode()));
            }

            // Runs for every 340 reply, success or failure, so the spinner and the footer are
            // cleared.
            refreshComplete();

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == 341) {
            if (obj == null) {
                this.showErrorDialog(getString(R.string.network_error), "100");
            } else if (obj instanceof ContentListData) {
                ContentListData data = (ContentListData) obj;
                try {
                    String appCode = Integer.toString(data.status.getCode());
                    int total_cnt = data.total_number;

                    if ("0".equals(appCode)) {
                        // On success the label shows the server total on its own; any other status
                        // resets it to "0 / 0".
                        countTv.setText(String.valueOf(total_cnt));
                    } else {
                        countTv.setText("0 / 0");
                    }
                } catch (Exception e) {

                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                this.showErrorDialog(data.getMessage(),
                        Integer.toString(data.getCode()));
            }
        } else if (requestCode == 420) {
            if (obj == null) {
                ((NewMainActivity) getActivity()).showToast(R.string.network_error);
            } else if (obj instanceof LabelAddData) {
                LabelAddData data = (LabelAddData) obj;
                try {
                    String appCode = Integer.toString(data.status.getCode());

                    if ("0".equals(appCode)) {
                        ((NewMainActivity) getActivity()).showToast(R.string.edit_complete);
                        // A successful rename reloads from the first page so the new label name
                        // appears.
                        refreshList();
                        getContents();
                    } else if ("307".equals(appCode)) {

                        this.loginRequired();
                    } else {
                        ((NewMainActivity) getActivity()).showToast(data.status
                                .getMessage());
                    }
                } catch (Exception e) {

                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                ((NewMainActivity) getActivity()).showToast(data.getMessage());

            }
        }
    }

    /**
     * Each non-zero argument replaces the stored value, and the final setText overwrites the
     * earlier ones with all on its own. For example, setTotalCount(3, 10) stores 3 and 10 and
     * shows "10", while setTotalCount(0, 0) shows the stored all.
     */
    private void setTotalCount(int count, int all) {
        if (count != 0) {
            countTv.setText(count + " / " + this.all);
            this.count = count;
        }
        if (all != 0) {
            countTv.setText(this.count + " / " + all);
            this.all = all;
        }
        countTv.setText(String.valueOf(this.all));
    }

    /**
     * showErrorDialog
     *
     * @param message String
     * @param code    String
     */
    private void showErrorDialog(String message, String code) {
        // Replaces mDialog on each call; the code is appended in brackets, so a code of 100
        // appears as message + "(100)".
        mDialog = new MessageDialog(getActivity(),
                getString(R.string.dialog_title_confirm), message + "(" + code
                + ")", true);

        Button close_btn = (Button) mDialog.findViewById(R.id.d_close_btn);
        close_btn.setText(R.string.close);
        close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        Button r_btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        r_btn.setText(R.string.retry);
        // Retry calls getContents with the current paging state, so it resumes from firstOffset
        // instead of restarting.
        r_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                getContents();
            }
        });
        mDialog.show();
    }

    private void createList() {
        // Label rows come first: an all entry with labelId "0", then one kind 0 row per label with
        // its id as a string.
        if ((clData.labels != null) && (clData.labels.size() != 0)) {
            ContentPlateCommonData allTag = new ContentPlateCommonData();
            allTag.setKind(0);
            allTag.setLabel(getString(R.string.search_all));
            allTag.setLabelId("0");
            this.cpCommonDataList.add(allTag);
            for (int i = 0; i < clData.labels.size(); i++) {
                ContentPlateCommonData cpdata = new ContentPlateCommonData();
                cpdata.setKind(0);
                cpdata.setLabel(clData.labels.get(i).label);
                cpdata.setLabelId(String.valueOf(clData.labels.get(i).id));
                this.cpCommonDataList.add(cpdata);
            }
        }

        // If the page has contents, a single unselected entry with labelId "-1" follows the label
        // rows, and totalNumber is set to 0.
        if ((clData.contents != null) && (clData.contents.size() != 0)) {

            ContentPlateCommonData allTag = new ContentPlateCommonData();
            allTag.setKind(0);
            allTag.setLabel(getString(R.string.unselected_category));
            allTag.setLabelId("-1");
            this.cpCommonDataList.add(allTag);

            totalNumber = 0;
        }
        // The first page after refreshList creates the adapter over cpCommonDataList; later pages
        // only notify the existing adapter.
        if (contentListAdapter == null) {
            contentListAdapter = new ContentListAdapter(getActivity(),
                    0, cpCommonDataList);
            contentLv.setAdapter(contentListAdapter);
        } else {
            contentListAdapter.notifyDataSetChanged();
        }
    }

    private void goNext(ContentPlateCommonData cData) {
        Intent intent = null;
        // Kind 0 rows open the label-filtered list with the label name and id; other kinds open
        // the detail screen with the content id as a string.
        if (cData.getKind() == 0) {
            intent = new Intent(getActivity(), ContentListActivity.class);
            intent.putExtra("SEARCH_KIND", "LABEL");
            intent.putExtra("LABEL", cData.label);
            intent.putExtra("LABEL_ID", cData.labelId);
        } else {
            intent = new Intent(getActivity(), ContentDetailActivity.class);
            intent.putExtra("LABEL", cData.label);
            intent.putExtra("ID", String.valueOf(cData.cid));
        }

        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The list, count, rename and recent requests are cancelled, so none calls back into a
        // detached fragment.
        if (isApiRunning(apiBookmark)) {
            apiBookmark.cancel(true);
        }
        if (isApiRunning(apiBookmarkCount)) {
            apiBookmarkCount.cancel(true);
        }
        if (isApiRunning(apiLabel)) {
            apiLabel.cancel(true);
        }
        if (isApiRunning(apiRecent)) {
            apiRecent.cancel(true);
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
        getContents();
    }

    private void setContentUpdateBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // The action string is also the extra key that holds the updated ContentDetailData.
        String broadcastAction = "jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION";
        intentFilter.addAction(broadcastAction);

        if (mContentUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
                    mContentUpdateReceiver);
        }
        mContentUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    ContentDetailData contentData = (ContentDetailData) intent
                            .getSerializableExtra("jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION");

                    // When data is present, only the name of the first kind 1 row whose cid
                    // matches is updated in place; otherwise the whole list reloads. If no page
                    // has loaded yet, cpCommonDataList is null and the resulting exception is
                    // swallowed.
                    if (contentData != null) {

                        for (int i = 0; i < cpCommonDataList.size(); i++) {

                            ContentPlateCommonData cData = cpCommonDataList.get(i);
                            if ((cData.getKind() == 1) && (cData.cid == contentData.content.getId())) {

                                cData.name = contentData.content.getName();

                                cpCommonDataList.set(i, cData);
                                break;
                            }
                        }
                        contentListAdapter.notifyDataSetChanged();
                    } else {
                        refreshList();
                        getContents();
                    }
                } catch (Exception e) {

                }

            }
        };

        // Registered in onCreateView but unregistered in onDestroy; if the view is recreated the
        // previous receiver is removed above before this one is registered.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                mContentUpdateReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
                mContentUpdateReceiver);
    }

    /**
     * Rows for the horizontal recent strip; setAdapter and its click handler read this list.
     */
    List<ContentPlateCommonData> recentDataList;

    private void getRecent() {
        // Recently edited contents (ids kept by Util.addCurrentEditContents); the reply goes to
        // RecentContentCallback.
        String ids = CommonPrefs.getCurrentEditContents();
        // Nothing is requested when no recently edited ids are stored.
        if (TextUtil.stringIsNullOrBlank(ids)) return;
        ApiBookmark.ApiBookmarkParams param = new ApiBookmark.ApiBookmarkParams();
        // Requests the first page of up to number entries, filtered by ids, using the sort left by
        // the last list request.
        param.setDataContentListGet("", "", "0", number, searchOrder, searchDirection, ids);
        // Uses the same request code 340 but a separate callback object, so the reply does not
        // reach this fragment's callback.
        apiRecent = new ApiBookmark(getActivity(), 340, new RecentContentCallback(this), 340, param);
        apiRecent.execute();
    }

    /**
     * Binds recentDataList to the horizontal list. recentDataList must be filled first, since
     * clicks index into it and a failed lookup shows a no-data toast.
     */
    final void setAdapter(){

        mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView) view.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        mHlvCustomListWithDividerAndFadingEdge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    goNext(recentDataList.get((int) id));
                } catch (Exception e) {
                    ((NewMainActivity) getActivity()).showToast(R.string.error_no_data);
                }

            }
        });

        RecentContentsArrayAdapter recentAdapter = new RecentContentsArrayAdapter(
                getActivity(), recentDataList);
        mHlvCustomListWithDividerAndFadingEdge.setAdapter(recentAdapter);
    }
}
