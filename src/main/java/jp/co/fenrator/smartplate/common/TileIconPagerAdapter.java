/*
 * Supplies the two pages of the icon chooser. Position 0 is the common icon grid and position 1
 * the upload page, built with iType; each gets the domain and its own list when created.
 * findFragmentByPosition lets the activity reach pages that already exist so it can refresh them
 * in place.
 */
package jp.co.fenrator.smartplate.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.fenrator.smartplate.base.model.CommonImageData;

public class TileIconPagerAdapter extends FragmentPagerAdapter {
	int mNumOfTabs;
	String iType;
	String domain;
	private List<CommonImageData.Path> commonTileIconData;
	private List<CommonImageData.Path> originalTileIconData;

	public TileIconPagerAdapter(FragmentManager fm, int NumOfTabs, String iType,String domain, List<CommonImageData.Path> commonList, List<CommonImageData.Path> originalList) {
		super(fm);
		this.mNumOfTabs = NumOfTabs;
		this.iType = iType;
		this.domain = domain;
		this.commonTileIconData = commonList;
		this.originalTileIconData = originalList;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				TileCommonIconsFragment commonTileFragment = TileCommonIconsFragment.newInstance();
				commonTileFragment.setListData(domain, commonTileIconData);
				return commonTileFragment;
			case 1:
				UploadImageFragment uploadImageFragment = UploadImageFragment.newInstance(iType);
				uploadImageFragment.setListData(domain, originalTileIconData);
				return uploadImageFragment;
			default:
				return null;
		}
	}

	/**
	 * instantiateItem returns the fragment the FragmentManager already holds for this position and
	 * calls getItem only when there is none, so the lists passed to the constructor reach a page
	 * only on its first creation.
	 */
	public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
		return (Fragment) instantiateItem(viewPager, position);
	}
	
    @Override
	public int getCount() {
		// The activity passes its tab count (two), matching the two pages getItem builds.
		return mNumOfTabs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "Page " + (position + 1);
	}
}
