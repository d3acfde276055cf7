/*
 * Shows one bookmark content on a list screen with a parallax header image. The user can rename
 * it, change its labels and image, copy it, open its editors, link it to plates and open its
 * analytics. Loading is a chain of asynchronous requests that report to callback by request code.
 * The detail fetch (350) fills the views through setDetail, which also starts the analytics count
 * (101), and then starts the label fetch (410); a successful label response starts the
 * linked-plate fetch (200). Edits go out through update (360), and a successful update reloads the
 * detail and broadcasts the new data. Results from other screens come back either through
 * onActivityResult or through static TempData and RefreshFlags fields that onResume reads and
 * resets, while the PLATE_EDIT and SELECT_CONTENT launch flags turn the screen into a picker that
 * hides editing controls and hands the content back through createResult.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ContentDeleteData;
import jp.co.fenrator.smartplate.base.model.ContentDetailData;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelGetData;
import jp.co.fenrator.smartplate.base.model.LabelGetUnitData;
import jp.co.fenrator.smartplate.base.model.LinksData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CategoryListAdapter;
import jp.co.fenrator.smartplate.common.CategoryListListener;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.CustomMergeAdapter;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.ImageUtils;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.PresetImageData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.ZoomImageActivity;
import jp.co.fenrator.smartplate.common.mitem.AutoSizeTextView;
import jp.co.fenrator.smartplate.common.mitem.BlurBehind;
import jp.co.fenrator.smartplate.common.mitem.OnBlurCompleteListener;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.dialog.EditNameDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListActivity;
import jp.co.fenrator.smartplate.tag.TagListAdapter;

/**
 * Acts as its own listener for list scrolling (toolbar fade and home button), button and tile
 * clicks and long clicks, pull-to-refresh, and the ApiCallback responses of its tracked requests;
 * the content-name lookup uses a separate anonymous callback instead.
 */
