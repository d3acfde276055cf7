/*
 * Lets the user buy point packs through Google Play Billing and keeps the stored point balance in
 * step with the points API. onCreate builds a BillingClient, connects, queries the three one-time
 * products and renders one row with a price button per product; a button tap finds the product by
 * the button's tag and opens the purchase flow. Each completed purchase is consumed, recorded
 * through Dao, added to the balance in CommonPrefs and then sent to the API, whose returned
 * balance overwrites the local one. onResume also uploads purchases Dao reports as unsent,
 * offering a retry dialog when the network is down or the API returns an error.
 */
package jp.co.fenrator.smartplate.point;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiPoints;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.PointsData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Purchase;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;

/**
 * Serves as the click listener for every generated buy button and as the purchase listener given
 * to the BillingClient, so both button taps and purchase results arrive in this class.
 */
public class ManagePointsActivity extends BaseCustomActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String TAG = "ManagePointsActivity";
    private LinearLayout progressAndResultLay;
    private BillingClient billingClient;
    private Toolbar mToolbar;
    private LinearLayout kakinItemsLay;
    private TextView pointTv;
    /**
     * Replaced as a whole when the product query returns; until then it is empty, so a lookup
     * finds nothing.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();
    private final int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
    private final int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
    private ApiPoints apiPoint;

    private static final String P_300 = "p_300";
    private static final String P_500 = "p_500";
    private static final String P_1000 = "p_1000";

    /**
     * Product IDs sent in the query; each must also be a case in checkPoint, or a purchase of it
     * is credited 0 points.
     */
    private String[] items = {P_300, P_500, P_1000}; // SKU items

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_points);
        startUp();
        setPending();
        setUp();
        // Must run before the billing setup below, because updateUI and saveData write into
        // kakinItemsLay and pointTv, which are assigned here.
        findViews();
        setBroadcast();
        initializeBillingClient();
    }

    private void initializeBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        connectToGooglePlayBilling();
    }

    private void connectToGooglePlayBilling() {
        // Only a successful setup leads to the product query; a failed setup or a disconnect is
        // only logged, and the product list stays empty.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String item : items) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // runOnUiThread puts the view rebuild on the UI thread, whichever thread delivers this
        // callback.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Products the store does not return are missing from this list, so no row or
                // button is built for them.
                this.productDetailsList = productDetailsList;
                runOnUiThread(this::updateUI);
            } else {
                Log.e(TAG, "Product details query failed: " + billingResult.getDebugMessage());
            }
        });
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        }

        kakinItemsLay = findViewById(R.id.kakin_items_lay);


        pointTv = findViewById(R.id.my_point_tv);
        progressAndResultLay = findViewById(R.id.progress_and_result_lay);


        // The purchase-log dialog is wired to the balance text only when the debug_mode resource
        // is true.
        if (getResources().getBoolean(R.bool.debug_mode)) {
            pointTv.setOnClickListener(v -> showPurchaseLog());
        }

        pointTv.setText(getMyPoint());
    }

    private void showPurchaseLog() {
        // Lists every stored purchase as one dialog line; when Dao returns null or an empty list,
        // no dialog is shown.
        List<Purchase> purchases = Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_ALL);
        if (purchases != null && !purchases.isEmpty()) {
            String[] items = new String[purchases.size()];
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                items[i] = "Order ID:" + purchase.order_id + "\nProduct ID:" + purchase.product_id + "\nPurchase Time:" + purchase.purchase_time;
            }
            new AlertDialog.Builder(this)
                    .setTitle("LOG")
                    .setItems(items, (dialog, which) -> {
                    })
                    .show();
        }
    }

    private void updateUI() {
        // Clearing first keeps repeated calls, made after every balance change, from stacking
        // duplicate rows.
        kakinItemsLay.removeAllViews();

        for (ProductDetails productDetail : productDetailsList) {
            // The literal "(Smart Plate App)" is removed from the store title, so "300 pt (Smart
            // Plate App)" is displayed as "300 pt ".
            LinearLayout productLay = createLay(
                    productDetail.getProductId(),
                    productDetail.getTitle().replace("(Smart Plate App)", ""),
                    productDetail.getDescription(),
                    productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice()
            );
            kakinItemsLay.addView(productLay);
        }
    }

    /**
     * Builds one horizontal row: the title on the left and a green button on the right that shows
     * the price and carries the product ID. Margin and padding values are plain pixels.
     */
    private LinearLayout createLay(String productId, String title, String description, String price) {
        LinearLayout lay = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(matchParent, wrapContent);
        params.setMargins(0, 10, 0, 0);
        lay.setLayoutParams(params);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setPadding(20, 20, 20, 20);
        lay.setBackgroundResource(R.drawable.grid_bg_c_selector);
        lay.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

        TextView titleTv = new TextView(this);
        // A width of 0 with weight 1 makes the title fill whatever width the button leaves.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, wrapContent);
        titleParams.weight = 1;
        titleTv.setText(title);
        titleTv.setTextSize(16);
        titleTv.setPadding(15, 15, 15, 15);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        titleTv.setLayoutParams(titleParams);
        lay.addView(titleTv);

        Button buyBtn = new Button(this);
        LinearLayout.LayoutParams buyBtnParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        buyBtnParams.setMargins(10, 10, 10, 10);
        buyBtn.setText(price);
        buyBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        buyBtn.setTextSize(14);
        buyBtn.setLayoutParams(buyBtnParams);
        buyBtn.setBackgroundResource(R.drawable.bt_green_selector);
        lay.addView(buyBtn);

        // The product ID is stored as the tag so that the one shared onClick can tell which
        // product was tapped.
        buyBtn.setTag(productId);
        buyBtn.setOnClickListener(this);

        return lay;
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener is a buy button tagged with a String product ID; a
        // view tagged any other way would make this cast throw.
        String sku = (String) v.getTag();
        launchBillingFlow(sku);
    }

    private void launchBillingFlow(String sku) {
        // The purchase outcome arrives later in onPurchasesUpdated; the result code checked here
        // only says whether the purchase screen could be opened.
        ProductDetails productDetails = findProductDetails(sku);
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult result = billingClient.launchBillingFlow(this, billingFlowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Billing flow launch failed: " + result.getDebugMessage());
            }
        } else {
            Log.e(TAG, "Product details not found for SKU: " + sku);
        }
    }

    /**
     * Linear scan matching on product ID; returns null when the products have not loaded or the
     * store did not return this ID.
     */
    private ProductDetails findProductDetails(String sku) {
        for (ProductDetails details : productDetailsList) {
            if (details.getProductId().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // An OK result with a non-null list handles each purchase in turn; a cancel is only
        // logged; any other code shows the error text with the library's debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "User canceled the purchase");
        } else {
            Log.e(TAG, "Purchase failed. Error code: " + billingResult.getResponseCode());
            showToast(getString(R.string.error_iab) + billingResult.getDebugMessage());
        }
    }

    private void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        // Purchases that are still pending return here, so they are neither consumed nor credited
        // by this method.
        if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "Purchase not completed yet. State: " + purchase.getPurchaseState());
            return;
        }

        // Consuming the token lets the same consumable product be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Points are saved and sent only after the consume succeeds, so a failed consume credits
        // nothing locally or on the server.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                saveData(purchase);
                updatePointsOnServer(purchase);
            } else {
                Log.e(TAG, "Consume failed. Error code: " + billingResult.getResponseCode());
                showToast(getString(R.string.error_iab) + billingResult.getDebugMessage());
            }
        });
    }

    private void saveData(com.android.billingclient.api.Purchase purchase) {
        // Only the first product of the purchase is credited; each flow launched here contains
        // exactly one product.
        String ps = purchase.getProducts().get(0);
        int plusPoint = checkPoint(ps);
        Purchase purchaseData = new Purchase(purchase, plusPoint);
        Log.d(TAG, "Attempting to insert purchase: " + purchaseData.toString());
        // A positive row ID from Dao counts as a successful insert; otherwise the balance is left
        // unchanged and the failure is only logged.
        long insertId = Dao.insertPurchase(purchaseData);
        if (insertId > 0) {
            Log.d(TAG, "Purchase inserted successfully with ID: " + insertId);
            int currentPoints = getCurrentPoints();
            // Example: a stored balance of 200 plus a p_500 purchase (600 points) stores 800.
            int newPoints = currentPoints + plusPoint;
            setMyPoint(newPoints);
            // Text and rows are updated on the UI thread, since this runs inside the consume
            // callback.
            runOnUiThread(() -> {
                pointTv.setText(String.valueOf(newPoints));
                updateUI();
            });
        } else {
            Log.e(TAG, "Failed to insert purchase data. Error code: " + insertId);
        }
    }

    private void updatePointsOnServer(com.android.billingclient.api.Purchase purchase) {
        // With no connection, a toast is shown and nothing is sent; the purchase then exists only
        // as the local row written by saveData.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }

        ApiPoints.ApiPointParams params = new ApiPoints.ApiPointParams();
        // A new record is built from the billing purchase, with the same point value checkPoint
        // gives, rather than reading back the row saveData inserted.
        params.pointDataList = Collections.singletonList(new Purchase(purchase, checkPoint(purchase.getProducts().get(0))));

        new ApiPoints(this, 1102, new ApiCallback() {
            @Override
            public void callback(int apiId, int id, Object obj) {
                if (obj instanceof PointsData) {
                    PointsData pointData = (PointsData) obj;
                    // Status code 0 means success; the server's balance then replaces the locally
                    // summed one, and a blank point value leaves it untouched.
                    if ("0".equals(String.valueOf(pointData.status.getCode()))) {
                        String myPoint = pointData.point;
                        if (!TextUtil.stringIsNullOrBlank(myPoint)) {
                            // A point string that is not a whole number makes parseInt throw.
                            setMyPoint(Integer.parseInt(myPoint));
                            runOnUiThread(() -> {
                                pointTv.setText(myPoint);
                                updateUI();
                            });
                        }
                    } else {
                        showToast(getString(R.string.error_iab));
                    }
                } else {
                    showToast(getString(R.string.error_iab));
                }
            }
        }, 1102, params).execute();
    }

    private int getCurrentPoints() {
        String currentPointsStr = getMyPoint();
        // A blank stored value counts as 0; any other value must parse as an int.
        return TextUtil.stringIsNullOrBlank(currentPointsStr) ? 0 : Integer.parseInt(currentPointsStr);
    }

    /**
     * Converts a product ID to the points it grants, e.g. p_500 gives 600 and p_1000 gives 1500;
     * an unknown ID gives 0.
     */
    private int checkPoint(String productId) {
        switch (productId) {
            case P_300:
                return 300;
            case P_500:
                return 600;
            case P_1000:
                return 1500;
            default:
                return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Foreground dispatch sends NFC tags scanned while this screen is in front to this
        // activity, using the adapter, intent and filters held by the base class.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
                    mWriteTagFilters, mTechLists);
        }
        String readData = TempData.readData;
        String readUid = TempData.readUid;
        // When both read values are non-blank, both are reset to empty so they are not left over
        // for a later screen.
        if ((!TextUtil.stringIsNullOrBlank(readData)) &&
                (!TextUtil.stringIsNullOrBlank(readUid))) {

            {
                TempData.readData = "";
                TempData.readUid = "";
            }
        }
        // The first check after resume stays silent when offline; the no-network dialog appears
        // only on a retry.
        pointCheck(true);
    }

    /**
     * Uploads every unsent purchase in one request and shows the returned balance. Returns early
     * when nothing is unsent, when offline, or when the previous upload task is still running.
     */
    private void pointCheck(boolean isFirst) {
        // 未送信のデータをチェックし、サーバに送信 
        List<Purchase> pointDataList = Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_UNSENT);
        if (pointDataList == null || pointDataList.isEmpty()) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            if (!isFirst) {
                showMessageDialog(getString(R.string.network_error_0), true,
                        getString(R.string.retry), getString(R.string.close), 1);
            }
            return;
        }
        // Stops a second upload while one is running, e.g. when onResume and a retry tap happen
        // close together.
        if (isApiRunning(apiPoint)) {
            return;
        }
        // The progress layer stays visible until showMainLay in the callback hides it.
        showProgressAndResultLay();
        ApiPoints.ApiPointParams params = new ApiPoints.ApiPointParams();
        params.pointDataList = pointDataList;
        apiPoint = new ApiPoints(this, 1102,
                new ApiCallback() {
                    @Override
                    public void callback(int apiId, int id, Object obj) {
                        String myPoint;

                        // A null result is treated as a network failure and offers retry, which
                        // runs pointCheck again through requestCode 1.
                        if (obj == null) {
                            showMessageDialog(getString(R.string.network_error), true,
                                    getString(R.string.retry), getString(R.string.close), 1);
                            return;
                        }

                        if (obj instanceof PointsData) {
                            PointsData result = (PointsData) obj;
                            // The balance is replaced only on status 0 with a non-blank point
                            // value; any other status leaves it unchanged with no message.
                            if ("0".equals(Integer.toString(result.status.getCode()))) {
                                myPoint = result.point;
                                if (!TextUtil.stringIsNullOrBlank(myPoint)) {
                                    setMyPoint(Integer.parseInt(myPoint));
                                    pointTv.setText(myPoint);
                                }
                            }
                        } else if (obj instanceof ErrorData) {
                            ErrorData errorData = (ErrorData) obj;
                            showMessageDialog(errorData.getMessage(), true,
                                    getString(R.string.retry), getString(R.string.close), 1);
                        }
                        showMainLay();
                    }
                }, 1102, params);
        apiPoint.execute();
    }

    @Override
    public void setMyPoint(int myPoint) {
        CommonPrefs.setMyPoint(myPoint);
    }

    @Override
    public String getMyPoint() {
        return String.valueOf(CommonPrefs.getMyPoint());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the toolbar with no menu items; the up
        // arrow is still handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public void showProgressAndResultLay() {
        if (progressAndResultLay != null) {
            progressAndResultLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMainLay() {
        if (progressAndResultLay != null) {
            progressAndResultLay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is ended only when the client reports itself ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }


    private void setUp() {
    }

    private boolean isApiRunning(ApiPoints api) {
        // True only while the given task is in AsyncTask's RUNNING state; a null task or a
        // finished one gives false.
        return (api != null && (api.getStatus() == AsyncTask.Status.RUNNING));
    }

    @Override
    public boolean isMessageDialogRichShowing() {
        return (mDialogRich != null && mDialogRich.isShowing());
    }

    @Override
    public void dismissMessageDialogRich() {
        if (mDialogRich != null && mDialogRich.isShowing()) {
            mDialogRich.dismiss();
        }
    }

    /**
     * Shows one rich message dialog. If one is already showing, this call only dismisses it and
     * returns, so at most one is on screen. requestCode 1 makes the positive button run
     * pointCheck(false).
     */
    private void showMessageDialog(String message, boolean isVisibleRetryButton, String okButtonText, String cancelButtonText, int requestCode) {
        // メッセージダイアログを表示する 
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(
                getString(R.string.dialog_title_info),
                message,
                isVisibleRetryButton,
                okButtonText,
                cancelButtonText,
                requestCode
        );
        mDialogRich = new MessageDialogRich(this, item,
                new DialogListener() {
                    @Override
                    public void yes(int requestCode) {
                        dismissMessageDialogRich();
                        if (requestCode == 1) {
                            pointCheck(false);
                        }
                    }

                    @Override
                    public void no(int requestCode) {
                        dismissMessageDialogRich();
                    }
                });
        // Back presses and outside taps cannot close it, so the user must choose a button.
        mDialogRich.setCancelable(false);
        mDialogRich.setCanceledOnTouchOutside(false);
        mDialogRich.show();
    }
}
