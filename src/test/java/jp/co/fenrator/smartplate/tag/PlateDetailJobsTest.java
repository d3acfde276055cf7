/*
 * Drives the plate detail screen and the screens it starts through Robolectric. It runs against a
 * server state that each test seeds through the Plates helpers and later reads back to see what
 * the app sent. Each test logs in and opens the detail through detail(). It clicks views and
 * catches every started intent with next(), then opens that intent when the next screen's own
 * behaviour matters. waitFor guards each check that depends on a server reply. NFC reads go
 * through tap(), which fires the dispatch intent the shown screen registered and runs GetUri
 * between pause and resume.
 */
package jp.co.fenrator.smartplate.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CommonFullScreenViewActivity;
import jp.co.fenrator.smartplate.common.CommonGridViewActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.kakin.KakinActivity;
import jp.co.fenrator.smartplate.nfc.GetUri;
import standin.server.State;

/**
 * The plate detail and its edits, and the screens it opens: copy onto another plate, placement
 * photo upload, placement photo gallery, printed image, where to buy, a plate year with Google
 * Play (billing is unavailable here).
 */
public class PlateDetailJobsTest extends ScreenTest {

	/**
	 * Runs before each test: the device reports NFC and an enabled adapter, because tap() reads
	 * the dispatch PendingIntent from the shadow adapter. The tutorial preference is set the same
	 * way each time, so every test starts from one state.
	 */
	@Before
	public void phone() {
		// Without this feature flag the default adapter lookup on the next line would give no
		// adapter to shadow.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		CommonPrefs.setTutorialShow(true);
	}

