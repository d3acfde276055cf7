/*
 * Lists the concierge's users through request 1200 and lets the user attach plates to one of them.
 * goSelectPlatePre remembers the chosen user and fetches that user's current plates with request
 * 1202. callback turns those plates into alreadySetPlates and opens TagListActivity in
 * multiple-select mode. Back in onResume, the selection left in TempData becomes selectedIds and a
 * confirm dialog appears; on OK, setPlate sends the plates as request 1201. Tapping a row instead
 * opens ConciergeUserDetailActivity with the user's fields as extras. getUserList and setPlate set
 * action before commonCheck, so the error dialog's retry can repeat them.
 */
package jp.co.fenrator.smartplate.concierge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiConcierge;
import jp.co.fenrator.smartplate.base.model.ConciergeData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class ConciergeUserListActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback {

    /**
     * Task of the latest request. commonCheck passes it to isApiRunning, and a true answer stops
     * any new request.
     */
    private ApiConcierge apiConcierge;

    /**
     * Loading spinner. It is found in findViews, which runs before getUserList in onCreate.
     */
    private ProgressBar loginPb;

    /*
        一覧用変数
     */
    // アダプター
    private ConciergeUserListAdapter userAdapater;
    // リストビュー
    private ListView userLv;
    // リストデータ
    private List<ConciergeData.ConciergeUser> userDataList = new ArrayList<>();

    // プレート選択の依頼コード
    private final int REQ_CODE_PLATE_SELECT = 491;
    /**
     * Ids of the plates the chosen user already has, as strings. The 1202 branch of callback fills
     * it and goSelectPlate passes it on. It is null when the user has no plates.
     */
    private String[] alreadySetPlates;
    /**
     * Keys of the plates picked on the selection screen. onResume sets it and setPlate sends it;
     * because it is kept in a field, a retry resends the same keys.
     */
    private String selectedIds = "";
    /**
     * User chosen in goSelectPlatePre. setPlate registers the selected plates for this user.
     */
    private int selectedUserId;

    /**
     * Records which request ran last so the error dialog's retry can repeat it. The plate fetch in
     * goSelectPlatePre clears the action, so retrying after a failure there only closes the
     * dialog.
     */
    private final int ACTION_ID_GET_USER_LIST = 1;
    private final int ACTION_ID_SET_PLATE = 2;
    /**
     * Set before commonCheck in getUserList and setPlate, so a request stopped by the network
     * check can still be retried from the dialog.
     */
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 共通起動処理
        this.startUp();

        // findViews must run before getUserList, because getUserList shows the spinner and the
        // result fills the list the adapter holds.
        this.setPending();

        // 画面表示
        this.setContentView(R.layout.concierge_user_list);

        // 変数の取得
        this.findViews();

        // コンシェルジュよりユーザーリストを取得
        this.getUserList();

        // レシーバーの設定
        this.setBroadcast();

        // GoogleAnalytics
        SmartPlateApp.sendGAScreen(this, this.getString(R.string.screen_concierge_user));
    }

    /**
     * コンシェルジュよりユーザーリストを取得
     */
    private void getUserList() {

        this.action = ACTION_ID_GET_USER_LIST;

        // commonCheck returns true when the device is offline (after showing the error dialog) or
        // when isApiRunning reports the last task as still running. In both cases nothing is sent.
        if (this.commonCheck()) {
            return;
        }

        // ローディング表示
        this.loginPb.setVisibility(View.VISIBLE);

        /*
            API 実行
         */
        ApiConcierge.ApiConciergeParams params = new ApiConcierge.ApiConciergeParams();
        // 1200 is both the task and the request code. It must match the first branch in
        // callback.
        params.setDataGetUserList();
        this.apiConcierge = new ApiConcierge(this, 1200, this, 1200, params);
        this.apiConcierge.execute();
    }

    /**
     * リスト作成
     * @param users
     */
    private void createList(List<ConciergeData.ConciergeUser> users) {
        // Clearing first makes a reload replace the rows instead of appending to them.
        this.userDataList.clear();

        // A null or empty result empties the list, notifies the adapter and shows a no-user toast.
        if (users == null || users.size() == 0) {
            this.showToast(R.string.concierge_no_user);

            this.userAdapater.notifyDataSetChanged();
            return;
        }

        // Fills the list in place, because the adapter holds this list instance.
        for (int i = 0; i < users.size(); i++) {
            this.userDataList.add(users.get(i));
        }

        this.userAdapater.notifyDataSetChanged();
    }

    /**
     * View を定義
     */
    private void findViews() {

        // TOOLBAR
        this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ユーザー一覧リストの設定
        this.userLv = (ListView) this.findViewById(android.R.id.list);
        // Looks the user up in userDataList by the row id cast to int and opens that user's detail
        // screen.
        this.userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ユーザー詳細画面へ遷移
                ConciergeUserListActivity.this.goDetail(ConciergeUserListActivity.this.userDataList.get((int) id));
            }
        });
        // アダプター
        this.userAdapater = new ConciergeUserListAdapter(this, 0, this.userDataList);
        this.userLv.setAdapter(this.userAdapater);

        // ローディング
        this.loginPb = (ProgressBar) this.findViewById(R.id.login_pb);
    }

    /**
     * ユーザー詳細画面へ遷移
     */
    private void goDetail(ConciergeData.ConciergeUser user) {

        // 画面遷移
        Intent intent = new Intent(this, ConciergeUserDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extra keys must match the ones read in ConciergeUserDetailActivity.getIntentInfo.
        // The numeric id is sent as a String.
        intent.putExtra("CONCIERGE_USER_ID", String.valueOf(user.id));
        intent.putExtra("CONCIERGE_USER_LOGIN_NAME", user.login_name);
        intent.putExtra("CONCIERGE_USER_NAME", user.name);
        intent.putExtra("CONCIERGE_USER_MEMO", user.memo);

        startActivity(intent);
    }

    /**
     * プレート選択へ遷移
     * 既に追加されているプレート取得後に実行
     * @param index
     */
    public void goSelectPlatePre(int index) {

        this.action = 0;

        // When the call is blocked, the selection map and selectedUserId keep their old values,
        // because both are reset only below.
        if (this.commonCheck()) {
            return;
        }

        // ローディング表示
        this.loginPb.setVisibility(View.VISIBLE);

        // プレート選択状態を初期化する
        TempData.selectedPlateIds = new HashMap<>();

        // 選択されたユーザーIDを保存する
        this.selectedUserId = this.userDataList.get(index).id;

        /*
            API 実行
         */
        ApiConcierge.ApiConciergeParams params = new ApiConcierge.ApiConciergeParams();
        // Fetches the current plates of the user stored just above. The selection map was emptied
        // beforehand, so picks from an earlier round do not reach onResume.
        params.setDataGetPlates(String.valueOf(this.selectedUserId));
        // This reuses request code 1202, as the detail screen does. Here the 1202 branch opens
        // plate selection instead of drawing a list.
        this.apiConcierge = new ApiConcierge(this, 1202, this, 1202, params);
        this.apiConcierge.execute();
    }

    /**
     * プレート選択へ遷移
     * 既に追加されているプレート取得後に実行
     */
    public void goSelectPlate() {

        // プレート選択へ遷移
        Intent intent = new Intent(this, TagListActivity.class);

        // フラグの設定
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 複数選択モード
        intent.putExtra("TAG_SELECT_MODE", true);
        intent.putExtra("TAG_SELECT_MODE_MULTIPLE", true);
        intent.putExtra("FIRST_SELECT", true);

        // 既に設定されているプレート情報
        intent.putExtra("ALREADY_SET_PLATES", this.alreadySetPlates);

        // Started for result with code 491. The picks themselves come back through TempData and
        // are read in onResume; onActivityResult only shows a "URL" extra.
        this.startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }

    /**
     * 各API実行後のリターン処理
     */
    @Override
    public void callback(final int respCode, final int requestCode, final Object obj) {

        // Unlike the detail screen, this callback never sets apiConcierge to null, so the value
        // isRunning sees depends on BaseCustomActivity. The spinner is hidden on every path.
        if (requestCode == 1200) {

            ConciergeData data;

            if(obj == null) {
                this.showErrorDialog(this.getString(R.string.network_error), "100");
                // Returning here skips the end of this method, so the spinner is hidden here.
                this.loginPb.setVisibility(View.GONE);
                return;
            } else if (obj instanceof ConciergeData) {

                data = (ConciergeData) obj;

                if (data.status == null) {
                    this.showErrorDialog(this.getString(R.string.error_get_data), "100");
                } else {
                    // The status is compared as text. A getCode() of 0 gives "0" and fills the
                    // list, while 3, for example, shows the error text followed by "(3)".
                    String statusCode = Integer.toString(data.status.getCode());

                    if ("0".equals(statusCode)) {
                        this.createList(data.users);
                    } else {
                        this.showErrorDialog(this.getString(R.string.error_get_data), statusCode);
                    }
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData = (ErrorData) obj;
                // ErrorData shows its own message and code. Any other object type only hides the
                // spinner at the end of the method.
                this.showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }

        } else if (requestCode == 1201) {

            ConciergeData data;

            if(obj == null) {
                this.showErrorDialog(this.getString(R.string.network_error), "100");
                this.loginPb.setVisibility(View.GONE);
                return;
            } else if (obj instanceof ConciergeData) {

                data = (ConciergeData) obj;

                // The registration branch checks status for null, like the other branches.
                if (data.status == null) {
                    this.showErrorDialog(this.getString(R.string.error_get_data), "100");
                } else {
                    String statusCode = Integer.toString(data.status.getCode());

                    if ("0".equals(statusCode)) {
                        // A successful registration only shows a toast; the user list is not
                        // reloaded.
                        this.showToast(R.string.regist_complete);
                    } else {
                        this.showErrorDialog(this.getString(R.string.error_get_data), statusCode);
                    }
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData = (ErrorData) obj;
                this.showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }

        } else if (requestCode == 1202) {

            ConciergeData data;

            if(obj == null) {
                this.showErrorDialog(this.getString(R.string.network_error), "100");
                this.loginPb.setVisibility(View.GONE);
                return;
            } else if (obj instanceof ConciergeData) {

                data = (ConciergeData) obj;

                if (data.status == null) {
                    this.showErrorDialog(this.getString(R.string.error_get_data), "100");
                } else {
                    String statusCode = Integer.toString(data.status.getCode());

                    if ("0".equals(statusCode)) {
                        // 取得結果をプレート選択画面に渡す
                        this.alreadySetPlates = null;

                        // Null or empty tags leave alreadySetPlates null, and plate selection
                        // still opens. For example, tags with ids 7 and 12 become {"7", "12"}.
                        if (data.tags != null && data.tags.size() != 0) {
                            this.alreadySetPlates = new String[data.tags.size()];

                            for (int i = 0; i < data.tags.size(); i++) {
                                this.alreadySetPlates[i] = String.valueOf(data.tags.get(i).id);
                            }
                        }

                        // プレート選択へ遷移
                        this.goSelectPlate();

                    } else {
                        this.showErrorDialog(this.getString(R.string.error_get_data), statusCode);
                    }
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData = (ErrorData) obj;
                this.showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }
        }

        // ローディングを非表示
        this.loginPb.setVisibility(View.GONE);
    }

    /**
     * API のエラー等表示
     * @param msgStr
     * @param code
     */
    private void showErrorDialog(String msgStr, String code) {
        // The message is shown with the code in parentheses, for example "text(100)". The new
        // dialog replaces whatever mDialog held.
        this.mDialog = new MessageDialog(this, this.getString(R.string.dialog_title_confirm), msgStr + "(" + code + ")", false);

        // 閉じる
        Button closeBtn = (Button) this.mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserListActivity.this.mDialog.dismiss();
            }
        });

        // 再試行
        Button retryBtn = (Button) this.mDialog.findViewById(R.id.d_ok_btn);
        retryBtn.setText(R.string.retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserListActivity.this.mDialog.dismiss();

                // getUserList and setPlate run again with the fields they used before, so a
                // retried setPlate sends the same selectedUserId and selectedIds.
                switch (ConciergeUserListActivity.this.action) {
                    case ACTION_ID_GET_USER_LIST:
                        ConciergeUserListActivity.this.getUserList();
                        break;
                    case ACTION_ID_SET_PLATE:
                        ConciergeUserListActivity.this.setPlate();
                        break;
                }
            }
        });

        this.mDialog.show();
    }

    /**
     * 結果を取得する
     */
    @Override
    public void onActivityResult(int requestCode,  int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent == null) {
            return;
        }

        // Only an OK result for request code 491 is handled, and its "URL" extra is shown as a
        // toast. A null intent has already returned above.
        if (requestCode == REQ_CODE_PLATE_SELECT && resultCode == Activity.RESULT_OK) {

            Bundle bundle = intent.getExtras();

            this.showToast(bundle.getString("URL"));
        }
    }

    /**************************************************************
     *
     * 共通処理
     *
     **************************************************************/
    /**
     * オプションメニューの初期化
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added. Returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes this screen. Every item returns true, so every selection
        // counts as handled.
        switch (item.getItemId()) {
            // home
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // NFC
        if (this.mNfcAdapter != null){
            // Uses the NFC fields set up by the base class, and is skipped when mNfcAdapter is
            // null.
            this.mNfcAdapter.enableForegroundDispatch(this, this.mNfcPendingIntent, this.mWriteTagFilters, this.mTechLists);
        }

        // NFC タグの読み取りデータを初期化
        if (!"".equals(TempData.readData)) {
            // TempData.readData is static and shared with other screens, so clearing it here
            // clears it for all of them.
            TempData.readData = "";
        }

        // プレート選択されている場合
        if (TempData.isPlateSelectedOk) {

            // select item ids
            String ids = Util.getSelectedItemsKeys(TempData.selectedPlateIds);
            // check selected ids
            if (!TextUtil.stringIsNullOrBlank(ids))	{

                // set selected ids
                this.selectedIds = ids;
                // confirm
                this.showConfirm();
            }

            // At this point selectedIds already holds its own copy of the picks, so the shared
            // selection state can be reset below without affecting setPlate.
            TempData.isPlateSelectedOk = true;

            // 設定完了しているデータを初期化
            TempData.selectedPlateIds = new HashMap<>();
            // The flag ends false, so later resumes skip this block until another selection sets
            // it. A blank selection shows no confirm but is still cleared.
            TempData.isPlateSelectedOk = false;
        }
    }

    /**
     * プレート登録の確認ダイアログ
     */
    private void showConfirm(){
        // Closing this dialog sends nothing. selectedIds keeps its value, but it is only sent
        // again after a new selection sets it.
        this.mDialog = new MessageDialog(this, this.getString(R.string.dialog_title_confirm), this.getString(R.string.concierge_user_register_confirm), true);
        // 閉じるボタン処理
        Button closeBtn = (Button) this.mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserListActivity.this.mDialog.dismiss();
            }
        });

        // OK ボタン処理
        Button okBtn = (Button) this.mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserListActivity.this.mDialog.dismiss();
                // プレート登録
                ConciergeUserListActivity.this.setPlate();
            }
        });

        this.mDialog.show();
    }

    /**
     * プレート登録
     */
    private void setPlate() {

        // Set before commonCheck, so a blocked or failed registration can be retried from the
        // error dialog with the same user and ids.
        this.action = ACTION_ID_SET_PLATE;

        if (this.commonCheck()) {
            return;
        }

        // ローディング表示
        this.loginPb.setVisibility(View.VISIBLE);

        /*
            API 実行
         */
        ApiConcierge.ApiConciergeParams params = new ApiConcierge.ApiConciergeParams();
        // Adds the selected plates to the user chosen in goSelectPlatePre, under request code 1201.
        params.setDataUserPlates(String.valueOf(this.selectedUserId), this.selectedIds);
        this.apiConcierge = new ApiConcierge(this, 1201, this, 1201, params);
        this.apiConcierge.execute();
    }

    /**
     * チェック
     *
     * @return 実行の停止
     */
    private boolean commonCheck() {

        boolean isCancel = false;

        // ネットワークチェック
        if (!NetworkUtil.isNetworkConnected(this)) {
            // The dialog is shown before the running check, so going offline shows it even while a
            // request is already in flight.
            this.showErrorDialog(this.getString(R.string.network_error), "100");
            isCancel = true;
        }

        // isApiRunning is always called first. A true result from either check makes the caller
        // stop.
        return this.isApiRunning(this.apiConcierge) || isCancel;
    }

    /**
     * Empty body that only satisfies View.OnClickListener.
     */
    @Override
    public void onClick(View v) {}
}
