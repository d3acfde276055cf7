/*
 * Links a bookmark to a plate, or activates a plate with a code, choosing the step from the
 * RELATION_ACTION extra read in onCreate. The bookmark put request (request code 320) and the tag
 * activate request (request code 220) both report to callback. callback branches on request code,
 * then on the object it gets back (null, a data object or ErrorData). It then plays a success or
 * failure vibration and sound, runs a closing animation, or shows a dialog whose buttons retry,
 * extend the plate term or give up. A successful animation and every dialog close go through
 * setRelationResult, while location updates run between resume and pause.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.dialog.InputCodeDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.point.UsePointsActivity;

/**
 * プレートに登録する画面クラス
 */
public class RelationActivity extends BaseCustomActivity implements
		ApiCallback, LocationListener {

	/**
	 * Values of the RELATION_ACTION extra: ACTION_LINK starts linking and ACTION_ACTIVATE opens
	 * the code dialog, while any other value, such as ACTION_DEACTIVATE, only reads PLATE_ID and
	 * starts no request.
	 */
	public static final int ACTION_LINK = 0;
	public static final int ACTION_ACTIVATE = 1;
	public static final int ACTION_DEACTIVATE = 2;

	// バイブター
	public static long[] patternSuccess = { 10, 100, 100, 100 };
	/**
	 * Vibrator patterns alternate off and on durations in milliseconds, starting with a delay;
	 * resultAction plays them once with repeat -1, and the failure pattern ends in a 1000 ms
	 * pulse.
	 */
	public static long[] patternFailed = { 10, 100, 100, 100, 100, 1000 };

	/**
	 * Filled from the CONTENT_ID, NAME and LABEL extras in link mode and sent with the bookmark
	 * put request.
	 */
	public String contentId, contentName;
	public String bookmarkName, bookmarkLabel;

	// アニメーション
	private Animation anime1;
	private Animation anime2;
	private Animation anime3;
	private Animation anime4;
	private ImageView iv1;
	private ImageView iv2;
	private TextView activatedTv;

	private ApiTag apiTag;
	private ApiBookmark apiBookmark;
	private MediaPlayer mp;
	/**
	 * Only relation type 0 copies the URL extra into bookmarkUrls.
	 */
	private int relationType = Integer.parseInt("0");

	private String tagUid;
	private String tagUrl;
	private String plateId;
	/**
	 * Starts as the PLATE_UID extra in activate mode and is prefilled into the code dialog; the
	 * user's entry replaces it before the activate request is sent.
	 */
	private String activationCode;
	private String bookmarkUrl;
	private String labelId = "";
	private String[] bookmarkUrls;
	private String[] names;
	private int tagId;
	/**
	 * Set from RELATION_ACTION; it picks the first step in onCreate and the step that a retry or a
	 * successful activation runs next.
	 */
	private int relationAction = 0;

	private InputCodeDialog icDialog;

	private String[] icons;
	private final int RESULT_NG = 1;

	/**
	 * Plate name sent with activation; it stays empty unless the dialog's checkbox is ticked.
	 */
	private String tagName = "";

	/**
	 * 緯度
	 */
	private String latitude;
	/**
	 * 経度
	 */
	private String longitude;

	/**
	 * ロケーションマネージャー
	 */
	private LocationManager mLocationManager = null;
	private int getLocationTime = 5;
	private int tickcount = 0;
	private Timer timer = null;

	private boolean unlinkFlg = false;
	/**
	 * When true, closing the code dialog also finishes the screen in link mode.
	 */
	private boolean notActivatedFlg = false;
	/**
	 * Request code for the term-extension screen, matched in onActivityResult.
	 */
	private final int REQ_CODE_TERM_EXTENTION = 5023;

	// Activity生成時の処理
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation);
		// The intent extras are read first so relationAction and the plate fields are set before
		// the switch below picks the starting step.
		getIntentInfo();
		setPending();
		findViews();
		setBroadcast();
		getLocation();

		switch (relationAction) {
		case ACTION_LINK: // link
			relationPre();
			break;
		case ACTION_ACTIVATE: // activation
			inputActivationCode();
			break;
		}
	}

	/**
	 * 位置情報を取得するメソッドを呼び出す
	 */
	private void getLocation() {
		// Asks for the best enabled provider for coarse, low-power criteria; if none is enabled,
		// getBestProvider returns null and no updates are requested.
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		// 精度(おおよその位置)
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// 電源消費量最小
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String bestProvider = mLocationManager.getBestProvider(criteria, true);

		if (bestProvider != null) {
			try {
				// A minimum time and distance of 0 deliver every fix; a SecurityException from
				// missing location permission is swallowed, so the screen works without location.
				mLocationManager.requestLocationUpdates(bestProvider, 0, 0,
						this);
			} catch (SecurityException e) {

			}
		}

	}

	@Override
	public void onPause() {
		// 一時停止時は位置情報の更新を止める
		if (mLocationManager != null) {
			try {
				// Stops the updates that getLocation and onResume request.
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {

			}
		}

		super.onPause();
	}

	private void findViews() {
		progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
	}

	/**
	 * Intentから情報を取得する
	 */
	public void getIntentInfo() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			relationAction = extras.getInt("RELATION_ACTION");
			switch (relationAction) {
			case ACTION_LINK:
				// 登録用のデータを取得
				tagUrl = extras.getString("PLATE_URL");
				contentId = extras.getString("CONTENT_ID");
				tagUid = extras.getString("PLATE_UID");
				btUuid = extras.getString("BEACON_UUID");
				relationType = extras.getInt("RELATION_TYPE");
				unlinkFlg = extras.getBoolean("UNLINK_FLG");

				labelId = extras.getString("LABEL_ID");
				bookmarkName = extras.getString("NAME");
				bookmarkLabel = extras.getString("LABEL");
				labelId = extras.getString("LABEL_ID");
				bookmarkUrl = extras.getString("URL");

				// URLはbookmarkUrlとbookmarkUrlsに分けてセットする
				if (Integer.parseInt("0") == relationType) {
					bookmarkUrl = extras.getString("URL");
					bookmarkUrls = new String[] { bookmarkUrl };
				}
				break;

			case ACTION_ACTIVATE:
				tagUrl = extras.getString("PLATE_URL");
				btUuid = extras.getString("BEACON_UUID");
				tagUid = extras.getString("PLATE_UID");
				// The plate UID doubles as the initial activation code shown in the input dialog.
				activationCode = extras.getString("PLATE_UID");
				break;

			default:
				// Any other action value only records the plate id.
				plateId = extras.getString("PLATE_ID");
				break;
			}
		} else {
			// Without any extras there is nothing to link or activate, so the screen is closed.
			finish();
		}
	}

	/**
	 * 登録の状態を確認してから、登録の実行メソッドを呼ぶ
	 */
	private void relationPre() {
		// A bookmark request still in flight closes the screen instead of starting a second one;
		// callback clears apiBookmark, so a retry after a response passes this check.
		if (isApiRunning(apiBookmark)) {
			finish();
			overridePendingTransition(0, 0);
			return;
		}

		// Offline, a toast is shown and the screen closes with no transition animation.
		if (NetworkUtil.isNetworkConnected(this) == false) {
			showToast(R.string.network_error);
			finish();
			overridePendingTransition(0, 0);
			return;
		}

		showProgressAndResultLay();

		// 登録API実行
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataBookmarkPut(contentId, bookmarkUrl, bookmarkName, "",
				tagUrl, bookmarkLabel, labelId);
		// Request code 320 is how callback recognizes this response.
		apiBookmark = new ApiBookmark(this, 320, this, 320, params);
		apiBookmark.execute();
	}

	private void relation() {
		apiTag.execute();
	}

	@Override
	public void callback(int statusCode, int requestCode, Object object) {
		// 320 is the bookmark response and 220 the activation response; a null object is treated
		// as a network error and reported with code "100".
		if (requestCode == 320) {
			apiBookmark = null;
			if (object == null)
			{
				showResultDialog(1, getString(R.string.network_error), "100");
				resultAction(patternFailed, R.raw.lose);
			} else if (object instanceof BookmarkPutData) {
				showMainLay();
				TempData.readData = "";
				BookmarkPutData ret = (BookmarkPutData) object;
				// The status code is compared as a string: "0" is success, "307" requires login,
				// "305", "2" and "3" get local messages, and any other code shows the server
				// message, e.g. status 2 shows the other-team message with code "2".
				String code = Integer.toString(ret.status.getCode());
				if ("0".equals(code)) {
					resultAction(patternSuccess, R.raw.jump08);
					// On success the plate is recorded as edited, and refresh flags mark content,
					// tag and share screens for reload while the completion animation closes the
					// screen.
					Util.addCurrentEditPlates(Util.getTagId(tagUrl));
					completeAnimation();
					RefreshFlags.contentList = true;
					RefreshFlags.contentDetail = true;
					RefreshFlags.tagDetail = true;
					RefreshFlags.tagList = true;
					RefreshFlags.share = true;

				} else if ("307".equals(code)) {
					loginRequired();
				} else {
					resultAction(patternFailed, R.raw.lose);
					if ("305".equals(code)) {
						showResultDialog(1, getString(R.string.error_plate_not_exist), code);
					} else if ("2".equals(code)) {
						showResultDialog(1, getString(R.string.error_other_team_plate), code);
					} else if ("3".equals(code)) {
						showResultDialog(1,
								getString(R.string.error_not_activate_plate), code);
					} else {
						showResultDialog(1, ret.status.getMessage(), code);
					}
				}
			} else if (object instanceof ErrorData) {
				ErrorData errorData = (ErrorData) object;
				showResultDialog(1, errorData.getMessage(),
						Integer.toString(errorData.getCode()));
				resultAction(patternFailed, R.raw.lose);
			}
		} else if (requestCode == 220) {
			// Clearing apiTag lets activate start a new request after this response.
			apiTag = null;
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "100");
			} else if (object instanceof CustomData) {

				CustomData ret = (CustomData) object;
				String code = Integer.toString(ret.status.getCode());
				if ("0".equals(code)) {
					String userInfo;
					// The analytics event carries the user name in app mode and the user id
					// otherwise.
					if(Util.isAppMode()){
						userInfo = CommonPrefs.getUserName();
					} else {
						userInfo = CommonPrefs.getUserId();
					}
					Util.addCurrentEditPlates(Util.getTagId(tagUrl));

					// GA
					SmartPlateApp.sendGAEvent(this,
							getString(R.string.cat_plate),
							getString(R.string.act_tap),
							getString(R.string.lbl_plate_activate) + ":"
									+ getString(R.string.ana_item_user) + "="
									+ userInfo + ":::"
									+ getString(R.string.ana_item_plate_url)
									+ "=" + tagUrl + ":::"
									+ getString(R.string.ana_item_activation_code)
									+ "=" + activationCode, 1);

					// In link mode a successful activation continues into relationPre so the plate
					// is linked next; in activate mode the activated animation ends the screen.
					switch (relationAction) {
					case ACTION_LINK: // Link
						relationPre();
						break;

					case ACTION_ACTIVATE: // activate
						refreshFlgOn();
						resultAction(patternSuccess, R.raw.jump08);
						completeAnimationActivated();
						break;
					}

				} else if ("307".equals(code)) {
					loginRequired();
				} else {
					// Code 11 is an invalid code; code 12 gets an app-mode message, whose dialog
					// offers extension, or the plate-not-exist message otherwise.
					if ("11".equals(code)) {
						ret.status
								.setMessage(getString(R.string.error_activation_invalid_code));
					} else if ("12".equals(code)) {
						if (Util.isAppMode()) {
							ret.status
									.setMessage(getString(R.string.plate_alert_2));
						} else {
							ret.status
									.setMessage(getString(R.string.error_plate_not_exist));
						}
					}
					showErrorDialog(ret.status.getMessage(), code);
				}
			} else if (object instanceof ErrorData) {
				ErrorData errorData = (ErrorData) object;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()));
			}
		}

	}

	/**
	 * Always returns RESULT_OK; the outcome travels in the RESULT extra (LINK_RESULT_COMPLETE or
	 * LINK_RESULT_FAILED) along with the ID extra.
	 */
	private void setRelationResult(int result) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putInt("RESULT", result);
		data.putInt("ID", tagId);
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
	}

	private void showErrorDialog(String errMessage, final String errCd) {
		// If a message dialog is already up, this call only dismisses it and shows nothing new.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}

		String errMsg = getString(R.string.error_code, errCd);
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				errMessage + "\n" + errMsg, true);
		Button closeBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		closeBtn.setText(R.string.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				setRelationResult(Constants.LINK_RESULT_FAILED);
			}
		});
		Button okBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		// For code 12, OK becomes an extend button in app mode and is hidden otherwise; every
		// other code gets a retry button.
		if ("12".equals(errCd)) {
			if(Util.isAppMode()){
				okBtn.setText(R.string.extend);
			} else {
				okBtn.setVisibility(View.GONE);
			}

		} else {
			okBtn.setText(R.string.retry);
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if ("12".equals(errCd)) { // 有効期限切れ
					// TermExtention
					goTermExtention();
				} else { // エラー
					// Retry repeats the step for the current action; other actions do nothing.
					switch (relationAction) {
					case ACTION_LINK: // Link
						relationPre();
						break;

					case ACTION_ACTIVATE: // アクティベーション
						inputActivationCode();
						break;

					default:
						break;
					}
				}
			}
		});
		mDialog.show();
	}

	private void goTermExtention() {
		Intent intent = new Intent(this, UsePointsActivity.class);
		// The plate id comes from the URL; the dates are placeholder dashes, and FROM_ACTIVATION
		// marks that the request comes from activation.
		intent.putExtra("PLATE_ID", Util.getTagId(tagUrl));
		intent.putExtra("PLATE_NAME", "");
		intent.putExtra("PLATE_URL", tagUrl);
		intent.putExtra("ACTIVATE_DATE", "-");
		intent.putExtra("LIMIT_DATE", "-");
		intent.putExtra("FROM_ACTIVATION", true);
		intent.putExtra("USE_TYPE", "1");
		startActivityForResult(intent, REQ_CODE_TERM_EXTENTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQ_CODE_TERM_EXTENTION) {
			// A successful extension offers to activate again; any other result closes this
			// screen.
			if (resultCode == RESULT_OK) {
				showReActivateConfirm();
			} else {
				finish();
			}
		}
	}

	private void showReActivateConfirm() {

		// If a dialog is already showing, no confirmation is shown.
		if (isMessageDialogShowing()) {
			return;
		}

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				getString(R.string.activate_confirm), true);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissMessageDialog();
						// Re-runs activation with the activationCode and tagName already held.
						activate();
					}
				});
		mDialog.show();

	}

	private void inputActivationCode() {
		// Prevents stacking a second code dialog.
		if (icDialog != null && icDialog.isShowing()) {
			return;
		}

		icDialog = new InputCodeDialog(this, activationCode);
		icDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String aCode = icDialog.getActivationCode();
						// An empty code keeps the dialog open with a toast.
						if ("".equals(aCode)) {
							showToast(R.string.error_body_input_1);
							return;
						}
						tagName = "";
						if(icDialog.isCbChecked()){
							tagName = icDialog.getPlateName();
							// A ticked checkbox with a blank name falls back to a generated
							// timestamp name.
							if(TextUtil.stringIsNullOrBlank(tagName)){
								tagName = getTagName();
							}
						}
						activationCode = aCode;
						// activate reads the activationCode and tagName fields set just above.
						activate();
						icDialog.dismiss();
					}
				});

		icDialog.findViewById(R.id.d_close_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						icDialog.dismiss();
						// Closing finishes the screen in activate mode or when notActivatedFlg is
						// set; otherwise only the dialog closes.
						if (relationAction == ACTION_ACTIVATE || notActivatedFlg) {
							finish();
						}
					}
				});
		// With cancel and outside touch disabled, only the two buttons can close the dialog.
		icDialog.setCancelable(false);
		icDialog.setCanceledOnTouchOutside(false);
		icDialog.show();
	}

	private String getTagName() {
		String dateText = null;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1, and every part is zero-padded, so month 0,
		// day 3 and 14:05:09 give the year followed by 0103140509.
		String month = String.format("%1$02d",
				(calendar.get(Calendar.MONTH) + 1));
		String day = String.format("%1$02d", calendar.get(Calendar.DAY_OF_MONTH));
		String hour = String.format("%1$02d", calendar.get(Calendar.HOUR_OF_DAY));
		String minute = String.format("%1$02d", calendar.get(Calendar.MINUTE));
		String second = String.format("%1$02d", calendar.get(Calendar.SECOND));

		dateText = String.valueOf(year) + month + day + hour + minute + second;
		return String.format(getString(R.string.plate_def_name), dateText);
	}

	private void activate() {

		// A running activation request makes this call return without doing anything.
		if (isApiRunning(apiTag)) {
			return;
		}

		if (NetworkUtil.isNetworkConnected(this) == false) {
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			// Offline, only activate mode closes the screen; link mode stays open.
			if (relationAction == ACTION_ACTIVATE) {
				finish();
			}
			return;
		}

		showProgressAndResultLay();

		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagActivate(activationCode, tagUrl, tagName, tagUid,
				btUuid);
		// Request code 220 routes the response to the activation branch of callback.
		apiTag = new ApiTag(this, 220, this, 220, params);
		apiTag.execute();

	}

	/**
	 * Both images slide in; when anime1 ends, both slide out, and when anime3 ends, the result is
	 * set and the screen closes.
	 */
	private void completeAnimation() {
		findViewById(R.id.anim_ll).setVisibility(View.VISIBLE);
		iv1 = (ImageView) findViewById(R.id.anim_image1_iv);
		iv2 = (ImageView) findViewById(R.id.anim_image2_iv);

		anime1 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		anime2 = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		anime3 = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		anime4 = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

		anime1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// anime2 and anime4 have no listeners, so timing follows anime1 and anime3.
				iv1.setAnimation(anime3);
				iv2.setAnimation(anime4);
			}
		});

		anime3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setRelationResult(Constants.LINK_RESULT_COMPLETE);
			}
		});

		iv1.setAnimation(anime1);
		iv2.setAnimation(anime2);
	}

	/**
	 * Same in-then-out sequence as completeAnimation, but with the single activated text.
	 */
	private void completeAnimationActivated() {
		findViewById(R.id.anim_activated_ll).setVisibility(View.VISIBLE);
		activatedTv = (TextView) findViewById(R.id.activated_tv);

		anime1 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		anime3 = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		anime1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				activatedTv.setAnimation(anime3);
			}
		});

		anime3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setRelationResult(Constants.LINK_RESULT_COMPLETE);
			}
		});

		activatedTv.setAnimation(anime1);
	}

	private void resultAction(long[] pattern, int sound) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern plays once, and the sound plays only when the volume is not zero.
		vibrator.vibrate(pattern, -1);
		if (SystemUtil.getAudioVolume(this) != 0) {
			if (mp != null) {
				// Releasing the previous player first means at most one player is held.
				mp.release();
			}
			mp = MediaPlayer.create(this, sound);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
					// mp is cleared only if it is still this player, so a newer player is not
					// lost.
					if (mp == player) {
						mp = null;
					}
				}
			});
			mp.start();
		}
	}

	private void showResultDialog(int result, String message, String errCode) {

		String errMsg;
		// Any result other than -1 appends the error code; every caller here passes 1.
		if (-1 != result) {
			errMsg = message + "\n" + getString(R.string.error_code, errCode);
		} else {
			errMsg = message;
		}

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				errMsg, true);
		// Not cancelable, so the dialog can only end through its buttons.
		mDialog.setCancelable(false);
		Button closeBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		closeBtn.setText(R.string.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				RelationActivity.this.setRelationResult(Constants.LINK_RESULT_FAILED);
			}
		});
		Button okBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		// A result of -1 makes OK a keep button that only closes the dialog; otherwise OK retries
		// the link.
		if (-1 == result) {
			okBtn.setText(R.string.keep);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		} else {
			okBtn.setText(R.string.retry);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// relationPre may itself close the screen if a request is running or the
					// device is offline.
					RelationActivity.this.relationPre();
					mDialog.dismiss();
				}
			});
		}
		mDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen directly, with no result set.
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// While in the foreground, NFC intents matching the filters go to this screen.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		if (mLocationManager != null) {
			try {
				// On resume, the GPS provider is requested directly rather than the best provider;
				// a permission failure is ignored.
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			} catch (SecurityException e) {

			}
		}
		// Discards any plate data read before resuming.
		if (!"".equals(TempData.readData)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// 緯度
		latitude = String.valueOf(location.getLatitude());
		// 経度
		longitude = String.valueOf(location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	private void refreshFlgOn() {
		// Activation marks only the tag and share screens for reload, unlike linking, which also
		// marks the content screens.
		RefreshFlags.tagList = true;
		RefreshFlags.tagDetail = true;
		RefreshFlags.share = true;
	}
}
