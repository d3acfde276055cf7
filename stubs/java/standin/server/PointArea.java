/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * points (ApiPoints 1100-1104): prices, purchases recorded through add.php, and their use to
 * release a paid function or to extend a plate's term. A user starts with no points.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PointArea extends Area {

	/** function id (2 tiles, 3 media, 4 apps, 5 random, 6 rotation, 7 programmable, 8 lucky draw, 9 multi contents, 10 my profile) -> points */
	static final Map<String, Integer> FUNCTION_PRICES = new LinkedHashMap<>();
	/** term (1 half a year, 2 a year) -> points */
	static final Map<String, Integer> TERM_PRICES = new LinkedHashMap<>();
	/** term -> months */
	static final Map<String, Integer> TERM_MONTHS = Map.of("1", 6, "2", 12);

	static {
		for (int function = 2; function <= 10; function++) {
			FUNCTION_PRICES.put(String.valueOf(function), function >= 7 && function <= 9 ? 600 : 300);
		}
		TERM_PRICES.put("1", 300);
		TERM_PRICES.put("2", 500);
	}

	public PointArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/point/functions.json", req -> prices(FUNCTION_PRICES));
		server.route("api/point/terms.json", req -> prices(TERM_PRICES));
		server.route("api/point/consume.php", this::consume);
		server.route("api/point/add.php", this::add);
	}

	/** PointsData {status, points:[{target, point}]} */
	private Object prices(Map<String, Integer> prices) {
		List<Json> points = new ArrayList<>();
		for (Map.Entry<String, Integer> e : prices.entrySet()) {
			points.add(new Json().with("target", e.getKey()).with("point", String.valueOf(e.getValue())));
		}
		return ok().with("points", points);
	}

	/** type=1 tag dat=term: extend the plate's term; type=2 dat=function: release it. Answers the balance. */
	private Object consume(Req req) {
		State.User user = req.user;
		if (user == null) {
			return loginRequired();
		}
		String type = req.get("type");
		String dat = req.get("dat");
		if (!"1".equals(type) && !"2".equals(type)) {
			return answer(32001, "No type.");
		}
		if (blank(dat) || "1".equals(type) && blank(req.get("tag"))) {
			return answer(32002, "No data.");
		}
		Integer price = ("1".equals(type) ? TERM_PRICES : FUNCTION_PRICES).get(dat);
		if (price == null) {
			return answer(32004, "No point setting for this item.");
		}
		State.Plate plate = null;
		if ("1".equals(type)) {
			plate = state.plate(req.get("tag"));
			if (plate == null) {
				return answer(NOT_FOUND, "The plate does not exist.");
			}
		} else if (user.functions.contains(Integer.valueOf(dat))) {
			return answer(32003, "This function is already released.");
		}
		if (user.point < price) {
			return answer(32005, "Not enough points.");
		}
		user.point -= price;
		if (plate != null) {
			// the new term starts at its end, or now when it has ended
			plate.limitDate = State.plusMonths(Math.max(plate.limitDate, State.now()), TERM_MONTHS.get(dat));
		} else {
			user.functions.add(Integer.valueOf(dat));
		}
		return ok().with("point", String.valueOf(user.point));
	}

	/** form order_id, product_id, purchase_time, point, user_id, uuid: one purchase, counted once */
	private Object add(Req req) {
		State.User user = req.user;
		if (user == null) {
			return loginRequired();
		}
		String orderId = req.get("order_id");
		if (blank(orderId)) {
			return answer(31001, "No order ID.");
		}
		if (blank(req.get("product_id"))) {
			return answer(31002, "No product ID.");
		}
		int point = toInt(req.get("point"));
		if (point <= 0) {
			return answer(31003, "No point.");
		}
		for (State.Purchase purchase : state.purchases) {
			if (purchase.orderId.equals(orderId)) {
				return ok().with("point", String.valueOf(user.point));
			}
		}
		State.Purchase purchase = new State.Purchase();
		purchase.orderId = orderId;
		purchase.productId = req.get("product_id");
		try {
			purchase.purchaseTime = Long.parseLong(req.get("purchase_time"));
		} catch (NumberFormatException e) {
			purchase.purchaseTime = 0;
		}
		purchase.point = point;
		purchase.userId = user.id;
		state.purchases.add(purchase);
		user.point += point;
		return ok().with("point", String.valueOf(user.point));
	}
}
