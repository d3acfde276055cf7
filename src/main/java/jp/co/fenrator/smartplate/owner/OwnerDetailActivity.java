/*
 * Fetches the plates registered to the owner id passed in the intent, lists them, and lets the
 * user open a plate's detail screen or delete a plate. getPlateList sends request 1301 and
 * deletePlate sends request 1302. callback routes each result by its request code: a plate list
 * goes through createList into plateDataList, and a successful delete triggers a new fetch.
 * actionId records the last action started, so the error dialog's retry button can repeat it.
 * apiOwner holds the current request for commonCheck's double-call check. Tag data left in
 * TempData.readData is consumed in onResume to scroll to the matching row.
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
import android.widget.TextView;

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
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

/**
 * プレート登録ユーザ詳細画面のアクティビティクラス
 *
 */
public class OwnerDetailActivity extends BaseCustomActivity implements OnClickListener, ApiCallback {
	// 共通
	private ApiOwner apiOwner;
	private ProgressBar loginPb;

	// ほか
	private TextView ownerIdTv;
	private TextView userNameTv;
	private TextView countTv;
	private ListView plateLv;
	/**
	 * OwnerPlateListAdapter is given this same list instance, so it must be refilled in place
	 * (clear, then add) rather than reassigned, or the list view would keep showing the old
	 * instance.
	 */
	private List<OwnersData.OwnerTags> plateDataList = new ArrayList<OwnersData.OwnerTags>();
	private OwnerPlateListAdapter ownerPlateListAdapater;

	// ほか(共通処理)
	private String ownerId;
	private String name;
	/**
	 * Holds the last action started, either ACTION_ID_GET_USER_PLATES or ACTION_ID_DELETE_PLATE;
	 * the retry button in showErrorDialog reads it to repeat that action.
	 */
	private int actionId;
	private final int ACTION_ID_GET_USER_PLATES = 1; // ユーザ登録プレート一覧取得
	private final int ACTION_ID_DELETE_PLATE = 2; // 登録済みプレート削除

	/**
	 * Set when the user confirms a deletion and kept afterwards, so a retry of deletePlate resends
	 * the same plate id.
	 */
	private String deletePlateId = "";

