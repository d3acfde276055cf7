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
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import standin.server.State;

/**
 * J82, J87–J90: the helpers that many screens share: picking a point on the map, choosing,
 * cropping and uploading an image, the full-screen image, the confirmations before leaving the app
 * and the background tasks.
 */
public class SharedHelperJobsTest extends ScreenTest {

	/** Degrees a pixel of the map stand-in at the map screen's zoom 18 */
	private static final double DEGREES_PER_PIXEL = 360 / (256 * Math.pow(2, 18));

	@Test
	public void aTapOnTheMapPicksThePointTheMapMakerGetsBack() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the map makers start it without extras, for a result
		MapActivity map = open(new Intent(app, MapActivity.class));
		// no last position: it waits for the current one
		assertTrue(map.findViewById(R.id.prog_lay).isShown());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.681298);
		here.setLongitude(139.766247);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor(() -> !map.findViewById(R.id.prog_lay).isShown());

		View view = map.findViewById(R.id.map);
		tap(view, view.getWidth() / 2f + 40, view.getHeight() / 2f - 30);
		assertEquals(app.getString(R.string.info_tap_pin), ShadowToast.getTextOfLatestToast());
		double latitude = 35.681298 + 30 * DEGREES_PER_PIXEL;
		double longitude = 139.766247 + 40 * DEGREES_PER_PIXEL;
		assertEquals(latitude + "-" + longitude, CommonPrefs.getMapLastPosition());

		// the map now centres the pin: a tap on it asks to take the point
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.google_map_confirm), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(map);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(latitude, Double.parseDouble(shadow.getResultIntent().getStringExtra("LATITUDE")), 1e-9);
		assertEquals(longitude, Double.parseDouble(shadow.getResultIntent().getStringExtra("LONGITUDE")), 1e-9);
		assertTrue(map.isFinishing());
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void theMapAsksForAPinFindsPlacesAndSendsToTheLocationSettings() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		CommonPrefs.setMapLastPosition("34.7", "135.5");
		MapActivity map = open(new Intent(app, MapActivity.class));
		assertFalse(map.findViewById(R.id.prog_lay).isShown());
		shadowOf(map).clickMenuItem(R.id.menu_apply);
		assertEquals(app.getString(R.string.put_pin), ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());

		map.findViewById(R.id.map_search_bt).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_keyword_et)).setText("Tokyo Station");
		search.findViewById(R.id.d_ok_btn).performClick();
		ListView places = search.findViewById(android.R.id.list);
		assertEquals(1, places.getAdapter().getCount());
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
		int uploads = state.uploads.size();

		chooseFrom(detail, 0);
		Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		File picked = imageFile("picked.png", Bitmap.CompressFormat.PNG, Color.rgb(0x3d, 0x5a, 0x80));
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.d_ok_btn).performClick();

		waitFor(() -> app.getString(R.string.content_edit_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(uploads + 1, state.uploads.size());
		State.Upload upload = state.uploads.get(uploads);
		assertEquals("2", upload.iType);
		assertEquals("image/png", upload.type);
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
		try (OutputStream out = new FileOutputStream(photoFile)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			try {
				return new FileInputStream(photoFile);
			} catch (FileNotFoundException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

		Intent cropIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		ImageCropActivity crop = open(cropIntent);
		crop.findViewById(R.id.d_ok_btn).performClick();
		ShadowActivity cropped = shadowOf(crop);
		shadowOf(detail).receiveResult(cropIntent, cropped.getResultCode(), cropped.getResultIntent());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();

		waitFor(() -> app.getString(R.string.content_edit_complete).equals(ShadowToast.getTextOfLatestToast()));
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
		standin.server.StandInServer.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> (app.getString(R.string.error_get_data) + " 20795").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, welcome.iPath);
	}

	/**
	 * The device's geocoder. Robolectric answers only Geocoder's calls with a listener; the search
	 * asks synchronously.
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setFeatureName(locationName);
			address.setLatitude(35.681298);
			address.setLongitude(139.766247);
			return Collections.singletonList(address);
		}
	}

	/** The seed content of the team account */
	private static State.Content welcomePage() {
		return state.contents.stream().filter(c -> "Welcome page".equals(c.name)).findFirst().get();
	}

	/** The content detail screen as the content list opens it, once its content shows */
	private ContentDetailActivity contentDetail(State.Content content) {
		ContentDetailActivity detail = open(new Intent(app, ContentDetailActivity.class).putExtra("ID", String.valueOf(content.id)));
		waitFor(() -> detail.findViewById(R.id.change_image_bt) != null && detail.findViewById(R.id.change_image_bt).isShown());
		return detail;
	}

	/** "Change image", storage allowed, then the gallery (0) or the camera (1) */
	private void chooseFrom(ContentDetailActivity detail, int item) {
		detail.findViewById(R.id.change_image_bt).performClick();
		// the storage is asked for each time
		grantLastPermissions(detail);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose.getListView()).performItemClick(item);
	}

	private File imageFile(String name, Bitmap.CompressFormat format, int color) throws Exception {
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
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The user answers the screen's last permission request with "allow" */
	private static void grantLastPermissions(Activity screen) {
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertNotNull(request);
		shadowOf(screen).grantPermissions(request.requestedPermissions);
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
	}
}
