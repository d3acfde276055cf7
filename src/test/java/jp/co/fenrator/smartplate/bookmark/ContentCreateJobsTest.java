package jp.co.fenrator.smartplate.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mobeta.android.dslv.DragSortListView;

import java.util.function.Consumer;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.common.TempData;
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

	private static void tap(ListView list, int position) {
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
