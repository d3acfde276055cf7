/*
 * Shows one plate's paid-plan screen. It fills the plate's ID, name, dates and image from the
 * launching intent, then connects a Play Billing client; once setup reports OK, it queries the
 * in-app product "1_year" and the in-app purchase history. Product details are stored as JSON
 * strings in responseList, which createList parses back into one row per product, each with a buy
 * button tagged by product ID. Tapping a button queries that product again and launches the
 * billing flow. Results return to onPurchasesUpdated, which consumes each purchase, while the
 * history callback writes each record's fields into the debug text view.
 */
package jp.co.fenrator.smartplate.kakin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ◆有料プランタグ個別画面
 *
 */
public class KakinActivity extends BaseCustomActivity implements View.OnClickListener, PurchasesUpdatedListener {


    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;    // 親に合わせる
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;    // 子に合わせる
    public static final Integer BILLING_RESPONSE_RESULT_OK = 0;
    public static final Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final Integer BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private ImageView imageIv;
    private String plateId;
    private String plateName;
    private String activateDate;
    private String limitDate;
    private TextView debugTv;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LinearLayout kakinItemsLay;

    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * The only product ID getInfo asks for; buy receives IDs from the button tags that createList
     * builds out of query results.
     */
    final static String YEAR_1 = "1_year";
    /**
     * One JSON string per product (productId, title, description, price), built by getInfo. It is
     * null until the first successful product query, and each successful query replaces it.
     */
    private ArrayList<String> responseList;
    final static int RC_REQUEST = 10001;    // 任意のリクエストコード

    /**
     * Built once in onCreate with this activity as the purchase listener. getInfo, getHistory, buy
     * and handlePurchase all call it, and the product and history queries start only after its
     * setup reports OK.
     */
    private BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startUp();

        setPending();

        setContentView(R.layout.tag_kakin_lay);

        // findViews must run before getIntentInfo, because getIntentInfo passes imageIv to
        // setImageView.
        findViews();

        // If the intent has no extras this calls finish(), but onCreate still goes on to set up
        // the broadcast and the billing connection.
        getIntentInfo();

        setBroadcast();

