/*
 * Drives the plate list screens through the app's own activities and fragments against server
 * state seeded per test, and checks both what the lists show and what that state holds afterwards.
 * Each test seeds a user's plates with seedPlates and logs in with home. It then reaches the lists
 * from the home's plate tab through openPlateTab, or by starting TagListActivity directly with
 * extras. Results of screens started for a result are handed back by hand with receiveResult, so
 * the order of open, click and returnResult follows the back stack. TempData and CommonPrefs are
 * static and shared by every screen, and the select-mode test clears the flag it leaves set.
 */
package jp.co.fenrator.smartplate.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.SearchActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.home.PlateFragment;
import standin.server.State;

/**
 * The plate list: from the home's plate tab to the categories, a category's plates page by
 * page, the sort, a keyword search, renaming a category, and the list's select modes.
 */
public class PlateListJobsTest extends ScreenTest {

	@Test
	public void homeListOpensACategoryPageByPageSortedAndAPlate() {
		// 25 plates in the category are more than one page of 20, so the list has to fetch a
		// second page.
		State.Label shelf = seedPlates("lister", 25);
		NewMainActivity main = home("lister");
		ListView categories = openPlateTab(main);
		// all, the category, and the plates of no category
		assertEquals(app.getString(R.string.search_all), rowText(categories, 0));
		assertEquals("Shelf", rowText(categories, 1));
		assertEquals(app.getString(R.string.unselected_category), rowText(categories, 2));

		// Row 0 is the all row and row 2 holds plates of no category, so row 1 is the seeded
		// category.
		click(categories, 1);
		TagListActivity list = nextScreen();
		ListView plates = list.findViewById(android.R.id.list);
		// Only the first page of 20 arrives at first; the other 5 of the 25 come only after the
		// list reaches its end.
		waitFor(() -> plates.getCount() == 20);
		assertEquals("Shelf", ((TextView) list.findViewById(R.id.pankuzu_tv)).getText().toString());
		// The counter is the category's count over the user's total: 25 in Shelf out of 26,
		// because seedPlates adds one plate with no category.
		assertEquals("25 / 26", ((TextView) list.findViewById(R.id.count_tv)).getText().toString());
		// the end of the list asks for the next page
		plates.setSelection(19);
		waitFor(() -> plates.getCount() == 25);

		list.findViewById(R.id.sort_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.name_desc_bt).performClick();
		// The name-descending choice is stored as sort value 3, and the list reloads from its
		// first page.
		assertEquals(3, CommonPrefs.getPlateSort());
		// The count drops back to 20 with "Lister 25" on top; the two-digit numbers from
		// seedPlates make text order match number order.
		waitFor(() -> plates.getCount() == 20 && "Lister 25".equals(item(plates, 0).name));

		click(plates, 0);
		// The detail is only started, so the test reads its intent instead of building the screen.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Looks the plate up in the server state to check that the intent carries its id and that
		// the plate really is in Shelf.
		State.Plate plate = state.plates.stream().filter(p -> p.name.equals("Lister 25")).findFirst().get();
		assertEquals(String.valueOf(plate.id), detail.getStringExtra("ID"));
		assertTrue(plate.labelIds.contains(shelf.id));
	}

