/*
 * Walks the account screens through ScreenTest's helpers against the server it starts before each
 * test: a test signs up or logs in, opens a screen (mostly from Settings), fills its fields,
 * clicks, then waits for the toast or dialog that answers. Each test checks both sides: what the
 * app kept in CommonPrefs and the local database, and what the server recorded in its State
 * (users, sessions, accountFiles). dialog() remembers the last dialog it returned, so each call
 * waits for a newer one; body reads a dialog's message and closed dismisses it. Toasts are read
 * right after the click, without waiting, so those checks run on the click itself.
 */
package jp.co.fenrator.smartplate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.base.model.SwitchAccountData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.ErrorMessage;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.dialog.AgreementPolicyDialog;
import jp.co.fenrator.smartplate.dialog.CustomProgressDialog;
import jp.co.fenrator.smartplate.init.GetDataActivity;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.init.SignUpActivity;
import jp.co.fenrator.smartplate.settings.AppInfoActivity;
import jp.co.fenrator.smartplate.settings.DataConvertActivity;
import jp.co.fenrator.smartplate.settings.SettingsActivity;
import standin.server.StandInServer;
import standin.server.State;

/**
 * Password, mail address, user and project names, switching accounts, the saved-account file,
 * log-out, and the terms and privacy policy, from Settings, its data screen and App info.
 */
public class AccountJobsTest extends ScreenTest {

