/*
 * Exercises reading plates by NFC and by QR code, activating them, and extending an ended term
 * with points, against seeded server state on a phone with NFC switched on. An NFC read is
 * simulated by tap and send. The screen is paused, the foreground-dispatch PendingIntent the app
 * registered is fired with an NDEF_DISCOVERED intent, the GetUri screen it starts is built and
 * must finish, and then the screen resumes. A QR read goes through cameraSees, which writes a
 * generated QR image and points the system property standin.camera.image at it. It then goes
 * through scan or reader, which build the reader screen and raise its preview surface callbacks.
 * Started screens are picked up with next and answered by hand with receiveResult, so each test
 * keeps the order the back stack would.
 */
package jp.co.fenrator.smartplate.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.nfc.GetUri;
import jp.co.fenrator.smartplate.point.UsePointsActivity;
import jp.co.fenrator.smartplate.qr.ReadQrLight;
import standin.server.State;

/**
 * Reading a plate by NFC (the foreground dispatch to GetUri), activating a plate read by NFC or QR
 * code with its states and codes, extending an ended term with points, and the QR code readers
 * (the camera is the stand-in that reads the image file named by standin.camera.image).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlateReadJobsTest extends ScreenTest {

	/**
	 * Runs before each test, so every screen finds NFC present and enabled.
	 */
	@Before
	public void nfcOn() {
		// a phone with NFC, switched on
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		CommonPrefs.setTutorialShow(true);
	}

	@Test
	public void aPlateHeldToTheHomeScreenOpensItsDetail() {
		logIn("team", "team1234", true);
		// The home is built through a controller so that tap can pause and resume it.
		ActivityController<NewMainActivity> home = screen(NewMainActivity.class, new Intent(app, NewMainActivity.class));
		// Drops the screens the log-in started, so the next started intent is the one the tap
		// causes.
		drain();
		tap(home, "https://plate.id/SP10001N1000001", "04A1B2C3D40001");
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), read.getComponent().getClassName());
		// The test expects the plate id from the URL path in dotted form, and the tag's id bytes
		// back as lowercase hex.
		assertEquals("SP.10001.1000001", read.getStringExtra("PLATE_ID"));
		assertEquals("04a1b2c3d40001", read.getStringExtra("PLATE_UID"));
		TagDetailActivity detail = open(read);
		// The detail loads its content in the background, hence the wait for the content name.
		waitFor(() -> "Welcome page".equals(((TextView) detail.findViewById(R.id.content_name_tv)).getText().toString()));
		assertEquals("Plate 1", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());

		// not a plate's URL: the app says so; a tag without a URL is left alone
		tap(home, "https://www.example.com/", "04A1B2C3D40001");
		assertEquals(app.getString(R.string.plate_error), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
		// The dispatch is fetched here because this read calls send without tap, to deliver a text
		// record instead of a URI.
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
		home.pause();
		send(dispatch, new NdefMessage(NdefRecord.createTextRecord("en", "hello")), "04A1B2C3D40001");
		home.resume();
		// A record without a URL starts no screen at all.
		assertTrue(shadowOf(app).getNextStartedActivity() == null);

		// NFC switched off: the activation screen's banner leads to the settings
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		// With NFC switched off, the activation screen shows the banner, and tapping it starts the
		// wireless settings.
		TagActivateActivity off = open(new Intent(app, TagActivateActivity.class));
		assertTrue(off.findViewById(R.id.nfc_off_lay).isShown());
		off.findViewById(R.id.nfc_off_lay).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
	}

	@Test
	public void aFreePlateReadByNfcIsActivatedWithTheCodeTheServerGives() {
		State.User user = Plates.user(state, "activator");
		// A plate with no owner and an empty name, free to be activated.
		State.Plate plate = Plates.plate(state, null, "");
		ActivityController<TagActivateActivity> activate = activateScreen("activator");

		tap(activate, Plates.nfcUrl(plate), plate.uid);
		Intent relationIntent = next();
		assertEquals(1, relationIntent.getIntExtra("RELATION_ACTION", 0));
		RelationActivity relation = open(relationIntent);
		Dialog code = ShadowDialog.getLatestDialog();
		// For an NFC read, the code field is filled in with the plate's activation code; in the QR
		// test below it starts empty.
		assertEquals(plate.acode, ((EditText) code.findViewById(R.id.activation_code_et)).getText().toString());
		((CheckBox) code.findViewById(R.id.input_name_cb)).setChecked(true);
		((EditText) code.findViewById(R.id.input_name_et)).setText("Front door");
		code.findViewById(R.id.d_ok_btn).performClick();
		// Activation runs in the background; the wait ends once the server state records this user
		// as the owner.
		waitFor(() -> plate.userId == user.id);
		assertEquals("Front door", plate.name);
		// Activation gave the plate a term that ends in the future.
		assertTrue(plate.limitDate > Instant.now().toEpochMilli());
		waitFor(relation::isFinishing);
		// The relation screen's result goes back to the activation screen, which stays open for
		// further plates.
		shadowOf(activate.get()).receiveResult(relationIntent, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
		// ready for the next plate; this one is now the user's
		assertTrue(!activate.get().isFinishing());
		tap(activate, Plates.nfcUrl(plate), plate.uid);
		// Reading the same plate again is refused with a toast.
		waitFor(() -> app.getString(R.string.already_plate_registered).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void activationStatesAndCodes() {
		Plates.user(state, "checker");
		State.Plate free = Plates.plate(state, null, "");
		State.Plate ended = Plates.plate(state, null, "");
		// This plate's term ended a month ago.
		ended.limitDate = ZonedDateTime.now().minusMonths(1).toInstant().toEpochMilli();
		ActivityController<TagActivateActivity> activate = activateScreen("checker");

		// another account's plate
		tap(activate, "https://plate.id/SP10001N1000002", "");
		// The test expects this URL's plate to belong to another account already; closing that
		// dialog ends the activation screen.
		waitFor(() -> app.getString(R.string.already_plate_registered_by_other).equals(body(ShadowDialog.getLatestDialog())));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(activate.get().isFinishing());

		// a wrong code: 11, and the code can be typed again
		activate = activateScreen(null);
		tap(activate, Plates.nfcUrl(free), "");
		RelationActivity relation = open(next());
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.activation_code_et)).setText("999");
		code.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != code);
		assertTrue(body(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.error_activation_invalid_code)));
		// Its OK leads back to the code dialog, and the plate stays unowned.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.activation_code_et) != null);
		assertEquals(0, free.userId);

		// a plate whose term has ended: 12, and the app offers to extend it
		activate = activateScreen(null);
		tap(activate, Plates.nfcUrl(ended), ended.uid);
		relation = open(next());
		// OK with the filled-in code; the server reports the ended term, and the dialog's button
		// offers to extend.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> body(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.plate_alert_2)));
		assertEquals(app.getString(R.string.extend), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn)).getText().toString());
		assertEquals(0, ended.userId);
	}

	@Test
	public void anEndedTermIsExtendedWithPointsAndThePlateActivated() {
		State.User user = Plates.user(state, "extender");
		// 800 points; the extension below leaves 300, so one year costs 500 here.
		user.point = 800;
		State.Plate ended = Plates.plate(state, null, "");
		ended.limitDate = ZonedDateTime.now().minusMonths(1).toInstant().toEpochMilli();
		ActivityController<TagActivateActivity> activate = activateScreen("extender");
		tap(activate, Plates.nfcUrl(ended), ended.uid);
		Intent relationIntent = next();
		RelationActivity relation = open(relationIntent);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> body(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.plate_alert_2)));
		// Extend starts the points screen for this plate's tag.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();

		Intent pointsIntent = next();
		assertEquals(ended.tag, pointsIntent.getStringExtra("PLATE_ID"));
		UsePointsActivity points = open(pointsIntent);
		ListView terms = points.findViewById(android.R.id.list);
		// Two terms are listed and row 1 is picked.
		waitFor(() -> terms.getCount() == 2);
		terms.performItemClick(null, 1, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The first OK only shows a warning line in the same dialog; the second OK confirms.
		confirm.findViewById(R.id.d_ok_btn).performClick();
		assertTrue(confirm.findViewById(R.id.d_body_alert_tv).isShown());
		confirm.findViewById(R.id.d_ok_btn).performClick();
		// 800 - 500 leaves 300, and the term now ends more than 11 months ahead.
		waitFor(() -> user.point == 300);
		assertTrue(ended.limitDate > ZonedDateTime.now().plusMonths(11).toInstant().toEpochMilli());
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		assertEquals(app.getString(R.string.extend_complete), body(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// The points screen's result goes back to the relation screen, which then asks to activate
		// again.
		shadowOf(relation).receiveResult(pointsIntent, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());

		// asked to activate again, the plate is the user's
		assertEquals(app.getString(R.string.activate_confirm), body(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> ended.userId == user.id);

		// not enough points left for another year: the server's code
		UsePointsActivity again = open(pointsIntent);
		ListView terms2 = again.findViewById(android.R.id.list);
		waitFor(() -> terms2.getCount() == 2);
		terms2.performItemClick(null, 1, 1);
		Dialog confirm2 = ShadowDialog.getLatestDialog();
		confirm2.findViewById(R.id.d_ok_btn).performClick();
		confirm2.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm2);
		assertTrue(body(ShadowDialog.getLatestDialog()).endsWith(app.getString(R.string.error_code, "32005")));
		assertEquals(300, user.point);
	}

	@Test
	public void withoutNfcAPlateIsReadFromItsQrCodeAndActivated() {
		State.User user = Plates.user(state, "scanner");
		State.Plate plate = Plates.plate(state, null, "");
		State.Plate other = Plates.plate(state, null, "");
		State.Plate third = Plates.plate(state, null, "");
		// No NFC hardware makes the activation screen open the QR reader at once; the camera
		// permission is granted first so the reader can start.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<TagActivateActivity> activate = activateScreen("scanner");

		// no NFC: the QR code reader opens at once
		cameraSees(Plates.nfcUrl(plate).replace("N1", "Q1"));
		Intent readerIntent = next();
		scan(activate.get(), readerIntent);
		Intent relationIntent = next();
		RelationActivity relation = open(relationIntent);
		Dialog code = ShadowDialog.getLatestDialog();
		// Read by QR, the code field starts empty and the user types the code.
		assertEquals("", ((EditText) code.findViewById(R.id.activation_code_et)).getText().toString());
		((EditText) code.findViewById(R.id.activation_code_et)).setText(plate.acode);
		code.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> plate.userId == user.id);
		waitFor(relation::isFinishing);
		shadowOf(activate.get()).receiveResult(relationIntent, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());

		// a code that is not a plate's: said so, and the reader opens again
		cameraSees("https://www.example.com/");
		// After the refused code, next waits for the reader that opens again.
		scan(activate.get(), next());
		assertEquals(app.getString(R.string.plate_error), ShadowToast.getTextOfLatestToast());
		// the short form and the ?id=&sig= form are resolved by the server first (201, 202)
		// ("close on success" ticked: the new plate's detail follows)
		((CheckBox) activate.get().findViewById(R.id.success_and_close_cb)).setChecked(true);
		// A short form that carries only the plate's code; the server resolves it to the plate
		// before activation.
		cameraSees("https://tags.example/Q" + other.code);
		scan(activate.get(), next());
		relationIntent = next();
		relation = open(relationIntent);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.activation_code_et)).setText(other.acode);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> other.userId == user.id);
		waitFor(relation::isFinishing);
		shadowOf(activate.get()).receiveResult(relationIntent, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
		assertEquals(other.tag, next().getStringExtra("PLATE_ID"));
		assertTrue(activate.get().isFinishing());
		activate = activateScreen(null);
		// The id-and-signature form uses the plate's tag with its dots removed.
		cameraSees("https://items.example/?id=" + third.tag.replace(".", "") + "&sig=" + third.sig);
		scan(activate.get(), next());
		// The relation screen is not kept, because the check is on the server state.
		open(next());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.activation_code_et)).setText(third.acode);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> third.userId == user.id);
	}

	@Test
	public void theCodeReaderLooksUpTheContentOfTheCodeItReads() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		NewMainActivity main = logIn("team", "team1234", true);
		drain();
		shadowOf(main).clickMenuItem(R.id.menu_search_code);
		cameraSees("WELCOME01");
		Intent readerIntent = next();
		assertEquals(667, readerIntent.getIntExtra("QR_MODE", 0));
		ActivityController<? extends Activity> reader = reader(readerIntent);
		// The reader finishes by itself once it has read a code, then a content list searching by
		// that code is started.
		waitFor(() -> reader.get().isFinishing());
		// Tears the reader down so its pause, stop and destroy steps run, as after a real finish.
		reader.pause().stop().destroy();
		Intent list = next();
		assertEquals(ContentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("CODE", list.getStringExtra("SEARCH_KIND"));
		assertEquals("WELCOME01", list.getStringExtra("CODE"));

		// LINE's reader refuses other codes and reads on; the flash needs a camera the phone gives
		cameraSees("https://www.example.com/");
		// Built directly with another QR_MODE, this reader refuses the URL with a toast and keeps
		// reading.
		ActivityController<? extends Activity> line = reader(new Intent(app, ReadQrLight.class).putExtra("QR_MODE", 77));
		waitFor(() -> app.getString(R.string.extra_line_text_6).equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after both the refusal and the flash error.
		shadowOf(line.get()).clickMenuItem(4567);
		assertEquals(app.getString(R.string.flash_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!line.get().isFinishing());
		line.pause().stop().destroy();
	}

	@Test
	public void thePlatesUrlsAndTheQrCodeOfOne() throws Exception {
		State.User user = Plates.user(state, "printer");
		State.Plate plate = Plates.plate(state, user, "Poster");
		logIn("printer", "printer1234", false);
		drain();
		// Opens the detail by the plate's id with an empty label.
		TagDetailActivity detail = open(new Intent(app, TagDetailActivity.class).putExtra("LABEL", "").putExtra("ID", String.valueOf(plate.id)));
		waitFor(() -> "Poster".equals(((TextView) detail.findViewById(R.id.name_tv)).getText().toString()));
		detail.findViewById(R.id.url_bt).performClick();
		Dialog urls = ShadowDialog.getLatestDialog();
		ListView list = urls.findViewById(android.R.id.list);
		// The URL dialog has 4 rows; row 1 shows the plate's short QR URL built from its code.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("https://plate.id/Q" + plate.code, ((TextView) row.findViewById(R.id.tag_url_tv)).getText().toString());
		// The switch button changes the rows to the long form, so the row view is built again from
		// the adapter to read the new text.
		urls.findViewById(R.id.d_switch_btn).performClick();
		row = list.getAdapter().getView(1, null, list);
		String url = Plates.nfcUrl(plate).replace("N1", "Q1");
		assertEquals(url, ((TextView) row.findViewById(R.id.tag_url_tv)).getText().toString());

		row.findViewById(R.id.copy_bt).performClick();
		// Copy puts the shown URL on the system clipboard.
		assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		row.findViewById(R.id.qr_bt).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		ImageView code = qr.findViewById(R.id.qr_iv);
		// The QR image is set in the background.
		waitFor(() -> code.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Decoding the bitmap back with ZXing proves the image encodes the long URL.
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
		qr.findViewById(R.id.d_ok_btn).performClick();
		// OK saves the image as a PNG in the smartplate folder of external storage, named to end
		// in "_" plus the plate's tag.
		assertEquals(app.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "smartplate").listFiles();
		assertTrue(saved != null && saved.length > 0 && saved[0].getName().endsWith("_" + plate.tag + ".png"));
	}

	/** The camera (the stand-in) sees a QR code of the text */
	private void cameraSees(String text) {
		try {
			// Encodes the text as a 240 by 240 QR matrix, then copies it pixel by pixel, black for
			// set bits.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 240; x++) {
				for (int y = 0; y < 240; y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			// The image is written to the cache directory, and the property tells the camera which
			// file to read; each call replaces it, so the latest call wins.
			File file = File.createTempFile("camera", ".png", app.getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.setProperty("standin.camera.image", file.getPath());
		} catch (Exception e) {
			// Any encoding or file failure fails the test.
			throw new AssertionError(e);
		}
	}

	/** A reader screen with its preview surface made, as Android makes it */
	private ActivityController<? extends Activity> reader(Intent intent) {
		ActivityController<? extends Activity> reader;
		try {
			// The screen class comes from the intent's component, so any reader the app starts can
			// be built; setup runs it through create, start and resume.
			reader = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		SurfaceView preview = reader.get().findViewById(R.id.camera_preview);
		// Raises surfaceCreated for every callback registered so far; iterating a copy keeps the
		// loop from breaking if a callback changes the list.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(preview.getHolder());
		}
		return reader;
	}

	/** The reader started for a result reads what the camera sees and hands it to the caller */
	private void scan(Activity caller, Intent readerIntent) {
		ActivityController<? extends Activity> reader = reader(readerIntent);
		waitFor(() -> reader.get().isFinishing());
		reader.pause().stop().destroy();
		// The result is read after destroy; the shadow still holds the code and intent set at
		// finish.
		shadowOf(caller).receiveResult(readerIntent, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
	}

	/** The activation screen as the home's plate tab opens it, for the user logged in (null: the one logged in) */
	private ActivityController<TagActivateActivity> activateScreen(String user) {
		// For a named user the token is cleared first, so logIn starts as from a logged-out app;
		// null keeps the current log-in.
		if (user != null) {
			// a new start of the app, logged out
			CommonPrefs.setUserToken("");
			logIn(user, user + "1234", false);
		}
		drain();
		// Started with NEW_TASK and CLEAR_TOP, the same flags as from the plate tab.
		return screen(TagActivateActivity.class, new Intent(app, TagActivateActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private static String body(Dialog dialog) {
		TextView body = dialog.findViewById(R.id.d_body_tv);
		// Returns an empty string when the dialog has no body view, so the startsWith and equals
		// checks fail as assertions instead of throwing.
		return body == null ? "" : body.getText().toString();
	}

	/** Builds the screen as Android does and keeps its controller, to pause and resume it */
	private <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The next screen the app starts */
	private Intent next() {
		Intent[] next = new Intent[1];
		// Assigns inside the condition, so the intent that ended the wait is the one returned;
		// each call takes one intent off the queue.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Drops the screens started so far */
	private void drain() {
		while (shadowOf(app).getNextStartedActivity() != null) {
			// nothing
		}
	}

	/**
	 * What Android does when a plate is held to a screen that has the foreground dispatch on: the
	 * screen pauses, the dispatch's GetUri takes the tag, and the screen resumes.
	 */
	private void tap(ActivityController<? extends Activity> screen, String url, String uid) {
		// The dispatch is the PendingIntent the app registered when its screen resumed; null means
		// no foreground dispatch is on.
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
		assertNotNull(dispatch);
		screen.pause();
		send(dispatch, new NdefMessage(NdefRecord.createUri(url)), uid);
		screen.resume();
	}

	private void send(PendingIntent dispatch, NdefMessage message, String uid) {
		// Reads uid as hex pairs, two characters per byte, e.g. "0A0B" gives bytes 10 and 11; an
		// empty uid gives an empty id.
		byte[] id = new byte[uid.length() / 2];
		for (int i = 0; i < id.length; i++) {
			id[i] = (byte) Integer.parseInt(uid.substring(i * 2, i * 2 + 2), 16);
		}
		try {
			dispatch.send(app, 0, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
					.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message})
					.putExtra(NfcAdapter.EXTRA_ID, id));
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		// The dispatch starts GetUri; it is built here and must finish once it has handled the
		// tag.
		Intent getUri = shadowOf(app).getNextStartedActivity();
		assertEquals(GetUri.class.getName(), getUri.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(GetUri.class, getUri).setup().get().isFinishing());
	}
}
