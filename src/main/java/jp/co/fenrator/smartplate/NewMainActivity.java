/*
 * Hosts the logged-in home screen. onCreate adds the home fragment once under TAG_HOME, then opens
 * a plate passed in as PLATE_ID or, if there is none, the first-run tutorial. changeFragment hides
 * home and lays a single list fragment over it; showHome and the back key remove that list, show
 * home again and reset currendPage to 0. currendPage picks which menu onCreateOptionsMenu
 * inflates, and invalidateOptionsMenu rebuilds it. Each onResume, unless fromHistoryCheck returns
 * true, opens a plate left in TempData by an NFC read, refreshes the user info from the API and
 * shows a stored update notice once; search keywords come back through onActivityResult, keyed by
 * the two request codes.
 */
package jp.co.fenrator.smartplate;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.UserInfoData;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddSelectActivity;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CategoryList2Activity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.SearchActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.concierge.ConciergeUserListActivity;
import jp.co.fenrator.smartplate.dialog.HistoryDialog;
import jp.co.fenrator.smartplate.dialog.HistoryDialog.HistoryListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.home.NewHomeFragment;
import jp.co.fenrator.smartplate.owner.OwnerListActivity;
import jp.co.fenrator.smartplate.qr.ReadQrLight;
import jp.co.fenrator.smartplate.settings.AppInfoActivity;
import jp.co.fenrator.smartplate.settings.FeedbackActivity;
import jp.co.fenrator.smartplate.settings.SettingsActivity;
import jp.co.fenrator.smartplate.settings.TutorialActivity;
import jp.co.fenrator.smartplate.settings.TutorialNewActivity;
import jp.co.fenrator.smartplate.tag.TagActivateActivity;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListActivity;

/**
 * メイン画面（ログイン後）.
 * ホーム（NewHomeFragment）を表示し、ホームのボタンからコンテンツ一覧・プレート一覧に切り替える。
 * メニューは currendPage（0:ホーム / 1:プレート一覧 / 2:コンテンツ一覧）で切り替える。
 */
public class NewMainActivity extends BaseCustomActivity {

	/**
	 * Tag the home fragment is added under, so onCreate can find the instance the fragment manager
	 * restored after recreation instead of adding a second one.
	 */
	private static final String TAG_HOME = "HOME";
	/**
	 * Request codes for SearchActivity; onActivityResult uses them to choose between the plate
	 * list and the content list.
	 */
	private static final int REQ_CODE_SEARCH_PLATE = 4567;
	private static final int REQ_CODE_SEARCH_CONTENT = 3456;

	/**
	 * Home lives as long as the activity and is only hidden or shown; listFragment is the one list
	 * shown over it, or null while home is visible.
	 */
	private Fragment homeFragment;
	private Fragment listFragment;
	/**
	 * Title that showHome puts back; the home fragment sets it through setActionbarName.
	 */
	private String actionbarName = "";
	/**
	 * Last user-info request, kept so getUserData can tell whether one is still running.
	 */
	private ApiAccount apiUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		setPending();
		setContentView(R.layout.new_main);
		findViews();
		setBroadcast();

