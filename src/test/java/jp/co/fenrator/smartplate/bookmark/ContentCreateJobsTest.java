package jp.co.fenrator.smartplate.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mobeta.android.dslv.DragSortListView;

import org.askerov.dynamicgrid.DynamicGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TileIconSelectActivity;
import jp.co.fenrator.smartplate.point.UsePointsActivity;
import standin.server.State;

/**
 * J33, J35-J46: choosing the kind of a new content and making it in its editor, to the confirm
 * screen that saves it on the stand-in.
 */
public class ContentCreateJobsTest extends ScreenTest {

	@Test
	public void theKindChooserLocksPaidKindsForAnAppUser() {
		logInAppUser();
		BookmarkAddSelectActivity select = open(new Intent(app, BookmarkAddSelectActivity.class));
		ListView list = select.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		assertEquals(15, list.getCount());
		assertEquals(app.getString(R.string.tiles), title(list, 1));
		shadowOf(list).performItemClick(1);
		Intent points = shadowOf(app).getNextStartedActivity();
		assertEquals(UsePointsActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("2", points.getStringExtra("USE_TYPE"));
		assertEquals(2, points.getIntExtra("LINK_TYPE", 0));
		// devices is free
		shadowOf(list).performItemClick(4);
		assertEquals(BookmarkAddDevicesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// media: coming soon; apps: in development
		shadowOf(list).performItemClick(14);
		assertEquals("Coming\nSoon!!", body());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(list).performItemClick(12);
		assertEquals(app.getString(R.string.under_development), body());
	}

	@Test
	public void aDevicesContentKeepsAUrlPerDevice() {
		logInAppUser();
		BookmarkAddDevicesActivity devices = open(new Intent(app, BookmarkAddDevicesActivity.class));
		devices.findViewById(R.id.android_add_iv).performClick();
		entry(devices, "https://play.example/app");
		devices.findViewById(R.id.other_add_iv).performClick();
		entry(devices, "https://www.example.com/other");
		assertEquals("https://play.example/app", text(devices, R.id.android_bookmark_url_tv));
		devices.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(devices, "Devices " + System.nanoTime());
		assertEquals("1", saved.type);
		assertEquals("https://play.example/app", link(saved, "1"));
		assertEquals("", link(saved, "2"));
		assertEquals("https://www.example.com/other", link(saved, "9"));
	}

	@Test
	public void aLanguageContentKeepsAUrlPerLocaleWithADefault() {
		logInAppUser();
		BookmarkAddLanguageActivity language = open(new Intent(app, BookmarkAddLanguageActivity.class));
		ListView rows = language.findViewById(R.id.language_lv);
		tap(rows, 0);
		localeEntry(language, "https://www.example.com/ja", "ja");
		tap(rows, 1);
		localeEntry(language, "https://www.example.com/en", "en");
		shadowOf(rows).populateItems();
		assertEquals("https://www.example.com/en", text(rows.getChildAt(1), R.id.language_url_tv));
		// the English page becomes the default (the first row)
		rows.getChildAt(1).findViewById(R.id.set_default_bt).performClick();
		language.findViewById(R.id.next_bt).performClick();
		State.Content saved = save(language, "Languages " + System.nanoTime());
		assertEquals("11", saved.type);
		assertEquals("https://www.example.com/en", link(saved, "0"));
		assertEquals("en", saved.links.stream().filter(l -> "0".equals(l.subType)).findFirst().get().text);
		assertEquals("https://www.example.com/ja", link(saved, "1"));
	}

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

	@Test
	public void aCloudUserMakesATilesPageFromTheChooser() throws Exception {
		logIn("team", "team1234", true);
		BookmarkAddSelectActivity select = open(new Intent(app, BookmarkAddSelectActivity.class));
		tap(select.findViewById(android.R.id.list), 1);
		BookmarkAddTilesActivity tiles = nextScreen();
		((EditText) tiles.findViewById(R.id.title_et)).setText("Our links");
		tiles.findViewById(R.id.color_custom_rb).performClick();
		chooseColor("336699");
		assertEquals("#336699", text(tiles, R.id.bg_color_tv));
		// the header image, picked from the gallery and uploaded
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tiles.findViewById(R.id.header_iv).performClick();
		choose(0);
		ShadowActivity.IntentForResult gallery = shadowOf(tiles).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(tiles).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> tiles.findViewById(R.id.clear_ib).isShown());
		// one tile, set on the grid
		tiles.findViewById(R.id.tile_item_lay).performClick();
		through(tiles, (BookmarkAddTilesGridActivity grid) -> {
			tap(grid.findViewById(R.id.dynamic_grid), 0);
			through(grid, (BookmarkAddSetActivity set) -> {
				((EditText) set.findViewById(R.id.bookmark_url_et)).setText("https://shop.example/");
				((EditText) set.findViewById(R.id.name_et)).setText("Shop");
				set.findViewById(R.id.tile_icon_iv).performClick();
				through(set, (TileIconSelectActivity icons) -> pickCommonIcon(icons, 2));
				((CheckBox) set.findViewById(R.id.margin_cb)).setChecked(true);
				set.findViewById(R.id.set_bg_bt).performClick();
				chooseColor("ff8800");
				set.findViewById(R.id.decide_bt).performClick();
			});
			DynamicGridView cells = grid.findViewById(R.id.dynamic_grid);
			tap(cells, 1);
			entry(grid, "https://www.example.com/news");
			// the second tile dragged in front of the first
			shadowOf(cells).populateItems();
			cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(1), 1, 1);
			View first = cells.getChildAt(0);
			for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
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
		assertTrue(saved.tilesHeader, saved.tilesHeader.startsWith("/upload/bookmark/"));
		assertEquals("https://www.example.com/news", link(saved, "1"));
		State.Link tile = saved.links.stream().filter(l -> "2".equals(l.subType)).findFirst().get();
		assertEquals("https://shop.example/", tile.url);
		assertEquals("Shop", tile.text);
		assertEquals("icon/3.png", tile.icon);
		assertEquals("1", tile.margin);
		assertEquals("ff8800", tile.tileBg);
	}

	@Test
	public void theTileIconPickerOffersTheCommonIconsAndUploadsOwnOnes() throws Exception {
		logIn("team", "team1234", true);
		Intent pick = new Intent(app, TileIconSelectActivity.class).putExtra("I_TYPE", "3");
		TileIconSelectActivity icons = open(pick);
		waitFor(() -> icons.findViewById(R.id.common_gv) != null && ((GridView) icons.findViewById(R.id.common_gv)).getCount() == 12);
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
		State.Upload own = state.uploads.get(state.uploads.size() - 1);
		assertEquals("3", own.iType);
		assertTrue(own.common);
		waitFor(() -> ((GridView) icons.findViewById(R.id.common_gv)).getCount() == 13);
		// the uploaded icon is offered to be set at once
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(own.path, shadowOf(icons).getResultIntent().getStringExtra("IMAGE_PATH"));
		assertTrue(shadowOf(icons).getResultIntent().getStringExtra("TILES_ICON_DOMAIN").startsWith("http"));
	}

	/** Picks a common icon on the tile icon screen and sets it */
	private void pickCommonIcon(TileIconSelectActivity icons, int position) {
		waitFor(() -> icons.findViewById(R.id.common_gv) != null && ((GridView) icons.findViewById(R.id.common_gv)).getCount() > position);
		GridView common = icons.findViewById(R.id.common_gv);
		shadowOf(common).populateItems();
		shadowOf(common).performItemClick(position);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
	}

	/** An image in the gallery, as its picker returns it */
	private Uri picture() throws Exception {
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
		Dialog colours = ShadowDialog.getLatestDialog();
		((EditText) colours.findViewById(R.id.color)).setText(rgb);
		colours.findViewById(R.id.d_ok_btn).performClick();
	}

	/** Chooses an item of the list dialog shown last */
	private static void choose(int which) {
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), which);
	}

