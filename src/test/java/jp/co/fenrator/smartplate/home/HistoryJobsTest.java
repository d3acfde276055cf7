/*
 * Drives the recently edited and browsing-history screens, and the history dialog, with
 * Robolectric. Each test logs in through home(), records edits or views through Util, and opens a
 * new NewMainActivity so its tabs read them. It then reaches the screens by tab buttons through
 * openFrom or by toolbar items through historyDialog, and both wait until R.id.p_bar is no longer
 * visible. Rows are read through rows and names, which keep only children holding R.id.name_tv, so
 * other views in the same ListView are skipped. tapRow, tapCategory and started each take one
 * Intent off the app's started queue.
 */
package jp.co.fenrator.smartplate.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.RecentUpdateActivity;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListActivity;

/**
 * The recently edited plates and contents, and the browsing history: its screen from the
 * home tabs and its dialog from the menus of the main screen's lists. The plate and content
 * screens record what is edited (Util.addCurrentEdit*) and viewed (Util.saveHistory*) as the user
 * works; the tests record the same before the main screen starts again.
 */
public class HistoryJobsTest extends ScreenTest {

	/**
	 * Plates are recorded as 5, 1, 3 and the list shows 3 then 1. The newest edit comes first, and
	 * plate 5, which the server does not return, is dropped from the screen and from CommonPrefs;
	 * content 999999 is dropped the same way.
	 */
	@Test
	public void recentlyEditedPlatesAndContentsInTheOrderEdited() {
		home();
		// plate 5 is not the team's: the server does not return it
		Util.addCurrentEditPlates("SP.10001.1000005");
		Util.addCurrentEditPlates("SP.10001.1000001");
		Util.addCurrentEditPlates("SP.10001.1000003");
		Util.addCurrentEditContents("999999");
		Util.addCurrentEditContents(String.valueOf(welcome()));
		// A new main screen is opened so its tabs read the edits just recorded; the one home()
		// returned was started before them.
		NewMainActivity main = open(new Intent(app, NewMainActivity.class));

		// Position 1 is the plate tab and 0 the content tab; the screen they open tells them apart
		// by the TYPE extra, "0" for plates and "1" for contents.
		RecentUpdateActivity plates = openFrom(main, 1, R.id.go_recent_update_bt, RecentUpdateActivity.class);
		assertEquals("0", plates.getIntent().getStringExtra("TYPE"));
		ListView list = plates.findViewById(android.R.id.list);
		assertEquals(List.of("Plate 3", "Plate 1"), names(list));
		assertEquals("SP.10001.1000003,SP.10001.1000001", CommonPrefs.getCurrentEditPlates());
		// Row index 1 is the second name row, Plate 1, so the started detail screen gets plate 1's
		// server id as a string.
		assertEquals(String.valueOf(plate(1)), tapRow(list, 1, TagDetailActivity.class).getStringExtra("ID"));
		// the first is taken off the list
		list.getChildAt(0).findViewById(R.id.del_bt).performClick();
		// The delete button asks first: OK on the latest dialog confirms, and idling the main
		// looper lets the list redraw before names are read again.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Plate 1"), names(list));
		// The removal is written back to CommonPrefs, leaving only plate 1's tag.
		assertFalse(CommonPrefs.getCurrentEditPlates().contains("SP.10001.1000003"));
		assertEquals("SP.10001.1000001", CommonPrefs.getCurrentEditPlates());

		RecentUpdateActivity contents = openFrom(main, 0, R.id.go_recent_update_bt, RecentUpdateActivity.class);
		assertEquals("1", contents.getIntent().getStringExtra("TYPE"));
		list = contents.findViewById(android.R.id.list);
		assertEquals(List.of("Welcome page"), names(list));
		assertEquals(String.valueOf(welcome()), CommonPrefs.getCurrentEditContents());
		// Content rows start ContentDetailActivity, where plate rows start TagDetailActivity.
		assertEquals(String.valueOf(welcome()), tapRow(list, 0, ContentDetailActivity.class).getStringExtra("ID"));
	}

