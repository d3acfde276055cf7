/*
 * Tests the add-content grid end to end under Robolectric. Each test opens the grid screen, taps a
 * maker, fills it in, and passes the maker's result back by hand. It then reads the intent the
 * grid starts for the confirm screen, or finishes the save and checks the stored content. The
 * tests depend on the contact provider and geocoder shadow declared below. Contacts.number is a
 * static field shared by all tests, so a test that changes it must set it back.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddActivity;
import jp.co.fenrator.smartplate.bookmark.ContentRegisterUpdateConfirmActivity;
import jp.co.fenrator.smartplate.qr.ReadQrLight;
import standin.server.State;

/**
 * A single-link content from one of the URL makers of the "add content" grid, to the confirm
 * screen that saves it.
 */
@Config(shadows = UrlMakerJobsTest.Places.class)
public class UrlMakerJobsTest extends ScreenTest {

	@Test
	public void aTypedUrlBecomesASavedContent() {
		// Every test starts logged in, because the grid screen is opened from that state.
		logIn("team", "team1234", true);
		BookmarkAddActivity add = open(new Intent(app, BookmarkAddActivity.class));
		GridView makers = add.findViewById(R.id.bookmark_add_gv);
		// the taxi and translation makers stay hidden
		assertEquals(14, makers.getCount());
		// Position 0 is the plain URL maker, which `through` then opens and completes.
		tap(makers, 0);
		through(add, (UrlActivity url) -> {
			((EditText) url.findViewById(R.id.bookmark_url_et)).setText("www.example.com/shop");
			url.findViewById(R.id.input_https_bt).performClick();
			url.findViewById(R.id.next_bt).performClick();
		});
		// The nanosecond suffix makes the name unique, so the filter below finds this save even if
		// other contents are already in `state`.
		String name = "Shop " + System.nanoTime();
		through(add, (ContentRegisterUpdateConfirmActivity confirm) -> {
			((EditText) confirm.findViewById(R.id.bookmark_name_et)).setText(name);
			confirm.findViewById(R.id.save_bt).performClick();
			// Saving is not synchronous; `body()` stays null until a dialog with a body text is
			// showing.
			waitFor(() -> app.getString(R.string.save_success).equals(body()));
			// Closing the success dialog is what finishes the confirm screen, which `through`
			// asserts before returning its result.
			ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		});
		// Once the confirm screen's result arrives, the grid screen closes itself.
		assertTrue(add.isFinishing());
		State.Content saved = state.contents.stream().filter(c -> name.equals(c.name)).findFirst().get();
		// Type "0" is the single-link type that `madeUrl` also expects for every maker.
		assertEquals("0", saved.type);
		assertEquals("https://www.example.com/shop", saved.links.get(0).url);
	}

