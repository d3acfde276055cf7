/*
 * Lets the user edit a tiled bookmark: a title, an optional uploaded header image, a background
 * colour and up to eight tiles. onCreate reads the incoming ContentEditData into dataList and
 * records a snapshot in firstData, wires the views, then draws the tile grid. Tapping the tile
 * area opens a grid editor whose result replaces dataList. The header image goes from gallery or
 * camera through decoding, a confirm dialog, an upload and the callback. The next button flattens
 * dataList into parallel arrays for the confirm screen, and closing compares dataList against
 * firstData to warn about unsaved edits.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.ImageUtils;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.PresetImageData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.dialog.ColorSelectDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.SelectColorDialog;
import jp.co.fenrator.smartplate.dialog.UpdateImageConfirmDialog;

/**
 * Screen for composing the tile grid and header of a bookmark; it is also the ApiCallback target
 * for the header image upload it starts in imageUploadTile.
 */
public class BookmarkAddTilesActivity extends BaseCustomActivity implements OnClickListener, ApiCallback {
    /**
     * Public key constant; it is not read anywhere in this class.
     */
    public static final String OBJ_KEY_TILE = "tile_data";

    /**
     * Matches the eight tile slots: two columns in four rows, and the eight-element arrays below.
     */
    public static final int MAX_COUNT = 8;
    private int editNo = 0;

    /**
     * コンテンツ情報
     */
    private ContentEditData ceData;

    /**
     * タイル情報
     */
    private List<BookmarkAddTilesData> dataList = new ArrayList<BookmarkAddTilesData>();

    /**
     * ナビ連携タイル画面
     */
    private final int REQ_CODE_LINK = 483;

    /**
     * タイル詳細編集画面
     */
    private final int REQ_CODE_EDIT_TILE = 4367;

    private EditText titleEt;
    private ImageView headerIv;
    private LinearLayout tileItemLay;
    private LinearLayout tileItem1Lay;
    private LinearLayout tileItem11Lay;
    private LinearLayout tileItem12Lay;
    private LinearLayout tileItem2Lay;
    private LinearLayout tileItem21Lay;
    private LinearLayout tileItem22Lay;
    private LinearLayout tileItem3Lay;
    private LinearLayout tileItem31Lay;
    private LinearLayout tileItem32Lay;
    private LinearLayout tileItem4Lay;
    private LinearLayout tileItem41Lay;
    private LinearLayout tileItem42Lay;

    private ImageView tileItem11Iv;
    private ImageView tileItem12Iv;
    private ImageView tileItem21Iv;
    private ImageView tileItem22Iv;
    private ImageView tileItem31Iv;
    private ImageView tileItem32Iv;
    private ImageView tileItem41Iv;
    private ImageView tileItem42Iv;

    private TextView tileItem11TitleTv;
    private TextView tileItem12TitleTv;
    private TextView tileItem21TitleTv;
    private TextView tileItem22TitleTv;
    private TextView tileItem31TitleTv;
    private TextView tileItem32TitleTv;
    private TextView tileItem41TitleTv;
    private TextView tileItem42TitleTv;

    private ApiEtc apiEtc;

    /**
     * 画像確認ダイアログ
     */
    private UpdateImageConfirmDialog uicDialog;

    /**
     * 写真ドメイン
     */
    private String domain;

    /**
     * Parallel per-slot arrays of length MAX_COUNT that inputCheck fills by tile index and
     * relation sends out; a dataList longer than eight overflows them.
     */
    private String[] urls = { "", "", "", "", "", "", "", "" };
    private String[] icons = { "", "", "", "", "", "", "", "" };
    private String[] names = { "", "", "", "", "", "", "", "" };
    private String[] margins = { "", "", "", "", "", "", "", "" };
    private String[] bgColors = { "", "", "", "", "", "", "", "" };

    /**
     * タイル追加フラグ
     */
    private boolean newTouch = false;

    /**
     * 編集フラグ
     */
    private boolean editFlg = false;

    /**
     * 表示クリアボタン
     */
    private ImageButton clearIb;

    /**
     * 背景色設定ボタン
     */
    private TextView bgColorTv;

    /**
     * 色選択用ダイアログ
     */
    private SelectColorDialog scDlg;

    private final int REQUEST_PICK_CONTENT = 7776;
    private final int REQUEST_KITKAT_PICK_CONTENT = 4443;
    /**
     * Snapshot of the saved tiles as "url:icon:name" strings, built in getIntentInfo and rebuilt
     * in goConfirm; checkEdit compares the current tiles against it.
     */
    private List<String> firstData = new ArrayList<String>();
    /**
     * URLs and icon paths may themselves contain ':', so the joined strings are only ever compared
     * whole, never split back.
     */
    private static final String CHECK_DATA_SEPARATE = ":";

    private RadioGroup bgRg;
    private int bgMode = 0;
    /**
     * Always held as "#RRGGBB"; showSelectColorDialog strips the '#' and slices fixed
     * two-character pairs from it, so a shorter value would throw there.
     */
    private String bgColor = "#0000ff";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Synchronized because it is touched from image loader callbacks; it records URIs that already
     * faded in, so each URI animates only once.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    private ColorSelectDialog ambilWarnaDialog;

    private PresetImageData piData = new PresetImageData(3);

    private String tagUrl;
    private String tagId;
    private String iPath;

    private int REQ_CODE_CONFIRM = 1982;
    
    /**
     * Sent unchanged as the IMAGE_URI extra in goConfirm; nothing in this class reassigns it.
     */
    private String imageId = "10";
    
    private String contentImage2;
    /** ヘッダー画像URL*/
    private String headerExtData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // startUp, setPending and setBroadcast come from the base class; setPending runs before
        // the layout is inflated.
        startUp();
        setPending();

