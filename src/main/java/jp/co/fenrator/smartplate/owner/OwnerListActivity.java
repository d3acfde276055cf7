/*
 * Fetches the list of plate owners with request 1300, shows each owner's id and name, and opens
 * OwnerDetailActivity for the tapped owner. callback checks the result and fills userDataList
 * through createList. Failures show a dialog whose retry button calls getUserList again, as chosen
 * by actionId. Tag data read while this screen is showing is discarded in onResume.
 */
package jp.co.fenrator.smartplate.owner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiOwner;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.OwnersData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

/**
 * プレート登録ユーザ一覧画面のアクティビティクラス
 *
 */
public class OwnerListActivity extends BaseCustomActivity implements OnClickListener, ApiCallback {
	// ほか - 共通
	private ApiOwner apiOwner;
	private ProgressBar loginPb;

	// ほか
	private ListView userLv;
	/**
	 * The adapter holds this same list, so createList refills it in place and then notifies the
	 * adapter.
	 */
	private List<OwnersData.OwnerUser> userDataList = new ArrayList<OwnersData.OwnerUser>();
	private OwnerListAdapter ownerListAdapater;

	// ほか(共通処理)
	@SuppressWarnings("unused")
	private String[] alreadySetPlates;
	/**
	 * Only ACTION_ID_GET_USER_LIST is ever assigned; showErrorDialog's retry uses it to call
	 * getUserList again.
	 */
	private int actionId;
	private final int ACTION_ID_GET_USER_LIST = 1; // ユーザ一覧取得

	/**
	 * createメソッド(共通)<br>
	 * 画面が表示されるときに呼ばれるメソッド
	 * @param bundle Bundleオブジェクト
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		// setContentView must come before findViews, and findViews before getUserList, because
		// getUserList shows loginPb, which findViews looks up.
		super.onCreate(bundle);

		// 初期共通処理
		startUp();

		// ペンディングオーバライドの設定
		setPending();

		// 画面設定
		setContentView(R.layout.owner_list);

		// 各種画面設定
		findViews();

		// ユーザ一覧の取得
		getUserList();

		// ブロードキャストの設定 (共通)
		setBroadcast();
		// Google Analytics共通処理
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_owner_list));
	}

	/**
	 * ユーザ一覧の取得
	 */
	private void getUserList() {
		// Assigned before commonCheck so a network-failure dialog can retry the fetch.
		actionId = ACTION_ID_GET_USER_LIST;

		if (commonCheck()) {
			return;
		}

		// プログレスバーの表示
		loginPb.setVisibility(View.VISIBLE);

		// ApiOwnerParams作成
		ApiOwner.ApiOwnerParams params = new ApiOwner.ApiOwnerParams();
		// ApiOwnerインスタンス取得
		params.setDataGetUserList();
		// Request code 1300 is the only code callback acts on.
		apiOwner = new ApiOwner(this, 1300, this,
				1300, params);
		apiOwner.execute();
	}

	/**
	 * リストの作成
	 * @param list リスト
	 */
	private void createList(List<OwnersData.OwnerUser> list) {
		userDataList.clear();

		// An empty or missing list leaves no rows and shows a toast instead.
		if (list == null || list.size() == 0) {
			showToast(R.string.concierge_no_user);
		} else {
			for (int i = 0; i < list.size(); i++) {
				userDataList.add(list.get(i));
			}
		}
		ownerListAdapater.notifyDataSetChanged();
	}

