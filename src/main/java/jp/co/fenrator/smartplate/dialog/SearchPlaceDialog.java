/*
 * Lets the user type a place name, geocodes it, and lists up to ten matches. Picking a match hands
 * its latitude and longitude to the caller and closes the dialog. The OK button runs
 * searchLoaction, which fills lstAddr and a matching array of feature names for the ListView, so a
 * row position is also an index into lstAddr. Each search that returns a list replaces the rows
 * shown before.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class SearchPlaceDialog extends BaseDialog {

    private SearchPlaceDialogListener listener = null;
    private Context context;

    private EditText keywordEt;
    private ListView listView;
    private List<Address> lstAddr;

    public SearchPlaceDialog(Context context, SearchPlaceDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_place);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);

        this.context = context;
        this.listener = listener;
        // Keeps the soft keyboard shown as the dialog opens, so the keyword field can be typed
        // into at once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViews();
    }

    private void findViews() {
        View closeBtn = findViewById(R.id.d_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        keywordEt = (EditText) findViewById(R.id.keyword_et);
        View okBtn = findViewById(R.id.d_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLoaction();
            }
        });
        listView = (ListView)findViewById(R.id.result_place_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in lstAddr because the rows were built from it in the same
                // order. Coordinates go out as strings via String.valueOf; for example, 35.68
                // becomes "35.68".
                String selectedLatitude = String.valueOf(lstAddr.get(position).getLatitude());
                String selectedLongtitude = String.valueOf(lstAddr.get(position).getLongitude());

                // The listener must be non-null, and it is called before dismiss.
                listener.select(selectedLatitude, selectedLongtitude);
                dismiss();
            }
        });
    }

    // 検索
    private void searchLoaction(){
        // 住所の取得
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        String searchWord = TextUtil.getEditTextToString(keywordEt);
        // An empty or blank keyword shows a toast and returns, leaving both the earlier rows and
        // lstAddr as they were.
        if (TextUtil.stringIsNullOrBlank(searchWord)) {
            Toast.makeText(context, context.getString(R.string.extra_map_navi_no_keyword), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Asks the Geocoder for at most 10 matches, and the call blocks until it answers.
            lstAddr = gc.getFromLocationName(searchWord, 10);

            if (lstAddr != null && lstAddr.size() > 0) {
                String[] params = new String[lstAddr.size()];

                for (int i = 0; i < lstAddr.size(); i++) {
                    params[i] = lstAddr.get(i).getFeatureName();
                }
                createListView(params);
                // The keyboard is hidden only when matches are found; otherwise it stays up for
                // another try.
                closeKeyboard(keywordEt);
            }
            else {
                // When nothing is found, the old rows go too, since lstAddr no longer holds them.
                createListView(new String[0]);
                Toast.makeText(context, R.string.error_no_data, Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException e) {
            // On an I/O error only the stack trace is printed. lstAddr keeps the previous results,
            // and the list keeps showing them.
            e.printStackTrace();
        }
    }

    //キーボードを閉じる
    public void closeKeyboard(EditText etArg) {
        //キーボードを隠す
        try{
            // Any failure while hiding the keyboard is ignored, so it never interrupts a finished
            // search.
            InputMethodManager inputMethodManager
                    = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etArg.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e){
        }
    }

    private void createListView(String[] params) {
        // A new adapter on each call replaces the old rows. The expandable-list item layout serves
        // here as a plain one-line text row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_expandable_list_item_1,
                params
        );

        listView.setAdapter(adapter);
    }
}
