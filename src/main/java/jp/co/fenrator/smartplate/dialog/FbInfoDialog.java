/*
 * Shows a Facebook user's ID and profile picture. The constructor inflates the layout and wires
 * the close button in findViews, then setView fills in the ID and starts an asynchronous image
 * load from the URL that Util builds for that ID. When the load completes, the listener stores the
 * bitmap, so the caller can read it back through getBitmap once the picture has arrived.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;

public class FbInfoDialog extends BaseDialog{
	
	private ImageView profIv;
	private Bitmap profBm;

	// 画像ダウンロード用
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * プロフィール画像のBitmapを渡す
	 */
	public Bitmap getBitmap() {
		// Returns null until onLoadingComplete has received a non-null image. The image load is
		// asynchronous, so reading this right after construction usually gives null.
		return profBm;
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param userId
	 */
	public FbInfoDialog(Context context, String userId) {
		super(context, R.style.Theme_CustomDialog3, "");

		// ダイアログタイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fb_info);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		// findViews must run before setView, because the image loader draws into profIv, which
		// findViews assigns.
		findViews();
		setView(userId, Util.getFacebookPictureUrl(userId));
	}

	
	/**
	 * 画面部品を取得
	 */
	private void findViews() {
		profIv = (ImageView) findViewById(R.id.prof_iv);
		
		// xボタン
		View closeBtn = this.findViewById(R.id.d_close_btn);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	/**
	 * アイテム設定
	 */
	private void setView(String userId, String pictureUrl) {
		
		// ユーザID
		TextView userIdTv = (TextView) findViewById(R.id.user_id_tv);
		userIdTv.setText(userId);
		
		// プロフィール画像(Bitmapは後で渡す)
		imageLoader.displayImage(pictureUrl, profIv, Options.getThumbNailOption(),
				new ImageLoadingListener() {

					// ローディング開始
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// ダウンロード失敗
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					// ダウンロード完了
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						// A null image leaves profBm unchanged and shows the no_image drawable
						// instead.
						if (loadedImage != null) {
							// 取得した画像を保持する
							profBm = loadedImage;
							imageView.setImageBitmap(profBm);
						} else {
							imageView.setImageResource(R.drawable.no_image);
						}
					}

					// ダウンロードキャンセル
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});

		
	}

}
