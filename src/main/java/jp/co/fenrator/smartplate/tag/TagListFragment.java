/*
 * Shows the signed-in user's plates as a swipe-to-refresh list of label rows, with a horizontal
 * strip of recent plates above it. onCreateView registers a local broadcast receiver and asks for
 * the first page. Each response reaches callback, where the request code tells a list page (231),
 * a plate count (233) and a label rename (420) apart. A good first page then starts the count
 * request and, unless a re-sort started the load, the recent-plates request. The paging state
 * (readCount, dataCount, firstOffset, totalNumber, noData) is shared across these steps, and
 * refreshList resets it before each reload. Tapping a row opens a label's plate list or a plate's
 * detail, and a long press renames a real label.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.HorizontalListView;
import jp.co.fenrator.smartplate.dialog.EditLabelNameDialog;
import jp.co.fenrator.smartplate.dialog.FilteringDialog;
import jp.co.fenrator.smartplate.dialog.FilteringListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.SortingDialog;
import jp.co.fenrator.smartplate.dialog.SortingListener;

/**
 * Acts as its own click, refresh, scroll and API listener, so every request started here reports
 * back through callback.
 */
public class TagListFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ApiCallback {

    private View mFooter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    private ApiTag apiTag;
    private ApiTag apiTagCount;
    private ApiLabel apiLabel;
    private ApiTag apiRecent;
    private View view;
    private ListView tagLv;
    private TagListAdapter tagListAdapter;
    /**
     * Rows backing the list adapter. refreshList swaps in a new instance and clears the adapter,
     * so an old adapter never keeps drawing a stale list.
     */
    private List<TagCommonData> tagCommonDataList;
    private String searchOrder = "id";
    private String searchDirection = "descend";
    /**
     * Count of pages loaded since the last refresh. Zero marks the next request as the first page,
     * which resets the counter text and, once it succeeds, starts the count and recent requests.
     */
    private int readCount = 0;
    /**
     * Paging offset sent with the next list request. It is rebuilt from dataCount after each page,
     * so after one page of 20 plates it becomes "20".
     */
    private String firstOffset = "0";
    /**
     * Page size sent with every list request.
     */
    private String number = "20";
    /**
     * Plates received so far in this refresh cycle. Once readCount is non-zero, getTagData
     * compares it with totalNumber to decide whether another page is needed.
     */
    private int dataCount = 0;
    private TextView countTv;
    private int totalNumber = 0;
    private SortingDialog sortDlg;
    /**
     * Values shown as "count / all" in countTv. getTagData sets both back to zero on a first-page
     * load.
     */
    private int count = 0, all = 0;
    /**
     * Set when the first page comes back empty. While it is set, onScroll stops asking for more
     * pages.
     */
    private boolean noData = false;
    private EditLabelNameDialog elnDialog;
    /**
     * Runs after a sort choice. It marks the reload as sort-driven so the first page skips
     * re-fetching the recent strip, then reloads from offset zero.
     */
    private SortingListener sortListener = new SortingListener() {
        @Override
        public void onClick(int which) {
            sortFlg = true;
            refreshList();
            getTagData();
        }
    };
    /**
     * Cleared by refreshComplete, which runs at the end of every list response and on every early
     * exit.
     */
    private boolean sortFlg = false;

    private FilteringDialog filteringDlg;
    /**
     * Unlike the sort listener, this reloads without setting sortFlg, so the recent strip is
     * fetched again.
     */
    private FilteringListener filteringListener = new FilteringListener() {
        @Override
        public void onClick(int which) {
            refreshList();
            getTagData();
        }
    };

    private BroadcastReceiver mPlateUpdateReceiver;
    /**
     * The last non-empty page response. createList reads it, so it must be assigned before
     * createList is called.
     */
    private TagListData tlData;

    private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;
    /**
     * Items for the horizontal recent strip. setAdapter wraps this list and indexes into it on
     * click.
     */
    List<TagCommonData> recentDataList;

    /**
     * Returns a new fragment with no arguments set, whatever text is passed.
     */
    public static TagListFragment newInstance(String text) {
        return new TagListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.taglist_fragment,
                container, false);
        findViews();
        SmartPlateApp.sendGAScreen(
                getActivity(), getString(R.string.screen_plate_list));

