/*
 * Robolectric tests of helpers that several screens share, each driven through views and shadows.
 * They cover MapActivity (a location fix, taps turned into coordinates, a place search through the
 * DeviceGeocoder shadow, result extras), changing a content's image from the gallery or the camera
 * with cropping and upload, the full-screen image screens and saving to external storage,
 * confirmations before opening a link or going home, and background work (the installed-app list,
 * QR drawing decoded with ZXing, a Wi-Fi scan). Results of activities started for a result are fed
 * back with receiveResult. Server effects are read from state, and anything asynchronous is polled
 * with waitFor.
 */
package jp.co.fenrator.smartplate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.bookmark.extra.AddContentTempData;
import jp.co.fenrator.smartplate.bookmark.extra.UrlActivity;
import jp.co.fenrator.smartplate.bookmark.extra.WiFiActivity;
import jp.co.fenrator.smartplate.common.mitem.ZoomableImageView;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import standin.server.StandInServer;
import standin.server.State;

/**
 * The helpers that many screens share: picking a point on the map, choosing,
 * cropping and uploading an image, the full-screen image, the confirmations before leaving the app
 * and the background tasks.
 */
public class SharedHelperJobsTest extends ScreenTest {

	/** Degrees a pixel of the map stand-in at the map screen's zoom 18 */
	private static final double DEGREES_PER_PIXEL = 360 / (256 * Math.pow(2, 18));

	@Test
	public void aTapOnTheMapPicksThePointTheMapMakerGetsBack() {
		// With both location permissions granted and no last position saved, the map waits for a
		// current fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the map makers start it without extras, for a result
		MapActivity map = open(new Intent(app, MapActivity.class));
		// no last position: it waits for the current one
		assertTrue(map.findViewById(R.id.prog_lay).isShown());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.681298);
		here.setLongitude(139.766247);
		// simulateLocation hands the fix to the LocationManager's listeners, after which the
		// progress layout hides.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor(() -> !map.findViewById(R.id.prog_lay).isShown());

		View view = map.findViewById(R.id.map);
		// The tap is 40 px right of and 30 px above the map's centre.
		tap(view, view.getWidth() / 2f + 40, view.getHeight() / 2f - 30);
		assertEquals(app.getString(R.string.info_tap_pin), ShadowToast.getTextOfLatestToast());
		// Screen y grows downwards, so 30 px up adds latitude. DEGREES_PER_PIXEL is 360 / (256 ×
		// 262144) = 360 / 67108864 ≈ 5.364e-6; Math.pow returns a double, so this division is not
		// integer division. That gives about 35.681298 + 0.000161 and 139.766247 + 0.000215.
		double latitude = 35.681298 + 30 * DEGREES_PER_PIXEL;
		double longitude = 139.766247 + 40 * DEGREES_PER_PIXEL;
		// The saved position is the two doubles' text joined by "-", and it is compared exactly.
		assertEquals(latitude + "-" + longitude, CommonPrefs.getMapLastPosition());

