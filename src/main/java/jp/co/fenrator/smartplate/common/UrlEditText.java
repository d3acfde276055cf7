/*
 * Looks up the title of the URL typed into this field and reports it through
 * WebInfoListener.returnTitle. Each text change goes from afterTextChanged to loadUrl, which
 * rejects input that is not http or https, sends YouTube links to a background oEmbed request, and
 * loads other links into an off-screen WebView whose client reads the page title when loading
 * ends. loadUrl, the WebView callbacks and the task share the listener, the progress bar and the
 * isConnected flag. Lookups only start after setWebview has run, through the three-argument
 * constructor or setWebInfoListener, since that is where the watcher and WebView are created.
 */
package jp.co.fenrator.smartplate.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.mitem.WebInfoListener;

public class UrlEditText extends AppCompatEditText implements
        TextWatcher {

    private WebInfoListener listener;

    /**
     * The WebView error callbacks set this to false; onPageFinished reads it and resets it to
     * true, so a load that hit an error reports "-" even if a title appears.
     */
    private boolean isConnected = true;

    private Context context;

    private WebView web;

    private GetYoutubeInfoTask yInfoTask;

    private ProgressBar pBar;

    /**
     * The one- and two-argument constructors set no listener, progress bar or WebView; the field
     * does not look anything up until setWebInfoListener is called.
     */
    public UrlEditText(Context context) {
        super(context, null, android.R.attr.editTextStyle);
    }

    public UrlEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    public UrlEditText(Context context, WebInfoListener listener, ProgressBar pBar) {
        super(context, null, android.R.attr.editTextStyle);
        this.context = context;
        this.listener = listener;
        this.pBar = pBar;
        setWebview();
    }

    /**
     * Does the same setup as the three-argument constructor for fields inflated from a layout;
     * each call attaches this field as a text watcher again and creates a new WebView.
     */
    public void setWebInfoListener(Context context, WebInfoListener listener, ProgressBar pBar) {
        this.context = context;
        this.listener = listener;
        this.pBar = pBar;
        setWebview();
    }

    private boolean youtubeCheck(String url) {
        if (url.startsWith("http://m.youtube") || url.startsWith("https://m.youtube") ||
                url.startsWith("http://www.youtube.com") || url.startsWith("https://www.youtube.com") ||
                url.startsWith("http://y2u.be") || url.startsWith("https://y2u.be") ||
                url.startsWith("http://youtu.be") || url.startsWith("https://youtu.be"))
            return true;
        else
            return false;
    }

    public void loadUrl(String url) {
        if (listener == null) {
            pBar.setVisibility(View.GONE);
            return;
        }
        if (url==null|| "".equals(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            // Exceptions from the listener are swallowed so the progress bar is still hidden after
            // a failing callback.
            try {
                listener.returnTitle(false, "-");
            } catch (Exception e) {
            }
            pBar.setVisibility(View.GONE);
        } else if (!TextUtil.checkUrlSpRegEx(url)){
            if (url.equals("http://") || url.equals("https://")) {
                pBar.setVisibility(View.GONE);
            }
            else {
                pBar.setVisibility(View.VISIBLE);
                if (youtubeCheck(url)) {
                    getYoutubeInfo(url);
                } else {
                    web.loadUrl(url);
                }
            }
        } else{
            pBar.setVisibility(View.GONE);
        }
    }


    /**
     * While an earlier task is still running the new request is dropped, not queued; a task that
     * has finished is replaced.
     */
    private void getYoutubeInfo(final String url) {
        if (yInfoTask != null && yInfoTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        yInfoTask = new GetYoutubeInfoTask();
        // The typed URL goes in as the url query value, and the response is requested as JSON.
        yInfoTask.execute("https://www.youtube.com/oembed?url=" + url + "&format=json");
    }

    /**
     * After this loadUrl only hides the progress bar, and the field becomes editable again; the
     * text watcher stays attached.
     */
    public void removeWebInfoListener() {
        listener = null;
        setEnabled(true);
    }

    private void setWebview() {
        // Editing stays disabled from here until removeWebInfoListener runs.
        this.setEnabled(false);
        this.addTextChangedListener(this);
        web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        // No cache, so each lookup fetches the page again and reads its current title.
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Denies every geolocation request and passes false for retain, so the denial is
                // not stored for the origin.
                callback.invoke(origin, false, false);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();

                try {
                    ApplicationInfo mApplicationInfo = null;
                    mApplicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // In a debuggable build the load is cancelled and the method returns before
                    // the bar is hidden; otherwise the default handling runs and the bar is hidden
                    // here.
                    if ((mApplicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        handler.cancel();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                super.onReceivedSslError(view, handler, error);
                pBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                // false means an error callback already fired for this load, so the title is not
                // reported.
                if (isConnected) {
                    String title = view.getTitle();
                    if (!TextUtil.stringIsNullOrBlank(title)) {
                        // Titles starting with these error-page texts, in Japanese or English,
                        // count as failures: "404 Not Found - Example" yields false with "-",
                        // while "Example Domain" is passed on with true.
                        if (title.startsWith("ページが見つかりませんでした")) {
                            listener.returnTitle(false, "-");
                        } else if (title.startsWith("Webpage not available")) {
                            listener.returnTitle(false, "-");
                        } else if (title.startsWith("404 Not Found")) {
                            listener.returnTitle(false, "-");
                        } else if (title.startsWith("ウェブページへのアクセス不可")) {
                            listener.returnTitle(false, "-");
                        } else if(title.startsWith("Web page not available")){
                            listener.returnTitle(false, "-");
                        } else {
                            listener.returnTitle(true, title);
                        }
                    } else {
                        listener.returnTitle(false, "-");
                    }
                } else {
                    listener.returnTitle(false, "-");
                }
                } catch (Exception e) { }
                // Reset so the next load starts out assuming success; a blank title above also
                // reports "-".
                isConnected = true;
                pBar.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isConnected = false;
                System.out.println("onReceivedError1");
                try {
                    listener.returnTitle(false, "-");
                } catch (Exception e) {
                }
                pBar.setVisibility(View.GONE);
            }
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                // Routes the newer error callback through the older overload so both report
                // failure the same way.
                onReceivedError(view,  error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                isConnected = false;
                System.out.println("onReceivedError2");
                try {
                    listener.returnTitle(false, "-");
                } catch (Exception e) {	}
                pBar.setVisibility(View.GONE);
            }
        });

        // Checks any text already in the field at setup; this path starts a load only when
        // TextUtil.checkUrlSpRegEx returns true and the text is more than a bare scheme.
        String url = this.getText().toString();
        if (TextUtil.stringIsNullOrBlank(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            pBar.setVisibility(View.GONE);
        } else {
            if (!TextUtil.checkUrlSpRegEx(url)) {
                pBar.setVisibility(View.GONE);
            } else if (!url.equals("http://") && !url.equals("https://")) {
                pBar.setVisibility(View.VISIBLE);
                if (youtubeCheck(url)) {
                    getYoutubeInfo(url);
                } else {
                    web.loadUrl(url);
                }
            } else {
                pBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        loadUrl(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The field names match the oEmbed JSON keys so Gson fills them by name; only title is read.
     */
    public class YoutubeInfoModel {
        public String title;
        public String provider_name;
        public String provider_url;
        public String type;
        public String thumbnail_url;
    }

    class GetYoutubeInfoTask extends AsyncTask<String, Void, String[]> {
        /**
         * result and ytTitle carry the outcome from the background thread to onPostExecute; the
         * returned array is always null.
         */
        private boolean result;
        private String ytTitle;

        protected String[] doInBackground(String... param) {
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(param[0]);
                MAAMLog.print(SmartPlateApp.DEBUG_MODE, url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(Constants.CONNECTION_TIMEOUT);
                connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
                connection.connect();
                // Any status other than 200 leaves result false and ytTitle null, so the listener
                // is told the lookup failed.
                if (connection.getResponseCode() == 200) {
                    InputStream in = connection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(in);
                    JsonReader reader = new JsonReader(streamReader);
                    YoutubeInfoModel model = null;
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
                            Modifier.FINAL, Modifier.TRANSIENT,
                            Modifier.STATIC).create();
                    model = gson.fromJson(reader, YoutubeInfoModel.class);
                    if (model != null) {
                        // A parsed response with a blank title still counts as success, with
                        // "Youtube" as the title.
                        if (TextUtil.stringIsNullOrBlank(model.title)) {
                            ytTitle = "Youtube";
                        } else {
                            ytTitle = model.title;
                        }
                        result = true;
                    }
                    in.close();
                }
            } catch (Exception e) {
                // Any exception, such as a timeout or malformed JSON, is reported as success with
                // the title "Youtube".
                ytTitle = "Youtube";
                result = true;
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            try {
                listener.returnTitle(this.result, ytTitle);
            } catch (Exception e) {
            }
            pBar.setVisibility(View.GONE);
        }
    }

}
