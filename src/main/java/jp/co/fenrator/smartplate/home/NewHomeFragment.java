/*
 * Builds the home screen as a two-page tabbed pager, with popular content on page 0 and popular
 * plates on page 1. On attach it puts a user name in the host activity's action bar. onCreateView
 * drops cached top data that was not fetched today, inflates the layout, wires debug shortcuts,
 * builds the tabs, registers a local auth-change receiver and applies the affiliate rule. The
 * selected page is written to preferences on each page change and restored when the tabs are
 * built. An affiliate is pinned to the plate page with swiping off. Pausing cancels the top
 * content and top plate requests.
 */
package jp.co.fenrator.smartplate.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddTimeActivity;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddWeekActivity;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.ApiObj;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.LockableViewPager;
import jp.co.fenrator.smartplate.tag.TagPlaceImageUploadActivity;

/**
 * ホーム
 */
public class NewHomeFragment extends Fragment {

    private TabLayout tabLayout;
    private LockableViewPager viewPager;
    /**
     * Kept so it can be unregistered before a new one replaces it and again in onDetach.
     */
    private BroadcastReceiver mChangeAuthReceiver;
    /**
     * Holds the context cast to NewMainActivity in onAttachContext, so attaching to any other
     * activity type fails there.
     */
    protected FragmentActivity mActivity;


    public static NewHomeFragment newInstance(String label) {
        NewHomeFragment fragment = new NewHomeFragment();
        return fragment;
    }