	@Test
	public void theDetailShowsThePlateAndEditsIt() {
		// The plate starts with one category (Shelf) and a bookmarked content; Hall exists but is
		// unassigned, so choosing both later moves the chip count from 1 to 2.
		State.User user = Plates.user(state, "detailer");
		State.Plate plate = Plates.plate(state, user, "Door");
		State.Label shelf = Plates.label(state, user, "Shelf");
		State.Label hall = Plates.label(state, user, "Hall");
		plate.labelIds.add(shelf.id);
		plate.bookmarkId = Plates.content(state, user, "Menu page").id;
		logIn("detailer", "detailer1234", false);
		ActivityController<TagDetailActivity> screen = detail(plate);
		TagDetailActivity detail = screen.get();
		// Both the content name and a total count of "0" must appear, so the checks below run only
		// after the detail has finished loading.
		waitFor(() -> "Menu page".equals(text(detail, R.id.content_name_tv)) && text(detail, R.id.total_count_tv).equals("0"));
		assertEquals(plate.tag, text(detail, R.id.tag_tv));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.tag_group)).getChildCount());
		// Formatting the label with an empty argument and trimming it gives its fixed prefix, so
		// the check holds whatever limit date the server returns.
		assertTrue(text(detail, R.id.limit_date_tv).startsWith(app.getString(R.string.tag_detail_limit_date, "").trim()));

		detail.findViewById(R.id.name_edit_bt).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.name_et)).setText("");
		// An empty name is refused locally with a toast, and the dialog stays open, so the same
		// dialog is filled again below.
		rename.findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.name_et)).setText("Back door");
		rename.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> "Back door".equals(text(detail, R.id.name_tv)));
		// The server state's plate name changed, so the rename reached the server and not only the
		// label.
		assertEquals("Back door", plate.name);

		// the categories: the category screen hands back the ones chosen
		detail.findViewById(R.id.label_edit_bt).performClick();
		assertEquals(CategoryList3Activity.class.getName(), next().getComponent().getClassName());
		// Pausing, filling TempData and resuming mimics a return from the category screen, whose
		// selection the detail picks up when it resumes.
		screen.pause();
		TempData.selectedLabelHm = new LinkedHashMap<>();
		TempData.selectedLabelHm.put(String.valueOf(shelf.id), "Shelf");
		TempData.selectedLabelHm.put(String.valueOf(hall.id), "Hall");
		TempData.isLabelSelectedOk = true;
		screen.resume();
		// Two labels means Shelf was kept and Hall added; the chip group must show the same count.
		waitFor(() -> plate.labelIds.size() == 2 && ((ViewGroup) detail.findViewById(R.id.tag_group)).getChildCount() == 2);

		detail.findViewById(R.id.available_bt).performClick();
		waitFor(() -> app.getString(R.string.tag_detail_unavailable).equals(text(detail, R.id.available_tv)));
		// The availability toggle is checked in the server state as well as in the label.
		assertEquals(0, plate.available);

		detail.findViewById(R.id.unlink_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// Unlinking clears the bookmark on the server and hides the unlink button, so it cannot be
		// pressed twice.
		waitFor(() -> plate.bookmarkId == 0 && !detail.findViewById(R.id.unlink_bt).isShown());
		assertEquals(app.getString(R.string.tag_detail_no_content), text(detail, R.id.content_name_tv));

		detail.findViewById(R.id.deactivate_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> app.getString(R.string.tag_detail_deactivated).equals(body(ShadowDialog.getLatestDialog())));
		// Deactivation drops the owner (userId 0); closing the result dialog then finishes the
		// detail.
		assertEquals(0, plate.userId);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void platesNotTheUsersAreNotShown() {
		Plates.user(state, "stranger");
		logIn("stranger", "stranger1234", false);
		// The plate is taken from the preset state by its tag; the fresh user owns no plates, so
		// this one is someone else's.
		State.Plate teams = state.plates.stream().filter(p -> p.tag.equals("SP.10001.1000002")).findFirst().get();
		// from a list: not found
		TagDetailActivity detail = detail(teams).get();
		waitFor(() -> app.getString(R.string.tag_detail_not_found).equals(body(ShadowDialog.getLatestDialog())));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(detail.isFinishing());
		// read from the plate: on to activation
		Intent read = new Intent(app, TagDetailActivity.class).putExtra("PLATE_ID", teams.tag)
				.putExtra("PLATE_UID", "").putExtra("URL", Plates.nfcUrl(teams));
		TagDetailActivity fromTag = open(read);
		Intent activate = next();
		assertEquals(TagActivateActivity.class.getName(), activate.getComponent().getClassName());
		assertEquals(Plates.nfcUrl(teams), activate.getStringExtra("PLATE_URL"));
		assertTrue(fromTag.isFinishing());
	}

	@Test
	public void copyContentNameAndCategoriesOntoAPlateReadByNfc() {
		State.User user = Plates.user(state, "copier");
		State.Plate source = Plates.plate(state, user, "Source");
		State.Label shelf = Plates.label(state, user, "Shelf");
		source.labelIds.add(shelf.id);
		source.bookmarkId = Plates.content(state, user, "Copied page").id;
		State.Plate target = Plates.plate(state, user, "Target");
		logIn("copier", "copier1234", false);
		TagDetailActivity detail = detail(source).get();
		waitFor(() -> "Copied page".equals(text(detail, R.id.content_name_tv)) && ((ViewGroup) detail.findViewById(R.id.tag_group)).getChildCount() == 1);
		detail.findViewById(R.id.copy_bt).performClick();
		// The copy screen is built from the intent the copy button started, so it shows the
		// source's content and name.
		ActivityController<TagCopyActivity> copy = Robolectric.buildActivity(TagCopyActivity.class, next()).setup();
		assertEquals("Copied page", text(copy.get(), R.id.content_name_tv));
		assertEquals("Source", text(copy.get(), R.id.plate_name_tv));

		// nothing chosen: the app asks for a box
		((CheckBox) copy.get().findViewById(R.id.content_cb)).setChecked(false);
		((CheckBox) copy.get().findViewById(R.id.plate_name_cb)).setChecked(false);
		((CheckBox) copy.get().findViewById(R.id.label_cb)).setChecked(false);
		// With every box cleared, the tap only raises a toast and nothing is sent, so the target
		// is untouched before the next step.
		tap(copy, Plates.nfcUrl(target));
		assertEquals(app.getString(R.string.check_the_box), ShadowToast.getTextOfLatestToast());

		((CheckBox) copy.get().findViewById(R.id.content_cb)).setChecked(true);
		((CheckBox) copy.get().findViewById(R.id.plate_name_cb)).setChecked(true);
		((CheckBox) copy.get().findViewById(R.id.label_cb)).setChecked(true);
		tap(copy, Plates.nfcUrl(target));
		// Waiting on the name first means the copy reply has arrived, so the bookmark and label
		// checks compare final values.
		waitFor(() -> "Source".equals(target.name));
		assertEquals(source.bookmarkId, target.bookmarkId);
		assertEquals(source.labelIds, target.labelIds);
		waitFor(() -> app.getString(R.string.plate_edit_complete).equals(ShadowToast.getTextOfLatestToast()));

		// a plate of another account
		tap(copy, "https://plate.id/SP10001N1000003");
		// Waiting until the completion toast has been replaced shows the app has answered this
		// tap. The plate's unchanged name then shows that nothing was copied onto it.
		waitFor(() -> !app.getString(R.string.plate_edit_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Plate 3", state.plates.stream().filter(p -> p.tag.equals("SP.10001.1000003")).findFirst().get().name);
	}

	@Test
	public void aPlacementPhotoIsUploadedThenShownAndDeleted() throws Exception {
		State.User user = Plates.user(state, "placer");
		State.Plate plate = Plates.plate(state, user, "Gate");
		logIn("placer", "placer1234", false);
		TagDetailActivity detail = detail(plate).get();
		waitFor(() -> "Gate".equals(text(detail, R.id.name_tv)));
		// no photo yet
		detail.findViewById(R.id.place_images_bt).performClick();
		waitFor(() -> app.getString(R.string.tag_detail_no_place_image).equals(ShadowToast.getTextOfLatestToast()));

		// placement photo upload: from the gallery, with a comment
		detail.findViewById(R.id.place_upload_bt).performClick();
		Intent uploadIntent = next();
		assertEquals(plate.tag, uploadIntent.getStringExtra("PLATE_ID"));
		TagPlaceImageUploadActivity upload = open(uploadIntent);
		// Uploading with no image shows a toast and the source chooser; its first item starts a
		// content pick.
		upload.findViewById(R.id.upload_bt).performClick();
		assertEquals(app.getString(R.string.alert_select_image), ShadowToast.getTextOfLatestToast());
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		chooser.getListView().performItemClick(null, 0, 0);
		Intent pick = next();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 40×30 PNG is written so the upload screen can read an actual image from the
		// returned Uri.
		File photo = new File(app.getFilesDir(), "gate.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pick result is delivered as the gallery would return it, with the file's Uri as
		// data.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) upload.findViewById(R.id.comment_et)).setText("By the gate");
		upload.findViewById(R.id.upload_bt).performClick();
		// The upload asks for confirmation before sending.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> app.getString(R.string.upload_complete).equals(ShadowToast.getTextOfLatestToast()));
		// The stored upload is found by the plate's tag; its type and comment must match what the
		// app sent.
		State.Upload stored = state.uploads.stream().filter(u -> plate.tag.equals(u.tag)).findFirst().get();
		assertEquals("5", stored.iType);
		assertEquals("By the gate", stored.comment);

		// the placement photo gallery, full screen, and deleting the photo
		detail.findViewById(R.id.place_images_bt).performClick();
		Intent gridIntent = next();
		CommonGridViewActivity grid = open(gridIntent);
		GridView photos = grid.findViewById(R.id.grid_view);
		// The gallery now holds exactly the one uploaded photo.
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		Intent full = next();
		assertEquals(CommonFullScreenViewActivity.class.getName(), full.getComponent().getClassName());
		// Tapping the first cell opens the full-screen viewer at position 0.
		assertEquals(0, full.getIntExtra("POSITION", -1));
		// saving from the full-screen viewer: SharedHelperJobsTest
		open(full);
		// A long press on the cell asks for confirmation, then deletes on both the server and the
		// adapter.
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> app.getString(R.string.delete_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(state.uploads.stream().noneMatch(u -> plate.tag.equals(u.tag)));
		assertEquals(0, photos.getAdapter().getCount());
	}

	@Test
	public void printedImageWhereToBuyAndAYearWithGooglePlay() {
		State.User user = Plates.user(state, "buyer");
		State.Plate plate = Plates.plate(state, user, "Shop");
		logIn("buyer", "buyer1234", false);
		TagDetailActivity detail = detail(plate).get();
		// The label grows past its empty-argument prefix only once the server's limit date has
		// arrived.
		waitFor(() -> text(detail, R.id.limit_date_tv).length() > app.getString(R.string.tag_detail_limit_date, "").length());

		// the printed image
		detail.findViewById(R.id.plate_iv).performClick();
		Intent imageIntent = next();
		assertEquals(plate.tag, imageIntent.getStringExtra("PLATE_ID"));
		TagImageActivity image = open(imageIntent);
		// The printed image loads asynchronously, so the drawable is awaited; tapping the close
		// area finishes the screen.
		waitFor(() -> ((ImageView) image.findViewById(R.id.tag_image_iv)).getDrawable() != null);
		image.findViewById(R.id.close_area_ll).performClick();
		assertTrue(image.isFinishing());

		// where to buy
		detail.findViewById(R.id.purchase_bt).performClick();
		TagPurchaseListActivity sites = open(next());
		ListView list = sites.findViewById(android.R.id.list);
		// The purchase list fills from a server reply, so the test waits for at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Choosing a site starts a view intent on a web address.
		assertTrue(browser.getDataString().startsWith("http"));

		// a plate year: the plate and its dates; Google Play is not here, so nothing is offered or bought
		detail.findViewById(R.id.extend_kakin_bt).performClick();
		Intent kakinIntent = next();
		assertEquals(KakinActivity.class.getName(), kakinIntent.getComponent().getClassName());
		KakinActivity kakin = open(kakinIntent);
		assertEquals(plate.tag, text(kakin, R.id.tag_id_tv));
		assertEquals("Shop", text(kakin, R.id.tag_name_tv));
		// The detail's label and the billing screen show the same limit date once it is put
		// through the detail's format.
		assertEquals(text(detail, R.id.limit_date_tv), app.getString(R.string.tag_detail_limit_date, text(kakin, R.id.limit_date_tv)));
		// With billing unavailable no purchase items are added, and the server records no purchase
		// for the user.
		assertEquals(0, ((LinearLayout) kakin.findViewById(R.id.kakin_items_lay)).getChildCount());
		assertTrue(state.purchases.stream().noneMatch(p -> p.userId == user.id));
	}

	/** The detail as the plate list opens it */
	private ActivityController<TagDetailActivity> detail(State.Plate plate) {
		// Drains the screens started by logging in, so next() returns only intents started from
		// the detail.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started by the log-in
		}
		// Extras as the plate list sends them: an empty label, the plate id as a string, and both
		// selection modes off.
		return Robolectric.buildActivity(TagDetailActivity.class, new Intent(app, TagDetailActivity.class)
				.putExtra("LABEL", "").putExtra("ID", String.valueOf(plate.id))
				.putExtra("TAG_SELECT_MODE", false).putExtra("TAG_SELECT_MODE_MULTIPLE", false)).setup();
	}

	private Intent next() {
		// A one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A plate held to the screen: it pauses, GetUri takes the tag, it resumes */
	private void tap(ActivityController<? extends Activity> screen, String url) {
		// The dispatch intent exists only if the shown screen enabled NFC foreground dispatch; a
		// null here fails the test at once.
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
		assertNotNull(dispatch);
		screen.pause();
		try {
			// The NDEF message holds one URI record for the plate URL, together with a fixed tag
			// id.
			dispatch.send(app, 0, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
					.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createUri(url))})
					.putExtra(NfcAdapter.EXTRA_ID, new byte[] {4, 1, 2, 3}));
		} catch (PendingIntent.CanceledException e) {
			// A cancelled PendingIntent fails the test instead of being skipped silently.
			throw new AssertionError(e);
		}
		// Dispatch starts GetUri, which is built and set up here so it reads the tag; the screen
		// resumes afterwards to act on the result.
		Intent getUri = shadowOf(app).getNextStartedActivity();
		assertEquals(GetUri.class.getName(), getUri.getComponent().getClassName());
		Robolectric.buildActivity(GetUri.class, getUri).setup();
		screen.resume();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String body(Dialog dialog) {
		// A missing dialog or body gives "", so waitFor conditions stay false instead of throwing
		// before the dialog appears.
		TextView body = dialog == null ? null : dialog.findViewById(R.id.d_body_tv);
		return body == null ? "" : body.getText().toString();
	}
}
