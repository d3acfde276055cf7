/*
 * Drives the content-creation screens under Robolectric. Each test logs in, opens an editor
 * activity and fills its entries through child screens started for a result, then names and saves
 * the content on the confirm screen and checks the record that appears in the shared `state`. The
 * `through` helper carries this work: it takes the next activity the caller started for a result,
 * opens it, runs the given steps, requires it to finish and hands its result code and intent back
 * to the caller, so nested calls can walk chains such as grid, entry and icon picker. `save`
 * builds on `through` and then finds the stored record by `TempData.savedContentId`, and `link`
 * reads one URL of that record by its link sub-type. Dialog checks read
 * `ShadowDialog.getLatestDialog`, so each step reads or closes its dialog before the next one
 * opens.
 */
package jp.co.fenrator.smartplate.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobeta.android.dslv.DragSortListView;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.extra.PhoneCallActivity;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TileIconSelectActivity;
import jp.co.fenrator.smartplate.point.UsePointsActivity;
import standin.server.State;

/**
 * Choosing the kind of a new content and making it in its editor, to the confirm
 * screen that saves it on the stand-in.
 */
public class ContentCreateJobsTest extends ScreenTest {

	/**
	 * Logged in through `logInAppUser`, the chooser lists fifteen kinds. Rows 1 to 3 carry the
	 * lock icon, and row 1 sends the user to the points screen with USE_TYPE "2" and LINK_TYPE 2.
	 * Row 4 shows its own icon and opens the devices editor directly. Rows 7, 8 and 12 answer with
	 * the under-development message and row 14 with a coming-soon text.
	 */
	@Test
	public void theKindChooserLocksPaidKindsForAnAppUser() {
		logInAppUser();
		BookmarkAddSelectActivity select = open(new Intent(app, BookmarkAddSelectActivity.class));
		ListView list = select.findViewById(android.R.id.list);
		// `populateItems` makes the list lay out its child rows so that `getChildAt` and `icon`
		// can read them.
		shadowOf(list).populateItems();
		assertEquals(15, list.getCount());
		// tiles, random and rotation stay locked until released with points
		for (int row = 1; row <= 3; row++) {
			assertEquals(R.drawable.lock, icon(list, row));
		}
		assertEquals(R.drawable.ic_bm_switch, icon(list, 4));
		assertEquals(app.getString(R.string.tiles), text(list.getChildAt(1), R.id.title_tv));
		shadowOf(list).performItemClick(1);
		// `getNextStartedActivity` takes the intent off the queue, so the check after the row 4
		// tap sees only what that tap started.
		Intent points = shadowOf(app).getNextStartedActivity();
		assertEquals(UsePointsActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("2", points.getStringExtra("USE_TYPE"));
		assertEquals(2, points.getIntExtra("LINK_TYPE", 0));
		shadowOf(list).performItemClick(4);
		assertEquals(BookmarkAddDevicesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// time and weekday contents are made in debug builds only; apps are in development, media coming
		for (int row : new int[] {7, 8, 12}) {
			shadowOf(list).performItemClick(row);
			assertEquals(app.getString(R.string.under_development), body());
			// `body` reads only a dialog that is showing, and `getLatestDialog` returns the newest
			// one, so each message is checked and closed before the next row is tapped.
			ShadowDialog.getLatestDialog().dismiss();
		}
		shadowOf(list).performItemClick(14);
		assertEquals("Coming\nSoon!!", body());
		// Takes started intents off the queue until it is empty, so a time or weekday editor
		// started by any earlier tap would fail the check.
		for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
			assertFalse(Arrays.asList(BookmarkAddTimeActivity.class.getName(), BookmarkAddWeekActivity.class.getName())
					.contains(opened.getComponent().getClassName()));
		}
	}

	/**
	 * Gives the Android slot and the "other" slot one URL each through the entry screen. The
	 * stored links are then read by sub-type: "1" holds the Android URL and "9" the other one, and
	 * sub-type "2", never set, gives "".
	 */
	@Test
	public void aDevicesContentKeepsAUrlPerDevice() {
		logInAppUser();
		BookmarkAddDevicesActivity devices = open(new Intent(app, BookmarkAddDevicesActivity.class));
		// The add icon starts the entry screen for a result, and `entry` then opens that screen,
		// sets the URL and returns the result to the devices editor.
		devices.findViewById(R.id.android_add_iv).performClick();
		entry(devices, "https://play.example/app");
		devices.findViewById(R.id.other_add_iv).performClick();
		entry(devices, "https://www.example.com/other");
		assertEquals("https://play.example/app", text(devices, R.id.android_bookmark_url_tv));
		devices.findViewById(R.id.next_bt).performClick();
		// `System.nanoTime` keeps names apart between tests that share `state`, and `save` checks
		// the name of the record it finds by id.
		State.Content saved = save(devices, "Devices " + System.nanoTime());
		assertEquals("1", saved.type);
		assertEquals("https://play.example/app", link(saved, "1"));
		// `link` returns "" both when no link of that sub-type exists and when its URL is empty,
		// so this check passes in either case.
		assertEquals("", link(saved, "2"));
		assertEquals("https://www.example.com/other", link(saved, "9"));
	}

	/**
	 * Rows 0 and 1 get a Japanese and an English URL. After the default button on row 1 is tapped,
	 * the English URL is stored under sub-type "0" with "en" as its text, and the Japanese one
	 * moves to sub-type "1". The stored type is "11".
	 */
	@Test
	public void aLanguageContentKeepsAUrlPerLocaleWithADefault() {
		logInAppUser();
		BookmarkAddLanguageActivity language = open(new Intent(app, BookmarkAddLanguageActivity.class));
		ListView rows = language.findViewById(R.id.language_lv);
		// The tap starts the entry screen for a result, and `localeEntry` must follow at once
		// because `through` takes the next screen started for a result.
		tap(rows, 0);
		localeEntry(language, "https://www.example.com/ja", "ja");
		tap(rows, 1);
		localeEntry(language, "https://www.example.com/en", "en");
		// Lays the rows out again so that row 1 shows the URL that was just returned.
		shadowOf(rows).populateItems();
		assertEquals("https://www.example.com/en", text(rows.getChildAt(1), R.id.language_url_tv));
		// the English page becomes the default (the first row)
		rows.getChildAt(1).findViewById(R.id.set_default_bt).performClick();
		language.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(language, "Languages " + System.nanoTime());
		assertEquals("11", saved.type);
		assertEquals("https://www.example.com/en", link(saved, "0"));
		// For the sub-type "0" link the locale is kept in the link's `text` field.
		assertEquals("en", saved.links.stream().filter(l -> "0".equals(l.subType)).findFirst().get().text);
		assertEquals("https://www.example.com/ja", link(saved, "1"));
	}

	/**
	 * The owner URL is stored as sub-type "1" and the default URL as sub-type "2", with type "16".
	 * The next button refuses to go on while the default URL is still empty.
	 */
	@Test
	public void anOwnerContentKeepsTheOwnersAndTheDefaultUrl() {
		logInAppUser();
		BookmarkAddOwnerActivity owner = open(new Intent(app, BookmarkAddOwnerActivity.class));
		owner.findViewById(R.id.owner_iv).performClick();
		entry(owner, "https://www.example.com/owner");
		// both are needed
		owner.findViewById(R.id.next_bt).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		owner.findViewById(R.id.default_iv).performClick();
		entry(owner, "https://www.example.com/");
		owner.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(owner, "Owner page " + System.nanoTime());
		assertEquals("16", saved.type);
		assertEquals("https://www.example.com/owner", link(saved, "1"));
		assertEquals("https://www.example.com/", link(saved, "2"));
	}

	/**
	 * Logged in as the team user, the random editor first refuses next with no URLs at all. It
	 * then gets three URLs, lot0 to lot2, stored in row order as sub-types "1" to "3" with type
	 * "3".
	 */
	@Test
	public void aRandomContentKeepsItsUrls() {
		logIn("team", "team1234", true);
		BookmarkAddRandomActivity random = open(new Intent(app, BookmarkAddRandomActivity.class));
		random.findViewById(R.id.next_bt).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		ListView rows = random.findViewById(R.id.random_lv);
		for (int i = 0; i < 3; i++) {
			tap(rows, i);
			entry(random, "https://www.example.com/lot" + i);
		}
		random.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(random, "Random " + System.nanoTime());
		assertEquals("3", saved.type);
		assertEquals("https://www.example.com/lot0", link(saved, "1"));
		assertEquals("https://www.example.com/lot2", link(saved, "3"));
	}

	/**
	 * Three URLs are set in rows 0 to 2, and the first one is then moved to the end. The saved
	 * sub-types "1" to "3" follow the new order, with type "4".
	 */
	@Test
	public void aRotationContentKeepsItsUrlsInTheOrderSet() {
		logIn("team", "team1234", true);
		BookmarkAddRotationActivity rotation = open(new Intent(app, BookmarkAddRotationActivity.class));
		DragSortListView rows = rotation.findViewById(R.id.rotaion_lv);
		for (int i = 0; i < 3; i++) {
			tap(rows, i);
			entry(rotation, "https://www.example.com/turn" + i);
		}
		// the first one dragged to the end
		rows.moveItem(0, 2);
		rotation.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(rotation, "Rotation " + System.nanoTime());
		assertEquals("4", saved.type);
		assertEquals("https://www.example.com/turn1", link(saved, "1"));
		assertEquals("https://www.example.com/turn2", link(saved, "2"));
		assertEquals("https://www.example.com/turn0", link(saved, "3"));
	}

	/**
	 * For the team user, row 1 of the chooser shows the tiles icon instead of the lock and opens
	 * the tiles editor. The test sets a title, a custom background colour and an uploaded header,
	 * puts two tiles on the grid, reorders them and then checks every stored field.
	 */
	@Test
	public void aCloudUserMakesATilesPageFromTheChooser() throws Exception {
		logIn("team", "team1234", true);
		BookmarkAddSelectActivity select = open(new Intent(app, BookmarkAddSelectActivity.class));
		ListView kinds = select.findViewById(android.R.id.list);
		shadowOf(kinds).populateItems();
		assertEquals(R.drawable.ic_bm_tiles, icon(kinds, 1));
		tap(kinds, 1);
		BookmarkAddTilesActivity tiles = nextScreen();
		((EditText) tiles.findViewById(R.id.title_et)).setText("Our links");
		tiles.findViewById(R.id.color_custom_rb).performClick();
		// `chooseColor` types the hex value without "#". The editor shows it as "#336699", and the
		// record stores "336699".
		chooseColor("336699");
		assertEquals("#336699", text(tiles, R.id.bg_color_tv));
		// the header image, picked from the gallery and uploaded
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tiles.findViewById(R.id.header_iv).performClick();
		// Takes the first item of the image source list, which the next check proves to be an
		// `ACTION_GET_CONTENT` request.
		choose(0);
		ShadowActivity.IntentForResult gallery = shadowOf(tiles).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Delivers the URI of the file from `picture` as if the gallery had returned it. The OK of
		// the dialog that follows starts the upload, and `waitFor` polls until the clear button
		// shows.
		shadowOf(tiles).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> tiles.findViewById(R.id.clear_ib).isShown());
		// two tiles, set on the grid
		tiles.findViewById(R.id.tile_item_lay).performClick();
		// The calls to `through` nest three deep: tiles starts the grid, the grid starts the entry
		// screen, and the entry screen starts the icon picker. Each screen must finish before its
		// result goes back to the one outside it.
		through(tiles, (BookmarkAddTilesGridActivity grid) -> {
			tap(grid.findViewById(R.id.dynamic_grid), 0);
			through(grid, (BookmarkAddSetActivity set) -> {
				((EditText) set.findViewById(R.id.bookmark_url_et)).setText("https://shop.example/");
				((EditText) set.findViewById(R.id.name_et)).setText("Shop");
				set.findViewById(R.id.tile_icon_iv).performClick();
				// Position 2 is the third common icon, which is checked later as "icon/3.png" on
				// the stored tile.
				through(set, (TileIconSelectActivity icons) -> pickCommonIcon(icons, 2));
				((CheckBox) set.findViewById(R.id.margin_cb)).setChecked(true);
				set.findViewById(R.id.set_bg_bt).performClick();
				chooseColor("ff8800");
				set.findViewById(R.id.decide_bt).performClick();
			});
			DynamicGridView cells = grid.findViewById(R.id.dynamic_grid);
			// Cell 1 gets only a URL, with no name, so it later shows the `no_name` title.
			tap(cells, 1);
			entry(grid, "https://www.example.com/news");
			// the second tile dragged in front of the first
			shadowOf(cells).populateItems();
			// The long click starts a drag of cell 1. The move and up events land on the centre of
			// cell 0, so the unnamed news tile goes first and the Shop tile second, as the title
			// checks below expect.
			cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(1), 1, 1);
			View first = cells.getChildAt(0);
			for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
				// `MotionEvent.obtain` takes down time, event time, action, x, y and meta state.
				// Adding half the width and height to the cell's position gives its centre.
				cells.onTouchEvent(MotionEvent.obtain(0, 0, action, first.getX() + first.getWidth() / 2f, first.getY() + first.getHeight() / 2f, 0));
			}
			grid.findViewById(R.id.apply_bt).performClick();
		});
		assertEquals(app.getString(R.string.no_name), text(tiles, R.id.tile_item_1_1_title_tv));
		assertEquals("Shop", text(tiles, R.id.tile_item_1_2_title_tv));
		tiles.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(tiles, "Tiles " + System.nanoTime());
		assertEquals("2", saved.type);
		assertEquals("Our links", saved.tilesTitle);
		assertEquals("1", saved.tilesBgMode);
		assertEquals("336699", saved.tilesBgColor);
		// The message argument puts the actual path in the failure report.
		assertTrue(saved.tilesHeader, saved.tilesHeader.startsWith("/upload/bookmark/"));
		assertEquals("https://www.example.com/news", link(saved, "1"));
		// The Shop tile is the sub-type "2" link, and its icon, margin flag and background colour
		// are stored on that link.
		State.Link tile = saved.links.stream().filter(l -> "2".equals(l.subType)).findFirst().get();
		assertEquals("https://shop.example/", tile.url);
		assertEquals("Shop", tile.text);
		assertEquals("icon/3.png", tile.icon);
		assertEquals("1", tile.margin);
		assertEquals("ff8800", tile.tileBg);
	}

	/**
	 * Opens the icon picker with I_TYPE "3", waits for its common icons and then uploads an own
	 * icon with the add-to-common box checked. It checks the upload record, that the common grid
	 * grows by exactly one, and that confirming the follow-up dialog returns the stored path and
	 * an http icon domain.
	 */
	@Test
	public void theTileIconPickerOffersTheCommonIconsAndUploadsOwnOnes() throws Exception {
		logIn("team", "team1234", true);
		Intent pick = new Intent(app, TileIconSelectActivity.class).putExtra("I_TYPE", "3");
		TileIconSelectActivity icons = open(pick);
		// The condition allows for the grid view being absent and the list still loading while
		// `waitFor` polls.
		waitFor(() -> icons.findViewById(R.id.common_gv) != null && ((GridView) icons.findViewById(R.id.common_gv)).getCount() >= 12);
		// The count is taken before the upload so that the later wait can require growth by
		// exactly one.
		int common = ((GridView) icons.findViewById(R.id.common_gv)).getCount();
		// an own icon from the gallery, also offered among the common ones
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		icons.findViewById(R.id.upload_image_bt).performClick();
		choose(0);
		ShadowActivity.IntentForResult gallery = shadowOf(icons).getNextStartedActivityForResult();
		shadowOf(icons).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		Dialog upload = ShadowDialog.getLatestDialog();
		((CheckBox) upload.findViewById(R.id.add_common_cb)).setChecked(true);
		upload.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> app.getString(R.string.upload_complete).equals(ShadowToast.getTextOfLatestToast()));
		// The new upload is taken as the last element of `state.uploads`, so nothing else may
		// upload in between.
		State.Upload own = state.uploads.get(state.uploads.size() - 1);
		assertEquals("3", own.iType);
		assertTrue(own.common);
		waitFor(() -> ((GridView) icons.findViewById(R.id.common_gv)).getCount() == common + 1);
		// the uploaded icon is offered to be set at once
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(own.path, shadowOf(icons).getResultIntent().getStringExtra("IMAGE_PATH"));
		assertTrue(shadowOf(icons).getResultIntent().getStringExtra("TILES_ICON_DOMAIN").startsWith("http"));
	}

	/**
	 * Covers the ways an entry gets its URL: typed with the https button, made by the phone-call
	 * maker, taken from an installed app, or taken from an existing content. It then checks that a
	 * language entry refuses a locale that is empty or not valid.
	 */
	@Test
	public void anEntryTakesItsUrlTypedMadeOrFromAnExistingContent() {
		logIn("team", "team1234", true);
		BookmarkAddRandomActivity random = open(new Intent(app, BookmarkAddRandomActivity.class));
		tap(random.findViewById(R.id.random_lv), 0);
		through(random, (BookmarkAddSetActivity set) -> {
			EditText url = set.findViewById(R.id.bookmark_url_et);
			set.findViewById(R.id.decide_bt).performClick();
			assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
			url.setText(" www.example.com/a ");
			set.findViewById(R.id.input_https_bt).performClick();
			assertEquals("https://www.example.com/a", url.getText().toString());
			// made by a URL maker: the makers are offered without the plain URL one
			set.findViewById(R.id.create_url_bt).performClick();
			through(set, (BookmarkAddActivity makers) -> {
				GridView grid = makers.findViewById(R.id.bookmark_add_gv);
				assertEquals(13, grid.getCount());
				tap(grid, 2);
				// Position 2 of the makers grid opens the phone-call maker, and the number typed
				// there comes back as "tel:0312345678" in the URL field.
				through(makers, (PhoneCallActivity call) -> {
					((EditText) call.findViewById(R.id.phone_number_et)).setText("0312345678");
					call.findViewById(R.id.next_bt).performClick();
				});
			});
			assertEquals("tel:0312345678", url.getText().toString());
			// an app from the device, as its store page
			set.findViewById(R.id.app_select_bt).performClick();
			Dialog apps = ShadowDialog.getLatestDialog();
			// The app list fills asynchronously, so the test waits for rows. The first row must be
			// this app itself, whose store URL is built from `app.getPackageName()`.
			waitFor(() -> ((ListView) apps.findViewById(R.id.apps_lv)).getCount() > 0);
			tap(apps.findViewById(R.id.apps_lv), 0);
			assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), url.getText().toString());
			// an existing content, picked on the content list
			set.findViewById(R.id.select_bookmark_bt).performClick();
			ShadowActivity.IntentForResult list = shadowOf(set).getNextStartedActivityForResult();
			assertEquals(ContentListActivity.class.getName(), list.intent.getComponent().getClassName());
			assertTrue(list.intent.getBooleanExtra("SELECT_CONTENT", false));
			// The content list screen is never opened here: its result is built by hand with ID,
			// URL and NAME extras. The random row then shows the URL and the name as the memo "[
			// Welcome page ]".
			shadowOf(set).receiveResult(list.intent, Activity.RESULT_OK,
					new Intent().putExtra("ID", "1").putExtra("URL", "https://www.example.com/").putExtra("NAME", "Welcome page"));
			set.findViewById(R.id.decide_bt).performClick();
		});
		ListView rows = random.findViewById(R.id.random_lv);
		shadowOf(rows).populateItems();
		assertEquals("https://www.example.com/", text(rows.getChildAt(0), R.id.random_url_tv));
		assertEquals("[ Welcome page ]", text(rows.getChildAt(0), R.id.memo_tv));
		// a language entry needs a locale that is one
		BookmarkAddLanguageActivity language = open(new Intent(app, BookmarkAddLanguageActivity.class));
		tap(language.findViewById(R.id.language_lv), 0);
		// The entry screen is opened directly instead of through `through`, because `through`
		// asserts finishing and this screen must stay open. The locale list that opens with it is
		// dismissed first.
		BookmarkAddSetActivity set = open(shadowOf(language).getNextStartedActivityForResult().intent);
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) set.findViewById(R.id.bookmark_url_et)).setText("https://www.example.com/");
		set.findViewById(R.id.decide_bt).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.loc_et)).setText("-");
		set.findViewById(R.id.decide_bt).performClick();
		assertEquals(app.getString(R.string.error_locale), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
	}

	/**
	 * Built with an `ActivityController` so that the screen can be paused and resumed after the
	 * category screen. The test fills every optional field and checks each one on the stored
	 * record.
	 */
	@Test
	public void theConfirmScreenSavesNameCategoryImagePeriodCodeAndCooperation() throws Exception {
		logIn("team", "team1234", true);
		ActivityController<ContentRegisterUpdateConfirmActivity> screen = Robolectric.buildActivity(
				ContentRegisterUpdateConfirmActivity.class, confirmOf("https://www.example.com/menu")).setup();
		ContentRegisterUpdateConfirmActivity confirm = screen.get();
		shadowOf((ListView) confirm.findViewById(android.R.id.list)).populateItems();
		// the rows of the form, found while the list shows them
		View clearImage = confirm.findViewById(R.id.clear_ib);
		EditText code = confirm.findViewById(R.id.code_et);
		Switch cooperation = confirm.findViewById(R.id.coop_sw);
		View startDate = confirm.findViewById(R.id.start_date_tv);
		View startTime = confirm.findViewById(R.id.start_time_tv);
		String name = "Menu " + System.nanoTime();
		((EditText) confirm.findViewById(R.id.bookmark_name_et)).setText(name);
		// a new category, chosen on the category screen
		String category = "Food " + System.nanoTime();
		CustomTagView tags = confirm.findViewById(R.id.tag_group);
		// The last child of the tag group is the one tapped to open the category screen.
		tags.getChildAt(tags.getChildCount() - 1).performClick();
		CategoryList3Activity categories = nextScreen();
		((EditText) categories.findViewById(R.id.label_et)).setText(category);
		categories.findViewById(R.id.add_bt).performClick();
		ListView rows = categories.findViewById(android.R.id.list);
		// Adding a category finishes asynchronously. `row` returns null until the new label is
		// among the laid-out rows, and it lays them out again on every poll.
		waitFor(() -> row(rows, category) != null);
		row(rows, category).findViewById(R.id.select_bt).performClick();
		categories.findViewById(R.id.ok_bt).performClick();
		// Pauses and resumes the confirm screen as if it had come back to the foreground from the
		// category screen.
		screen.pause().resume();
		// an image of its own, uploaded
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		confirm.findViewById(R.id.genre_iv).performClick();
		choose(0);
		ShadowActivity.IntentForResult gallery = shadowOf(confirm).getNextStartedActivityForResult();
		shadowOf(confirm).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> clearImage.getVisibility() == View.VISIBLE);
		// open from a date and time on
		startDate.performClick();
		// Idling the main looper lets the picker dialog show before `getLatestDialog` reads it.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in the date picker start at zero, so (2030, 0, 5) is 5 January. Together with
		// 9:30 it is stored as "2030/01/05 09:30", and the end date stays "".
		date.updateDate(2030, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		startTime.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		code.setText("MENU1");
		cooperation.setChecked(true);
		confirm.findViewById(R.id.save_bt).performClick();
		waitFor(() -> app.getString(R.string.save_success).equals(body()));
		State.Content saved = state.contents.stream().filter(c -> name.equals(c.name)).findFirst().get();
		assertEquals("https://www.example.com/menu", link(saved, "0"));
		int label = state.labels.stream().filter(l -> category.equals(l.label)).findFirst().get().id;
		assertEquals(Collections.singletonList(label), saved.labelIds);
		// The expected path is "u", digits, a slash, digits and ".png".
		assertTrue(saved.iPath, saved.iPath.matches("u\\d+/\\d+\\.png"));
		assertEquals("2030/01/05 09:30", saved.fromDate);
		assertEquals("", saved.toDate);
		assertEquals("MENU1", saved.code);
		assertEquals("1", saved.coop);
	}

	/**
	 * Checks the refusals: a missing name first, then a period without dates, then an end before
	 * the start. It also checks the failure message for an edit of a content that no longer
	 * exists, and the forced logout after the session is removed.
	 */
	@Test
	public void theConfirmScreenChecksItsInputAndTheServersAnswer() {
		logIn("team", "team1234", true);
		ContentRegisterUpdateConfirmActivity confirm = open(confirmOf("https://www.example.com/"));
		shadowOf((ListView) confirm.findViewById(android.R.id.list)).populateItems();
		confirm.findViewById(R.id.save_bt).performClick();
		assertEquals(app.getString(R.string.share_input_name_dialog_body), ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.bookmark_name_et)).setText("Checked");
		// a period needs a date and a time, and its end comes after its start
		((CheckBox) confirm.findViewById(R.id.term_cb)).setChecked(false);
		confirm.findViewById(R.id.save_bt).performClick();
		assertEquals(app.getString(R.string.error_date_2), ShadowToast.getTextOfLatestToast());
		// The date and time callbacks are called directly instead of through the picker dialogs.
		// Month 5 is June, so the start is 1 June 2030 10:00 and the end 1 January 2030 10:00,
		// which comes before the start and gives `error_date`.
		confirm.onDateSet(null, 2030, 5, 1);
		confirm.findViewById(R.id.start_time_tv).performClick();
		confirm.onTimeSet(null, 10, 0);
		confirm.findViewById(R.id.end_date_tv).performClick();
		confirm.onDateSet(null, 2030, 0, 1);
		confirm.findViewById(R.id.end_time_tv).performClick();
		confirm.onTimeSet(null, 10, 0);
		confirm.findViewById(R.id.save_bt).performClick();
		assertEquals(app.getString(R.string.error_date), ShadowToast.getTextOfLatestToast());
		// an edit of a content deleted meanwhile
		ContentRegisterUpdateConfirmActivity gone = open(confirmOf("https://www.example.com/").putExtra("CONTENT_ID", "999999").putExtra("NAME", "Gone").putExtra("IS_EDIT", true));
		gone.findViewById(R.id.save_bt).performClick();
		waitFor(() -> body() != null && body().startsWith(app.getString(R.string.content_save_failed)));
		assertTrue(body().endsWith(app.getString(R.string.error_code, "302")));
		// a session that has ended: logged out
		state.sessions.remove(CommonPrefs.getUserToken());
		ContentRegisterUpdateConfirmActivity late = open(confirmOf("https://www.example.com/").putExtra("NAME", "Late"));
		late.findViewById(R.id.save_bt).performClick();
		waitFor(() -> app.getString(R.string.info_force_logout).equals(body()));
	}

	/** The confirm screen as the single-link editor opens it */
	private Intent confirmOf(String url) {
		// An intent for a single link of type "0". The link is stored under sub-type "0", as the
		// test on the confirm screen shows.
		return new Intent(app, ContentRegisterUpdateConfirmActivity.class)
				.putExtra("SHARE_URL", url)
				.putExtra("TYPE", "0")
				.putExtra("IMAGE_URI", "10")
				.putExtra("PLATE_EDIT", false)
				.putExtra("CONTENT_URL_ARRAY", new String[] {url});
	}

	/** The row of a list that shows the label */
	private static View row(ListView list, String label) {
		// Lays the rows out first, then searches only the children laid out now. It returns null
		// when the label is not among them, which `waitFor` treats as not ready yet.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.label_tv);
			if (name != null && label.equals(String.valueOf(name.getText()))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Picks a common icon on the tile icon screen and sets it */
	private void pickCommonIcon(TileIconSelectActivity icons, int position) {
		// Waits until the grid exists and holds more than `position` items, so that the click hits
		// a real cell.
		waitFor(() -> icons.findViewById(R.id.common_gv) != null && ((GridView) icons.findViewById(R.id.common_gv)).getCount() > position);
		GridView common = icons.findViewById(R.id.common_gv);
		shadowOf(common).populateItems();
		shadowOf(common).performItemClick(position);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
	}

	/** An image in the gallery, as its picker returns it */
	private Uri picture() throws Exception {
		// Writes a 64 by 64 blue PNG to "picked.png" in the cache directory, replacing it on each
		// call, and returns its file URI.
		File file = new File(app.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Sets a colour on the colour dialog shown last */
	private static void chooseColor(String rgb) {
		// Expects the colour dialog to be the newest dialog, and takes the hex digits without "#".
		Dialog colours = ShadowDialog.getLatestDialog();
		((EditText) colours.findViewById(R.id.color)).setText(rgb);
		colours.findViewById(R.id.d_ok_btn).performClick();
	}

	/** Chooses an item of the list dialog shown last */
	private static void choose(int which) {
		// Casts the newest dialog to the appcompat `AlertDialog`, so it fails with
		// `ClassCastException` if another kind of dialog is on top.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), which);
	}

	/** Sets the URL and the locale of a language entry: the locale list opens with the screen */
	private void localeEntry(Activity editor, String url, String locale) {
		// Types the locale into the filter of the list that opens with the entry screen and takes
		// the first filtered row. It then checks that `loc_et` holds exactly that locale before
		// setting the URL.
		through(editor, (BookmarkAddSetActivity set) -> {
			Dialog locales = ShadowDialog.getLatestDialog();
			((EditText) locales.findViewById(R.id.word_et)).setText(locale);
			tap(locales.findViewById(android.R.id.list), 0);
			assertEquals(locale, text(set, R.id.loc_et));
			locales.dismiss();
			((EditText) set.findViewById(R.id.bookmark_url_et)).setText(url);
			set.findViewById(R.id.decide_bt).performClick();
		});
	}

	private static void tap(AbsListView list, int position) {
		// The rows must be laid out before `performItemClick` can find the item.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	/** Logs in the app user demo, after an earlier test's session of it on another device has ended */
	private void logInAppUser() {
		// `get()` throws `NoSuchElementException` if `state` has no user "demo". `removeIf` on the
		// values view deletes the matching entries from the sessions map itself.
		int demo = state.users.stream().filter(u -> "demo".equals(u.uname)).findFirst().get().id;
		state.sessions.values().removeIf(s -> s.userId == demo);
		logIn("demo", "demo1234", false);
	}

	/** Sets the URL of one entry on the entry screen the editor opened */
	private BookmarkAddSetActivity entry(Activity editor, String url) {
		// Returns the entry screen after it has finished, as `through` hands it back.
		return through(editor, (BookmarkAddSetActivity set) -> {
			((EditText) set.findViewById(R.id.bookmark_url_et)).setText(url);
			set.findViewById(R.id.decide_bt).performClick();
		});
	}

	/** Opens the screen the caller started for a result, lets the user work on it, and hands its result back */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T through(Activity caller, Consumer<T> use) {
		// Takes the requests in the order they were started, so nested calls must match the order
		// in which the screens open. If nothing was started for a result, the call returns null
		// and the next line fails.
		ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		T screen = (T) open(next.intent);
		use.accept(screen);
		// Asserting that the screen is finishing confirms it has set its result before that result
		// is read.
		assertTrue(screen.isFinishing());
		// The result is delivered with the original intent, which Robolectric uses to find the
		// request code, so the caller's result handler sees its own request.
		shadowOf(caller).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** Names the content on the confirm screen the editor opened, saves it and closes the "saved" message: what the stand-in stored */
	private State.Content save(Activity editor, String name) {
		// The close button on the saved message shuts it, so the next dialog check does not read
		// it.
		ContentRegisterUpdateConfirmActivity confirm = through(editor, (ContentRegisterUpdateConfirmActivity c) -> {
			((EditText) c.findViewById(R.id.bookmark_name_et)).setText(name);
			c.findViewById(R.id.save_bt).performClick();
			waitFor(() -> app.getString(R.string.save_success).equals(body()));
			ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		});
		// The id the app kept in `TempData.savedContentId` is matched against the text form of
		// each record id. `get()` throws if no record has that id.
		State.Content saved = state.contents.stream().filter(c -> String.valueOf(c.id).equals(TempData.savedContentId)).findFirst().get();
		assertEquals(name, saved.name);
		return saved;
	}

	private static String link(State.Content content, String subType) {
		// Returns the URL of the first link with that sub-type, or "" when there is none.
		return content.links.stream().filter(l -> subType.equals(l.subType)).map(l -> l.url).findFirst().orElse("");
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		// Fails with `ClassCastException` if the view is not a `TextView`. `String.valueOf` turns
		// the `CharSequence` into a plain string.
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	private static int icon(ListView list, int row) {
		// The shadow of the drawable reports the resource it was loaded from, which is compared
		// with `R.drawable` ids such as `lock`.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.icon_iv)).getDrawable()).getCreatedFromResId();
	}

	/** The message of the dialog shown last */
	private static String body() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when there is no dialog, when it is hidden or when it has no `d_body_tv`, so
		// `waitFor` conditions simply stay false until the message shows.
		TextView body = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.d_body_tv);
		return body == null ? null : String.valueOf(body.getText());
	}
}
