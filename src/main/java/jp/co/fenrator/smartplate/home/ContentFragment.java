/*
 * Shows a home tab of content counts (total, daily, weekly and monthly), each with three
 * sub-counts held in views named And, Ios and Oth. When the view is created, the fragment builds a
 * header inside a MergeAdapter and fills it from the cached TempData.contentTopData, or starts the
 * analytics request when no cache exists. The response returns through callback, which stores it
 * in homeAllData and calls setHomeLayout; setHomeLayout redraws the counts and rewrites the cache.
 * A swipe refresh reloads this tab and the PlateFragment at position 1 of the parent pager. The
 * count tiles and buttons open analytics, history, bookmark and list screens, and a user-update
 * broadcast re-applies checkUser.
 */
package jp.co.fenrator.smartplate.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.merge.MergeAdapter;

import java.text.NumberFormat;
import java.util.EventListener;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.analytics.AnalyticsEveryHourActivity;
import jp.co.fenrator.smartplate.analytics.AnalyticsRealTimeActivity;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsHomeData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddSelectActivity;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListFragment;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.ApiObj;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.ImageCropActivity;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RecentUpdateActivity;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.AutoSizeTextView;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

/**
 * Serves as its own swipe-refresh listener and as the ApiCallback for the analytics request. The
 * request result arrives in callback, keyed by the request code given in getHomeData.
 */
public class ContentFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ApiCallback {

    /**
     * Both receivers are kept in fields so that re-registration can drop the previous instance and
     * onDestroy can unregister them.
     */
    private BroadcastReceiver mContentUpdateReceiver;
    private BroadcastReceiver mUserUpdateReceiver;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    private ListView homeLv;
    private View view;
    /**
     * The inflater and container are saved so that createInitLayout can inflate the header with
     * the same parent for its layout parameters.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * The header view that holds every count and button. It is null until createInitLayout runs,
     * so onResume and checkUser depend on onCreateView having run first.
     */
    private View v = null;
    /**
     * Holds only the header wrapper. refreshComplete re-attaches it and notifies it after each
     * load.
     */
    private MergeAdapter mergeAdapter;
    /**
     * These are set only by newInstance, and onRefresh needs both to reach the sibling tabs.
     */
    private TabsPagerAdapter parentAdapter;
    private ViewPager parentViewPager;
    /**
     * Holds the last analytics block read by setHomeLayout. When it is non-null, getHomeData can
     * redraw earlier data while offline.
     */
    private AnalyticsTopData.AnalyticsTop aTop;
    /**
     * Created on the first successful response and kept afterwards. Its fields are replaced on
     * each success, so later error paths that call setHomeLayout redraw the last good data instead
     * of zeros.
     */
    private AnalyticsHomeData homeAllData;
    /**
     * The main count per period. setInitData and setHomeLayout both write these, and the daily
     * tile parses its text back to a number.
     */
    private AppCompatTextView totalContentCountTv;
    private AppCompatTextView weeklyContentCountTv;
    private AppCompatTextView monthlyContentCountTv;
    private AppCompatTextView dailyContentCountTv;
    private ProgressBar totalContentCountPb;
    private ProgressBar dailyContentCountPb;
    private ProgressBar weeklyContentCountPb;
    private ProgressBar monthlyContentCountPb;
    private AutoSizeTextView totalContentCountAndTv;
    private AutoSizeTextView dailyContentCountAndTv;
    private AutoSizeTextView weeklyContentCountAndTv;
    private AutoSizeTextView monthlyContentCountAndTv;
    private AutoSizeTextView totalContentCountIosTv;
    private AutoSizeTextView dailyContentCountIosTv;
    private AutoSizeTextView weeklyContentCountIosTv;
    private AutoSizeTextView monthlyContentCountIosTv;
    private AutoSizeTextView totalContentCountOthTv;
    private AutoSizeTextView dailyContentCountOthTv;
    private AutoSizeTextView weeklyContentCountOthTv;
    private AutoSizeTextView monthlyContentCountOthTv;

