/*
 * Keeps one plate's detail screen in step with the server. Every reload goes through getDetail and
 * comes back to callback as a TagGetData. setDetail then fills the views and starts the follow-up
 * requests, and callback tells their results apart by data class. Edits share the single apiTag
 * slot with reloads, so only one of those requests runs at a time, and a successful edit raises
 * plateUpdateFlg before reloading. Other screens hand results back through static fields in
 * TempData and RefreshFlags, which onResume reads and resets.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelGetData;
import jp.co.fenrator.smartplate.base.model.LabelGetUnitData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.base.model.TagActivateDate;
import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.base.model.TagPutData;
import jp.co.fenrator.smartplate.base.model.TagUnlinkData;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CommonGridViewActivity;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.EditNameDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.kakin.KakinActivity;
import jp.co.fenrator.smartplate.point.UsePointsActivity;

/**
 * Plate detail screen. It opens from ID (numeric plate id) or from PLATE_ID (plate code, with URL
 * and PLATE_UID when the plate was just read). The plate comes from request 200; its labels (410),
 * linked content name (340), activation and limit dates (271) and tap counts (100) follow. Edits go
 * through 210 (name, labels), 250 (enable/disable), 232 (unlink content) and 230 (deactivate); after
 * an edit the plate is reloaded and sent to the lists with PLATE_UPDATE_BROADCAST_ACTION. In select
 * mode the screen only returns the plate to the list that opened it.
 */
public class TagDetailActivity extends BaseCustomActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ApiCallback {

    /**
     * Holds the plate request in flight (200, 210, 230, 232 or 250), which isApiRunning checks to
     * keep these requests from overlapping. The 271 request uses its own ApiTag and leaves this
     * field alone.
     */
    private ApiTag apiTag;
    private TagData tagData;
    /**
     * tagId and plateId start from the intent, where one of them may be null, and are overwritten
     * from the loaded plate so that later requests carry both. plateUrl and plateUid are set only
     * when the screen opens from a read plate.
     */
    private String tagId, plateId, plateUrl, plateUid;
    private boolean selectMode = false;
    // 更新後の再取得で一覧へ通知する
    private boolean plateUpdateFlg = false;
    /**
     * The last 7 characters of a short plate URL, or empty when the URL is not in short form.
     */
    private String shortIndex = "";
    /**
     * Filled in by the follow-up requests and passed on to other screens. contentName is reset on
     * every reload.
     */
    private String activateDate = "", limitDate = "", contentName = "";
    /**
     * Labels from the last 410 response, read by the copy and label selection screens. setLabels
     * never leaves this null.
     */
    private List<LabelGetUnitData> labelDataList = new ArrayList<LabelGetUnitData>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomTagView tagGroup;
    private TextView nameTv, tagTv, idTv, cdateTv, contentNameTv, availableTv, activateDateTv, limitDateTv,
            totalCountTv, dailyCountTv, weeklyCountTv, monthlyCountTv;
    private Button availableBt;
    private EditNameDialog enDialog;