	@Test
	public void keywordSearchAndRenamingACategory() {
		// With 3 plates the names stay single-digit: "Finder 1" to "Finder 3" in Shelf and "Finder
		// 4" with no category.
		State.Label shelf = seedPlates("finder", 3);
		NewMainActivity main = home("finder");
		ListView categories = openPlateTab(main);

		// rename by a long press on the category
		categories.getOnItemLongClickListener().onItemLongClick(categories, null, 1, 1);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.name_et)).setText(" ");
		rename.findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.name_et)).setText("Cupboard");
		rename.findViewById(R.id.d_ok_btn).performClick();
		// The new name reaches the server state first; the category list then reloads and still
		// has its 3 rows.
		waitFor(() -> "Cupboard".equals(shelf.label));
		waitFor(() -> categories.getCount() == 3 && "Cupboard".equals(rowText(categories, 1)));

		// keyword from the plate tab's search menu
		shadowOf(main).clickMenuItem(R.id.menu_search_plate);
		Intent searchIntent = shadowOf(app).getNextStartedActivity();
		SearchActivity search = open(searchIntent);
		((EditText) search.findViewById(R.id.edit_search)).setText("Finder 2");
		shadowOf(search).clickMenuItem(R.id.menu_search);
		shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		TagListActivity found = nextScreen();
		ListView plates = found.findViewById(android.R.id.list);
		// Only "Finder 2" matches the keyword among the four seeded names.
		waitFor(() -> plates.getCount() == 1);
		assertEquals("Finder 2", item(plates, 0).name);
		assertEquals(app.getString(R.string.search_keyword) + " : Finder 2", ((TextView) found.findViewById(R.id.pankuzu_tv)).getText().toString());

		// nothing matches: the list says so and closes
		TagListActivity none = open(new Intent(app, TagListActivity.class).putExtra("SEARCH_KIND", "KEYWORD")
				.putExtra("KEYWORD", "Nothing").putExtra("SEARCH_LABEL", "Nothing"));
		// Comparing with rename keeps the wait from reading the old rename dialog, which stays the
		// latest until the no-item dialog appears.
		waitFor(() -> ShadowDialog.getLatestDialog() != rename && app.getString(R.string.tag_list_no_item_body_0)
				.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)).getText().toString()));
		// Closing the no-item dialog finishes the list screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void selectModesReturnThePlatesPicked() {
		// Picker 1 to 3 go into Shelf and Picker 4 has no category.
		seedPlates("picker", 3);
		home("picker");

		// one plate (content detail's "link a plate"): the category list, then the plate's detail returns it
		Intent one = new Intent(app, TagListActivity.class).putExtra("TAG_SELECT_MODE", true).putExtra("FIRST_SELECT", true);
		TagListActivity first = open(one);
		ListView rows = first.findViewById(android.R.id.list);
		// Three rows: all, Shelf, and no category.
		waitFor(() -> rows.getCount() == 3);
		assertEquals(app.getString(R.string.unselected_category), rowText(rows, 2));
		click(rows, 2);
		Intent unselectedIntent = shadowOf(app).getNextStartedActivity();
		TagListActivity unselected = open(unselectedIntent);
		ListView plates = unselected.findViewById(android.R.id.list);
		waitFor(() -> plates.getCount() == 4);
		// The plate is found by its row text, not by a fixed position.
		click(plates, position(plates, "Picker 3"));
		Intent detailIntent = shadowOf(app).getNextStartedActivity();
		assertTrue(detailIntent.getBooleanExtra("TAG_SELECT_MODE", false));
		TagDetailActivity detail = open(detailIntent);
		waitFor(() -> detail.findViewById(R.id.select_bt).isShown() && "Picker 3".equals(((TextView) detail.findViewById(R.id.name_tv)).getText().toString()));
		detail.findViewById(R.id.select_bt).performClick();
		// Results go back innermost first: detail to plate list, then plate list to the category
		// list, which finishes with the plate's name.
		returnResult(unselected, detailIntent, detail);
		returnResult(first, unselectedIntent, unselected);
		assertTrue(first.isFinishing());
		assertEquals("Picker 3", shadowOf(first).getResultIntent().getStringExtra("NAME"));

		// several plates (concierge, category screens): taps toggle them, OK ends every list screen
		TempData.selectedPlateIds = new java.util.HashMap<String, String>();
		TagListActivity multiple = open(new Intent(app, TagListActivity.class).putExtra("TAG_SELECT_MODE", true)
				.putExtra("TAG_SELECT_MODE_MULTIPLE", true).putExtra("SEARCH_KIND", "LABEL").putExtra("LABEL", "")
				.putExtra("LABEL_ID", "-1"));
		ListView all = multiple.findViewById(android.R.id.list);
		waitFor(() -> all.getCount() == 4);
		// OK with nothing picked only shows a toast and keeps the screen open.
		multiple.findViewById(R.id.selected_ok_bt).performClick();
		assertEquals(app.getString(R.string.no_plate_count), ShadowToast.getTextOfLatestToast());
		assertTrue(!multiple.isFinishing());
		// Row 1 is tapped twice and toggles back off, so only row 0 stays picked and the counter
		// reads 1.
		click(all, 0);
		click(all, 1);
		click(all, 1);
		assertEquals(String.format(app.getString(R.string.selected_plate_count), 1),
				((TextView) multiple.findViewById(R.id.selected_count_tv)).getText().toString());
		multiple.findViewById(R.id.selected_ok_bt).performClick();
		assertTrue(multiple.isFinishing() && TempData.isPlateSelectedOk);
		// Only non-empty values are counted, so the toggled-off row does not count even if its key
		// is still in the map.
		assertEquals(1, TempData.selectedPlateIds.values().stream().filter(url -> !url.isEmpty()).count());
		// TempData is static, so the flag is cleared to keep it from leaking into later tests.
		TempData.isPlateSelectedOk = false;
	}

	/** An app user with a category "Shelf" of count plates "Name 1".., and one plate of no category */
	private State.Label seedPlates(String name, int count) {
		State.User user = Plates.user(state, name);
		State.Label shelf = Plates.label(state, user, "Shelf");
		// Only the first letter is capitalised, e.g. "lister" becomes "Lister".
		String title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// Makes count+1 plates: numbers 1 to count go into Shelf and the last has no category.
		for (int i = 1; i <= count + 1; i++) {
			// Names are zero-padded to two digits once count reaches 10, e.g. count 25 gives
			// "Lister 01" to "Lister 26".
			State.Plate plate = Plates.plate(state, user, title + " " + (count < 10 ? String.valueOf(i) : String.format("%02d", i)));
			if (i <= count) {
				plate.labelIds.add(shelf.id);
			}
		}
		return shelf;
	}

	private NewMainActivity home(String name) {
		CommonPrefs.setTutorialShow(true);
		NewMainActivity main = logIn(name, name + "1234", false);
		// Empties the queue of started intents, so later getNextStartedActivity calls see only
		// screens the test itself causes.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the log-in started besides the home
		}
		return main;
	}

	/** The home's plate tab: its list button shows the categories */
	private ListView openPlateTab(NewMainActivity main) {
		// One-element arrays let the lambdas given to waitFor hand back what they find.
		PlateFragment[] tab = new PlateFragment[1];
		waitFor(() -> {
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				// The tab counts only once its view is inflated and has the list button; the
				// fragment can exist before that.
				if (fragment instanceof PlateFragment && fragment.getView() != null
						&& fragment.getView().findViewById(R.id.go_list_bt) != null) {
					tab[0] = (PlateFragment) fragment;
				}
			}
			return tab[0] != null;
		});
		tab[0].getView().findViewById(R.id.go_list_bt).performClick();
		TagListFragment[] list = new TagListFragment[1];
		waitFor(() -> {
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof TagListFragment && fragment.getView() != null) {
					list[0] = (TagListFragment) fragment;
				}
			}
			return list[0] != null;
		});
		ListView categories = list[0].getView().findViewById(android.R.id.list);
		// Three rows: all, Shelf, and no category.
		waitFor(() -> categories.getCount() == 3);
		return categories;
	}

	private static TagCommonData item(ListView list, int position) {
		return (TagCommonData) list.getAdapter().getItem(position);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(rowText(list, i))) {
				return i;
			}
		}
		// Fails with the missing name, rather than returning -1 and clicking a wrong row.
		throw new AssertionError(name + " not listed");
	}

	private static String rowText(ListView list, int position) {
		// Kind 0 rows, such as the categories here, are read by label; rows of any other kind are
		// read by name.
		return item(list, position).getKind() == 0 ? item(list, position).label : item(list, position).name;
	}

	private static void click(ListView list, int position) {
		// Builds a fresh row view, so the click has a view even for rows that are not laid out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** What Android does when a screen started for a result finishes */
	private static void returnResult(Activity caller, Intent started, Activity finished) {
		// The finished screen must already be finishing; its result code and intent then go to the
		// caller as Android would deliver them.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
