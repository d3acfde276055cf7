/*
 * Shows one concierge user's details from the launching intent and lists the plates attached to
 * that user, fetched through ApiConcierge under request code 1202. Tapping a row opens that
 * plate's detail screen. deleteConfirm asks before detaching a plate, deletePlate sends request
 * 1203, and a successful delete reloads the list. Both requests record themselves in action first,
 * so the shared error dialog's retry button can repeat whichever ran last. callback receives both
 * results, hides the spinner and clears apiConcierge, which commonCheck passes to isApiRunning
 * before any new request is sent.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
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
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

public class ConciergeUserDetailActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback {

    /**
     * Task of the latest request. commonCheck passes it to isApiRunning before sending anything
     * new, and callback sets it back to null when a result arrives.
     */
    private ApiConcierge apiConcierge;

    /**
     * User id from the CONCIERGE_USER_ID extra. It is shown in the header and sent with both the
     * plate fetch and the plate deletion.
     */
    private String conciergeUserId;

    private TextView conciergeUserIdTv;
    private TextView loginIdTv;
    private TextView userNameTv;
    private TextView memoTv;
    /**
     * Loading spinner. findViews assigns it last, so getPlateList and deletePlate must not run
     * before findViews.
     */
    private ProgressBar loginPb;

    /*
        一覧用変数
     */
    // アダプター
    private ConciergeUserPlateListAdapter plateAdapater;
    // リストビュー
    private ListView plateLv;
    // リストデータ
    private List<ConciergeData.ConciergeTags> plateDataList = new ArrayList<>();

    // プレート選択の依頼コード
    private final int REQ_CODE_PLATE_SELECT = 491;

    /**
     * Values for action. The error dialog's retry switch branches on them, so any new request kind
     * needs its own value and its own case there.
     */
    private final int ACTION_ID_GET_USER_PLATES = 1;
    private final int ACTION_ID_DELETE_PLATE = 2;
    /**
     * Set at the start of getPlateList and deletePlate, before commonCheck, so even a request
     * stopped by the network check can be retried from the dialog.
     */
    private int action;

    private String loginId;
    private String name;
    private String memo;
    /**
     * Id of the plate to detach, filled from the chosen row when OK is pressed. Keeping it in a
     * field lets a retried deletePlate send the same id without the row index.
     */
    private String deletePlateId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 共通起動処理
        this.startUp();

        // The steps below must run in this order. The intent values must be read before findViews
        // writes them into the header, and findViews must create the spinner and adapter before
        // getPlateList uses them.
        this.setPending();

        // 画面表示
        this.setContentView(R.layout.concierge_user_detail);

        // 引数の取得
        this.getIntentInfo();

        // 変数の取得
        this.findViews();

        // コンシェルジュよりユーザーのプレートリストを取得
        this.getPlateList();

        // レシーバーの設定
        this.setBroadcast();

        // GoogleAnalytics
        SmartPlateApp.sendGAScreen(this, this.getString(R.string.screen_concierge_user_detail));
    }

    /**
     * 引数の取得
     */
    private void getIntentInfo() {
        Bundle extra = this.getIntent().getExtras();
        // finish() only asks for the screen to close, so onCreate still runs its remaining steps,
        // with the user fields left null.
        if (extra == null) {
            this.finish();
            return;
        }

        // These keys must match the extras put by ConciergeUserListActivity.goDetail. A missing
        // key leaves its field null, and the header then shows empty text.
        this.conciergeUserId = extra.getString("CONCIERGE_USER_ID");
        this.loginId = extra.getString("CONCIERGE_USER_LOGIN_NAME");
        this.name = extra.getString("CONCIERGE_USER_NAME");
        this.memo = extra.getString("CONCIERGE_USER_MEMO");
    }

    /**
     * コンシェルジュよりユーザーのプレートリストを取得
     */
    private void getPlateList() {

        this.action = ACTION_ID_GET_USER_PLATES;

        // commonCheck returns true when the device is offline (after showing the error dialog) or
        // when a request is still running. Either way nothing is sent and the spinner is not
        // shown.
        if (this.commonCheck()) {
            return;
        }

        // ローディング表示
        this.loginPb.setVisibility(View.VISIBLE);

        /*
            API 実行
         */
        ApiConcierge.ApiConciergeParams params = new ApiConcierge.ApiConciergeParams();
        // Asks for the plates attached to conciergeUserId.
        params.setDataGetPlates(this.conciergeUserId);
        // 1202 is both the task and the request code, and callback branches on the request
        // code. It must match the 1202 branch there.
        this.apiConcierge = new ApiConcierge(this, 1202, this, 1202, params);
        this.apiConcierge.execute();
    }

    /**
     * リスト作成
     * @param plates
     */
    private void createList(List<ConciergeData.ConciergeTags> plates) {
        // Clearing first makes a reload after a delete replace the rows instead of appending to
        // them.
        this.plateDataList.clear();

        // A null or empty result still notifies the adapter, so rows removed by a delete
        // disappear, and a toast says there are no plates.
        if (plates == null || plates.size() == 0) {
            this.showToast(R.string.no_concierge_plate);

            this.plateAdapater.notifyDataSetChanged();
            return;
        }

        // Copies into the list instance the adapter was built with. Assigning a new list to the
        // field would leave the adapter showing the old one.
        for (int i = 0; i < plates.size(); i++) {
            this.plateDataList.add(plates.get(i));
        }

        this.plateAdapater.notifyDataSetChanged();
    }

    /**
     * View を定義
     */
    private void findViews() {

        // TOOLBAR
        this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // プレート一覧リストの設定
        this.plateLv = (ListView) this.findViewById(android.R.id.list);
        // Looks the plate up in plateDataList by the row id the ListView reports, cast to int, and
        // opens its detail by plate id.
        this.plateLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // プレート詳細画面へ遷移
                ConciergeUserDetailActivity.this.goDetail(ConciergeUserDetailActivity.this.plateDataList.get((int) id).id);
            }
        });
        // ID
        this.conciergeUserIdTv = (TextView) this.findViewById(R.id.id_tv);
        // ログインID
        this.loginIdTv = (TextView) this.findViewById(R.id.login_id_tv);
        // ユーザー名
        this.userNameTv = (TextView) this.findViewById(R.id.user_name_tv);
        // メモ
        this.memoTv = (TextView) this.findViewById(R.id.memo_tv);

        // These values come from getIntentInfo, which runs before this method in onCreate.
        this.conciergeUserIdTv.setText(this.conciergeUserId);
        this.loginIdTv.setText(this.loginId);
        this.userNameTv.setText(this.name);
        this.memoTv.setText(this.memo);

        // アダプター
        this.plateAdapater = new ConciergeUserPlateListAdapter(this, 0, this.plateDataList);
        this.plateLv.setAdapter(this.plateAdapater);

        // ローディング
        this.loginPb = (ProgressBar) this.findViewById(R.id.login_pb);
    }

    /**
     * プレート詳細画面へ遷移
     */
    private void goDetail(int id) {

        // 画面遷移
        Intent intent = new Intent(this, TagDetailActivity.class);
        // With CLEAR_TOP, if a TagDetailActivity already exists in the task, the activities above
        // it are closed instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The plate id is passed as a String under the "ID" key.
        intent.putExtra("ID", String.valueOf(id));
        startActivity(intent);
    }

    /**
     * プレートをユーザーから外す確認ダイアログ表示
     * @param index インデックス
     */
    public void deleteConfirm(final int index) {
        // The dialog is kept in mDialog, and the button handlers read it back from there to
        // dismiss it. showErrorDialog later replaces this reference.
        this.mDialog = new MessageDialog(this, this.getString(R.string.dialog_title_confirm), this.getString(R.string.concierge_plate_delete_confirm), true);

        // 閉じる
        Button closeBtn = (Button) this.mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserDetailActivity.this.mDialog.dismiss();
            }
        });

        // OK
        Button okBtn = (Button) this.mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserDetailActivity.this.mDialog.dismiss();
                // The row is read when OK is pressed, not when the dialog opened, so index must
                // still be valid in plateDataList at that time.
                ConciergeUserDetailActivity.this.deletePlateId = String.valueOf(ConciergeUserDetailActivity.this.plateDataList.get(index).id);
                ConciergeUserDetailActivity.this.deletePlate();
            }
        });

        this.mDialog.show();
    }

    /**
     * プレートをユーザーから外す
     */
    private void deletePlate() {

        this.action = ACTION_ID_DELETE_PLATE;

        if (this.commonCheck()) {
            return;
        }

        // ローディング表示
        this.loginPb.setVisibility(View.VISIBLE);

        /*
            API 実行
         */
        ApiConcierge.ApiConciergeParams params = new ApiConcierge.ApiConciergeParams();
        // Sends the plate to remove together with the user it is removed from, as request 1203,
        // which is the second branch of callback.
        params.setDataDeletePlate(this.deletePlateId, this.conciergeUserId);
        this.apiConcierge = new ApiConcierge(this, 1203, this, 1203, params);
        this.apiConcierge.execute();
    }

    /**
     * 各API実行後のリターン処理
     */
    @Override
    public void callback(final int respCode, final int requestCode, final Object obj) {
        // API の実行判断の開放
        this.apiConcierge = null;

        // The spinner is hidden before branching, so every result path ends with it gone,
        // including an object of an unexpected type.
        this.loginPb.setVisibility(View.GONE);

        if (requestCode == 1202) {

            ConciergeData data;

            // A null result is reported as a network error with code 100.
            if(obj == null) {
                this.showErrorDialog(this.getString(R.string.network_error), "100");
                return;
            } else if (obj instanceof ConciergeData) {

                data = (ConciergeData) obj;

                if (data.status == null) {
                    this.showErrorDialog(this.getString(R.string.error_get_data), "100");
                    return;
                }

                // The status is compared as text. A getCode() of 0 gives "0" and builds the list,
                // while 4, for example, shows the fetch error text followed by "(4)".
                String statusCode = Integer.toString(data.status.getCode());

                if ("0".equals(statusCode)) {
                    this.createList(data.tags);
                } else {
                    this.showErrorDialog(this.getString(R.string.error_get_data), statusCode);
                }
            } else if (obj instanceof ErrorData) {
                // ErrorData supplies its own message and numeric code, shown as message(code). Any
                // other object type is ignored apart from hiding the spinner.
                ErrorData errorData = (ErrorData) obj;
                this.showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }

        } else if (requestCode == 1203) {

            ConciergeData data;

            if(obj == null) {
                this.showErrorDialog(this.getString(R.string.network_error), "100");
                return;
            } else if (obj instanceof ConciergeData) {

                data = (ConciergeData) obj;

                if (data.status == null) {
                    this.showErrorDialog(this.getString(R.string.error_get_data), "100");
                    return;
                }

                String statusCode = Integer.toString(data.status.getCode());

                if ("0".equals(statusCode)) {
                    // On success the list is fetched again. apiConcierge is already null at this
                    // point, so commonCheck sees no running task, and getPlateList resets action
                    // so a later retry repeats the fetch rather than the delete.
                    this.showToast(R.string.concierge_plate_delete_complete);

                    // 再描画
                    this.getPlateList();

                } else {
                    this.showErrorDialog(this.getString(R.string.error_get_data), statusCode);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData errorData = (ErrorData) obj;
                this.showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }
        }
    }

    /**
     * API のエラー等表示
     * @param msgStr
     * @param code
     */
    private void showErrorDialog(String msgStr, String code) {
        // The message is shown with the code in parentheses. For example, the network error text
        // with code 100 becomes "text(100)".
        this.mDialog = new MessageDialog(this, this.getString(R.string.dialog_title_confirm), msgStr + "(" + code + ")", false);

        // 閉じる
        Button closeBtn = (Button) this.mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserDetailActivity.this.mDialog.dismiss();
            }
        });

        // 再試行
        Button retryBtn = (Button) this.mDialog.findViewById(R.id.d_ok_btn);
        retryBtn.setText(R.string.retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConciergeUserDetailActivity.this.mDialog.dismiss();

                // Re-runs whichever request last set action. Any other value only dismisses the
                // dialog.
                switch (ConciergeUserDetailActivity.this.action) {
                    case ACTION_ID_GET_USER_PLATES:
                        ConciergeUserDetailActivity.this.getPlateList();
                        break;
                    case ACTION_ID_DELETE_PLATE:
                        ConciergeUserDetailActivity.this.deletePlate();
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
            TempData.readData = "";
        }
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
