/*
 * ActiveAndroid model that keeps a Google Play Billing purchase locally, together with its point
 * value and a send flag. The billing constructor copies the store fields, marks the row unsent and
 * stamps the local creation time; sdate starts empty.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;
import java.util.List;

import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.database.Dao;

@Table(name = "purchase")
public class Purchase extends Model {

    /**
     * Both order_id and purchase_token are unique columns, so a second row with the same order or
     * the same token is rejected by the database constraint.
     */
    @Column(name = "order_id", notNull = true, unique = true)
    public String order_id;

    @Column(name = "package_name")
    public String package_name;

    @Column(name = "product_id")
    public String product_id;

    @Column(name = "purchase_time")
    public long purchase_time;

    @Column(name = "purchase_state")
    public int purchase_state;

    @Column(name = "purchase_token", notNull = true, unique = true)
    public String purchase_token;

    @Column(name = "quantity")
    public int quantity;

    @Column(name = "acknowledged")
    public boolean acknowledged;

    @Column(name = "point")
    public int point;

    @Column(name = "send_flg")
    public int send_flg;

    @Column(name = "cdate", notNull = true)
    public String cdate;

    @Column(name = "sdate")
    public String sdate;


    /**
     * ActiveAndroid builds the rows it loads from the database through this no-argument
     * constructor.
     */
    public Purchase() {
        super();
    }

    /**
     * The caller supplies point, since it is not part of the billing object. Every other column is
     * copied from googlePurchase or set to a fixed starting value.
     */
    public Purchase(com.android.billingclient.api.Purchase googlePurchase, int point) {
        order_id = googlePurchase.getOrderId();
        package_name = googlePurchase.getPackageName();
        List<String> products = googlePurchase.getProducts();
        // 先頭の商品IDを使う
        product_id = products.get(0);
        purchase_time = googlePurchase.getPurchaseTime();
        purchase_state = googlePurchase.getPurchaseState();
        purchase_token = googlePurchase.getPurchaseToken();
        quantity = googlePurchase.getQuantity();
        acknowledged = googlePurchase.isAcknowledged();
        this.point = point;
        // send_flg starts at Dao.PURCHASE_DATA_UNSENT and sdate starts empty. cdate is the local
        // creation time formatted by Util.dateToRfc2822, separate from the store's purchase_time.
        send_flg = Dao.PURCHASE_DATA_UNSENT;
        cdate = Util.dateToRfc2822(new Date());
        sdate = "";
    }

    public String getCdateCheckedFormat() {
        return Util.checkedFormat(cdate);
    }
}
