/*
 * Exercises LoginActivity, SignUpActivity, GetDataActivity and the screens behind them against the
 * server ScreenTest starts, whose state the tests change directly. Versions are set on the package
 * info Robolectric reports, outages come from stopping the server, and an ended session comes from
 * removing the token from state.sessions. dialog() waits for a shown dialog other than the last
 * one it returned, remembered in seen, so successive calls each get a new dialog. signUp(id,
 * password) creates an account that stays logged in, and clearing the saved token logs it out
 * before the form is used.
 */
package jp.co.fenrator.smartplate.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.account.ChangePasswordActivity;
import jp.co.fenrator.smartplate.bookmark.ContentRegistActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.dialog.CheckCloudUserDialog;
import standin.server.StandInServer;
import standin.server.State;

/**
 * The boot check, the kinds of log-in, sign-up, the first data import, a shared
 * page, and the forced log-out, from the screens where they start.
 */
public class LoginJobsTest extends ScreenTest {

	@Test
	public void bootCheckFollowsTheVersionTheStandInGives() {
		// the latest version: on to the form
		loginForm();
		// At the latest version the check keeps no update notice.
		assertFalse(CommonPrefs.getUpdateFlg());
		// a build behind: the form, and a notice kept for the home screen
		setVersion("2.3.0");
		loginForm();
		assertTrue(CommonPrefs.getUpdateFlg());
		// The URL kept for the home screen's notice is the store's market URI for the app's
		// package.
		assertEquals("market://details?id=jp.co.fenrator.smartplate", CommonPrefs.getUpdateUrl());
		// a minor version behind: the update dialog; keep goes on to the form
		setVersion("2.2.0");
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		// dialog() waits for the update dialog the start-up check shows.
		Dialog dialog = dialog();
		assertEquals("A new version of the app is available.", body(dialog));
		// Closing the dialog keeps the current version and leaves the form usable.
		dialog.findViewById(R.id.d_close_btn).performClick();
		assertTrue(login.findViewById(R.id.login_bt).isShown());
		// below the oldest usable version: update opens the store and closes the app
		setVersion("1.9.0");
		login = open(new Intent(app, LoginActivity.class));
		dialog = dialog();
		assertEquals("This version can no longer be used. Please update the app.", body(dialog));
		// OK starts an ACTION_VIEW for the store URI and finishes the login screen.
		dialog.findViewById(R.id.d_ok_btn).performClick();
		assertEquals("market://details?id=jp.co.fenrator.smartplate", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void bootCheckWithoutTheServerSaysSoAndCloses() {
		// With the server stopped, the boot check shows error_get_data, and closing the dialog
		// finishes the screen instead of showing the form.
		StandInServer.stop();
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		Dialog dialog = dialog();
		assertEquals(app.getString(R.string.error_get_data), body(dialog));
		dialog.findViewById(R.id.d_close_btn).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void savedTokenGoesStraightHome() {
		// signUp leaves the new account's token saved, so LoginActivity skips the form and goes to
		// the main screen.
		signUp("keeper", "keep1234");
		open(new Intent(app, LoginActivity.class));
		assertTrue(nextScreen() instanceof NewMainActivity);
	}

	@Test
	public void cloudLogInShowsItsNoticeOnceThenOpensHome() {
		LoginActivity login = loginForm();
		CheckBox cloud = login.findViewById(R.id.cloud_cb);
		// the app account form has the SNS buttons; the cloud one asks first
		cloud.performClick();
		assertTrue(login.findViewById(R.id.fb_login_bt).isShown());
		// Checking cloud raises CheckCloudUserDialog; ticking not_show_again and pressing OK saves
		// that choice and hides the SNS buttons.
		cloud.performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof CheckCloudUserDialog && notice.isShowing());
		((CheckBox) notice.findViewById(R.id.not_show_again_cb)).setChecked(true);
		notice.findViewById(R.id.d_ok_btn).performClick();
		assertTrue(CommonPrefs.isCheckCloudUserConfirmShow());
		assertFalse(login.findViewById(R.id.fb_login_bt).isShown());
		// a wrong password: the stand-in's code
		type(login, "team", "wrong");
		login.findViewById(R.id.login_bt).performClick();
		Dialog error = dialog();
		assertEquals(app.getString(R.string.error_msg_login_failed) + "\n" + app.getString(R.string.error_code, "301"), body(error));
		error.findViewById(R.id.d_close_btn).performClick();
		type(login, "team", "team1234");
		login.findViewById(R.id.login_bt).performClick();
		// The right password opens home; the app kind is saved as "cf", the user id as typed, and
		// the token as one the server holds as a session.
		assertTrue(nextScreen() instanceof NewMainActivity);
		assertEquals("cf", CommonPrefs.getApp());
		assertEquals("team", CommonPrefs.getUserId());
		assertTrue(state.sessions.containsKey(CommonPrefs.getUserToken()));
	}

	@Test
	public void facebookLogInOpensFacebooksPageAndEndsInTheAppsErrorHandling() {
		// INTERNET is a normal permission: Android grants it at install
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		LoginActivity login = loginForm();
		((CheckBox) login.findViewById(R.id.cloud_cb)).performClick();
		login.findViewById(R.id.fb_login_bt).performClick();
		// Facebook's own screen, started for a result as Android does
		Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
		ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, facebook);
		shadowOf(controller.get()).setCallingActivity(login.getComponentName());
		FacebookActivity fb = controller.setup().get();
		// Facebook's log-in page loads in a WebView inside a dialog; find walks the dialog's
		// window for it.
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://m.facebook.com/"));
		// the host cannot reach Facebook
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		waitFor(fb::isFinishing);
		shadowOf(login).receiveResult(facebook, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		// The app logs "onError" under the SP tag when the callback fails; after that the SNS
		// button is still shown and no token is saved.
		waitFor(() -> ShadowLog.getLogsForTag("SP").stream().anyMatch(log -> "onError".equals(log.msg)));
		assertTrue(login.findViewById(R.id.fb_login_bt).isShown());
		assertTrue(TextUtil.stringIsNullOrBlank(CommonPrefs.getUserToken()));
	}

	@Test
	public void forgottenPasswordGivesATemporaryOneToLogInWith() {
		signUp("forgetful", "forget12");
		// Emptying the token logs the new account out, so the login form is shown instead of home.
		CommonPrefs.setUserToken("");
		// the address the account registered
		user("forgetful").mail = "forgetful@mail.test";
		LoginActivity login = loginForm();
		((CheckBox) login.findViewById(R.id.cloud_cb)).performClick();
		login.findViewById(R.id.forgot_password_tv).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// OK with empty fields is refused with a toast before any request is made.
		form.findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		// an address the account does not have: the stand-in's code
		resetPassword(form, "forgetful", "other@mail.test");
		Dialog error = dialog();
		assertEquals(app.getString(R.string.password_changed_failed) + "\n" + app.getString(R.string.error_code, "19107"), body(error));
		error.findViewById(R.id.d_close_btn).performClick();
		login.findViewById(R.id.forgot_password_tv).performClick();
		// A new reset form is opened and filled with the address the account registered.
		resetPassword(ShadowDialog.getLatestDialog(), "forgetful", "forgetful@mail.test");
		Dialog result = dialog();
		// OK on the result dialog copies the temporary password to the clipboard, and the test
		// reads it from there to check the message and to log in.
		result.findViewById(R.id.d_ok_btn).performClick();
		String password = String.valueOf(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		assertEquals(app.getString(R.string.password_changed, password), body(result));
		assertTrue(logIn("forgetful", password, false) != null);
	}

	@Test
	public void signUpChecksItsInputThenLogsTheNewAccountIn() {
		loginForm().findViewById(R.id.sign_up_tv).performClick();
		SignUpActivity signUp = nextScreen();
		// Each refused case is closed through closed(), in this order: an empty password, a
		// three-letter one, a confirmation that differs, and the id "demo", which the server
		// refuses with code 6.
		signUp(signUp, "newbie", "", "");
		assertEquals(app.getString(R.string.error_body_input_1), body(closed(dialog())));
		signUp(signUp, "newbie", "abc", "abc");
		assertEquals(app.getString(R.string.error_sign_up_input_check_1), body(closed(dialog())));
		signUp(signUp, "newbie", "newb1234", "newb9999");
		assertEquals(app.getString(R.string.error_body_input_check_pass), body(closed(dialog())));
		signUp(signUp, "demo", "demo5678", "demo5678");
		assertEquals(app.getString(R.string.error_sign_up_6) + "\n" + app.getString(R.string.error_code, "6"), body(closed(dialog())));
		// A password with + and & is accepted. The saved password and the server's copy are both
		// EncryptionUtil's SHA result for it, and the account data begins with the id, a hyphen
		// and that hash.
		signUp(signUp, "newbie", "new+b&12", "new+b&12");
		assertTrue(nextScreen() instanceof NewMainActivity);
		String hash = new EncryptionUtil("SHA", "new+b&12").getResult();
		assertEquals("newbie", CommonPrefs.getUserName());
		// A sign-up on the app saves the app kind "sp", where the cloud log-in saved "cf".
		assertEquals("sp", CommonPrefs.getApp());
		assertEquals(hash, CommonPrefs.getUserPass());
		assertTrue(CommonPrefs.getAccountAppData().startsWith("newbie-" + hash));
		assertEquals(hash, user("newbie").password);
		assertTrue(state.sessions.containsKey(CommonPrefs.getUserToken()));
	}

	@Test
	public void firstLogInImportsTheAccountsDataIntoTheLocalTables() {
		signUp("mover", "move1234");
		CommonPrefs.setUserToken("");
		// the tables the account keeps on the server
		user("mover").tables = JsonParser.parseString("{bookmark:[{bookmark_id:7,name:'Shop',url:'https://shop.example/',image:'',cdate:'2024/01/01'}],"
				+ "tag:[{tag_id:3,tag:'SP.10001.1000009',name:'Door',bookmark_id:7,available:1,cdate:'2024/01/01'}],"
				+ "label:[{label_id:2,label:'Shops',type:'1',cdate:'2024/01/01'}]}").getAsJsonObject();
		// The log-in copies the three server tables into the local database; the plate's link_url
		// comes from the bookmark its bookmark_id 7 points to.
		logIn("mover", "move1234", false);
		assertEquals("Shop", Dao.selectBookmarkList_ALL().get(0).name);
		assertEquals("https://shop.example/", Dao.selectTagList().get(0).link_url);
		assertEquals("Shops", Dao.selectLabelList_ALL().get(0).label);
	}

	@Test
	public void importWithoutTheServerOffersARetryAndForgetsTheToken() {
		signUp("stranded", "stra1234");
		CommonPrefs.setUserToken("");
		LoginActivity login = loginForm();
		((CheckBox) login.findViewById(R.id.cloud_cb)).setChecked(false);
		type(login, "stranded", "stra1234");
		login.findViewById(R.id.login_bt).performClick();
		// A one-slot array lets the lambda keep the Intent it polls for: the import screen the
		// log-in starts.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// the server refuses the import, as the session has ended: no success, the server's code
		state.sessions.remove(CommonPrefs.getUserToken());
		// Opened with the ended session, the import fails with code 307 and clears the token.
		open(next[0]);
		assertEquals(app.getString(R.string.error_get_data) + "\n" + app.getString(R.string.error_code, "307"), body(dialog()));
		assertEquals("", CommonPrefs.getUserToken());
		StandInServer.stop();
		// Opened again with the server stopped, it fails with code 20401 and offers a retry;
		// closing instead finishes the screen.
		GetDataActivity getData = open(next[0]);
		Dialog error = dialog();
		assertEquals(app.getString(R.string.error_get_data) + "\n" + app.getString(R.string.error_code, "20401"), body(error));
		assertEquals(app.getString(R.string.retry), ((TextView) error.findViewById(R.id.d_ok_btn)).getText().toString());
		assertEquals("", CommonPrefs.getUserToken());
		error.findViewById(R.id.d_close_btn).performClick();
		assertTrue(getData.isFinishing());
	}

	@Test
	public void aSharedPageIsSavedAfterLogIn() {
		signUp("sharer", "shar1234");
		CommonPrefs.setUserToken("");
		// another app shares a text, Android picks the screen that takes it
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: https://shop.example/item?id=5");
		// resolveActivity asks the package manager which of the app's screens takes a plain-text
		// ACTION_SEND, and the Intent is aimed at it.
		ActivityInfo taker = app.getPackageManager().resolveActivity(send, 0).activityInfo;
		open(send.setClassName(taker.packageName, taker.name));
		// Without a token the share leads to LoginActivity with the alert_login toast; after the
		// log-in, ContentRegistActivity opens with the URL taken out of the shared text.
		LoginActivity login = nextScreen();
		waitFor(() -> login.findViewById(R.id.login_bt) != null);
		assertEquals(app.getString(R.string.alert_login), ShadowToast.getTextOfLatestToast());
		((CheckBox) login.findViewById(R.id.cloud_cb)).performClick();
		type(login, "sharer", "shar1234");
		login.findViewById(R.id.login_bt).performClick();
		ContentRegistActivity regist = nextScreen();
		assertEquals("https://shop.example/item?id=5", ((EditText) regist.findViewById(R.id.bookmark_url_et)).getText().toString());
		((EditText) regist.findViewById(R.id.bookmark_name_et)).setText("Item 5");
		regist.findViewById(R.id.add_bookmark_bt).performClick();
		assertEquals(app.getString(R.string.save_success), body(dialog()));
		// The saved content is checked in the server state: owned by sharer, named "Item 5" and
		// linking the shared URL.
		assertTrue(state.contents.stream().anyMatch(c -> c.userId == user("sharer").id && "Item 5".equals(c.name)
				&& c.links.stream().anyMatch(l -> "https://shop.example/item?id=5".equals(l.url))));
	}

	@Test
	public void aLogInRequiredAnswerLogsOutAndClearsTheData() {
		signUp("expired", "expi1234");
		// A local bookmark gives the forced log-out something to clear.
		Bookmark bookmark = new Bookmark();
		bookmark.bookmark_id = 1;
		bookmark.url = "https://shop.example/";
		bookmark.image = "";
		bookmark.cdate = "2024/01/01";
		bookmark.save();
		// the server ends the session; the next call answers 307
		state.sessions.remove(CommonPrefs.getUserToken());
		// Changing the password needs the session. Its answer makes the app show the forced
		// log-out, empty the saved token and name, and delete the local bookmarks.
		ChangePasswordActivity screen = open(new Intent(app, ChangePasswordActivity.class));
		((EditText) screen.findViewById(R.id.current_password_et)).setText("expi1234");
		((EditText) screen.findViewById(R.id.new_password_et)).setText("expi5678");
		((EditText) screen.findViewById(R.id.new_password_confirm_et)).setText("expi5678");
		screen.findViewById(R.id.change_bt).performClick();
		Dialog dialog = dialog();
		assertEquals(app.getString(R.string.info_force_logout), body(dialog));
		assertEquals("", CommonPrefs.getUserToken());
		assertEquals("", CommonPrefs.getUserName());
		assertTrue(Dao.selectBookmarkList_ALL().isEmpty());
		dialog.findViewById(R.id.d_close_btn).performClick();
		// startedScreens drains every started Intent, so LoginActivity is found wherever it sits
		// in the queue.
		assertTrue(startedScreens().contains(LoginActivity.class.getName()));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Depth-first search, from view itself down, for the first view of type; null when there is
	 * none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void twitterLogInWithoutTwitterSaysItCouldNotSignIn() {
		LoginActivity login = loginForm();
		((CheckBox) login.findViewById(R.id.cloud_cb)).performClick();
		login.findViewById(R.id.tw_login_bt).performClick();
		// waitFor polls until the error_sign_up_oath toast appears; the login form stays shown.
		waitFor(() -> app.getString(R.string.error_sign_up_oath).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.findViewById(R.id.login_bt).isShown());
	}

	/** Signs up on the sign-up screen: the new account stays logged in */
	private void signUp(String id, String password) {
		SignUpActivity signUp = open(new Intent(app, SignUpActivity.class));
		((EditText) signUp.findViewById(R.id.user_id_et)).setText(id);
		((EditText) signUp.findViewById(R.id.password_et)).setText(password);
		((EditText) signUp.findViewById(R.id.password_confirm_et)).setText(password);
		signUp.findViewById(R.id.sign_up_bt).performClick();
		// Polls until the sign-up starts a next screen, so the account exists before the caller
		// goes on; that Intent is taken off the queue and not opened.
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
	}

	/**
	 * Fills and submits the form of an open sign-up screen without waiting; the caller reads the
	 * dialog or the next screen.
	 */
	private void signUp(SignUpActivity signUp, String id, String password, String confirm) {
		((EditText) signUp.findViewById(R.id.user_id_et)).setText(id);
		((EditText) signUp.findViewById(R.id.password_et)).setText(password);
		((EditText) signUp.findViewById(R.id.password_confirm_et)).setText(confirm);
		signUp.findViewById(R.id.sign_up_bt).performClick();
	}

	/**
	 * Fills the reset form and presses OK; the caller reads the dialog that follows.
	 */
	private static void resetPassword(Dialog form, String id, String mail) {
		((EditText) form.findViewById(R.id.user_id_et)).setText(id);
		((EditText) form.findViewById(R.id.mailaddress_et)).setText(mail);
		form.findViewById(R.id.d_ok_btn).performClick();
	}

	/**
	 * The server's user with uname; get() throws if there is none.
	 */
	private static State.User user(String uname) {
		return state.users.stream().filter(u -> uname.equals(u.uname)).findFirst().get();
	}

	/** The screens started so far */
	private List<String> startedScreens() {
		List<String> screens = new ArrayList<>();
		// Each getNextStartedActivity call removes one Intent, so the loop ends with the queue
		// empty.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			screens.add(next.getComponent().getClassName());
		}
		return screens;
	}

	/**
	 * Closes the dialog and returns it so its body can still be read.
	 */
	private static Dialog closed(Dialog dialog) {
		dialog.findViewById(R.id.d_close_btn).performClick();
		return dialog;
	}

	/**
	 * Changes the versionName that the package manager reports for the app, which the boot check
	 * of the next LoginActivity compares.
	 */
	private void setVersion(String version) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	/**
	 * Fills the id and password fields of the login form.
	 */
	private static void type(Activity screen, String id, String password) {
		((EditText) screen.findViewById(R.id.id_et)).setText(id);
		((EditText) screen.findViewById(R.id.pass_et)).setText(password);
	}

	/**
	 * The last dialog dialog() returned; it is null until the first call, and each test instance
	 * starts with its own.
	 */
	private Dialog seen;

	/** The next dialog the screens show */
	private Dialog dialog() {
		// Polls until the latest dialog is a new one and showing, so a dialog already read is not
		// returned again; after a closed error, the next call waits for the dialog that follows.
		waitFor(() -> ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog().isShowing());
		return seen = ShadowDialog.getLatestDialog();
	}

	/**
	 * The text of the dialog's body view, as a String.
	 */
	private static String body(Dialog dialog) {
		return String.valueOf(((TextView) dialog.findViewById(R.id.d_body_tv)).getText());
	}
}
