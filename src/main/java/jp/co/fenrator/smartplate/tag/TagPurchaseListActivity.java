/*
 * Loads a list of purchase sites through ApiTag and shows them in a list. Tapping a row opens that
 * site's URL in a browser, choosing the Japanese or English URL by the default locale.
 * Pull-to-refresh and the retry button of the error dialog both reload through
 * getPurchaseListData. Every completed request ends by stopping the refresh spinner and the
 * progress bar.
 */
package jp.co.fenrator.smartplate.tag;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.PurchaseSiteData;
import jp.co.fenrator.smartplate.base.model.SiteData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;

public class TagPurchaseListActivity extends BaseCustomActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced by the response list; adapter positions index into it, so the list and the adapter
     * are always swapped together.
     */
    private List<SiteData> dataList = new ArrayList<SiteData>();
    private ListView listView;
    private TagPurchaseListAdapter tagPurchaseListAdapter;
    public ApiTag apiTag;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden on this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();
        setPending();

        setContentView(R.layout.tag_purchase_list);


        findViews();
        setBroadcast();

        getPurchaseListData();

        // Sends a screen-view event for this list.
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_purchase_list));
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red
                , R.color.green
                , R.color.blue
                , R.color.orange
        );
        mSwipeRefreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SmartPlateApp.sendGAEvent(TagPurchaseListActivity.this,
                        getString(R.string.cat_plate),
                        getString(R.string.act_tap),
                        getString(R.string.lbl_tap_site),
                        1L
                );

                String urlStr;
                // Only an exact ja_JP default matches Locale.JAPAN; a default of plain "ja" with
                // no country gets the English URL.
                if (Locale.JAPAN.equals(Locale.getDefault())) {
                    urlStr = dataList.get(position).site_url_ja;
                } else {
                    urlStr = dataList.get(position).site_url_en;
                }
                goBrowser(urlStr);
            }
        });

        progressBar = (ProgressBar) findViewById(android.R.id.empty);
    }

    private void getPurchaseListData() {
        // Skips a new request while apiTag is still running.
        if (isApiRunning(apiTag)) return;

        if (!NetworkUtil.isNetworkConnected(this)) {
            // The spinner is stopped before the error dialog with code "100" is shown.
            refreshComplete();
            showErrorDialog(getString(R.string.network_error), "100");
            return;
        }
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        // The request code here must match the one compared in the callback. Other codes
        // only end the refresh.
        apiTag = new ApiTag(this, 280, new ApiCallback() {
            @Override
            public void callback(int statusCode, int requestCode, Object object) {
                if (requestCode == 280) {
                    // A null response or an ErrorData shows a message and closes the screen.
                    if (object == null) {
                        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                    } else if (object instanceof PurchaseSiteData) {
                        PurchaseSiteData data = (PurchaseSiteData) object;
                        // A null or empty list keeps the previously shown list and adapter.
                        if (data.data != null && data.data.size() != 0) {
                            dataList = data.data;
                            tagPurchaseListAdapter = new TagPurchaseListAdapter(TagPurchaseListActivity.this, 0, dataList);
                            listView.setAdapter(tagPurchaseListAdapter);
                        }

                    } else if (object instanceof ErrorData) {
                        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                    }
                }
                // Runs for every response, so the spinner and progress bar always stop.
                refreshComplete();
            }

        }, 280, new ApiTag.ApiTagParams());
        apiTag.execute();
    }

    private void showErrorDialog(String message, String errorCode) {
        // If a dialog is already showing, a second call only dismisses it and shows nothing new.
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }
        MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(
                getString(R.string.dialog_title_confirm),
                message + "\n" + getString(R.string.error_code, errorCode),
                true,
                getString(R.string.retry),
                getString(R.string.close),
                Integer.parseInt(errorCode));

        mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
            @Override
            public void yes(int requestCode) {
                dismissMessageDialogRich();
                getPurchaseListData();
            }

            @Override
            public void no(int requestCode) {
                dismissMessageDialogRich();
                showMainLay();
            }
        });
        // Not cancelable, so the user must choose retry or close.
        mDialogRich.setCancelable(false);
        mDialogRich.show();
    }

    private void refreshComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck returns true, NFC dispatch and pending tag handling are both
        // skipped.
        if (fromHistoryCheck()) return;

        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String data = TempData.readData;
        String uid = TempData.readUid;

        if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)) {
            // Clearing before opening the detail means each read tag is handled only once.
            TempData.readData = "";
            TempData.readUid = "";

            showPlateDetail(data, uid);
        }
    }

    // アップ/バックタンク時、メニュを表示しているときの処理
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getPurchaseListData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }
}
