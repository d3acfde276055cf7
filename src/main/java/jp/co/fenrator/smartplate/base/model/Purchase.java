/*
 * Copies the fields of a billing library purchase into plain public fields, together with a point
 * count.
 */
package jp.co.fenrator.smartplate.base.model;

public class Purchase {

	public Purchase(com.android.billingclient.api.Purchase purchase, int point) {
		order_id = purchase.getOrderId();
		// Keeps only the first entry of the purchase's product list.
		product_id = purchase.getProducts().get(0);
		// Time and state are stored as strings through String.valueOf.
		purchase_time = String.valueOf(purchase.getPurchaseTime());
		purchase_state = String.valueOf(purchase.getPurchaseState());
		developer_payload = purchase.getDeveloperPayload();
		purchase_token = purchase.getPurchaseToken();
		this.point = point;
	}

	public String order_id;
	public String product_id;
	public String purchase_time;
	public String purchase_state;
	public String developer_payload;
	public String purchase_token;
	public int point;
}