    /**
     * The pager and adapter go straight into fields, not the arguments bundle, because onRefresh
     * needs the live objects.
     */
    public static ContentFragment newInstance(ViewPager vp, TabsPagerAdapter pa) {
        ContentFragment fragment = new ContentFragment();
        fragment.parentViewPager = vp;
        fragment.parentAdapter = pa;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NewMainActivity or this cast throws. Later code casts mActivity to
        // that type again.
        mActivity = (NewMainActivity) activity;
        //アカウント管理名が未設定ならユーザーIDを読み込む
        if (TextUtil.stringIsNullOrBlank(CommonPrefs.getAccountManagementName())) {
            // The returned ID is discarded, so only the call itself happens here.
            CommonPrefs.getUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container because the fragment returns it for the
        // framework to attach.
        this.view = inflater.inflate(R.layout.home_fragment, container, false);
        this.inflater = inflater;
        this.container = container;
        // This order is required: findViews sets homeLv and progressBar, which createInitLayout
        // uses. createInitLayout may reach getHomeData, which shows progressBar, and it sets v,
        // which checkUser reads.
        findViews();
        createInitLayout();
        // Each setter unregisters its previous receiver first, so repeated view creation does not
        // stack receivers.
        setContentUpdateBroadcast();
        setUserUpdateBroadcast();
        // The user update may have been sent before this tab was made
        checkUser();
        return view;
    }

    private void createInitLayout() {
        // A new adapter is built on each view creation, so the old header is not reused.
        mergeAdapter = new MergeAdapter();
        // The wrapper layout gives the MergeAdapter a single view that contains the whole header.
        LinearLayout l = new LinearLayout(mActivity);
        v = inflater.inflate(R.layout.home_head_content, container, false);
        totalContentCountTv = (AppCompatTextView) v.findViewById(R.id.total_count_tv);
        dailyContentCountTv = (AppCompatTextView) v.findViewById(R.id.daily_count_tv);
        weeklyContentCountTv = (AppCompatTextView) v.findViewById(R.id.weekly_count_tv);
        monthlyContentCountTv = (AppCompatTextView) v.findViewById(R.id.monthly_count_tv);
        totalContentCountAndTv = (AutoSizeTextView) v.findViewById(R.id.total_count_and_tv);
        dailyContentCountAndTv = (AutoSizeTextView) v.findViewById(R.id.daily_count_and_tv);
        weeklyContentCountAndTv = (AutoSizeTextView) v.findViewById(R.id.weekly_count_and_tv);
        monthlyContentCountAndTv = (AutoSizeTextView) v.findViewById(R.id.monthly_count_and_tv);
        totalContentCountIosTv = (AutoSizeTextView) v.findViewById(R.id.total_count_ios_tv);
        dailyContentCountIosTv = (AutoSizeTextView) v.findViewById(R.id.daily_count_ios_tv);
        weeklyContentCountIosTv = (AutoSizeTextView) v.findViewById(R.id.weekly_count_ios_tv);
        monthlyContentCountIosTv = (AutoSizeTextView) v.findViewById(R.id.monthly_count_ios_tv);
        totalContentCountOthTv = (AutoSizeTextView) v.findViewById(R.id.total_count_oth_tv);
        dailyContentCountOthTv = (AutoSizeTextView) v.findViewById(R.id.daily_count_oth_tv);
        weeklyContentCountOthTv = (AutoSizeTextView) v.findViewById(R.id.weekly_count_oth_tv);
        monthlyContentCountOthTv = (AutoSizeTextView) v.findViewById(R.id.monthly_count_oth_tv);

        // This runs after the text views are found, since it writes all sixteen of them. It only
        // needs those views and progressBar.
        setInitData();

        totalContentCountPb = (ProgressBar) v.findViewById(R.id.total_count_pb);
        dailyContentCountPb = (ProgressBar) v.findViewById(R.id.daily_count_pb);
        weeklyContentCountPb = (ProgressBar) v.findViewById(R.id.weekly_count_pb);
        monthlyContentCountPb = (ProgressBar) v.findViewById(R.id.monthly_count_pb);

        // This button sets the activity's currendPage to 2 and sends an analytics event with value
        // 1. It then swaps in ContentListFragment with an empty argument and invalidates the
        // options menu so the activity rebuilds the menu for the new page.
        v.findViewById(R.id.go_list_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewMainActivity) mActivity).currendPage = 2;
                SmartPlateApp.sendGAEvent(getActivity(), getString(R.string.cat_home), getString(R.string.act_tap), getString(R.string.lbl_home_bookmark_list), 1L);
                ((NewMainActivity) mActivity).changeFragment(ContentListFragment.newInstance(""), getString(R.string.menu_title_bookmark));
                ((NewMainActivity) mActivity).invalidateOptionsMenu();
            }
        });
        // Tiles map to range IDs as follows: total 0, monthly 1, weekly 2, and daily falls back to
        // 7. Each ID is passed on as ANALYTICS_TERM_ID.
        v.findViewById(R.id.total_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAnalyticsContent(0);
            }
        });
        v.findViewById(R.id.daily_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the text "1,234" parses to 1234, which is not zero, so the hourly
                // screen opens. The text "0" leads to goAnalyticsContent(7). Text that fails to
                // parse throws and also falls back to 7.
                try {
                    // 表示値は桁区切り付きなので同じ書式で読み戻す
                    if (NumberFormat.getNumberInstance().parse(dailyContentCountTv.getText().toString()).intValue() != 0) {
                        goAnalyticsHour();
                    } else {
                        goAnalyticsContent(7);
                    }
                } catch (Exception ec) {
                    goAnalyticsContent(7);
                }
            }
        });
        v.findViewById(R.id.weekly_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAnalyticsContent(2);
            }
        });
        v.findViewById(R.id.monthly_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAnalyticsContent(1);
            }
        });

        v.findViewById(R.id.go_history_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHistory();
            }
        });

        // The header goes into the wrapper and then into the adapter, so the adapter holds exactly
        // one view.
        l.addView(v);
        mergeAdapter.addView(l);

        v.findViewById(R.id.real_time_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goRealTime();
            }
        });
        homeLv.setAdapter(mergeAdapter);
    }

    private void goRealTime() {
        // TYPE "1" is the same type string this tab passes to its other screens and to
        // Util.setLastCounts.
        Intent intent = new Intent(getActivity(), AnalyticsRealTimeActivity.class);
        intent.putExtra("SEARCH_TYPE", 0);
        intent.putExtra("TYPE", "1");
        startActivity(intent);
    }

    private void goRealTimeD() {
        // Opens ImageCropActivity with no extras.
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        startActivity(intent);
    }

    private void goHistory() {
        Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
        intent.putExtra("TYPE", "1");
        startActivity(intent);
    }

    private void goRecentUpdate() {
        // Reached only from the button that onResume shows when there are contents being edited.
        Intent intent = new Intent(getActivity(), RecentUpdateActivity.class);
        intent.putExtra("TYPE", "1");
        startActivity(intent);
    }


    private void setInitData() {
        try {
            // Cached counts are shown without a network call. Without a cache, the counts are
            // fetched. The catch swallows every exception, so a failure partway leaves some views
            // unfilled.
            if (TempData.contentTopData != null) {
                // The spinner is hidden because the data is already present.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                int total = TempData.contentTopData.total;
                int totalAnd = TempData.contentTopData.totalAndroid;
                int totalIos = TempData.contentTopData.totalIOs;
                int totalOth = TempData.contentTopData.totalOther;
                int daily = TempData.contentTopData.today;
                int dailyAnd = TempData.contentTopData.todayAndroid;
                int dailyIos = TempData.contentTopData.todayIOs;
                int dailyOth = TempData.contentTopData.todayOther;
                int weekly = TempData.contentTopData.days7;
                int weeklyAnd = TempData.contentTopData.days7Android;
                int weeklyIos = TempData.contentTopData.days7IOs;
                int weeklyOth = TempData.contentTopData.days7Other;
                int monthly = TempData.contentTopData.days30;
                int monthlyAnd = TempData.contentTopData.days30Android;
                int monthlyIos = TempData.contentTopData.days30IOs;
                int monthlyOth = TempData.contentTopData.days30Other;
                // Default-locale grouping is used, so 12345 shows as "12,345" in an English
                // locale. The daily tile parses the text with the same formatter.
                NumberFormat nf = NumberFormat.getNumberInstance();

                totalContentCountTv.setText(String.valueOf(nf.format(total)));
                dailyContentCountTv.setText(String.valueOf(nf.format(daily)));
                weeklyContentCountTv.setText(String.valueOf(nf.format(weekly)));
                monthlyContentCountTv.setText(String.valueOf(nf.format(monthly)));

                totalContentCountTv.invalidate();
                dailyContentCountTv.invalidate();
                weeklyContentCountTv.invalidate();
                monthlyContentCountTv.invalidate();

                totalContentCountAndTv.setText(String.valueOf(nf.format(totalAnd)));
                dailyContentCountAndTv.setText(String.valueOf(nf.format(dailyAnd)));
                weeklyContentCountAndTv.setText(String.valueOf(nf.format(weeklyAnd)));
                monthlyContentCountAndTv.setText(String.valueOf(nf.format(monthlyAnd)));

                totalContentCountIosTv.setText(String.valueOf(nf.format(totalIos)));
                dailyContentCountIosTv.setText(String.valueOf(nf.format(dailyIos)));
                weeklyContentCountIosTv.setText(String.valueOf(nf.format(weeklyIos)));
                monthlyContentCountIosTv.setText(String.valueOf(nf.format(monthlyIos)));

                totalContentCountOthTv.setText(String.valueOf(nf.format(totalOth)));
                dailyContentCountOthTv.setText(String.valueOf(nf.format(dailyOth)));
                weeklyContentCountOthTv.setText(String.valueOf(nf.format(weeklyOth)));
                monthlyContentCountOthTv.setText(String.valueOf(nf.format(monthlyOth)));
            } else {
                // There is no cache, so a request starts. Its result reaches callback and then
                // setHomeLayout.
                getHomeData();
            }
        } catch (Exception e) {
        }
    }

    /**
     * This is public so that onRefresh, called from either tab, can reload this fragment.
     */
    public void getHomeData() {
        // When offline, earlier data is redrawn only if a previous load set aTop. A toast is shown
        // and the indicators are stopped before returning.
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            if(aTop != null){
                setHomeLayout();
            }
            ((NewMainActivity) mActivity).showToast(R.string.network_error);
            refreshComplete();
            return;
        }
        // This avoids a second request while the request held in the shared ApiObj field is still
        // running, including one started by another instance.
        if (isApiRunning(ApiObj.apiAnalyticsTopContent)) {
            return;
        }
        // The spinner stays visible until refreshComplete runs from callback.
        progressBar.setVisibility(View.VISIBLE);
        // The constructor receives 1000, the request code that callback switches on. The new
        // request is stored in ApiObj so the running-check above can see it.
        ApiObj.apiAnalyticsTopContent = new ApiAnalytics(mActivity, 1000, this, 1000, new ApiAnalytics.ApiAnalyticsParams());
        ApiObj.apiAnalyticsTopContent.execute();
    }


    private void goAddBookmark() {
        // NEW_TASK and CLEAR_TOP are added here as they are for the hourly and detail screens.
        Intent intent = new Intent(mActivity, BookmarkAddSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Every count starts at 0. Values are read only when homeAllData holds an analytics block, so
     * with no data at all every tile shows 0.
     */
    private void setHomeLayout() {
        int totalAll = 0;
        int daily = 0;
        int dailyAnd = 0;
        int dailyIos = 0;
        int dailyOth = 0;
        int weekly = 0;
        int weeklyAnd = 0;
        int weeklyIos = 0;
        int weeklyOth = 0;
        int monthly = 0;
        int monthlyAnd = 0;
        int monthlyIos = 0;
        int monthlyOth = 0;
        int totalAnd = 0;
        int totalIos = 0;
        int totalOth = 0;


        if (homeAllData != null && homeAllData.analyticsContentTop != null && homeAllData.analyticsContentTop.analytics != null) {
            aTop = homeAllData.analyticsContentTop.analytics;
            // 途中で例外が出たら以降の値は0のままにする
            try {
                totalAll = aTop.total;
                List<AnalyticsTopData.AnalyticsTopUnit> tl = aTop.total_details;
                // A detail list needs at least three entries. Index 0 feeds And, 1 feeds Ios and 2
                // feeds Oth. Example: a daily_details list of size 2 leaves all three daily
                // sub-counts at 0 while the daily total still shows.
                if (tl != null && aTop.total_details.size() >= 3) {
                    totalAnd = aTop.total_details.get(0).count;
                    totalIos = aTop.total_details.get(1).count;
                    totalOth = aTop.total_details.get(2).count;
                }
                daily = aTop.daily;
                tl = aTop.daily_details;
                if (tl != null && aTop.daily_details.size() >= 3) {
                    dailyAnd = aTop.daily_details.get(0).count;
                    dailyIos = aTop.daily_details.get(1).count;
                    dailyOth = aTop.daily_details.get(2).count;
                }
                weekly = aTop.weekly;
                tl = aTop.weekly_details;
                if (tl != null && aTop.weekly_details.size() >= 3) {
                    weeklyAnd = aTop.weekly_details.get(0).count;
                    weeklyIos = aTop.weekly_details.get(1).count;
                    weeklyOth = aTop.weekly_details.get(2).count;
                }
                monthly = aTop.monthly;
                tl = aTop.monthly_details;
                if (tl != null && aTop.monthly_details.size() >= 3) {
                    monthlyAnd = aTop.monthly_details.get(0).count;
                    monthlyIos = aTop.monthly_details.get(1).count;
                    monthlyOth = aTop.monthly_details.get(2).count;
                }
            } catch (Exception e) {
            }
            //最終データを保存
            Util.setLastCounts(aTop, "1");
        }

        NumberFormat nf = NumberFormat.getNumberInstance();

        totalContentCountTv.setText(String.valueOf(nf.format(totalAll)));
        dailyContentCountTv.setText(String.valueOf(nf.format(daily)));
        weeklyContentCountTv.setText(String.valueOf(nf.format(weekly)));
        monthlyContentCountTv.setText(String.valueOf(nf.format(monthly)));
        totalContentCountAndTv.setText(String.valueOf(nf.format(totalAnd)));
        dailyContentCountAndTv.setText(String.valueOf(nf.format(dailyAnd)));
        weeklyContentCountAndTv.setText(String.valueOf(nf.format(weeklyAnd)));
        monthlyContentCountAndTv.setText(String.valueOf(nf.format(monthlyAnd)));

        totalContentCountIosTv.setText(String.valueOf(nf.format(totalIos)));
        dailyContentCountIosTv.setText(String.valueOf(nf.format(dailyIos)));
        weeklyContentCountIosTv.setText(String.valueOf(nf.format(weeklyIos)));
        monthlyContentCountIosTv.setText(String.valueOf(nf.format(monthlyIos)));

        totalContentCountOthTv.setText(String.valueOf(nf.format(totalOth)));
        dailyContentCountOthTv.setText(String.valueOf(nf.format(dailyOth)));
        weeklyContentCountOthTv.setText(String.valueOf(nf.format(weeklyOth)));
        monthlyContentCountOthTv.setText(String.valueOf(nf.format(monthlyOth)));

        // The cache is replaced only when server data was present, so setInitData fetches again
        // after a response without counts.
        if (homeAllData == null || homeAllData.analyticsContentTop == null || homeAllData.analyticsContentTop.analytics == null) return;
        // A new cache object replaces the old one. setInitData reads it on the next view creation
        // and skips the network.
        TempData.contentTopData = new TempData.TopAnalyticsData();
        TempData.contentTopData.total = totalAll;
        TempData.contentTopData.totalAndroid = totalAnd;
        TempData.contentTopData.totalIOs = totalIos;
        TempData.contentTopData.totalOther = totalOth;
        TempData.contentTopData.today = daily;
        TempData.contentTopData.todayAndroid = dailyAnd;
        TempData.contentTopData.todayIOs = dailyIos;
        TempData.contentTopData.todayOther = dailyOth;
        TempData.contentTopData.days7 = weekly;
        TempData.contentTopData.days7Android = weeklyAnd;
        TempData.contentTopData.days7IOs = weeklyIos;
        TempData.contentTopData.days7Other = weeklyOth;
        TempData.contentTopData.days30 = monthly;
        TempData.contentTopData.days30Android = monthlyAnd;
        TempData.contentTopData.days30IOs = monthlyIos;
        TempData.contentTopData.days30Other = monthlyOth;

    }

    /**
     * A null result redraws the last data and shows the error dialog with code "100". On success
     * code "0", the response fills homeAllData, the fetch date is stamped and the layout is
     * redrawn. Code 307 calls loginRequired, and any other code shows the server message with its
     * code. An ErrorData result redraws and shows its message and code. Other result types are
     * ignored.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object data) {
        // Only request 1000 is handled, but refreshComplete below always runs, so the spinner and
        // swipe indicator stop even for unknown request codes.
        switch (requestCode) {
            case 1000:
                if (data == null) {
                    setHomeLayout();
                    showErrorDialog(getString(R.string.network_error), "100");
                } else if (data instanceof AnalyticsHomeData) {
                    AnalyticsHomeData res = (AnalyticsHomeData) data;
                    try {
                        // A null status throws here and lands in the catch, which only logs, so no
                        // dialog appears.
                        String code = Integer.toString(res.status.getCode());
                        if ("0".equals(code)) {
                            if (homeAllData == null)
                                homeAllData = new AnalyticsHomeData();
                            // The list part is copied along with the top counts, but this fragment
                            // reads only the top counts.
                            homeAllData.analyticsContentTop = res.analyticsContentTop;
                            homeAllData.analyticsContentList = res.analyticsContentList;
                            //キャッシュのデータ更新日
                            TempData.lastGetTopDataDate = Util.getToday();
                            setHomeLayout();
                        } else if ("307".equals(code)) {
                            loginRequired();
                        } else {
                            showErrorDialog(res.status.getMessage(), code);
                        }
                    } catch (Exception e) {
                        MAAMLog.print(SmartPlateApp.DEBUG_MODE, "Analytics Error");
                    }
                } else if (data instanceof ErrorData) {
                    setHomeLayout();
                    ErrorData error = (ErrorData) data;
                    showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
                }
                break;
        }
        refreshComplete();
    }

    /**
     * Opens the hourly screen with term ID 7, the same ID the daily tile falls back to. The detail
     * range runs from DateUtil.getDateRfc2822StartCustom(2) to getDateRfc2822End. The single date
     * from DateUtil.getDate fills four extras.
     */
    private void goAnalyticsHour() {
        Intent intent = new Intent(mActivity, AnalyticsEveryHourActivity.class);
        intent.putExtra("TYPE", "1");
        intent.putExtra("TAG", "");
        intent.putExtra("ANALYTICS_TERM_ID", 7);
        intent.putExtra("CONTENT_ID", "");

        String end = DateUtil.getDateRfc2822End();
        String start = DateUtil.getDateRfc2822StartCustom(2);
        intent.putExtra("DET_START_DATE", start);
        intent.putExtra("DET_END_DATE", end);

        //分析系変数
        String dates = DateUtil.getDate();
        intent.putExtra("ANALYTICS_TERM", dates);
        intent.putExtra("START_DATE", dates);
        intent.putExtra("END_DATE", dates);
        intent.putExtra("DATE", dates);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void findViews() {
        // This fragment is the refresh listener, so a swipe calls onRefresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is found by the framework's empty-view ID, and getHomeData and
        // refreshComplete toggle it.
        progressBar = (ProgressBar) view.findViewById(android.R.id.empty);

        homeLv = (ListView) view.findViewById(android.R.id.list);
        homeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose item is a ContentPlateCommonData open a detail screen, and other
                // items are ignored. If goNext throws, a no-data toast is shown.
                if (parent.getAdapter().getItem(position) instanceof ContentPlateCommonData) {
                    ContentPlateCommonData selectedListGroup = (ContentPlateCommonData) parent.getAdapter().getItem(position);
                    try {
                        goNext(selectedListGroup);
                    } catch (Exception e) {
                        Toast.makeText(mActivity, getString(R.string.error_no_data), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void goNext(ContentPlateCommonData data) {
        Intent intent = new Intent(getActivity(), ContentDetailActivity.class);
        // The cid is sent as a string under ID, together with its label.
        intent.putExtra("LABEL", data.label);
        intent.putExtra("ID", String.valueOf(data.cid));
        startActivity(intent);
    }

    private void showContentDetail(String cid) {
        // Nothing opens while offline or when cid is null or "0".
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            ((NewMainActivity) mActivity).showToast(R.string.network_error);
        } else {
            if (cid != null && !"0".equals(cid)) {
                Intent intent = new Intent(mActivity, ContentDetailActivity.class);
                intent.putExtra("ID", cid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Stops both the swipe indicator and the spinner, then re-attaches and notifies the adapter so
     * the header redraws. homeLv must already be set by findViews.
     */
    private void refreshComplete() {
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        homeLv.setAdapter(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();
    }

    private void createList() {
    }

    /**
     * 分析画面へ
     *
     * @param rangeId 集計期間のID
     */
    private void goAnalyticsContent(int rangeId) {
        // The range ID from the tile arrives here and is sent as ANALYTICS_TERM_ID with TYPE "1".
        Intent intent = new Intent(mActivity, AnalyticsTopActivity.class);
        intent.putExtra("ANALYTICS_TERM_ID", rangeId);
        intent.putExtra("TYPE", "1");
        intent.putExtra("SEARCH_TYPE", 0);

        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * A callback interface with one method that receives the index of an item to delete.
     */
    public interface DelListener extends EventListener {
        public void delete(int index);
    }


    private void showErrorDialog(String message, String code) {
        // The body is the message, then a newline, then the error_code string formatted with the
        // code. mDialog is replaced on every call.
        mDialog = new MessageDialog(mActivity, mActivity.getString(R.string.dialog_title_confirm), message + "\n" + mActivity.getString(R.string.error_code, code), true);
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
        // Retry dismisses the dialog and runs getHomeData again, which repeats the network and
        // running checks.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                getHomeData();
            }
        });
        mDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is checked on every resume, so the recent-update button follows edit state changed
        // in other screens. It is hidden while getCurrentEditContents returns an empty string.
        if ("".equals(CommonPrefs.getCurrentEditContents())) {
            v.findViewById(R.id.go_recent_update_bt).setVisibility(View.INVISIBLE);
        } else {
            v.findViewById(R.id.go_recent_update_bt).setVisibility(View.VISIBLE);
            v.findViewById(R.id.go_recent_update_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goRecentUpdate();
                }
            });
        }

    }

    /**
     * Runs at view creation and on each user-update broadcast. The add button shows in app mode or
     * for a manager, and INVISIBLE keeps its space in the layout.
     */
    public void checkUser() {
        if (Util.isAppMode() || AccountUtil.isManager()) {
            v.findViewById(R.id.add_bt).setVisibility(View.VISIBLE);
            v.findViewById(R.id.add_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goAddBookmark();
                }
            });
        } else {
            v.findViewById(R.id.add_bt).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads the fragments at positions 0 and 1 of the parent pager, which must be a
     * ContentFragment and a PlateFragment or the casts throw. Each tab stops its own indicators
     * when its load ends.
     */
    @Override
    public void onRefresh() {
        ((ContentFragment) parentAdapter.findFragmentByPosition(parentViewPager, 0)).getHomeData();
        ((PlateFragment) parentAdapter.findFragmentByPosition(parentViewPager, 1)).getHomeData();
    }

    private void setContentUpdateBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens only on the local broadcast manager, for this content-update action.
        intentFilter.addAction("jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION");
        if (mContentUpdateReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentUpdateReceiver);
        mContentUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mContentUpdateReceiver, intentFilter);
    }

    private void setUserUpdateBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // On a user-update broadcast, the receiver re-applies checkUser and swallows any exception
        // it throws.
        intentFilter.addAction("jp.co.fenrator.smartplate.USER_UPDATE_BROADCAST_ACTION");
        if (mUserUpdateReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserUpdateReceiver);
        mUserUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    checkUser();
                } catch (Exception e) {
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserUpdateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the receivers registered by the latest onCreateView. Earlier ones were
        // already removed when they were replaced.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserUpdateReceiver);
    }
}