		// ホームを表示
		homeFragment = getSupportFragmentManager().findFragmentByTag(TAG_HOME);
		// A fragment is created only when none is found under TAG_HOME, so after a configuration
		// change the restored one is reused and two homes are never stacked.
		if (homeFragment == null) {
			homeFragment = NewHomeFragment.newInstance("");
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, homeFragment, TAG_HOME).commit();
		}

		// A plate read before login takes precedence over the tutorial; only one of the two
		// screens is started.
		String plateId = getIntent().getStringExtra("PLATE_ID");
		if (!TextUtil.stringIsNullOrBlank(plateId)) {
			// ログイン前に読んだプレートを開く
			Intent intent = new Intent(this, TagDetailActivity.class);
			intent.putExtra("PLATE_ID", plateId);
			startActivity(intent);
		} else if (!CommonPrefs.getTutorialShow()) {
			// 初回はチュートリアルを表示
			Intent intent = new Intent(this, TutorialActivity.class);
			intent.putExtra("TUTORIAL_MODE", TutorialActivity.MODE_FIRST);
			startActivity(intent);
		}
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
	}

	/**
	 * ホームのFragmentではユーザー名を表示する
	 */
	public void setActionbarName(String name) {
		// Stored as well as shown, so showHome can restore the user name after a list has replaced
		// the title.
		actionbarName = name;
		setActionbarTitle(name);
	}

	/**
	 * ホームから一覧のFragmentに切り替える（ホームは隠すだけで残す）
	 */
	public void changeFragment(Fragment fragment, String title) {
		// Only one list at a time: any earlier list is removed before the new one is added over
		// the hidden home.
		if (listFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
		}
		listFragment = fragment;
		// Hiding rather than removing home keeps its state for showHome.
		getSupportFragmentManager().beginTransaction()
				.hide(homeFragment)
				.add(R.id.main_container, fragment)
				.commit();
		setActionbarTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 一覧からホームに戻る
	 */
	private void showHome() {
		// When home is already shown there is nothing to remove, but the title, up button and menu
		// are still reset.
		if (listFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(listFragment).show(homeFragment).commit();
			listFragment = null;
		}
		currendPage = 0;
		setActionbarTitle(actionbarName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Rebuilds the menu so onCreateOptionsMenu inflates the home menu for currendPage 0.
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		// On a list page, back returns to home instead of leaving the activity.
		if (currendPage != 0) {
			showHome();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When fromHistoryCheck returns true, the rest of onResume is skipped: no NFC dispatch, no
		// plate, no refresh.
		if (fromHistoryCheck()) {
			return;
		}
		// Foreground dispatch is enabled only when the inherited NFC adapter exists.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}
		// NFCで読んだプレートを開く
		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Both values must be present; they are cleared before the plate opens so the same read
		// isn't opened again on the next resume.
		if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
			showPlateDetail(readData, readUid);
		}

		getUserData();
		showUpdateNotice();
	}

	/**
	 * ユーザー情報を取得する（ポイント・機能・権限・メールアドレスの認証状態）
	 */
	private void getUserData() {
		// While an earlier request is still running no new one starts, so repeated resumes don't
		// send duplicate calls.
		if (isApiRunning(apiUserInfo)) {
			return;
		}
		// Offline, the update broadcast is still sent so listeners can refresh from what is
		// already stored.
		if (!NetworkUtil.isNetworkConnected(this)) {
			sendUserUpdate();
			return;
		}
		apiUserInfo = new ApiAccount(this, 540, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object obj) {
				// Status 307 goes to login and skips the broadcast; status 0 stores the data; any
				// other status or a result that isn't UserInfoData only sends the broadcast.
				if (obj instanceof UserInfoData) {
					UserInfoData data = (UserInfoData) obj;
					if (data.status != null && data.status.getCode() == 307) {
						loginRequired();
						return;
					}
					if (data.status != null && data.status.getCode() == 0) {
						setUserData(data);
					}
				}
				sendUserUpdate();
			}
		}, 540, new ApiAccount.ApiAccountParams());
		apiUserInfo.execute();
	}

	/**
	 * Each part of the response is applied on its own: a missing part is skipped, and a missing
	 * user stops before the power and mail checks.
	 */
	private void setUserData(UserInfoData data) {
		// ポイント
		if (!TextUtil.stringIsNullOrBlank(data.point)) {
			// A point value that isn't a number is ignored, and setMyPoint is not called.
			try {
				setMyPoint(Integer.parseInt(data.point));
			} catch (Exception e) {
			}
		}
		// 機能
		if (data.functions != null) {
			// Each function name in the response is passed to Util.release.
			for (UserInfoData.Function f : data.functions) {
				Util.release(f.function);
			}
		}
		// アクセス種別（分析の検索条件で使う）
		if (data.type_data != null) {
			// Stored as one JSON string in the preferences.
			CommonPrefs.setTypeData(new Gson().toJson(data.type_data));
		}
		if (data.user == null) {
			return;
		}
		// 権限が変わった場合はホームに通知する
		if (Util.isCloudMode() && CommonPrefs.getAccountPower() != data.user.power) {
			CommonPrefs.setAccountPower(data.user.power);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(new Intent("jp.co.fenrator.smartplate.CHANGE_AUTH_BROADCAST_ACTION"));
		}
		checkMailaddress(data.user);
	}

	/**
	 * メールアドレスの認証状態を通知する（0:未認証 / 1:確認中 / 2:認証済み）
	 */
	private void checkMailaddress(UserInfoData.UserDetail user) {
		// With settings state "1", mail_state 2 stores the address and confirms it as verified,
		// mail_state 0 reports it unverified, and 1 (checking) does nothing; in any other state a
		// prompt is raised only when the user has no address.
		if ("1".equals(CommonPrefs.getMailaddressSettingsState())) {
			if (user.mail_state == 2) {
				CommonPrefs.setMailaddress(user.mail);
				checkMailaddressConfirm("1", "2");
			} else if (user.mail_state == 0) {
				checkMailaddressConfirm("1", "0");
			}
		} else if (TextUtil.stringIsNullOrBlank(user.mail)) {
			// 未登録の場合は初回のみ案内する
			checkMailaddressConfirm("0", "0");
		}
	}

	/**
	 * Sent after every user-info attempt, including offline, except a login-required response.
	 */
	private void sendUserUpdate() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(new Intent("jp.co.fenrator.smartplate.USER_UPDATE_BROADCAST_ACTION"));
	}

	/**
	 * 起動チェックで保存された更新のお知らせを一度だけ表示する
	 */
	private void showUpdateNotice() {
		// The flag is cleared before the dialog is built, so the notice appears once; while
		// another message dialog is showing it waits for a later resume.
		if (!CommonPrefs.getUpdateFlg() || isMessageDialogShowing()) {
			return;
		}
		CommonPrefs.setUpdateFlg(false);
		// Copied into a final local so the update button's listener can use it.
		final String url = CommonPrefs.getUpdateUrl();
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_info), CommonPrefs.getUpdateMessage(), true);
		Button closeBtn = mDialog.findViewById(R.id.d_close_btn);
		closeBtn.setText(R.string.later);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button okBtn = mDialog.findViewById(R.id.d_ok_btn);
		okBtn.setText(R.string.update);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				goBrowser(url);
			}
		});
		mDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Editing items (activate plate, add content) are visible in app mode or to managers.
		boolean canEdit = Util.isAppMode() || AccountUtil.isManager();
		// currendPage 1 is the plate list and 2 the content list; any other value gets the home
		// menu.
		if (currendPage == 1) {
			getMenuInflater().inflate(R.menu.search_menu_tag, menu);
			menu.findItem(R.id.menu_activate_tag).setVisible(canEdit);
		} else if (currendPage == 2) {
			getMenuInflater().inflate(R.menu.search_menu_bookmark, menu);
			menu.findItem(R.id.menu_content_add).setVisible(canEdit);
		} else {
			getMenuInflater().inflate(R.menu.menu_new_main, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones not listed here.
		switch (item.getItemId()) {
		// The up arrow, enabled only while a list is shown.
		case android.R.id.home:
			showHome();
			break;
		// プレート一覧
		case R.id.menu_search_plate:
			goSearch("0", REQ_CODE_SEARCH_PLATE);
			break;
		case R.id.menu_tag_history:
			showHistory("0");
			break;
		case R.id.menu_activate_tag:
			goNext(new Intent(this, TagActivateActivity.class));
			break;
		case R.id.menu_concierge:
			goNext(new Intent(this, ConciergeUserListActivity.class));
			break;
		// コンテンツ一覧
		case R.id.menu_search_content:
			goSearch("1", REQ_CODE_SEARCH_CONTENT);
			break;
		case R.id.menu_content_history:
			showHistory("1");
			break;
		case R.id.menu_search_code:
			goReader();
			break;
		case R.id.menu_content_add:
			goNext(new Intent(this, BookmarkAddSelectActivity.class));
			break;
		// ホーム
		case R.id.menu_settings:
			goNext(new Intent(this, SettingsActivity.class));
			break;
		case R.id.menu_category_plate:
			goCategory("0");
			break;
		case R.id.menu_category_content:
			goCategory("1");
			break;
		case R.id.menu_owner:
			goNext(new Intent(this, OwnerListActivity.class));
			break;
		case R.id.menu_tutorial:
			Intent intent = new Intent(this, TutorialNewActivity.class);
			intent.putExtra("TUTORIAL_MODE", TutorialNewActivity.MODE_SETTING);
			goNext(intent);
			break;
		case R.id.menu_feedback:
			goNext(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.menu_app_info:
			goNext(new Intent(this, AppInfoActivity.class));
			break;
		}
		return true;
	}

	/**
	 * CLEAR_TOP reuses an instance already in the back stack and closes the screens above it
	 * instead of stacking another copy.
	 */
	private void goNext(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Started for a result; the keyword comes back to onActivityResult under the given request
	 * code.
	 */
	private void goSearch(String type, int requestCode) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("TYPE", type);
		startActivityForResult(intent, requestCode);
	}

	private void goCategory(String type) {
		Intent intent = new Intent(this, CategoryList2Activity.class);
		// Empty label and label id open the category list with no label preset.
		intent.putExtra("SEARCH_KIND", "LABEL");
		intent.putExtra("TYPE", type);
		intent.putExtra("LABEL", "");
		intent.putExtra("LABEL_ID", "");
		goNext(intent);
	}

	/**
	 * コードでコンテンツを探す（カメラの許可後にQRリーダーを開く）
	 */
	private void goReader() {
		// The reader opens only after the camera permission is granted; a refusal does nothing.
		checkPermission(Manifest.permission.CAMERA, new PermissionListener() {
			@Override
			public void permissionResult(boolean granted) {
				if (granted) {
					Intent intent = new Intent(NewMainActivity.this, ReadQrLight.class);
					intent.putExtra("QR_MODE", 667);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 履歴（type 0:プレート / 1:コンテンツ）
	 */
	private void showHistory(final String type) {
		// With type "0" a chosen label opens the plate list, otherwise the content list; a chosen
		// plate or content opens its detail screen, its numeric id sent as text.
		new HistoryDialog(this, type, new HistoryListener() {
			@Override
			public void returnLabel(String labelId, String labelName) {
				Intent intent = new Intent(NewMainActivity.this, "0".equals(type) ? TagListActivity.class : ContentListActivity.class);
				intent.putExtra("SEARCH_KIND", "LABEL");
				intent.putExtra("LABEL", labelName);
				intent.putExtra("LABEL_ID", labelId);
				startActivity(intent);
			}

			@Override
			public void returnTag(TagCommonData tagData) {
				Intent intent = new Intent(NewMainActivity.this, TagDetailActivity.class);
				intent.putExtra("LABEL", tagData.label);
				intent.putExtra("ID", String.valueOf(tagData.tid));
				startActivity(intent);
			}

			@Override
			public void returnContent(ContentPlateCommonData contentData) {
				Intent intent = new Intent(NewMainActivity.this, ContentDetailActivity.class);
				intent.putExtra("LABEL", contentData.label);
				intent.putExtra("ID", String.valueOf(contentData.cid));
				startActivity(intent);
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search, or a result without extras, opens nothing.
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		// 検索キーワードで一覧を開く
		String keyword = data.getExtras().getString("KEYWORD");
		Intent intent = null;
		// Any other request code leaves intent null, and nothing is started.
		if (requestCode == REQ_CODE_SEARCH_PLATE) {
			intent = new Intent(this, TagListActivity.class);
		} else if (requestCode == REQ_CODE_SEARCH_CONTENT) {
			intent = new Intent(this, ContentListActivity.class);
		}
		if (intent != null) {
			intent.putExtra("SEARCH_KIND", "KEYWORD");
			intent.putExtra("KEYWORD", keyword);
			// The keyword is sent both as the search term and as the label to show.
			intent.putExtra("SEARCH_LABEL", keyword);
			startActivity(intent);
		}
	}
}