	@Test
	public void everyMakerMakesItsUrl() {
		logIn("team", "team1234", true);
		// Camera and location are granted in advance so those makers never prompt. Contacts are
		// not granted, so the phone maker asks for them below.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Registering the provider under the contacts authority makes every contact query in the
		// makers reach `Contacts`.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		BookmarkAddActivity add = open(new Intent(app, BookmarkAddActivity.class));
		// a QR code read by the scanner
		tap(add.findViewById(R.id.bookmark_add_gv), 1);
		// Position 1 opens no maker of its own; the grid starts the scanner directly.
		ShadowActivity.IntentForResult scanner = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(ReadQrLight.class.getName(), scanner.intent.getComponent().getClassName());
		// The QR_MODE extra must carry this value here and a different one, 77, for the LINE
		// maker.
		assertEquals(88, scanner.intent.getIntExtra("QR_MODE", 0));
		// The scanned text is passed on unchanged as the content's URL.
		shadowOf(add).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("URL", "WIFI:S:Cafe;;"));
		assertEquals("WIFI:S:Cafe;;", madeUrl(add));
		// a Wi-Fi page for a network found by a scan
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The scan only returns results while Wi-Fi is on, as the switched-off case in the third
		// test shows.
		wifi.setWifiEnabled(true);
		ScanResult network = new ScanResult();
		network.SSID = "Cafe Guest";
		network.BSSID = "00:11:22:33:44:55";
		shadowOf(wifi).setScanResults(Collections.singletonList(network));
		// Worked encoding: the space in "Cafe Guest" becomes %20 and the "&" in the password
		// "tea&1" becomes %26, so it cannot split the query.
		assertEquals("https://plate.example/wifi/?ssid=Cafe%20Guest&pass=tea%261&bg=00ff00", made(add, 2, (WiFiActivity page) -> {
			page.findViewById(R.id.wifi_search_ib).performClick();
			// The network list dialog appears after the scan, so the test polls until its list
			// view exists.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null);
			tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.list), 0);
			// Choosing the row fills in the BSSID from the scan result.
			assertEquals("00:11:22:33:44:55", text(page, R.id.mac_address_tv));
			((EditText) page.findViewById(R.id.pw_et)).setText("tea&1");
			// The custom colour option opens a dialog, and the hex typed there becomes the bg
			// parameter.
			page.findViewById(R.id.color_custom_rb).performClick();
			Dialog colours = ShadowDialog.getLatestDialog();
			((EditText) colours.findViewById(R.id.color)).setText("00ff00");
			colours.findViewById(R.id.d_ok_btn).performClick();
			page.findViewById(R.id.next_bt).performClick();
		}));
		// a phone call to a contact of the device, once the user lets the app read the contacts
		assertEquals("tel:090-1234-5678", made(add, 3, (PhoneCallActivity call) -> {
			call.findViewById(R.id.open_phone_directory_ib).performClick();
			// The permission is granted before the contact picker starts, so the picker intent is
			// the next one `pickContact` finds.
			answerPermission(call, Manifest.permission.READ_CONTACTS, true);
			pickContact(call);
			call.findViewById(R.id.next_bt).performClick();
		}));
		// The newline in the body is encoded as CR LF, "%0d%0a".
		assertEquals("sms:0312345678?body=Hello%0d%0aagain", made(add, 4, (SmsActivity sms) -> {
			((EditText) sms.findViewById(R.id.phone_number_et)).setText("0312345678");
			((EditText) sms.findViewById(R.id.sms_text_et)).setText("Hello\nagain");
			sms.findViewById(R.id.next_bt).performClick();
		}));
		assertEquals("mailto:hanako@mail.test?cc=desk@mail.test&subject=Order&body=Two%0d%0acakes", made(add, 5, (MailActivity mail) -> {
			mail.findViewById(R.id.address_search_iv).performClick();
			pickContact(mail);
			((EditText) mail.findViewById(R.id.mail_cc_et)).setText("desk@mail.test");
			((EditText) mail.findViewById(R.id.mail_subject_et)).setText("Order");
			((EditText) mail.findViewById(R.id.mail_body_et)).setText("Two\ncakes");
			mail.findViewById(R.id.next_bt).performClick();
		}));
		// a map place at the current location
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location and the GPS provider must both be on for `getProviders(true)` to list anything
		// to feed.
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals("http://maps.google.com/maps?q=Tower&ll=35.6586,139.7454", made(add, 6, (LaunchMapActivity map) -> {
			// The fix is pushed to every enabled provider, whichever one the map screen listens
			// to.
			for (String provider : locations.getProviders(true)) {
				shadowOf(locations).simulateLocation(provider, location(35.6586, 139.7454));
			}
			// Idling the main looper delivers the queued location callbacks before "here" is used.
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) map.findViewById(R.id.keyword_et)).setText("Tower");
			map.findViewById(R.id.here_set_bt).performClick();
			map.findViewById(R.id.next_bt).performClick();
		}));
		// a walking route from here to a place found by its name
		String myLocation = app.getString(R.string.g_map_my_location);
		// The start is the localized my-location string. The destination is the coordinates
		// `Places` returns for "Station".
		assertEquals("http://maps.google.com/maps?saddr=" + myLocation + "&daddr=35.681,139.767&dirflg=w", made(add, 7, (MapNaviActivity route) -> {
			route.findViewById(R.id.search_keyword2_bt).performClick();
			Dialog search = ShadowDialog.getLatestDialog();
			((EditText) search.findViewById(R.id.keyword_et)).setText("Station");
			search.findViewById(R.id.d_ok_btn).performClick();
			// The keyword search fills the result list through the `Places` shadow, and row 0 is
			// the only match.
			tap(search.findViewById(R.id.result_place_lv), 0);
			((Spinner) route.findViewById(R.id.route_sp)).setSelection(2);
			// Idling lets the spinner's selection callback run before next reads the route mode;
			// item 2 yields dirflg=w.
			shadowOf(Looper.getMainLooper()).idle();
			route.findViewById(R.id.next_bt).performClick();
		}));
		assertEquals("fb://profile/100042", made(add, 8, (FacebookActivity facebook) -> {
			((EditText) facebook.findViewById(R.id.id_et)).setText("100042");
			facebook.findViewById(R.id.next_bt).performClick();
		}));
		assertEquals("https://twitter.com/plate_news", made(add, 9, (TwitterActivity twitter) -> {
			((EditText) twitter.findViewById(R.id.id_et)).setText("plate_news");
			twitter.findViewById(R.id.next_bt).performClick();
		}));
		// a LINE friend page from its QR code, and an official account by its id
		assertEquals("https://line.me/ti/p/friend", made(add, 10, (LineActivity line) -> {
			// This maker takes its URL from a QR read and finishes from the confirm dialog, not
			// from the next button.
			line.findViewById(R.id.read_qr_1_bt).performClick();
			ShadowActivity.IntentForResult qr = shadowOf(line).getNextStartedActivityForResult();
			assertEquals(77, qr.intent.getIntExtra("QR_MODE", 0));
			shadowOf(line).receiveResult(qr.intent, Activity.RESULT_OK, new Intent().putExtra("URL", "https://line.me/ti/p/friend"));
			ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		}));
		// The same grid position is used a second time. The third radio option takes an id and
		// prefixes it with "@", encoded as %40.
		assertEquals("http://line.naver.jp/ti/p/%40cafe", made(add, 10, (LineActivity line) -> {
			line.findViewById(R.id.line_rb3).performClick();
			((EditText) line.findViewById(R.id.id_et)).setText("cafe");
			line.findViewById(R.id.next_bt).performClick();
		}));
		assertEquals("https://plus.google.com/+PlateShop", made(add, 11, (GooglePlusActivity google) -> {
			((EditText) google.findViewById(R.id.id_et)).setText("+PlateShop");
			google.findViewById(R.id.next_bt).performClick();
		}));
		// a video from 1 minute 30 seconds on
		assertEquals("http://www.youtube.com/watch?v=abc123&t=90", made(add, 12, (YoutubeActivity youtube) -> {
			((EditText) youtube.findViewById(R.id.id_et)).setText("abc123");
			// Ticking the checkbox opens a time dialog. 1 minute and 30 seconds gives 1*60+30 =
			// 90, the t value.
			youtube.findViewById(R.id.use_start_cb).performClick();
			Dialog start = ShadowDialog.getLatestDialog();
			((NumberPicker) start.findViewById(R.id.minute_np)).setValue(1);
			((NumberPicker) start.findViewById(R.id.second_np)).setValue(30);
			start.findViewById(R.id.d_ok_btn).performClick();
			// The checkbox stays ticked only after the dialog is confirmed with OK.
			assertTrue(((CheckBox) youtube.findViewById(R.id.use_start_cb)).isChecked());
			youtube.findViewById(R.id.next_bt).performClick();
		}));
		assertEquals("https://foursquare.com/v/4b0588", made(add, 13, (FoursquareActivity venue) -> {
			((EditText) venue.findViewById(R.id.id_et)).setText("4b0588");
			venue.findViewById(R.id.next_bt).performClick();
		}));
	}

	@Test
	public void theMakersCheckWhatTheyAreGiven() {
		logIn("team", "team1234", true);
		BookmarkAddActivity add = open(new Intent(app, BookmarkAddActivity.class));
		// the camera refused: no scanner
		tap(add.findViewById(R.id.bookmark_add_gv), 1);
		// Refusing the camera must not start the scanner; the loop drains every started activity
		// and checks that none is it.
		answerPermission(add, Manifest.permission.CAMERA, false);
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			assertNotEquals(new ComponentName(app, ReadQrLight.class), next.getComponent());
		}
		// each maker asks for what it needs before it returns
		for (int position : new int[] {0, 3, 4, 5, 7, 8, 9, 11, 12, 13}) {
			// Each maker is opened straight from the grid's intent without `through`, since it is
			// expected to stay open.
			tap(add.findViewById(R.id.bookmark_add_gv), position);
			Activity maker = open(shadowOf(add).getNextStartedActivityForResult().intent);
			maker.findViewById(R.id.next_bt).performClick();
			// Position 5 is the mail maker, which has its own message; all the others show the
			// generic input error.
			assertEquals(app.getString(position == 5 ? R.string.extra_mail_msg : R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
			// The maker must still be open after a rejected next.
			assertFalse(maker.isFinishing());
		}
		// Wi-Fi switched off
		tap(add.findViewById(R.id.bookmark_add_gv), 2);
		WiFiActivity page = open(shadowOf(add).getNextStartedActivityForResult().intent);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Location is granted above so that the scan fails on Wi-Fi alone.
		wifi.setWifiEnabled(false);
		page.findViewById(R.id.wifi_search_ib).performClick();
		assertEquals(app.getString(R.string.check_wifi_setting), ShadowToast.getTextOfLatestToast());
		// With no network chosen, next is rejected like an empty field.
		page.findViewById(R.id.next_bt).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		// a contact without a phone number
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// A null number makes the provider's phone query empty, while the contact row itself still
		// resolves.
		Contacts.number = null;
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		tap(add.findViewById(R.id.bookmark_add_gv), 3);
		PhoneCallActivity call = open(shadowOf(add).getNextStartedActivityForResult().intent);
		call.findViewById(R.id.open_phone_directory_ib).performClick();
		pickContact(call);
		// The maker reports the missing number instead of filling anything in.
		assertEquals(app.getString(R.string.extra_call_no_data), ShadowToast.getTextOfLatestToast());
		// The default is restored because the field is static and shared across tests.
		Contacts.number = "090-1234-5678";
		// a place name the map does not know
		tap(add.findViewById(R.id.bookmark_add_gv), 7);
		MapNaviActivity route = open(shadowOf(add).getNextStartedActivityForResult().intent);
		// A first, successful search puts the station row in the list, so the failed search that
		// follows can be seen clearing it.
		route.findViewById(R.id.search_keyword1_bt).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.keyword_et)).setText("Station");
		search.findViewById(R.id.d_ok_btn).performClick();
		((EditText) search.findViewById(R.id.keyword_et)).setText("Nowhere");
		search.findViewById(R.id.d_ok_btn).performClick();
		// An unknown name gives an empty geocoder answer and this toast.
		assertEquals(app.getString(R.string.error_no_data), ShadowToast.getTextOfLatestToast());
		// the station's row is gone with the answer it came from
		assertEquals(0, ((ListView) search.findViewById(R.id.result_place_lv)).getAdapter().getCount());
	}

	/** The device's contacts, as the contacts app keeps them: one person with a number and an address */
	public static class Contacts extends ContentProvider {
		/**
		 * Read on every query. Null means the person has no phone number.
		 */
		static String number = "090-1234-5678";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Both columns are always present, so callers reading either column find it even when
			// no row is added.
			MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Data.DATA1});
			// A path ending in "emails" gets the address. Every other path gets the phone number,
			// which may be null.
			String data = uri.getPath().endsWith("emails") ? "hanako@mail.test" : number;
			// A lookup under /contacts returns the person even without a number. A data query with
			// a null number returns no rows. For example, /contacts/1 gives one row and a phone
			// query gives none.
			if (data != null || uri.getPath().startsWith("/contacts")) {
				rows.addRow(new Object[] {"Hanako", data});
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The device's geocoder: it knows one place, the station */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// Matching is exact and case-sensitive; "Nowhere" or "station" get an empty list.
			if (!"Station".equals(name)) {
				return Collections.emptyList();
			}
			// The feature name is the searched name, so the result row shows "Station".
			Address station = new Address(Locale.US);
			station.setFeatureName(name);
			station.setLatitude(35.681);
			station.setLongitude(139.767);
			return Collections.singletonList(station);
		}
	}

	/** The user's answer to the app's request for the permission */
	private void answerPermission(Activity screen, String permission, boolean allowed) {
		// The screen must have asked for exactly this one permission, otherwise the assertion
		// fails.
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Collections.singletonList(permission), Arrays.asList(request.requestedPermissions));
		// the system's permission screen, opened after those started earlier
		while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shadowOf(screen).getNextStartedActivityForResult().intent.getAction())) {
		}
		// Granting before the callback means the screen's own permission check succeeds inside
		// `onRequestPermissionsResult`.
		if (allowed) {
			shadowOf(app).grantPermissions(permission);
		}
		// The callback is called directly, as the framework would after the user answers.
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
	}

	/** The contact the user picks in the contacts app the maker opened */
	private static void pickContact(Activity maker) {
		// The maker must have started a pick intent before this is called.
		ShadowActivity.IntentForResult picker = shadowOf(maker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The returned URI points at contact 1 under the contacts path, so the provider always
		// returns the person's row for it.
		shadowOf(maker).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
	}

	private static Location location(double latitude, double longitude) {
		// The provider name is left empty; `simulateLocation` is told the provider separately.
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix carries the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Opens the maker at that place of the grid, lets the user make a URL with it: the URL the confirm screen gets */
	private <T extends Activity> String made(BookmarkAddActivity add, int position, Consumer<T> make) {
		// The grid starts the maker for a result, which `through` consumes next.
		tap(add.findViewById(R.id.bookmark_add_gv), position);
		through(add, make);
		// After the maker's result is handed back, the grid starts the confirm screen, which
		// `madeUrl` reads.
		return madeUrl(add);
	}

	/** The URL the add screen hands to the confirm screen */
	private static String madeUrl(BookmarkAddActivity add) {
		// Takes the next intent the grid started for a result, so any earlier started intents must
		// already have been consumed.
		Intent confirm = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(ContentRegisterUpdateConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("0", confirm.getStringExtra("TYPE"));
		// Only the first link is returned; these makers each produce one.
		return confirm.getStringArrayExtra("CONTENT_URL_ARRAY")[0];
	}

	/** Opens the screen the caller started for a result, lets the user work on it, and hands its result back */
	@SuppressWarnings("unchecked")
	private <T extends Activity> void through(Activity caller, Consumer<T> use) {
		// Pulls the caller's next pending for-result intent. Calling this twice for one start
		// would find nothing.
		ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		// The cast is unchecked; a consumer typed for the wrong activity fails when it is called,
		// not here.
		T screen = (T) open(next.intent);
		use.accept(screen);
		// The screen must finish inside `use`, otherwise it has no result to pass back.
		assertTrue(screen.isFinishing());
		// The screen's own result code and intent are delivered to the caller as
		// `onActivityResult` would receive them.
		shadowOf(caller).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void tap(AbsListView list, int position) {
		// Items are laid out first so that a view exists at the tapped position.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	private static String text(Activity screen, int id) {
		// `String.valueOf` turns the CharSequence into a String, so the result can be compared
		// with equals.
		return String.valueOf(((TextView) screen.findViewById(id)).getText());
	}

	/** The message of the dialog shown last */
	private static String body() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that is closed, or one without a body view, counts as no message and gives
		// null.
		TextView body = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.d_body_tv);
		return body == null ? null : String.valueOf(body.getText());
	}
}
