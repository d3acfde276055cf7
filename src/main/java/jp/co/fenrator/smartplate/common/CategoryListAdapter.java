/*
 * Binds a list of ContentPlateCommonData entries to category rows, using one of two row layouts
 * chosen by the multiple-category flag fixed at construction. In multiple mode each row shows its
 * label and a select button that passes the row position to the hosting CategoryList3Activity.
 * Otherwise, entries of kind 0 show their label with edit and delete icons that call the
 * CategoryListListener, and entries of any other kind show an add-category row. The edit and
 * delete icons are hidden in selection mode or when AccountUtil reports browse-only access.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;

/**
 * カテゴリリスト画面のListView用アダプタークラス
 */
public class CategoryListAdapter extends ArrayAdapter<ContentPlateCommonData> {
    /** 自身のコンテキスト */
    private Context context;
    /** 選択モードか（trueの場合は変更・削除を表示しない） */
    private boolean selectFlg;
    /** 変更・削除のリスナー */
    private CategoryListListener listener;
    /** レイアウト */
    private LayoutInflater layoutInflater_;
    /** 複数カテゴリ対応か */
    private boolean isMultiple;

    /**
     * コンストラクタ。
     * 
     * @param context
     *            自身のコンテキスト
     * @param textViewResourceId
     *            レイアウト
     * @param aryListData
     *            リスト用データ
     * @param selectFlg
     *            選択モードか
     * @param listener
     *            変更・削除のリスナー
     */
    public CategoryListAdapter(Context context, int textViewResourceId, List<ContentPlateCommonData> aryListData, boolean selectFlg,
            CategoryListListener listener) {
        // This constructor never sets isMultiple, so it stays false and every row uses the
        // single-category layout.
        super(context, textViewResourceId, aryListData);

        // The inflater is taken from the given context and reused for every new row in getView.
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.selectFlg = selectFlg;
        this.listener = listener;

    }

    /**
     * コンストラクタ。
     * 
     * @param context
     *            自身のコンテキスト
     * @param textViewResourceId
     *            レイアウト
     * @param aryListData
     *            リスト用データ
     * @param selectFlg
     *            選択モードか
     * @param listener
     *            変更・削除のリスナー
     * @param isMultiple
     *            複数カテゴリ対応か
     */
    public CategoryListAdapter(Context context, int textViewResourceId, List<ContentPlateCommonData> aryListData, boolean selectFlg,
            CategoryListListener listener, boolean isMultiple) {
        super(context, textViewResourceId, aryListData);

        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.selectFlg = selectFlg;
        this.listener = listener;
        this.isMultiple = isMultiple;

    }

    /*
     * (非 Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The item is read once per call so the click handlers created below act on this row's
        // entry, not on whatever entry the recycled view showed before.
        final ContentPlateCommonData item = this.getItem(position);

        // A recycled view is reused as is; because isMultiple cannot change after construction, a
        // recycled view always has the layout this adapter would inflate.
        if (view == null) {
            if (isMultiple) {
                view = layoutInflater_.inflate(R.layout.category_list_row_multi, parent, false);

            } else {
                view = layoutInflater_.inflate(R.layout.category_list_row, parent, false);
            }
        }

        if (isMultiple) {
            TextView textView = (TextView) view.findViewById(R.id.label_tv);

            textView.setText(item.getLabel());

            View button = view.findViewById(R.id.select_bt);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the position is forwarded, so the activity looks up the entry in its
                    // own data.
                    selectLabel(position);
                }
            });
        } else {
            LinearLayout normalLay = (LinearLayout) view.findViewById(R.id.normal_lay);
            LinearLayout addLay = (LinearLayout) view.findViewById(R.id.add_lay);

            // Both sections have their visibility set on every call because a recycled view may
            // have last shown the other kind, e.g. an add row reused for a kind 0 category.
            if (item.getKind() == 0) {
                // カテゴリの場合
                normalLay.setVisibility(View.VISIBLE);
                addLay.setVisibility(View.GONE);

                TextView textView = (TextView) view.findViewById(R.id.label_tv);

                textView.setText(item.getLabel());

                // In selection mode or browse-only access the icons are hidden, so no edit or
                // delete listener can be reached from this row.
                if (selectFlg || AccountUtil.isOnlyBrowse()) {
                    view.findViewById(R.id.label_edit_iv).setVisibility(View.GONE);
                    view.findViewById(R.id.label_delete_iv).setVisibility(View.GONE);
                } else {
                    // A new listener is attached on each bind, replacing the one left by the row
                    // this view showed before.
                    view.findViewById(R.id.label_edit_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.labelEdit(item);
                        }
                    });

                    view.findViewById(R.id.label_delete_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.labelDelete(item);
                        }
                    });
                }

            } else {
                // カテゴリ以外の場合（カテゴリ追加ボタン）
                normalLay.setVisibility(View.GONE);
                addLay.setVisibility(View.VISIBLE);

                TextView textView2 = (TextView) view.findViewById(R.id.label_add_tv);
                textView2.setText(item.getLabel());
            }
        }

        return view;
    }

    private void selectLabel(int position) {
        try {
            // If the context is not a CategoryList3Activity, the cast throws, the exception is
            // caught and ignored, and the tap has no effect.
            CategoryList3Activity activity = (CategoryList3Activity) context;
            activity.selectFromList(position);
        } catch (Exception e) {
        }
    }

}
