/*
 * Supplies the home pager's pages. Position 0 creates a ContentFragment and position 1 a
 * PlateFragment, and both receive the pager and this adapter; any other position returns null. The
 * page count is whatever the caller passes, which is two from the home fragment. As a state-saving
 * pager adapter, it may destroy off-screen pages and rebuild them through getItem.
 */
package jp.co.fenrator.smartplate.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ホーム画面のコンテンツ・プレート一覧の
 * タブを切り替えを行うためのViewPagingを作成する
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private int totalTabs;
    private ViewPager parentViewPager;

    /**
     * コンストラクタ
     * @param fm FragmentManager
     * @param totalTabs タブの総数（現在は2）
     */
    public TabsPagerAdapter(FragmentManager fm, int totalTabs, ViewPager parentViewPager) {
        super(fm);
        this.totalTabs = totalTabs;
        this.parentViewPager = parentViewPager;
    }

    /**
     * 表示する項目
     * @param position 現在のポジション
     * @return フラグメント
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ContentFragment.newInstance(parentViewPager, this);
            case 1:
                return PlateFragment.newInstance(parentViewPager, this);
            default:
                return null;
        }
    }
    /**
     * ViewPageからフラグメントを取得するメソッド．
     * @param pager ViewPager
     * @param index fragmentのインデックス
     */
    public Fragment findFragmentByPosition(ViewPager pager, int index) {
        // instantiateItem returns the fragment already held for that index, or otherwise builds
        // one through getItem.
        return (Fragment) this.instantiateItem(pager, index);
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
