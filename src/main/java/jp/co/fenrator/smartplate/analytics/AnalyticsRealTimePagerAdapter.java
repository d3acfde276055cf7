/*
 * Supplies the three real-time analytics tabs to a ViewPager, with main, ranking and custom
 * fragments chosen by position and a tab count fixed at construction.
 */
package jp.co.fenrator.smartplate.analytics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.fenrator.smartplate.base.model.CommonImageData;

public class AnalyticsRealTimePagerAdapter extends FragmentPagerAdapter {

	int mNumOfTabs;

	String domain;
	String iType;
	private List<CommonImageData.Path> commonTileIconData, originalTileIconData;

	public AnalyticsRealTimePagerAdapter(FragmentManager fm, int NumOfTabs) {
		super(fm);
		this.mNumOfTabs = NumOfTabs;
	}

	@Override
	public Fragment getItem(int position) {

		// Only positions 0 to 2 produce a fragment, so the count given to the constructor must be
		// at most 3; any other position returns null.
		switch (position) {
		case 0:
			return AnalyticsRealTimeMainFragment.newInstance();
		case 1:
			return AnalyticsRealTimeRankingFragment.newInstance();
		case 2:
			return AnalyticsRealTimeCustomFragment.newInstance();
		}
		return null;
	}

	public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
		// instantiateItem reuses a fragment the manager already holds for this position and calls
		// getItem only when there is none, so this returns the live page.
		return (Fragment) instantiateItem(viewPager, position);
	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "Page " + (position + 1);
	}

}