	/** Sets the URL and the locale of a language entry: the locale list opens with the screen */
	private void localeEntry(Activity editor, String url, String locale) {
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
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	/** Logs in the app user demo, after an earlier test's session of it on another device has ended */
	private void logInAppUser() {
		int demo = state.users.stream().filter(u -> "demo".equals(u.uname)).findFirst().get().id;
		state.sessions.values().removeIf(s -> s.userId == demo);
		logIn("demo", "demo1234", false);
	}

	/** Sets the URL of one entry on the entry screen the editor opened (J45) */
	private BookmarkAddSetActivity entry(Activity editor, String url) {
		return through(editor, (BookmarkAddSetActivity set) -> {
			((EditText) set.findViewById(R.id.bookmark_url_et)).setText(url);
			set.findViewById(R.id.decide_bt).performClick();
		});
	}

	/** Opens the screen the caller started for a result, lets the user work on it, and hands its result back */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T through(Activity caller, Consumer<T> use) {
		ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		T screen = (T) open(next.intent);
		use.accept(screen);
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** Names the content on the confirm screen the editor opened, saves it and closes the "saved" message: what the stand-in stored */
	private State.Content save(Activity editor, String name) {
		ContentRegisterUpdateConfirmActivity confirm = through(editor, (ContentRegisterUpdateConfirmActivity c) -> {
			((EditText) c.findViewById(R.id.bookmark_name_et)).setText(name);
			c.findViewById(R.id.save_bt).performClick();
			waitFor(() -> app.getString(R.string.save_success).equals(body()));
			ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		});
		State.Content saved = state.contents.stream().filter(c -> String.valueOf(c.id).equals(TempData.savedContentId)).findFirst().get();
		assertEquals(name, saved.name);
		return saved;
	}

	private static String link(State.Content content, String subType) {
		return content.links.stream().filter(l -> subType.equals(l.subType)).map(l -> l.url).findFirst().orElse("");
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	private static String title(ListView list, int row) {
		return String.valueOf(((TextView) list.getChildAt(row).findViewById(R.id.title_tv)).getText());
	}

	/** The message of the dialog shown last */
	private static String body() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(((TextView) dialog.findViewById(R.id.d_body_tv)).getText());
	}
}