	@Test
	public void browsingHistoryOpensTheItemsAndCategoriesViewed() {
		home();
		viewed();
		NewMainActivity main = open(new Intent(app, NewMainActivity.class));

		// The history lists Plate 1 before Plate 2, the reverse of the order viewed() saved them,
		// so the latest view comes first.
		SearchHistoryActivity plates = openFrom(main, 1, R.id.go_history_bt, SearchHistoryActivity.class);
		ListView list = plates.findViewById(android.R.id.list);
		assertEquals(List.of("Plate 1", "Plate 2"), names(list));
		assertEquals(String.valueOf(plate(1)), tapRow(list, 0, TagDetailActivity.class).getStringExtra("ID"));
		// tapCategory finds the text "Shops" anywhere in the window and clicks its parent;
		// LABEL_ID carries the id 5 that viewed() saved, as a string.
		Intent category = tapCategory(plates.getWindow().getDecorView(), "Shops", TagListActivity.class);
		assertEquals("5", category.getStringExtra("LABEL_ID"));

		SearchHistoryActivity contents = openFrom(main, 0, R.id.go_history_bt, SearchHistoryActivity.class);
		list = contents.findViewById(android.R.id.list);
		assertEquals(List.of("Welcome page"), names(list));
		assertEquals(String.valueOf(welcome()), tapRow(list, 0, ContentDetailActivity.class).getStringExtra("ID"));
		assertEquals("6", tapCategory(contents.getWindow().getDecorView(), "Menus", ContentListActivity.class).getStringExtra("LABEL_ID"));

		// picking a content for a link (BookmarkAddSetActivity, UrlActivity): the detail's pick goes back to the caller
		SearchHistoryActivity pick = open(new Intent(app, SearchHistoryActivity.class).putExtra("TYPE", "1").putExtra("SELECT_CONTENT", true));
		list = pick.findViewById(android.R.id.list);
		// rows is an effectively final copy for the lambda, since list is reassigned; the screen
		// is opened directly rather than through openFrom, so waitFor polls until its one row has
		// loaded.
		ListView rows = list;
		waitFor(() -> names(rows).size() == 1);
		Intent detail = tapRow(list, 0, ContentDetailActivity.class);
		assertTrue(detail.getBooleanExtra("SELECT_CONTENT", false));
		// receiveResult plays the detail screen's pick back into the history screen, which then
		// finishes and passes RESULT_OK and the same URL on to its own caller.
		shadowOf(pick).receiveResult(detail, Activity.RESULT_OK,
				new Intent().putExtra("ID", String.valueOf(welcome())).putExtra("URL", "https://www.example.com/").putExtra("NAME", "Welcome page"));
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("https://www.example.com/", shadowOf(pick).getResultIntent().getStringExtra("URL"));
	}

	@Test
	public void historyDialogFromTheMenusOfTheLists() {
		NewMainActivity main = home();
		viewed();

		// Position 0 with menu_content_history opens the content history over the content list.
		Dialog dialog = historyDialog(main, 0, R.id.menu_content_history);
		assertEquals(List.of("Welcome page"), names(dialog.findViewById(android.R.id.list)));
		assertEquals(String.valueOf(welcome()), tapRow(dialog.findViewById(android.R.id.list), 0, ContentDetailActivity.class).getStringExtra("ID"));
		// Tapping a row starts the detail screen and dismisses the dialog.
		assertFalse(dialog.isShowing());
		// Back leaves the content list before the plate list is opened from its tab.
		main.onBackPressed();

		dialog = historyDialog(main, 1, R.id.menu_tag_history);
		assertEquals(List.of("Plate 1", "Plate 2"), names(dialog.findViewById(android.R.id.list)));
		Intent category = tapCategory(dialog.getWindow().getDecorView(), "Shops", TagListActivity.class);
		assertEquals("Shops", category.getStringExtra("LABEL"));
		assertEquals("5", category.getStringExtra("LABEL_ID"));
		dialog = historyDialog(main, 1, R.id.menu_tag_history);
		// A fresh dialog is used for the row tap; row index 1 in the plate history is Plate 2.
		assertEquals(String.valueOf(plate(2)), tapRow(dialog.findViewById(android.R.id.list), 1, TagDetailActivity.class).getStringExtra("ID"));
	}