        setContentView(R.layout.bookmark_add_tiles);
        // getIntentInfo must run before findViews, because findViews reads ceData for the title,
        // background mode and header. findViews must also run before createTileView, which writes
        // into the tile views it looks up.
        getIntentInfo();
        findViews();
        setBroadcast();
        // Clears the flag here so that only a value set after this screen opened makes onResume
        // finish it.
        RefreshFlags.bookmarkAddTilesTop = false;

        // GAスクリーントラック
        SmartPlateApp.sendGAScreen(BookmarkAddTilesActivity.this, getString(R.string.screen_bookmark_add_tiles));

        // Draws the initial grid from the dataList that getIntentInfo filled.
        createTileView();

    }

    private void getIntentInfo() {

        // ceData stays null when this screen is opened for a new bookmark; every later use checks
        // for that.
        ceData = (ContentEditData) getIntent().getSerializableExtra("CONTENT_EDIT_DATA");

        if (ceData != null) {
            // The tile arrays are read at the same index as contentUrls, so all five arrays must
            // be at least as long as contentUrls or this loop throws.
            if (ceData.contentUrls != null && ceData.contentUrls.length > 0) {
                domain = ceData.domain;
                contentImage2 = ceData.contentImageUriOrigin;
                for (int i = 0; i < ceData.contentUrls.length; i++) {
                    BookmarkAddTilesData bookmarkAddTilesData = new BookmarkAddTilesData();
                    bookmarkAddTilesData.newFlg = false;
                    bookmarkAddTilesData.tileUrl = ceData.contentUrls[i];
                    bookmarkAddTilesData.name = ceData.contentTilesLinkTexts[i];
                    bookmarkAddTilesData.margin = ceData.contentTilesMargins[i];
                    bookmarkAddTilesData.bgColor = ceData.contentTilesBGColors[i];
                    String icon = ceData.contentTilesIcons[i];
                    // A blank icon becomes "1", which getTileImage parses as a preset resource id.
                    // A tile therefore always shows some icon.
                    if (TextUtil.stringIsNullOrBlank(icon)) {
                        icon = String.valueOf(1);
                    }
                    bookmarkAddTilesData.tileIcon = icon;
                    // tileId is the tile's position. Since newFlg is false here, the i-th entry
                    // maps to the i-th grid slot in createTileView.
                    bookmarkAddTilesData.tileId = i;
                    dataList.add(bookmarkAddTilesData);
                }
            }

        }

        // Builds the unsaved-changes baseline from the same fields, in the same format, that
        // checkEdit builds later, so an untouched list compares equal.
        for (int i = 0; i < dataList.size(); i++) {

            if (!dataList.get(i).newFlg) {
                String u = dataList.get(i).tileUrl;
                String id = dataList.get(i).tileIcon;
                String n = dataList.get(i).name;
                firstData.add(u + CHECK_DATA_SEPARATE + id + CHECK_DATA_SEPARATE + n);
            }

        }

    }

    /**
     * タイルリスト作成
     */
    private void createTileView() {
        // count is the number of visible tiles. The switch below maps dataList positions 0–7 to
        // slots 1-1, 1-2, 2-1 … 4-2, filling a row left then right.
        int count = 0;
        for (int i = 0; i < dataList.size(); i++) {
            BookmarkAddTilesData bookmarkAddTilesData = dataList.get(i);
            // Entries flagged newFlg are neither drawn nor counted. A new entry at index 2
            // therefore leaves slot 2-1 without text while count still decides visibility.
            if (!bookmarkAddTilesData.newFlg) {
                count++;
                // Indexes above 7 match no case, so extra tiles are counted but never drawn.
                switch (i) {
                case 0:
                    tileItem11TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem11Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 1:
                    tileItem12TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem12Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 2:
                    tileItem21TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem21Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 3:
                    tileItem22TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem22Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 4:
                    tileItem31TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem31Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 5:
                    tileItem32TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem32Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 6:
                    tileItem41TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem41Iv, bookmarkAddTilesData.tileIcon);
                    break;
                case 7:
                    tileItem42TitleTv.setText(bookmarkAddTilesData.name);
                    getTileImage(tileItem42Iv, bookmarkAddTilesData.tileIcon);
                    break;

                }
            }
        }

        // Every row and cell is hidden first so the fall-through below only has to turn on what is
        // needed. This matters when the grid shrinks after an edit.
        tileItem1Lay.setVisibility(View.GONE);
        tileItem2Lay.setVisibility(View.GONE);
        tileItem3Lay.setVisibility(View.GONE);
        tileItem4Lay.setVisibility(View.GONE);
        tileItem11Lay.setVisibility(View.GONE);
        tileItem21Lay.setVisibility(View.GONE);
        tileItem31Lay.setVisibility(View.GONE);
        tileItem41Lay.setVisibility(View.GONE);
        tileItem12Lay.setVisibility(View.GONE);
        tileItem22Lay.setVisibility(View.GONE);
        tileItem32Lay.setVisibility(View.GONE);
        tileItem42Lay.setVisibility(View.GONE);

        // Cases fall through downward on purpose. For count 3 the code enters at case 3 and shows
        // cell 2-1 and row 2, then cell 1-2, then cell 1-1 and row 1, and stops at the break under
        // case 1.
        switch (count) {
        case 8:
            tileItem42Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 7:
            tileItem41Lay.setVisibility(View.VISIBLE);
            tileItem4Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 6:
            tileItem32Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 5:
            tileItem31Lay.setVisibility(View.VISIBLE);
            tileItem3Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 4:
            tileItem22Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 3:
            tileItem21Lay.setVisibility(View.VISIBLE);
            tileItem2Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 2:
            tileItem12Lay.setVisibility(View.VISIBLE);
            // 下に続く
        case 1:
            tileItem11Lay.setVisibility(View.VISIBLE);
            tileItem1Lay.setVisibility(View.VISIBLE);

            break;
        // With no tiles, only the first cell is shown, with a plus image as the add prompt.
        // Tapping the tile area still opens the grid editor.
        case 0:
            tileItem11Lay.setVisibility(View.VISIBLE);
            tileItem1Lay.setVisibility(View.VISIBLE);
            tileItem11Iv.setImageResource(R.drawable.plus_w);
            break;
        }
    }

    /**
     * タイルアイコン画像取得
     * @param v
     * @param tileIcon
     */
    private void getTileImage(final ImageView v, String tileIcon) {
        // A null or blank icon leaves the view showing whatever it had before.
        if (TextUtil.stringIsNullOrBlank(tileIcon)) {
            return;
        }

        try {
            // Numeric icons are preset images. piData maps the id to a drawable and falls back to
            // tiles_ic1_browser for unknown ids; any non-number throws and goes to the URL branch
            // below.
            int id = Integer.parseInt(tileIcon);
            v.setImageResource(piData.getImageResourceId(id, R.drawable.tiles_ic1_browser));
            // Ids of 1000 and up are drawn untinted. Lower ids get a white tint, so for example id
            // 3 is tinted and id 1005 is not.
            if (id >= 1000) {
                v.setColorFilter(null);
            } else {
                v.setColorFilter(ContextCompat.getColor(this, R.color.white));
            }

        } catch (Exception e) {
            // Clears any tint left over from a preset icon, since a recycled view may have had
            // one.
            v.setColorFilter(null);

            String url = "";
            // A value starting with "/" is a server path and is joined to domain, e.g. "/a.png"
            // becomes domain + "/a.png". Absolute http or https values are used as they are;
            // anything else leaves url empty.
            if (!TextUtil.stringIsNullOrBlank(tileIcon) && tileIcon.startsWith("/")) {
                url = domain + tileIcon;
            }
            if (!TextUtil.stringIsNullOrBlank(tileIcon) && (tileIcon.startsWith("http:") || tileIcon.startsWith("https:"))) {
                url = tileIcon;
            }
            // Loads asynchronously. The listener only changes fade and visibility, and the image
            // itself is set by the loader.
            imageLoader.displayImage(url, v, Options.getThumbNailOption(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ImageView imageView = (ImageView) view;
                    if (loadedImage != null) {
                        // Fades in a URI only on its first successful load during this activity's
                        // life, so redraws after edits do not flash.
                        if (!displayedImages.contains(imageUri)) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(imageUri);
                        }
                    }
                    imageView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * 色選択ダイアログ表示
     */
    private void showSelectColorDialog() {
        if (ambilWarnaDialog != null && ambilWarnaDialog.isShowing()) {
            return;
        }
        // For example "#1A2B3C" yields r=26, g=43, b=60, which getIntFromColor turns into opaque
        // 0xFF1A2B3C for the dialog's starting colour.
        final String c = bgColor.replace("#", "");
        String red = c.substring(0, 2);
        String green = c.substring(2, 4);
        String blue = c.substring(4, 6);
        int r = Integer.parseInt(red, 16);
        int g = Integer.parseInt(green, 16);
        int b = Integer.parseInt(blue, 16);
        // The guard above keeps a second tap from opening a second dialog while one is already
        // showing.
        int ambColor = getIntFromColor(r, g, b);
        ambilWarnaDialog = new ColorSelectDialog(this, ambColor, false, new ColorSelectDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(ColorSelectDialog dialog, int color, String rgb) {
                String hex = String.format("#%06X", (0xFFFFFF & color));
                // The dialog's rgb string must be exactly six hex digits. Otherwise a toast shows
                // and the dialog reopens, with the previous colour still as its start.
                if (rgb.length() != 6) {
                    showToast(R.string.color_16);
                    showSelectColorDialog();
                } else {
                    // The same "#RRGGBB" value drives the swatch, the grid background and the
                    // label, so all three stay in step.
                    bgColor = "#" + rgb;
                    bgColorTv.setBackgroundColor(Color.parseColor(bgColor));
                    tileItemLay.setBackgroundColor(Color.parseColor(bgColor));
                    bgColorTv.setText(bgColor);
                }
            }

            @Override
            public void onCancel(ColorSelectDialog dialog) {
                // 処理なし
            }
        });
        ambilWarnaDialog.show();
    }

    /**
     * 色選択ダイアログ表示
     */
    private void showSelectColorDialogBk() {
        if (scDlg != null && scDlg.isShowing()) {
            return;
        }

        // Starts the picker on the current colour without its '#'.
        final String color = bgColor.replace("#", "");
        scDlg = new SelectColorDialog(BookmarkAddTilesActivity.this, color);
        scDlg.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String c = scDlg.getSelectedColor();
                // A selection that is not six characters is ignored and the dialog stays open.
                if (c.length() != 6) {
                    return;
                }

                bgColor = "#" + c;
                bgColorTv.setBackgroundColor(Color.parseColor(bgColor));
                tileItemLay.setBackgroundColor(Color.parseColor(bgColor));
                bgColorTv.setText(bgColor);
                scDlg.dismiss();
            }
        });
        scDlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is accepted only for request 1001. The image path then comes from
        // cameraUri and selectedFilePath, set before the camera started, and isOkFormat gates
        // opening the image editor.
        if (data == null) {
            if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA) {
                if (cameraUri == null) {
                    // 何もしない
                } else {
                    try {
                        String path = selectedFilePath;
                        extension = TextUtil.getExtension(path);
                        if (isOkFormat()) {
                            editUri = cameraUri.toString();
                            goEditImage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        // Everything below needs both RESULT_OK and a non-null intent; a cancelled pick returns
        // here without changes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_KITKAT_PICK_CONTENT) {
                // Clears any earlier bitmap first, so a failed decode cannot upload an image from
                // an earlier pick.
                uploadBm = null;
                // Photosから画像を選択した際に呼び出される
                Uri uri = data.getData();
                selectedFilePath = ImageUtils.getPath(getApplicationContext(), uri);

                // ------------------------------------------------------------------------------
                // 写真がきちんと取得できるかチェックする
                // ------------------------------------------------------------------------------
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                InputStream inputStream = null;
                try {
                    {
                        // uriの場合
                        float w;
                        float h;
                        float ratio;
                        // The stream is opened twice. The first pass decodes only the bounds, and
                        // a stream that has been read cannot be rewound for the real decode.
                        inputStream = getContentResolver().openInputStream(data.getData());
                        // BitmapFactory でまず見る
                        BitmapFactory.Options tmpO = new BitmapFactory.Options();
                        tmpO.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, tmpO);
                        Log.v("image", "Original Image Size: " + tmpO.outWidth + " x " + tmpO.outHeight);
                        inputStream.close();

                        inputStream = getContentResolver().openInputStream(data.getData());
                        // w and h are the image's size in units of 1200 px. Downsampling starts
                        // only when both exceed 2, that is when both sides are over 2400 px.
                        w = tmpO.outWidth / 1200f;
                        h = tmpO.outHeight / 1200f;
                        ratio = w / h;
                        // For 3600×6000: w=3, h=5 and ratio=0.6. s stays w=3, the shorter side's
                        // factor, because ratio>1 would pick h instead.
                        if (w > 2 && h > 2) {
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            float s = w;
                            if (ratio > 1) {
                                s = h;
                            }
                            int count = (int) Math.floor(s);
                            // Picks the largest power of two not above floor(s). With count 3 the
                            // loop sets 2 and stops at 4; with count 9 it ends at 8. The result is
                            // a power of two, as BitmapFactory sampling expects.
                            for (int i = 2; i <= count; i *= 2) {
                                options2.inSampleSize = i;
                            }
                            uploadBm = BitmapFactory.decodeStream(inputStream, null, options2);
                        } else {
                            uploadBm = BitmapFactory.decodeStream(inputStream);
                        }
                        // Must run before showConfirmDialog, because imageUploadTile picks the
                        // compression format from extension.
                        getExtension(uri);
                        inputStream.close();
                        showConfirmDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.extra_url_browser_no_data);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else if (requestCode == REQUEST_PICK_CONTENT) {
                uploadBm = null;
                // アルバムから画像を選択した際に呼び出される（Photos以外のアプリからの画像取得）
                Uri uri = data.getData();
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                try {
                    // The file path comes from the MediaStore DATA column. A missing file returns
                    // silently, while a query or decode failure shows a toast.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    String path;
                    try {
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    } finally {
                        cursor.close();
                    }
                    if (!new File(path).exists()) {
                        return;
                    }
                    extension = TextUtil.getExtension(path);
                    o.inJustDecodeBounds = false;
                    // Images from this path are always halved in each dimension, whatever their
                    // size.
                    o.inSampleSize = 2;
                    uploadBm = BitmapFactory.decodeFile(path, o);
                    showConfirmDialog();
                } catch (Exception e) {
                    MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
                    showToast(R.string.extra_url_browser_no_data);
                }
            } else if (requestCode == REQ_CODE_EDIT_TILE) {
                Bundle extra = data.getExtras();
                String[] tileIcons = extra.getStringArray("TILE_ICONS");
                String[] tileUrls = extra.getStringArray("TILE_URLS");
                String[] tileTitles = extra.getStringArray("TILE_TITLES");
                String[] tileMargins = extra.getStringArray("TILE_MARGINS");
                String[] tileBgColors = extra.getStringArray("TILE_BG_COLORS");

                // The grid editor returns full replacement arrays. ceData is created when absent
                // so that a later trip to the editor gets the updated tiles back.
                domain = extra.getString("TILES_ICON_DOMAIN");
                if (ceData == null) {
                    ceData = new ContentEditData();
                }
                ceData.domain = domain;
                ceData.contentUrls = tileUrls;
                ceData.contentTilesLinkTexts = tileTitles;
                ceData.contentTilesIcons = tileIcons;
                ceData.contentTilesMargins = tileMargins;
                ceData.contentTilesBGColors = tileBgColors;

                // dataList is rebuilt from scratch and stops at the first blank URL, so any
                // entries after a gap are dropped.
                dataList.clear();
                for (int i = 0; i < ceData.contentUrls.length; i++) {
                    // Only URL blankness ends the list. A blank icon is defaulted to "1" below, as
                    // in getIntentInfo.
                    if (TextUtil.stringIsNullOrBlank(ceData.contentUrls[i])) {
                        break;
                    }
                    BookmarkAddTilesData bookmarkAddTilesData = new BookmarkAddTilesData();
                    bookmarkAddTilesData.newFlg = false;
                    bookmarkAddTilesData.tileUrl = ceData.contentUrls[i];
                    bookmarkAddTilesData.name = ceData.contentTilesLinkTexts[i];
                    bookmarkAddTilesData.margin = ceData.contentTilesMargins[i];
                    bookmarkAddTilesData.bgColor = ceData.contentTilesBGColors[i];
                    String icon = ceData.contentTilesIcons[i];
                    if (TextUtil.stringIsNullOrBlank(icon)) {
                        icon = String.valueOf(1);
                    }
                    bookmarkAddTilesData.tileIcon = icon;
                    bookmarkAddTilesData.tileId = i;
                    dataList.add(bookmarkAddTilesData);
                }
                // Redraws at once. firstData is not touched, so checkEdit will now see these edits
                // as unsaved.
                createTileView();
            } else if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA) {
                if (cameraUri == null) {
                    // 何もしない
                } else {
                    try {
                        String path = selectedFilePath;
                        extension = TextUtil.getExtension(path);
                        if (isOkFormat()) {
                            editUri = cameraUri.toString();
                            goEditImage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    private void getExtension(Uri uri) {
        String path = ImageUtils.getPath(getApplicationContext(), uri);
        if (!TextUtil.stringIsNullOrBlank(path)) {
            extension = TextUtil.getExtension(path);
        } else {
            String lastSegment = uri.toString();

            String[] split = lastSegment.split("\\.");
            if(split.length != 0){
                extension = split[split.length - 1];
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck reports true, none of the checks below run on this resume.
        if (fromHistoryCheck()) {
            return;
        }

        // The flag is consumed and finish is requested, but this path does not return, so the NFC
        // setup below still runs.
        if (RefreshFlags.bookmarkAddTilesTop) {
            RefreshFlags.bookmarkAddTilesTop = false;
            finish();
        }

        // A saved content closes this screen too, without the unsaved-edit prompt.
        if (RefreshFlags.contentSaved) {
            finish();
            return;
        }

        // NFCアダプタがnullでなければ
        if (mNfcAdapter != null) {
            // フォアグラウンドディスパッチ開始
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        // 読み取ったデータがあれば初期化
        String readData = TempData.readData;
        String uidData = TempData.readUid;
        // Read tag data is cleared only when both data and UID are present; a partial read is left
        // in TempData.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(uidData)) {
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

    private void findViews() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Enables the up arrow; its press is handled in onOptionsItemSelected through checkEdit.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(android.R.id.empty);

        findViewById(R.id.tiles_update_bt).setOnClickListener(this);

        headerIv = (ImageView) findViewById(R.id.header_iv);
        headerIv.setOnClickListener(this);

        titleEt = (EditText) findViewById(R.id.title_et);

        clearIb = (ImageButton) findViewById(R.id.clear_ib);
        clearIb.setOnClickListener(this);

        ButtonRectangle btRect = (ButtonRectangle) findViewById(R.id.next_bt);
        btRect.setRippleSpeed(100f);
        btRect.setOnClickListener(this);

        bgColorTv = (TextView) findViewById(R.id.bg_color_tv);
        bgColorTv.setOnClickListener(this);
        // The default colour is formatted without alpha: 0xFF112233 becomes "#112233". This keeps
        // the "#RRGGBB" form that showSelectColorDialog slices.
        bgColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(BookmarkAddTilesActivity.this, R.color.tiles_bg)));
        bgColorTv.setBackgroundColor(Color.parseColor(bgColor));

        findViewById(R.id.save_bt).setOnClickListener(this);

        bgRg = (RadioGroup) findViewById(R.id.change_bg_rg);
        bgRg.check(R.id.color_default_rb);

        if (ceData != null) {
            // タイトル
            titleEt.setText(ceData.tilesTitle);
            
            // 背景色
            String bmode = ceData.tilesBgMode;
            // Mode "0" is the default colour and "1" the custom colour; any other value leaves the
            // default radio checked.
            if ("0".equals(bmode)) {
                bgRg.check(R.id.color_default_rb);
            } else if ("1".equals(bmode)) {
                bgRg.check(R.id.color_custom_rb);
                // bgColor is replaced only after the stored colour parses. An invalid stored value
                // leaves the default in place and shows it on the swatch.
                try {
                    bgColorTv.setBackgroundColor(Color.parseColor("#" + ceData.tilesBgColor));
                    bgColor = "#" + ceData.tilesBgColor;
                } catch (Exception e) {
                    bgColorTv.setBackgroundColor(Color.parseColor(bgColor));
                }
            }

            // ヘッダー画像
            if (!TextUtil.stringIsNullOrBlank(ceData.domain) && !TextUtil.stringIsNullOrBlank(ceData.tilesHeader)) {
                // headerExtData holds the server-relative name that goConfirm sends as
                // TILES_HEADER_IMAGE. It is set only when both domain and header are present.
                headerExtData = ceData.tilesHeader;
                domain = ceData.domain;
                getTileImage(headerIv, ceData.domain + "/upload/bookmark/" + ceData.tilesHeader);
                clearIb.setVisibility(View.VISIBLE);
            } else {
                clearIb.setVisibility(View.GONE);
            }
        }
        // Set after the stored colour may have replaced the default, so the label matches the
        // swatch.
        bgColorTv.setText(bgColor);

        // Tapping the custom radio opens the picker only once it is checked; the bg_color_tv tap
        // goes through checkRadio with the same condition.
        findViewById(R.id.color_custom_rb).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bgRg.getCheckedRadioButtonId() == R.id.color_custom_rb) {
                    showSelectColorDialog();
                }
            }
        });

        // Looked up here, after bgColor is resolved, so the grid starts with the same colour as
        // the swatch.
        tileItemLay = (LinearLayout) findViewById(R.id.tile_item_lay);
        tileItemLay.setOnClickListener(this);
        tileItemLay.setBackgroundColor(Color.parseColor(bgColor));

        tileItem1Lay = (LinearLayout) findViewById(R.id.tile_item_1_lay);

        tileItem11Lay = (LinearLayout) findViewById(R.id.tile_item_1_1_lay);
        tileItem12Lay = (LinearLayout) findViewById(R.id.tile_item_1_2_lay);

        tileItem2Lay = (LinearLayout) findViewById(R.id.tile_item_2_lay);
        tileItem21Lay = (LinearLayout) findViewById(R.id.tile_item_2_1_lay);
        tileItem22Lay = (LinearLayout) findViewById(R.id.tile_item_2_2_lay);

        tileItem3Lay = (LinearLayout) findViewById(R.id.tile_item_3_lay);
        tileItem31Lay = (LinearLayout) findViewById(R.id.tile_item_3_1_lay);
        tileItem32Lay = (LinearLayout) findViewById(R.id.tile_item_3_2_lay);

        tileItem4Lay = (LinearLayout) findViewById(R.id.tile_item_4_lay);
        tileItem41Lay = (LinearLayout) findViewById(R.id.tile_item_4_1_lay);
        tileItem42Lay = (LinearLayout) findViewById(R.id.tile_item_4_2_lay);

        tileItem11Iv = (ImageView) findViewById(R.id.tile_item_1_1_iv);
        tileItem12Iv = (ImageView) findViewById(R.id.tile_item_1_2_iv);
        tileItem21Iv = (ImageView) findViewById(R.id.tile_item_2_1_iv);
        tileItem22Iv = (ImageView) findViewById(R.id.tile_item_2_2_iv);
        tileItem31Iv = (ImageView) findViewById(R.id.tile_item_3_1_iv);
        tileItem32Iv = (ImageView) findViewById(R.id.tile_item_3_2_iv);
        tileItem41Iv = (ImageView) findViewById(R.id.tile_item_4_1_iv);
        tileItem42Iv = (ImageView) findViewById(R.id.tile_item_4_2_iv);

        tileItem11TitleTv = (TextView) findViewById(R.id.tile_item_1_1_title_tv);
        tileItem12TitleTv = (TextView) findViewById(R.id.tile_item_1_2_title_tv);
        tileItem21TitleTv = (TextView) findViewById(R.id.tile_item_2_1_title_tv);
        tileItem22TitleTv = (TextView) findViewById(R.id.tile_item_2_2_title_tv);
        tileItem31TitleTv = (TextView) findViewById(R.id.tile_item_3_1_title_tv);
        tileItem32TitleTv = (TextView) findViewById(R.id.tile_item_3_2_title_tv);
        tileItem41TitleTv = (TextView) findViewById(R.id.tile_item_4_1_title_tv);
        tileItem42TitleTv = (TextView) findViewById(R.id.tile_item_4_2_title_tv);
    }

    @Override
    public void onClick(View v) {
        // Routes every view registered with this as its listener. The custom-colour radio has its
        // own listener and never reaches here.
        switch (v.getId()) {
        case R.id.header_iv:
            goImageSelect();
            break;
        case R.id.clear_ib:
            clearHeaderImage();
            break;
        case R.id.tile_item_lay:
            goItemEdit();
            break;
        case R.id.tiles_update_bt:
            updatePlate();
            break;
        case R.id.next_bt:
            goConfirm();
            break;
        case R.id.bg_color_tv:
            checkRadio();
            break;
        }
    }

    private void clearHeaderImage() {
        // Resets both the pending bitmap and the server name, so goConfirm sends an empty header
        // and no upload can resend the old bitmap.
        uploadBm = null;
        selectedFilePath = "";
        headerExtData = "";
        headerIv.setImageResource(R.drawable.plus);
        clearIb.setVisibility(View.GONE);
    }

    /**
     * タイルヘッダーアップロード
     */
    private void imageUploadTile() {
        // The guard order matters: a running upload, then no network (with a toast), then no
        // bitmap, each return before any work or spinner.
        if (isApiRunning(apiEtc)) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }

        if (uploadBm == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Only png, gif, jpeg and jpg are accepted; any other or missing extension gets the
        // incompatible-image toast and nothing is sent.
        if ("png".equals(extension)) {
            uploadBm.compress(CompressFormat.PNG, 100, baos);
            Localfiles.saveLocalFile(this, CompressFormat.PNG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + extension, uploadBm);
        } else if ("gif".equals(extension)) {
            // A GIF is re-encoded as PNG and extension is rewritten to "png", so the server
            // receives a matching name.
            extension = "png";
            uploadBm.compress(CompressFormat.PNG, 100, baos);
            Localfiles.saveLocalFile(this, CompressFormat.PNG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + extension, uploadBm);
        } else if ("jpeg".equals(extension) || "jpg".equals(extension)) {
            uploadBm.compress(CompressFormat.JPEG, 100, baos);
            // "jpg" is renamed to "jpeg" before the local save and the upload; "jpeg" is left as
            // it is.
            if ("jpg".equals(extension)) {
                extension = "jpeg";
            }
            Localfiles.saveLocalFile(this, CompressFormat.JPEG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + extension, uploadBm);
        } else {
            showToast(R.string.incompatible_image);
            return;
        }

        // The spinner shows once every check has passed; callback hides it when the response
        // arrives.
        progressBar.setVisibility(View.VISIBLE);

        byte[] image = baos.toByteArray();
        // The same code 795 comes back as requestCode in callback, which ignores every other code.
        ApiParams params = new ApiParams(this, 795, 795);
        ApiParams.EtcParamObj etc = params.new EtcParamObj();
        etc.iType = "2";
        etc.tag = "";
        etc.contentId = "";
        etc.image = image;
        etc.extension = extension;
        etc.selectedFilePath = selectedFilePath;

        params.setEtcParamObj(etc);

        apiEtc = new ApiEtc(this, params);
        apiEtc.execute(new String[0]);
    }

    @Override
    public void callback(int statusCode, int requestCode, Object result) {
        // The spinner is hidden for every response, before the request code is checked.
        progressBar.setVisibility(View.GONE);

        if (requestCode == 795) {

            if (result == null) {
                showToast(R.string.network_error);
            } else if (result instanceof CommonImageData) {
                CommonImageData r = (CommonImageData) result;
                if (r.status != null) {
                    String status = Integer.toString(r.status.getCode());
                    // Only status code 0 counts as success; any other code is shown in a toast
                    // after a fixed prefix.
                    if ("0".equals(status)) {
                        // Cleared only on success; any failure keeps the previous header name for
                        // goConfirm to send.
                        headerExtData = "";
                        // A success without a result resets the header to the plus image.
                        // headerExtData stays empty and the clear button keeps its state.
                        if (r.result != null) {
                            getHeaderImage(r.result);
                        } else {
                            headerIv.setImageResource(R.drawable.plus);
                        }
                    } else {
                        String msg = "2131755454 " + status;
                        showToast(msg);
                    }
                } else {
                    showToast(R.string.network_error);
                }
            } else if (result instanceof ErrorData) {
                ErrorData data = (ErrorData) result;
                String msg = data.getMessage() + " " + Integer.toString(data.getCode());
                showToast(msg);
            }
        }
    }
    
    private void getHeaderImage(CommonImageData.ImageDataResult result) {
        // ヘッダー画像
        if (!TextUtil.stringIsNullOrBlank(result.domain) && !TextUtil.stringIsNullOrBlank(result.getPathNoTh())) {
            // Stores the relative path for goConfirm and shows the full URL domain +
            // "/upload/bookmark/" + path. Both parts must be non-blank, otherwise only the clear
            // button is hidden.
            headerExtData = result.getPathNoTh();
            domain = result.domain;
            getTileImage(headerIv, result.domain + "/upload/bookmark/" + result.getPathNoTh());
            clearIb.setVisibility(View.VISIBLE);
        } else {
            clearIb.setVisibility(View.GONE);
        }
    }

    /**
     * タイル追加
     */
    private void goItemEdit() {
        Intent intent = new Intent(this, BookmarkAddTilesGridActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing editor instance on the stack; the result
        // comes back under REQ_CODE_EDIT_TILE.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CONTENT_EDIT_DATA", ceData);
        startActivityForResult(intent, REQ_CODE_EDIT_TILE);
    }

    private void checkRadio() {
        // The swatch opens the picker only in custom mode; in default mode tapping it does
        // nothing.
        if(bgRg.getCheckedRadioButtonId() == R.id.color_custom_rb){
            showSelectColorDialog();
        }
    }

    private void goConfirm() {
        // inputCheck must pass, meaning at least one saved tile exists, or the confirm screen is
        // not opened.
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }

        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "2");
        intent.putExtra("TILES_HEADER_IMAGE", headerExtData);
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("TILE_TITLE", TextUtil.getEditTextToString(titleEt));
        // In default mode an empty colour is sent; in custom mode the hex is sent without '#',
        // e.g. "#1A2B3C" becomes "1A2B3C".
        if (bgRg.getCheckedRadioButtonId() == R.id.color_default_rb) {
            intent.putExtra("TILE_BG_MODE", "0");
            intent.putExtra("TILE_BG_COLOR", "");
        } else {
            intent.putExtra("TILE_BG_MODE", "1");
            intent.putExtra("TILE_BG_COLOR", bgColor.replace("#", ""));
        }
        if (ceData != null) {
            intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
            intent.putExtra("NAME", ceData.contentName);
            intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);
            intent.putExtra("LABEL_ARRAY", ceData.labelTexts);
            intent.putExtra("IS_EDIT", true);
            intent.putExtra("START_DATE_TIME", ceData.start);
            intent.putExtra("END_DATE_TIME", ceData.end);
            intent.putExtra("CODE", ceData.code);
            intent.putExtra("GPS_SERVICE", ceData.gps);
            intent.putExtra("COOP_FLG", "0");
            intent.putExtra("HAMBURGER_MENU", ceData.hamb);
        }

        // The arrays are sized to dataList and filled by index. Entries flagged newFlg leave a
        // null at their position.
        String[] urlArray = new String[dataList.size()];
        String[] iconArray = new String[dataList.size()];
        String[] nameArray = new String[dataList.size()];
        String[] marginArray = new String[dataList.size()];
        String[] bgColorArray = new String[dataList.size()];

        // firstData is rebuilt from the tiles being sent, so returning from the confirm screen and
        // pressing back no longer counts these tiles as unsaved edits.
        firstData = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {

            BookmarkAddTilesData bookmarkAddTilesData = dataList.get(i);
            if (!bookmarkAddTilesData.newFlg) {
                String u = bookmarkAddTilesData.tileUrl;
                String id = String.valueOf(bookmarkAddTilesData.tileIcon);
                String n = bookmarkAddTilesData.name;
                String m = bookmarkAddTilesData.margin;
                String bg = bookmarkAddTilesData.bgColor;
                urlArray[i] = u;
                iconArray[i] = id;
                nameArray[i] = n;
                marginArray[i] = m;
                // Tile colours lose their '#', like the page colour; blank values are passed
                // through unchanged.
                if (!TextUtil.stringIsNullOrBlank(bg)) {
                    bg = bg.replace("#", "");
                }
                bgColorArray[i] = bg;
                firstData.add(u + CHECK_DATA_SEPARATE + id + CHECK_DATA_SEPARATE + n);
            }

        }

        intent.putExtra("CONTENT_URL_ARRAY", urlArray);
        intent.putExtra("TILES_ICON_DOMAIN", domain);
        intent.putExtra("IMAGE_PATH", contentImage2);
        intent.putExtra("TILES_ICON_ARRAY", iconArray);
        intent.putExtra("TITLES_ARRAY", nameArray);
        intent.putExtra("TILES_MARGIN_ARRAY", marginArray);
        intent.putExtra("TILES_BG_COLOR_ARRAY", bgColorArray);

        startActivityForResult(intent, REQ_CODE_CONFIRM);
    }

    private void goImageSelect() {
        // The listener is registered before the source dialog opens. It strips "/upload/bookmark/"
        // from the returned path to build the display URL, while headerExtData keeps the full
        // path.
        iuListener = new ImageUploadListener() {
            @Override
            public void result(CommonImageData result) {
                String domain = result.result.domain;
                String path = result.result.getPathNoTh();
                iPath = "";
                if (!TextUtil.stringIsNullOrBlank(path)) {
                    iPath = path.replace("/upload/bookmark/", "");
                }
                headerExtData = path;
                clearIb.setVisibility(View.VISIBLE);
                Util.setTilesImageView(imageLoader, BookmarkAddTilesActivity.this, headerIv, domain + "/upload/bookmark/" + iPath);
            }
        };

        // The gallery/camera chooser appears only after write-storage permission is granted; a
        // denial leaves the header as it is.
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", new BaseActivity.PermissionListener() {

            @Override
            public void permissionResult(boolean isPermit) {
                if (isPermit) {
                    String[] items = { getString(R.string.from_gallery), getString(R.string.from_camera) };
                    new AlertDialog.Builder(BookmarkAddTilesActivity.this).setTitle(R.string.choose_image).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the gallery and item 1 the camera, in the order of the
                            // items array above.
                            switch (which) {
                            case 0:
                                chooseImage();
                                break;
                            case 1:
                                goCamera();
                                break;
                            }
                        }
                    }).show();
                }
            }

        });
    }

    private void updatePlate() {

        // inputCheck runs first because it also fills the urls, icons and names arrays that
        // relation sends.
        if (!inputCheck()) {
            showToast(R.string.error_body_input_1);
            return;
        }
        relation(tagUrl);

    }

    /**
     * 入力時チェック
     * @return
     */
    private boolean inputCheck() {

        try {

            // Returns true as soon as one entry is not flagged newFlg. An exception, such as more
            // than eight tiles overflowing the arrays, returns false.
            boolean isInput = false;

            for (int i = 0; i < urls.length; i++) {
                urls[i] = icons[i] = names[i] = margins[i] = bgColors[i] = "";
            }
            for (int i = 0; i < dataList.size(); i++) {
                BookmarkAddTilesData bookmarkAddTilesData = dataList.get(i);
                if (!bookmarkAddTilesData.newFlg) {
                    // Only slots with a saved tile are written; the others were reset to empty
                    // strings above.
                    urls[i] = bookmarkAddTilesData.tileUrl;
                    icons[i] = bookmarkAddTilesData.tileIcon;
                    names[i] = bookmarkAddTilesData.name;
                    margins[i] = bookmarkAddTilesData.margin;
                    bgColors[i] = bookmarkAddTilesData.bgColor;
                    isInput = true;
                }

            }

            return isInput;

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * ナビ連携画面へ
     */
    private void relation(String plateUrl) {
        // Sends all eight slots of the arrays, including empty ones, with relation type 2.
        Intent intent = new Intent(this, RelationActivity.class);
        intent.putExtra("PLATE_URL", plateUrl);
        intent.putExtra("RELATION_TYPE", 2);
        intent.putExtra("URL", urls);
        intent.putExtra("TILE_ICONS", icons);
        intent.putExtra("TILE_NAMES", names);
        startActivityForResult(intent, REQ_CODE_LINK);
    }

    private void setBookmark(Bundle extra) {

        String url = extra.getString("URL");

        if (TextUtil.stringIsNullOrBlank(url)) {
            return;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu has no entries of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same unsaved-edit check as the back key.
        if (item.getItemId() == android.R.id.home) {    //ActionBarの左上の矢印が押された時
            if (checkEdit()) {
                finish();
            }
        }
        // Every item counts as handled, including items other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back key is consumed when edits are pending; the dialog in checkEdit then decides
        // whether to finish.
        if (checkEdit()) {
            super.onBackPressed();
        }
    }

    private boolean checkEdit() {
        // Builds the current "url:icon:name" list from the tiles not flagged newFlg, in the same
        // format as firstData.
        List<String> afterData = new ArrayList<String>();
        boolean isSame = false;
        for (int j = 0; j < dataList.size(); j++) {
            if (!dataList.get(j).newFlg) {
                afterData.add(dataList.get(j).tileUrl + CHECK_DATA_SEPARATE + dataList.get(j).tileIcon + CHECK_DATA_SEPARATE + dataList.get(j).name);
            }
        }
        // A size difference means edits. With equal sizes, each snapshot entry must appear
        // somewhere in the current list, so order does not matter: [a,b] against [b,a] passes.
        // Margin and tile colour are not compared.
        if (firstData.size() == afterData.size()) {
            isSame = true;
            for (int k = 0; k < firstData.size(); k++) {
                String firstEntry = firstData.get(k);
                boolean found = false;
                for (int l = 0; l < afterData.size(); l++) {
                    String afterEntry = afterData.get(l);
                    if (firstEntry.equals(afterEntry)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    isSame = false;
                    break;
                }
            }

        }
        // Returning false blocks the close, and the dialog decides instead: "keep" dismisses it
        // and the close button finishes the activity.
        if (!isSame) {
            // まだ編集中データが付属しています。

            if (isMessageDialogShowing()) {
                // When a message dialog is already up, no second one is stacked; false is still
                // returned.
                return isSame;
            }
            mDialog = new MessageDialog(this, getString(R.string.confirm), getString(R.string.confirm_edit_data_exits), true);
            ((TextView) mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.keep));
            ((TextView) mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.finish));
            mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                }
            });
            mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                    finish();
                }
            });
            mDialog.show();
        }
        return isSame;
    }

    private void showConfirmDialog() {
        // One confirm dialog at a time; a second pick while one is showing is ignored, though
        // uploadBm has already been replaced.
        if (uicDialog != null && uicDialog.isShowing()) {
            return;
        }
        uicDialog = new UpdateImageConfirmDialog(BookmarkAddTilesActivity.this, uploadBm, 0);
        // Confirm uploads the bitmap currently in uploadBm, then drops the dialog reference so the
        // next pick can open a new one.
        uicDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUploadTile();
                uicDialog.dismiss();
                uicDialog = null;
            }
        });
        uicDialog.show();
    }

    /**
     * Packs 0–255 channels into an opaque ARGB int. For example 255, 0, 0 gives 0xFFFF0000; the
     * masks drop any bits above eight in each channel.
     */
    public int getIntFromColor(int Red, int Green, int Blue) {
        Red = (Red << 16) & 0x00FF0000; //Shift red 16-bits and mask out other stuff
        Green = (Green << 8) & 0x0000FF00; //Shift Green 8-bits and mask out other stuff
        Blue = Blue & 0x000000FF; //Mask out anything not blue.

        return 0xFF000000 | Red | Green | Blue; //0xFF000000 for 100% Alpha. Bitwise OR everything together.
    }
}
