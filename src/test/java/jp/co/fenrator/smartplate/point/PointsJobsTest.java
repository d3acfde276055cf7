package jp.co.fenrator.smartplate.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddRotationActivity;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddSelectActivity;
import jp.co.fenrator.smartplate.bookmark.BookmarkSelectItem;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Purchase;
import jp.co.fenrator.smartplate.init.SignUpActivity;
import standin.server.State;

/**
 * Unlocking a function with points, from a locked row of the content-type list; the point shop,
 * where Google Play billing answers "unavailable" (the app stays unpaid) and unsent purchases are
 * sent again; functions released on the account coming with the user info.
 * Points are given through the stand-in's add-points call from the test alone.
 */
public class PointsJobsTest extends ScreenTest {

	@Test
	public void randomIsUnlockedWithPoints() throws IOException {
		State.User user = appUser("pointer");
		givePoints(300);
		UsePointsActivity use = openLockedRandom();
		confirmUse(use);
		waitFor(() -> user.functions.contains(5));
		assertEquals(0, user.point);
		assertEquals(app.getString(R.string.used_point), dialogBody());
		assertFalse(use.findViewById(R.id.use_bt).isEnabled());
		// the user info read after the use releases the function
		waitFor(() -> CommonPrefs.getRandomState());
	}

	@Test
	public void tooFewPointsAreRefused() {
		State.User user = appUser("pointless");
		UsePointsActivity use = openLockedRandom();
		confirmUse(use);
		waitFor(() -> dialogBody().contains("32005"));
		assertTrue(dialogBody().startsWith(app.getString(R.string.use_points_error_4)));
		assertTrue(user.functions.isEmpty());
		assertFalse(CommonPrefs.getRandomState());
	}

	@Test
	public void billingIsUnavailableAndUnsentPurchasesAreSent() {
		State.User user = appUser("buyer");
		String order = "GPA.unsent-" + System.nanoTime();
		Purchase purchase = new Purchase();
		purchase.order_id = order;
		purchase.purchase_token = "token-" + order;
		purchase.product_id = "p_500";
		purchase.point = 600;
		purchase.send_flg = Dao.PURCHASE_DATA_UNSENT;
		purchase.cdate = "";
		assertTrue(Dao.insertPurchase(purchase) > 0);
		UsePointsActivity use = openLockedRandom();
		use.findViewById(R.id.my_point_tv).performClick();
		ManagePointsActivity shop = nextScreen();
		waitFor(() -> "600".equals(text(shop, R.id.my_point_tv)));
		assertTrue(state.purchases.stream().anyMatch(p -> order.equals(p.orderId) && p.userId == user.id));
		assertEquals(600, user.point);
		assertTrue(Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_UNSENT).isEmpty());
		// the balance is kept, and the shop opened again shows it
		assertEquals(600, CommonPrefs.getMyPoint());
		assertEquals("600", text(open(new Intent(app, ManagePointsActivity.class)), R.id.my_point_tv));
		// Google Play answers "unavailable": nothing is offered
		waitFor(() -> ShadowLog.getLogsForTag("ManagePointsActivity").stream().anyMatch(log -> log.msg.startsWith("Billing setup failed")));
		assertEquals(0, ((ViewGroup) shop.findViewById(R.id.kakin_items_lay)).getChildCount());
	}

	@Test
	public void functionsReleasedOnTheAccountComeWithTheUserInfo() throws IOException {
		State.User user = appUser("released");
		// rotation released on another device
		givePoints(300);
		call(Constants.getURL(Constants.API_RELEASE_FUNCTION) + "?t=" + CommonPrefs.getUserToken() + "&type=2&dat=6", null);
		assertTrue(user.functions.contains(6));
		open(new Intent(app, NewMainActivity.class));
		waitFor(() -> CommonPrefs.getRotationState());
		BookmarkAddSelectActivity select = open(new Intent(app, BookmarkAddSelectActivity.class));
		tapRow(select, 6);
		assertEquals(BookmarkAddRotationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A fresh app user signed up and logged in */
	private State.User appUser(String prefix) {
		String id = prefix + System.nanoTime() % 100000;
		SignUpActivity signUp = open(new Intent(app, SignUpActivity.class));
		((EditText) signUp.findViewById(R.id.user_id_et)).setText(id);
		((EditText) signUp.findViewById(R.id.password_et)).setText("pass1234");
		((EditText) signUp.findViewById(R.id.password_confirm_et)).setText("pass1234");
		signUp.findViewById(R.id.sign_up_bt).performClick();
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
		CommonPrefs.setUserToken("");
		logIn(id, "pass1234", false);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the home screen opened on its own (the tutorial)
		}
		return state.users.stream().filter(u -> id.equals(u.uname)).findFirst().get();
	}

	/** Buys points as a purchase on another device would: the stand-in's add-points call */
	private void givePoints(int point) throws IOException {
		call(Constants.getURL(Constants.API_ADD_POINT) + "?t=" + CommonPrefs.getUserToken(), new FormBody.Builder()
				.add("order_id", "GPA.test-" + System.nanoTime())
				.add("product_id", "p_300")
				.add("purchase_time", "0")
				.add("point", String.valueOf(point))
				.build());
	}

	private static void call(String url, FormBody form) throws IOException {
		Request.Builder request = new Request.Builder().url(url);
		if (form != null) {
			request.post(form);
		}
		try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
			assertTrue(response.body().string().contains("\"code\":0"));
		}
	}

	/** The locked random row of the content-type list opens the points screen */
	private UsePointsActivity openLockedRandom() {
		tapRow(open(new Intent(app, BookmarkAddSelectActivity.class)), 5);
		UsePointsActivity use = nextScreen();
		waitFor(() -> "300".equals(text(use, R.id.point_tv)));
		assertEquals(app.getString(R.string.random), text(use, R.id.title_tv));
		// every function the server prices has its row
		assertEquals(9, ((ListView) use.findViewById(android.R.id.list)).getCount());
		return use;
	}

	private static void tapRow(BookmarkAddSelectActivity select, int funcId) {
		ListView list = select.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (((BookmarkSelectItem) list.getItemAtPosition(i)).funcId == funcId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	/** use, then OK twice (the second after the warning) */
	private void confirmUse(UsePointsActivity use) {
		use.findViewById(R.id.use_bt).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.d_ok_btn).performClick();
		assertTrue(confirm.findViewById(R.id.d_body_alert_tv).isShown());
		confirm.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
	}

	private String dialogBody() {
		return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)).getText());
	}

	private static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}