	/**
	 * createメソッド(共通)<br>
	 * 画面が表示されるときに呼ばれるメソッド
	 * @param bundle Bundleオブジェクト
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		// Order matters: the layout must be set before findViews looks up views, the extras must
		// be read before findViews writes ownerId and name into text views, and findViews must run
		// before getPlateList, which shows loginPb.
		super.onCreate(bundle);

		// 初期共通処理
		startUp();

		// ペンディングオーバライドの設定
		setPending();

		// 画面設定
		setContentView(R.layout.owner_detail);

		// Intent情報の取得
		getIntentInfo();

		// 各種画面設定
		findViews();

		// プレート一覧の取得
		getPlateList();

		// ブロードキャストの設定 (共通)
		setBroadcast();
		// Google Analytics共通処理
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_owner_detail));
	}

	/**
	 * Intent情報取得
	 */
	private void getIntentInfo() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}

		// Either extra may be absent, leaving the field null; ownerId is sent as-is in both the
		// plate-list and delete requests.
		ownerId = extras.getString("OWNER_ID");
		name = extras.getString("OWNER_NAME");
	}

	/**
	 * プレート一覧の取得
	 */
	private void getPlateList() {

		// Set before commonCheck so that, if the network check fails and shows the error dialog,
		// its retry button repeats the list fetch.
		actionId = ACTION_ID_GET_USER_PLATES;

		if (commonCheck()) {
			return;
		}

		// プログレスバーの表示
		loginPb.setVisibility(View.VISIBLE);

		// ApiOwnerParams作成
		ApiOwner.ApiOwnerParams params = new ApiOwner.ApiOwnerParams();
		// ApiOwnerインスタンス取得
		params.setDataGetPlateList(ownerId);
		// Request code 1301 is what callback uses to route the result to the plate-list branch.
		apiOwner = new ApiOwner(this, 1301, this,
				1301, params);
		apiOwner.execute();
	}

	/**
	 * リストの作成
	 * @param tags プレート一覧情報
	 */
	private void createList(List<OwnersData.OwnerTags> tags) {
		plateDataList.clear();

		// With no plates the count shows 0 and a toast explains the empty list; otherwise the
		// count is the number of rows, e.g. three tags show "3".
		if (tags == null || tags.size() == 0) {
			countTv.setText("0");
			showToast(R.string.no_owner_plate);
		} else {
			countTv.setText(String.valueOf(tags.size()));
			for (int i = 0; i < tags.size(); i++) {
				plateDataList.add(tags.get(i));
			}
		}

		ownerPlateListAdapater.notifyDataSetChanged();
	}

	/**
	 * 各種画面設定
	 */
	private void findViews() {
		// tool bar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		plateLv = (ListView) findViewById(android.R.id.list);
		plateLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// itemId equals the row position because OwnerPlateListAdapter.getItemId returns
				// the position, so this picks the tapped plate from plateDataList.
				goDetail(plateDataList.get((int) itemId).id);
			}
		});

		ownerIdTv = (TextView) findViewById(R.id.id_tv);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		countTv = (TextView) findViewById(R.id.plate_count_tv);

		ownerIdTv.setText(ownerId);
		userNameTv.setText(name);

		ownerPlateListAdapater = new OwnerPlateListAdapter(this, 0, plateDataList);
		plateLv.setAdapter(ownerPlateListAdapater);

		loginPb = (ProgressBar) findViewById(R.id.login_pb);
	}

	/**
	 * プレート詳細画面へ遷移
	 * @param id プレートID
	 */
	private void goDetail(int id) {
		Intent intent = new Intent(this, TagDetailActivity.class);
		// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				+ Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ID", String.valueOf(id));
		startActivity(intent);
	}

	/**
	 * 登録プレート削除確認ダイアログの表示
	 * @param position リスト選択位置
	 */
	public void deleteConfirm(final int position) {
		// ダイアログの表示
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				getString(R.string.owner_plate_unregister_confirm), true);
		// CLOSEボタン
		Button closebtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		closebtn.setText(R.string.close);
		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// OKボタン
		Button okbtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		okbtn.setText(R.string.ok);
		okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The plate id is looked up from the position captured when the dialog was opened,
				// then stored in deletePlateId for deletePlate to send.
				deletePlateId = String.valueOf(plateDataList.get(position).id);
				deletePlate();
			}
		});
		// ダイアログの表示
		mDialog.show();
	}

	/**
	 * プレートの削除
	 */
	private void deletePlate() {

		// Recorded before commonCheck so a retry from the error dialog resends the deletion.
		actionId = ACTION_ID_DELETE_PLATE;

		if (commonCheck()) {
			return;
		}

		// プログレスバーの表示
		loginPb.setVisibility(View.VISIBLE);

		// ApiOwnerParams作成
		ApiOwner.ApiOwnerParams params = new ApiOwner.ApiOwnerParams();
		// ApiOwnerインスタンス取得
		params.setDataUnregisterOwnerPlate(ownerId, deletePlateId);
		// Request code 1302 routes the response to the delete branch of callback.
		apiOwner = new ApiOwner(this, 1302, this,
				1302, params);
		apiOwner.execute();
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
		// APIのロック解除
		apiOwner = null;

		// プログレスバー非表示
		loginPb.setVisibility(View.GONE);
		// Both branches handle results the same way: a null result is a network error, and an
		// OwnersData with no status is a data error. A status code other than 0 is a data error
		// that shows that code, and an ErrorData shows its own message and code. Any other object
		// type is ignored.
		if (requestCode == 1301) {
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				return;
			}

			// 成功の場合
			if (object instanceof OwnersData) {
				OwnersData resData = (OwnersData) object;
				if (resData.status == null) {
					showErrorDialog(getString(R.string.error_get_data), "100");
					return;
				}
				// The numeric status is compared as a string, so only a code of exactly 0 counts
				// as success.
				String strCode = Integer.toString(resData.status.getCode());
				// 成功時の処理
				if ("0".equals(strCode)) {
					createList(resData.tags);
				} else {
					showErrorDialog(getString(R.string.error_get_data), strCode);
					return;
				}

			} else if (object instanceof ErrorData) {
				ErrorData errData = (ErrorData) object;
				showErrorDialog(errData.getMessage(),
						Integer.toString(errData.getCode()));
				return;
			}
		} else if (requestCode == 1302) {
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				return;
			}

			// 成功の場合
			if (object instanceof OwnersData) {
				OwnersData resData = (OwnersData) object;
				if (resData.status == null) {
					showErrorDialog(getString(R.string.error_get_data), "100");
					return;
				}
				String strCode = Integer.toString(resData.status.getCode());
				// 成功時の処理
				if ("0".equals(strCode)) {
					showToast(R.string.owner_plate_delete_complete);

					// After a successful delete the list is fetched again, which also resets
					// actionId to the list fetch.
					getPlateList();

				} else {
					showErrorDialog(getString(R.string.error_get_data), strCode);
					return;
				}

			} else if (object instanceof ErrorData) {
				ErrorData ret = (ErrorData) object;
				showErrorDialog(ret.getMessage(),
						Integer.toString(ret.getCode()));
				return;
			}
		}
	}

	/**
	 * 共通のエラーダイアログ表示<br>
	 * @param body メッセージ
	 * @param code エラーコード
	 */
	private void showErrorDialog(String body, String code) {
		// The error code is appended in parentheses after the message, e.g. a network error with
		// code 100 shows the message followed by (100).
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
				// Retry repeats whichever action was last started; after a failed delete it sends
				// the same deletePlateId again.
				switch (actionId) {
				// プレート一覧取得APIコール
				case ACTION_ID_GET_USER_PLATES:
					getPlateList();
					break;
				// プレート削除APIコール
				case ACTION_ID_DELETE_PLATE:
					deletePlate();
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
		// No menu items are inflated; the toolbar's only action is the up arrow handled below.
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

		// タグを受信した場合
		String data = TempData.readData;
		// The shared TempData.readData is cleared after use, so the same tag read is acted on only
		// once.
		if (!"".equals(data)) {
			jump(Util.getTagId(data));
			TempData.readData = "";
		}
	}

	/**
	 * 戻ってきたIDにジャンプ<br>
	 * @param id ID
	 */
	private void jump(String id) {
		// 不要文字列を除去
		id = id.replace(".", "");
		boolean isExist = false;

		// プレート一覧ループ
		if (plateDataList != null && plateDataList.size() > 0) {
			// Dots are removed from both the read id and each row's tag before comparing, so
			// "12.34" matches a row tagged "1234"; only the first matching row is scrolled to.
			for (int i = 0; i < plateDataList.size(); i++) {
				// 不要文字を除去して比較
				String nowID = plateDataList.get(i).tag.replace(".", "");
				if (id.equals(nowID)) {
					// ジャンプ
					plateLv.setSelection(i);
					isExist = true;
					break;
				}
			}
		}

		// The toast also appears when the list is still empty, since the loop then never runs.
		if (!isExist) {
			showToast(R.string.tag_list_no_item_body_0);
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
		// Both checks always run; a lost connection also shows the error dialog, while a request
		// already in progress just stops the new one without a message.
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