	/**
	 * Only the fourth attempt reaches the server: the first three (empty, too short, not matching)
	 * are refused at once with toasts.
	 */
	@Test
	public void passwordChangeChecksItsInputThenStoresTheNewOne() {
		signUp("changer", "chan1234");
		ChangePasswordActivity screen = fromSettings(R.id.change_pw_bt);
		changePassword(screen, "chan1234", "", "");
		assertEquals(app.getString(R.string.profile_change_pass_error_1), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "chan1234", "abc", "abc");
		assertEquals(app.getString(R.string.error_password_length), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "chan1234", "chan5678", "chan9999");
		assertEquals(app.getString(R.string.profile_change_pass_error_3), ShadowToast.getTextOfLatestToast());
		// a wrong current password: the stand-in's code
		changePassword(screen, "wrong123", "chan5678", "chan5678");
		// closed returns the dialog it dismissed, so its text is still read; a server error reads
		// as ErrorMessage's text for the code, a newline, then error_code filled with the code.
		assertEquals(ErrorMessage.get(app, 19011) + "\n" + app.getString(R.string.error_code, "19011"), body(closed(dialog())));
		changePassword(screen, "chan1234", "chan5678", "chan5678");
		Dialog done = dialog();
		assertEquals(app.getString(R.string.password_change_success), body(done));
		// The new password is kept as its SHA hash, the same on the server's user, in CommonPrefs
		// and at the head of the saved-account data as id, dash, hash.
		String hash = new EncryptionUtil("SHA", "chan5678").getResult();
		assertEquals(hash, user("changer").password);
		assertEquals(hash, CommonPrefs.getUserPass());
		assertTrue(CommonPrefs.getAccountAppData().startsWith("changer-" + hash));
		closed(done);
		// Closing the success dialog ends the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mailAddressWaitsForItsConfirmationThenShowsBehindThePassword() throws Exception {
		signUp("mailer", "mail1234");
		RegisterMailaddressActivity screen = fromSettings(R.id.register_mailaddress_bt);
		assertEquals(app.getString(R.string.unregistered), text(screen, R.id.now_mail_tv));
		// Addresses that differ from their confirmation are refused with a toast.
		registerMail(screen, "mailer@mail.test", "mailer@mail.tst");
		assertEquals(app.getString(R.string.error_body_input_check_mail), ShadowToast.getTextOfLatestToast());
		// not an address: the stand-in's code
		registerMail(screen, "mailer.mail.test", "mailer.mail.test");
		// Even a malformed address first gets the confirmation dialog; its OK sends the request,
		// and the refusal comes back as code 19006.
		dialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(ErrorMessage.get(app, 19006) + "\n" + app.getString(R.string.error_code, "19006"), body(closed(dialog())));
		registerMail(screen, "mailer@mail.test", "mailer@mail.test");
		Dialog confirm = dialog();
		assertEquals("mailer@mail.test", text(confirm.findViewById(R.id.d_body_alert_tv)));
		confirm.findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.mailaddress_registered), body(dialog()));
		assertEquals("mailer@mail.test", user("mailer").mail);
		// Until the mail's link is opened the server keeps the address in MAIL_CHECKING.
		assertEquals(State.MAIL_CHECKING, user("mailer").mailState);
		// the user opens the link of the mail; home hears of it
		HttpURLConnection link = (HttpURLConnection) new URL("https://api-host.example/api/user/confirm_mail.php?k=" + user("mailer").mailKey).openConnection();
		assertEquals(200, link.getResponseCode());
		open(new Intent(app, NewMainActivity.class));
		assertEquals(app.getString(R.string.mail_setting_complete), body(dialog()));
		screen = open(new Intent(app, RegisterMailaddressActivity.class));
		assertEquals(app.getString(R.string.registered), text(screen, R.id.now_mail_tv));
		// The registered address shows only once the password is checked: a wrong one gets a
		// toast, the right one fills the dialog.
		screen.findViewById(R.id.mail_check_bt).performClick();
		Dialog show = ShadowDialog.getLatestDialog();
		((EditText) show.findViewById(R.id.pass_et)).setText("wrong123");
		show.findViewById(R.id.check_pass_bt).performClick();
		assertEquals(app.getString(R.string.error_password_incorrect), ShadowToast.getTextOfLatestToast());
		((EditText) show.findViewById(R.id.pass_et)).setText("mail1234");
		show.findViewById(R.id.check_pass_bt).performClick();
		assertEquals("mailer@mail.test", text(show.findViewById(R.id.mailaddress_tv)));
		closed(show);
		// a new address replaces it once the user agrees
		registerMail(screen, "mailer@mail.org", "mailer@mail.org");
		Dialog replace = dialog();
		assertEquals(app.getString(R.string.mail_exist_confirm), body(replace));
		replace.findViewById(R.id.d_ok_btn).performClick();
		dialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.mailaddress_registered), body(dialog()));
		assertEquals("mailer@mail.org", user("mailer").mail);
	}

	@Test
	public void cloudUserNameIsChanged() {
		logIn("team", "team1234", true);
		// home asks once for a mail address: later
		closed(dialog());
		ChangeUserNameActivity screen = fromSettings(R.id.change_user_name_bt);
		((EditText) screen.findViewById(R.id.account_name_et)).setText("");
		screen.findViewById(R.id.change_bt).performClick();
		// An empty name gets the same toast as an empty password field.
		assertEquals(app.getString(R.string.profile_change_pass_error_1), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.account_name_et)).setText("Front office");
		screen.findViewById(R.id.change_bt).performClick();
		assertEquals(app.getString(R.string.edit_complete), body(dialog()));
		// The name is kept both in CommonPrefs and on the server's user.
		assertEquals("Front office", CommonPrefs.getAccountManagementName());
		assertEquals("Front office", user("team").name);
	}

	@Test
	public void cloudProjectNameIsChanged() {
		logIn("team", "team1234", true);
		closed(dialog());
		ChangeProjectNameActivity screen = fromSettings(R.id.change_project_name_bt);
		((EditText) screen.findViewById(R.id.project_name_et)).setText("Spring fair");
		screen.findViewById(R.id.change_bt).performClick();
		assertEquals(app.getString(R.string.edit_complete), body(dialog()));
		assertEquals("Spring fair", CommonPrefs.getAccountProjectName());
		assertEquals("Spring fair", user("team").projectName);
	}

	@Test
	public void switchingToASavedAccountLogsItIn() {
		signUp("first", "firs1234");
		signUp("second", "seco1234");
		String before = CommonPrefs.getUserToken();
		// A local bookmark under the current account, to see that switching clears it.
		saveBookmark();
		SwitchAccountListActivity list = switchAccountList();
		// the saved accounts but the current one
		assertEquals(1, accounts(list).size());
		pick(list, "first");
		Dialog confirm = dialog();
		assertEquals(app.getString(R.string.switch_user_confirm), body(confirm));
		confirm.findViewById(R.id.d_ok_btn).performClick();
		// Switching imports the other account's data on GetDataActivity; its new token maps to the
		// first user's id, and the old session is gone from the server.
		assertTrue(nextScreen() instanceof GetDataActivity);
		assertEquals("first", CommonPrefs.getUserName());
		assertEquals(user("first").id, state.sessions.get(CommonPrefs.getUserToken()).userId);
		assertFalse(state.sessions.containsKey(before));
		assertTrue(Dao.selectBookmarkList_ALL().isEmpty());
	}

	@Test
	public void switchingToAnotherIdChecksItThenLogsItIn() {
		signUp("switcher", "swit1234");
		SwitchAccountListActivity list = switchAccountList();
		// The menu's switch account opens a login form; submitting it empty is refused with a
		// toast.
		shadowOf(list).clickMenuItem(R.id.switch_account);
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(app.getString(R.string.login_error_body_1), ShadowToast.getTextOfLatestToast());
		// a wrong password: the stand-in's code; retry opens the form again
		logInDialog(login, "team", "wrong", true);
		Dialog error = dialog();
		// A refused login shows login_failed with the server's code in parentheses.
		assertEquals(app.getString(R.string.error_msg_login_failed) + "(301)", body(error));
		error.findViewById(R.id.d_ok_btn).performClick();
		// The error's OK opened the form again, so the latest dialog is that new form.
		logInDialog(ShadowDialog.getLatestDialog(), "team", "team1234", true);
		assertTrue(nextScreen() instanceof NewMainActivity);
		closed(dialog());
		// After a cloud login CommonPrefs holds "cf" as the app kind and the team id.
		assertEquals("cf", CommonPrefs.getApp());
		assertEquals("team", CommonPrefs.getUserId());
		assertEquals(user("team").id, state.sessions.get(CommonPrefs.getUserToken()).userId);
		// a cloud account has no saved-account file
		list = open(new Intent(app, SwitchAccountListActivity.class));
		// For a cloud account the export item shows imp_exp_desc rather than the file key form.
		shadowOf(list).clickMenuItem(R.id.data_export);
		assertEquals(app.getString(R.string.imp_exp_desc), body(dialog()));
	}

	@Test
	public void savedAccountsGoOutAndComeBackByFileKey() {
		signUp("keeper", "keep1234");
		signUp("holder", "hold1234");
		String saved = CommonPrefs.getAccountAppData();
		SwitchAccountListActivity list = switchAccountList();
		shadowOf(list).clickMenuItem(R.id.data_export);
		Dialog key = ShadowDialog.getLatestDialog();
		// An empty key and a three-character key are refused with toasts before anything is sent.
		fileKey(key, "");
		assertEquals(app.getString(R.string.error_input_filekey), ShadowToast.getTextOfLatestToast());
		fileKey(key, "k12");
		assertEquals(app.getString(R.string.error_input_filekey_4digits), ShadowToast.getTextOfLatestToast());
		fileKey(key, "keeper-file");
		// The export ends off the main thread, hence the wait for its toast; the server then keeps
		// the saved-account string under the key.
		waitFor(() -> app.getString(R.string.exported).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(state.accountFiles.get("keeper-file").contains(saved));
		// a new device: no saved accounts
		CommonPrefs.setAccountAppData("");
		list = open(new Intent(app, SwitchAccountListActivity.class));
		assertTrue(accounts(list).isEmpty());
		shadowOf(list).clickMenuItem(R.id.data_import);
		fileKey(ShadowDialog.getLatestDialog(), "nokey");
		// An unknown key fails with code 302.
		assertEquals(app.getString(R.string.import_failed) + "(302)", body(closed(dialog())));
		shadowOf(list).clickMenuItem(R.id.data_import);
		fileKey(ShadowDialog.getLatestDialog(), "keeper-file");
		waitFor(() -> app.getString(R.string.imported).equals(ShadowToast.getTextOfLatestToast()));
		// The import puts back the very string that was exported, and the list shows its account
		// again.
		assertEquals(saved, CommonPrefs.getAccountAppData());
		assertEquals("keeper", accounts(list).get(0).userId);
	}

	@Test
	public void logOutEndsTheSessionAndClearsTheData() {
		signUp("leaver", "leav1234");
		String token = CommonPrefs.getUserToken();
		saveBookmark();
		DataConvertActivity screen = fromSettings(R.id.data_convert_bt);
		// Logging out starts from the data screen's menu and asks first.
		shadowOf(screen).clickMenuItem(R.id.menu_logout);
		Dialog confirm = dialog();
		assertEquals(app.getString(R.string.logout_confirm), body(confirm));
		confirm.findViewById(R.id.d_ok_btn).performClick();
		Dialog done = dialog();
		assertEquals(app.getString(R.string.logout_ok), body(done));
		// The server drops the session, the token is blanked, and the local bookmarks are gone.
		assertFalse(state.sessions.containsKey(token));
		assertTrue(TextUtil.stringIsNullOrBlank(CommonPrefs.getUserToken()));
		assertTrue(Dao.selectBookmarkList_ALL().isEmpty());
		// Closing the done dialog sends the app back to the login screen.
		done.findViewById(R.id.d_close_btn).performClick();
		assertTrue(nextScreen() instanceof LoginActivity);
	}

	@Test
	public void logOutWithoutTheServerKeepsTheAccount() {
		signUp("stayer", "stay1234");
		String token = CommonPrefs.getUserToken();
		DataConvertActivity screen = fromSettings(R.id.data_convert_bt);
		// With the server stopped the request fails as a network error, code 100, and the token
		// stays.
		StandInServer.stop();
		shadowOf(screen).clickMenuItem(R.id.menu_logout);
		dialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.network_error) + "\n" + app.getString(R.string.error_code, "100"), body(dialog()));
		assertEquals(token, CommonPrefs.getUserToken());
	}

	@Test
	public void termsAndPrivacyPolicyShowTheServersDocuments() {
		signUp("reader", "read1234");
		AppInfoActivity info = open(new Intent(app, AppInfoActivity.class));
		info.findViewById(R.id.agreement_bt).performClick();
		Dialog terms = dialog();
		assertTrue(terms instanceof AgreementPolicyDialog);
		// The bodies come from the server's documents, checked by their opening words.
		assertTrue(body(terms).startsWith("Terms of use"));
		// to read only: no agreeing here
		assertFalse(terms.findViewById(R.id.ok_lay).isShown());
		closed(terms);
		info.findViewById(R.id.privacy_policy_bt).performClick();
		assertTrue(body(dialog()).startsWith("Privacy policy"));
	}

	/** Signs up on the sign-up screen: the new account stays logged in */
	private void signUp(String id, String password) {
		// Waits only until the next screen is started, taking its intent, so later nextScreen
		// calls see only screens started after the sign-up.
		SignUpActivity signUp = open(new Intent(app, SignUpActivity.class));
		((EditText) signUp.findViewById(R.id.user_id_et)).setText(id);
		((EditText) signUp.findViewById(R.id.password_et)).setText(password);
		((EditText) signUp.findViewById(R.id.password_confirm_et)).setText(password);
		signUp.findViewById(R.id.sign_up_bt).performClick();
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
	}

	/** The screen a button of Settings opens */
	private <T extends Activity> T fromSettings(int button) {
		// A fresh Settings each time; the screen its button starts is opened and cast to the
		// caller's type.
		SettingsActivity settings = open(new Intent(app, SettingsActivity.class));
		settings.findViewById(button).performClick();
		return nextScreen();
	}

	/** Settings, its data screen, then the menu's switch account */
	private SwitchAccountListActivity switchAccountList() {
		DataConvertActivity convert = fromSettings(R.id.data_convert_bt);
		shadowOf(convert).clickMenuItem(R.id.menu_switch_account);
		return nextScreen();
	}

	private static List<SwitchAccountData> accounts(SwitchAccountListActivity list) {
		// Rows that are not SwitchAccountData are left out, so the count is of accounts only.
		ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
		List<SwitchAccountData> accounts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SwitchAccountData) {
				accounts.add((SwitchAccountData) adapter.getItem(i));
			}
		}
		return accounts;
	}

	private static void pick(SwitchAccountListActivity list, String userId) {
		ListView listView = list.findViewById(android.R.id.list);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			Object item = listView.getAdapter().getItem(i);
			if (item instanceof SwitchAccountData && userId.equals(((SwitchAccountData) item).userId)) {
				// performItemClick needs the row's view; getView builds one with no view to reuse,
				// and the position stands in for the id.
				listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
				return;
			}
		}
		// Fails the test when no row has that user id.
		throw new AssertionError(userId + " not listed");
	}

	private static void logInDialog(Dialog login, String id, String password, boolean cloud) {
		((EditText) login.findViewById(R.id.id_et)).setText(id);
		((EditText) login.findViewById(R.id.pass_et)).setText(password);
		((android.widget.CheckBox) login.findViewById(R.id.cloud_cb)).setChecked(cloud);
		login.findViewById(R.id.login_bt).performClick();
	}

	private static void fileKey(Dialog dialog, String key) {
		((EditText) dialog.findViewById(R.id.filekey_et)).setText(key);
		dialog.findViewById(R.id.d_ok_btn).performClick();
	}

	private static void changePassword(ChangePasswordActivity screen, String current, String password, String confirm) {
		((EditText) screen.findViewById(R.id.current_password_et)).setText(current);
		((EditText) screen.findViewById(R.id.new_password_et)).setText(password);
		((EditText) screen.findViewById(R.id.new_password_confirm_et)).setText(confirm);
		screen.findViewById(R.id.change_bt).performClick();
	}

	private static void registerMail(RegisterMailaddressActivity screen, String mail, String confirm) {
		((EditText) screen.findViewById(R.id.new_mailaddress_et)).setText(mail);
		((EditText) screen.findViewById(R.id.new_mailaddress_confirm_et)).setText(confirm);
		screen.findViewById(R.id.change_bt).performClick();
	}

	/**
	 * One bookmark saved through ActiveAndroid, so an empty selectBookmarkList_ALL later shows the
	 * data was cleared.
	 */
	private static void saveBookmark() {
		Bookmark bookmark = new Bookmark();
		bookmark.bookmark_id = 1;
		bookmark.url = "https://shop.example/";
		bookmark.image = "";
		bookmark.cdate = "2024/01/01";
		bookmark.save();
	}

	private static State.User user(String uname) {
		// The first user with that name; get() throws when there is none, failing the test.
		return state.users.stream().filter(u -> uname.equals(u.uname)).findFirst().get();
	}

	/**
	 * The last dialog dialog() returned; JUnit makes a new instance per test, so each test starts
	 * with null.
	 */
	private Dialog seen;

	/** The next message the screens show (a progress dialog aside) */
	private Dialog dialog() {
		// A dialog other than the last one returned, on screen, and not the progress dialog shown
		// during a request; two messages with the same text in a row are told apart by instance.
		waitFor(() -> ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog));
		return seen = ShadowDialog.getLatestDialog();
	}

	private static Dialog closed(Dialog dialog) {
		// Dismisses by the close button and hands the dialog back, so its body can still be read.
		dialog.findViewById(R.id.d_close_btn).performClick();
		return dialog;
	}

	private static String body(Dialog dialog) {
		return text(dialog.findViewById(R.id.d_body_tv));
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(View view) {
		// String.valueOf turns the CharSequence into a String; a null text gives "null".
		return String.valueOf(((TextView) view).getText());
	}
}