    // API Level22以下では第1引数タイプのものを使うようにする
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.onAttachContext(getActivity());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Returns on API 23 and above so that there only the Context overload applies the action
        // bar name; on API 22 or below this overload does it.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT > 22)
            return;
        this.onAttachContext(activity);
    }

    /**
     * In app mode, login type 0 uses the stored user name and types 1 and 2 use the SNS profile
     * name; any other type leaves the name empty. Outside app mode it uses the account management
     * name, falling back to the user id when that is null or blank.
     */
    private void onAttachContext(Context context) {
        this.mActivity = (NewMainActivity) context;

        // ユーザー名をActionbarに表示する
        String name = "";
        if (Util.isAppMode()) {
            int loginType = CommonPrefs.getLoginType();
            if (0 == loginType) {
                name = CommonPrefs.getUserName(); // 無い場合ある？
            } else if (1 == loginType) {
                name = CommonPrefs.getSnsProfileName();
            } else if (2 == loginType) {
                name = CommonPrefs.getSnsProfileName();
            }
        } else {
            name = CommonPrefs.getAccountManagementName();
            if (TextUtil.stringIsNullOrBlank(name))
                name = CommonPrefs.getUserId(); // 無い場合ある？
        }
        ((NewMainActivity) mActivity).setActionbarName(name); // ホームのFragmentではユーザー名表示
    }

    /**
     * Runs only when DEBUG_MODE is on. The three buttons open the time bookmark, week bookmark and
     * place image upload screens, and the last two receive I_TYPE extras of "2" and "1".
     */
    private void debug(View v) {
        // タグなど各画面デバッグ表示
        View btn1 = v.findViewById(R.id.time_bt);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        BookmarkAddTimeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        View btn2 = v.findViewById(R.id.week_bt);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        BookmarkAddWeekActivity.class);
                intent.putExtra("I_TYPE", "2");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        View btn3 = v.findViewById(R.id.place_image_bt);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        TagPlaceImageUploadActivity.class);
                intent.putExtra("I_TYPE", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        String screenId = getString(R.string.screen_home_top);
        SmartPlateApp.sendGAScreen(activity, screenId);

        // The cache is stamped with the date of its last fetch. For example, data stamped with
        // yesterday's date is cleared on today's first open, so it is not shown again.
        if (!Util.getToday().equals(TempData.lastGetTopDataDate)) {
            // 当日ではない場合ホーム画面の中身をクリア
            TempData.contentTopData = null;
            TempData.plateTopData = null;
        }

        View v = inflater.inflate(R.layout.new_home_fragment, container, false);

        // デバッグ用各画面表示
        if (SmartPlateApp.DEBUG_MODE) {
            debug(v);
        }

        // タブを作成する
        createTabs(v);

        // Registered before checkAffiliater runs, so any later auth change re-applies the same
        // rule through the receiver.
        setChangeAuthBroadcast();

        // Must follow createTabs because it uses viewPager; for an affiliate it overrides the page
        // that createTabs restored.
        checkAffiliater();

        return v;
    }

    /**
     * タブの作成
     * @param view
     */
    private void createTabs(View view) {

        // ①ContentFragment
        // ②PlateFragment
        tabLayout = (TabLayout) view.findViewById(R.id.home_tab);
        viewPager = (LockableViewPager) view.findViewById(R.id.pager);

        // タブの名前の決定
        // ContentFragment = 人気のコンテンツ
        // PlateFragment = 人気のプレート
        String[] titles = {
                getString(R.string.home_ranking_content),
                getString(R.string.home_ranking_plate)
        };

        // ViewPagerにアダプタを設定
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The adapter also receives the pager, which it hands to each page fragment it creates.
        TabsPagerAdapter adapter = new TabsPagerAdapter(fm, 2, this.viewPager);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) { }
            // Stores the new index so the next home visit reopens the same tab.
            @Override public void onPageSelected(int i) {
                // 選択項目を保存する
                CommonPrefs.setHomeMode(i);
            }
            @Override public void onPageScrollStateChanged(int i) { }
        });

        // setupWithViewPager creates one tab per adapter page, so titles can only be set after it.
        // Tabs 0 and 1 exist because the adapter count is 2.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(titles[0]);
        tabLayout.getTabAt(1).setText(titles[1]);


        // タブタイトルを大文字にしない
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Relies on TabLayout's internal view tree: child 0 is the tab strip, each tab is a
            // LinearLayout, and child 1 of each tab is its title TextView.
            LinearLayout vg = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView tv = (TextView) vg.getChildAt(1);
            tv.setAllCaps(false);
        }

        // 前回選択されたタブを選んでおく
        int previousItem = CommonPrefs.getHomeMode();
        selectPage(previousItem);

    }

    /**
     * viewpagerで選択する
     * @param pageIndex
     */
    private void selectPage(int pageIndex) {
        // Snaps the indicator to the tab with no scroll offset and updates its selected state,
        // then switches the pager page. If the page changes, the listener writes the same index
        // back to preferences.
        tabLayout.setScrollPosition(pageIndex,0f,true);
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * 認証ユーザの共有フラグ設定
     * （コンテンツ画面に飛ばさない）
     */
    public void checkAffiliater() {
        // An affiliate always gets page 1 with swiping disabled, and other users get their stored
        // page with swiping enabled. The auth-change receiver calls this again, so the rule
        // follows auth changes while the screen is alive.
        if (AccountUtil.isAffiliater()) {
            //プレート表示で開く
            CommonPrefs.setHomeMode(1);
            //ViewPagerのスワイプ無効
            selectPage(CommonPrefs.getHomeMode());
            this.viewPager.setSwipeable(false);
        }else{//認証されてない場合
            selectPage(CommonPrefs.getHomeMode());
            this.viewPager.setSwipeable(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any in-flight top content and top plate requests when the screen leaves the
        // foreground.
        ApiObj.apiAnalyticsTopContentCancel();
        ApiObj.apiAnalyticsTopPlateCancel();

        MAAMLog.print(SmartPlateApp.DEBUG_MODE,"CANCEL");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in setChangeAuthBroadcast.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.mChangeAuthReceiver);
    }

    /**
     * Unregisters any earlier receiver first, so repeated onCreateView calls leave exactly one
     * registered.
     */
    private void setChangeAuthBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.fenrator.smartplate.CHANGE_AUTH_BROADCAST_ACTION");
        if (mChangeAuthReceiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mChangeAuthReceiver);
        }
        // IntentFilter で指定したアクションを受信した時、このブロードキャストが実行される
        mChangeAuthReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkAffiliater(); // 認証状態チェック
            }
        };
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mChangeAuthReceiver, intentFilter);
    }

}
