/*
 * Shows the app tutorial as a web page. onCreate runs the base-class setup, inflates the layout,
 * reads the launch mode and wires the toolbar and buttons; loadPage then configures the WebView
 * and picks a Japanese or English page from the device locale. The nested WVClient keeps every
 * navigation inside the same WebView, turns content: links into a preview page, and hides the
 * progress bar once a page and any redirect it started have both finished. The two activity
 * buttons either close the screen or replace it with NewMainActivity. onResume re-arms NFC
 * foreground dispatch and discards tag data held in TempData.
 */
package jp.co.fenrator.smartplate.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class TutorialNewActivity extends BaseCustomActivity implements View.OnClickListener {
    public static final int MODE_FIRST = 0;
    public static final int MODE_SETTING = 1;

    /**
     * Starts as MODE_FIRST and is overwritten from the TUTORIAL_MODE extra in getIntentInfo.
     */
    private int mode = MODE_FIRST;

    private WebView mainWv;
    /**
     * Looked up under android.R.id.empty; WVClient shows it in onPageStarted and hides it in
     * onPageFinished, so it must be assigned before the first load starts.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startUp();

        setPending();

        setContentView(R.layout.tutorial_new);

        getIntentInfo();
        // findViews needs the inflated layout, so it comes after setContentView; loadPage runs
        // last because WVClient touches progressBar as soon as the first page starts.
        findViews();
        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_tutorial));

        loadPage();
    }

    private void loadPage() {
        setWebview();

        // The language folder is appended straight onto this base, so the base must end with a
        // path separator for the result to be a valid path.
        String url = Constants.getURL(792);
        String jaUrl = url + "ja/tutorial.html";
        String enUrl = url + "en/tutorial.html";
        // Locale.equals compares language, country and variant together, so only an exact ja_JP
        // default picks the Japanese page; for example a plain "ja" locale or en_US both load
        // en/tutorial.html.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            mainWv.loadUrl(jaUrl);
        } else {
            mainWv.loadUrl(enUrl);
        }
    }

    private void showErrorDialog(String msg, String code) {
        String error = msg + "\n" + getString(R.string.error_code, code);
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), error, true);

        Button button = mDialog.findViewById(R.id.d_close_btn);
        button.setText(R.string.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        button = mDialog.findViewById(R.id.d_ok_btn);
        button.setText(R.string.retry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                loadPage();
            }
        });

        mDialog.show();
    }

    private void getIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // finish() only schedules the close, so onCreate keeps running after this return with
            // mode still MODE_FIRST.
            finish();
            return;
        }
        // getInt returns 0 when the key is absent, which equals MODE_FIRST.
        mode = bundle.getInt("TUTORIAL_MODE");
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar just above is what makes getSupportActionBar return the toolbar here
        // instead of null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(android.R.id.empty);

        findViewById(R.id.tu_close_lay).setVisibility(mode == MODE_SETTING ? View.VISIBLE : View.GONE);
        findViewById(R.id.tu_ok_lay).setVisibility(mode == MODE_SETTING ? View.GONE : View.VISIBLE);

        // The activity itself is the listener for both buttons; onClick tells them apart by view
        // id.
        findViewById(R.id.d_close_btn).setOnClickListener(this);
        findViewById(R.id.d_ok_btn).setOnClickListener(this);

        getSupportActionBar().setTitle(R.string.tutorial);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_close_btn:
                finish();
                break;

            case R.id.d_ok_btn:
                // goMain also finishes this activity, so the tutorial is not left on the back
                // stack behind the main screen.
                goMain();
                break;
        }
    }

    private void goMain() {
        Intent intent = new Intent(this, NewMainActivity.class);
        startActivity(intent);
        // Finishing after startActivity means Back from NewMainActivity does not return to the
        // tutorial.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck() reports true, the rest of onResume is skipped, including NFC
        // dispatch and the TempData reset.
        if (fromHistoryCheck()) return;

        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String data = TempData.readData;
        String uid = TempData.readUid;
        // Both fields are cleared only when both hold text; if only one is set, neither is
        // touched.
        if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)) {
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows only the up arrow; returning true still lets
        // the empty menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        //アハバータンを押された時
        if( menuItem.getItemId() == android.R.id.home ){
            finish();
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void setWebview(){
        mainWv = (WebView)findViewById(R.id.webview);
        // A new WVClient is made on every loadPage call, including retries, so its loading flags
        // always start at their defaults.
        mainWv.setWebViewClient(new WVClient());
        mainWv.setWebChromeClient(new MyWebChromeClient());

        mainWv.getSettings().setJavaScriptEnabled(true);

        //スクロールバーを中にする
        mainWv.setVerticalScrollbarOverlay(true);
        //スクロールバー(横)非表示
        mainWv.setHorizontalScrollBarEnabled(false);

        //WEBの幅に合わせる
        mainWv.getSettings().setLoadWithOverviewMode(true);
        // With overview mode, a page that declares a wide viewport is zoomed out to fit the screen
        // width.
        mainWv.getSettings().setUseWideViewPort(true);
        //キャッシュを使用しない
        mainWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Runs each time setWebview does, i.e. on every loadPage, so each load starts with no
        // cookies and no cached responses.
        CookieManager.getInstance().removeAllCookie();//すべてのcookieを消す

        mainWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWv.getSettings().setSupportMultipleWindows(true);

        mainWv.getSettings().setBuiltInZoomControls(false);
        mainWv.getSettings().setSupportZoom(false);

        mainWv.getSettings().setSaveFormData(false);
        mainWv.getSettings().setGeolocationEnabled(false);//位置情報取得許可
        mainWv.getSettings().setDatabaseEnabled(false);//ストレアクセス禁止
        mainWv.getSettings().setDomStorageEnabled(true);//ローカルストレージの有効化

        mainWv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                //位置情報を許可する
                callback.invoke(origin, true, false);
            }
        });

        //キーボードを閉じる
        if (getCurrentFocus() != null) {
            // Only done when a view has focus, since the window token comes from that view.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            return false;
        }
    }

    private class WVClient extends WebViewClient {
        /**
         * loadingFinished and redirect together tell a final page finish apart from one that is
         * immediately followed by a redirect.
         */
        boolean loadingFinished = true;
        boolean redirect = false;

        WVClient(){

        }

        @Override
        public void onLoadResource( WebView view, String url ){
            super.onLoadResource( view, url );
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final String packageName = getPackageName();
            final PackageManager pm = getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                if((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    handler.cancel();
                } else {
                    //normal way!
                    super.onReceivedSslError(view, handler, error);
                }
            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            //クリックした時にURLが返ってくる
            final boolean wasFinished = loadingFinished;
            final boolean wasRedirect = redirect;

            if (!loadingFinished) {
                redirect = true;//リダイレクト中フラグ
            }

            loadingFinished = false;

            // Every branch returns true, so the WebView never navigates on its own: http and https
            // URLs are reloaded through mainWv, tel: links are dropped, and any other scheme is
            // silently ignored.
            if( url.startsWith("tel:") ){
                //電話リンクは開かない
                loadingFinished = wasFinished;
                redirect = wasRedirect;
                return true;
            } else if ( url.startsWith("http:") || url.startsWith("https:") ) {
                //WebView
                mainWv.loadUrl(url);
            } else if ( url.startsWith("content:") ) {
                try {
                    // For example, content:42 becomes "42" and loads the preview page with
                    // content=42; a non-numeric rest makes parseInt throw, the exception is
                    // swallowed and nothing loads.
                    String content = url.replace("content:", "");
                    int contentNo = Integer.parseInt(content);
                    String tilePreviewUrl = "https://tiles.example/tiles/tiles_prev.php?content=" + contentNo;
                    mainWv.loadUrl(tilePreviewUrl);
                } catch (Exception e) {
                    // error
                    loadingFinished = wasFinished;
                    redirect = wasRedirect;
                }
            } else {
                loadingFinished = wasFinished;
                redirect = wasRedirect;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;

            try{
                // Guarded so a missing progress bar cannot break the load.
                progressBar.setVisibility(View.VISIBLE);
            }catch(Exception e){
                e.printStackTrace();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace: a plain load goes onPageStarted (false), then onPageFinished with redirect
            // false, so the bar hides. With a redirect, the first onPageFinished sees redirect
            // true, keeps the bar and resets the flag, and the redirected page's finish then hides
            // it.
            if(!redirect){
                loadingFinished = true;
            }
            if(loadingFinished && !redirect) {
                //プログレスクローズ
                progressBar.setVisibility(View.GONE);
            } else{
                redirect = false;
            }
        }
    }
}
