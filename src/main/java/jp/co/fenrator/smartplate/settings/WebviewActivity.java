/*
 * Opens an arbitrary page in a WebView. The URL and toolbar title come from the WEBVIEW_URL and
 * WEBVIEW_TITLE extras, and the first page loads only when a network connection is present.
 * WVClient keeps every link inside this WebView, maps content: links to a preview page, and keeps
 * one ProgressDialog up for the whole of a page load, including redirects. The toolbar offers up
 * navigation and a refresh item, and the back key walks the WebView history before closing the
 * screen.
 */
package jp.co.fenrator.smartplate.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.NetworkUtil;

public class WebviewActivity extends BaseActivity {
    private String firstUrl;
    private WebView mainWv;
    /**
     * Non-null only while a load is in progress: created in WVClient.onPageStarted and dismissed
     * and cleared in onPageFinished.
     */
    private ProgressDialog progr;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        cancelNfc();
        setContentView(R.layout.webview);
        // findViews must run before getIntentInfo, because getIntentInfo sets the title on the
        // support action bar, which exists only after setSupportActionBar.
        findViews();
        getIntentInfo();
        // The WebView is configured before load so the clients and settings apply to the very
        // first request.
        setWebview();
        setBroadcast();
        load(firstUrl);
    }

    private void load(String url) {
        // Without a connection only a toast is shown and the WebView stays empty; the refresh menu
        // item calls reload directly and does not pass through this check.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error_0);
            return;
        }

        mainWv.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        firstUrl = bundle.getString("WEBVIEW_URL");
        title = bundle.getString("WEBVIEW_TITLE");
        getSupportActionBar().setTitle(title);
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void setWebview(){
        mainWv = (WebView)findViewById(R.id.webview);
        mainWv.setWebViewClient(new WVClient());
        mainWv.setWebChromeClient(new MyWebChromeClient());

        mainWv.getSettings().setJavaScriptEnabled(true);
        // An https page cannot load http subresources in this WebView.
        mainWv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        //スクロールバーを中にする
        mainWv.setVerticalScrollbarOverlay(true);
        //スクロールバー(横)非表示
        mainWv.setHorizontalScrollBarEnabled(false);

        //WEBの幅に合わせる
        mainWv.getSettings().setLoadWithOverviewMode(true);
        mainWv.getSettings().setUseWideViewPort(true);
        //キャッシュを使用しない
        mainWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cookies are wiped once per activity start, before the first page loads.
        CookieManager.getInstance().removeAllCookie();//すべてのcookieを消す

        mainWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWv.getSettings().setSupportMultipleWindows(true);

        mainWv.getSettings().setBuiltInZoomControls(true);
        // Unlike the tutorial screen, pinch zoom and the built-in zoom controls are enabled here.
        mainWv.getSettings().setSupportZoom(true);

        mainWv.getSettings().setSaveFormData(false);
        mainWv.getSettings().setGeolocationEnabled(true);//位置情報取得許可
        mainWv.getSettings().setDatabaseEnabled(true);
        mainWv.getSettings().setDomStorageEnabled(true);//ローカルストレージの有効化

        mainWv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                //位置情報を許可するかユーザーに確認する
                new AlertDialog.Builder(WebviewActivity.this)
                        .setMessage(getString(R.string.webview_location_prompt, origin))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });

        //キーボードを閉じる
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                //アハバータンを押された時
                finish();
                break;

            case R.id.menu_refresh:
                // Reloads the current page without the network check done in load.
                mainWv.reload();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView first and closes the screen only at
        // the first page.
        if (mainWv.canGoBack()) {
            mainWv.goBack();
        } else {
            finish();
        }
    }

    public class SslAlertDialog {
        private SslErrorHandler handler = null;
        private AlertDialog dialog = null;

        public SslAlertDialog(SslErrorHandler sslErrorHandler, Activity activity) {
            if(sslErrorHandler == null || activity == null) {
                return;
            }
            handler = sslErrorHandler;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.error_ssl_wv);
            // if the user choose, then proceed!
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            // if the user cancel, then cancel!
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialog = builder.create();
        }

        public void show() {
            dialog.show();
        }
    }

    public class MyWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            return false;
        }
    }

    private class WVClient extends WebViewClient {
        /**
         * Same pair of flags as in the tutorial screen, used to keep the progress dialog up across
         * a redirect until the final page finishes.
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

                // Debuggable builds cancel the load directly; release builds and the
                // lookup-failure path defer to WebViewClient's default, which also cancels the
                // request.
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
                // A request arriving while a page is still loading is marked as a redirect, so the
                // next onPageFinished keeps the dialog open.
                redirect = true;//リダイレクト中フラグ
            }

            loadingFinished = false;

            // Returning true in every case means the WebView never navigates by itself: http and
            // https are reloaded through mainWv, tel: links are dropped, and any other scheme is
            // ignored.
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
                    // For example, content:7 becomes "7" and loads the preview page with
                    // content=7; text that is not a number throws inside parseInt, is swallowed,
                    // and nothing loads.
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
                // The dialog is created only when none exists, so a redirect's second
                // onPageStarted reuses the dialog already on screen.
                if(progr == null){
                    progr = new ProgressDialog(WebviewActivity.this);
                    progr.setButton(ProgressDialog.BUTTON2, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The cancel button only stops the current load; the dialog field is
                            // cleared later, in onPageFinished.
                            mainWv.stopLoading();
                        }});
                    //戻るボタンが押されたとき
                    progr.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if( mainWv.canGoBack() ){
                                mainWv.stopLoading();
                            }
                        }
                    });
                    progr.setMessage(getString(R.string.loading_title));
                    // The listener in effect when the dialog is cancelled, for example by the back
                    // key, stops the load and dismisses the dialog.
                    progr.setOnCancelListener( new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mainWv.stopLoading();
                            dialog.dismiss();
                        }
                    });
                    progr.show();
                }
            }catch(Exception e){
                // Any failure while building or showing the dialog is only logged, so the page
                // load carries on without it.
                e.printStackTrace();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace: a plain load reaches here with redirect false, so loadingFinished becomes
            // true and the dialog closes. After a redirect, the first finish sees redirect true,
            // leaves the dialog and resets the flag; the redirected page's finish then closes it.
            if(!redirect){
                loadingFinished = true;
            }
            if(loadingFinished && !redirect) {
                //プログレスクローズ
                if(progr != null){
                    progr.dismiss();
                    // Clearing the field lets the next onPageStarted build a fresh dialog.
                    progr = null;
                }
            } else{
                redirect = false;
            }
        }
    }
}
