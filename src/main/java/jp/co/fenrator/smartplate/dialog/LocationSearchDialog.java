/*
 * Lets the user search place names through the platform Geocoder and passes the picked address and
 * the search keyword to a listener. One adapter is built once over addressList; searchLoaction
 * clears and refills that same list and then notifies the adapter, so the ListView follows each
 * search. A search starts from the keyboard's search or unspecified action, from the OK button, or
 * during construction when a non-blank previous keyword is given. Picking a row calls the listener
 * and then dismisses the dialog. searchLoaction calls getFromLocationName directly, on whatever
 * thread calls it.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * 位置情報検索ダイアログ
 */
public class LocationSearchDialog extends BaseDialog implements View.OnClickListener {

    private LocationListAdapter adapter;

    private EditText searchKeywordEt;
    private ListView locationLv;

    /**
     * Backing list of the adapter; it is edited in place and never reassigned, so the adapter
     * keeps showing it.
     */
    private List<Address> addressList = new ArrayList<Address>();

    private LocationSelectListener listener;
    /**
     * If non-blank, it is filled into the field and searched as soon as the views are set up.
     */
    private String lastKeyword;

    /**
     * コンストラクタ
     * @param context
     * @param listener
     * @param lastKeyword 前回入力したキーワード
     */
    public LocationSearchDialog(Context context, LocationSelectListener listener, String lastKeyword) {
        super(context, R.style.Theme_CustomDialog3, "");
        // Must be set before findViews, which builds the adapter and, through searchLoaction, the
        // Geocoder with it.
        this.context = context;
        this.listener = listener;
        this.lastKeyword = lastKeyword;
        setContentView(R.layout.dialog_location_list);
        // When lastKeyword is set, this already runs a geocoder search inside the constructor.
        findViews();
        setWindowSize(context);
    }

    /**
     * ビュー関係の検索
     */
    private void findViews() {
        // リスト
        locationLv = (ListView) findViewById(android.R.id.list);
        locationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyword passed on is the field's current text, which differs from the one
                // that produced the list if the user edited it without searching again.
                listener.selected(addressList.get(position), TextUtil.getEditTextToString(searchKeywordEt));
                dismiss();
            }
        });
        // Must exist before the lastKeyword search below, which calls notifyDataSetChanged on it.
        adapter = new LocationListAdapter(context, 0, addressList);
        locationLv.setAdapter(adapter);
        searchKeywordEt = (EditText) findViewById(R.id.search_keyword_et);
        searchKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    // Both actions read the field and start a search, and they are consumed; other
                    // actions return false so default handling goes on.
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    {
                        String keyword = v.getText().toString();
                        searchLoaction(keyword);
                        return true;
                    }
                }
                return false;
            }
        });
        // 前回のキーワードがあれば表示する
        if (!TextUtil.stringIsNullOrBlank(lastKeyword)) {
            searchKeywordEt.setText(lastKeyword);
            searchLoaction(lastKeyword);
        }
        findViewById(R.id.d_close_btn).setOnClickListener(this);
        findViewById(R.id.d_ok_btn).setOnClickListener(this);
    }

    /**
     * 緯度経度検索
     * @param keyword
     */
    private void searchLoaction(String keyword) {
        // Cleared first, so every exit below, including a blank keyword or an error, leaves no
        // result from the previous search.
        addressList.clear();
        if (TextUtil.stringIsNullOrBlank(keyword)) {
            adapter.notifyDataSetChanged();
            return;
        }
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most 10 matches.
            List<Address> objAddressList = coder.getFromLocationName(keyword, 10);
            // The list was already cleared; the adapter is told so that no old row stays to be
            // tapped.
            if (objAddressList == null || objAddressList.size() == 0) {
                adapter.notifyDataSetChanged();
                showToast(R.string.no_data_and_too_much);
                return;

            }
            // Copied one by one into the shared list, because the adapter holds this list object.
            for(int i=0; i < objAddressList.size(); i++) {
                addressList.add(objAddressList.get(i));
            }
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            showToast(R.string.error_get_data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.d_close_btn) {
            dismiss();

        } else if (id == R.id.d_ok_btn) {
            searchLoaction(TextUtil.getEditTextToString(searchKeywordEt));

        }
    }

    /**
     * 位置情報アダプター
     */
    public class LocationListAdapter extends ArrayAdapter<Address> {

        private Context context;
        private LayoutInflater inflater;

        public LocationListAdapter(Context context, int textViewResourceId, List<Address> objects) {
            super(context,0, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(null == convertView){
                // Inflated with the parent for layout params but not attached, which the list does
                // itself.
                convertView = inflater.inflate(R.layout.location_list_row, parent, false);
            }
            Address obj = getItem(position);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            // Only the feature name of each address is shown.
            nameTv.setText(obj.getFeatureName());

            return convertView;
        }
    }

    public interface LocationSelectListener {
        /**
         * ロケーション選択後イベントリスナー
         * @param address
         * @param keyword
         */
        void selected(Address address, String keyword);
    }

}