        // The client must exist before startConnection, and product and history queries only run
        // once setup reports OK. A failed setup leaves the list and the debug text empty.
        // Billing 7 refuses to build a client that does not take pending purchases.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getInfo();
                    getHistory();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }
    /**
     * Reads the in-app purchase history and writes the fields of every record into debugTv, with a
     * blank line after each record.
     */
    private void getHistory() {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        billingClient.queryPurchaseHistoryAsync(
                queryPurchaseHistoryParams,
                (billingResult, purchaseHistoryRecordList) -> {
                    // Runs only for OK with a non-null list; any other reply leaves debugTv
                    // unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            purchaseHistoryRecordList != null) {
                        String text = "";
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            // getString throws when a key is missing. For example, a record with
                            // orderId and packageName but no productId adds only those two lines,
                            // skips the blank separator, and the loop moves on to the next record.
                            try {
                                JSONObject obj = new JSONObject(purchaseHistoryRecord.getOriginalJson());
                                text += "orderId = " + obj.getString("orderId");
                                text += "\npackageName = " + obj.getString("packageName");
                                text += "\nproductId = " + obj.getString("productId");
                                text += "\npurchaseTime = " + obj.getString("purchaseTime");
                                text += "\npurchaseState = " + obj.getString("purchaseState");
                                text += "\ndeveloperPayload = " + obj.getString("developerPayload");
                                text += "\npurchaseToken = " + obj.getString("purchaseToken");
                                text += "\n\n";
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // An empty history builds an empty string, which clears the text view.
                        debugTv.setText(text);
                    }
                }
        );
    }


    private void startService() {

    }

    public void completed() {

    }

    /**
     * ☆インテントからデータを取得
     */
    private void getIntentInfo() {
        // With no extras the activity closes before any field or view is filled. A single missing
        // key only leaves that string null, and TextView.setText(null) shows empty text.
        Bundle extras = getIntent().getExtras();
        if (extras == null) { finish(); return; }

        plateId = extras.getString("PLATE_ID");
        plateName = extras.getString("PLATE_NAME");
        activateDate = extras.getString("ACTIVATE_DATE");
        limitDate = extras.getString("LIMIT_DATE");

        TextView idTv = findViewById(R.id.tag_id_tv);
        idTv.setText(plateId);

        TextView nameTv = findViewById(R.id.tag_name_tv);
        nameTv.setText(plateName);

        TextView activateTv = findViewById(R.id.activate_date_tv);
        activateTv.setText(activateDate);

        TextView limitTv = findViewById(R.id.limit_date_tv);
        limitTv.setText(limitDate);

        // The image URI is derived from the plate ID; setImageView handles failure by trying a
        // second URI, then falling back to a placeholder.
        setImageView(imageIv, Util.getPlateUriDetail(plateId));
    }

    /**
     * Rebuilds the product rows from responseList. Existing rows are removed first, so a repeated
     * query replaces the rows and does not stack duplicates.
     */
    private void createList() {

        kakinItemsLay = findViewById(R.id.kakin_items_lay);
        if (kakinItemsLay.getChildCount() > 0) {
            kakinItemsLay.removeAllViews();
        }

        // A null or empty list leaves the container empty.
        if (responseList == null || responseList.size() == 0 ) { return; }

        for (String response: responseList) {

            JSONObject sku;
            // A string missing any of productId, title, description or price throws JSONException,
            // so that product gets no row; the other products are still added.
            try {
                sku = new JSONObject(response);
                String sku_id = sku.getString("productId");
                String priceStr = sku.getString("price");


                LinearLayout itemLay = createLay(sku.getString("productId"), sku.getString("title"), sku.getString("description"), sku.getString("price"));
                kakinItemsLay.addView(itemLay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * プロダクトレイアウトを作成
     * @param productId
     * @param title
     * @param desc
     * @param price
     * @return
     */
    private LinearLayout createLay(String productId, String title, String desc, String price) {

        // Each row is a horizontal bar with the title on the left and a buy button that wraps its
        // text.
        LinearLayout itemLay = new LinearLayout(this);
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(MP, WC);
        itemLay.setLayoutParams(itemLp);
        itemLay.setOrientation(LinearLayout.HORIZONTAL);
        itemLay.setPadding(20, 20, 20, 20);
        itemLay.setBackgroundResource(R.drawable.grid_bg_c_selector);
        itemLay.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        TextView titleTv = new TextView(this);
        // Zero width plus weight 1 lets the title take all the width the button does not use.
        LinearLayout.LayoutParams titleTvLp = new LinearLayout.LayoutParams(0, WC);
        titleTvLp.weight = 1.f;
        titleTv.setText(title);
        titleTv.setTextSize(16);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        titleTv.setLayoutParams(titleTvLp);

        itemLay.addView(titleTv);

        Button buyBt = new Button(this);
        LinearLayout.LayoutParams buyBtLp = new LinearLayout.LayoutParams(WC, WC);

        buyBt.setText(price);
        buyBt.setText("---");
        buyBt.setTextColor(ContextCompat.getColor(this, R.color.white));
        buyBt.setTextSize(14);
        buyBt.setLayoutParams(buyBtLp);

        buyBt.setBackgroundResource(R.drawable.bt_green_selector);

        itemLay.addView(buyBt);

        // The product ID is stored in the button's tag; onClick reads it back as a String to start
        // the purchase.
        buyBt.setTag(productId);
        // Every row's button shares the activity as its listener, so all buy taps go through the
        // same onClick.
        buyBt.setOnClickListener(this);

        return itemLay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Queries details for the single "1_year" in-app SKU and converts each result to a JSON string
     * so that createList can build rows.
     */
    private void getInfo() {
        List<String> skuList = new ArrayList<>();
        skuList.add(YEAR_1);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params,
                (billingResult, skuDetailsList) -> {
                    // レスポンスを確認する
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 商品情報が正常に取得できた場合
                        if (skuDetailsList != null) {
                            // Replaced, not appended to, on each successful reply.
                            responseList = new ArrayList<String>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                JSONObject sku = new JSONObject();
                                // If a put throws, the partly filled object is still added, and
                                // createList later skips it when a key is missing.
                                try {
                                    sku.put("productId", skuDetails.getSku());
                                    sku.put("title", skuDetails.getTitle());
                                    sku.put("description", skuDetails.getDescription());
                                    sku.put("price", skuDetails.getPrice());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                responseList.add(sku.toString());
                            }
                            // Runs only after responseList has been assigned, because createList
                            // reads it.
                            createList();
                        }

                    }
                }
        );

    }


    /**
     * ☆ビューを取得
     */
    private void findViews() {
        imageIv = (ImageView) findViewById(R.id.image_iv);

        debugTv = findViewById(R.id.receipt_tv);
    }

    @Override
    public void onClick(View v) {
        // Only the buy buttons from createLay use this listener, and their tag is the product ID.
        buy((String)v.getTag());
    }

    /**
     * launchBillingFlow needs a SkuDetails object, while responseList keeps only JSON strings, so
     * the product is queried again by its ID.
     */
    public void buy(String productId) {

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params,
                (billingResult1, skuDetailsList) -> {
                    // 商品が取得できたかをチェック
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        // The first detail whose SKU equals productId launches the flow and
                        // returns. A failed query or no match does nothing.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // 希望の商品かどうかをチェック
                            if (skuDetails.getSku().equals(productId)) {
                                // 購入フローを起動してユーザの商品購入実行
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();

                                // this inside the lambda is the activity, which launchBillingFlow
                                // takes as its Activity; the outcome arrives later in
                                // onPurchasesUpdated.
                                billingClient.launchBillingFlow(this, flowParams);
                                return;
                            }
                        }
                    }
                }
        );

    }

    /**
     * ☆ImageViewに画像をセットする
     * @param imageView
     * @param url
     */
    private void setImageView(final ImageView imageView, String url) {
        // 画像設定
        imageLoader.displayImage(
                url,
                imageView,
                Options.getThumbNailOption(),
                new ImageLoadingListener(){

                    // A cancelled load shows the no_image drawable without retrying.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ImageView iv = (ImageView)view;
                        iv.setImageResource(R.drawable.no_image);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageView iv = (ImageView)view;
                        iv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        // On failure, this tries once more with the URI built from an empty ID.
                        // The nested listener does not retry, so at most two loads happen before
                        // no_image is shown.
                        imageLoader.displayImage(
                                Util.getPlateUriDetail(""),
                                imageView,
                                Options.getThumbNailOption(),
                                new ImageLoadingListener(){

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        ImageView iv = (ImageView)view;
                                        iv.setImageResource(R.drawable.no_image);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        ImageView iv = (ImageView)view;
                                        iv.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        ImageView iv = (ImageView)view;
                                        iv.setImageResource(R.drawable.no_image);
                                    }

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {}

                                }
                        );
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}
                }
        );

    }


    /**
     * ☆オプションメニューの生成
     *	<li>概要			オプションメニューの生成
     *	<li>引数			android.view.Menu
     *	<li>戻り値		boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Turns on the home/up arrow in the framework action bar; onOptionsItemSelected handles
        // taps on it.
        getActionBar().setHomeButtonEnabled(true);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Returning true lets the menu show even though no items are inflated.
        return true;
    }  // end_method onCreateOptionsMenu

    /**
     * ☆オプションメニュー項目が選択された時
     *	<li>引数			android.view.MenuItem
     *	<li>戻り値		boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // ActionBarにあるボタンを識別する
        if(item.getItemId() == android.R.id.home) {
            // Tapping the up arrow closes this screen and returns to the previous one.
            finish();
        }

        // Returns true for every item, which marks it as handled, including items that are not
        // home.
        return true;
    }  // end_method onOptionsItemSelected

    @Override
    public void onResume() {
        super.onResume();

        //Foreground Dispatch
        if(mNfcAdapter!=null) {
            // Foreground dispatch sends NFC intents to this activity while it is in front; the
            // adapter, pending intent, filters and tech lists are inherited fields.
            mNfcAdapter.enableForegroundDispatch(
                    this,
                    mNfcPendingIntent,
                    mWriteTagFilters,
                    mTechLists
            );
        }

        String readData = TempData.readData;
        String readUid = TempData.readUid;
        // Clears both TempData values only when both are non-blank; if only one is set, both are
        // kept.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            TempData.readData = "";
            TempData.readUid = "";
        }

    }  // end_method onResume

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A non-OK result, such as a cancelled or failed one, or a null list, is ignored; on OK
        // each purchase in the list goes to handlePurchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Consumes the purchase by its token, which lets the same in-app product be bought again.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
            }
        };

        // Asynchronous; the listener ignores the result, so a failed consume is not retried here.
        billingClient.consumeAsync(consumeParams, listener);
    }

}  // end_class KakinActivity