        // The receiver is registered before the first load so a plate update arriving during the
        // request is not missed.
        setPlateUpdateBroadcast();
        getTagData();
        return view;
    }

    /**
     * Binds views and listeners. It must run before getTagData, which writes to countTv and
     * progressBar.
     */
    private void findViews() {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        mSwipeRefreshLayout = view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(android.R.id.empty);
        countTv = view.findViewById(R.id.count_tv);
        tagLv = view.findViewById(android.R.id.list);
        // The row id is used as an index into tagCommonDataList. Any failure, such as an index
        // from a list replaced by a refresh, turns into a no-data toast instead of a crash.
        tagLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    goNext(tagCommonDataList.get((int) id));
                } catch (Exception e) {
                    ((NewMainActivity) getActivity()).showToast(R.string.error_no_data);
                }
            }
        });
        tagLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position,
                                           long id) {
                // An id outside the current list, such as a row from the list shown before a
                // refresh, is ignored.
                if (id < 0 || id >= tagCommonDataList.size()) {
                    return true;
                }
                goEditName(tagCommonDataList.get((int) id), "1");
                return true;
            }
        });
        view.findViewById(R.id.sort_lay).setOnClickListener(this);
        view.findViewById(R.id.sort_ib).setOnClickListener(this);
        view.findViewById(R.id.filter_lay).setOnClickListener(this);
        view.findViewById(R.id.filter_ib).setOnClickListener(this);
    }

    /**
     * Only label rows (kind 0) are renamable, and only one rename dialog is open at a time. A
     * blank name keeps the dialog open and shows a toast.
     */
    private void goEditName(final TagCommonData cData, final String type) {
        // "0" and "-1" are the ids createList gives its synthetic all and unselected-category
        // rows, so these cannot be renamed.
        if ("0".equals(cData.labelId) || "-1".equals(cData.labelId)) {
            return;
        }
        if (cData.getKind() == 0) {
            if (elnDialog != null && elnDialog.isShowing()) {
                return;
            }
            elnDialog = new EditLabelNameDialog(getActivity(), cData.label);
            View btnOk = elnDialog.findViewById(R.id.d_ok_btn);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = elnDialog.getName();
                    if (TextUtil.stringIsNullOrBlank(name)) {
                        ((NewMainActivity) getActivity())
                                .showToast(R.string.error_body_input_1);
                    } else {
                        elnDialog.dismiss();
                        editLabel(cData.labelId,
                                name, type);
                    }
                }
            });
            elnDialog.show();
        }
    }

    /**
     * Sends rename request 420, whose success in callback reloads the list from the start. With no
     * network, or a rename already running, it only stops the refresh spinner.
     */
    private void editLabel(String labelId, String name, String type) {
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
        ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
        params.setDataLabelEdit(labelId, name, type);
        apiLabel = new ApiLabel(getActivity(), 420, this, 420, params);
        apiLabel.execute();
    }

    /**
     * Label rows open a list filtered by that label, passing its name and id. Any other kind opens
     * the detail screen with the plate id as a string.
     */
    private void goNext(TagCommonData cData) {
        Intent intent;
        if (cData.getKind() == 0) {
            intent = new Intent(getActivity(), TagListActivity.class);
            intent.putExtra("SEARCH_KIND", "LABEL");
            intent.putExtra("LABEL", cData.label);
            intent.putExtra("LABEL_ID", cData.labelId);
        } else {
            intent = new Intent(getActivity(), TagDetailActivity.class);
            intent.putExtra("LABEL", cData.label);
            intent.putExtra("ID", String.valueOf(cData.tid));
        }
        startActivity(intent);
    }

    /**
     * Falls back to looking the list up again if the field was not set.
     */
    private ListView getListView() {
        if (tagLv == null) {
            tagLv = view.findViewById(android.R.id.list);
        }
        return tagLv;
    }

    private void visibleFooter() {
    }

    /**
     * Inflates the footer view on first use and then reuses the same instance, so it can be found
     * again for removal.
     */
    private View getFooter() {
        if (mFooter == null) {
            mFooter = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.listview_footer, null);
        }
        return mFooter;
    }

    /**
     * Removing a footer that is not attached can throw, and that exception is swallowed.
     */
    private void invisibleFooter() {
        try {
            getListView().removeFooterView(getFooter());
        } catch (Exception e) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Asks for the next page when the last row becomes visible, e.g. first 15 + visible 5 == total
     * 20. getTagData's own guards stop duplicate or surplus requests.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            if (!noData) {
                getTagData();
            }
        }
    }

    /**
     * Resets all paging state so the next getTagData fetches page one into a fresh list and
     * adapter. With no network it leaves the current state untouched and only stops the spinner.
     */
    private void refreshList() {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
            refreshComplete();
            return;
        }
        // The image cache is cleared so reloaded rows fetch their images again.
        Util.clearUilCache();
        noData = false;
        readCount = 0;
        firstOffset = "0";
        dataCount = 0;
        totalNumber = 0;
        tagCommonDataList = new ArrayList<TagCommonData>();
        tagListAdapter = null;
        visibleFooter();
    }

    /**
     * Requests one page (231) at firstOffset. It returns early with no network, when all known
     * plates are already loaded after the first page, or while a page request is still running.
     */
    private void getTagData() {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
            refreshComplete();
            return;
        }
        if (readCount == 0) {
            count = 0;
            all = 0;
            countTv.setText("0 / 0");
        }
        // After the first page this stops once dataCount reaches totalNumber. For example, 40
        // received of a total of 40 makes no further request.
        if (readCount != 0) {
            if (dataCount >= totalNumber) {
                refreshComplete();
                return;
            }
        }
        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        // Maps the stored sort choice to the server's order and direction. Any other value, such
        // as 2, leaves the values from the previous request in place, which start as id/descend.
        int type = CommonPrefs.getPlateSort();
        if (type == 0) {
            searchOrder = "id";
            searchDirection = "descend";
        } else if (type == 1) {
            searchOrder = "id";
            searchDirection = "ascend";
        } else if (type == 3) {
            searchOrder = "name";
            searchDirection = "descend";
        } else if (type == 4) {
            searchOrder = "name";
            searchDirection = "ascend";
        } else if (type == 5) {
            searchOrder = "cdate";
            searchDirection = "descend";
        } else if (type == 6) {
            searchOrder = "cdate";
            searchDirection = "ascend";
        }
        params.setDataTagListGet("", "", firstOffset, number, searchOrder, searchDirection);

        apiTag = new ApiTag(getActivity(), 231, this, 231, params);
        apiTag.execute();
    }

    /**
     * Sends count request 233 with no parameters. Its answer replaces countTv's text with the bare
     * total.
     */
    private void getPlateCount() {
        if (isApiRunning(apiTagCount)) {
            refreshComplete();
            return;
        }
        apiTagCount = new ApiTag(getActivity(), 233, this, 233, null);
        apiTagCount.execute();
    }

    /**
     * Common cleanup for both success and early exit: stop the swipe spinner, drop the sort marker
     * and detach the footer.
     */
    private void refreshComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        sortFlg = false;
        invisibleFooter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_lay:
            case R.id.sort_ib:
                showSortingDialog();
                break;
            case R.id.filter_lay:
            case R.id.filter_ib:
                showFilteringDialog();
                break;
        }
    }

    /**
     * Opens one sort dialog at a time. The choice comes back through sortListener.
     */
    private void showSortingDialog() {
        if (sortDlg != null && sortDlg.isShowing()) {
            return;
        }
        sortDlg = new SortingDialog(getActivity(),
                sortListener, 2);
        sortDlg.show();
    }

    /**
     * Opens one filter dialog at a time. The choice comes back through filteringListener.
     */
    private void showFilteringDialog() {
        if (filteringDlg != null && filteringDlg.isShowing()) {
            return;
        }
        filteringDlg = new FilteringDialog(getActivity(),
                filteringListener, 2);
        filteringDlg.show();
    }

    /**
     * Routes each response by request code. 231 handles list pages and always ends by stopping the
     * spinner and hiding progress. 233 sets the count text. 420 handles the rename result.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object apiObj) {
        if (requestCode == 231) {
            if (apiObj == null) {
                showErrorDialog(getString(R.string.network_error), "100");
                refreshComplete();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                return;
            } else {
                if (apiObj instanceof TagListData) {
                    TagListData tlData = (TagListData) apiObj;
                    try {
                        String code = Integer.toString(tlData.status.getCode());
                        // The total is taken before the status is checked, so an error response
                        // can also change totalNumber.
                        totalNumber = tlData.total;
                        if ("0".equals(code)) {
                            // An empty first page sets noData and shows an info message. An empty
                            // later page only detaches the footer.
                            if ((tlData.labels == null || tlData.labels.size() == 0) &&
                                    (tlData.tags == null || tlData.tags.size() == 0)
                            ) {
                                if (readCount == 0) {
                                    noData = true;
                                    showMessage(getString(R.string.dialog_title_info),
                                            getString(R.string.tag_list_no_item_body_0));
                                } else {
                                    invisibleFooter();
                                }
                            } else {
                                noData = false;
                                this.tlData = tlData;
                                // Follow-up requests go out only for the first page of a refresh
                                // cycle, so scrolling to later pages does not repeat them.
                                if (readCount == 0) {
                                    getPlateCount();
                                    if (!sortFlg) {
                                        getRecent();
                                    }
                                }
                                readCount++;
                                // Only tags advance the offset. Labels do not count as paged
                                // items, so a page with labels and no tags leaves firstOffset
                                // unchanged.
                                dataCount += tlData.tags == null ? 0 : tlData.tags.size();
                                firstOffset = Integer.toString(dataCount);
                                // Guards against a first response arriving before refreshList ever
                                // ran, when the list is still null.
                                if (tagCommonDataList == null)
                                    tagCommonDataList = new ArrayList<TagCommonData>();
                                createList();
                            }
                        } else if ("307".equals(code)) {
                            // Status 307 hands off to the login flow instead of showing an error.
                            loginRequired();
                        } else {
                            showErrorDialog(tlData.status.getMessage(), code);
                        }
                    } catch (Exception e) {
                        showErrorDialog(getString(R.string.error_get_data),
                                Integer.toString(22100));
                    }
                } else if (apiObj instanceof ErrorData) {
                    ErrorData e = (ErrorData) apiObj;
                    showErrorDialog(e.getMessage(),
                            Integer.toString(e.getCode()));
                }
            }
            // This runs for every 231 outcome except a null response, which does the same before
            // returning early above.
            refreshComplete();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == 233) {
            if (apiObj == null) {
                showErrorDialog(getString(R.string.network_error), "100");
            } else {
                if (apiObj instanceof TagListData) {
                    TagListData tlData = (TagListData) apiObj;
                    try {
                        String code = Integer.toString(tlData.status.getCode());
                        int total = tlData.total;
                        if ("0".equals(code)) {
                            countTv.setText(String.valueOf(total));
                        } else {
                            countTv.setText("0 / 0");
                        }
                    } catch (Exception e) {
                    }
                } else if (apiObj instanceof ErrorData) {
                    ErrorData e = (ErrorData) apiObj;
                    showErrorDialog(e.getMessage(),
                            Integer.toString(e.getCode()));
                }
            }
        } else if (requestCode == 420) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (apiObj == null) {
                ((NewMainActivity) getActivity())
                        .showToast(R.string.network_error);
            } else {
                if (apiObj instanceof LabelAddData) {
                    LabelAddData cData = (LabelAddData) apiObj;
                    try {
                        String code = Integer.toString(cData.status.getCode());
                        if ("0".equals(code)) {
                            ((NewMainActivity) getActivity())
                                    .showToast(R.string.edit_complete);
                            // A successful rename reloads from page one so the renamed label shows
                            // up.
                            refreshList();
                            getTagData();
                        } else if ("307".equals(code)) {
                            loginRequired();
                        } else {
                            ((NewMainActivity) getActivity())
                                    .showToast(cData.status.getMessage());
                        }
                    } catch (Exception e) {
                    }
                } else if (apiObj instanceof ErrorData) {
                    ErrorData e = (ErrorData) apiObj;
                    ((NewMainActivity) getActivity())
                            .showToast(e.getMessage());
                }
            }
        }
    }

    /**
     * A zero argument leaves that half of the text alone. For example, with all = 12,
     * setTotalCount(5, 0) shows "5 / 12" and stores count = 5.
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
    }

    /**
     * Appends rows from tlData to tagCommonDataList. When labels exist, an "all" row (id "0")
     * comes first, followed by one row per label. When tags exist, an unselected-category row (id
     * "-1") is added.
     */
    private void createList() {
        if (tlData.labels != null && tlData.labels.size() != 0) {
            TagCommonData listData = new TagCommonData();
            listData.setKind(0);
            listData.setLabel(getString(R.string.search_all));
            listData.setLabelId("0");
            tagCommonDataList.add(listData);
            for (int i = 0; i < tlData.labels.size(); i++) {
                listData = new TagCommonData();
                listData.setKind(0);
                listData.setLabel(tlData.labels.get(i).label);
                listData.setLabelId(String.valueOf(tlData.labels.get(i).id));
                tagCommonDataList.add(listData);
            }
        }

        if (tlData.tags != null && tlData.tags.size() != 0) {
            TagCommonData listData = new TagCommonData();
            listData.setKind(0);
            listData.setLabel(getString(R.string.unselected_category));
            listData.setLabelId("-1");
            tagCommonDataList.add(listData);
            // Zeroing totalNumber means any later getTagData, with readCount above zero, finds
            // dataCount >= 0 and makes no request until refreshList resets readCount.
            totalNumber = 0;
        }

        // The adapter is built once per refresh cycle over the shared list, and later pages only
        // notify it of the change.
        if (tagListAdapter == null) {
            tagListAdapter = new TagListAdapter(getActivity(), 0, tagCommonDataList);
            tagLv.setAdapter(tagListAdapter);
        } else {
            tagListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the message with the code in parentheses, e.g. "text(100)". Close dismisses it, and
     * retry dismisses it and calls getTagData with the paging state unchanged.
     */
    private void showErrorDialog(String message, String errorCode) {
        mDialog = new MessageDialog(getActivity(), getString(R.string.dialog_title_confirm), message + "(" + errorCode + ")", true);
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
                getTagData();
            }
        });
        mDialog.show();
    }

    /**
     * Swipe-to-refresh resets paging and reloads page one.
     */
    @Override
    public void onRefresh() {
        refreshList();
        getTagData();
    }

    /**
     * This request is sent with RecentTagsCallback, so its reply goes there instead of to this
     * fragment's callback, even though it uses code 231.
     */
    private void getRecent() {
        // 最近登録されたプレート (新しい順に10件) を RecentTagsCallback が横並びのリストに表示する
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        params.setDataTagListGet("0", "", "0", "10", "cdate", "descend");
        apiRecent = new ApiTag(getActivity(), 231, new RecentTagsCallback(this), 231, params);
        apiRecent.execute();
    }

    /**
     * Any receiver left from an earlier view is removed first, so at most one is registered per
     * fragment.
     */
    private void setPlateUpdateBroadcast() {
        if (mPlateUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity)
                    .unregisterReceiver(mPlateUpdateReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION");
        mPlateUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The updated plate is sent under the same string as the action name.
                    TagData data = (TagData) intent.getSerializableExtra("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION");
                    if (data != null) {
                        for (int i = 0; i < tagCommonDataList.size(); i++) {
                            TagCommonData listData = tagCommonDataList.get(i);
                            // Only kind-2 rows carry a plate id. The first row whose tid matches
                            // has its name replaced, and the search stops there.
                            if (listData.getKind() == 2) {
                                if (listData.tid == data.getId()) {
                                    listData.name = data.getName();
                                    tagCommonDataList.set(i, listData);
                                    break;
                                }
                            }
                        }
                        // Any failure here, such as a null list or adapter before the first page,
                        // is swallowed.
                        tagListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        };
        // Registered in onCreateView and unregistered in onDestroy. A view that is re-created
        // unregisters the earlier receiver before registering a new one and replacing the field.
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(mPlateUpdateReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The list, count, rename and recent requests are cancelled, so none calls back into a
        // detached fragment.
        if (isApiRunning(apiTag)) {
            apiTag.cancel(true);
        }
        if (isApiRunning(apiTagCount)) {
            apiTagCount.cancel(true);
        }
        if (isApiRunning(apiLabel)) {
            apiLabel.cancel(true);
        }
        if (isApiRunning(apiRecent)) {
            apiRecent.cancel(true);
        }
    }

    /**
     * Pairs with the registration in setPlateUpdateBroadcast. The receiver is unregistered here
     * rather than in onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mActivity)
                .unregisterReceiver(mPlateUpdateReceiver);
    }

    /**
     * Binds the horizontal strip to recentDataList, which must be filled before this is called. A
     * tap uses the row id as an index into that list.
     */
    final void setAdapter() {
        mHlvCustomListWithDividerAndFadingEdge = view.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);

        mHlvCustomListWithDividerAndFadingEdge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // A failed lookup, such as an id past the end of the list, shows a no-data
                    // toast instead of crashing.
                    goNext(recentDataList.get((int) id));
                } catch (Exception e) {
                    ((NewMainActivity) getActivity()).showToast(R.string.error_no_data);
                }
            }
        });

        // A new adapter is made on each call, so calling again re-binds the strip to the current
        // recentDataList.
        RecentTagsArrayAdapter mRecentPlatesArrayAdapter = new RecentTagsArrayAdapter(getActivity(), recentDataList);

        mHlvCustomListWithDividerAndFadingEdge
                .setAdapter(mRecentPlatesArrayAdapter);
    }

}
