/*
 * Lets the user pick a sort order for either plates or bookmarks and stores it in CommonPrefs
 * right away. The constructor's type picks the store: 2 means the plate sort, any other value the
 * bookmark sort. Each button maps to a fixed code (0, 1, 3, 4, 5 or 6), writes it, and highlights
 * its button through changeButton. Every click is then passed on to the SortingListener as the
 * clicked view's id. The dialog does not dismiss itself, so it stays open until touched outside.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.CommonPrefs;

/**
 * @brief ソート選択ダイアログ.
 *
 */
public class SortingDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept separately because changeButton needs it for ContextCompat color lookups.
     */
    private Context context;
    private SortingListener listener;

    private Button idDescBt, idAskBt, nameDescBt, nameAscBt, dateDescBt, dateAscBt;

    /**
     * 2 selects the plate sort preference, any other value the bookmark sort preference; onClick
     * checks the same rule on each click.
     */
    private int type = 0;

    public SortingDialog(Context context, SortingListener listener, int type) {
        super(context, MODE_BOTTOM_UP);
        this.context = context;
        this.listener = listener;
        this.type = type;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sorting);
        setCanceledOnTouchOutside(true);
        setWindowSize(context);

        // findViews must come before changeButton, which dereferences every button field.
        findViews();

        // 現在選択されたものの色を変える
        int sort = 0;
        if(2 == type) {
            sort = CommonPrefs.getPlateSort();
        }
        else {
            sort = CommonPrefs.getBookmarkSort();
        }
        // Highlights the saved choice when the dialog opens; a stored code not in {0,1,3,4,5,6}
        // leaves every button unhighlighted.
        changeButton(sort);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case writes its code to the preference chosen by type, then updates the
            // highlight. No button uses code 2.
            case R.id.id_desc_bt:
                if(2 == type) CommonPrefs.setPlateSort(0);
                else CommonPrefs.setBookmarkSort(0);
                changeButton(0);
                break;
            case R.id.id_asc_bt:
                if(2 == type) CommonPrefs.setPlateSort(1);
                else CommonPrefs.setBookmarkSort(1);
                changeButton(1);
                break;
            case R.id.name_desc_bt:
                if(2 == type) CommonPrefs.setPlateSort(3);
                else CommonPrefs.setBookmarkSort(3);
                changeButton(3);
                break;
            case R.id.name_asc_bt:
                if(2 == type) CommonPrefs.setPlateSort(4);
                else CommonPrefs.setBookmarkSort(4);
                changeButton(4);
                break;
            case R.id.date_desc_bt:
                if(2 == type) CommonPrefs.setPlateSort(5);
                else CommonPrefs.setBookmarkSort(5);
                changeButton(5);
                break;
            case R.id.date_asc_bt:
                if(2 == type) CommonPrefs.setPlateSort(6);
                else CommonPrefs.setBookmarkSort(6);
                changeButton(6);
                break;
            default:
                break;
        }
        // Runs after the preference is saved, so the listener can read the new sort order from
        // CommonPrefs; it also runs for ids that matched no case.
        listener.onClick(v.getId());
    }

    private void findViews() {
        idDescBt = (Button) findViewById(R.id.id_desc_bt);
        idDescBt.setOnClickListener(this);
        idAskBt = (Button) findViewById(R.id.id_asc_bt);
        idAskBt.setOnClickListener(this);
        nameDescBt = (Button) findViewById(R.id.name_desc_bt);
        nameDescBt.setOnClickListener(this);
        nameAscBt = (Button) findViewById(R.id.name_asc_bt);
        nameAscBt.setOnClickListener(this);
        dateDescBt = (Button) findViewById(R.id.date_desc_bt);
        dateDescBt.setOnClickListener(this);
        dateAscBt = (Button) findViewById(R.id.date_asc_bt);
        dateAscBt.setOnClickListener(this);
    }

    /**
     * Resets all six buttons to the unselected white style first, so only one can look selected.
     * For example, sort=4 ends with only nameAscBt on the ripple background with white text.
     */
    private void changeButton(int sort) {
        // 初期化
        idDescBt.setBackgroundResource(R.drawable.bt_white_selector);
        idDescBt.setTextColor(ContextCompat.getColor(context, R.color.black_30));
        idAskBt.setBackgroundResource(R.drawable.bt_white_selector);
        idAskBt.setTextColor(ContextCompat.getColor(context, R.color.black_30));
        nameDescBt.setBackgroundResource(R.drawable.bt_white_selector);
        nameDescBt.setTextColor(ContextCompat.getColor(context, R.color.black_30));
        nameAscBt.setBackgroundResource(R.drawable.bt_white_selector);
        nameAscBt.setTextColor(ContextCompat.getColor(context, R.color.black_30));
        dateDescBt.setBackgroundResource(R.drawable.bt_white_selector);
        dateDescBt.setTextColor(ContextCompat.getColor(context, R.color.black_30));
        dateAscBt.setBackgroundResource(R.drawable.bt_white_selector);
        dateAscBt.setTextColor(ContextCompat.getColor(context, R.color.black_30));

        if(sort == 0) {
            idDescBt.setBackgroundResource(R.drawable.ripple_selector);
            idDescBt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else if(sort == 1) {
            idAskBt.setBackgroundResource(R.drawable.ripple_selector);
            idAskBt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else if(sort == 3) {
            nameDescBt.setBackgroundResource(R.drawable.ripple_selector);
            nameDescBt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else if(sort == 4) {
            nameAscBt.setBackgroundResource(R.drawable.ripple_selector);
            nameAscBt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else if(sort == 5) {
            dateDescBt.setBackgroundResource(R.drawable.ripple_selector);
            dateDescBt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else if(sort == 6) {
            dateAscBt.setBackgroundResource(R.drawable.ripple_selector);
            dateAscBt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }
}
