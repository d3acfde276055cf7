/*
 * Supplies a ViewPager with image-list pages: position 0 shows the common plate images and
 * position 1 an upload page built from the image type and the original images, both receiving the
 * same domain. The caller sets the page count.
 */
package jp.co.fenrator.smartplate.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.base.model.CommonImageData;

public class PlateImagePagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this, so it decides how many positions the pager requests from getItem.
     */
    int mNumOfTabs;
    String iType;
    String domain;
    /**
     * The constructor replaces this empty list with its argument.
     */
    private List<CommonImageData.Path> commonPlateImageData = new ArrayList<CommonImageData.Path>();
    private List<CommonImageData.Path> originalImageData;

    public PlateImagePagerAdapter(FragmentManager fm, int NumOfTabs, String iType, String domain,List<CommonImageData.Path> commonPlateImageData,List<CommonImageData.Path> originalImageData) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.iType = iType;
        this.domain = domain;
        this.commonPlateImageData = commonPlateImageData;
        this.originalImageData = originalImageData;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call creates a new fragment and hands it the domain and the list for its page.
        switch (position) {
            case 0:
                PlateCommonImagesFragment plateCommonImagesFragment = PlateCommonImagesFragment.newInstance();
                plateCommonImagesFragment.setListData(domain,commonPlateImageData);
                return plateCommonImagesFragment;
            case 1:
                UploadImageFragment uploadImageFragment = UploadImageFragment.newInstance(iType);
                uploadImageFragment.setListData(domain,originalImageData);
                return uploadImageFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /*
     * (non-Javadoc)
     *
     * @see androidx.viewpager.widget.PagerAdapter#getPageTitle(int)
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based, so position 0 gives "Page 1".
        return "Page " + (position + 1);
    }
}
