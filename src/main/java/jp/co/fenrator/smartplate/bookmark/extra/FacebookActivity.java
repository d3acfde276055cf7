package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.FbInfoDialog;
import jp.co.fenrator.smartplate.qr.ReadQrLight;

import org.json.JSONObject;

/**
 * Facebook用画面
 */
public class FacebookActivity extends BaseCustomActivity implements View.OnClickListener {

    /**
     * Created in initFacebook; onActivityResult forwards every OK result that is not a QR result
     * here, so the LoginManager callbacks can fire.
     */
    private CallbackManager callbackManager;

    /**
     * Keys and field names for the Graph request; joined they give "id,name,picture.type(large)".
     */
    private static final String FIELDS = "fields";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PICTURE = "picture.type(large)";
    // Requestパラメータで指定する項目
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[] { ID, NAME, PICTURE, });

    // 認証時に指定する権限
    private static final List<String> READ_PERMISSIONS = Arrays.asList("user_photos", "public_profile");

    /**
     * Kept so that showFbInfoDialog can refuse to open a second dialog while one is still showing.
     */
    private FbInfoDialog infoDialog;
    private EditText idEt;
    private Button urlCheckBt;

    private RadioGroup fbRg;
    private TextView fbInfoTv;
    private LinearLayout fbQrReadLay;

    /**
     * This and imageId are sent back as IMAGE_RES_ID and IMAGE_ID on both result paths.
     */
    private int imageResourceId = R.drawable.content_def;
    private int imageId = 10;

    /**
     * Separates the QR reader's result from Facebook login results in onActivityResult.
     */
    private final int REQ_CODE_READ_FB_QR = 3019;

    /**
     * getIntentInfo may replace this with null when extras exist without the key, so every writer
     * null-checks it first.
     */
    private AddContentTempData addContentTempData = new AddContentTempData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面が立ち上がったとき、キーボードは開かない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();
        setPending();
        setContentView(R.layout.extra_facebook);

        // Must run before findViews, which restores the mode and ID from addContentTempData.
        getIntentInfo();

        findViews();
        setBroadcast();

        // GA
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_facebook));

        // Logs out and registers the login callback; getAccountInfo can only run on a click, which
        // comes after this.
        initFacebook();
    }

    private void getIntentInfo() {
        if (getIntent().getExtras() != null) {
            // getSerializableExtra yields null for a missing key, so this can leave the field
            // null.
            addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 戻るボタン、履歴画面からの場合は無視
        if (fromHistoryCheck()) {
            return;
        }

        // フォアグランドディスパッチシステム
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        // 保持したNFC用のデータをもとに、情報を表示する
        String readData = TempData.readData;
        String readUid = TempData.readUid;

        // Both the tag data and its UID are required; if either is blank, nothing is consumed.
        if (TextUtil.stringIsNullOrBlank(readData) || TextUtil.stringIsNullOrBlank(readUid)) {
            return;
        }

        // The shared fields are cleared before display so the same read is not shown again on the
        // next resume.
        TempData.readData = "";
        TempData.readUid = "";

        showPlateDetail(readData, readUid);
    }

    /**
     * 各Viewの初期化
     */
    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 読み込み＆メッセージ表示領域
        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

        // ID入力欄
        idEt = (EditText) findViewById(R.id.id_et);
        // The watcher uses urlCheckBt, which is assigned below before any text change in this
        // method happens (the initial check and the restore both come later).
        idEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || TextUtil.stringIsNullOrBlank(s.toString().trim().replace("　", ""))) {
                    urlCheckBt.setVisibility(View.GONE);
                } else {
                    urlCheckBt.setVisibility(View.VISIBLE);
                }
            }
        });

        urlCheckBt = (Button) findViewById(R.id.url_check_bt);
        urlCheckBt.setOnClickListener(this);

        findViewById(R.id.get_user_id_bt).setOnClickListener(this);
        findViewById(R.id.get_user_id_bt).setVisibility(View.GONE);

        // アイコン
        ImageView iconIv = (ImageView) findViewById(R.id.extra_iv);
        iconIv.setImageResource(imageResourceId);

        // radio group
        fbRg = (RadioGroup) findViewById(R.id.fb_rg);
        // Each mode swaps the visible views; the browser and app modes clear the ID because they
        // use different input types (text versus numeric).
        fbRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fb_read_qr_rb) {
                    fbQrReadLay.setVisibility(View.VISIBLE);
                    fbInfoTv.setVisibility(View.GONE);
                    idEt.setVisibility(View.GONE);

                } else if (checkedId == R.id.fb_launch_browser_rb) {
                    fbQrReadLay.setVisibility(View.GONE);
                    fbInfoTv.setVisibility(View.VISIBLE);
                    idEt.setText("");
                    idEt.setVisibility(View.VISIBLE);
                    idEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    fbInfoTv.setText(R.string.extra_facebook_text_1);

                } else if (checkedId == R.id.fb_launch_app_rb) {
                    fbQrReadLay.setVisibility(View.GONE);
                    fbInfoTv.setVisibility(View.VISIBLE);
                    idEt.setText("");
                    idEt.setVisibility(View.VISIBLE);
                    idEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    fbInfoTv.setText(R.string.extra_facebook_text_2);
                }

                // Triggers onCreateOptionsMenu, which shows or hides next_lay depending on the new
                // mode.
                invalidateOptionsMenu();
            }
        });
        // These must be assigned before fbRg.check below, since the listener touches them.
        fbInfoTv = (TextView) findViewById(R.id.fb_info_tv);
        fbQrReadLay = (LinearLayout) findViewById(R.id.fb_qr_read_lay);

        findViewById(R.id.fb_read_qr_bt).setOnClickListener(this);

        // 初期チェック
        fbRg.check(R.id.fb_launch_app_rb);

        ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

        // 値復元
        if (addContentTempData != null) {

            // This is checked before the blank-ID return because the QR path stores fbid as "", so
            // a QR restore still reopens QR mode and leaves the field empty.
            if (addContentTempData.fbRadio == 2) {
                fbRg.check(R.id.fb_read_qr_rb);
            }

            if (TextUtil.stringIsNullOrBlank(addContentTempData.fbid)) {
                return;
            }

            // Re-checking the button that is already checked does not fire the listener again;
            // switching does, and that clears idEt, so setText must come after.
            if (addContentTempData.fbRadio == 0) {
                fbRg.check(R.id.fb_launch_browser_rb);
            } else if (addContentTempData.fbRadio == 1) {
                fbRg.check(R.id.fb_launch_app_rb);
            }

            idEt.setText(addContentTempData.fbid);
        }
    }

    @Override
    public void onClick(View v) {
        String inputText;
        switch (v.getId()) {
        case R.id.next_bt:
            returnData();
            break;
        case R.id.url_check_bt:
            inputText = TextUtil.getEditTextToString(idEt);
            // Previews the URL for the current mode, the same one the next button would return.
            goBrowserConfirm(getUrl(inputText));
            break;
        case R.id.get_user_id_bt:
            getAccountInfo();
            break;

        case R.id.fb_read_qr_bt:
            goReadQr();
            break;

        default:
            break;
        }
    }

    private void goReadQr() {
        // If the camera permission is denied, nothing happens.
        checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {

            @Override
            public void permissionResult(boolean result) {
                if (result) {
                    Intent qrIntent = new Intent(FacebookActivity.this, ReadQrLight.class);
                    qrIntent.putExtra("QR_MODE", 99);
                    startActivityForResult(qrIntent, REQ_CODE_READ_FB_QR);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent are dropped here, before either branch.
        if (data == null) {
            return;
        }
        Bundle b = data.getExtras();

        // Only RESULT_OK results are handled; other result codes go to neither the QR branch nor
        // callbackManager.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_READ_FB_QR) {
                String qrUrl = b.getString("URL");

                Intent i = new Intent();
                Bundle extras = new Bundle();
                extras.putString("URL", qrUrl);
                extras.putInt("IMAGE_RES_ID", imageResourceId);
                extras.putInt("IMAGE_ID", imageId);

                if (addContentTempData == null) {
                    addContentTempData = new AddContentTempData();
                }

                // The empty fbid together with fbRadio 2 makes findViews restore QR mode with no
                // ID text.
                addContentTempData.fbid = "";
                addContentTempData.fbRadio = 2;
                extras.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);

                i.putExtras(extras);
                setResult(Activity.RESULT_OK, i);
                finish();

            } else {
                // Any other OK result goes to the Facebook SDK, which then calls onSuccess,
                // onCancel or onError.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 前の画面に結果を返す
     */
    private void returnData() {
        String inputText = TextUtil.getEditTextToString(idEt);

        // A blank ID shows a toast and the screen stays open.
        if (TextUtil.stringIsNullOrBlank(inputText)) {
            showToast(R.string.error_body_input_1);
            return;
        }

        if (addContentTempData == null) {
            addContentTempData = new AddContentTempData();
        }

        addContentTempData.fbid = inputText;

        // In QR mode neither branch matches and fbRadio keeps its old value; next_lay is hidden in
        // that mode anyway.
        if (fbRg.getCheckedRadioButtonId() == R.id.fb_launch_browser_rb) {
            addContentTempData.fbRadio = 0;
        } else if (fbRg.getCheckedRadioButtonId() == R.id.fb_launch_app_rb) {
            addContentTempData.fbRadio = 1;
        }

        Intent i = new Intent();
        Bundle extras = new Bundle();
        extras.putString("URL", getUrl(inputText));
        extras.putInt("IMAGE_RES_ID", imageResourceId);
        extras.putInt("IMAGE_ID", imageId);
        extras.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);

        i.putExtras(extras);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private String getUrl(String id) {
        return (fbRg.getCheckedRadioButtonId() == R.id.fb_launch_browser_rb) ? "https://www.facebook.com/" + id : "fb://profile/" + id;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; this hook only toggles the next-button area, and returning true
        // keeps the menu active.
        if (fbRg.getCheckedRadioButtonId() != R.id.fb_read_qr_rb) {
            findViewById(R.id.next_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.next_lay).setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    private void getAccountInfo() {
        // The login result returns through onActivityResult to callbackManager and then to
        // onSuccess.
        LoginManager.getInstance().logInWithReadPermissions(this, READ_PERMISSIONS);
    }

    private void initFacebook() {
        try {
            // ログイン状態をリセット
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }

        // コールバック登録
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, "onSuccess");
                // アクセストークンの取得に成功した場合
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
     * FBユーザー情報取得
     *
     * @param accessToken
     */
    private void requestUserInfo(AccessToken accessToken) {
        // The callback reads the id as a long from the response JSON and shows it in the dialog.
        // Any failure, such as a response with no JSON body or no id, is swallowed and no dialog
        // appears.
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject jsonObj = response.getJSONObject();
                try {
                    System.out.println(jsonObj.toString());
                    final long userId = jsonObj.getLong(ID);

                    showFbInfoDialog(String.valueOf(userId));

                    jsonObj.getString(NAME);

                } catch (Exception e) {
                }
            }
        });

        Bundle params = new Bundle();
        // 必要なフィールドを指定
        params.putString(FIELDS, REQUEST_FIELDS);
        graphRequest.setParameters(params);
        graphRequest.executeAsync();
    }

    private void showFbInfoDialog(final String id) {
        // At most one dialog is shown at a time; a repeat login while one is open shows nothing
        // new.
        if (infoDialog != null && infoDialog.isShowing()) {
            return;
        }

        infoDialog = new FbInfoDialog(this, id);

        // ID設定
        infoDialog.findViewById(R.id.set_id_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fills the ID field but does not change the mode; in browser mode the numeric ID
                // still becomes a facebook.com URL.
                idEt.setText(id);
                showToast(R.string.set_complete);
            }
        });

        // IDコピー
        infoDialog.findViewById(R.id.copy_id_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                copy(id);
                showToast(R.string.copy_complete);
            }
        });

        // ダウンロード
        infoDialog.findViewById(R.id.download_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog supplies the bitmap; saveBitmapToSd treats null as a failed save.
                saveBitmapToSd(infoDialog.getBitmap());
            }
        });

        infoDialog.show();
    }

    /**
     * Writes a PNG to a smartplate folder under external storage. The file name is the current
     * time in yyyyMMdd_HHmmss form followed by fb.png, so two saves in the same second write to
     * the same file. Every failure, including a folder that could not be created, ends in the
     * save_failed toast.
     */
    public void saveBitmapToSd(Bitmap bitmap) {

        try {
            if (bitmap == null) {
                showToast(R.string.save_failed);
                return;
            }

            String sdRoot = Environment.getExternalStorageDirectory().getPath();
            File destDir = new File(sdRoot + "/smartplate/");
            File destPath = new File(destDir.getAbsolutePath());

            // ディレクトリ存在確認＆生成
            if (!destPath.exists()) {
                // The result of mkdirs is not checked; if it fails, opening the stream throws and
                // the catch below handles it.
                destPath.mkdirs();
            }

            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            File destFile = new File(destPath, sdf.format(now) + "fb.png");
            FileOutputStream out = new FileOutputStream(destFile);

            try {
                // Quality 100 is ignored for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress throws.
                out.close();
            }

            showToast(R.string.save_ok);
        } catch (Exception e) {
            showToast(R.string.save_failed);
        }
    }
}
