/*
 * Runs the login screen in a fixed order: a boot check with the server, a version comparison, then
 * a stored-token check that either leaves at once for the next screen or inflates the login
 * layout. Users sign in with ID and password (app or cloud account, chosen by a checkbox), with
 * Facebook, or with Twitter OAuth, where the browser returns to this activity through onNewIntent.
 * Every server request goes through ApiAccount or ApiBoot, and each result comes back to callback,
 * which branches on the request code passed when the request was built. On success the credentials
 * and token go to CommonPrefs and the activity starts the next screen and finishes. The fields
 * idStr, passStr, snsLoginLast and the cloud checkbox are shared state: the retry button of the
 * error dialog reads them to repeat the last attempt.
 */
package jp.co.fenrator.smartplate.init;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiBoot;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.CheckBootData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.ContentRegistActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.AgreementPolicyDialog;
import jp.co.fenrator.smartplate.dialog.CheckCloudUserDialog;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.ForgotPasswordDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.sns.TwitterUtils;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Serves as the click listener for every login-screen button and as the ApiCallback for every
 * request it starts, so both kinds of event funnel into onClick and callback.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Passed to the app and SNS login requests; onClick resets it to LOGIN_NORMAL on every click,
     * so only forceLogin sends LOGIN_FORCE.
     */
    private String loginMode = Constants.LOGIN_NORMAL;
    /**
     * Replaced whenever a new access token is stored or a token-less instance has to be built;
     * startAuthorize and onNewIntent must use the same instance for the request-token exchange.
     */
    private Twitter mTwitter;
    /**
     * Created in startAuthorize and read back in onNewIntent to trade the returned verifier for an
     * access token.
     */
    private RequestToken mRequestToken;
    /**
     * Prefix that onNewIntent requires of the incoming URI before it treats the intent as a
     * Twitter redirect.
     */
    private String mCallbackURL;
    /**
     * When non-blank, a successful login opens ContentRegistActivity with this URL instead of the
     * main screen, and signUp passes it on.
     */
    private String shareUrl; //共有による起動時当のURLを保持
    /**
     * Cleared at the start of startAuthorize; filled on the background thread only when a stored
     * Twitter token already yields a non-zero user ID, which lets onPostExecute log in without the
     * browser.
     */
    private String twitterUserId = "";   //Twitterのユーザ固有IDを保持

    /**
     * Besides the login ID, in debug builds this field's text doubles as the custom server domain
     * on a long press of the login button.
     */
    private EditText idEt; // ID
    private EditText passEt; // PW
    private CheckBox cloudCb;
    /**
     * Kept so a second tap on the checkbox while the confirmation is open does not stack another
     * dialog.
     */
    private CheckCloudUserDialog ccuDialog;
    /**
     * Holds the controls shown only for app-account login; hidden while the cloud checkbox is
     * checked.
     */
    private LinearLayout appLay;
    private TextView forgotPasswordTv;
    private ImageView loginLogoIv; // ロゴ
    /**
     * Kept so repeated taps on the forgot-password link reuse the open dialog instead of opening
     * another.
     */
    private ForgotPasswordDialog fpDialog;

    // Facebook
    private static final String FIELDS = "fields";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String PICTURE = "picture.type(large)";
    /**
     * Joins the three constants into the Graph API field list "id,name,picture.type(large)".
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[] {ID, NAME, PICTURE});
    /**
     * Read permissions requested in loginFacebook.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("user_photos", "public_profile");
    private LoginButton fbLoginBt;
    private CallbackManager callbackManager;
    /**
     * True while a Facebook or Twitter flow has sent the user to another app or the browser, so
     * onUserLeaveHint keeps this activity alive; onResume clears it.
     */
    private boolean snsLoginFlg = false;
    private boolean pushFbLogin = false;
    private boolean loginedFb = false;
    /**
     * The error dialog's retry uses this to decide between repeating snsLogin or the ID/password
     * login.
     */
    private boolean snsLoginLast = false; //直前のログインがSNSログインかを保持

    /**
     * Set by loginCheck for ID/password login and by snsLogin for SNS login, where it holds the
     * SNS user ID.
     */
    private String idStr; //IDの文字列を保持
    /**
     * For SNS login this holds the marker "fb" or "tw" rather than a typed password, and that
     * marker is what saveLoginParamsApp hashes and stores.
     */
    private String passStr; //PassWordの文字列を保持
    /**
     * Token returned by a successful login; written to CommonPrefs by the two save methods.
     */
    private String tokenStr; //ログイントークンを保持
    /**
     * Starts as an empty string; getIntentInfo overwrites it from the launch extras, and
     * Bundle.getString gives null when the key is absent. Passed on to NewMainActivity.
     */
    private String plateId = "";
    private String loginType;

    private String mailStr; //メールアドレスを保持
    /**
     * newGoMain opens NewMainActivity only when this is 1; any other value opens GetDataActivity.
     */
    private int convertedInt; //変換状態を保持 1なら変換済み 0なら未変換
    /**
     * Both reset fields are written just before the password-reset request is built from them.
     */
    private String resetUserId; //リセットするユーザIDを保持
    private String resetMailaddress; //リセットするメールアドレスを保持

    /**
     * One shared handle for every account request (codes 500, 501, 502, 560); each request method
     * returns early while isApiRunning reports it busy, so only one account call runs at a time.
     */
    private ApiAccount apiAccount;
    private ApiBoot apiBoot;

    /**
     * Agreement dialog listener: accepting or checking saves the app-login parameters and moves on
     * with the stored converted flag, declining closes the login screen.
     */
    private AgreementPolicyDialog.OnAgreementOkListener oaoListener = new AgreementPolicyDialog.OnAgreementOkListener() {
        @Override
        public void onAgreementOk() {
            dismissAgreementDialog();
            saveLoginParamsApp();
            newGoMain(Constants.AFTER_LOGIN_GET_SYNC_DATA, convertedInt);
        }

        @Override
        public void onAgreementNo() {
            dismissAgreementDialog();
            finish();
        }

        @Override
        public void onAgreementChecked() {
            dismissAgreementDialog();
            saveLoginParamsApp();
            newGoMain(Constants.AFTER_LOGIN_GET_SYNC_DATA, convertedInt);
        }
    };

    /**
     * The result comes back through onActivityResult, which hands it to callbackManager and so to
     * the callback registered in initFacebook.
     */
    private void loginFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, READ_PERMISSIONS);
    }

    /**
     * Closes the login screen when the user leaves it, for example with the home key, unless an
     * SNS login has just sent them to Facebook or the browser.
     */
    @Override
    public void onUserLeaveHint() {
        if (!snsLoginFlg) {
            finish();
        }
    }

    /**
     * SNSログイン処理
     */
    private void snsLogin(String userId, String password) {
        // Stores the SNS user ID and password marker and sets snsLoginLast before the network
        // check, so the retry button of a failed attempt calls snsLogin again with the same
        // values; the request is sent with code 501.
        idStr = userId;
        passStr = password;
        snsLoginLast = true;
        if(!NetworkUtil.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.network_error), "100");
            showMainLay();
            return;
        }
        if (isApiRunning(apiAccount)) {
            showMainLay();
            return;
        }
        // Marks the session as an app-account login before the request, as loginApp does.
        CommonPrefs.setApp("sp");

        ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
        params.setDataSnsLogin(idStr, passStr, loginMode);
        apiAccount = new ApiAccount(LoginActivity.this, 501, this, 501, params);
        apiAccount.execute();
    }

    /**
     * Facebookからの戻り処理
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwarding to callbackManager is what fires the Facebook callback registered in
        // initFacebook; without it a Facebook login never completes.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Dismisses any open message dialog so it does not outlive the activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Tablets are locked to landscape, phones to portrait.
        if (isTabletMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCallbackURL = getString(R.string.twitter_callback_url);

        // The instance from TwitterUtils may already carry a stored access token, which lets
        // startAuthorize skip the browser.
        mTwitter = TwitterUtils.getTwitterInstance(this);

        // Clears the update-check and forced-logout flags before the boot check starts.
        doUpdateCheck = false;
        TempData.forceLogout = false;
        startUp();
        cancelNfc();

        // Reads the share URL and plate ID before the boot check, whose result may end in
        // navigation that needs both.
        getIntentInfo();
        // Starts the boot request; the login layout is inflated only later, from checkToken, once
        // the version check has passed.
        checkBoot();

        initFacebook();

        SmartPlateApp.sendGAScreen(LoginActivity.this, getString(R.string.screen_login));
    }

    /**
     * Registers one callback for the Facebook login flow: success moves on to the profile request,
     * while cancel and error are only logged and leave the screen as it is.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(TAG, "onSuccess");
                        requestUserInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "onError");
                    }
                });
    }

    /**
     * Asks the Graph API for the user's ID and name; on completion the numeric ID becomes the SNS
     * user ID and "fb" the password marker for snsLogin, and the name is saved as the profile
     * name.
     */
    private void requestUserInfo(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                        Log.e(TAG, "response: " + response.toString());
                        final JSONObject rawObject = response.getJSONObject();
                        try {
                            // A failed response has no JSON object, so this call or a missing
                            // field throws and lands in the catch, which shows a login-failed
                            // toast.
                            final long userId = rawObject.getLong(ID);
                            CommonPrefs.setSnsProfileName(rawObject.getString(NAME));
                            snsLogin(String.valueOf(userId), "fb");
                        } catch (final Exception e) {
                            showToast(R.string.error_msg_login_failed);
                        }
                    }
                });
        // The field list restricts the "me" request to the ID, name and large picture.
        final Bundle params = new Bundle();
        params.putString(FIELDS, REQUEST_FIELDS);
        request.setParameters(params);
        request.executeAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives this activity first claim on NFC intents while it is in the foreground.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        // Reset here because returning to the screen ends any SNS hand-off, so the next departure
        // closes the activity again.
        snsLoginFlg = false;
    }

    /**
     * 強制アップデートチェック
     */
    private void checkBoot() {
        // Without a network it shows error code "10", whose retry button calls checkBoot again and
        // whose close button finishes the activity; otherwise the result arrives in callback under
        // code 777.
        if(!NetworkUtil.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.network_error), "10");
            return;
        }
        ApiBoot.ApiCheckBootParams params = new ApiBoot.ApiCheckBootParams();
        apiBoot = new ApiBoot(this, 777, this,
                777, params);
        apiBoot.execute();
    }

    /**
     * 立ち上げ情報の受け取り
     */
    private void getIntentInfo() {
        // Both extras stay unset when the activity is started without extras.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if(extras != null) {
            //共有URLの受け取り
            shareUrl = extras.getString("SHARE_URL");
            plateId = extras.getString("PLATE_ID");
        }
    }
    
    /**
     * Called only from checkToken after setContentView, so every view field and cloudCb stays null
     * until the stored-token check has failed.
     */
    private void findViews() {
        idEt = (EditText) findViewById(R.id.id_et);
        passEt = (EditText) findViewById(R.id.pass_et);

        Button loginBt = (Button) findViewById(R.id.login_bt);
        loginBt.setOnClickListener(this);

        // Debugモードの時のみ変更させる
        if(SmartPlateApp.DEBUG_MODE) {

            // In debug builds a long press on the login button saves the ID field's text as the
            // custom domain, or, when the field is blank, fills it with the saved domain or a
            // built-in default.
            loginBt.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String domain = idEt.getText().toString();

                    if(!TextUtil.stringIsNullOrBlank(domain)) {
                        CommonPrefs.setCustomDomain(domain);
                        showToast("Set: "+domain);
                    } else {
                        domain = CommonPrefs.getCustomDomain();

                        if(TextUtil.stringIsNullOrBlank(domain)) { //デフォルト値をセット
                            domain = "http://server.example/";
                        }
                        idEt.setText(domain);
                    }

                    return true;
                }
            });
        } else { // ReleaseMode
            // Release builds overwrite the custom domain with the fixed server address every time
            // the layout is built.
            CommonPrefs.setCustomDomain("http://server.example/");
        }
        // These layout fields belong to BaseActivity and are assigned here.
        mainLay = (LinearLayout) findViewById(R.id.main_lay);
        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

        View signUpTv = findViewById(R.id.sign_up_tv);
        signUpTv.setOnClickListener(this);
        forgotPasswordTv = (TextView) findViewById(R.id.forgot_password_tv);
        forgotPasswordTv.setOnClickListener(this);

        View fbLoginBt = findViewById(R.id.fb_login_bt);
        fbLoginBt.setOnClickListener(this);

        View twLoginBt = findViewById(R.id.tw_login_bt);
        twLoginBt.setOnClickListener(this);

        View changeAppBt = findViewById(R.id.change_app_bt);
        changeAppBt.setOnClickListener(this);

        cloudCb = (CheckBox) findViewById(R.id.cloud_cb);
        // Checking the box switches to cloud login and hides the app-only controls; unless the
        // user opted out earlier, a confirmation dialog appears first, and its close button
        // unchecks the box again while its OK button stores the dialog's opt-out state.
        cloudCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cloudCb.isChecked()) {
                    if(!CommonPrefs.isCheckCloudUserConfirmShow()) {
                        if (ccuDialog != null && ccuDialog.isShowing()) {
                            return;
                        }
                        ccuDialog = new CheckCloudUserDialog(LoginActivity.this);
                        ccuDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ccuDialog.dismiss();
                                cloudCb.setChecked(false);
                                loginLogoIv.setImageResource(R.drawable.smartplate_bg);
                                appLay.setVisibility(View.VISIBLE);
                                forgotPasswordTv.setVisibility(View.VISIBLE);
                            }
                        });
                        ccuDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ccuDialog.dismiss();
                                CommonPrefs.setCheckCloudUserConfirmShow(ccuDialog.getCbState());
                                loginLogoIv.setImageResource(R.drawable.smartplate_bg);
                                appLay.setVisibility(View.GONE);
                                forgotPasswordTv.setVisibility(View.GONE);
                            }
                        });
                        ccuDialog.show();
                    } else {
                        loginLogoIv.setImageResource(R.drawable.smartplate_bg);
                        appLay.setVisibility(View.GONE);
                        forgotPasswordTv.setVisibility(View.GONE);
                    }
                } else {
                    loginLogoIv.setImageResource(R.drawable.smartplate_bg);
                    appLay.setVisibility(View.VISIBLE);
                    forgotPasswordTv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Assigned after the checkbox listener is set, which works because the listener only runs
        // on a later tap.
        appLay = (LinearLayout) findViewById(R.id.app_lay);
        loginLogoIv = (ImageView) findViewById(R.id.login_logo_iv);
        loginLogoIv.setImageResource(R.drawable.smartplate_bg);
        appLay.setVisibility(View.GONE);
        forgotPasswordTv.setVisibility(View.GONE);
    }

    /**
     * Applies the same two layouts as the checkbox listener, chosen by the box's current state.
     */
    private void switchLayout() {
        if (cloudCb.isChecked()) {
            loginLogoIv.setImageResource(R.drawable.smartplate_bg);
            appLay.setVisibility(View.GONE);
            forgotPasswordTv.setVisibility(View.GONE);
        } else {
            loginLogoIv.setImageResource(R.drawable.smartplate_bg);
            appLay.setVisibility(View.VISIBLE);
            forgotPasswordTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each button stores a login type first: 1 for Facebook, 2 for Twitter, 0 for ID login and for
     * sign-up.
     */
    @Override
    public void onClick(View v) {
        loginMode = Constants.LOGIN_NORMAL;
    	switch (v.getId()) {
    	case R.id.fb_login_bt:	//ＦＢログインボタンを押した操作
            snsLoginFlg = true;
            CommonPrefs.setLoginType(1);
            pushFbLogin = true;
            loginFacebook();
            break;
    	    
    	case R.id.tw_login_bt:	//Twitterログインボタンを押した時の処理
    	    snsLoginFlg = true;
            CommonPrefs.setLoginType(2);
    	    startAuthorize();	//Twitter連携のコルーチンをコール
            break;
    	    
    	case R.id.login_bt:
            CommonPrefs.setLoginType(0);
            loginCheck();
            break;
    	     
    	case R.id.sign_up_tv:	//サインイン画面へ遷移
            CommonPrefs.setLoginType(0);
            signUp();
            break;
    	    
    	case R.id.change_app_bt:
            goCloudLogin();
            break;

        case R.id.forgot_password_tv:
            forgotPassword();
            break;
    	    
    	default:
    	    break;	
    	}
    }

    /**
     * The OK button keeps the dialog open with a toast while either field is blank; otherwise it
     * closes the dialog and starts the reset request.
     */
    private void forgotPassword() {
        if (fpDialog != null && fpDialog.isShowing()) {
            return;
        }
        fpDialog = new ForgotPasswordDialog(LoginActivity.this);
        fpDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userId = fpDialog.getUserId();
                final String mailaddress = fpDialog.getMailaddress();
                if (TextUtil.stringIsNullOrBlank(userId) || TextUtil.stringIsNullOrBlank(mailaddress)) {
                    showToast(R.string.error_body_input_1);
                } else {
                    fpDialog.dismiss();
                    resetPassword(userId, mailaddress);
                }
            }
        });
        fpDialog.show();
    }

    /**
     * パスワードリセット
     */
    private void resetPassword(String userId, String mailaddress) {
        // Sends the reset with code 560 and shows the progress layout; the 560 branch of callback
        // shows the temporary password with a copy button or an error code.
        if(!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error_0);
            showMainLay();
            return;
        }
        if (isApiRunning(apiAccount)) {
            showMainLay();
            return;
        }

        this.resetUserId = userId;
        this.resetMailaddress = mailaddress;

        showProgressAndResultLay();

        ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
        params.setDataResetPassword(resetUserId, resetMailaddress);
        apiAccount = new ApiAccount(this, 560, this, 560, params);
        apiAccount.execute();
    }

    /**
     * Twitter連携
     */
    private void startAuthorize() {
        // On a background thread it first tries the stored Twitter token: a non-zero user ID is
        // kept and null returned, so onPostExecute logs in at once. Otherwise, or when getId or
        // showUser throws, it builds an instance with only the consumer key, gets a request token
        // for the callback URL and returns the authorization URL to open in the browser.
        twitterUserId = "";
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... velue) {
                String authorizationUrl = null;
                try {
                    if (mTwitter != null) {
                        try {
                            final long userid = mTwitter.getId();
                            CommonPrefs.setSnsProfileImageUrl(mTwitter.showUser(userid).getProfileImageURL());
                            CommonPrefs.setSnsProfileName(mTwitter.showUser(userid).getScreenName());
                            if(userid != 0) {
                                twitterUserId = String.valueOf(userid);
                                return null;
                            }
                        } catch (IllegalStateException e) {
                            ConfigurationBuilder builder = new ConfigurationBuilder();
                            builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
                            builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
                            builder.setOAuthAccessToken(null);
                            builder.setOAuthAccessTokenSecret(null);
                            Configuration configuration;
                            TwitterFactory factory;
                            configuration = builder.build();
                            factory = new TwitterFactory(configuration);
                            mTwitter = factory.getInstance();
                            e.printStackTrace();
                        } catch (TwitterException te) {
                            ConfigurationBuilder bulider = new ConfigurationBuilder();
                            bulider.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
                            bulider.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
                            bulider.setOAuthAccessToken(null);
                            bulider.setOAuthAccessTokenSecret(null);
                            Configuration conf_temp = null;
                            TwitterFactory twiFac_temp = null;
                            conf_temp = bulider.build();
                            twiFac_temp = new TwitterFactory(conf_temp);
                            mTwitter = twiFac_temp.getInstance();
                            te.printStackTrace();
                        }
                    }
                    // Reached when no stored user was found; an exception here, caught below,
                    // leaves authorizationUrl null.
                    mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
                    authorizationUrl = mRequestToken.getAuthorizationURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return authorizationUrl;
            }
            @Override
            protected void onPostExecute(String authorizationUrl) {
                if (authorizationUrl != null) {
                    // 連携ページをブラウザで開く
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));
                    // The browser later redirects to mCallbackURL, which re-enters this activity
                    // through onNewIntent.
                    startActivity(intent);
                } else {

                    //UserIDが取得できていれば、SNSログイン
                    if(!TextUtil.stringIsNullOrBlank(twitterUserId)) {
                        // A null URL with a user ID means the stored token was valid, so the login
                        // goes straight to the server with "tw" as the password marker.
                        snsLogin(twitterUserId, "tw");
                    } else {
                        // IDが取得できていなければエラー表示
                        showToast(R.string.error_sign_up_oath);
                    }
                }
            }
        }.execute();
    }

    /**
     * Handles the Twitter redirect: any intent whose data does not start with mCallbackURL is
     * ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null
        || intent.getData() == null
        || !intent.getData().toString().startsWith(mCallbackURL)) {
            return;
        }
        // The verifier is exchanged for an access token against mRequestToken from startAuthorize;
        // the token is stored and mTwitter rebuilt from it.
        final String verifier = intent.getData().getQueryParameter("oauth_verifier");
        new AsyncTask<String, Void, twitter4j.auth.AccessToken>() {
            @Override
            protected twitter4j.auth.AccessToken doInBackground(String... params) {
                twitter4j.auth.AccessToken accessToken = null;
                try {
                    accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                    TwitterUtils.storeAccessToken(LoginActivity.this, accessToken);
                    mTwitter = TwitterUtils.getTwitterInstance(LoginActivity.this);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
                // Profile fetch failures are swallowed, so a missing profile name or image does
                // not stop the login.
                try {
                    CommonPrefs.setSnsProfileImageUrl(mTwitter.showUser(accessToken.getUserId()).getProfileImageURL());
                    CommonPrefs.setSnsProfileName(mTwitter.showUser(accessToken.getUserId()).getScreenName());
                } catch (TwitterException te) {
                }
                return accessToken;
            }
            @Override
            protected void onPostExecute(twitter4j.auth.AccessToken accessToken) {
                if (accessToken != null) {
                    // The numeric Twitter user ID becomes the SNS user ID for the server login.
                    snsLogin(String.valueOf(accessToken.getUserId()), "tw");
                } else {
                    showToast(R.string.error_sign_up_oath);
                }
            }
        }.execute(verifier);
    }

    /**
     * トークンの確認
     */
    private void checkToken() {
        // A non-blank stored token skips the login form entirely and navigates with converted set
        // to 1, which means NewMainActivity unless a share URL is pending.
        if (!TextUtil.stringIsNullOrBlank(CommonPrefs.getUserToken())) {
            // すでにログイン済みである場合、メイン画面へ遷移
        	newGoMain(Constants.AFTER_LOGIN_NORMAL, 1);
        } else {
            // シェアからの起動時の場合はメッセージ表示
            if( !TextUtil.stringIsNullOrBlank(shareUrl)) {
                showToast(R.string.alert_login);
            }
            // 画面の設定
            setContentView(R.layout.login);
            // Views are inflated and wired only on this path.
            findViews();
        	showMainLay();
        }
    }

    /**
     * Sends the ID/password app login with code 500, including loginMode so a forced login can
     * take over an existing session; network failure here gives a toast rather than the retry
     * dialog.
     */
    private void loginApp() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error_0);
            showMainLay();
            return;
        }
        if (isApiRunning(apiAccount)) {
            showMainLay();
            return;
        }

        CommonPrefs.setApp("sp");
        ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
        params.setDataLogin(idStr, passStr, loginMode);
        apiAccount = new ApiAccount(this, 500, this, 500, params);
        apiAccount.execute();
    }

    /**
     * Sends the cloud login with code 502 and marks the session as "cf"; this request carries no
     * login mode.
     */
    private void loginCloud() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.network_error), "100");
            showMainLay();
            return;
        }
        if (isApiRunning(apiAccount)) {
            showMainLay();
            return;
        }
        CommonPrefs.setApp("cf");
        ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
        params.setDataLogin(idStr, passStr);
        apiAccount = new ApiAccount(this, 502, this, 502, params);
        apiAccount.execute();
    }

    /**
     * Dispatches on the request code given when each request was built: 500 app login, 501 SNS
     * login, 777 boot check, 560 password reset, 502 cloud login.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object obj) {
        if (requestCode == 500) {
            // A null result is treated as a network failure with code "100"; the dialog's retry
            // repeats the last login kind.
            if (obj == null) {
                showErrorDialog(getString(R.string.network_error), "100");
                showMainLay();
                return;
            }
            if (obj instanceof AccountData) {
                AccountData accountData = (AccountData) obj;
                String errCd = null;
                try {
                    // A response without a status throws here and is shown as the same network
                    // error.
                    errCd = Integer.toString(accountData.status.getCode());
                } catch(NullPointerException e) {
                    showErrorDialog(getString(R.string.network_error), "100");
                    showMainLay();
                    return;
                }

                // Status 0 with a token completes the login. Status 0 without a token, or any
                // other status, clears the stored user name and token so checkToken will not skip
                // the form next time.
                if ("0".equals(errCd)) {
                    String token = accountData.token;
                    if (!TextUtil.stringIsNullOrBlank(token)) {
                        kiyakuCheck(token, accountData.mail, accountData.converted);
                    } else {
                        CommonPrefs.setUserName("");
                        CommonPrefs.setUserToken("");
                        showErrorDialog(getString(R.string.error_msg_login_failed), errCd);
                        showMainLay();
                        return;
                    }
                } else {
                    CommonPrefs.setUserName("");
                    CommonPrefs.setUserToken("");
                    // Status 5 opens the dialog that offers a forced login instead of the plain
                    // error.
                    if ("5".equals(errCd)) {
                        showExclusiveDialog();
                    } else {
                        showErrorDialog(getString(R.string.error_msg_login_failed), errCd);
                    }
                    showMainLay();
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData1 = (ErrorData) obj;
                showErrorDialog(errorData1.getMessage(), String.valueOf(errorData1.getCode()));
                showMainLay();
            }
        } else if (requestCode == 501) {
            if (obj == null) {
                showErrorDialog(getString(R.string.network_error), "100");
                showMainLay();
                return;
            }
            if (obj instanceof AccountData) {
                AccountData accountData = (AccountData) obj;
                String errCd = null;
                // Unlike the 500 branch, a missing status is checked explicitly and reported with
                // a fixed error code.
                if(accountData.status == null) {
                    CommonPrefs.setUserName("");
                    CommonPrefs.setUserToken("");
                    showErrorDialog(getString(R.string.error_get_data), String.valueOf(20103));
                    showMainLay();
                    return;
                }
                errCd = Integer.toString(accountData.status.getCode());

                if ("0".equals(errCd)) {
                    String token = accountData.token;
                    if (!TextUtil.stringIsNullOrBlank(token)) {
                        // The SNS response's mail is not used; an empty string keeps
                        // saveLoginParamsApp from storing any address.
                        kiyakuCheck(token, "", accountData.converted);
                    } else {
                        CommonPrefs.setUserName("");
                        CommonPrefs.setUserToken("");
                        showErrorDialog(getString(R.string.error_msg_login_failed), errCd);
                        showMainLay();
                        return;
                    }
                } else {
                    CommonPrefs.setUserName("");
                    CommonPrefs.setUserToken("");
                    if ("5".equals(errCd)) {
                        showExclusiveDialog();
                    } else {
                        showErrorDialog(getString(R.string.error_msg_login_failed), errCd);
                    }
                    showMainLay();
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData1 = (ErrorData) obj;
                showErrorDialog(errorData1.getMessage(), String.valueOf(errorData1.getCode()));
                showMainLay();

            }
        } else if (requestCode == 777) {
            // Boot failures use showMessageAndClose instead of the retry dialog; only status 0
            // continues into the version check.
            if (obj == null) {
                showMessageAndClose(getString(R.string.dialog_title_info),
                        getString(R.string.error_get_data));
            } else if (obj instanceof CheckBootData) {
                CheckBootData checkBootData = (CheckBootData) obj;
                if("0".equals(Integer.toString(checkBootData.status))) {
                    checkAppState(checkBootData);
                } else {
                    showMessageAndClose(getString(R.string.dialog_title_info),
                            getString(R.string.error_unknown));
                }
            } else if (obj instanceof ErrorData) {
                showMessageAndClose(getString(R.string.dialog_title_info),
                        getString(R.string.error_get_data));
            }
        } else if (requestCode == 560) { //パスワードリセットの場合
            // For the reset, status 0 must also carry a non-blank temporary password, which is
            // shown formatted into the message with a button that copies it.
            if (obj == null) {
                showMessageAndClose(getString(R.string.dialog_title_info),
                        getString(R.string.error_get_data));
            } else if (obj instanceof AccountData) {
                AccountData accountData = (AccountData) obj;

                String errCd = null;
                try {
                    errCd = Integer.toString(accountData.status.getCode());
                } catch (Exception e) {
                    showMainLay();
                    showErrorMessageDialog(getString(R.string.dialog_title_info),
                            getString(R.string.error_get_data));
                    return;
                }

                if ("0".equals(errCd)) {
                    String tmp_pass = accountData.tmp_pass;

                    if (TextUtil.stringIsNullOrBlank(tmp_pass)) {
                        showMessageAndClose(getString(R.string.dialog_title_info),
                                getString(R.string.error_get_data));
                        return;
                    }

                    showMessageCustom1(
                            getString(R.string.dialog_title_info),
                            String.format(getString(R.string.password_changed), tmp_pass),
                            tmp_pass
                    );
                } else {
                    showErrorMessageDialog(getString(R.string.dialog_title_info),
                            getString(R.string.password_changed_failed) + "\n"
                                    + String.format(getString(R.string.error_code), errCd));
                }
            } else if (obj instanceof ErrorData) {
                showMessageAndClose(getString(R.string.dialog_title_info),
                        getString(R.string.error_get_data));
            }
            // Restores the login layout once the reset result has been handled.
            showMainLay();
        } else if (requestCode == 502) {
            if (obj == null) {
                showErrorDialog(getString(R.string.network_error), "100");
                showMainLay();
                return;
            }
            if (obj instanceof AccountData) {
                AccountData accountData = (AccountData) obj;
                String errCd = null;
                // Any exception inside this block, such as a missing status, is reported with code
                // "101".
                try {
                    errCd = Integer.toString(accountData.status.getCode());

                    if ("0".equals(errCd)) {
                        String token = accountData.token;
                        if (!TextUtil.stringIsNullOrBlank(token)) {
                            tokenStr = token;
                            saveLoginParamsCloud();
                            goMain();
                        } else {
                            // A failed cloud login clears the stored user ID, hashed password and
                            // token.
                            CommonPrefs.setUserId("");
                            CommonPrefs.setUserPass("");
                            CommonPrefs.setUserToken("");
                            showErrorDialog(getString(R.string.error_msg_login_failed), errCd);
                            showMainLay();
                            return;
                        }
                    } else {
                        CommonPrefs.setUserId("");
                        CommonPrefs.setUserPass("");
                        CommonPrefs.setUserToken("");
                        showErrorDialog(getString(R.string.error_msg_login_failed), errCd);
                        showMainLay();
                    }
                } catch(Exception e) {
                    showErrorDialog(getString(R.string.error_get_data), "101");
                    showMainLay();
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData1 = (ErrorData) obj;
                showErrorDialog(errorData1.getMessage(), String.valueOf(errorData1.getCode()));
                showMainLay();

            }
        }
    }

    /**
     * Navigation after cloud login: a pending share URL opens ContentRegistActivity, otherwise
     * NewMainActivity receives the plate ID; in both cases the login screen finishes.
     */
    private void goMain() {
        if(shareUrl != null && !"".equals(shareUrl)) {
            Intent intent = new Intent(this, ContentRegistActivity.class);
            intent.putExtra("SHARE_URL", shareUrl);
            startActivity(intent);
        } else {

            Intent intent = new Intent(this, NewMainActivity.class);
            intent.putExtra("PLATE_ID", plateId);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Saves the returned token, mail and converted flag into fields before persisting them, then
     * navigates right away.
     */
    private void kiyakuCheck(String token, String mail, int converted) {
        tokenStr = token;
        mailStr = mail;
        convertedInt = converted;
        saveLoginParamsApp();
        newGoMain(Constants.AFTER_LOGIN_GET_SYNC_DATA, this.convertedInt);
    }

    /**
     * App-account save: the login ID is stored as the user name and the user ID is cleared, the
     * reverse of saveLoginParamsCloud. The mail is stored and marked confirmed only when
     * non-blank, and the password is stored as its "SHA" EncryptionUtil result, also recorded in
     * the account list.
     */
    private void saveLoginParamsApp() {
        CommonPrefs.setUserName(idStr);
        CommonPrefs.setUserId("");
        CommonPrefs.setUserToken(tokenStr);
        CommonPrefs.setApp("sp");
        if (!TextUtil.stringIsNullOrBlank(mailStr)) {
            CommonPrefs.setMailaddress(mailStr);
            CommonPrefs.setMailaddressConfirm(true);
        }

        EncryptionUtil encryptionUtil = new EncryptionUtil("SHA", passStr);
        String result = encryptionUtil.getResult();

        CommonPrefs.setUserPass(result);
        Util.saveAccountListApp(idStr, result);
    }

    /**
     * Cloud-account save: the login ID goes into the user ID slot and the user name is cleared;
     * the password is hashed the same way as for app login.
     */
    private void saveLoginParamsCloud() {
        CommonPrefs.setUserId(idStr);
        CommonPrefs.setUserName("");
        EncryptionUtil encryptionUtil = new EncryptionUtil("SHA", passStr);
        CommonPrefs.setUserPass(encryptionUtil.getResult());
        CommonPrefs.setUserToken(tokenStr);
        CommonPrefs.setApp("cf");
    }
    /**
     * メッセージを表示
     * 
     * @param title  　ダイアログタイトル
     * @param message　　メッセージ内容
     * @param text    コピーする文字列
     */
    public void showMessageCustom1(String title, String message, final String text) {    	
    	// Does nothing while a message dialog is showing; the OK button is relabelled to copy the
    	// given text, confirm with a toast and close.
    	if(isMessageDialogShowing()) {
    		return;
    	}
    	mDialog = new MessageDialog(LoginActivity.this, title, message, true);
        Button btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        btn.setText(R.string.copy_pass);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                copy(text);
                showToast(R.string.save_ok);
                dismissMessageDialog();
            }
        });
        mDialog.show();
    }

    /**
     * ログイン時排他制御エラー
     */
    private void showExclusiveDialog() {
        // If a rich dialog is already showing, it is closed and this call returns without opening
        // the exclusive-login dialog.
        if(isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(
                getString(R.string.dialog_title_info),
                getString(R.string.exclusive_error),
                true,
                getString(R.string.force_login),
                getString(R.string.close),
                0
        );

        // The force-login button retries with LOGIN_FORCE; the close button only dismisses.
        mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {

            @Override
            public void yes(int actionCode) {
                dismissMessageDialogRich();
                forceLogin();
            }

            @Override
            public void no(int actionCode) {
                dismissMessageDialogRich();
            }
        });
        // Cannot be cancelled by back or outside touch, so the user must choose one of the two
        // buttons.
        mDialogRich.setCancelable(false);
        mDialogRich.setCanceledOnTouchOutside(false);
        mDialogRich.show();
    }

    /**
     * 強制ログイン
     */
    private void forceLogin() {
        // Resends the ID/password app login (request 500) using the stored idStr and passStr.
        loginMode = Constants.LOGIN_FORCE;
        loginApp();
    }

    /**
     * バージョンチェック
     * @param checkBootData チェック情報
     */
    private void checkAppState(final CheckBootData checkBootData) {
        // Clears any stored update notice before deciding; actions 99 and 90 show the server
        // message with a finish-only button and no browser link.
        CommonPrefs.setUpdateFlg(false);
        CommonPrefs.setUpdateMessage("");
        CommonPrefs.setUpdateUrl("");

        if (checkBootData.data.action == 99) {
            showUpdateDialog(new MessageDialogRich.DialogItem(
                            getString(R.string.dialog_title_info),
                            checkBootData.data.message,
                            false,
                            getString(R.string.finish),
                            "",
                            99
                    ),
                    "");

            return;
        } else if(checkBootData.data.action == 90) {
            showUpdateDialog(new MessageDialogRich.DialogItem(
                            getString(R.string.dialog_title_info),
                            checkBootData.data.message,
                            false,
                            getString(R.string.finish),
                            "",
                            90
                    ),
                    "");
            return;
        }

        String[] list = {"", "", ""};

        PackageManager packageManager = getPackageManager();

        try {
            //現在のVersionを取得
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // versionName must have exactly three dot-separated numeric parts; anything else
            // throws and lands in the catch below.
            String nowVersion = packageInfo.versionName;

            String[] temp = nowVersion.split("[.]");

            if(temp.length != 3) {
                throw new Exception();
            }

            int appMajor = Integer.parseInt(temp[0]);
            int appMinor = Integer.parseInt(temp[1]);
            int appBuild = Integer.parseInt(temp[2]);

            int recMajor = checkBootData.data.must.major;
            int recMinor = checkBootData.data.must.minor;
            int recBuild = checkBootData.data.must.build;

            // Each part is zero-padded to three digits and concatenated, turning 2.5.3 into
            // "002005003", which parses to 2005003; a required 2.6.0 becomes 2006000, so the check
            // below triggers a forced update.
            String appMMajor = String.format("%1$03d", appMajor);
            String appMMinor = String.format("%1$03d", appMinor);
            String appMBuild = String.format("%1$03d", appBuild);
            String recMMajor = String.format("%1$03d", recMajor);
            String recMMinor = String.format("%1$03d", recMinor);
            String recMBuild = String.format("%1$03d", recBuild);
            int appVersion = Integer.parseInt(appMMajor + appMMinor + appMBuild);
            int recVersion = Integer.parseInt(recMMajor + recMMinor + recMBuild);

            // 強制更新のバージョンチェック
            if(appVersion + 1000000000 < recVersion + 1000000000) { // 現在の端末が必須バージョンに満たない場合
                // The forced-update dialog offers only updating via the browser or finishing.
                forceUpdateAction(checkBootData.data.must.message,
                        checkBootData.data.url);
                return;
            }

            int latestMajor = checkBootData.data.major;
            int latestMinor = checkBootData.data.minor;
            int latestBuild = checkBootData.data.build;
            // Matching the latest version exactly goes straight to the token check without
            // touching updateAction.
            if(latestMajor == appMajor &&
                latestMinor == appMinor &&
                latestBuild == appBuild) {
                checkToken(); // ログインチェック
                return;
            }

            String latestMMajor = String.format("%1$03d", latestMajor);
            String latestMMinor = String.format("%1$03d", latestMinor);
            String latestMBuild = String.format("%1$03d", latestBuild);

            String str2 = latestMMajor + latestMMinor + latestMBuild; // バージョンチェック用文字列
            // recVersion is reused for the latest version in the same padded form, e.g. latest
            // 2.5.4 gives 2005004, which is above 2005003.
            recVersion = Integer.parseInt(str2);

            // 再度バージョンチェック
            if(appVersion + 1000000000 < recVersion + 1000000000) { // 現在の端末が最新バージョンに満たない場合
                // Older than the latest but not below the required version, the server's action
                // decides between a silent flag, an optional update dialog, or stopping.
                updateAction(checkBootData.data.action, checkBootData.data.message, checkBootData.data.url);
            } else {
                checkToken(); // ログインチェック
            }
        } catch (Exception e) {
        	// Any parsing or data failure shows an unknown-error dialog with action 99, whose
        	// button finishes without opening a browser.
        	showUpdateDialog(new MessageDialogRich.DialogItem(
							getString(R.string.dialog_title_info),
							getString(R.string.error_unknown) + ":66",
							false,
							getString(R.string.finish),
							"",
							99
						),
        			"");
        }
    }

    /**
     * アップデートアクション
     */
    private void updateAction(final int action, final String message, final String url) {
        // Action 0 continues silently, 1 stores the update notice and continues, 2 and 3 show an
        // update-or-keep dialog whose keep button continues later (3 also sets the update flag).
        // 99 and any unlisted value leave isFinish true, so checkToken is not called here.
        boolean isFinish = true;
        switch (action) {
            case 0:
                isFinish = false;
                break;
            case 1:
                CommonPrefs.setUpdateFlg(true);
                CommonPrefs.setUpdateMessage(message);
                CommonPrefs.setUpdateUrl(url);
                isFinish = false;
                break;
            case 2:
                CommonPrefs.setUpdateMessage(message);
                CommonPrefs.setUpdateUrl(url);
                showUpdateDialog(new MessageDialogRich.DialogItem(
                        getString(R.string.dialog_title_info),
                        message,
                        true,
                        getString(R.string.update),
                        getString(R.string.keep),
                        2
                        ),
                        url);
                break;
            case 3:
                CommonPrefs.setUpdateFlg(true);
                CommonPrefs.setUpdateMessage(message);
                CommonPrefs.setUpdateUrl(url);
                showUpdateDialog(new MessageDialogRich.DialogItem(
                                getString(R.string.dialog_title_info),
                                message,
                                true,
                                getString(R.string.update),
                                getString(R.string.keep),
                                3
                        ),
                        url);
                break;
            case 99:
                isFinish = true;
                break;
        }
        if (!isFinish) {
            checkToken(); // ログインチェック
        }
    }
    
    /**
     * アップデート用のダイアログを表示
     * @param di                DialogItem
     * @param url               遷移先URL
     */
    private void showUpdateDialog(final MessageDialogRich.DialogItem di, final String url) {
        // A second call while a rich dialog is showing only closes it. The update button opens the
        // URL unless the action is 99, then always finishes; the other button continues to the
        // token check for actions 2 and 3 and finishes for 9, 90 and 99.
        if(isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        mDialogRich = new MessageDialogRich(this, di, new DialogListener() {

            @Override
            public void yes(int actionCode) {
                dismissMessageDialogRich();
                if(di.actionId != 99) {
                    goBrowser(url);
                }
                finish();
            }

            @Override
            public void no(int actionCode) {
                dismissMessageDialogRich();
                switch(di.actionId) {
                    case 2:
                        checkToken(); // ログインチェック
                        break;
                    case 3:
                        CommonPrefs.setUpdateFlg(true);
                        checkToken(); // ログインチェック
                        break;
                    case 9:
                    case 90:
                    case 99:
                        finish();
                        break;
                }
            }
        });
        // Not cancellable, so the user cannot skip an update decision with the back key.
        mDialogRich.setCancelable(false);
        mDialogRich.setCanceledOnTouchOutside(false);
        mDialogRich.show();
    }

    /**
     * 強制アップデートアクション
     */
    private void forceUpdateAction(final String message, final String url) {
        // Uses action 9, so both buttons end the activity: one after opening the store URL, the
        // other at once.
        showUpdateDialog(new MessageDialogRich.DialogItem(
                        getString(R.string.dialog_title_info),
                        message,
                        true,
                        getString(R.string.update),
                        getString(R.string.finish),
                        9
                ),
                url);
    }
    
    private void goCloudLogin() {
    }

    /**
     * Forwards any pending share URL to sign-up and closes the login screen.
     */
    private void signUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("SHARE_URL", shareUrl);
        startActivity(intent);
        finish();
    }

    /**
     * The locals shadow the fields, which is why the assignments below use this; both inputs must
     * be non-empty before they are stored.
     */
    private void loginCheck() {
        final String idStr = TextUtil.getEditTextToString(idEt);
        final String passStr = TextUtil.getEditTextToString(passEt);

        if (!"".equals(idStr) && !"".equals(passStr)) {
            this.idStr = idStr;
            this.passStr = passStr;
            snsLoginLast = false;
            // The checkbox picks the cloud or app request, and the error dialog's retry reads the
            // same checkbox.
            if (cloudCb.isChecked()) {
                loginCloud();
            } else {
                loginApp();
            }
        } else {
            showErrorMessageDialog(getString(R.string.dialog_title_info), getString(R.string.error_body_input_1));
        }
    }

    /**
     * A pending share URL takes priority; otherwise converted equal to 1 goes to NewMainActivity
     * with the plate ID and any other value to GetDataActivity. The login screen finishes in every
     * case.
     */
    private void newGoMain(int requestCode, int converted) {
        Intent intent;
        if( !TextUtil.stringIsNullOrBlank(shareUrl)) {
            intent = new Intent(this, ContentRegistActivity.class);
            intent.putExtra("SHARE_URL", shareUrl);
            startActivity(intent);
        } else {
            if (1 == converted) {
                intent = new Intent(this, NewMainActivity.class);
                intent.putExtra("PLATE_ID", plateId);
            } else {
                intent = new Intent(this, GetDataActivity.class);
            }
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shows a plain title-and-message dialog whose buttons only dismiss it; if a rich dialog is
     * already showing, it is closed instead.
     */
    private void showErrorMessageDialog(String title, String message) {
        if(isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(
                title,
                message,
                false,
                null,
                null,
                0
        );

        mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {

            @Override
            public void yes(int actionCode) {
                dismissMessageDialogRich();
            }

            @Override
            public void no(int actionCode) {
                dismissMessageDialogRich();
            }
        });
        mDialogRich.show();
    }

    /**
     * errCd becomes the dialog's action ID through Integer.parseInt, so it must be a numeric
     * string. With code "10" the retry reruns the boot check and the close button finishes; any
     * other code retries the last login kind or returns to the login layout.
     */
    private void showErrorDialog(String message, final String errCd) {
        if(isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(
                getString(R.string.dialog_title_confirm),
                message + "\n" + getString(R.string.error_code, errCd),
                true,
                getString(R.string.retry),
                getString(R.string.close),
                Integer.parseInt(errCd)
        );

        mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {

            @Override
            public void yes(int actionCode) {
                dismissMessageDialogRich();
                if("10".equals(errCd)) {
                    checkBoot();
                } else {
                    // Order matters: an SNS retry is chosen before the checkbox is read, and the
                    // checkbox decides only between the cloud and app requests.
                    if (snsLoginLast) {
                        snsLogin(idStr, passStr);
                    } else if (cloudCb.isChecked()) {
                        loginCloud();
                    } else {
                        loginApp();
                    }
                }
            }

            @Override
            public void no(int actionCode) {
                dismissMessageDialogRich();
                if("10".equals(errCd)) {
                    finish();
                } else {
                    showMainLay();
                }
            }
        });
        mDialogRich.show();
    }
}
