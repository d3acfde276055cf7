/*
 * Shows the cookies of new or repeat users for one analytics query as a numbered list, and opens a
 * detail screen for the row tapped. onCreate reads the query from the launching intent, builds the
 * toolbar and list, then sends request 115. callback checks the response status, and createList
 * turns the cookie array matching userType into rows. Tapping a row passes the same query, plus
 * the chosen cookie, to AnalyticsCookieDetailActivity. The cookie list and its adapter are rebuilt
 * together, so row positions index the current cookieList.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserCookieData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class AnalyticsCookieListActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView cookieLv;
    private ProgressBar progressBar;

    private ApiAnalytics apiAnalyticsUser;

    /**
     * Query fields filled from intent extras. type, tag, contentId, searchLabelId, searchKeyword,
     * detStart and detEnd go into the request; start and end only build the term label passed on
     * to the detail screen.
     */
    private String type;
    private String tag;
    private int term = 2;
    private String start;
    private String end;
    private String startB;
    private String endB;
    private String startRfc2822;
    private String endRfc2822;
    private String uStart;
    private String uEnd;

    private String plateName;
    private int readCount = 0;
    private int offset = 0;
    private int limit = 20;
    private int searchType = 0;

    private String contentId;
    private String searchId = "";
    private String contentName;
    private String searchName = "";
    private String searchTag = "";
    private String searchLabel = "";
    private String searchLabelId = "";
    private String searchKeyword = "";
    private String thumbUrl;
    private String showDate;

    // ユーザー種別
    private int userType = 0;
    // 指定日種別
    private String detTerm;
    private String detStart;
    private String detEnd;
    private String termDisp;

    private TextView titleTextView;

    /**
     * Replaced rather than cleared on each response; the adapter and the item click handler both
     * read this field.
     */
    private List<CookieListData> cookieList = new ArrayList<CookieListData>();
    private AnalyticsCookieListAdapter adapter;

    private AnalyticsDetailOption adOption;

    /**
     * One row: the cookie value sent to the detail screen, and the label shown for it.
     */
    public class CookieListData{
        public String cookie;
        public String userName;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();

        // The order below matters: getIntentInfo sets userType before findViews picks the title,
        // and findViews sets progressBar before getAnalyticsUser shows it.
        setContentView(R.layout.analytics_cookie_list);

        // インテント情報取得
        getIntentInfo();
        // 画面設定
        findViews();
        // バッジ
        setBroadcast();

        // 解析ユーザー情報取得
        getAnalyticsUser();
    }

    /**
     * Sends request 115 unless the device is offline or the previous request is still running;
     * both early exits also stop the swipe indicator. The response arrives in callback, which
     * hides progressBar again.
     */
    private void getAnalyticsUser(){
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }

        if (isApiRunning(apiAnalyticsUser)){
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiAnalytics.ApiAnalyticsParams args = new ApiAnalytics.ApiAnalyticsParams();
        // The dates sent are the detailed range detStart and detEnd, not start and end.
        args.setDataAnalyticsUserCookie(detStart, detEnd, type, tag, contentId, searchLabelId, searchKeyword, adOption);
        // 115 must match the case handled in callback, or the response falls through unhandled.
        apiAnalyticsUser = new ApiAnalytics(this, 115, this, 115, args);
        apiAnalyticsUser.execute();
    }

    private void refreshComplete(){
        if(mSwipeRefreshLayout != null)mSwipeRefreshLayout.setRefreshing(false);
    }

    private void getIntentInfo(){
        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // first read would throw. Missing keys give 0 for the int reads and null for the string
        // reads.
        Bundle extras = getIntent().getExtras();
        userType = extras.getInt("USER_TYPE");
        type = extras.getString("TYPE");
        searchType = extras.getInt("SEARCH_TYPE");
        tag = extras.getString("TAG");
        term = extras.getInt("ANALYTICS_TERM_ID");
        plateName = extras.getString("PLATE_NAME");
        contentId = extras.getString("CONTENT_ID");
        thumbUrl = extras.getString("IMAGE_URL");
        contentName = extras.getString("CONTENT_NAME");
        start = extras.getString("START_DATE");
        end = extras.getString("END_DATE");
        detTerm = extras.getString("ANALYTICS_TERM");
        detStart = extras.getString("DET_START_DATE");
        detEnd = extras.getString("DET_END_DATE");
        showDate = extras.getString("DATE");

        searchLabelId = extras.getString("LABEL_ID");
        searchLabel = extras.getString("LABEL");
        searchKeyword = extras.getString("KEYWORD");

        adOption = (AnalyticsDetailOption) getIntent().getSerializableExtra("SEARCH_DETAIL_OPTION");
        // Defaulting to an empty option keeps a non-null object for the request and for the detail
        // intent.
        if(adOption == null)adOption = new AnalyticsDetailOption();
    }

    private void findViews(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // userType 0 means new users and 1 means repeat users; any other value keeps the toolbar's
        // default title.
        if(userType == 0){
            setActionbarTitle(R.string.new_user);
        } else if(userType == 1){
            setActionbarTitle(R.string.repeat_user);
        }
        // Takes the first TextView child of the toolbar as the title view. If there is none,
        // titleTextView stays null, the colour call throws, and the catch leaves the default
        // colour; setActionbarName then does nothing.
        try {
            int childCount = mToolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // タイトルのテキストビューを見つける
                View view = mToolbar.getChildAt(i);
                if (view instanceof TextView) {
                    titleTextView = (TextView) view;
                    break;
                }
            }
            titleTextView.setTextColor(ContextCompat.getColor(this, R.color.white));

        } catch (Exception e) {
        }

        progressBar = (ProgressBar) findViewById(R.id.analytics_list_pb);

        cookieLv = (ListView) findViewById(android.R.id.list);
        // position indexes cookieList directly, which works because createList builds the adapter
        // from that same list.
        cookieLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                goUserCookieDetail(cookieList.get(position).cookie);
            }
        });


    }

    /**
     * Passes the current query on with the tapped cookie. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing detail screen in the task to the front and finishes the activities above it,
     * instead of stacking a new copy.
     */
    private void goUserCookieDetail(String userCookie){
        Intent intent = new Intent(this, AnalyticsCookieDetailActivity.class);

        intent.putExtra("USER_TYPE", userType);
        intent.putExtra("USER_COOKIE", userCookie);

        intent.putExtra("TYPE", type);
        intent.putExtra("SEARCH_TYPE", searchType);
        intent.putExtra("TAG", "");

        intent.putExtra("ANALYTICS_TERM_ID", term);
        intent.putExtra("CONTENT_ID", searchId);
        intent.putExtra("CONTENT_NAME", searchName);

        intent.putExtra("LABEL_ID", searchLabelId);
        intent.putExtra("LABEL", searchLabel);
        intent.putExtra("KEYWORD", searchKeyword);

        intent.putExtra("DET_START_DATE", detStart);
        intent.putExtra("DET_END_DATE", detEnd);
        // The ANALYTICS_TERM sent is rebuilt from start and end joined by the hyphen string, not
        // the detTerm this screen received.
        termDisp = start + getString(R.string.hyphen) + end;
        intent.putExtra("ANALYTICS_TERM", termDisp);
        intent.putExtra("SEARCH_DETAIL_OPTION", adOption);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * ActionBar にタイトルをセットします。
     * @param name タイトル
     */
    private void setActionbarName(String name) {
        // Marquee scrolling only runs on a single-line view that is focused or selected, hence the
        // focus and selection calls.
        if (titleTextView != null) {

            titleTextView.setText(name);

            //スクロールさせる
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setFocusable(true);
            titleTextView.setFocusableInTouchMode(true);
            //フォーカスを要求します
            titleTextView.requestFocus();
            //一行にします
            titleTextView.setSingleLine(true);
            //選択状態にします
            titleTextView.setSelected(true);
            //マーキーの繰り返し回数を無限にします
            titleTextView.setMarqueeRepeatLimit(-1);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every item returns true, so the menu event counts as handled even when it is not home.
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Activity復帰時（バックキーによる復帰を含む）に実行されます。
     */
    @Override
    public void onResume() {
        super.onResume();

        // historyからの遷移であれば、それ以降の処理を実行しない
        boolean historyCheck = fromHistoryCheck();
        // Returning here also skips enabling NFC foreground dispatch.
        if (historyCheck) {
            return;
        }

        //////////// NFC読み込み ////////////
        if(mNfcAdapter != null){
            // Routes NFC tag intents to this activity while it is in front.
            mNfcAdapter.enableForegroundDispatch(this, this.mNfcPendingIntent, this.mWriteTagFilters, this.mTechLists);
        }

        String data = TempData.readData;
        String uid = TempData.readUid;
        // Clearing the shared TempData values makes each tag read get consumed once.
        if(!TextUtil.stringIsNullOrBlank(data)){
            //TODO NFC読み取り時処理
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

    /**
     * API results callback.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object responseObj) {
        // The progress bar is hidden for every response, including failures, before the requestCode is
        // checked.
        progressBar.setVisibility(View.GONE);

        switch (requestCode) {
        // The finished task is dropped before the result is examined, so every outcome below
        // leaves it cleared.
        case 115:

            apiAnalyticsUser = null;

            if (responseObj == null) {// ネットワークエラー
                showToast(getString(R.string.network_error));
            } else {
                if(responseObj instanceof AnalyticsUserCookieData){
                    AnalyticsUserCookieData data = (AnalyticsUserCookieData) responseObj;
                    if(data.status == null){
                        showToast(R.string.error_no_data);
                        return;
                    }
                    // Status code 0 means success. Any other code is shown under its message: code
                    // 3 gives the message, a line break, then "3".
                    String apiResultCode = Integer.toString(data.status.getCode());
                    if(!"0".equals(apiResultCode)){
                        showToast(data.status.getMessage() + "\n" + apiResultCode);
                        return;
                    }
                    createList(data.analytics);
                } else {
                    showToast(R.string.error_get_data);
                }
            }
            break;
        }

    }


    /**
     * Builds one row per cookie from the array matching userType, labelled with the search_user
     * string and a 1-based number, so three cookies get labels ending 1, 2 and 3. A userType other
     * than 0 or 1 yields an empty list. A new adapter is attached each time, replacing the
     * previous rows.
     */
    private void createList(AnalyticsUserCookieData.UserCookies analytics){
        cookieList = new ArrayList<CookieListData>();
        if(userType == 0){
            for (int i = 0; i < analytics.new_user_cks.size(); i++) {
                CookieListData cl = new CookieListData();
                cl.cookie = analytics.new_user_cks.get(i);
                cl.userName = getString(R.string.search_user) + " " + (i+1);
                cookieList.add(cl);
            }

        } else if(userType == 1){
            for (int i = 0; i < analytics.repeat_user_cks.size(); i++) {
                CookieListData cl = new CookieListData();
                cl.cookie = analytics.repeat_user_cks.get(i);
                cl.userName = getString(R.string.search_user) + " " + (i+1);
                cookieList.add(cl);
            }
        }

        adapter = new AnalyticsCookieListAdapter(this, 0, cookieList);
        cookieLv.setAdapter(adapter);
    }

    /**
     * CookieListアダプター
     */
    public class AnalyticsCookieListAdapter extends ArrayAdapter<CookieListData>{

        private int textViewResourceId = 0;
        private LayoutInflater layoutInflater;
        private Context context;
        private int listSize = 0;

        /**
         * Passing 0 as the resource id works here only because getView inflates its own row layout
         * and never uses ArrayAdapter's default view.
         */
        public AnalyticsCookieListAdapter(Context context, int textViewResourceId , List<CookieListData> objects) {
            super(context, textViewResourceId, objects);

            Point point = new Point();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            disp.getSize(point);

            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            listSize = objects.size();
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final CookieListData cl = getItem(position);
            // Recycled rows are reused as they are, and only their name text is replaced.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.analytics_cookie_list_row, null);
            }

            // ユーザー名
            ((TextView) convertView.findViewById(R.id.name_tv)).setText(cl.userName);

            return convertView;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }


}
