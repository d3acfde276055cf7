/*
 * Drives the settings, data conversion, tester QR, app information, feedback, tutorial and help
 * screens under Robolectric. Most tests log in and reach each screen through fromMenu, which
 * clears queued activity starts so the one the menu item opens is the next to be read. Results are
 * checked in the started intents, the toasts, dialog text read through dialogText, and the server
 * state the tests share. Two tests stop and restart the server to see how the screens report
 * failed downloads.
 */
package jp.co.fenrator.smartplate.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.account.ChangePasswordActivity;
import jp.co.fenrator.smartplate.account.ChangeProjectNameActivity;
import jp.co.fenrator.smartplate.account.ChangeUserNameActivity;
import jp.co.fenrator.smartplate.account.RegisterMailaddressActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.init.SignUpActivity;
import jp.co.fenrator.smartplate.init.SplashActivity;
import standin.server.StandInServer;
import standin.server.State;

/**
 * The settings hub, data conversion, tester QR codes, app information, feedback,
 * the tutorial and the in-app browser, each from the main screen's menu as a user opens it.
 */
public class SettingsJobsTest extends ScreenTest {

	@Test
	public void settingsOpenTheAccountScreensAndClearPlateImages() {
		NewMainActivity main = logIn("team", "team1234", true);
		SettingsActivity settings = fromMenu(main, R.id.menu_settings);
		// a cloud manager: user and project names and tester management, no data conversion
		assertTrue(settings.findViewById(R.id.edit_user_info_lay).isShown());
		// These rows are shown only to the team log-in checked here; the conversion test below
		// sees the opposite for a newly signed-up user.
		assertTrue(settings.findViewById(R.id.tester_management_lay).isShown());
		// isShown is false here, so the data conversion row is hidden for this account.
		assertFalse(settings.findViewById(R.id.app_lay).isShown());
		// The two arrays run in parallel: the button at index i must open the screen at index i,
		// so both must keep the same length and order.
		int[] buttons = { R.id.change_pw_bt, R.id.register_mailaddress_bt, R.id.change_user_name_bt,
				R.id.change_project_name_bt, R.id.tester_management_bt };
		Class<?>[] screens = { ChangePasswordActivity.class, RegisterMailaddressActivity.class, ChangeUserNameActivity.class,
				ChangeProjectNameActivity.class, TesterManagementActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// start its own click made; the screens themselves are not created.
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// A small blank PNG saved under a plate file name gives the clear button something to
		// delete.
		Localfiles.saveLocalFile(settings, Bitmap.CompressFormat.PNG, "plate_1.png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertTrue(Localfiles.isLocalFileExist(settings, "plate_1.png"));
		// The click only asks for confirmation; the file is still there until OK is pressed on the
		// next line.
		settings.findViewById(R.id.clear_plate_bt).performClick();
		assertEquals(app.getString(R.string.clear_image_data_confirm), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertFalse(Localfiles.isLocalFileExist(settings, "plate_1.png"));
		assertEquals(app.getString(R.string.cleared_images), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertingOldDataHandsItToTheAccountAndStartsAgain() {
		// The id changes from run to run, and nanoTime modulo 100000 keeps it to at most five
		// digits; a nanoTime of 123456789 gives "conv56789".
		String id = "conv" + System.nanoTime() % 100000;
		// signUp returns the id it signed up, so the log-in uses the same id and the password
		// signUp set.
		NewMainActivity main = logIn(signUp(id), "conv1234", false);
		SettingsActivity settings = fromMenu(main, R.id.menu_settings);
		// an app user: data conversion, no cloud names
		assertTrue(settings.findViewById(R.id.app_lay).isShown());
		assertFalse(settings.findViewById(R.id.edit_user_info_lay).isShown());
		// data of the old app in the local database
		Bookmark old = new Bookmark();
		old.bookmark_id = 1;
		old.name = "Old bookmark";
		old.url = "https://old.example/";
		old.image = "";
		old.cdate = "Fri, 02 Jan 2015 03:04:05 +0900";
		old.save();

		settings.findViewById(R.id.data_convert_bt).performClick();
		DataConvertActivity convert = nextScreen();
		convert.findViewById(R.id.convert_data_bt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.data_convert_complete_msg).equals(dialogText()));
		State.User user = state.users.stream().filter(u -> id.equals(u.uname)).findFirst().get();
		// The server marks the user as converted and stores the sent tables, which must include
		// the bookmark's name.
		assertEquals(1, user.converted);
		assertTrue(user.tables.toString().contains("Old bookmark"));

		// Only closing the completion dialog empties the local bookmarks, restarts the app at the
		// splash and finishes the conversion screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(Dao.selectBookmarkList_ALL().isEmpty());
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(convert.isFinishing());
	}

	@Test
	public void convertingWithAnEndedSessionLogsOut() {
		NewMainActivity main = logIn("demo", "demo1234", false);
		SettingsActivity settings = fromMenu(main, R.id.menu_settings);
		settings.findViewById(R.id.data_convert_bt).performClick();
		DataConvertActivity convert = nextScreen();
		// A token the server holds no session for makes the conversion call fail with a forced
		// logout instead of a conversion.
		CommonPrefs.setUserToken("ended");
		convert.findViewById(R.id.convert_data_bt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.info_force_logout).equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The refused conversion left the demo user unconverted on the server.
		assertEquals(0, state.users.stream().filter(u -> "demo".equals(u.uname)).findFirst().get().converted);
	}

	@Test
	public void testerQrCodesShowTheirUrlsOpenThemAndSave() throws Exception {
		NewMainActivity main = logIn("team", "team1234", true);
		SettingsActivity settings = fromMenu(main, R.id.menu_settings);
		settings.findViewById(R.id.tester_management_bt).performClick();
		TesterManagementActivity tester = nextScreen();
		ImageView registration = tester.findViewById(R.id.qr_registration_iv);
		ImageView cancellation = tester.findViewById(R.id.qr_cancellation_iv);
		// Both codes are drawn after the screen starts, so the test waits for both images before
		// decoding them.
		waitFor(() -> registration.getDrawable() != null && cancellation.getDrawable() != null);
		String token = CommonPrefs.getUserToken();
		// Each URL ends with the token's halves swapped, each followed by a slash: a token
		// "abcdef" gives "def/abc/". For an odd length, "abcde" splits at index 2 and gives
		// "cde/ab/".
		String halves = token.substring(token.length() / 2) + "/" + token.substring(0, token.length() / 2) + "/";
		// The path segment after "tester" is 0 for the registration code and 1 for the
		// cancellation code.
		assertEquals("https://qr-service.example/tools/tester/0/" + halves, decode(registration));
		assertEquals("https://qr-service.example/tools/tester/1/" + halves, decode(cancellation));

		// the tabs switch between the two codes
		ViewFlipper codes = tester.findViewById(R.id.qr_show_vf);
		tester.findViewById(R.id.show_cancellation_qr_tv).performClick();
		// The flipper shows the registration code at child 0 and the cancellation code at child 1.
		assertEquals(1, codes.getDisplayedChild());
		tester.findViewById(R.id.show_registration_qr_tv).performClick();
		assertEquals(0, codes.getDisplayedChild());

		// a tap opens the code's URL after a confirmation
		registration.performClick();
		assertEquals(app.getString(R.string.open_browser), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// OK starts a view intent carrying the registration code's own URL.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://qr-service.example/tools/tester/0/" + halves, browser.getDataString());

		// a long press saves the code as a PNG, once the user allows the storage
		cancellation.performLongClick();
		assertEquals(app.getString(R.string.download_confirm), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		grantLastPermissions(tester);
		assertEquals(app.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "smartplate").listFiles();
		// Exactly one file is expected, so the folder must hold no other saved code. The
		// cancellation code's file is named QR_unreg_ followed by eight digits, an underscore and
		// six digits.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("QR_unreg_\\d{8}_\\d{6}\\.png"));

		shadowOf(tester).clickMenuItem(R.id.menu_help);
		assertEquals(app.getString(R.string.tester_management_help_detail), dialogText());
	}

	@Test
	public void testerQrCodesNeedALoggedInUser() {
		// Opened with no log-in, the screen cannot build the codes and shows the failure toast.
		TesterManagementActivity tester = open(new Intent(app, TesterManagementActivity.class));
		assertEquals(app.getString(R.string.failed_to_create_qr), ShadowToast.getTextOfLatestToast());
		// no code to save
		tester.findViewById(R.id.qr_registration_iv).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		grantLastPermissions(tester);
		assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appInformationShowsVersionPlansMailLicencesAndTerms() {
		NewMainActivity main = logIn("team", "team1234", true);
		AppInfoActivity info = fromMenu(main, R.id.menu_app_info);
		// The version shown is the app's own, which must read 2.3.1.
		assertEquals("2.3.1", ((TextView) info.findViewById(R.id.app_ver_tv)).getText().toString());

		info.findViewById(R.id.development_plan_list_bt).performClick();
		DevelopmentPlanListActivity plans = nextScreen();
		assertTrue(((ListView) plans.findViewById(R.id.development_lv)).getAdapter().getCount() > 0);

		info.findViewById(R.id.inquiry_bt).performClick();
		// The inquiry button starts a chooser, and the mail intent is inside it as EXTRA_INTENT;
		// its body must end with the user's id.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.inquiry_mail_address), mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("ID:" + CommonPrefs.getUserId()));

		info.findViewById(R.id.license_bt).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The licence dialog is dismissed so that the next dialogText reads the terms dialog and
		// not this one.
		ShadowDialog.getLatestDialog().dismiss();

		info.findViewById(R.id.agreement_bt).performClick();
		// The terms text comes from the server, so the dialog may not be showing yet. dialogText
		// is checked for null before startsWith.
		waitFor(() -> dialogText() != null && dialogText().startsWith("Terms of use"));
		// The terms dialog is closed before the privacy policy opens, so the next wait reads the
		// new dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		info.findViewById(R.id.privacy_policy_bt).performClick();
		waitFor(() -> dialogText() != null && dialogText().startsWith("Privacy policy"));
	}

	@Test
	public void feedbackSendShowsTheInDevelopmentDialog() {
		NewMainActivity main = logIn("team", "team1234", true);
		FeedbackActivity feedback = fromMenu(main, R.id.menu_feedback);
		((Spinner) feedback.findViewById(R.id.fb_category_sp)).setSelection(2);
		((EditText) feedback.findViewById(R.id.fb_nickname_et)).setText("Tester");
		((EditText) feedback.findViewById(R.id.fb_body_et)).setText("The plate list is fine.");
		// All three inputs are filled, so sending passes the checks and reaches the in-development
		// dialog instead of any send.
		shadowOf(feedback).clickMenuItem(R.id.menu_send);
		assertEquals(app.getString(R.string.under_development), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// OK in that dialog opens the development plan list.
		assertEquals(DevelopmentPlanListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackNeedsCategoryNicknameAndBody() {
		FeedbackActivity feedback = open(new Intent(app, FeedbackActivity.class));
		// The spinner still has position 0, which counts as no category, since the category error
		// is the first one shown.
		shadowOf(feedback).clickMenuItem(R.id.menu_send);
		assertEquals(app.getString(R.string.feedback_error_category_unselect), ShadowToast.getTextOfLatestToast());
		((Spinner) feedback.findViewById(R.id.fb_category_sp)).setSelection(1);
		shadowOf(feedback).clickMenuItem(R.id.menu_send);
		assertEquals(app.getString(R.string.feedback_error_no_nickname), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.fb_nickname_et)).setText("Tester");
		shadowOf(feedback).clickMenuItem(R.id.menu_send);
		// The checks run in the order category, nickname, body, and each failure is only a toast.
		// The null latest dialog shows that no dialog opened in this test.
		assertEquals(app.getString(R.string.feedback_error_no_body), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void theFirstLogInShowsTheTutorialPages() {
		// On the team account's log-in here, the home screen opens the tutorial by itself.
		logIn("team", "team1234", true);
		TutorialActivity tutorial = nextScreen();
		ViewPager pages = tutorial.findViewById(R.id.manual_vp);
		waitFor(() -> pages.getAdapter() != null);
		// The tutorial has three pages, and its flag is stored as shown once the pages load.
		assertEquals(3, pages.getAdapter().getCount());
		assertTrue(CommonPrefs.getTutorialShow());
		waitFor(() -> pages.findViewById(R.id.title_tv) != null);
		// The first page shows its title and a list with one row.
		assertEquals("Register a plate", ((TextView) pages.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(1, ((ListView) pages.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void documentsThatCannotBeHadAreReportedAndTheTutorialRetries() throws Exception {
		// With the server stopped, every download the screens try fails.
		StandInServer.stop();
		AppInfoActivity info = open(new Intent(app, AppInfoActivity.class));
		info.findViewById(R.id.agreement_bt).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The terms button reports the failure as a toast.
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		TutorialActivity tutorial = open(new Intent(app, TutorialActivity.class).putExtra("TUTORIAL_MODE", TutorialActivity.MODE_FIRST));
		waitFor(() -> dialogText() != null);
		// The tutorial reports it in a dialog, with error code 100 on a second line, and its flag
		// stays unset.
		assertEquals(app.getString(R.string.network_error) + "\n" + app.getString(R.string.error_code, "100"), dialogText());
		assertFalse(CommonPrefs.getTutorialShow());
		// The server is started again before OK, since OK makes the tutorial load again; the
		// second load gives the three pages.
		StandInServer.start();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		ViewPager pages = tutorial.findViewById(R.id.manual_vp);
		waitFor(() -> pages.getAdapter() != null);
		assertEquals(3, pages.getAdapter().getCount());
	}

	@Test
	public void theTutorialFromTheMenuShowsItsPage() throws Exception {
		NewMainActivity main = logIn("team", "team1234", true);
		TutorialNewActivity tutorial = fromMenu(main, R.id.menu_tutorial);
		assertEquals(app.getString(R.string.tutorial), ((Toolbar) tutorial.findViewById(R.id.toolbar)).getTitle().toString());
		// The tutorial page is a web page; the URL the WebView loaded is fetched from the server
		// to check it exists.
		String url = shadowOf((WebView) tutorial.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("https://api-host.example/doc/spc/en/tutorial.html", url);
		assertTrue(fetch(url).contains("Tutorial"));
	}

	@Test
	public void helpOpensInTheInAppBrowser() throws Exception {
		NewMainActivity main = logIn("team", "team1234", true);
		// goHelp has no caller left in the app
		main.goHelp();
		WebviewActivity help = nextScreen();
		assertEquals(app.getString(R.string.settings_help), ((Toolbar) help.findViewById(R.id.toolbar)).getTitle().toString());
		WebView web = help.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// The help URL ends with the language path "en"; a link to the "ja" page is followed
		// below.
		assertEquals("https://api-host.example/doc/help/spc/en", url);
		assertTrue(fetch(url).contains("Help"));

		// links stay in the browser: web pages load, content:<id> opens the tiles preview, tel: is dropped
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://api-host.example/doc/help/spc/ja");
		assertEquals("https://api-host.example/doc/help/spc/ja", shadow.getLastLoadedUrl());
		// A content:7 link is turned into the tiles preview for content 7.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "content:7");
		assertEquals("https://tiles.example/tiles/tiles_prev.php?content=7", shadow.getLastLoadedUrl());
		// A tel: link is handled by returning true, and it loads nothing, so the last URL is still
		// the preview.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:0123"));
		assertEquals("https://tiles.example/tiles/tiles_prev.php?content=7", shadow.getLastLoadedUrl());

		shadowOf(help).clickMenuItem(R.id.menu_refresh);
		// The refresh menu item reloads the page once.
		assertEquals(1, shadow.getReloadInvocations());
		// back goes through the pages the WebView went to first, then closes
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory("https://api-host.example/doc/help/spc/ja");
		help.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(help.isFinishing());
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	/** Opens the screen that an item of the screen's menu starts */
	private <T extends Activity> T fromMenu(Activity screen, int item) {
		// Starts queued earlier, such as the tutorial the home screen opens after log-in, are
		// cleared so the next started activity is the menu item's.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(screen).clickMenuItem(item);
		return nextScreen();
	}

	/** The body of the latest dialog, or null */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when no dialog exists or the newest one is closed, so callers can wait on
		// it. The app's own layout keeps the body in d_body_tv.
		TextView body = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.d_body_tv);
		if (body == null && dialog instanceof AlertDialog) {
			// A framework AlertDialog, such as the conversion confirmation, keeps its text in
			// android.R.id.message.
			body = dialog.findViewById(android.R.id.message);
		}
		return body == null ? null : body.getText().toString();
	}

	/** The user answers the screen's last permission request with "allow" */
	private static void grantLastPermissions(Activity screen) {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertNotNull(request);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// requested permission is answered as allowed.
		int[] granted = new int[request.requestedPermissions.length];
		shadowOf(screen).grantPermissions(request.requestedPermissions);
		// After the shadow records the grant, the activity's callback is called directly with the
		// request's own code and permissions.
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
	}

	private static String decode(ImageView code) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// The pixels are read as ARGB ints, row by row, which RGBLuminanceSource turns into
		// brightness for the binarizer.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// QRCodeReader throws if the image holds no readable code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** The page the stand-in serves at url, as the WebView would fetch it */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is read and decoded as UTF-8 before the stream is closed.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs a new app user up on the sign-up screen and leaves the app logged out */
	private String signUp(String id) {
		SignUpActivity signUp = open(new Intent(app, SignUpActivity.class));
		((EditText) signUp.findViewById(R.id.user_id_et)).setText(id);
		((EditText) signUp.findViewById(R.id.password_et)).setText("conv1234");
		((EditText) signUp.findViewById(R.id.password_confirm_et)).setText("conv1234");
		signUp.findViewById(R.id.sign_up_bt).performClick();
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
		// The token is cleared so the caller's log-in starts from a logged-out app.
		CommonPrefs.setUserToken("");
		return id;
	}
}