public class ContentDetailActivity extends BaseCustomActivity implements ObservableScrollViewCallbacks,
        View.OnClickListener,View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener, ApiCallback {

    private static final String BLURRED_IMG_PATH = "blurred_image.png";

    /**
     * The tracked API tasks let isApiRunning refuse a second request of the same kind and let
     * refreshComplete hide the progress bar once none is running. callback sets apiTag, apiLabel
     * and apiBookmark back to null when their responses arrive. apiBookmark is shared by the
     * detail fetch and the update, so either one blocks the other while it runs.
     */
    private ApiAnalytics apiAnalyticsTop;
    private ApiTag apiTag;
    private ApiLabel apiLabel;
    private ApiBookmark apiBookmark;
    /**
     * Latest analytics counts, null until a 101 response succeeds; the analytics cards check it
     * before opening the detail screen, and getAnalyticsCount redraws it when offline.
     */
    private AnalyticsTopData.AnalyticsTop aTop;

	/**
	 * Chip view for the content's labels; chip position i corresponds to entry i of
	 * cpCommonDataList, which the chip listeners index into.
	 */
	private CustomTagView tagGroup;
	/**
	 * Toolbar background and title colors; the scroll fade applies an alpha to these, starting at
	 * 0 so the toolbar is transparent over the header image.
	 */
	private int baseColor, textColor;
    private List<TagData> tagDataList = new ArrayList<TagData>();
    private List<LabelGetUnitData> labelDataList = new ArrayList<LabelGetUnitData>();
    /**
     * Plate ids taken from the detail response before the label fetch; getDetailTagList requests
     * at most the first six, while the More dialog receives the full list.
     */
    private List<String> tagIds;
    private TagListAdapter tagListAdapater;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Holds just two rows, the header image layout and the detail layout, so the whole detail page
     * scrolls as one list and drives the parallax callbacks.
     */
    private CustomMergeAdapter mergeAdapter;
	private View ivLay, detailLay;
	private ContentDetailData detailData;
	private ImageView mImageView;
	private ObservableListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Scroll distance over which the toolbar goes from transparent to opaque; set from a dimension
	 * in findViews and raised by the status bar height in adjustHeaderHeight.
	 */
	private int mParallaxImageHeight;
	private int screenWidth;
	private LayoutInflater inflater;
    /**
     * Last scroll state seen on finger up or cancel; onScrollChanged uses it to decide whether the
     * home button is shown.
     */
    private ScrollState ss;
    private TextView
            cdateTv, idTv, nameTv, codeTv, termTv, gpsServiceTv,
            coopTv,tilesTitleTv, bgColorTv, hambStatusTv, linkedPlateTitleTv,  titleTextView;
    /**
     * Built in the 410 response: one entry per label in server order, plus a trailing add entry
     * with label id "0" when editing is allowed. Click handlers, deleteLabel, goSelectLabel and
     * updateCategory all treat id "0" as the add entry and skip it.
     */
    private List<ContentPlateCommonData> cpCommonDataList;
    private LinearLayout linksLay,plateListLay;

    private AutoSizeTextView totalCountTv,dailyCountTv,weeklyCountTv,monthlyCountTv,
            totalCountAndTv,dailyCountAndTv,weeklyCountAndTv,monthlyCountAndTv,
            totalCountIosTv,dailyCountIosTv,weeklyCountIosTv,monthlyCountIosTv,
            totalCountOthTv,dailyCountOthTv,weeklyCountOthTv,monthlyCountOthTv;
    private ProgressBar totalCountPb,dailyCountPb,weeklyCountPb,monthlyCountPb;
    private AnalyticsDetailData.AnalyticsDetailContent analyticsData;

	// 自分に配信されて居るプレートを選択する場合
	private boolean plateEditFlg = false;
    // 他のプレートへ配信するためにコンテンツを選択する場合
    private boolean selectContentFlg = false;
    /**
     * REQ_CODE_PLATE_SELECT serves the single-select and multi-select plate pickers and the
     * history picker alike, so all three results go through relation; REQ_CODE_LINK is used for
     * the relation screen and REQ_CODE_CHANGE_IMAGE for an image change result.
     */
    private final int REQ_CODE_PLATE_SELECT = 490, REQ_CODE_LINK = 491, REQ_CODE_CHANGE_IMAGE = 1115;
    /**
     * Pending values for the next update call. editName and editCategory are cleared after a
     * successful update, and oldLabelId names a label that updateCategory(String) leaves out when
     * merging a new selection.
     */
    private String editName, editCategory, editGps,oldLabelId = "";
	/**
	 * Id of the content shown, read from the launch extras and replaced by a saved content id in
	 * onResume; createEditData and goModeChange parse it with Integer.parseInt, so it has to be
	 * numeric when they run.
	 */
	private String contentId;
    private int listFirstPosition = 0, listLastPosition = 0;
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Content type code copied from each detail response; it picks the links layout in setDetail,
     * the row layout in setContentItem, and the editor or copy flow, so it must be set before the
     * link rows are built.
     */
    private String type;
    /**
     * Header image URL from the detail; it is also the key onRefresh clears from the image caches
     * and the source for zoom and for the edit data.
     */
    private String imageUri;
    /**
     * Copy of the content's links, refilled in link order on each setDetail; row view tags hold
     * indexes into it, and the content-name lookup writes names into its entries.
     */
    private List<LinksData> linksList = new ArrayList<LinksData>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Opens the chosen plate's detail only outside the picker modes; the dialog is dismissed and
     * the field cleared first, so showTagListDialog builds a fresh dialog next time.
     */
    private ContentDetailTagListDialog.ItemSelectListener listener
            = new ContentDetailTagListDialog.ItemSelectListener() {
        @Override
        public void itemSelect(String id) {
            if (!plateEditFlg && !selectContentFlg) {
                cdtlDialog.dismiss();
                cdtlDialog = null;
                goTagDetail(id);
            }
        }
    };

    private ContentDetailTagListDialog cdtlDialog;

    /**
     * Request code for the confirm screen that each copy flow opens.
     */
    private int REQ_CODE_CONFIRM = 1982;

    private PresetImageData piData = new PresetImageData(3);
    /**
     * Set by a successful update; the next successful detail fetch clears it and broadcasts the
     * refreshed data, so listeners receive the edited content rather than the state before the
     * edit.
     */
    private boolean contentUpdateFlg = false;
    private float minAlpha = 0.0F;

    /**
     * The steps depend on this order: getIntentInfo sets the flags and contentId that later steps
     * read, findViews needs the content view and creates the inflater and the list, setDetailView
     * builds the rows that setDetail fills, and getDetail starts the request whose response calls
     * setDetail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();
        getIntentInfo();
        setContentView(R.layout.content_detail2);
        findViews();
        setDetailView();
        getDetail();
        setBroadcast();
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_content_detail));
    }

    /**
     * Inflates the two list rows with no parent and attaches the adapter; tagGroup, ivLay and
     * detailLay all come from here, so this must run before any detail response arrives.
     */
    private void setDetailView() {
        mergeAdapter = new CustomMergeAdapter(this);

        ivLay = inflater.inflate(R.layout.content_detail_iv_lay, null);
        mImageView = (ImageView)ivLay.findViewById(R.id.normal_image);
        mergeAdapter.addView(ivLay);

        detailLay = inflater.inflate(R.layout.content_detail2_layout, null);
        mergeAdapter.addView(detailLay);
        tagGroup = (CustomTagView) detailLay.findViewById(R.id.tag_group);

        mListView.setAdapter(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();
    }

    /**
     * Runs for every successful detail response, so it re-binds listeners and clears the links and
     * plate containers before refilling them, which keeps repeated refreshes from stacking
     * duplicate rows. It ends by starting the analytics fetch and recording the content in the
     * viewing history under its title.
     */
    private void setDetail(final ContentDetailData data) {

        // The position indexes cpCommonDataList. Tapping the add chip clears editCategory and
        // oldLabelId so the picker adds labels; tapping a label chip remembers that label as
        // oldLabelId. Both open the label picker, and nothing happens in picker modes or for
        // browse-only accounts.
        tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                if (!plateEditFlg && !selectContentFlg && !AccountUtil.isOnlyBrowse()) {
                    List<ContentPlateCommonData> dList = cpCommonDataList;
                    if ("0".equals(dList.get(position).getLabelId())) {
                        editCategory = "";
                        oldLabelId = "";
                        goSelectLabel();
                    } else {
                        oldLabelId = dList.get(position).getLabelId();
                        goSelectLabel();
                    }
                }
            }
        });

        // A long press on a label chip asks to remove that label; the add chip ignores long
        // presses.
        tagGroup.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {
            @Override
            public void onTagLongClick(Tag tag, int position) {
                if (!plateEditFlg && !selectContentFlg && !AccountUtil.isOnlyBrowse()) {
                    List<ContentPlateCommonData> dList = cpCommonDataList;
                    if ("0".equals(dList.get(position).getLabelId())) {
                        // NOP
                    } else {
                        deleteLabelConfirm(cpCommonDataList.get(position).getLabelId());
                    }
                }
            }
        });

        // The label area follows the same rule as the chip listeners: hidden in picker modes and
        // for browse-only accounts.
        if (plateEditFlg || selectContentFlg || AccountUtil.isOnlyBrowse()) {
            detailLay.findViewById(R.id.label_info_lay).setVisibility(View.GONE);
        } else {
            detailLay.findViewById(R.id.label_info_lay).setVisibility(View.VISIBLE);
        }

        idTv = (TextView)ivLay.findViewById(R.id.id_tv);
        cdateTv = (TextView)ivLay.findViewById(R.id.cdate_tv);
        nameTv = (TextView)detailLay.findViewById(R.id.name_tv);
        codeTv = (TextView)detailLay.findViewById(R.id.code_tv);
        termTv = (TextView)detailLay.findViewById(R.id.term_tv);
        gpsServiceTv = (TextView)detailLay.findViewById(R.id.gps_service_tv);
        coopTv = (TextView)detailLay.findViewById(R.id.coop_tv);
        TextView typeTv = (TextView)ivLay.findViewById(R.id.type_tv);
        typeTv.setText(Util.getModeName(data.content.getType()));

        if (!AccountUtil.isOnlyBrowse()) {
            detailLay.findViewById(R.id.buttons_lay).setVisibility(View.VISIBLE);
            // In picker modes the normal action buttons are swapped for an OK button that returns
            // this content through createResult.
            if (plateEditFlg || selectContentFlg) {
                detailLay.findViewById(R.id.normal_lay).setVisibility(View.GONE);
                detailLay.findViewById(R.id.plate_edit_lay).setVisibility(View.VISIBLE);

                Button okBtn = (Button) detailLay.findViewById(R.id.bm_menu_plate_edit_ok_bt);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createResult();
                    }
                });
            } else {
                detailLay.findViewById(R.id.bm_menu_nfc_bt).setOnClickListener(this);
                detailLay.findViewById(R.id.bm_menu_hist_bt).setOnClickListener(this);
                detailLay.findViewById(R.id.bm_menu_select_plate_bt).setOnClickListener(this);
                // A long press opens the multi-select plate picker; returning true consumes the
                // press so the short-click single-select picker does not also open.
                detailLay.findViewById(R.id.bm_menu_select_plate_bt).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        selectPlateMultiple();

                        return true;
                    }
                });
            }
        }

        // Stored before the link rows are built, because setContentItem reads this field rather
        // than the data argument.
        type = data.content.getType();

        // Clears the old bitmap and background and fetches the view again from ivLay, so a refresh
        // starts from an empty header before the new image loads.
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView.setBackground(null);
            mImageView = null;
            mImageView = (ImageView)ivLay.findViewById(R.id.normal_image);
        }
        imageUri = data.content.getImage();
        mImageView.setBackgroundColor(Color.WHITE);
        // A blank image URI shows the default drawable. Otherwise the image loads asynchronously,
        // and the long-press zoom is attached only after a bitmap has loaded; a failed load just
        // makes the view visible and adjusts the header height.
        if (TextUtil.stringIsNullOrBlank(imageUri)) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(R.drawable.content_def_d);
            adjustHeaderHeight();
        } else {
            imageLoader.displayImage(imageUri, mImageView, Options.getThumbNailOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    //NOP
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    mImageView.setVisibility(View.VISIBLE);
                    adjustHeaderHeight();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    ImageView v = (ImageView) view;
                    if (loadedImage != null) {
                        v.setVisibility(View.VISIBLE);
                        adjustHeaderHeight();
                        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                goZoom();
                                return false;
                            }
                        });
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    //NOP
                }
            });
        }
        // The image change button is hidden in picker modes; otherwise it starts goImageSelect,
        // whose upload result is sent through update.
        Button changeImageBt = (Button)ivLay.findViewById(R.id.change_image_bt);
        if (plateEditFlg || selectContentFlg) {
            changeImageBt.setVisibility(View.GONE);
        } else {
            changeImageBt.setVisibility(View.VISIBLE);
            changeImageBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goImageSelect();
                }
            });
        }

        idTv.setText(Integer.toString(data.content.getId()));
        cdateTv.setText(data.content.getCdateLocaled());
        nameTv.setText(data.content.getName());

        // When both dates are blank the period shows the "not set" text; otherwise the two values
        // are joined with a wave dash, so a period with only a start still prints the start
        // followed by the dash and an empty end.
        String termS = data.content.bookmark_ext_data.getStart();
        String termE = data.content.bookmark_ext_data.getEnd();
        String termText = getString(R.string.delivery_period) + " : ";
        if (TextUtil.stringIsNullOrBlank(termS) && TextUtil.stringIsNullOrBlank(termE)) {
            termText += getString(R.string.no_set);
        } else {
            termText += termS + " \u301c " + termE;
        }
        termTv.setText(termText);

        // The code row is hidden when the content has no code.
        if (TextUtil.stringIsNullOrBlank(data.content.getCode())) {
            codeTv.setVisibility(View.GONE);
        } else {
            codeTv.setVisibility(View.VISIBLE);
            codeTv.setText(getString(R.string.code) + " : " + data.content.getCode());
        }

        // The rename button appears only for accounts that can edit and only outside the picker
        // modes; its dialog's OK sends the new name through update.
        ImageButton nameEditBT = (ImageButton)detailLay.findViewById(R.id.name_edit_bt);
        if (AccountUtil.isOnlyBrowse()) {
            nameEditBT.setVisibility(View.GONE);
        } else {
            if (plateEditFlg || selectContentFlg) {
                nameEditBT.setVisibility(View.GONE);
            } else {
                nameEditBT.setVisibility(View.VISIBLE);
                nameEditBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditNameDialog();
                    }
                });
            }
        }

        TextView nameTitleTv = (TextView)detailLay.findViewById(R.id.content_detail_title_tv);
        nameTitleTv.setText(R.string.bookmark_info);

        // Only type "2" gets a preview button; it builds the preview address from contentId, with
        // an extra query parameter in debug builds, and hands it to goSettingBrowser.
        if ("2".equals(type)) {
            detailLay.findViewById(R.id.preview_bt).setVisibility(View.VISIBLE);
            detailLay.findViewById(R.id.preview_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String previewUrl;
                    if (SmartPlateApp.DEBUG_MODE) {
                        previewUrl = "https://app.example/tiles/tiles_prev.php?content=" + contentId + "&atp=Z";
                    } else {
                        previewUrl = "https://app.example/tiles/tiles_prev.php?content=" + contentId;
                    }

                    goSettingBrowser(getString(R.string.preview), previewUrl, true);
                }
            });
        } else {
            detailLay.findViewById(R.id.preview_bt).setVisibility(View.GONE);
        }

        // Hidden by default; the type "0" branch below shows it again with the flag from the first
        // link.
        coopTv.setVisibility(View.GONE);

        // Both containers are emptied here because setDetail runs again on every refresh;
        // setPlateList later refills plateListLay.
        plateListLay = (LinearLayout)detailLay.findViewById(R.id.taglist_lay);
        plateListLay.removeAllViews();

        linkedPlateTitleTv = (TextView)detailLay.findViewById(R.id.links_plate_titile_tv);

        linksLay = (LinearLayout)detailLay.findViewById(R.id.links_lay);
        linksLay.removeAllViews();

        // The links section is built only when the content has links, using one of three layouts:
        // a tile grid for type "2", an embedded web view for type "12", or one row per link for
        // every other type.
        if (detailData.content.getLinks() != null && detailData.content.getLinks().size() > 0) {
            // タイル

            if ("2".equals(type)) {

                View itemView = inflater.inflate(R.layout.content_tiles_grid, null);

                ImageView tileIconIv = null;

                tilesTitleTv = (TextView)itemView.findViewById(R.id.tiles_title_tv);
                bgColorTv = (TextView)itemView.findViewById(R.id.bg_color_tv);
            	hambStatusTv = (TextView)itemView.findViewById(R.id.hamb_status_tv);
	            // The hamburger status row stays hidden even though its text is set below.
	            hambStatusTv.setVisibility(View.GONE);

                FrameLayout tilesHeaderLay = (FrameLayout)itemView.findViewById(R.id.tiles_header_lay);
                ImageView tilesHeaderIv = (ImageView)itemView.findViewById(R.id.tiles_header_iv);
                String bgColor = null;
                boolean isBgColor = false;
                // With no extended data the tile title, background and header views keep their
                // layout defaults.
                if (detailData.content.bookmark_ext_data != null) {
                    if (TextUtil.stringIsNullOrBlank(detailData.content.bookmark_ext_data.getTilesTitle())) {
                        tilesTitleTv.setText(detailData.content.getName());
                    } else {
                        tilesTitleTv.setText(detailData.content.bookmark_ext_data.getTilesTitle());
                    }


                    // Background mode blank shows "-", "0" shows the default-color text, and "1"
                    // shows "#" plus the stored value and paints it, so a stored "FF8800" reads
                    // "#FF8800". A value Color.parseColor rejects throws, is ignored, and leaves
                    // isBgColor false, so the tiles are not tinted; any other mode leaves the text
                    // as the layout has it.
                    String tilesBgMode = detailData.content.bookmark_ext_data.getTilesBgMode();
                    if (TextUtil.stringIsNullOrBlank(tilesBgMode)) {
                        bgColorTv.setText("-");
                    } else {
                        if ("0".equals(tilesBgMode)) {
                            bgColorTv.setText(R.string.color_default);
                        } else if ("1".equals(tilesBgMode)) {
                            bgColor = "#"
                                    + detailData.content.bookmark_ext_data.getTilesBgColor();
                            bgColorTv.setText(bgColor);
                            try {
                                bgColorTv.setBackgroundColor(Color.parseColor(bgColor));
                                isBgColor = true;
                            } catch (Exception e) {
                                //NOP
                            }
                        }
                    }

					// A blank or "0" hamburger flag reads as off, any other value as on.
					if (TextUtil.stringIsNullOrBlank(detailData.content.getUseHamburgerMenu())
							|| "0".equals(detailData.content.getUseHamburgerMenu())) {
						hambStatusTv.setText(R.string.bt_off);
					} else {
						hambStatusTv.setText(R.string.bt_on);
					}

                    // The header image appears only when both the header file name and the content
                    // domain are set; its address is the domain, then "/upload/bookmark/", then
                    // the file name.
                    String tilesHeaderUri = detailData.content.bookmark_ext_data.getTilesHeader();
                    tilesHeaderLay.setVisibility(View.GONE);
                    if (!TextUtil.stringIsNullOrBlank(tilesHeaderUri)) {
                        if (!TextUtil.stringIsNullOrBlank(detailData.content.getDomain())) {
                            if (!TextUtil.stringIsNullOrBlank(tilesHeaderUri)) {
                                tilesHeaderLay.setVisibility(View.VISIBLE);
                                tilesHeaderUri = detailData.content.getDomain() + "/upload/bookmark/" + tilesHeaderUri;
                                Util.setTilesImageView(imageLoader, this, tilesHeaderIv, tilesHeaderUri);
                            }
                        }
                    }
                }

                // The cases have no break until case 1, so a content with N links (1 to 8) shows
                // tile N and falls through every lower tile down to tile 1; with 3 links, tiles 3,
                // 2 and 1 appear. Tile k reads link k-1. Each pair row (1_2, 3_4, 5_6, 7_8) is
                // made visible in its odd case, so with 7 links row 7_8 holds tile 7 alone. A
                // count above 8 matches no case and shows no tiles.
                switch (detailData.content.getLinks().size()) {
                    case 8:
                        itemView.findViewById(R.id.tile_8_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_8_icon_iv);
                        String icon = detailData.content.getLinks().get(7).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_8_name_tv))
                                .setText(detailData.content.getLinks().get(7).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_8_url_tv))
                                .setText(detailData.content.getLinks().get(7).getUrl());
                        // The click and long-click handlers map each tile button id to the same
                        // link index, opening or copying that link's URL.
                        itemView.findViewById(R.id.tile_8_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_8_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_8_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(7).getMarginFlgText(this));
                    case 7:
                        itemView.findViewById(R.id.tile_7_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_7_icon_iv);
                        icon = detailData.content.getLinks().get(6).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_7_name_tv))
                                .setText(detailData.content.getLinks().get(6).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_7_url_tv))
                                .setText(detailData.content.getLinks().get(6).getUrl());
                        itemView.findViewById(R.id.tiles_item_7_8_lay).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.tile_7_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_7_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_7_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(6).getMarginFlgText(this));
                    case 6:
                        itemView.findViewById(R.id.tile_6_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_6_icon_iv);
                        icon = detailData.content.getLinks().get(5).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_6_name_tv))
                                .setText(detailData.content.getLinks().get(5).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_6_url_tv))
                                .setText(detailData.content.getLinks().get(5).getUrl());
                        itemView.findViewById(R.id.tile_6_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_6_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_6_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(5).getMarginFlgText(this));
                    case 5:
                        itemView.findViewById(R.id.tile_5_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_5_icon_iv);
                        icon = detailData.content.getLinks().get(4).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_5_name_tv))
                                .setText(detailData.content.getLinks().get(4).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_5_url_tv))
                                .setText(detailData.content.getLinks().get(4).getUrl());
                        itemView.findViewById(R.id.tiles_item_5_6_lay).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.tile_5_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_5_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_5_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(4).getMarginFlgText(this));
                    case 4:
                        itemView.findViewById(R.id.tile_4_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_4_icon_iv);
                        icon = detailData.content.getLinks().get(3).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_4_name_tv))
                                .setText(detailData.content.getLinks().get(3).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_4_url_tv))
                                .setText(detailData.content.getLinks().get(3).getUrl());
                        itemView.findViewById(R.id.tile_4_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_4_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_4_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(3).getMarginFlgText(this));
                    case 3:
                        itemView.findViewById(R.id.tile_3_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_3_icon_iv);
                        icon = detailData.content.getLinks().get(2).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_3_name_tv))
                                .setText(detailData.content.getLinks().get(2).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_3_url_tv))
                                .setText(detailData.content.getLinks().get(2).getUrl());
                        itemView.findViewById(R.id.tiles_item_3_4_lay).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.tile_3_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_3_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_3_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(2).getMarginFlgText(this));
                    case 2:
                        itemView.findViewById(R.id.tile_2_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_2_icon_iv);
                        icon = detailData.content.getLinks().get(1).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_2_name_tv))
                                .setText(detailData.content.getLinks().get(1).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_2_url_tv))
                                .setText(detailData.content.getLinks().get(1).getUrl());
                        itemView.findViewById(R.id.tile_2_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_2_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_2_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(1).getMarginFlgText(this));
                    case 1:
                        itemView.findViewById(R.id.tile_1_lay).setVisibility(View.VISIBLE);
                        tileIconIv = (ImageView)itemView.findViewById(R.id.tile_1_icon_iv);
                        icon = detailData.content.getLinks().get(0).getIcon();
                        setTilesIcon(tileIconIv,detailData.content.getDomain(),icon);
                        if (isBgColor) {
                            tileIconIv.setBackgroundColor(Color.parseColor(bgColor));
                        }
                        ((TextView)itemView.findViewById(R.id.tile_1_name_tv))
                                .setText(detailData.content.getLinks().get(0).getLinkText());
                        ((TextView)itemView.findViewById(R.id.tile_1_url_tv))
                                .setText(detailData.content.getLinks().get(0).getUrl());
                        itemView.findViewById(R.id.tiles_item_1_2_lay).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.tile_1_bt).setOnClickListener(this);
                        itemView.findViewById(R.id.tile_1_bt).setOnLongClickListener(this);
                        ((TextView)itemView.findViewById(R.id.tile_1_margin_tv))
                                .setText(getText(R.string.tile_margin) + "\uff1a" + detailData.content.getLinks().get(0).getMarginFlgText(this));
                        break;
                }

                linksLay.addView(itemView);

                // Refilled in link order so the indexes used by createEditData and the handlers
                // match the tiles.
                if (linksList.size() != 0) {
                    linksList.clear();
                }

                for (int i = 0; i < detailData.content.getLinks().size(); i++) {
                    linksList.add(detailData.content.getLinks().get(i));
                }

                // リッチ
            } else if ("12".equals(type)){

                // WVに表示
                if (detailData.content.getLinks().size() > 0) {
                    // Only the first link is shown; setWv loads its value as a path under a fixed
                    // base address with caching off.
                    setWv(linksLay);
                }

            } else {
                // 協力者
                if ("0".equals(type)) {
                    // The cooperation flag comes from the first link's additional field: blank or
                    // "0" reads as off, anything else as on.
                    coopTv.setVisibility(View.VISIBLE);
                    String coop = data.content.getLinks().get(0).getAdditional();
                    if (TextUtil.stringIsNullOrBlank(coop) || "0".equals(coop)) {
                        coopTv.setText(getString(R.string.cooperation) + " : " + getString(R.string.bt_off));
                    } else {
                        coopTv.setText(getString(R.string.cooperation) + " : " + getString(R.string.bt_on));
                    }
                }

                if (linksList.size() != 0) {
                    linksList.clear();
                }

                View itemView = null;
                // Each row stores its index i as a view tag, so its listeners look up linksList at
                // tap time and see names filled in later by the content-name lookup.
                for (int i = 0; i < detailData.content.getLinks().size(); i++) {
                    linksList.add(detailData.content.getLinks().get(i));
                    itemView = inflater.inflate(R.layout.content_detail_bookmark_list_row2,null);
                    itemView = setContentItem(itemView,detailData.content.getLinks().get(i),i);
                    linksLay.addView(itemView);
                }

                View dv = inflater.inflate(R.layout.divider,null);
                linksLay.addView(dv);

                // Runs after the rows exist; when any link points at another content, the names
                // are fetched and these rows are rebuilt with them.
                checkContentColon();
            }
        }

        // 編集
        if (plateEditFlg || selectContentFlg || AccountUtil.isOnlyBrowse() || "12".equals(type)) {
            detailLay.findViewById(R.id.content_edit_bt).setVisibility(View.GONE);
            detailLay.findViewById(R.id.content_mode_edit_bt).setVisibility(View.GONE);
            detailLay.findViewById(R.id.content_copy_bt).setVisibility(View.GONE);
        } else {
            detailLay.findViewById(R.id.content_edit_bt).setVisibility(View.VISIBLE);
            detailLay.findViewById(R.id.content_mode_edit_bt).setVisibility(View.VISIBLE);
            detailLay.findViewById(R.id.content_copy_bt).setVisibility(View.VISIBLE);

            detailLay.findViewById(R.id.content_edit_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goEdit();
                }
            });

            detailLay.findViewById(R.id.content_mode_edit_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goModeChange();
                }
            });

            // The copy button is already visible from above; this only adds its click handler when
            // Constants recognizes the type.
            if (Constants.isContentTypeExist(type)) {
                detailLay.findViewById(R.id.content_copy_bt).setVisibility(View.VISIBLE);
                detailLay.findViewById(R.id.content_copy_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyContent();
                    }
                });
            }
        }

        // アナリティクス
        totalCountTv = (AutoSizeTextView)detailLay.findViewById(R.id.total_count_tv);
        dailyCountTv = (AutoSizeTextView)detailLay.findViewById(R.id.daily_count_tv);
        weeklyCountTv = (AutoSizeTextView)detailLay.findViewById(R.id.weekly_count_tv);
        monthlyCountTv = (AutoSizeTextView)detailLay.findViewById(R.id.monthly_count_tv);

        totalCountAndTv = (AutoSizeTextView)detailLay.findViewById(R.id.total_count_and_tv);
        dailyCountAndTv = (AutoSizeTextView)detailLay.findViewById(R.id.daily_count_and_tv);
        weeklyCountAndTv = (AutoSizeTextView)detailLay.findViewById(R.id.weekly_count_and_tv);
        monthlyCountAndTv = (AutoSizeTextView)detailLay.findViewById(R.id.monthly_count_and_tv);

        totalCountIosTv = (AutoSizeTextView)detailLay.findViewById(R.id.total_count_ios_tv);
        dailyCountIosTv = (AutoSizeTextView)detailLay.findViewById(R.id.daily_count_ios_tv);
        weeklyCountIosTv = (AutoSizeTextView)detailLay.findViewById(R.id.weekly_count_ios_tv);
        monthlyCountIosTv = (AutoSizeTextView)detailLay.findViewById(R.id.monthly_count_ios_tv);

        totalCountOthTv = (AutoSizeTextView)detailLay.findViewById(R.id.total_count_oth_tv);
        dailyCountOthTv = (AutoSizeTextView)detailLay.findViewById(R.id.daily_count_oth_tv);
        weeklyCountOthTv = (AutoSizeTextView)detailLay.findViewById(R.id.weekly_count_oth_tv);
        monthlyCountOthTv = (AutoSizeTextView)detailLay.findViewById(R.id.monthly_count_oth_tv);

        totalCountPb = (ProgressBar) detailLay.findViewById(R.id.total_count_pb);
        dailyCountPb = (ProgressBar) detailLay.findViewById(R.id.daily_count_pb);
        weeklyCountPb = (ProgressBar) detailLay.findViewById(R.id.weekly_count_pb);
        monthlyCountPb = (ProgressBar) detailLay.findViewById(R.id.monthly_count_pb);

        // Each analytics card opens the analytics screen only when its count is above zero,
        // passing its own term id: 0 for total, 7 for daily, 2 for weekly and 1 for monthly.
        detailLay.findViewById(R.id.total_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTop == null || aTop.total <= 0) {
                    return;
                }
                goAnalyticsDetail(0);
            }
        });

        detailLay.findViewById(R.id.daily_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTop == null || aTop.daily <= 0) {
                    return;
                }
                goAnalyticsDetail(7);
            }
        });

        detailLay.findViewById(R.id.weekly_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTop == null || aTop.weekly <= 0) {
                    return;
                }
                goAnalyticsDetail(2);
            }
        });

        detailLay.findViewById(R.id.monthly_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTop == null || aTop.monthly <= 0) {
                    return;
                }
                goAnalyticsDetail(1);
            }
        });

        // Started after the count views are looked up, because the response writes into them
        // through setAnalyticsCount.
        getAnalyticsCount();

        // A blank name falls back to the generic detail title, and that same title goes to the
        // toolbar and to the saved history entry.
        String recentTitle = detailData.content.getName();
        if (TextUtil.stringIsNullOrBlank(recentTitle)) {
            recentTitle = getString(R.string.bookmark_detail_title);
        }
        setActionbarName(recentTitle);
        Util.saveHistoryContentOrPlate("1",detailData.content.getId(),null,recentTitle);
    }

    /**
     * Binds one link row. The optional views are hidden first, then shown per type: "13" shows the
     * time view, "14" turns the subtype into days and lists them, and other types map type and
     * subtype to a string resource, hiding the label when the lookup returns 0.
     */
    private View setContentItem(View view, LinksData data, int i) {

        TextView typeTv = (TextView)view.findViewById(R.id.lang_tv);
        typeTv.setVisibility(View.GONE);
        TextView mainTv = (TextView)view.findViewById(R.id.lang_def_tv);
        mainTv.setVisibility(View.GONE);
        TextView weekTv = (TextView)view.findViewById(R.id.week_tv);
        weekTv.setVisibility(View.GONE);
        TextView timeTv = (TextView)view.findViewById(R.id.time_tv);
        timeTv.setVisibility(View.GONE);

        if ("13".equals(type)) {
            TextView st = (TextView)view.findViewById(R.id.sub_type_tv);
            st.setText(R.string.time);
            timeTv.setVisibility(View.VISIBLE);
        } else if ("14".equals(type)) {
            TextView st = (TextView)view.findViewById(R.id.sub_type_tv);
            st.setText(R.string.week);
            int[] w = Util.numberToDays(data.getSubType());
            weekTv.setVisibility(View.VISIBLE);
            weekTv.setText(Util.getDaysText(this, w));
        } else {
            int typeId = Util.getSubTypeTitle(type, data.getSubType());
            if (typeId != 0) {
                TextView st = (TextView)view.findViewById(R.id.sub_type_tv);
                st.setText(typeId);
            } else {
                TextView st = (TextView)view.findViewById(R.id.sub_type_tv);
                st.setVisibility(View.GONE);
            }
        }

        // A referenced content's name appears in brackets, so a name "Menu" reads "  [ Menu ]".
        if (!TextUtil.stringIsNullOrBlank(data.contentColonText)) {
            String text = "  [ "+ data.contentColonText + " ]";
            view.findViewById(R.id.memo_tv).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.memo_tv)).setText(text);
        } else {
            view.findViewById(R.id.memo_tv).setVisibility(View.GONE);
        }

        TextView tv = (TextView)view.findViewById(R.id.url_tv);
        tv.setTag(i);
        tv.setText(data.getUrl());
        // A long press on the URL offers to copy it and the launch icon offers to open it;
        // goBrowserConfirmPre drops blank URLs.
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int i = (Integer)v.getTag();
                copyConfirm(linksList.get(i).getUrl());
                return false;
            }
        });
        final ImageView launchIv = (ImageView)view.findViewById(R.id.launch_iv);
        launchIv.setTag(i);
        launchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int key = (Integer)v.getTag();
                goBrowserConfirmPre(linksList.get(key).getUrl());
            }
        });

        // For type "11" the link text is shown as the name and mapped to a locale label, and the
        // extra marker appears on the first row only.
        if ("11".equals(type)) {
            TextView tvName = (TextView)view.findViewById(R.id.name_tv);
            tvName.setText(data.getLinkText());
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(Util.getLocaleResId(data.getLinkText()));
            if (i== 0) {
                mainTv.setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView)view.findViewById(R.id.name_tv)).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Handles results that other screens leave in static fields, in a set order: label selection,
     * then NFC read data, then one of a detail reload, a switch to a saved content, or a pending
     * plate link.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        // The flag is cleared before use so the label update is sent once.
        if (TempData.isLabelSelectedOk) {
            TempData.isLabelSelectedOk = false;
            updateCategory();
        }


        String readData = TempData.readData;
        String uid = TempData.readUid;
        // NFC read data is cleared before the plate is shown so it is handled once; an empty
        // string means nothing is waiting.
        if (!"".equals(readData)) {
            // NFC読み取りからの場合
            TempData.readData = "";
            TempData.readUid = "";
            showPlateDetail(readData,uid);
        }

        if (RefreshFlags.contentDetail) {
            RefreshFlags.contentDetail = false;
            getDetail();
        } else if (RefreshFlags.contentSaved) {
            RefreshFlags.contentSaved = false;
            // After a save elsewhere the screen switches to the saved content's id and reloads,
            // and the stored id is cleared.
            contentId = TempData.savedContentId;
            TempData.savedContentId = "";
            getDetail();
        } else{
            // Picked plate ids are joined by Util.getSelectedItems and opened in the relation
            // screen when non-blank; the selection map is then reset and the flag ends false.
            if (TempData.isPlateSelectedOk) {
                String plateUrls = Util.getSelectedItems(TempData.selectedPlateIds);
                if (!TextUtil.stringIsNullOrBlank(plateUrls)) {
                    relation(plateUrls);
                }

                TempData.isPlateSelectedOk = true;
                TempData.selectedPlateIds = new HashMap<String, String>();
                TempData.isPlateSelectedOk = false;
            }
        }
    }

    /**
     * Deletes the header image from the disk cache and the memory cache so the reload downloads a
     * fresh copy, then reloads the detail.
     */
    @Override
    public void onRefresh() {

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        if (!TextUtil.stringIsNullOrBlank(imageUri)) {
            File f = imageLoader.getDiscCache().get(imageUri);
            if (f.exists()) {
                f.delete();
            }

            MemoryCacheUtils.removeFromCache(imageUri,imageLoader.getMemoryCache());
        }

        getDetail();
    }

    /**
     * Sends the content through the local broadcast manager under a fixed action, with the data as
     * an extra under the same key; deleteComplete passes null, so that broadcast carries no
     * content.
     */
    private void contentUpdateBroadcast(ContentDetailData data) {
        Intent intent = new Intent();
        intent.setAction("jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION");
        intent.putExtra("jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION", data);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Reapplies the toolbar fade for the restored scroll position.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(mListView.getCurrentScrollY(), false, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The marquee needs single-line text, focus and the selected state; a repeat limit of -1
     * scrolls forever. titleTextView is null when the reflection in findViews failed, and then
     * nothing is set.
     */
    private void setActionbarName(String s) {
        if (titleTextView != null) {
            titleTextView.setText(s);
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setFocusable(true);
            titleTextView.setFocusableInTouchMode(true);
            titleTextView.requestFocus();
            titleTextView.setSingleLine(true);
            titleTextView.setSelected(true);
            titleTextView.setMarqueeRepeatLimit(-1);
        }
    }

    /**
     * Home closes the screen and the delete item asks for confirmation; true is returned for any
     * item, so none is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_delete) {
            showDeleteContentConfirmDialog();
        }

        return true;
    }

    /**
     * Returns if a message dialog is already open, so confirmations do not stack.
     */
    private void showDeleteContentConfirmDialog() {
        if (isMessageDialogShowing()) {
            return;
        }
        mDialog = new MessageDialog(this, getString(R.string.bookmark_delete_title), getString(R.string.bookmark_delete_body), true);
        Button btn = (Button)mDialog.findViewById(R.id.d_ok_btn);
        btn.setText(R.string.delete);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                deleteContent();
            }
        });
        mDialog.show();
    }

    private void deleteContent() {
        showToast("Coming Soon");
    }

    /**
     * Reached from a successful 380 response; shows the success toast and broadcasts with no
     * content attached.
     */
    private void deleteComplete() {
        showToast(R.string.bookmark_delete_success);
        contentUpdateBroadcast(null);
    }

    /**
     * Shown when the detail's type is one Constants does not recognize; setDetail is not reached
     * in that case.
     */
    private void showCantOpenContentDialog() {
        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.dialog_title_cant_open_content));
    }

    /**
     * The toolbar alpha is scrollY divided by mParallaxImageHeight, capped at 1: with a height of
     * 600 px, a scroll of 300 gives 0.5 and 600 or more gives full color. When not dragging, the
     * home button follows the last up/cancel state, shown for DOWN and hidden otherwise; before
     * any such event it is left alone.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int color = getResources().getColor(R.color.sp_gray);
        float alpha = Math.min(1, (float)scrollY / mParallaxImageHeight);
        mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));
        titleTextView.setTextColor(ScrollUtils.getColorWithAlpha(alpha, textColor));

        if (!dragging) {
            if (ss == null) {
                return;
            }

            if (ScrollState.DOWN == ss) {
                showHomeButton();
            } else {
                hideHomeButton();
            }
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Stored for the next onScrollChanged.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ss = scrollState;
    }

    public void setDummyData(ListView listView) {
        setDummyData(listView, 40);
    }

    public void setDummyData(ListView listView, int itemsNum) {
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getDummyData(itemsNum)));
    }

    /**
     * Builds labels "Item 1" through "Item itemsNum"; zero or a negative count gives an empty
     * list.
     */
    public ArrayList<String> getDummyData(int itemsNum) {
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 1; i <= itemsNum; i++) {
            items.add("Item " + i);
        }
        return items;
    }

    /**
     * Sets up the toolbar, reaches the Toolbar's private title view by reflection so its color can
     * fade, and wires the list, pull-to-refresh and item clicks. The fade starts at alpha 0; if
     * the field is missing the exceptions are swallowed and titleTextView stays null.
     */
    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        baseColor = ContextCompat.getColor(this,R.color.sp_gray);
        textColor = ContextCompat.getColor(this,R.color.white);

        try{
            final Field titleField = mToolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            titleTextView = (TextView)titleField.get(mToolbar);
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, baseColor));
            titleTextView.setTextColor(ScrollUtils.getColorWithAlpha(0, textColor));
        } catch (NoSuchFieldException e) {
            //NOP
        } catch (IllegalAccessException e) {
            //NOP
        }

        mImageView = (ImageView)findViewById(R.id.normal_image);
        // Starting fade distance; adjustHeaderHeight adds the status bar height once the header
        // image state is known.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.content_detail_image_min_height);

        mListView = (ObservableListView) findViewById(R.id.list);
        mListView.setScrollViewCallbacks(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        screenWidth = ImageUtils.getScreenWidth(this);

        // Dispatches on the adapter item's class: a link opens the browser confirm, the remaining
        // kinds are ignored in picker modes, plates open their detail, and the add-label entry
        // opens the label picker.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter().getItem(position) instanceof LinksData) {
                    LinksData d = (LinksData)parent.getAdapter().getItem(position);
                    goBrowserConfirmPre(d.getUrl());
                } else {
                    if (plateEditFlg || selectContentFlg) {
                        return;
                    }

                    if (parent.getAdapter().getItem(position) instanceof TagData) {
                        if (plateEditFlg || selectContentFlg) {
                            // NOP
                        } else {
                            TagData d = (TagData) parent.getAdapter().getItem(position);
                            goTagDetail(Integer.toString(d.getId()));
                        }
                    } else if (parent.getAdapter().getItem(position) instanceof TagCommonData) {
                        if (plateEditFlg || selectContentFlg) {
                            // NOP
                        } else {
                            TagCommonData d = (TagCommonData) parent.getAdapter().getItem(position);
                            goTagDetail(Integer.toString(d.getTid()));
                        }
                    } else if (parent.getAdapter().getItem(position) instanceof ContentPlateCommonData) {
                        if (plateEditFlg || selectContentFlg) {
                            // NOP
                        } else {
                            ContentPlateCommonData d = (ContentPlateCommonData) parent.getAdapter().getItem(position);
                            if ("0".equals(d.getLabelId())) {
                                editCategory = "";
                                oldLabelId = "";
                                goSelectLabel();
                            }
                        }
                    }
                }
            }
        });

        inflater = getLayoutInflater();

	    progressBar = (ProgressBar) findViewById(android.R.id.empty);

        setHomeBackButton();
    }

	/**
	 * Missing flags read as false; with no extras at all the activity is finished.
	 */
	private void getIntentInfo(){

        Bundle args = getIntent().getExtras();

        if (args == null) {
            finish();
            return;
        }

        plateEditFlg = args.getBoolean("PLATE_EDIT");
        selectContentFlg = args.getBoolean("SELECT_CONTENT");

        contentId = args.getString("ID");
    }

    /**
     * The swipe spinner stops on every call, but the main progress bar hides only when none of the
     * four tracked requests is running; the content-name lookup is not tracked and hides the bar
     * itself.
     */
    private void refreshComplete() {

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (!isApiRunning(apiTag) &&
                !isApiRunning(apiLabel) &&
                !isApiRunning(apiBookmark) &&
                !isApiRunning(apiAnalyticsTop)
                ) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offline or already running ends the refresh without a request, and with no plate ids the
     * list is reset locally. Otherwise at most the first six ids are sent: eight ids send the
     * first six, three ids send all three. If six plates come back, setPlateList shows five and
     * the More button.
     */
    private void getDetailTagList() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

            refreshComplete();
            return;
        }

        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }

        if (tagIds == null || tagIds.size() == 0) {
            tagDataList = new ArrayList<TagData>();
            listInvalidate();
        } else {
            progressBar.setVisibility(View.VISIBLE);

            ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
            if (tagIds.size() >= 6) {
                // only the first six plate ids are requested
                List<String> tids = new ArrayList<String>();
                for (int i = 0; i < 6; i++) {
                    tids.add(tagIds.get(i));
                }
                String tid = Util.listToText(tids);
                params.setDataTagGet("", "", tid,"", "", "", "", "", "");
            } else {
                String tid = Util.listToText(tagIds);
                params.setDataTagGet("", "", tid,"", "", "", "", "", "");
            }

            // Request code 200 routes the response to the tag branch of callback.
            apiTag = new ApiTag(this, 200, this,200,params);
            apiTag.execute();
        }
    }

    /**
     * Fetches the content's labels; the response rebuilds the chips and only then starts the plate
     * fetch, so the plate list waits for the labels.
     */
    private void getDetailLabelList() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }

        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
        params.setDataLabelGet(contentId,"2");

        apiLabel = new ApiLabel(this, 410, this,410,params);
        apiLabel.execute();
    }

    /**
     * Does nothing in picker modes; passes the content's name and id with the chosen term.
     */
    private void goAnalyticsDetail(int termId) {
        if (!plateEditFlg && !selectContentFlg) {
            Intent intent = new Intent(this, AnalyticsTopActivity.class);
            intent.putExtra("TYPE", "1");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ANALYTICS_TERM_ID", termId);
            intent.putExtra("SEARCH_TYPE", 0);
            intent.putExtra("NAME", detailData.content.getName());
            intent.putExtra("ID", String.valueOf(detailData.content.getId()));
            startActivity(intent);
        }
    }

    /**
     * Hidden in picker modes and for browse-only accounts. Offline, any earlier counts are redrawn
     * and a toast shown; otherwise the four totals are swapped for spinners until the 101
     * response. The per-platform views keep their old text until then.
     */
    private void getAnalyticsCount() {
        if (plateEditFlg || selectContentFlg || AccountUtil.isOnlyBrowse()) {
            detailLay.findViewById(R.id.analytics_lay).setVisibility(View.GONE);
            return;
        } else {
            detailLay.findViewById(R.id.analytics_lay).setVisibility(View.VISIBLE);

            if (!NetworkUtil.isNetworkConnected(this)) {
                if (aTop != null) {
                    setAnalyticsCount();
                }
                Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }

            totalCountTv.setVisibility(View.INVISIBLE);
            dailyCountTv.setVisibility(View.INVISIBLE);
            weeklyCountTv.setVisibility(View.INVISIBLE);
            monthlyCountTv.setVisibility(View.INVISIBLE);

            totalCountPb.setVisibility(View.VISIBLE);
            dailyCountPb.setVisibility(View.VISIBLE);
            weeklyCountPb.setVisibility(View.VISIBLE);
            monthlyCountPb.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.VISIBLE);
        }

        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
        params.setDataAnalyticsContentDetail(String.valueOf(detailData.content.getId()),"","","","",null);

        apiAnalyticsTop = new ApiAnalytics(this, 101, this, 101, params);
        apiAnalyticsTop.execute();
    }

    /**
     * Reads aTop into local counts; index 0, 1 and 2 of each details list go to the And, Ios and
     * Oth views, and a list with fewer than three entries leaves that breakdown at 0. A null aTop
     * throws inside the try and leaves every count at 0. Numbers are grouped for the default
     * locale, so 12345 shows as "12,345" in an English locale.
     */
    private void setAnalyticsCount() {
        // counts stay 0 when the analytics data is missing or incomplete
        int total = 0, totalAnd = 0, totalIos = 0, totalOth = 0;
        int daily = 0, dailyAnd = 0, dailyIos = 0, dailyOth = 0;
        int weekly = 0, weeklyAnd = 0, weeklyIos = 0, weeklyOth = 0;
        int monthly = 0, monthlyAnd = 0, monthlyIos = 0, monthlyOth = 0;

        try {
            total = aTop.total;
            if (aTop.total_details != null && aTop.total_details.size() >= 3) {
                totalAnd = aTop.total_details.get(0).count;
                totalIos = aTop.total_details.get(1).count;
                totalOth = aTop.total_details.get(2).count;
            }

            daily = aTop.daily;
            if (aTop.daily_details != null && aTop.daily_details.size() >= 3) {
                dailyAnd = aTop.daily_details.get(0).count;
                dailyIos = aTop.daily_details.get(1).count;
                dailyOth = aTop.daily_details.get(2).count;
            }

            weekly = aTop.weekly;
            if (aTop.weekly_details != null && aTop.weekly_details.size() >= 3) {
                weeklyAnd = aTop.weekly_details.get(0).count;
                weeklyIos = aTop.weekly_details.get(1).count;
                weeklyOth = aTop.weekly_details.get(2).count;
            }

            monthly = aTop.monthly;
            if (aTop.monthly_details != null && aTop.monthly_details.size() >= 3) {
                monthlyAnd = aTop.monthly_details.get(0).count;
                monthlyIos = aTop.monthly_details.get(1).count;
                monthlyOth = aTop.monthly_details.get(2).count;
            }
        } catch (Exception e) {
            //NOP
        }

        totalCountPb.setVisibility(View.INVISIBLE);
        dailyCountPb.setVisibility(View.INVISIBLE);
        weeklyCountPb.setVisibility(View.INVISIBLE);
        monthlyCountPb.setVisibility(View.INVISIBLE);

        totalCountTv.setVisibility(View.VISIBLE);
        dailyCountTv.setVisibility(View.VISIBLE);
        weeklyCountTv.setVisibility(View.VISIBLE);
        monthlyCountTv.setVisibility(View.VISIBLE);

        NumberFormat nf = NumberFormat.getNumberInstance();
        totalCountTv.setText(String.valueOf(nf.format(total)));
        dailyCountTv.setText(String.valueOf(nf.format(daily)));
        weeklyCountTv.setText(String.valueOf(nf.format(weekly)));
        monthlyCountTv.setText(String.valueOf(nf.format(monthly)));

        totalCountAndTv.setText(String.valueOf(nf.format(totalAnd)));
        dailyCountAndTv.setText(String.valueOf(nf.format(dailyAnd)));
        weeklyCountAndTv.setText(String.valueOf(nf.format(weeklyAnd)));
        monthlyCountAndTv.setText(String.valueOf(nf.format(monthlyAnd)));

        totalCountIosTv.setText(String.valueOf(nf.format(totalIos)));
        dailyCountIosTv.setText(String.valueOf(nf.format(dailyIos)));
        weeklyCountIosTv.setText(String.valueOf(nf.format(weeklyIos)));
        monthlyCountIosTv.setText(String.valueOf(nf.format(monthlyIos)));

        totalCountOthTv.setText(String.valueOf(nf.format(totalOth)));
        dailyCountOthTv.setText(String.valueOf(nf.format(dailyOth)));
        weeklyCountOthTv.setText(String.valueOf(nf.format(weeklyOth)));
        monthlyCountOthTv.setText(String.valueOf(nf.format(monthlyOth)));
    }

    /**
     * Responses from the activity's own requests land here, told apart by request code. In each
     * branch status "0" is success, "307" leads to loginRequired, and any other code shows the
     * server message with that code.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object object) {

        if (requestCode == 350) {
            // A null response means no data came back; returning here also skips the
            // refreshComplete call at the end of this method.
            if (object == null) {
                showErrorDialog(getString(R.string.network_error), "100", requestCode);
                return;
            }

            if (object instanceof ContentDetailData) {

                ContentDetailData data = (ContentDetailData)object;

                try {
                    String errCode = Integer.toString(data.status.getCode());
                    if ("0".equals(errCode)) {
                        // Stored before the type check because setDetail and the later handlers
                        // read this field rather than the local variable.
                        detailData = data;
                        if (!Constants.isContentTypeExist(detailData.content.getType())) {
                            // タイプが不明な場合
                            showCantOpenContentDialog();
                            return;
                        }

                        // The broadcast follows setDetail so listeners get the edited data. tagIds
                        // is stored before the label fetch because the plate fetch, started from
                        // the label response, reads it.
                        setDetail(detailData);
                        if (contentUpdateFlg) {
                            contentUpdateFlg = false;
                            contentUpdateBroadcast(detailData);
                        }
                        tagIds = data.content.getTag_ids();

                        getDetailLabelList();

                    } else if ("307".equals(errCode)) {
                        loginRequired();
                    } else {
                        String message = data.status.getMessage();
                        showErrorDialog(message,errCode,requestCode);
                    }
                } catch (Exception e) {
                    // Any exception while handling a success response, such as a missing field,
                    // shows a generic error with code 21101.
                    showErrorDialog(getString(R.string.error_get_data),
                            Integer.toString(21101), requestCode);
                }

            } else if (object instanceof ErrorData) {
                ErrorData errData = (ErrorData)object;
                showErrorDialog(errData.getMessage(), Integer.toString(errData.getCode()),requestCode);
            }
        } else if (requestCode == 200) {

            // Cleared first so isApiRunning sees the tag request as finished even on the early
            // return.
            apiTag = null;

            if (object == null) {
                showErrorDialog(getString(R.string.network_error), "100", requestCode);
                return;
            }

            if (object instanceof TagGetData) {

                TagGetData data = (TagGetData)object;

                try {
                    String errCode = Integer.toString(data.status.getCode());
                    if ("0".equals(errCode)) {

                        // With no plates an info message is shown and setPlateList is not called.
                        if (data.tags == null || data.tags.size() == 0) {
                            showMessage(getString(R.string.dialog_title_info), getString(R.string.tag_list_no_item_body));
                        } else{
                            tagDataList = data.tags;
                            setPlateList();
                        }
                    } else if ("307".equals(errCode)) {
                        loginRequired();
                    } else {
                        String message = data.status.getMessage();
                        showErrorDialog(message,errCode,requestCode);
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.error_get_data),
                            Integer.toString(21101), requestCode);
                }

            } else if (object instanceof ErrorData) {
                ErrorData errData = (ErrorData)object;
                showErrorDialog(errData.getMessage(), Integer.toString(errData.getCode()),requestCode);
            }
        } else if (requestCode == 410) {
            apiLabel = null;
            if (object == null) {
                showErrorDialog(getString(R.string.network_error), "100", requestCode);
                return;
            }
            if (object instanceof LabelGetData) {

                LabelGetData data = (LabelGetData) object;

                String codeStr = Integer.toString(data.status.getCode());
                if ("0".equals(codeStr)) {

                    // The chips and their parallel list are rebuilt from scratch: label entries
                    // get kind 0 and their server id, and the add entry gets kind 3 and id "0" and
                    // is appended last.
                    cpCommonDataList = new ArrayList<ContentPlateCommonData>();

                    if (tagGroup != null) {
                        tagGroup.removeAll();
                    }

                    if (data.label_data != null && data.label_data.size() != 0) {
                        labelDataList = data.label_data;

                        if (labelDataList != null) {
                            if (labelDataList.size() != 0) {
                                for (int i = 0; i < labelDataList.size(); i++) {
                                    ContentPlateCommonData d = new ContentPlateCommonData();
                                    d.setKind(0);
                                    d.setLabel(labelDataList.get(i).getLabelsText());
                                    d.setLabelId(String.valueOf((labelDataList.get(i).id)));
                                    cpCommonDataList.add(d);

                                    // Each chip is built from the label text in the same order its
                                    // entry was added to cpCommonDataList, keeping positions
                                    // aligned.
                                    Tag tag = Util.getDefaultTag(this, labelDataList.get(i).getLabelsText());
                                    tagGroup.addTag(tag);
                                }
                            }
                        }
                    }

                    // The add entry is offered only where the chip listeners accept taps: outside
                    // picker modes and for accounts that can edit.
                    if (!plateEditFlg && !selectContentFlg && !AccountUtil.isOnlyBrowse()) {
                        ContentPlateCommonData d = new ContentPlateCommonData();
                        d.setKind(3);
                        d.setLabel(getString(R.string.category_add));
                        d.setLabelId("0");
                        cpCommonDataList.add(d);

                        Tag tag = Util.getDefaultTag(this, " + ");
                        tagGroup.addTag(tag);
                    }

                    getDetailTagList();

                } else if ("307".equals(codeStr)) {
                    loginRequired();
                } else {
                    String message = data.status.getMessage();
                    showErrorDialog(message, codeStr, requestCode);
                }

            }
        } else if (requestCode == 360) {

            apiBookmark = null;

            if (object == null) {
                showErrorDialog(getString(R.string.network_error), "100", requestCode);
                return;
            }

            if (object instanceof BookmarkPutData) {

                BookmarkPutData data = (BookmarkPutData)object;

                try {
                    String errCode = Integer.toString(data.status.getCode());
                    if ("0".equals(errCode)) {
                        // Clears the pending name and category, reloads the detail, and marks the
                        // content as edited. contentUpdateFlg is read only when the reload's
                        // response arrives, which is where the broadcast is sent.
                        editName = "";
                        editCategory = "";
                        getDetail();

                        contentUpdateFlg = true;
                        Util.addCurrentEditContents(String.valueOf(contentId));
                        showToast(R.string.content_edit_complete);
                    } else if ("307".equals(errCode)) {
                        loginRequired();
                    } else {
                        String message = data.status.getMessage();
                        showErrorDialog(message,errCode,requestCode);
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.error_get_data),
                            Integer.toString(21102), requestCode);
                }

            } else if (object instanceof ErrorData) {
                ErrorData errData = (ErrorData)object;
                showErrorDialog(errData.getMessage(), Integer.toString(errData.getCode()),requestCode);
            }
        } else if (requestCode == 380) {

            // Shares apiBookmark with the detail fetch and the update; a success toasts and
            // broadcasts, and an exception reports code 21103.
            apiBookmark = null;

            if (object == null) {
                showErrorDialog(getString(R.string.network_error), "100",requestCode);
                return;
            }

            if (object instanceof ContentDeleteData) {

                ContentDeleteData data = (ContentDeleteData)object;

                try {

                    String errCode = Integer.toString(data.status.getCode());

                    if ("0".equals(errCode)) {

                        // 完了
                        deleteComplete();

                    } else if ("307".equals(errCode)) {
                        loginRequired();
                    } else {
                        String message = data.status.getMessage();
                        showErrorDialog(message,errCode,requestCode);
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.error_get_data),
                            Integer.toString(21103), requestCode);
                }

            } else if (object instanceof ErrorData) {
                ErrorData errData = (ErrorData)object;
                showErrorDialog(errData.getMessage(), Integer.toString(errData.getCode()),requestCode);
            }
        } else if (requestCode == 101) {
            // Counts are drawn for a null, AnalyticsTopData or ErrorData response; on failure they
            // show the previous aTop or zeros, and a non-zero status leaves aTop unchanged.
            if (object == null) {
                setAnalyticsCount();
                showErrorDialog(getString(R.string.network_error), "100",requestCode);
            } else if (object instanceof AnalyticsTopData) {
                AnalyticsTopData data = (AnalyticsTopData) object;
                try {
                    String codeStr = Integer.toString(data.status.getCode());
                    if ("0".equals(codeStr)) {
                        aTop = data.analytics;
                    } else if ("307".equals(codeStr)) {
                        loginRequired();
                    } else {
                        String message = data.status.getMessage();
                        showErrorDialog(message, codeStr, requestCode);
                    }
                } catch (Exception e) {
                    MAAMLog.print(SmartPlateApp.DEBUG_MODE,"Analytics Error");
                }
                setAnalyticsCount();
            } else if (object instanceof ErrorData) {
                setAnalyticsCount();
                ErrorData errData = (ErrorData) object;
                showErrorDialog(errData.getMessage(), Integer.toString(errData.getCode()), requestCode);
            }
        }


        // This runs for every request code, so the swipe spinner always stops. The progress bar
        // hides only once no API is still running.
        refreshComplete();

    }

    /**
     * Plate-row overload: the plate id is stored as a string tag so a tap opens that plate's
     * detail, except in picker modes.
     */
    private View setContentItem(View view, TagData data, final int i) {
        TextView plateName = (TextView) view.findViewById(R.id.name_tv);
        TextView plateTag = (TextView) view.findViewById(R.id.tag_tv);
        TextView id = (TextView) view.findViewById(R.id.id_tv);

        plateName.setText(data.getName());
        plateTag.setText(data.getTag());
        id.setText(String.valueOf(data.getId()));

        LinearLayout lay = (LinearLayout) view.findViewById(R.id.tag_item_lay);
        lay.setTag(Integer.toString(data.getId()));
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plateEditFlg || selectContentFlg) {
                    // NOP
                } else {
                    goTagDetail((String) v.getTag());
                }
            }
        });

        return view;
    }

    /**
     * Opens the plate detail with NEW_TASK and CLEAR_TOP.
     */
    private void goTagDetail(String id) {
        Intent goPlateDetailIntent = new Intent(this, TagDetailActivity.class);
        goPlateDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goPlateDetailIntent.putExtra("ID",id);
        startActivity(goPlateDetailIntent);
    }
    
    /**
     * Adds a row for each of the first five plates; reaching a sixth shows the More button, which
     * opens the full plate list dialog, and stops. plateListLay is cleared in setDetail, which in
     * the load chain runs before each call here.
     */
    private void setPlateList() {
        if (tagDataList == null || tagDataList.size() == 0) {

            linkedPlateTitleTv.setText(R.string.no_linked_plates);

        } else {
            View view;

            Button moreBt = (Button)detailLay.findViewById(R.id.more_bt);

            for (int i = 0;i < tagDataList.size(); i++) {
                if (i >= 5) {
                    moreBt.setVisibility(View.VISIBLE);
                    moreBt.setOnClickListener(this);
                    return;
                } else {
                    view = inflater.inflate(R.layout.taglist_row_content_detail, null);
                    view = setContentItem(view, tagDataList.get(i), i);

                    plateListLay.addView(view);
                }
            }
        }
    }

    /**
     * Plate-edit mode without SELECT_CONTENT returns an empty URL; otherwise the URL is "content:"
     * plus the id, so id 42 gives "content:42".
     */
    private void createResult() {
        if (plateEditFlg && !selectContentFlg) {
            returnResult("", detailData.content.getName());
            return;
        }
        returnResult("content:" + contentId, detailData.content.getName());
    }

    /**
     * Returns ID, NAME and URL with RESULT_OK and closes the screen.
     */
    private void returnResult(String url, String name) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ID", Integer.toString(detailData.content.getId()));
        bundle.putString("NAME", name);
        bundle.putString("URL", url);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends this content's edit data with its real id, image name and domain, flagged as a mode
     * change from the current type.
     */
    private void goModeChange() {
        ContentEditData editContentData = createEditData();
        editContentData.contentId = Integer.parseInt(contentId);
        Intent intent = new Intent(this, BookmarkAddSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CONTENT_EDIT_DATA", editContentData);
        intent.putExtra("IMAGE_PATH",editContentData.contentImageUriOrigin);
        intent.putExtra("TILES_ICON_DOMAIN",editContentData.domain);
        intent.putExtra("IS_MODE_CHANGE",true);
        intent.putExtra("PREV_TYPE",type);
        startActivity(intent);
    }

    /**
     * A copy carries content id 0, so the confirm screen receives CONTENT_ID "0" together with the
     * name plus the copy suffix; the type picks the matching copy method.
     */
    private  void copyContent() {
        ContentEditData editContentData = createEditData();
        editContentData.contentId = 0;

        Intent intent = null;
        if ("0".equals(type)) {
            copyNormalData(editContentData);
        } else if ("1".equals(type)) {
            copySwitchData(editContentData);
        } else if ("2".equals(type)) {
            intent = new Intent(this, BookmarkAddTilesActivity.class);
            copyTilesData(editContentData);
        } else if ("3".equals(type)) {
            copyRandomData(editContentData);
        } else if ("4".equals(type)) {
            copyRotationData(editContentData);
        } else if ("11".equals(type)) {
            copyLanguageData(editContentData);
        } else if ("13".equals(type)) {
            copyTimeData(editContentData);
        } else if ("14".equals(type)) {
            copyWeekData(editContentData);
        } else if ("16".equals(type)) {
            copyOwnerData(editContentData);

        } else {
            intent.putExtra("CONTENT_EDIT_DATA", editContentData);
        }
    }

    /**
     * Passes the tile fields and the per-tile arrays from createEditData; the icons array is
     * copied into a fresh array of the same length before being sent.
     */
    private void copyTilesData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "2");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("TILE_TITLE", editData.tilesTitle);
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("TILE_BG_MODE", editData.tilesBgMode);
        intent.putExtra("TILE_BG_COLOR", editData.tilesBgColor);
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("TMEMOS_ARRAY",editData.contentColonText);
        intent.putExtra("TILES_HEADER_IMAGE",editData.tilesHeader);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        String[] ta = new String[editData.contentTilesIcons.length];
        for (int i = 0; i < editData.contentTilesIcons.length; i++) {
            ta[i] = editData.contentTilesIcons[i];
        }
        intent.putExtra("TILES_ICON_ARRAY", ta);
        intent.putExtra("TITLES_ARRAY", editData.contentTilesLinkTexts);
        intent.putExtra("TILES_MARGIN_ARRAY", editData.contentTilesMargins);
        intent.putExtra("TILES_BG_COLOR_ARRAY", editData.contentTilesBGColors);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * Titles are generated rather than copied: three URLs give the random label followed by " 1",
     * " 2" and " 3".
     */
    private void copyRandomData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "3");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("TMEMOS_ARRAY",editData.contentColonText);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        String[] ta = new String[editData.contentUrls.length];
        for (int i = 0; i < editData.contentUrls.length; i++) {
            ta[i] = getString(R.string.random) + " " + (i + 1);
        }
        intent.putExtra("TITLES_ARRAY", ta);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * Built like the random copy but with the rotation label, so the second URL is titled with
     * that label plus " 2".
     */
    private void copyRotationData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "4");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("TMEMOS_ARRAY",editData.contentColonText);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        String[] ta = new String[editData.contentUrls.length];
        for (int i = 0; i < editData.contentUrls.length; i++) {
            ta[i] = getString(R.string.rotation) + " " + (i + 1);
        }
        intent.putExtra("TITLES_ARRAY", ta);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * Sends the locales collected in createEditData alongside the URLs, in the same order.
     */
    private void copyLanguageData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "11");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        intent.putExtra("LOCALES_ARRAY", editData.langLocs);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * Sends the link texts from createEditData as the titles.
     */
    private void copyOwnerData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "16");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        intent.putExtra("TITLES_ARRAY", editData.contentTilesLinkTexts);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * Each link's subtype is turned into days and joined with commas, one string per link, for
     * WEEKLY_ARRAY; subType is filled in createEditData's general branch, which type "14" takes.
     */
    private void copyWeekData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "14");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        String[] wa = new String[editData.subType.length];
        for (int i = 0; i < editData.subType.length; i++) {
            String w = Util.getDaysComma(Util.numberToDays(editData.subType[i]));
            wa[i] = w;
        }
        intent.putExtra("WEEKLY_ARRAY", wa);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * Unlike the other copies, the cooperation flag is taken from the content, the first link's
     * additional field, rather than set to "0".
     */
    private void copyNormalData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "0");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", editData.coop);
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        intent.putExtra("TITLES_ARRAY", editData.contentTilesLinkTexts);

        startActivityForResult(intent,REQ_CODE_CONFIRM);
    }

    /**
     * contentUrls here is the three-slot array that createEditData builds for type "1".
     */
    private void copySwitchData(ContentEditData editData) {
        Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
        intent.putExtra("TYPE", "1");
        intent.putExtra("IMAGE_URI", imageId);
        intent.putExtra("IMAGE_PATH", editData.contentImageUriOrigin);
        intent.putExtra("START_DATE_TIME", editData.start);
        intent.putExtra("END_DATE_TIME", editData.end);
        intent.putExtra("CODE", editData.code);
        intent.putExtra("GPS_SERVICE", editData.gps);
        intent.putExtra("COOP_FLG", "0");
        intent.putExtra("HAMBURGER_MENU", "0");
        intent.putExtra("TILES_ICON_DOMAIN", editData.domain);
        intent.putExtra("CONTENT_ID", String.valueOf(editData.contentId));
        intent.putExtra("NAME", editData.contentName + getString(R.string.copy_txt));
        intent.putExtra("LABEL_ID_ARRAY", editData.labelIds);
        intent.putExtra("LABEL_ARRAY", editData.labelTexts);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("CONTENT_URL_ARRAY", editData.contentUrls);
        intent.putExtra("TITLES_ARRAY", editData.contentTilesLinkTexts);

        startActivityForResult(intent, REQ_CODE_CONFIRM);
    }

    private void copyTimeData(ContentEditData editData) {
    }

    /**
     * Picks the editor by type; the "13" and "14" editors are offered only in debug mode, and a
     * type with no editor shows a toast instead.
     */
    private void goEdit() {
        ContentEditData editContentData = createEditData();

        Intent intent = null;
        if ("0".equals(type)) {
            intent = new Intent(this, BookmarkAddActivity.class);
        } else if ("1".equals(type)) {
            intent = new Intent(this, BookmarkAddDevicesActivity.class);
        } else if ("2".equals(type)) {
            intent = new Intent(this, BookmarkAddTilesActivity.class);
        } else if ("3".equals(type)) {
            intent = new Intent(this, BookmarkAddRandomActivity.class);
        } else if ("4".equals(type)) {
            intent = new Intent(this, BookmarkAddRotationActivity.class);
        } else if ("11".equals(type)) {
            intent = new Intent(this, BookmarkAddLanguageActivity.class);
        }  else if (SmartPlateApp.DEBUG_MODE&&"13".equals(type)) {
            intent = new Intent(this, BookmarkAddTimeActivity.class);
        }  else if (SmartPlateApp.DEBUG_MODE&&"14".equals(type)) {
            intent = new Intent(this, BookmarkAddWeekActivity.class);
        }  else if ("16".equals(type)) {
            intent = new Intent(this, BookmarkAddOwnerActivity.class);
        }

        if (intent == null) {
            // 編集不可能な場合はトースト
            showToast(R.string.uneditable_content);
            return;
        } else {
            intent.putExtra("CONTENT_EDIT_DATA", editContentData);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Strips a fixed media host prefix to leave the stored image path; a URI with another prefix
     * comes back whole, and a null URI gives "".
     */
    private String getImageOrignUri() {
        String imageName = "";
        if (imageUri != null) {
            imageName = imageUri.replace("http://media.example/upload/bookmark/", "");
        }
        return imageName;
    }

    /**
     * Snapshots the screen into edit data: the name from the displayed text, content fields from
     * detailData, link arrays from linksList and labels from labelDataList. Every link array is
     * sized to the link count, except contentUrls for type "1".
     */
    private ContentEditData createEditData() {
        ContentEditData editContentData = new ContentEditData();
        editContentData.contentId = Integer.parseInt(contentId);
        editContentData.contentType = type;
        editContentData.contentName = nameTv.getText().toString();
        editContentData.contentImageUriOrigin = getImageOrignUri();

        editContentData.gps = detailData.content.getGps();
        editContentData.code = detailData.content.getCode();
        editContentData.start = detailData.content.bookmark_ext_data.getStart();
        editContentData.end = detailData.content.bookmark_ext_data.getEnd();

        if (detailData.content.bookmark_ext_data != null) {
            editContentData.tilesTitle = detailData.content.bookmark_ext_data.getTilesTitle();
            editContentData.tilesBgMode = detailData.content.bookmark_ext_data.getTilesBgMode();
            editContentData.tilesBgColor = detailData.content.bookmark_ext_data.getTilesBgColor();
            editContentData.tilesHeader = detailData.content.bookmark_ext_data.getTilesHeader();
        }
        editContentData.contentImageUri = imageUri;

        editContentData.contentUrls = new String[linksList.size()];
        editContentData.contentTilesIcons = new String[linksList.size()];
        editContentData.contentTilesLinkTexts = new String[linksList.size()];
        editContentData.contentTilesMargins = new String[linksList.size()];
        editContentData.contentTilesBGColors = new String[linksList.size()];
        editContentData.langLocs = new String[linksList.size()];
        editContentData.contentColonText = new String[linksList.size()];
        editContentData.subType = new String[linksList.size()];
        editContentData.startTime = new String[linksList.size()];
        editContentData.endTime = new String[linksList.size()];

        // Type "1" uses three fixed slots picked by subtype "1", "2" and "9"; a missing subtype
        // leaves its slot "", and links with other subtypes are dropped.
        if ("1".equals(type)) {
            editContentData.contentUrls = new String[3];
            editContentData.contentUrls[0] = "";
            editContentData.contentUrls[1] = "";
            editContentData.contentUrls[2] = "";

            LinksData d;
            for (int i = 0; i < linksList.size(); i++) {
                d = linksList.get(i);
                if ("1".equals(d.getSubType())) {
                    editContentData.contentUrls[0] = d.getUrl();
                } else if ("2".equals(d.getSubType())) {
                    editContentData.contentUrls[1] = d.getUrl();
                } else if ("9".equals(d.getSubType())) {
                    editContentData.contentUrls[2] = d.getUrl();
                }
            }

        } else if ("11".equals(type)) {
            LinksData d;
            for (int i = 0; i < linksList.size(); i++) {
                d = linksList.get(i);

                editContentData.contentUrls[i] = d.getUrl();
                editContentData.langLocs[i] = d.getLinkText();
            }
        } else {

            if ("0".equals(type) && linksList.size() != 0) {
                editContentData.coop = linksList.get(0).getAdditional();
            }

	        if ("2".equals(type)) {
		        editContentData.hamb = detailData.content.getUseHamburgerMenu();
	        }
            editContentData.domain = detailData.content.getDomain();

            LinksData d;
            for (int i = 0; i < linksList.size(); i++) {
                d = linksList.get(i);
                editContentData.contentUrls[i] = d.getUrl();
                if ("2".equals(type)) {
                    editContentData.contentTilesIcons[i] = d.getIcon();
                    editContentData.contentTilesLinkTexts[i] = d.getLinkText();
                    editContentData.contentTilesMargins[i] = d.getMarginFlg();
                    editContentData.contentTilesBGColors[i] = d.getTileBg();

                    // Tile text combines link text and referenced name: "Shop" with "Menu" becomes
                    // "Shop\n[ Menu ]", "Menu" alone becomes "[ Menu ]", and neither leaves the
                    // entry null.
                    if (!TextUtil.stringIsNullOrBlank(d.getLinkText())) {
                        editContentData.contentColonText[i] = d.getLinkText();
                        if (!TextUtil.stringIsNullOrBlank(d.contentColonText)) {
                            editContentData.contentColonText[i] += "\n[ " + d.contentColonText + " ]";
                        }
                    } else if (!TextUtil.stringIsNullOrBlank(d.contentColonText)) {
                        editContentData.contentColonText[i] = "[ " + d.contentColonText + " ]";
                    }

                } else {
                    editContentData.contentTilesIcons[i] = "";

                    // Non-tile links use the referenced content name as their link text; without
                    // one both entries become "".
                    if (!TextUtil.stringIsNullOrBlank(d.contentColonText)) {
                        editContentData.contentTilesLinkTexts[i] = d.contentColonText;
                        editContentData.contentColonText[i] = "[ " + d.contentColonText + " ]";
                    } else {
                        editContentData.contentTilesLinkTexts[i] = "";
                        editContentData.contentColonText[i] = "";
                    }

                    editContentData.subType[i] = d.getSubType();
                    editContentData.startTime[i] = d.getStartTime();
                    editContentData.endTime[i] = d.getEndTime();
                }
            }
        }

        // With no labels the label arrays stay unset.
        if (labelDataList != null && labelDataList.size() > 0) {
            editContentData.labelIds = new String[labelDataList.size()];
            editContentData.labelTexts = new String[labelDataList.size()];

            LabelGetUnitData d;
            for (int i = 0; i < labelDataList.size(); i++) {
                d = labelDataList.get(i);
                editContentData.labelIds[i] =  String.valueOf(d.id);
                editContentData.labelTexts[i] = d.getLabelsText();
            }
        }

        return editContentData;
    }

    /**
     * Blurs the current screen first, then opens the zoom screen with transitions turned off in
     * both directions.
     */
    private void goZoom() {
        if (!TextUtil.stringIsNullOrBlank(imageUri)) {
            BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {

                @Override
                public void onBlurComplete() {
                    Intent i = new Intent(ContentDetailActivity.this, ZoomImageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("IMAGE_URL",imageUri);
                    startActivity(i);
                    overridePendingTransition(0,0);
                }
            });
        }
    }

    /**
     * The fade distance becomes the header minimum height plus the status bar height, e.g. 600 +
     * 72 = 672 px.
     */
    private void adjustHeaderHeight() {
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.content_detail_image_min_height) + getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        getResources().getDimensionPixelSize(R.dimen.content_detail_image_min_height);
    }

	/**
	 * Releases the header drawable; a null view throws and is ignored.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
        try {
            mImageView.setImageDrawable(null);
        } catch (Exception e) {
            //NOP
        }
	}

	/**
	 * A blank or non-numeric type returns false and leaves the view as is; a number under 1000
	 * gets the gray tint and 1000 or more clears it, so "5" is tinted and "1200" is not.
	 */
	private boolean checkDefaultIcon(ImageView iv, String type) {
		if (TextUtil.stringIsNullOrBlank(type)) {
			return false;
		}

		try {
			int t = Integer.parseInt(type);

			if (t < 1000) {
				iv.setColorFilter(ContextCompat.getColor(this, R.color.gray_on));
			} else {
				iv.setColorFilter(null);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

    /**
     * Kept so a second rename dialog is not opened while one is showing.
     */
    private EditNameDialog enDialog;

    /**
     * Prefilled with the displayed name; OK stores the entered name in editName and sends it
     * through update.
     */
    private void showEditNameDialog() {

        if (enDialog != null && enDialog.isShowing()) {
            return;
        }

        enDialog = new EditNameDialog(this, nameTv.getText().toString());
        enDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enDialog.dismiss();
                editName = enDialog.getName();
                update();
            }
        });
        enDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enDialog.dismiss();
            }
        });
        enDialog.show();
    }

    /**
     * Sends all pending values at once: name, category, GPS and image path. Offline shows a toast;
     * if apiBookmark is busy with a fetch or another update the call returns without sending, and
     * the values stay as they are.
     */
    private void update() {

        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

            refreshComplete();
            return;
        }

        if (isApiRunning(apiBookmark)) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
        params.setDataContentUpdate(contentId,editCategory,editName,editGps,iPath);

        apiBookmark = new ApiBookmark(this, 360, this,360,params);
        apiBookmark.execute();
    }

    /**
     * Shows the message with the code in parentheses, e.g. "Timeout(100)". Retry re-runs the
     * delete for code 380 and reloads the detail for any other code.
     */
    private void showErrorDialog(String message, String code, final int apiCode) {
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),message + "(" + code + ")", true);
        Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
        btn.setText(R.string.close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        btn.setText(R.string.retry);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (apiCode == 380) {
                    deleteContent();
                } else {
                    getDetail();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Removes the label only after the user confirms.
     */
    private void deleteLabelConfirm(final String lid) {
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(R.string.category_delete_confirm), true);
        Button btn = (Button)mDialog.findViewById(R.id.d_close_btn);
        btn.setText(R.string.close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btn = (Button)mDialog.findViewById(R.id.d_ok_btn);
        btn.setText(R.string.delete);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                deleteLabel(lid);
            }
        });
        mDialog.show();
    }

    /**
     * Rebuilds the comma list of label ids without the removed one and without the add entry: ids
     * 3, 5 and "0" with 5 removed give "3", and removing the only label gives an empty list.
     */
    private void deleteLabel(String lid) {

        String labels = "";

        for (int i = 0; i < cpCommonDataList.size(); i++) {
            String labelId = cpCommonDataList.get(i).labelId;
            if (!lid.equals(labelId)) {
                if (labelId.equals("0")) {
                    // labelsの 0 は送らない
                } else {
                    if (labels.equals("")) {
                        labels = labelId;
                    } else {
                        labels += "," + labelId;
                    }
                }
            }
        }

        editCategory = labels;

        // an empty label list is sent as -1
        if (TextUtil.stringIsNullOrBlank(labels)) {
            editCategory = "-1";
        }

        update();
    }

    /**
     * Seeds TempData.selectedLabelHm with the current labels in display order, leaving out the add
     * entry, and opens the label picker; onResume picks up the result through
     * TempData.isLabelSelectedOk.
     */
    private void goSelectLabel() {
        TempData.selectedLabelHm = new LinkedHashMap<>();

        String labelId;
        String label;
        for (int i = 0; i < cpCommonDataList.size(); i++) {
            labelId = cpCommonDataList.get(i).labelId;
            if (!labelId.equals("0")) {
                label = cpCommonDataList.get(i).label;
                TempData.selectedLabelHm.put(labelId,label);
            }
        }

        Intent intent = new Intent(this, CategoryList3Activity.class);
        intent.putExtra("SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", "1");
        intent.putExtra("LABEL", "");
        intent.putExtra("LABEL_ID", "");
        startActivity(intent);
    }

    /**
     * Works like goSelectLabel, except that the caller chooses the picker's TYPE extra.
     */
    private void goNewCatList(String type) {

        TempData.selectedLabelHm = new LinkedHashMap<>();

        String labelId;
        String label;
        for (int i = 0; i < cpCommonDataList.size(); i++) {
            labelId = cpCommonDataList.get(i).labelId;
            if (!labelId.equals("0")) {
                label = cpCommonDataList.get(i).label;
                TempData.selectedLabelHm.put(labelId,label);
            }
        }
        Intent intent = new Intent(this, CategoryList3Activity.class);
        intent.putExtra("SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", type);
        intent.putExtra("LABEL", "");
        intent.putExtra("LABEL_ID", "");
        startActivity(intent);
    }

    /**
     * Edit remembers the label as oldLabelId and opens the picker; delete asks for confirmation
     * first.
     */
    private CategoryListListener clListener = new CategoryListListener() {
        @Override
        public void labelEdit(ContentPlateCommonData cpData) {
            oldLabelId = cpData.getLabelId();
            goSelectLabel();
        }

        @Override
        public void labelDelete(ContentPlateCommonData cpData) {
            deleteLabelConfirm(cpData.getLabelId());
        }
    };

    private void listInvalidate() {
    }

    private void goBrowserConfirmPre(String url) {
        if (TextUtil.stringIsNullOrBlank(url)) {
            // NOP
            return;
        }

        goBrowserConfirm(url);
    }

    /**
     * An icon starting with "/" is joined to the domain, and an http or https address is used as
     * is; anything else, blank included, passes "" to Util.setTilesImageView. With icon "/i/a.png"
     * the address is the domain followed by "/i/a.png".
     */
    private void setTilesIcon(ImageView tileIconIv,String domain,String icon) {

        String url = "";

        if (!TextUtil.stringIsNullOrBlank(icon)) {
            if (icon.startsWith("/")) {
                url = domain + icon;
            }
        }

        if (!TextUtil.stringIsNullOrBlank(icon)) {
            if (icon.startsWith("http:") || icon.startsWith("https:")) {
                url =  icon;
            }
        }

        Util.setTilesImageView(imageLoader, this, tileIconIv, url);
    }

    /**
     * Resets the shared selection and opens the plate list in single-select mode; the chosen URL
     * comes back through onActivityResult and goes to relation.
     */
    private void selectPlate() {

        TempData.selectedPlateIds = new HashMap<String, String>();

        Intent goPlateSelectIntent = new Intent(this, TagListActivity.class);
        goPlateSelectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goPlateSelectIntent.putExtra("TAG_SELECT_MODE",true);
        goPlateSelectIntent.putExtra("FIRST_SELECT",true);
        startActivityForResult(goPlateSelectIntent, REQ_CODE_PLATE_SELECT);
    }

    /**
     * Same as selectPlate with multiple selection enabled; the selection map is reset first so
     * earlier picks are not carried over.
     */
    private void selectPlateMultiple() {

        TempData.selectedPlateIds = new HashMap<String, String>();

        Intent goPlateSelectIntent = new Intent(this, TagListActivity.class);
        goPlateSelectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goPlateSelectIntent.putExtra("TAG_SELECT_MODE",true);
        goPlateSelectIntent.putExtra("TAG_SELECT_MODE_MULTIPLE",true);
        goPlateSelectIntent.putExtra("FIRST_SELECT",true);
        startActivityForResult(goPlateSelectIntent, REQ_CODE_PLATE_SELECT);
    }

    /**
     * Uses the plate-select request code, so a chosen history entry is linked through relation
     * like a picked plate.
     */
    private void selectHistory(){

        Intent intent = new Intent(this, SearchHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TYPE", "0");
        intent.putExtra("TAG_SELECT_MODE",true);
        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);

    }

    /**
     * A camera capture can come back without an Intent, so that case is handled first using
     * cameraUri; otherwise the result is routed by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA && cameraUri != null) {
                try {
                    extension = TextUtil.getExtension(selectedFilePath);
                    if (isOkFormat()) {
                        editUri = cameraUri.toString();
                        goEditImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("debug", "cameraUri == null");
            }
            return;
        }

        if (requestCode == REQ_CODE_PLATE_SELECT) {

            if (resultCode == RESULT_OK) {
                String url = data.getExtras().getString("URL");
                relation(url);
            }
        } else if (requestCode == REQ_CODE_LINK) {

            // A successful link marks the content as edited.
            if (resultCode == RESULT_OK) {

                Util.addCurrentEditContents(String.valueOf(contentId));

            }

        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) {

            // The new image path is stored in iPath and sent through update.
            if (resultCode == RESULT_OK) {

                Bundle bundle = data.getExtras();
                bundle.getString("TILES_ICON_DOMAIN");
                iPath = bundle.getString("IMAGE_PATH");
                update();
            }
        } else if (requestCode == RESULT_CAMERA) {
            if (resultCode == RESULT_OK && cameraUri != null) {
                try {
                    extension = TextUtil.getExtension(selectedFilePath);
                    if (isOkFormat()) {
                        editUri = cameraUri.toString();
                        goEditImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("debug", "cameraUri == null");
            }
        }
    }

    /**
     * Joins the selected label ids, the map keys, with commas in the picker's order: keys 4 and 9
     * give "4,9", and an empty selection gives "".
     */
    private void updateCategory() {

        Iterator<String> iter = TempData.selectedLabelHm.keySet().iterator();

        String labels = "";
        String label;
        while (iter.hasNext()) {
            label = iter.next();
            if (labels.equals("")) {
                labels = label;
            } else {
                labels += "," + label;
            }
        }
        editCategory = labels;
        update();
    }

    /**
     * Merges the given ids with the current labels minus oldLabelId and the add entry, then
     * removes duplicates through a HashSet, which does not keep order. With "7", current labels 3
     * and 5, and oldLabelId 5, the list holds 7 and 3 and is sent as "7,3" or "3,7".
     */
    private void updateCategory(String labels) {

	    List<String> l = new ArrayList<String>();

	    if (!TextUtil.stringIsNullOrBlank(labels)) {
		    l = new ArrayList<String>(Arrays.asList(labels.split(",")));
	    }

	    String labelId;
	    for (int i = 0; i < cpCommonDataList.size(); i++) {
		    labelId = cpCommonDataList.get(i).labelId;
		    if (!oldLabelId.equals(labelId)) {
			    if (!labelId.equals("0")) {
				    l.add(labelId);
			    }
		    }
		}

	    List<String> lList = new ArrayList<String>(new HashSet<String>(l));
	    labels = "";
	    for (int i = 0; i < lList.size(); i++ ) {
		    if (labels.equals("")) {
			    labels = lList.get(i);
		    } else {
			    labels += "," + lList.get(i);
		    }
	    }

	    editCategory = labels;
        update();
    }

    /**
     * Opens the relation screen for the given plate URL or URLs and this content id; a successful
     * result arrives as REQ_CODE_LINK.
     */
    private void relation(String s) {

        Intent intent = new Intent(this, RelationActivity.class);
        intent.putExtra("PLATE_URL", s);
        intent.putExtra("CONTENT_ID", String.valueOf(detailData.content.getId()));
        startActivityForResult(intent, REQ_CODE_LINK);
    }

    private void showTapOrScanDialog(final String id) {
        Intent intent = new Intent(this, TapOrScan2.class);
        intent.putExtra("ID", id);
        startActivity(intent);
    }

    /**
     * Clears the refresh flag first so onResume does not reload again. Offline, or with
     * apiBookmark busy, the refresh ends without a request; otherwise request code 350 starts the
     * load chain.
     */
    private void getDetail() {

        RefreshFlags.contentDetail = false;

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }

        if (isApiRunning(apiBookmark)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
        params.setDataContentDetailGet(contentId);

        apiBookmark = new ApiBookmark(this, 350, this, 350, params);
        apiBookmark.execute();
    }

    /**
     * Prepares the base class upload: iType "2" and a listener that stores the uploaded path in
     * iPath and sends it through update. Once the storage permission is granted, the user chooses
     * gallery or camera.
     */
    private void goImageSelect() {
        iType = "2";

        iuListener = new BaseCustomActivity.ImageUploadListener() {
            @Override
            public void result(CommonImageData data) {
                ContentDetailActivity.this.iPath = data.result.getPathNoTh();
                update();
            }
        };

        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", new BaseActivity.PermissionListener() {
            @Override
            public void permissionResult(boolean isResult){
                if (isResult) {
                    final CharSequence[] items = {
                            getString(R.string.from_gallery),
                            getString(R.string.from_camera)
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContentDetailActivity.this);
                    builder .setTitle(R.string.choose_image)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // ギャラリー
                                            chooseImage();
                                            break;

                                        case 1:
                                            // カメラ起動
                                            goCamera();
                                            break;
                                    }
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    /**
     * Image path for the next update; it is not cleared after a success, so later updates send it
     * again.
     */
    private String iPath;

    /**
     * Tile buttons map to link indexes 0 through 7 and offer to copy that link's URL.
     */
    @Override
    public boolean onLongClick(View v) {
    	switch (v.getId()) {
		    case R.id.tile_1_bt:
			    copyConfirm(detailData.content.getLinks().get(0).getUrl());
			    break;
		    case R.id.tile_2_bt:
			    copyConfirm(detailData.content.getLinks().get(1).getUrl());
			    break;
		    case R.id.tile_3_bt:
			    copyConfirm(detailData.content.getLinks().get(2).getUrl());
			    break;
		    case R.id.tile_4_bt:
			    copyConfirm(detailData.content.getLinks().get(3).getUrl());
			    break;
		    case R.id.tile_5_bt:
			    copyConfirm(detailData.content.getLinks().get(4).getUrl());
			    break;
		    case R.id.tile_6_bt:
			    copyConfirm(detailData.content.getLinks().get(5).getUrl());
			    break;
		    case R.id.tile_7_bt:
			    copyConfirm(detailData.content.getLinks().get(6).getUrl());
			    break;
		    case R.id.tile_8_bt:
			    copyConfirm(detailData.content.getLinks().get(7).getUrl());
			    break;
		    default:
			    break;

	    }
	    return false;
	}

    /**
     * Handles the plate, history and NFC buttons, the tiles, which open their link URLs, and the
     * More button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bm_menu_nfc_bt:
                showTapOrScanDialog(Integer.toString(detailData.content.getId()));
                break;
            case R.id.bm_menu_select_plate_bt:
                selectPlate();
                break;
            case R.id.bm_menu_hist_bt:
                selectHistory();
                break;
	        case R.id.tile_1_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(0).getUrl());
		        break;
	        case R.id.tile_2_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(1).getUrl());
		        break;
	        case R.id.tile_3_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(2).getUrl());
		        break;
	        case R.id.tile_4_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(3).getUrl());
		        break;
	        case R.id.tile_5_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(4).getUrl());
		        break;
	        case R.id.tile_6_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(5).getUrl());
		        break;
	        case R.id.tile_7_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(6).getUrl());
		        break;
	        case R.id.tile_8_bt:
		        goBrowserConfirm(detailData.content.getLinks().get(7).getUrl());
		        break;
            case R.id.more_bt:
               showTagListDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores the tap while the dialog is open; the dialog gets every plate id, not only the six
     * fetched.
     */
    private void showTagListDialog() {

        if (cdtlDialog != null && cdtlDialog.isShowing()) {
            return;
        }

        cdtlDialog = new ContentDetailTagListDialog(this, tagIds, listener);
        cdtlDialog.show();
    }

    /**
     * Value sent as IMAGE_URI in each copy flow.
     */
    private String imageId = "10";

    /**
     * The first link's value is appended to a fixed base address and loaded with caching off, so
     * each display fetches the page again.
     */
    private void setWv(LinearLayout lay) {
        String url = detailData.content.getLinks().get(0).getUrl();
        View itemView = inflater.inflate(R.layout.content_detail_custom, null);
        WebView wv = (WebView)itemView.findViewById(R.id.custom_wv);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.loadUrl("http://app.example/custom/contents/" + url);
        lay.addView(itemView);
    }


    /**
     * Collects numeric ids from links of the form "content:<id>": "content:42" gives "42", while
     * "content:abc" fails parsing and is skipped. With none found, no request is made.
     */
    private void checkContentColon() {

        List<String> conIds = new ArrayList<String>();

        for (int i = 0; i < linksList.size(); i++) {
            String url = linksList.get(i).getUrl();

            if (url.startsWith("content:")) {
                url = url.replace("content:", "");
                try {
                    Integer.parseInt(url);
                    conIds.add(url);
                } catch (Exception e) {
                    //NOP
                }
            }
        }

        if (conIds.size() == 0) {
            return;
        }

        getContentColonName(conIds);
    }

    /**
     * Returns quietly when offline. The ids are joined with commas, e.g. 12 and 40 give "12,40",
     * and their count is sent as the limit. It uses its own callback, so the response goes through
     * neither callback nor refreshComplete.
     */
    private void getContentColonName(List<String> conIds) {
        if (!NetworkUtil.isNetworkConnected(this)) {

            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        String ids = "";

        for (int i = 0; i < conIds.size(); i++) {
            if (TextUtil.stringIsNullOrBlank(ids)) {
                ids = conIds.get(i);
            } else {
                ids+= "," + conIds.get(i);
            }
        }

        ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
        params.setDataContentListGet("0", "", "", String.valueOf(conIds.size()), "", "", ids);

        new ApiBookmark(this, 340, new ApiCallback() {
            @Override
            public void callback(int statusCode, int requestCode, Object object) {


                // Each link whose URL equals "content:" plus a returned id gets that content's
                // name; the rows are then rebuilt, except for type "2", whose tiles do not use
                // rows.
                if (requestCode == 340) {

                    if (object != null) {
                        if (object instanceof ContentListData) {

                            ContentListData data = (ContentListData)object;

                            try {
                                String errCode = Integer.toString(data.status.getCode());
                                if ("0".equals(errCode)) {

                                    if (data.contents == null || data.contents.size() == 0) {
                                        // なにもしない
                                    } else {
                                        String url;
                                        for (int i = 0; i < linksList.size(); i++) {
                                            url = linksList.get(i).getUrl();

                                            for (int j = 0; j < data.contents.size(); j++) {
                                                if (url.equals("content:" + data.contents.get(j).id)) {
                                                    linksList.get(i).contentColonText = data.contents.get(j).name;
                                                }
                                            }

                                        }

                                        if (!"2".equals(type)) {
                                            linksLay = (LinearLayout)detailLay.findViewById(R.id.links_lay);
                                            linksLay.removeAllViews();

                                            View itemView = null;
                                            for (int i = 0; i < linksList.size(); i++) {
                                                itemView = inflater.inflate(R.layout.content_detail_bookmark_list_row2,null);
                                                itemView = setContentItem(itemView, linksList.get(i),i);
                                                linksLay.addView(itemView);
                                            }

                                            View dv = inflater.inflate(R.layout.divider,null);
                                            linksLay.addView(dv);
                                        }
                                    }


                                }
                            } catch (Exception e) {
                                //NOP
                            }
                        }
                    }
                }
                // Hides the progress bar whatever the outcome, without checking the other
                // requests.
                progressBar.setVisibility(View.GONE);
            }
        }, 340, params).execute();
    }
}
