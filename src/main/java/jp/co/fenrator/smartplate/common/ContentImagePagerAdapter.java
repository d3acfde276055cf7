/*
 * Supplies pages for an image picker pager. getCount reports the tab count given to the
 * constructor, while getItem builds a page only for position 0: an UploadImageFragment created
 * with the type and fed the domain and the original image list.
 */
package jp.co.fenrator.smartplate.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.base.model.CommonImageData;

public class ContentImagePagerAdapter extends FragmentPagerAdapter {

    int mNumOfTabs;
    String iType;
    private List<CommonImageData.Path> commonPlateImageData = new ArrayList<>();
    private List<CommonImageData.Path> originalImageData;
    String domain;

    public ContentImagePagerAdapter(FragmentManager fm, int NumOfTabs, String iType, String domain, List<CommonImageData.Path> commonContentImageData, List<CommonImageData.Path> originalImageData) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.iType = iType;
        this.domain = domain;
        this.commonPlateImageData = commonContentImageData;
        this.originalImageData = originalImageData;
    }

    @Override
    public Fragment getItem(int position) {

        // Only position 0 yields a fragment; any other position reaches return null.
        switch (position) {
            case 0 :
                UploadImageFragment uif = UploadImageFragment.newInstance(iType);
                uif.setListData(domain, originalImageData);
                return uif;
        }
        return null;
    }


    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based, so position 0 gives "Page 1".
        return "Page " + (position + 1 );
    }

}