		// the map now centres the pin: a tap on it asks to take the point
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.google_map_confirm), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(map);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result carries the coordinates as strings, so they are parsed and compared with a
		// 1e-9 tolerance.
		assertEquals(latitude, Double.parseDouble(shadow.getResultIntent().getStringExtra("LATITUDE")), 1e-9);
		assertEquals(longitude, Double.parseDouble(shadow.getResultIntent().getStringExtra("LONGITUDE")), 1e-9);
		assertTrue(map.isFinishing());
	}

	@Test
	public void aFixAfterTheLastPositionMovesTheMapThere() {
		// not yet allowed: the map shows the last position and listens to the GPS
		CommonPrefs.setMapLastPosition("34.7", "135.5");
		MapActivity map = open(new Intent(app, MapActivity.class));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.681298);
		here.setLongitude(139.766247);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// With no permission granted, the GPS fix still replaces the saved 34.7/135.5.
		waitFor(() -> "35.681298-139.766247".equals(CommonPrefs.getMapLastPosition()));
		// the map's centre is the fix
		View view = map.findViewById(R.id.map);
		// A tap at the centre stores the centre's coordinates, which are the fix's, so the map has
		// moved there.
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		assertEquals("35.681298-139.766247", CommonPrefs.getMapLastPosition());
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void theMapAsksForAPinFindsPlacesAndSendsToTheLocationSettings() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		CommonPrefs.setMapLastPosition("34.7", "135.5");
		MapActivity map = open(new Intent(app, MapActivity.class));
		// Because a last position is saved, the progress layout does not show.
		assertFalse(map.findViewById(R.id.prog_lay).isShown());
		// Applying before any pin is placed gives the put_pin toast and does not finish.
		shadowOf(map).clickMenuItem(R.id.menu_apply);
		assertEquals(app.getString(R.string.put_pin), ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());

		map.findViewById(R.id.map_search_bt).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_keyword_et)).setText("Tokyo Station");
		search.findViewById(R.id.d_ok_btn).performClick();
		ListView places = search.findViewById(android.R.id.list);
		assertEquals(1, places.getAdapter().getCount());
		// a search that finds nothing, or can't ask, leaves no old row to tap
		for (String keyword : new String[] {"Nowhere", "Offline"}) {
			((EditText) search.findViewById(R.id.search_keyword_et)).setText(keyword);
			search.findViewById(R.id.d_ok_btn).performClick();
			assertEquals(0, places.getCount());
			((EditText) search.findViewById(R.id.search_keyword_et)).setText("Tokyo Station");
			search.findViewById(R.id.d_ok_btn).performClick();
		}
		// The failed "Offline" lookup is reported with the error_get_data toast.
		assertEquals(app.getString(R.string.error_get_data), ShadowToast.getTextOfLatestToast());
		// Picking the place closes the dialog; apply then returns the geocoder's coordinates
		// unchanged as strings.
		shadowOf(places).performItemClick(0);
		assertFalse(search.isShowing());
		shadowOf(map).clickMenuItem(R.id.menu_apply);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals("35.681298", shadowOf(map).getResultIntent().getStringExtra("LATITUDE"));
		assertEquals("139.766247", shadowOf(map).getResultIntent().getStringExtra("LONGITUDE"));

		// location off: the screen opens the location settings
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(app).clearNextStartedActivities();
		open(new Intent(app, MapActivity.class));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aPickedImageIsUploadedAsTheContentsImage() throws Exception {
		logIn("team", "team1234", true);
		State.Content welcome = welcomePage();
		ContentDetailActivity detail = contentDetail(welcome);
		// Uploads counted before, so that exactly one new upload can be checked.
		int uploads = state.uploads.size();

		chooseFrom(detail, 0);
		Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		File picked = imageFile("picked.png", Bitmap.CompressFormat.PNG, Color.rgb(0x3d, 0x5a, 0x80));
		// The gallery's answer is a file URI to a 200×150 PNG made in the app's external files
		// folder; a confirmation follows.
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.d_ok_btn).performClick();

		waitFor(() -> app.getString(R.string.content_edit_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(uploads + 1, state.uploads.size());
		State.Upload upload = state.uploads.get(uploads);
		// The upload is recorded in state with iType "2", its MIME type and its path.
		assertEquals("2", upload.iType);
		assertEquals("image/png", upload.type);
		// welcome.iPath is read after the upload, so the path ends with the new image name.
		assertEquals(upload.path, "/upload/bookmark/" + welcome.iPath);
	}

	@Test
	public void aPhotoIsCroppedAndUploaded() throws Exception {
		logIn("team", "team1234", true);
		State.Content welcome = welcomePage();
		ContentDetailActivity detail = contentDetail(welcome);
		int uploads = state.uploads.size();
		// Robolectric gives each test new app folders, where FileProvider keeps the roots of the first test in a static
		ProviderInfo provider = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".provider", 0);
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		app.getContentResolver().acquireContentProviderClient(provider.authority).getLocalContentProvider().attachInfo(app, provider);

		chooseFrom(detail, 1);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it is asked to (the file behind the URI); Robolectric
		// hands the URI's content to its readers (closing a provider's stream needs java.io opened to it)
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photoFile = new File(detail.selectedFilePath);
		assertEquals(photoFile.getName(), photo.getLastPathSegment());
		// Writes a 640×480 JPEG at quality 90 into that file, where a camera app would save the
		// photo.
		try (OutputStream out = new FileOutputStream(photoFile)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Each read of the photo URI opens a new stream on the file.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			try {
				return new FileInputStream(photoFile);
			} catch (FileNotFoundException e) {
				throw new AssertionError(e);
			}
		});
		// The camera's result carries no data, so the screen has to use the file it asked for.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

		// The screen then starts ImageCropActivity for a result; its d_ok_btn crops, and the
		// result goes back to detail.
		Intent cropIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		ImageCropActivity crop = open(cropIntent);
		crop.findViewById(R.id.d_ok_btn).performClick();
		ShadowActivity cropped = shadowOf(crop);
		shadowOf(detail).receiveResult(cropIntent, cropped.getResultCode(), cropped.getResultIntent());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();

		waitFor(() -> app.getString(R.string.content_edit_complete).equals(ShadowToast.getTextOfLatestToast()));
		// The uploaded image's name in iPath ends ".jpeg", and its type is image/jpeg.
		assertTrue(welcome.iPath.endsWith(".jpeg"));
		assertEquals(uploads + 1, state.uploads.size());
		assertEquals("image/jpeg", state.uploads.get(uploads).type);
	}

	@Test
	public void anImageOfAnotherKindOrAFailedUploadIsReported() throws Exception {
		logIn("team", "team1234", true);
		State.Content welcome = welcomePage();
		ContentDetailActivity detail = contentDetail(welcome);
		String before = welcome.iPath;

		chooseFrom(detail, 0);
		Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(imageFile("picked.webp", Bitmap.CompressFormat.WEBP, Color.GRAY))));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.incompatible_image), ShadowToast.getTextOfLatestToast());

		// the server cannot be reached
		chooseFrom(detail, 0);
		picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(imageFile("picked.png", Bitmap.CompressFormat.PNG, Color.GRAY))));
		// Stopping StandInServer before the upload confirmation makes that upload fail.
		StandInServer.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// The failure toast is error_get_data followed by a space and " 20795".
		waitFor(() -> (app.getString(R.string.error_get_data) + " 20795").equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload leaves iPath as it was.
		assertEquals(before, welcome.iPath);
	}

	@Test
	public void theContentsImageShowsFullScreenAndIsSaved() {
		logIn("team", "team1234", true);
		State.Content welcome = welcomePage();
		// one of the common images, as the preset images set it
		welcome.iPath = "2";
		ContentDetailActivity detail = contentDetail(welcome);
		ImageView image = detail.findViewById(R.id.normal_image);
		// The image accepts long presses only once the screen has made it long-clickable.
		waitFor(image::isLongClickable);
		image.performLongClick();
		ZoomImageActivity zoom = nextScreen();
		// An iPath of "2" becomes content2.png under /upload/common/.
		assertEquals("https://api-host.example/upload/common/content2.png", zoom.getIntent().getStringExtra("IMAGE_URL"));
		// download_lay shows once the image has loaded into the zoomable view.
		waitFor(() -> zoom.findViewById(R.id.download_lay).isShown());
		assertNotNull(((ZoomableImageView) zoom.findViewById(R.id.image_iv)).getImageBitmap());

		zoom.findViewById(R.id.download_lay).performClick();
		// Saving asks for storage permission first; the grant leads to the download confirmation.
		grantLastPermissions(zoom);
		assertEquals(app.getString(R.string.download_confirm), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		// The file is named with eight digits, an underscore, six digits and ".png".
		assertTrue(savedFile().getName().matches("\\d{8}_\\d{6}\\.png"));
		zoom.findViewById(R.id.close_tv).performClick();
		assertTrue(zoom.isFinishing());
	}

	@Test
	public void thePagedImagesAreSavedAndAnImageThatDoesNotLoadCannot() {
		String[] urls = { "https://api-host.example/upload/common/content1.png", "https://api-host.example/upload/common/content2.png" };
		// POSITION 1 opens the pager on the second URL.
		CommonFullScreenViewActivity pages = open(new Intent(app, CommonFullScreenViewActivity.class).putExtra("URLS", urls).putExtra("POSITION", 1));
		ViewPager pager = pages.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Waits until the last page view has a drawable.
		waitFor(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null);
		pages.findViewById(R.id.download_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// Here the confirmation comes first and the permission request after it.
		grantLastPermissions(pages);
		// saved once the image has loaded into the view the save fills
		waitFor(() -> app.getString(R.string.save_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(savedFile().getName().matches("\\d{8}_\\d{6}\\.png"));

		// the server cannot be reached: no image, nothing to save
		StandInServer.stop();
		ZoomImageActivity zoom = open(new Intent(app, ZoomImageActivity.class).putExtra("IMAGE_URL", "https://api-host.example/upload/common/content3.png"));
		// With the server stopped the view still gets a drawable, but download_lay stays hidden.
		waitFor(() -> ((ImageView) zoom.findViewById(R.id.image_iv)).getDrawable() != null);
		assertFalse(zoom.findViewById(R.id.download_lay).isShown());
	}

	@Test
	public void linksOpenAfterAConfirmationAreCopiedAndHomeIsATapAway() {
		NewMainActivity main = logIn("team", "team1234", true);
		State.Content welcome = welcomePage();
		ContentDetailActivity detail = contentDetail(welcome);
		// launch_iv asks open_browser first; accepting starts an ACTION_VIEW intent for the
		// content's URL.
		detail.findViewById(R.id.launch_iv).performClick();
		assertEquals(app.getString(R.string.open_browser), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());

		// A long press on url_tv asks save_confirm, then copies the URL to the clipboard.
		detail.findViewById(R.id.url_tv).performLongClick();
		assertEquals(app.getString(R.string.save_confirm), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals("https://www.example.com/", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());

		// a content code typed as the URL opens that content
		UrlActivity url = open(new Intent(app, UrlActivity.class).putExtra("ADD_CONTENT_TEMP_DATA", new AddContentTempData()));
		((EditText) url.findViewById(R.id.bookmark_url_et)).setText("content:" + welcome.id);
		url.findViewById(R.id.url_check_bt).performClick();
		// The confirmation's body is the message, a blank line and the text that was typed.
		assertEquals(app.getString(R.string.move_content_detail_confirm) + "\n\ncontent:" + welcome.id, dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		Intent content = shadowOf(app).getNextStartedActivity();
		assertEquals(ContentDetailActivity.class.getName(), content.getComponent().getClassName());
		// Accepting starts ContentDetailActivity with the content's id as a string ID extra.
		assertEquals(String.valueOf(welcome.id), content.getStringExtra("ID"));

		// scrolled down, the home button shows and leads home
		detail.onUpOrCancelMotionEvent(ScrollState.DOWN);
		detail.onScrollChanged(200, false, false);
		View home = detail.findViewById(R.id.home_iv_lay);
		waitFor(home::isShown);
		home.performClick();
		assertEquals(app.getString(R.string.back_to_home), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// Going home starts NewMainActivity and finishes the detail screen.
		assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void backgroundTasksListTheAppsDrawQrCodesAndScanWifi() throws Exception {
		logIn("team", "team1234", true);
		// an app another package installed
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		// Registers another package's activity with a launcher intent filter so that the app list
		// can include it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		UrlActivity url = open(new Intent(app, UrlActivity.class).putExtra("ADD_CONTENT_TEMP_DATA", new AddContentTempData()));
		url.findViewById(R.id.app_select_bt).performClick();
		Dialog apps = ShadowDialog.getLatestDialog();
		ListView appList = apps.findViewById(R.id.apps_lv);
		// The adapter is set only when the background listing ends.
		waitFor(() -> appList.getAdapter() != null);
		int position = -1;
		// Finds the row of com.example.notes; if there were several, the last one would be taken.
		for (int i = 0; i < appList.getAdapter().getCount(); i++) {
			if ("com.example.notes".equals(((AppsData) appList.getAdapter().getItem(i)).getPackageName())) {
				position = i;
			}
		}
		shadowOf(appList).performItemClick(position);
		// Picking an app fills the URL field with its Play Store details link for that package.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", ((EditText) url.findViewById(R.id.bookmark_url_et)).getText().toString());

		// the plate's QR code URL as a QR code
		State.Plate plate = state.plates.stream().filter(p -> "SP.10001.1000002".equals(p.tag)).findFirst().get();
		TagDetailActivity detail = open(new Intent(app, TagDetailActivity.class).putExtra("ID", String.valueOf(plate.id)));
		waitFor(() -> detail.findViewById(R.id.url_bt) != null && detail.findViewById(R.id.url_bt).isShown());
		detail.findViewById(R.id.url_bt).performClick();
		ListView urls = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// populateItems lays out the rows so that getChildAt can return them.
		shadowOf(urls).populateItems();
		// The row at index 1 supplies both the URL text and the qr_bt to press.
		View qrRow = urls.getChildAt(1);
		String qrUrl = ((TextView) qrRow.findViewById(R.id.tag_url_tv)).getText().toString();
		qrRow.findViewById(R.id.qr_bt).performClick();
		ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.qr_iv);
		// The code is drawn in the background, so the test waits for a BitmapDrawable with a
		// bitmap.
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null);
		assertEquals(qrUrl, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));

		// Wi-Fi networks around
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult office = new ScanResult();
		office.SSID = "office-ap";
		office.BSSID = "12:34:56:78:9a:bc";
		office.level = -48;
		// One network, with its SSID, BSSID and a signal level of -48, is set as the scan's
		// answer.
		shadowOf(wifi).setScanResults(Collections.singletonList(office));
		WiFiActivity wifiScreen = open(new Intent(app, WiFiActivity.class).putExtra("ADD_CONTENT_TEMP_DATA", new AddContentTempData()));
		wifiScreen.findViewById(R.id.wifi_search_ib).performClick();
		// The broadcast announces finished scan results; idling the looper delivers it to the
		// screen's receiver.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		ListView networks = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		assertEquals(1, networks.getAdapter().getCount());
		shadowOf(networks).performItemClick(0);
		// Picking the network fills the SSID field and shows its BSSID in mac_address_tv.
		assertEquals("office-ap", ((EditText) wifiScreen.findViewById(R.id.ssid_et)).getText().toString());
		assertEquals("12:34:56:78:9a:bc", ((TextView) wifiScreen.findViewById(R.id.mac_address_tv)).getText().toString());
	}

	@Test
	public void aWifiScanNeedsWifiOnAndNetworksAround() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WiFiActivity wifiScreen = open(new Intent(app, WiFiActivity.class).putExtra("ADD_CONTENT_TEMP_DATA", new AddContentTempData()));
		// With Wi-Fi off, the search only shows check_wifi_setting.
		wifi.setWifiEnabled(false);
		wifiScreen.findViewById(R.id.wifi_search_ib).performClick();
		assertEquals(app.getString(R.string.check_wifi_setting), ShadowToast.getTextOfLatestToast());

		wifi.setWifiEnabled(true);
		// With Wi-Fi on and an empty scan, the screen shows wifi_not_found.
		shadowOf(wifi).setScanResults(Collections.emptyList());
		wifiScreen.findViewById(R.id.wifi_search_ib).performClick();
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.wifi_not_found), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The device's geocoder. Robolectric answers only Geocoder's calls with a listener; the search
	 * asks synchronously.
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
			if ("Offline".equals(locationName)) {
				throw new IOException("no network");
			}
			if ("Nowhere".equals(locationName)) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.getDefault());
			address.setFeatureName(locationName);
			address.setLatitude(35.681298);
			address.setLongitude(139.766247);
			return Collections.singletonList(address);
		}
	}

	/** The seed content of the team account */
	private static State.Content welcomePage() {
		// Fails with NoSuchElementException if the seed content is not in state.
		return state.contents.stream().filter(c -> "Welcome page".equals(c.name)).findFirst().get();
	}

	/** The content detail screen as the content list opens it, once its content shows */
	private ContentDetailActivity contentDetail(State.Content content) {
		ContentDetailActivity detail = open(new Intent(app, ContentDetailActivity.class).putExtra("ID", String.valueOf(content.id)));
		// change_image_bt shows once the content has loaded.
		waitFor(() -> detail.findViewById(R.id.change_image_bt) != null && detail.findViewById(R.id.change_image_bt).isShown());
		// Clears the started intents, so that the next one read is one the test caused.
		shadowOf(app).clearNextStartedActivities();
		return detail;
	}

	/** "Change image", storage allowed, then the gallery (0) or the camera (1) */
	private void chooseFrom(ContentDetailActivity detail, int item) {
		detail.findViewById(R.id.change_image_bt).performClick();
		// allowed once, the permission is not asked again
		grantLastPermissions(detail);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the chooser's list is the gallery and item 1 is the camera.
		shadowOf(choose.getListView()).performItemClick(item);
	}

	private File imageFile(String name, Bitmap.CompressFormat format, int color) throws Exception {
		// A 200×150 bitmap of one colour, compressed at quality 90; an existing file with the same
		// name is overwritten.
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app.getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 90, out);
		}
		return file;
	}

	/** A finger's tap on the view at x, y */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events share the same down time, and the up event comes 50 ms after the down at the
		// same point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The user answers the screen's last permission request, if one was made, with "allow" */
	private static void grantLastPermissions(Activity screen) {
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		if (request == null) {
			return;
		}
		shadowOf(screen).grantPermissions(request.requestedPermissions);
		// A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
		// is reported as granted.
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
	}

	/** The body of the latest dialog, or null */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog, it is not showing, or it has no d_body_tv.
		TextView body = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.d_body_tv);
		return body == null ? null : body.getText().toString();
	}

	/** The one file saved to the storage's folder of the app */
	private static File savedFile() {
		File[] saved = new File(Environment.getExternalStorageDirectory(), "smartplate").listFiles();
		// The test fails unless exactly one file is in the folder.
		assertEquals(1, saved.length);
		return saved[0];
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies the ARGB pixels row by row, with the stride equal to the width.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// ZXing turns the pixels into luminance, binarizes them with HybridBinarizer and reads the
		// QR text; it throws if no code is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}
}