	/**
	 * 各種画面設定
	 */
	private void findViews() {
		// tool bar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		userLv = (ListView) findViewById(android.R.id.list);
		userLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// itemId is the row position, since OwnerListAdapter.getItemId returns the
				// position.
				goDetail(userDataList.get((int) itemId));
			}
		});

		ownerListAdapater = new OwnerListAdapter(this, 0, userDataList);
		userLv.setAdapter(ownerListAdapater);

		loginPb = (ProgressBar) findViewById(R.id.login_pb);
	}

	/**
	 * プレート一覧画面へ遷移
	 * @param user ユーザ情報
	 */
	private void goDetail(OwnersData.OwnerUser user) {
		Intent intent = new Intent(this, OwnerDetailActivity.class);
		// The two flags are distinct bits, so adding them equals OR-ing them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				+ Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// OwnerDetailActivity reads these two extras back as ownerId and name; the id is sent as a
		// string.
		intent.putExtra("OWNER_ID", String.valueOf(user.id));
		intent.putExtra("OWNER_NAME", user.name);
		startActivity(intent);
	}

	/**
	 * コールバックメソッド(共通)<br>
	 * サブスレッドの終了後に、呼び出されるメソッド<br>
	 * 各種画面イベントを処理する<br>
	 * @param statusCode ステータスコード
	 * @param requestCode リクエストコード
	 * @param object データ
	 */
	public void callback(int statusCode, int requestCode, Object object) {
		// Results with any other request code are ignored, apart from hiding the progress bar below.
		if (requestCode == 1300) {
			// A null result hides the progress bar here and returns early; every other outcome
			// reaches the hide at the end.
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				loginPb.setVisibility(View.GONE);
				return;
			}

			// 成功の場合
			if (object instanceof OwnersData) {
				OwnersData resData = (OwnersData) object;
				if (resData.status == null) {
					showErrorDialog(getString(R.string.error_get_data), "100");
				} else {
					// Only status code 0 counts as success; any other code is shown in the error
					// dialog.
					String strCode = Integer.toString(resData.status.getCode());
					// 成功時の処理
					if ("0".equals(strCode)) {
						createList(resData.owners);
					} else {
						showErrorDialog(getString(R.string.error_get_data), strCode);
					}
				}

			} else if (object instanceof ErrorData) {
				ErrorData errData = (ErrorData) object;
				showErrorDialog(errData.getMessage(),
						Integer.toString(errData.getCode()));
			}
		}

		// プログレスバー非表示
		loginPb.setVisibility(View.GONE);
	}

	/**
	 * 共通のエラーダイアログ表示<br>
	 * @param body メッセージ
	 * @param code エラーコード
	 */
	private void showErrorDialog(String body, String code) {
		// The message is followed by the code in parentheses, e.g. code 100 appears as (100).
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				body + "(" + code + ")", false);
		// CLOSEボタン
		Button closebtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		closebtn.setText(R.string.close);
		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// リトライボタン
		Button retrybtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		retrybtn.setText(R.string.retry);
		retrybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Retry repeats the last action recorded in actionId, which here can only be the
				// user-list fetch.
				switch (actionId) {
				// ユーザ一覧取得APIコール
				case ACTION_ID_GET_USER_LIST:
					getUserList();
					break;
				default:
					break;
				}
			}
		});
		mDialog.show();
	}

	/**
	 * 共通イベント(共通)<br>
	 * 他の画面から戻ってきた場合の処理を行う<br>
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param data 戻ってきたIntent data情報
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * onCreateOptionsMenuメソッド(共通)<br>
	 * オプションメニュー作成時に呼ばれる<br>
	 * @param menu Menuオブジェクト
	 * @return true - メニューがここで表示される<br>
	 * false - メニューが表示されない
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; only the up arrow is handled.
		return true;
	}

	/**
	 * onOptionsItemSelectedメソッド(共通)<br>
	 * オプションメニューのクリックイベントを処理する<br>
	 * @param item MenuItemオブジェクト
	 * @return true
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return true;
	}

	/**
	 * onResumeメソッド(共通)<br>
	 * ポーズしていたアクティビティを再開するときに呼ばれる。
	 * すべてのonResumeメソッドのオーバライドには必ず呼ぶこと。<br>
	 * 共通処理<br>
	 */
	@Override
	public void onResume() {
		super.onResume();

		// フォアグラウンドの設定
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}

		// タグを受信した場合は読み捨てる
		String data = TempData.readData;
		// The read is discarded rather than acted on, so it is not left waiting in
		// TempData.readData.
		if (!"".equals(data)) {
			TempData.readData = "";
		}
	}

	/**
	 * 処理中断が必要な場合の共通チェック処理<br>
	 * ネットワークの接続チェック<br>
	 * 他の処理が実行されていないかチェック<br>
	 * @return true - 処理中断<br>
	 * false - 処理継続<br> <br>
	 */
	private boolean commonCheck() {
		// Both checks always run; only the network failure shows a dialog, while a request already
		// in progress just blocks the new one.
		boolean ret = false;

		// ネットワーク接続チェック
		if (!NetworkUtil.isNetworkConnected(this)) {
			showErrorDialog(getString(R.string.network_error), "100");
			ret = true;
		}

		// APIの二重アクセスチェック
		if (isApiRunning(apiOwner)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * onClickイベント(共通)<br>
	 * 各ボタンがクリックされたときに呼ばれるイベント<br>
	 * @param v Viewオブジェクト
	 */
	public void onClick(View v) {
	}
}
