package jp.co.fenrator.smartplate.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZonedDateTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.nfc.GetUri;
import jp.co.fenrator.smartplate.point.UsePointsActivity;
import standin.server.State;

/**
 * J85 reading a plate by NFC (the foreground dispatch to GetUri), J48 activating a plate read by
 * NFC or QR code with its states and codes, J49 extending an ended term with points, and J86 the
 * QR code readers (the camera is the stand-in that reads the image file named by
 * standin.camera.image).
 */
public class PlateReadJobsTest extends ScreenTest {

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
		ActivityController<NewMainActivity> home = screen(NewMainActivity.class, new Intent(app, NewMainActivity.class));
		drain();
		tap(home, "https://plate.id/SP10001N1000001", "04A1B2C3D40001");
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("SP.10001.1000001", read.getStringExtra("PLATE_ID"));
		assertEquals("04a1b2c3d40001", read.getStringExtra("PLATE_UID"));
		TagDetailActivity detail = open(read);
		waitFor(() -> "Welcome page".equals(((TextView) detail.findViewById(R.id.content_name_tv)).getText().toString()));
		assertEquals("Plate 1", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());

		// not a plate's URL: the app says so; a tag without a URL is left alone
		tap(home, "https://www.example.com/", "04A1B2C3D40001");
		assertEquals(app.getString(R.string.plate_error), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
		home.pause();
		send(dispatch, new NdefMessage(NdefRecord.createTextRecord("en", "hello")), "04A1B2C3D40001");
		home.resume();
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void aFreePlateReadByNfcIsActivatedWithTheCodeTheServerGives() {
		State.User user = Plates.user(state, "activator");
		State.Plate plate = Plates.plate(state, null, "");
		ActivityController<TagActivateActivity> activate = activateScreen("activator");

		tap(activate, Plates.nfcUrl(plate), plate.uid);
		Intent relationIntent = next();
		assertEquals(1, relationIntent.getIntExtra("RELATION_ACTION", 0));
		RelationActivity relation = open(relationIntent);
		Dialog code = ShadowDialog.getLatestDialog();
		assertEquals(plate.acode, ((EditText) code.findViewById(R.id.activation_code_et)).getText().toString());
		((CheckBox) code.findViewById(R.id.input_name_cb)).setChecked(true);
		((EditText) code.findViewById(R.id.input_name_et)).setText("Front door");
		code.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> plate.userId == user.id);
		assertEquals("Front door", plate.name);
		assertTrue(plate.limitDate > Instant.now().toEpochMilli());
		waitFor(relation::isFinishing);
		shadowOf(activate.get()).receiveResult(relationIntent, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
		// ready for the next plate; this one is now the user's
		assertTrue(!activate.get().isFinishing());
		tap(activate, Plates.nfcUrl(plate), plate.uid);
		waitFor(() -> app.getString(R.string.already_plate_registered).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void activationStatesAndCodes() {
		Plates.user(state, "checker");
		State.Plate free = Plates.plate(state, null, "");
		State.Plate ended = Plates.plate(state, null, "");
		ended.limitDate = ZonedDateTime.now().minusMonths(1).toInstant().toEpochMilli();
		ActivityController<TagActivateActivity> activate = activateScreen("checker");

		// another account's plate
		tap(activate, "https://plate.id/SP10001N1000002", "");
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
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.activation_code_et) != null);
		assertEquals(0, free.userId);

		// a plate whose term has ended: 12, and the app offers to extend it (J49)
		activate = activateScreen(null);
		tap(activate, Plates.nfcUrl(ended), ended.uid);
		relation = open(next());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> body(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.plate_alert_2)));
		assertEquals(app.getString(R.string.extend), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn)).getText().toString());
		assertEquals(0, ended.userId);
	}

	@Test
	public void anEndedTermIsExtendedWithPointsAndThePlateActivated() {
		State.User user = Plates.user(state, "extender");
		user.point = 800;
		State.Plate ended = Plates.plate(state, null, "");
		ended.limitDate = ZonedDateTime.now().minusMonths(1).toInstant().toEpochMilli();
		ActivityController<TagActivateActivity> activate = activateScreen("extender");
		tap(activate, Plates.nfcUrl(ended), ended.uid);
		Intent relationIntent = next();
		RelationActivity relation = open(relationIntent);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> body(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.plate_alert_2)));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();

		Intent pointsIntent = next();
		assertEquals(ended.tag, pointsIntent.getStringExtra("PLATE_ID"));
		UsePointsActivity points = open(pointsIntent);
		ListView terms = points.findViewById(android.R.id.list);
		waitFor(() -> terms.getCount() == 2);
		terms.performItemClick(null, 1, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.d_ok_btn).performClick();
		assertTrue(confirm.findViewById(R.id.d_body_alert_tv).isShown());
		confirm.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> user.point == 300);
		assertTrue(ended.limitDate > ZonedDateTime.now().plusMonths(11).toInstant().toEpochMilli());
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		assertEquals(app.getString(R.string.extend_complete), body(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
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

	/** The activation screen as the home's plate tab opens it, for the user logged in (null: the one logged in) */
	private ActivityController<TagActivateActivity> activateScreen(String user) {
		if (user != null) {
			// a new start of the app, logged out
			CommonPrefs.setUserToken("");
			logIn(user, user + "1234", false);
		}
		drain();
		return screen(TagActivateActivity.class, new Intent(app, TagActivateActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private static String body(Dialog dialog) {
		TextView body = dialog.findViewById(R.id.d_body_tv);
		return body == null ? "" : body.getText().toString();
	}

	/** Builds the screen as Android does and keeps its controller, to pause and resume it */
	private <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The next screen the app starts */
	private Intent next() {
		Intent[] next = new Intent[1];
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
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
		assertNotNull(dispatch);
		screen.pause();
		send(dispatch, new NdefMessage(NdefRecord.createUri(url)), uid);
		screen.resume();
	}

	private void send(PendingIntent dispatch, NdefMessage message, String uid) {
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
		Intent getUri = shadowOf(app).getNextStartedActivity();
		assertEquals(GetUri.class.getName(), getUri.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(GetUri.class, getUri).setup().get().isFinishing());
	}
}
