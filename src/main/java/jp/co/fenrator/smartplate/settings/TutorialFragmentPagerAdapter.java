/*
 * Feeds tutorial pages into a ViewPager: the page count is the size of the tutorial list, and each
 * position gets a new TutorialPageFragment whose arguments hold that page's entry. The list must
 * be non-null, which createLayout checks before it builds this adapter.
 */
package jp.co.fenrator.smartplate.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.co.fenrator.smartplate.base.model.TutorialData;

public class TutorialFragmentPagerAdapter extends FragmentPagerAdapter {

	private TutorialData tutorialData;

	public TutorialFragmentPagerAdapter(FragmentManager fm, TutorialData tData) {
		super(fm);
		tutorialData = tData;
	}

	@Override
	public int getCount() {
		return tutorialData.tutorial.size();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// The fragment reads the page back under this key.
		bundle.putSerializable("TutorialPageData", tutorialData.tutorial.get(position));
		TutorialPageFragment tPageFragment = new TutorialPageFragment();
		tPageFragment.setArguments(bundle);
		return tPageFragment;
	}

}