    /**
     * The order matters here. Intent extras must be read before getDetail uses tagId and plateId,
     * and the views must be found before getDetail shows the progress bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();
        getIntentInfo();
        setContentView(R.layout.tag_detail);
        findViews();
        getDetail();
        setBroadcast();
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_detail));
    }

    /**
     * TAG_SELECT_MODE is false when the extra is absent.
     */
    private void getIntentInfo() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            finish();
            return;
        }
        tagId = args.getString("ID");
        plateId = args.getString("PLATE_ID");
        plateUrl = args.getString("URL");
        plateUid = args.getString("PLATE_UID");
        selectMode = args.getBoolean("TAG_SELECT_MODE");
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(android.R.id.empty);

        nameTv = (TextView) findViewById(R.id.name_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);
        idTv = (TextView) findViewById(R.id.id_tv);
        cdateTv = (TextView) findViewById(R.id.cdate_tv);
        contentNameTv = (TextView) findViewById(R.id.content_name_tv);
        availableTv = (TextView) findViewById(R.id.available_tv);
        activateDateTv = (TextView) findViewById(R.id.activate_date_tv);
        limitDateTv = (TextView) findViewById(R.id.limit_date_tv);
        totalCountTv = (TextView) findViewById(R.id.total_count_tv);
        dailyCountTv = (TextView) findViewById(R.id.daily_count_tv);
        weeklyCountTv = (TextView) findViewById(R.id.weekly_count_tv);
        monthlyCountTv = (TextView) findViewById(R.id.monthly_count_tv);
        tagGroup = (CustomTagView) findViewById(R.id.tag_group);
        availableBt = (Button) findViewById(R.id.available_bt);

        // Every listed view shares this activity as its listener, and onClick chooses the action
        // by view id.
        int[] clickIds = {R.id.select_bt, R.id.plate_iv, R.id.content_name_tv, R.id.name_edit_bt,
                R.id.label_edit_bt, R.id.available_bt, R.id.unlink_bt, R.id.deactivate_bt,
                R.id.extend_points_bt, R.id.extend_kakin_bt, R.id.place_images_bt, R.id.place_upload_bt,
                R.id.copy_bt, R.id.url_bt, R.id.purchase_bt,
                R.id.total_lay, R.id.daily_lay, R.id.weekly_lay, R.id.monthly_lay};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }

        // 選択モードと閲覧のみのアカウントでは編集・アナリティクスを出さない
        boolean editable = !selectMode && !AccountUtil.isOnlyBrowse();
        findViewById(R.id.select_bt).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.edit_lay).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.analytics_lay).setVisibility(editable ? View.VISIBLE : View.GONE);
        // 期間延長はアプリモードのみ
        findViewById(R.id.extend_lay).setVisibility(Util.isAppMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Foreground dispatch lets this screen receive NFC tags first while it is visible. The
        // pending intent, filters and tech lists are inherited fields.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        // NFC読み取りからの場合
        String readData = TempData.readData;
        String uid = TempData.readUid;
        // A non-empty readData means GetUri stored a newly read plate. Both fields are cleared
        // before use so the same read is not shown again on the next resume.
        if (!"".equals(readData)) {
            TempData.readData = "";
            TempData.readUid = "";
            showPlateDetail(readData, uid);
        }

        // カテゴリ選択から戻った場合
        if (TempData.isLabelSelectedOk && tagData != null) {
            TempData.isLabelSelectedOk = false;
            update(210, "", TextUtils.join(",", TempData.selectedLabelHm.keySet()));
        }

        // Set by the link, activation and point screens after they changed this plate.
        if (RefreshFlags.tagDetail) {
            getDetail();
        }
    }

    @Override
    public void onRefresh() {
        getDetail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Stops both the pull spinner and the central progress bar. It runs on every response and on
     * every skipped reload.
     */
    private void refreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    // プレート情報取得
    private void getDetail() {
        // The flag is cleared before the checks, so a reload skipped for lack of network or for a
        // running request is not retried on the next resume.
        RefreshFlags.tagDetail = false;

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }

        // Another plate request is running, and its response refreshes the screen.
        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Either the numeric id or the plate code is set; the other one is left out of the request.
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        params.setDataTagGet("", "", tagId, plateId, "", "", "", "", "");

        // The request code and the task number are both 200, and callback receives the code back
        // as requestCode.
        apiTag = new ApiTag(this, 200, this, 200, params);
        apiTag.execute();
    }

    /**
     * 210 updates the name or the labels (a blank value is left unchanged), 250 switches the plate
     * on or off, 232 unlinks its content and 230 deactivates it.
     */
    private void update(int task, String name, String labels) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }

        if (isApiRunning(apiTag)) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        // Every task reads tagData, so update may only run after a plate has loaded. onClick and
        // onResume both check this.
        if (task == 210) {
            params.setDataTagUpdate(tagId, tagData.getTag(), name, "", "", "", "", "", "", labels, "");
        } else if (task == 250) {
            // Sends the opposite state: an availability of 1 sends 0, and any other value sends 1.
            params.setDataTagSwitchAvailable(getPlateUrl(), tagData.getAvailable() == 1 ? 0 : 1);
        } else if (task == 232) {
            // Unlinking passes the current availability as a string, such as "1".
            params.setDataTagUnlink(tagId, String.valueOf(tagData.getAvailable()));
        } else if (task == 230) {
            params.setDataTagDeactivate(getPlateUrl());
        }

        apiTag = new ApiTag(this, task, this, task, params);
        apiTag.execute();
    }

    /**
     * Falls back to the URL built from the plate code when the screen did not open from a read
     * plate.
     */
    private String getPlateUrl() {
        if (TextUtil.stringIsNullOrBlank(plateUrl)) {
            return Util.getTagUrl(tagData.getTag());
        }
        return plateUrl;
    }

    @Override
    public void callback(int statusCode, int requestCode, Object object) {

        // The reference is cleared first so that isApiRunning does not block the next request.
        if (requestCode == 200 || requestCode == 210 || requestCode == 230 || requestCode == 232 || requestCode == 250) {
            apiTag = null;
        }
        refreshComplete();

        // A null result is shown as a network error with code 100.
        if (object == null) {
            showErrorDialog(getString(R.string.network_error), "100");
            return;
        }

        // Failed requests arrive as ErrorData and show their own message and code.
        if (object instanceof ErrorData) {
            ErrorData errData = (ErrorData) object;
            showErrorDialog(errData.getMessage(), Integer.toString(errData.getCode()));
            return;
        }

        // Results are told apart by class, not by requestCode: the 271 dates arrive as
        // TagActivateDate and the 797 image list as CommonImageData. Any exception while reading a
        // result, such as a null inner field, shows the generic error 22200.
        try {
            if (object instanceof TagGetData) {
                TagGetData data = (TagGetData) object;
                if (isSuccess(data.status)) {
                    setDetail(data);
                }
            } else if (object instanceof TagPutData) {
                if (isSuccess(((TagPutData) object).status)) {
                    updateComplete();
                }
            } else if (object instanceof TagUnlinkData) {
                if (isSuccess(((TagUnlinkData) object).status)) {
                    updateComplete();
                }
            } else if (object instanceof CustomData) {
                if (isSuccess(((CustomData) object).status)) {
                    // Requests 230 and 250 both return CustomData, so requestCode picks out
                    // deactivation, which closes the screen instead of reloading it.
                    if (requestCode == 230) {
                        // 解除後はこのプレートを表示できない
                        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.tag_detail_deactivated));
                    } else {
                        updateComplete();
                    }
                }
            } else if (object instanceof LabelGetData) {
                LabelGetData data = (LabelGetData) object;
                if (isSuccess(data.status)) {
                    setLabels(data.label_data);
                }
            } else if (object instanceof ContentListData) {
                ContentListData data = (ContentListData) object;
                // Only the first content in the list is used. An empty list leaves the placeholder
                // text that setDetail put there.
                if (isSuccess(data.status) && data.contents != null && data.contents.size() != 0) {
                    contentName = data.contents.get(0).name;
                    contentNameTv.setText(contentName);
                }
            } else if (object instanceof TagActivateDate) {
                TagActivateDate data = (TagActivateDate) object;
                if (isSuccess(data.status)) {
                    activateDate = data.data.getActivateDateLocaled();
                    limitDate = data.data.getLimitDateLocaled();
                    activateDateTv.setText(getString(R.string.tag_detail_activate_date, activateDate));
                    limitDateTv.setText(getString(R.string.tag_detail_limit_date, limitDate));
                }
            } else if (object instanceof AnalyticsTopData) {
                AnalyticsTopData data = (AnalyticsTopData) object;
                if (isSuccess(data.status)) {
                    // Counts are grouped for the default locale, so 12345 shows as "12,345" in an
                    // English locale.
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    totalCountTv.setText(nf.format(data.analytics.total));
                    dailyCountTv.setText(nf.format(data.analytics.daily));
                    weeklyCountTv.setText(nf.format(data.analytics.weekly));
                    monthlyCountTv.setText(nf.format(data.analytics.monthly));
                }
            } else if (object instanceof CommonImageData) {
                CommonImageData data = (CommonImageData) object;
                if (isSuccess(data.status)) {
                    goPlaceImages(data.result);
                }
            }
        } catch (Exception e) {
            showErrorDialog(getString(R.string.error_get_data), Integer.toString(22200));
        }
    }

    /**
     * Code 0 is success and the only case that returns true, so callers ignore the body otherwise.
     * Code 307 sends the user to sign in, and any other code shows the server message with that
     * code.
     */
    private boolean isSuccess(StatusData status) {
        String errCode = Integer.toString(status.getCode());
        if ("0".equals(errCode)) {
            return true;
        } else if ("307".equals(errCode)) {
            loginRequired();
        } else {
            showErrorDialog(status.getMessage(), errCode);
        }
        return false;
    }

    private void setDetail(TagGetData data) {
        // No plate in the response. Without a plateUrl the screen only reports that the plate was
        // not found. A read plate that is not in this account goes to activation with its URL and
        // UID, and this screen closes.
        if (data.tags == null || data.tags.size() == 0) {
            // 自分のプレートでない場合、読み取ったプレートはアクティベーションへ
            if (TextUtil.stringIsNullOrBlank(plateUrl)) {
                showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.tag_detail_not_found));
            } else {
                Intent intent = new Intent(this, TagActivateActivity.class);
                intent.putExtra("PLATE_URL", plateUrl);
                intent.putExtra("PLATE_UID", plateUid);
                startActivity(intent);
                finish();
            }
            return;
        }

        // The first plate is used, and its id and code replace the intent values so that every
        // later request carries both.
        tagData = data.tags.get(0);
        tagId = String.valueOf(tagData.getId());
        plateId = tagData.getTag();
        // The short form of the plate URL ends in 7 characters after its type letter; the URL list
        // dialog builds its short URLs from them.
        shortIndex = TextUtil.checkText(TextUtil.MATCH_URL_PLATE_ID_SHORT, data.url) ? data.url.substring(data.url.length() - 7) : "";

        nameTv.setText(tagData.getName());
        tagTv.setText(tagData.getTag());
        idTv.setText(tagId);
        cdateTv.setText(Util.cdateLocaled(tagData.getCdate()));
        boolean available = tagData.getAvailable() == 1;
        availableTv.setText(available ? R.string.tag_detail_available : R.string.tag_detail_unavailable);
        availableBt.setText(available ? R.string.tag_detail_disable : R.string.tag_detail_enable);
        ImageLoader.getInstance().displayImage(Util.getPlateUriThumb(plateId), (ImageView) findViewById(R.id.plate_iv));

        // Reset before the 340 request, so a plate without content, which sends no request, shows
        // the placeholder. The unlink button is shown only when content is linked.
        contentName = "";
        contentNameTv.setText(R.string.tag_detail_no_content);
        findViewById(R.id.unlink_bt).setVisibility(tagData.getBookmarkId() == 0 ? View.GONE : View.VISIBLE);

        // A blank name falls back to the generic title, which is then used for both the toolbar
        // and the history entry.
        String title = tagData.getName();
        if (TextUtil.stringIsNullOrBlank(title)) {
            title = getString(R.string.tag_detail_title);
        }
        setActionbarTitle(title);
        Util.saveHistoryContentOrPlate("0", tagData.getId(), plateId, title);

        // The update is sent once, on the reload that follows an edit.
        if (plateUpdateFlg) {
            plateUpdateFlg = false;
            plateUpdateBroadcast();
        }

        // These four requests run side by side, and each one updates its own views in callback.
        // The 340 request is skipped when there is no content, and the 100 request in select mode
        // or for browse-only accounts.
        getLabels();
        getContentName();
        getActivateDate();
        getAnalyticsCount();
    }

    private void setLabels(List<LabelGetUnitData> labels) {
        // A null label list becomes an empty one, so the copy and label screens never see null.
        labelDataList = labels == null ? new ArrayList<LabelGetUnitData>() : labels;
        tagGroup.removeAll();
        for (int i = 0; i < labelDataList.size(); i++) {
            tagGroup.addTag(Util.getDefaultTag(this, labelDataList.get(i).getLabelsText()));
        }
    }

    /**
     * Marks the next setDetail to broadcast, records the plate as edited and then reloads.
     */
    private void updateComplete() {
        plateUpdateFlg = true;
        Util.addCurrentEditPlates(plateId);
        showToast(R.string.plate_edit_complete);
        getDetail();
    }

    private void plateUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION");
        // The broadcast stays inside this app through LocalBroadcastManager, and the action string
        // also serves as the extra key.
        intent.putExtra("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION", tagData);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void getLabels() {
        ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
        params.setDataLabelGet(tagId, "1");
        new ApiLabel(this, 410, this, 410, params).execute();
    }

    private void getContentName() {
        // A bookmark id of 0 is treated as no linked content, as it is in setDetail and onClick.
        if (tagData.getBookmarkId() == 0) {
            return;
        }
        ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
        params.setDataContentListGet("0", "", "", "1", "", "", String.valueOf(tagData.getBookmarkId()));
        new ApiBookmark(this, 340, this, 340, params).execute();
    }

    private void getActivateDate() {
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        params.setDataGetActivateDate(plateId);
        new ApiTag(this, 271, this, 271, params).execute();
    }

    private void getAnalyticsCount() {
        // The counts are skipped wherever findViews hides the analytics area.
        if (selectMode || AccountUtil.isOnlyBrowse()) {
            return;
        }
        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
        params.setDataAnalyticsTagDetail(plateId, "", "", "", "", null);
        new ApiAnalytics(this, 100, this, 100, params).execute();
    }

    // 設置写真の一覧を取得
    private void getPlaceImages() {
        // This request is not guarded by isApiRunning. Its result comes back as CommonImageData
        // and goes to goPlaceImages.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiParams params = new ApiParams(this, 797, 797);
        ApiParams.EtcParamObj etc = params.new EtcParamObj();
        etc.iType = "5";
        etc.tag = plateId;
        params.setEtcParamObj(etc);
        new ApiEtc(this, params).execute();
    }

    private void goPlaceImages(CommonImageData.ImageDataResult result) {
        List<String> urls = new ArrayList<String>();
        if (result != null && result.all_path != null) {
            for (int i = 0; i < result.all_path.size(); i++) {
                // Each full URL is the domain joined directly to a path, so "d/" and "p.jpg" give
                // "d/p.jpg".
                urls.add(result.domain + result.all_path.get(i).path);
            }
        }
        // A null result or an empty path list ends in a toast instead of an empty grid.
        if (urls.size() == 0) {
            showToast(R.string.tag_detail_no_place_image);
            return;
        }
        Intent intent = new Intent(this, CommonGridViewActivity.class);
        intent.putExtra("URLS", Util.listToArray(urls));
        intent.putExtra("PLATE_ID", plateId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // プレート取得前は何もしない
        if (tagData == null) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.select_bt:
                returnResult();
                break;
            case R.id.plate_iv:
                intent = new Intent(this, TagImageActivity.class);
                break;
            case R.id.content_name_tv:
                // Without linked content no intent is built, so the tap does nothing.
                if (tagData.getBookmarkId() != 0) {
                    intent = new Intent(this, ContentDetailActivity.class);
                    intent.putExtra("ID", String.valueOf(tagData.getBookmarkId()));
                }
                break;
            case R.id.name_edit_bt:
                showEditNameDialog();
                break;
            case R.id.label_edit_bt:
                goSelectLabel();
                break;
            case R.id.available_bt:
                update(250, "", "");
                break;
            case R.id.unlink_bt:
                // Unlinking and deactivating ask for confirmation first, and the task code reaches
                // update only through the OK button.
                showConfirmDialog(R.string.tag_detail_unlink_confirm, R.string.tag_detail_unlink, 232);
                break;
            case R.id.deactivate_bt:
                showConfirmDialog(R.string.tag_detail_deactivate_confirm, R.string.tag_detail_deactivate, 230);
                break;
            case R.id.extend_points_bt:
                intent = new Intent(this, UsePointsActivity.class);
                intent.putExtra("USE_TYPE", "1");
                intent.putExtra("PLATE_URL", getPlateUrl());
                break;
            case R.id.extend_kakin_bt:
                intent = new Intent(this, KakinActivity.class);
                break;
            case R.id.place_images_bt:
                getPlaceImages();
                break;
            case R.id.place_upload_bt:
                intent = new Intent(this, TagPlaceImageUploadActivity.class);
                intent.putExtra("ID", tagId);
                break;
            case R.id.copy_bt:
                intent = createCopyIntent();
                break;
            case R.id.url_bt:
                // The dialog receives shortIndex, which is empty when the URL was not in short
                // form.
                new TagUrlListDialog(this, plateId, shortIndex).show();
                break;
            case R.id.purchase_bt:
                intent = new Intent(this, TagPurchaseListActivity.class);
                break;
            case R.id.total_lay:
                goAnalyticsDetail(0);
                break;
            case R.id.daily_lay:
                goAnalyticsDetail(7);
                break;
            case R.id.weekly_lay:
                goAnalyticsDetail(2);
                break;
            case R.id.monthly_lay:
                goAnalyticsDetail(1);
                break;
            default:
                break;
        }
        // Cases that act directly, such as dialogs and select, leave intent null, so nothing is
        // started here.
        if (intent != null) {
            // The plate screens all read the plate code and the term screens its name and dates.
            intent.putExtra("PLATE_ID", plateId);
            intent.putExtra("PLATE_NAME", tagData.getName());
            intent.putExtra("ACTIVATE_DATE", activateDate);
            intent.putExtra("LIMIT_DATE", limitDate);
            startActivity(intent);
        }
    }

    /**
     * Returns the plate as the plate list does: ID (int), NAME, TAG and URL.
     */
    private void returnResult() {
        // ID is put as an int, unlike the string ID this screen receives.
        Intent intent = new Intent();
        intent.putExtra("ID", tagData.getId());
        intent.putExtra("NAME", tagData.getName());
        intent.putExtra("TAG", plateId);
        intent.putExtra("URL", Util.getTagUrl(plateId));
        setResult(RESULT_OK, intent);
        finish();
    }

    private Intent createCopyIntent() {
        // The two arrays are parallel, so label i's id and text share index i.
        String[] labelIds = new String[labelDataList.size()];
        String[] labels = new String[labelDataList.size()];
        for (int i = 0; i < labelDataList.size(); i++) {
            labelIds[i] = String.valueOf(labelDataList.get(i).id);
            labels[i] = labelDataList.get(i).getLabelsText();
        }
        Intent intent = new Intent(this, TagCopyActivity.class);
        // A plate without content sends "0" as CONTENT_ID.
        intent.putExtra("CONTENT_ID", String.valueOf(tagData.getBookmarkId()));
        intent.putExtra("CONTENT_NAME", contentName);
        intent.putExtra("LABEL_ID_ARRAY", labelIds);
        intent.putExtra("LABEL_ARRAY", labels);
        return intent;
    }

    private void goAnalyticsDetail(int termId) {
        Intent intent = new Intent(this, AnalyticsTopActivity.class);
        intent.putExtra("TYPE", "0");
        // CLEAR_TOP returns to an analytics screen already in the task instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ANALYTICS_TERM_ID", termId);
        intent.putExtra("SEARCH_TYPE", 0);
        intent.putExtra("NAME", tagData.getName());
        intent.putExtra("TAG", plateId);
        intent.putExtra("ID", tagId);
        startActivity(intent);
    }

    private void goSelectLabel() {
        // A new map filled with the current labels, in order, lets the selection screen start from
        // them. onResume reads it back after isLabelSelectedOk is set.
        TempData.selectedLabelHm = new LinkedHashMap<>();
        for (int i = 0; i < labelDataList.size(); i++) {
            TempData.selectedLabelHm.put(String.valueOf(labelDataList.get(i).id), labelDataList.get(i).getLabelsText());
        }

        Intent intent = new Intent(this, CategoryList3Activity.class);
        intent.putExtra("SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", "0");
        intent.putExtra("LABEL", "");
        intent.putExtra("LABEL_ID", "");
        startActivity(intent);
    }

    private void showEditNameDialog() {
        // Repeated taps are ignored while the dialog is open.
        if (enDialog != null && enDialog.isShowing()) {
            return;
        }

        enDialog = new EditNameDialog(this, tagData.getName());
        enDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = enDialog.getName();
                // A blank name keeps the dialog open and shows a toast. Otherwise the dialog
                // closes and 210 is sent with the labels left blank.
                if (TextUtil.stringIsNullOrBlank(name)) {
                    showToast(R.string.error_body_input_1);
                } else {
                    enDialog.dismiss();
                    update(210, name, "");
                }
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

    private void showConfirmDialog(int messageId, int okTextId, final int task) {
        // mDialog is shared with showErrorDialog, and while either dialog is showing this call is
        // ignored.
        if (isMessageDialogShowing()) {
            return;
        }
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(messageId), true);
        Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
        btn.setText(R.string.close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        btn.setText(okTextId);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                update(task, "", "");
            }
        });
        mDialog.show();
    }

    private void showErrorDialog(String message, String code) {
        if (isMessageDialogShowing()) {
            return;
        }
        // The code is appended in parentheses, so the message "Failed" with code 307 shows
        // "Failed(307)".
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "(" + code + ")", true);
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
                // Retry reloads the plate whichever request failed.
                mDialog.dismiss();
                getDetail();
            }
        });
        mDialog.show();
    }
}