	@Test
	public void nothingViewedOrEditedYet() {
		NewMainActivity main = home();
		// the history screen says so and closes
		SearchHistoryActivity history = openFrom(main, 0, R.id.go_history_bt, SearchHistoryActivity.class);
		// With nothing viewed, the screen shows a message dialog instead of rows, and its close
		// button finishes the screen.
		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.error_no_data), String.valueOf(((TextView) message.findViewById(R.id.d_body_tv)).getText()));
		message.findViewById(R.id.d_close_btn).performClick();
		assertTrue(history.isFinishing());
		// the dialog too
		historyDialog(main, 1, R.id.menu_tag_history);
		// The dialog form reports the same empty case as a toast.
		assertEquals(app.getString(R.string.error_no_data), ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		// edited plates that are no longer the user's leave the list empty
		Util.addCurrentEditPlates("SP.10001.1000006");
		// A new main screen reads the recorded edit, but plate 6 is not returned for this user, so
		// the list holds no name rows.
		main = open(new Intent(app, NewMainActivity.class));
		RecentUpdateActivity plates = openFrom(main, 1, R.id.go_recent_update_bt, RecentUpdateActivity.class);
		assertEquals(List.of(), names(plates.findViewById(android.R.id.list)));
	}

	/** Logs the team manager in and leaves the first-start tutorial */
	private NewMainActivity home() {
		NewMainActivity main = logIn("team", "team1234", true);
		// Drains every Intent started during the log-in, the tutorial among them, so later
		// started() calls read only what the test's own taps start.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** Plates 2 then 1, "Welcome page" and a category of each kind viewed */
	private void viewed() {
		// The first argument is "0" for plates and "1" for contents, the same values as the
		// screens' TYPE; a content has no tag, hence null.
		Util.saveHistoryContentOrPlate("0", plate(2), "SP.10001.1000002", "Plate 2");
		Util.saveHistoryContentOrPlate("0", plate(1), "SP.10001.1000001", "Plate 1");
		// Label 5 is saved on the plate side and 6 on the content side; the tests expect 5 to open
		// TagListActivity and 6 ContentListActivity.
		Util.saveHistoryLabel("0", 5, "Shops");
		Util.saveHistoryContentOrPlate("1", welcome(), null, "Welcome page");
		Util.saveHistoryLabel("1", 6, "Menus");
	}

	/**
	 * n is a single digit appended to the tag prefix, e.g. 2 gives SP.10001.1000002; get() throws
	 * NoSuchElementException when the server state holds no such plate.
	 */
	private int plate(int n) {
		return state.plates.stream().filter(p -> ("SP.10001.100000" + n).equals(p.tag)).findFirst().get().id;
	}

	/**
	 * The id of the content named "Welcome page" in the server state; get() throws if there is
	 * none.
	 */
	private int welcome() {
		return state.contents.stream().filter(c -> "Welcome page".equals(c.name)).findFirst().get().id;
	}

	/**
	 * The root view of the home tab fragment at position, 0 for contents and 1 for plates; it
	 * returns at once without waiting for anything to load.
	 */
	private View tab(NewMainActivity main, int position) {
		ViewPager pager = main.findViewById(R.id.pager);
		return ((TabsPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, position).getView();
	}

	/** Taps a button of a home tab and opens the screen it starts, once its list is loaded */
	private <T extends Activity> T openFrom(NewMainActivity main, int position, int button, Class<T> screen) {
		View bt = tab(main, position).findViewById(button);
		// Asserting isShown first makes a hidden button fail here rather than the click doing
		// nothing.
		assertTrue(bt.isShown());
		bt.performClick();
		// started checks that the next started Intent names screen, and open builds that screen
		// from it; waitFor then polls until p_bar is hidden, so the list has been filled.
		T opened = open(started(screen));
		waitFor(() -> opened.findViewById(R.id.p_bar).getVisibility() != View.VISIBLE);
		return opened;
	}

	/** Switches to a list and picks its history menu item */
	private Dialog historyDialog(NewMainActivity main, int position, int item) {
		// The tab's go_list_bt shows the list page; idling lets the page switch and the toolbar
		// menu change before the item is performed.
		tab(main, position).findViewById(R.id.go_list_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
		// The dialog the item shows is the latest one; its own p_bar must be hidden before rows
		// are read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor(() -> dialog.findViewById(R.id.p_bar).getVisibility() != View.VISIBLE);
		return dialog;
	}

	/**
	 * row counts name rows only: rows maps it to an adapter position, and subtracting the first
	 * visible position gives the child index. E.g. with a header at position 0 and nothing
	 * scrolled, row 1 is position 2 and child 2.
	 */
	private Intent tapRow(ListView list, int row, Class<? extends Activity> screen) {
		int position = rows(list).get(row);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		return started(screen);
	}

	/**
	 * find returns the first TextView whose text is exactly name, or null, which makes isShown
	 * throw; the match's parent is clicked, and the next started Intent must be for list.
	 */
	private Intent tapCategory(View screen, String name, Class<? extends Activity> list) {
		View chip = find(screen, name);
		assertTrue(chip.isShown());
		((View) chip.getParent()).performClick();
		return started(list);
	}

	/**
	 * When nothing was started, next is null and the call throws NullPointerException instead of
	 * failing the assertion.
	 */
	private Intent started(Class<? extends Activity> screen) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The list positions of the plate and content rows */
	private static List<Integer> rows(ListView list) {
		List<Integer> rows = new ArrayList<>();
		// Only the laid-out children are walked, so scrolled-off rows are not counted; a child is
		// a name row when it has R.id.name_tv, and its position is the first visible position plus
		// its index.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.name_tv) != null) {
				rows.add(list.getFirstVisiblePosition() + i);
			}
		}
		return rows;
	}

	/** The names the rows show */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int row : rows(list)) {
			// Each position is turned back into a child index to read that row's name text.
			names.add(String.valueOf(((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.name_tv)).getText()));
		}
		return names;
	}

	/**
	 * Depth-first search, from view itself down, for the first TextView whose text equals text
	 * exactly; null when none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
