/*
 * Merges several list adapters into one list, and loads a bottom-up animation resource when
 * constructed.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;

import java.util.HashMap;

import jp.co.fenrator.smartplate.R;

public class CustomMergeAdapter extends MergeAdapter {

    private HashMap<Integer, Integer> animated = new HashMap<Integer, Integer>();

    private Animation mAnimation;

    public CustomMergeAdapter(Context context) {
        super();

        mAnimation = AnimationUtils.loadAnimation(context, R.anim.detail_bottom_up);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Walks the pieces in order, subtracting each piece's count until position falls inside
        // one; with pieces of 3 and 5 rows, position 4 becomes 4-3=1, row 1 of the second piece. A
        // position past the total returns null.
        for (ListAdapter sectionAdapter : getPieces()) {
            int size = sectionAdapter.getCount();
            if (position < size) {
                return (sectionAdapter.getView(position, convertView, parent));
            }
            position -= size;
        }
        return (null);
    }

}
