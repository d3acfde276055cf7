/*
 * Shows a searchable list of locales and reports the chosen locale code to a listener. The
 * constructor loads the full list and shows it unfiltered; after each edit of the search field,
 * searchWord builds a new filtered list and a new adapter over it. showList is shared between
 * searchWord and the item click handler, so a tapped position indexes the list that is currently
 * displayed. Picking a row calls the listener but does not dismiss the dialog; in this class
 * dismiss is called from the close button.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.LocaleData;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddSetActivity;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;

/**
 * 言語リストダイアログ
 */
public class LocaleListDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    /**
     * Full list from Util.getLocaleData; it is not changed here and is searched again on each
     * edit.
     */
    private List<LocaleData> localeList;
    /**
     * Rows now shown; each search replaces this reference, and when the search word is blank it is
     * the same object as localeList.
     */
    private List<LocaleData> showList = new ArrayList<LocaleData>();

    private LocaleListAdapter adapter;

    private ListView localeLv;
    private EditText wordEt;

    private BookmarkAddSetActivity.SelectLocaleListener listener;
    private String[] setLocs;

    /**
     * コンストラクタ
     * @param context
     * @param setLocs ロケーション
     * @param listener
     */
    public LocaleListDialog(Context context, String[] setLocs, BookmarkAddSetActivity.SelectLocaleListener listener) {
        super(context, R.style.Theme_CustomDialog3, "");
        // Set on the inherited context field, which setList and closeKeyboard read later.
        this.context = context;
        this.setLocs = setLocs;

        this.listener = listener;
        setContentView(R.layout.dialog_locale_list);
        findViews();
        setWindowSize(context);
        // Runs after findViews because setList needs localeLv to exist.
        createList();
    }

    /**
     * リスト作成
     */
    private void createList() {
        localeList = Util.getLocaleData();
        // An empty word takes the blank branch of searchWord and shows the whole list.
        searchWord("");
    }

    /**
     * リストセット
     */
    private void setList() {
        // A new adapter is built each time because searchWord points showList at a new list object
        // and does not edit the old one.
        adapter = new LocaleListAdapter(context, 0, showList);
        localeLv.setAdapter(adapter);
    }

    /**
     * ワードサーチ
     * @param word
     */
    private void searchWord(String word) {
        showList = new ArrayList<LocaleData>();
        if (TextUtil.stringIsNullOrBlank(word)) {
            // The full list itself is shown, not a copy.
            showList = localeList;
        } else {
            for(int i=0; i < localeList.size(); i++) {
                // A substring test on both fields: the locale code is lowercased before the check,
                // while the word field is searched as stored, and the input is lowercased in both.
                // For example, typing EN becomes en and matches any code containing en.
                if (localeList.get(i).loc.toLowerCase().indexOf(word.toLowerCase()) != -1 || localeList.get(i).word.indexOf(word.toLowerCase()) != -1) {
                    showList.add(localeList.get(i));
                }
            }
        }
        setList();
    }

    /**
     * ビュー関係検索
     */
    private void findViews() {
        localeLv = (ListView) findViewById(android.R.id.list);
        localeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showList, the same list the current adapter was built on.
                listener.chooseLocale(showList.get(position).loc);
            }
        });

        wordEt = (EditText)findViewById(R.id.word_et);
        wordEt.addTextChangedListener(this);
        wordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the unspecified action hides the keyboard, but every action is consumed by
                // returning true.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    closeKeyboard(wordEt);
                }
                return true;
            }
        });

        findViewById(R.id.d_close_btn).setOnClickListener(this);
    }

    /**
     * キーボードを閉じる
     * @param et
     */
    private void closeKeyboard(EditText et) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; any
            // exception here is caught and dropped.
            inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch(Exception e){}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.d_close_btn) {
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters on the full text after each edit; the other two watcher callbacks do nothing.
        searchWord(s.toString());
    }

    /**
     * 言語アダプター
     */
    public class LocaleListAdapter extends ArrayAdapter<LocaleData> {

        private Context context;
        private LayoutInflater layoutInflater;

        public LocaleListAdapter(Context context, int textViewResourceId, List<LocaleData> objects) {

            super(context,textViewResourceId, objects);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        // 1行ごとのView作成
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LocaleData item = getItem(position);

            if (convertView == null) {
                // Inflated only when no recycled row is given; a recycled row is rebound below.
                convertView = layoutInflater.inflate(R.layout.locale_list_row, null);
            }
            TextView locTv = (TextView) convertView.findViewById(R.id.loc_tv);
            TextView langTv = (TextView) convertView.findViewById(R.id.lang_tv);
            // Both text views are set on every call, so a recycled row never keeps the text of an
            // earlier locale.
            locTv.setText(item.loc);
            langTv.setText(item.langResId);
            return convertView;
        }
    }

}
