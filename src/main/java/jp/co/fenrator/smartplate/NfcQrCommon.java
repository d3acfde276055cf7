/*
 * Base activity for NFC and QR read screens that writes a read link into a bookmark. getIntentInfo
 * loads the bookmark fields from the extras. update sends them with the link through ApiBookmark
 * using request code 320. callback turns the reply into vibration, a sound, and either a
 * completion animation or a result dialog. After the animation, on dialog close and on Home,
 * registFlg decides between backShare and finish; registFlg is set when no bookmark ID was passed.
 */
package jp.co.fenrator.smartplate;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.ContentRegistActivity;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.SystemUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.dialog.InputCodeDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class NfcQrCommon extends BaseActivity implements ApiCallback {

	/** エラー */
	public static final int RESULT_NG = 1;
	
	/** バイブパターン成功 */
	public static long[] patternSuccess = {10, 100, 100, 100};
	
	/** バイブパターン失敗 */
	public static long[] patternFailed = {10, 100, 100, 100, 100, 1000};
	
	/** 成功・失敗時のステータスダイアログ */
	public AlertDialog aDialog;

	/** 認証コードダイアログ */
	public InputCodeDialog iDialog;
	
	/** ブックマークAPI */
	public ApiBookmark apiBookmark;
	
	/** 登録フラグ */
	public boolean registFlg = false;
	
	/** ブックマークID */
	public String bookmarkId;
	
	/** ブックマーク名 */
	public String bookmarkName;
	
	/** ブックマークラベル */
	public String bookmarkLabel;
	
	/** ブックマークリンク */
	public String bookmarkUrl;
	
	/** 表示するURL */
	public String tagUrl;
	
	/** リーダーモード 667 QR*/
	public int readerMode = 0;

	/** 共有フラグ */
	public boolean shareFlg = false;
	
	/** 読み取った成功時に鳴る音 */
	private MediaPlayer mp;

	/** アニメーションview */
	private ImageView iv1;
	
	/** アニメーションview */
	private ImageView iv2;
	
	/** アニメーションクラス */
	private Animation anime1;
	
	/** アニメーションクラス */
	private Animation anime2;
	
	/** アニメーションクラス */
	private Animation anime3;
	
	/**アニメーションクラス */
	private Animation anime4;

	
	public void getIntentInfo() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.readerMode = b.getInt("QR_MODE");
			this.shareFlg = b.getBoolean("SHARE_FLG");
			// Mode 667 only reads a code: the ID becomes "0" and name, label and URL stay null.
			// Otherwise a missing ID marks a new registration.
			if (readerMode == 667) {
				setActionbarTitle(getString(R.string.read_code));
				this.bookmarkId = "0";
			} else {
			this.bookmarkId = b.getString("ID");
			if (bookmarkId == null) {
				registFlg = true;
			}
			this.bookmarkName = b.getString("NAME");
			this.bookmarkLabel = b.getString("LABEL");
			this.bookmarkUrl = b.getString("URL");
			}
		} else {
			// Without extras the activity is finished, but the caller keeps running after this
			// returns.
			finish();
		}
	}
	
	public void update(String linkUrl) {
		// A second call is ignored while a put is in flight; callback resets apiBookmark to null,
		// which lets the next call through.
		if (isApiRunning(apiBookmark)) {
			return;
		}
		
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Stored so the retry button in the result dialog can resend the same link.
		this.tagUrl = linkUrl;
		
		showProgressAndResultLay();

		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataBookmarkPut(bookmarkId, bookmarkUrl, bookmarkName, "", linkUrl, bookmarkLabel, "");
		this.apiBookmark = new ApiBookmark(this, 320, this, 320, params);
		this.apiBookmark.execute();
	}

	/**
	 * 通信のコールバック
	 */
	@Override
	public void callback(int statusCode, int requestCode, Object o) {
		if (requestCode == 320) {
			// Cleared first for every 320 reply so isApiRunning allows a retry; replies with other
			// request codes are ignored.
			apiBookmark = null;
			if (o == null) {
				// A null reply is treated as a network failure and reported with code 100.
				showResultDialog(RESULT_NG, getString(R.string.network_error), "100");
				resultAction(patternFailed, R.raw.lose);
			} else {
				if (o instanceof BookmarkPutData) {
					// Any BookmarkPutData, success or error, first switches back to the main
					// layout and clears TempData.readData.
					showMainLay();
					TempData.readData = "";
					BookmarkPutData data = (BookmarkPutData)o;
					// The status code is compared as a string. 0 is success and 307 sends the user
					// to login. 305 shows the plate-not-found text as "…(305)". Any other code
					// shows the server's own message.
					String result = Integer.toString(data.status.getCode());
					/* 正常 */
					if ("0".equals(result)) {
						// 結果音とバイブ
						resultAction(patternSuccess, R.raw.jump08);
						// 簡易動画の再生
						completeAnimation();
						// リロードフラグを立てる
						RefreshFlags.contentList = true;
						RefreshFlags.contentDetail = true;
						RefreshFlags.tagDetail = true;
						RefreshFlags.tagList = true;
						RefreshFlags.share = true;
					/* ログインエラー */
					} else if ("307".equals(result)) {
						loginRequired();
					} else {
						resultAction(patternFailed, R.raw.lose);
						if ("305".equals(result)) {
							showResultDialog(RESULT_NG, getString(R.string.error_plate_not_exist), result);
						} else {
							showResultDialog(RESULT_NG, data.status.getMessage(), result);
						}
						
					}
				} else if (o instanceof ErrorData) {
					ErrorData data = (ErrorData)o;
					// ErrorData carries its own message and code; replies of any other type are
					// silently ignored.
					showResultDialog(RESULT_NG, data.getMessage(), Integer.toString(data.getCode()));
					resultAction(patternFailed, R.raw.lose);
				}
			}
		}
	}
	
	private void completeAnimation() {
		findViewById(R.id.anim_ll).setVisibility(View.VISIBLE);
		iv1 = (ImageView)findViewById(R.id.anim_image1_iv);
		iv2 = (ImageView)findViewById(R.id.anim_image2_iv);

		anime1 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		anime2 = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		anime3 = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		anime4 = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

		anime1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// When iv1's slide-in ends, both images get the slide-out animations; only anime1
				// and anime3 have listeners, so their durations set the timing.
				iv1.setAnimation(anime3);
		    	iv2.setAnimation(anime4);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});

		anime3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (registFlg) {
					backShare();
				} else {
					finish();
				}
				// Passing 0 and 0 disables the enter and exit transition animations for this
				// switch.
				overridePendingTransition(0, 0);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});

		iv1.setAnimation(anime1);
		iv2.setAnimation(anime2);
	}
	

	/**
	 * 結果に応じてバイブと音を鳴らす
	 */
	private void resultAction(long[] vibPattern, int soundNum) {
		Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		final int repeat = -1;
		// A repeat index of -1 plays the pattern once.
		vib.vibrate(vibPattern, repeat);
		// Sound is skipped when SystemUtil.getAudioVolume returns 0; vibration is not.
		if (SystemUtil.getAudioVolume(this) != 0) {
			// The previous MediaPlayer is released and a new one is created on every call.
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(this, soundNum);
			mp.start();	
		}
	}
	
	/**
	 * 結果ダイアログを表示します。
	 *
	 * @param dialogId ダイアログ種別
	 * @param msg 表示するメッセージ
	 * @param errCode エラーコード
	 */
	private void showResultDialog(int dialogId, String msg, String errCode) {
		// Any id other than -1 (callers here pass RESULT_NG) appends the code, e.g.
		// "message(305)", and turns OK into retry. With -1 the text is left as is and OK becomes a
		// plain dismiss labelled keep.
		if (-1 != dialogId) {
			msg += "(" + errCode + ")";
		}
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), msg, true);
		Button b = (Button)mDialog.findViewById(R.id.d_close_btn);
		b.setText(R.string.close);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (registFlg) {
					backShare();
				} else {
					finish();
				}
			}
		});
		Button b2 = (Button)mDialog.findViewById(R.id.d_ok_btn);
		if (-1 == dialogId) {
			b2.setText(R.string.keep);
			b2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		} else {
			b2.setText(R.string.retry);
			b2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry resends the stored tagUrl; if the network is down, update only shows a
					// toast.
					update(tagUrl);
					mDialog.dismiss();
				}
			});
		}
		mDialog.show();
	}
	
	/**
	 * 確認ダイアログを表示する。
	 * @param linkUrl リンクURL
	 */
	public void showConfirmDialog(final String linkUrl) {
		// No dialog is shown: the link is sent straight away.
		update(linkUrl);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (registFlg) {
				backShare();
			} else {
				finish();
			}
			break;
		}
		return true;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	   switch(keyCode){ 
	       case KeyEvent.KEYCODE_BACK: 
	    	   // For a new registration backShare runs, and the key event still goes on to the
	    	   // default Back handling.
	    	   if (this.registFlg) {
	    		   backShare();
	    	   }
	           break; 
	       default: 
	           break; 
	   } 
	   return super.onKeyDown(keyCode, event); 
	}
	
	public void backShare() {
		// callback sets share to true on a successful put, so after success this just finishes.
		// Otherwise the registration screen opens with the bookmark's name, label and URL.
		if (RefreshFlags.share) {
			finish();
		} else {
			Intent i = new Intent(this, ContentRegistActivity.class);
			i.putExtra("NAME", this.bookmarkName);
			i.putExtra("LABEL", this.bookmarkLabel);
			i.putExtra("SHARE_URL", this.bookmarkUrl);
			startActivity(i);
			finish();
		}
	}
}
