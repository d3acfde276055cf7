/*
 * Robolectric tests that drive the category screens the way a user would, by clicking views, and
 * then check both what the screens show and what the server recorded in state (labels, plates,
 * contents). The screens covered are the home-menu manager (CategoryList2Activity), the picker
 * opened while saving a shared URL (CategoryList3Activity), the analytics filter
 * (CategoryListActivity) and the sort and move screen (CategorySortActivity). Each test walks a
 * chain of screens: started() takes the next intent the app fired and builds that activity, and
 * openRow, add and rename all find their row through row(). Server replies arrive asynchronously,
 * so every check of a later effect goes through waitFor. Names come from fresh() so that a new
 * category does not meet a label already in state.
 */
package jp.co.fenrator.smartplate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.analytics.AnalyticsSearchActivity;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.bookmark.ContentRegistActivity;
import jp.co.fenrator.smartplate.dialog.EditLabelNameDialog;
import jp.co.fenrator.smartplate.tag.TagListActivity;
import standin.server.State;

/**
 * Managing categories from the home screen's menu (add, open, put plates in, rename); picking
 * categories for a content saved from a shared URL; picking a category as the analytics filter;
 * reordering and moving categories from the management screen's sort menu.
 */
public class CategoryJobsTest extends ScreenTest {

	@Test
	public void plateCategoryIsAddedFilledAndRenamed() {
		// Logs in as the team, then opens the plate-category manager from the home toolbar menu.
		CategoryList2Activity top = openCategories(R.id.menu_category_plate).get();
		String name = fresh("Shelf");
		add(top, name);
		// label() looks the name up in state. These asserts show that the plate manager creates
		// type 1 labels and that a top-level label has pid 0.
		State.Label label = label(name);
		assertEquals(1, label.type);
		assertEquals(0, label.pid);

		// into the category: plates chosen in the plate list are put into it
		ActivityController<CategoryList2Activity> child = openRow(top, name);
		// pankuzu_tv on the opened level shows the category's name.
		assertEquals(name, text(child.get(), R.id.pankuzu_tv));
		// choose_bt starts the plate list; allPlates() passes through its first ("all") row to
		// reach the plates themselves.
		child.get().findViewById(R.id.choose_bt).performClick();
		TagListActivity plates = allPlates();
		// Picks the seeded plate by its tag so that its id and name can be checked after it is
		// linked.
		State.Plate plate = state.plates.stream().filter(p -> "SP.10001.1000002".equals(p.tag)).findFirst().get();
		pick(plates, plate.id);
		plates.findViewById(R.id.selected_ok_bt).performClick();
		// The child is paused and resumed, as happens when the plate list that covered it
		// finishes.
		child.pause().resume();
		// The link is recorded when the plate's labelIds gain the new label's id.
		waitFor(() -> plate.labelIds.contains(label.id));
		waitFor(() -> app.getString(R.string.label_registered).equals(ShadowToast.getTextOfLatestToast()));
		// Calls the refresh callback directly, as a pull to refresh would, so that the child
		// reloads its included plates.
		child.get().onRefresh();
		waitFor(() -> child.get().findViewById(R.id.include_item_lay).isShown());
		assertEquals(app.getString(R.string.include_plates_in_category), text(child.get(), R.id.include_item_title_tv));
		// Plate names in include_item_tv are each prefixed with "・".
		assertTrue(text(child.get(), R.id.include_item_tv).contains("・" + plate.name));

		// renamed with a long press on its row
		rename(top, name, name + " renamed");
		ListView list = top.findViewById(android.R.id.list);
		waitFor(() -> row(list, name + " renamed") >= 0);
		assertEquals(app.getString(R.string.edit_complete), ShadowToast.getTextOfLatestToast());
		// label still refers to the same State.Label entry, which the rename changed in place, so
		// no new lookup is needed.
		assertEquals(name + " renamed", label.label);
	}

	@Test
	public void blankAndTakenNamesAreRefused() {
		// Uses the content-category manager; the refusals are checked there.
		CategoryList2Activity top = openCategories(R.id.menu_category_content).get();
		String name = fresh("Taken");
		add(top, name);
		// Label count before the two refused adds, to show that neither reached the server.
		int labels = state.labels.size();
		// no name
		((Toolbar) top.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_category, 0);
		// The field is empty here, as the error_body_input_category toast confirms.
		top.findViewById(R.id.add_bt).performClick();
		assertEquals(app.getString(R.string.error_body_input_category), ShadowToast.getTextOfLatestToast());
		// a name the level has already
		((EditText) top.findViewById(R.id.label_et)).setText(name);
		top.findViewById(R.id.add_bt).performClick();
		// A duplicate is refused by the server, not the screen: the dialog body is the app's
		// message with "(4)" appended.
		waitFor(() -> dialogShows(app.getString(R.string.error_label_already_exist) + "(4)"));
		assertEquals(labels, state.labels.size());
		// Closes the error dialog so that the rename dialog opened next becomes the latest one.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// renamed to nothing: the dialog stays
		rename(top, name, "");
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		// An empty new name keeps the rename dialog open, and the label's name in state does not
		// change.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(name, label(name).label);
	}

	@Test
	public void labelsArePickedForAContent() {
		logIn("team", "team1234", true);
		// Opens the screen a shared URL leads to; its first chip in tag_group starts the category
		// picker.
		ActivityController<ContentRegistActivity> save = openShare();
		ViewGroup chips = save.get().findViewById(R.id.tag_group);
		chips.getChildAt(0).performClick();
		ActivityController<CategoryList3Activity> top = started();

		// a new category, and one inside it: the inner one by its row, the outer one as the level
		String outer = fresh("Genre");
		String inner = fresh("Sub");
		add(top.get(), outer);
		ActivityController<CategoryList3Activity> child = openRow(top.get(), outer);
		add(child.get(), inner);
		ListView list = child.get().findViewById(android.R.id.list);
		int i = row(list, inner);
		// getView builds the row for the inner category; clicking its select_bt runs that row's
		// pick listener.
		list.getAdapter().getView(i, null, list).findViewById(R.id.select_bt).performClick();
		// The screen-level select_bt picks the level that is open, here the outer category.
		child.get().findViewById(R.id.select_bt).performClick();
		ViewGroup selected = child.get().findViewById(R.id.tag_group);
		// Chips follow the order of picking, inner first.
		assertEquals(List.of(inner, outer), chipTexts(selected));
		child.get().findViewById(R.id.ok_bt).performClick();
		assertTrue(child.get().isFinishing());
		top.pause().resume();
		// Once the child has finished, the top picker finishes on its next resume, so the whole
		// chain closes.
		assertTrue(top.get().isFinishing());

		// back on the content: its chips, then saved with them
		save.pause().resume();
		// Back on the save screen, the chips are the picked names followed by the " + " chip that
		// opens the picker.
		assertEquals(List.of(inner, outer, " + "), chipTexts(chips));
		// a long press on " + " takes nothing off
		chips.getChildAt(2).performLongClick();
		assertEquals(List.of(inner, outer, " + "), chipTexts(chips));
		String name = fresh("Menu");
		((EditText) save.get().findViewById(R.id.bookmark_name_et)).setText(name);
		// once the account check the return started is done
		waitFor(() -> !save.get().findViewById(android.R.id.empty).isShown());
		// Saving sends the label ids in chip order, as the labelIds assert below checks.
		save.get().findViewById(R.id.add_bookmark_bt).performClick();
		waitFor(() -> dialogShows(app.getString(R.string.save_success)));
		State.Content content = state.contents.stream().filter(c -> name.equals(c.name)).findFirst().get();
		assertEquals(List.of(label(inner).id, label(outer).id), content.labelIds);
		// Categories made from this picker are type 2, and the inner one's pid is the outer one's
		// id.
		assertEquals(2, label(outer).type);
		assertEquals(label(outer).id, label(inner).pid);
	}

	@Test
	public void noPickIsRefusedAndAPickIsTakenBack() {
		logIn("team", "team1234", true);
		ActivityController<ContentRegistActivity> save = openShare();
		((ViewGroup) save.get().findViewById(R.id.tag_group)).getChildAt(0).performClick();
		CategoryList3Activity top = this.<CategoryList3Activity>started().get();
		// ok_bt with nothing picked gives a toast and keeps the picker open.
		top.findViewById(R.id.ok_bt).performClick();
		assertEquals(app.getString(R.string.feedback_error_category_unselect), ShadowToast.getTextOfLatestToast());
		assertFalse(top.isFinishing());

		String name = fresh("Maybe");
		add(top, name);
		ListView list = top.findViewById(android.R.id.list);
		int i = row(list, name);
		list.getAdapter().getView(i, null, list).findViewById(R.id.select_bt).performClick();
		ViewGroup selected = top.findViewById(R.id.tag_group);
		assertEquals(1, selected.getChildCount());
		// a tap on the picked one takes it back after a confirmation
		selected.getChildAt(0).performClick();
		// Tapping a picked chip asks first; d_ok_btn removes the chip.
		assertEquals(app.getString(R.string.category_delete_confirm), dialogBody());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		assertEquals(0, selected.getChildCount());
		// Once the only pick is taken back, ok_bt is refused again.
		top.findViewById(R.id.ok_bt).performClick();
		assertFalse(top.isFinishing());
	}

	@Test
	public void aCategoryIsPickedAsTheAnalyticsFilter() {
		logIn("team", "team1234", true);
		// openSearch() builds the analytics conditions screen for plates.
		AnalyticsSearchActivity search = openSearch();
		search.findViewById(R.id.ana_search_category_bt).performClick();
		ListView categories = search.findViewById(R.id.plate_category_lv);
		assertTrue(categories.isShown());
		// The first row of plate_category_lv starts CategoryListActivity.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		ActivityController<CategoryListActivity> top = started();

		String name = fresh("Area");
		add(top.get(), name);
		ActivityController<CategoryListActivity> child = openRow(top.get(), name);
		// decide_bt shows on a level below the top and picks that level.
		assertTrue(child.get().findViewById(R.id.decide_bt).isShown());
		child.get().findViewById(R.id.decide_bt).performClick();
		// These controllers are not linked to one another, so each finished screen's result is
		// handed to its starter by hand: first child to top, then top to search.
		returnResult(child.get(), top.get());
		returnResult(top.get(), search);
		// Footer rows are left out of the count, so exactly one row, the picked category, is
		// listed.
		assertEquals(1, categories.getAdapter().getCount() - categories.getFooterViewsCount());
		View picked = categories.getAdapter().getView(0, null, categories);
		assertEquals(name, text(picked, R.id.name_tv));

		// OK gives the caller the category
		search.findViewById(R.id.search_ok_bt).performClick();
		Intent result = shadowOf(search).getResultIntent();
		// The filter's id comes back as a string extra and its name as LABEL; SEARCH_TYPE in the
		// result differs from the 1 that openSearch passed.
		assertEquals(String.valueOf(label(name).id), result.getStringExtra("LABEL_ID"));
		assertEquals(name, result.getStringExtra("LABEL"));
		assertEquals(2, result.getIntExtra("SEARCH_TYPE", -1));

		// the pick is offered again as a chip at the top level
		AnalyticsSearchActivity again = openSearch();
		again.findViewById(R.id.ana_search_category_bt).performClick();
		ListView categories2 = again.findViewById(R.id.plate_category_lv);
		categories2.performItemClick(categories2.getAdapter().getView(0, null, categories2), 0, 0);
		CategoryListActivity second = this.<CategoryListActivity>started().get();
		ViewGroup chips = second.findViewById(R.id.tag_group);
		// If no chip has the name, indexOf gives -1, getChildAt(-1) returns null and the click
		// fails.
		int chip = chipTexts(chips).indexOf(name);
		chips.getChildAt(chip).performClick();
		CategoryListActivity fromChip = this.<CategoryListActivity>started().get();
		// A chip opens the picker at that category, passing its id as LABEL_ID.
		assertEquals(String.valueOf(label(name).id), fromChip.getIntent().getStringExtra("LABEL_ID"));
	}

	@Test
	public void aRenameTheServerRefusesShowsItsMessage() {
		logIn("team", "team1234", true);
		AnalyticsSearchActivity search = openSearch();
		search.findViewById(R.id.ana_search_category_bt).performClick();
		ListView categories = search.findViewById(R.id.plate_category_lv);
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		CategoryListActivity top = this.<CategoryListActivity>started().get();
		String first = fresh("First");
		String second = fresh("Second");
		add(top, first);
		add(top, second);
		// Renames the second category to the first one's name in the same level.
		rename(top, second, first);
		// This screen shows the server's own text rather than the app's string resource.
		waitFor(() -> dialogShows("The label already exists.(4)"));
		// A refused rename leaves the label's name in state unchanged.
		assertEquals(second, label(second).label);
	}

	@Test
	public void categoriesAreReorderedAndMoved() {
		ActivityController<CategoryList2Activity> top = openCategories(R.id.menu_category_content);
		String box = fresh("Box");
		String a = fresh("A");
		String b = fresh("B");
		add(top.get(), box);
		ActivityController<CategoryList2Activity> child = openRow(top.get(), box);
		add(child.get(), a);
		add(child.get(), b);

		// the sort menu opens the top level; the box's level from its row
		((Toolbar) child.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_sort_category, 0);
		ActivityController<CategorySortActivity> sortTop = started();
		ListView topList = sortTop.get().findViewById(R.id.category_lv);
		waitFor(() -> row(topList, box) >= 0);
		// openRow reads category_lv on a CategorySortActivity, and opening the box shows its two
		// children.
		ActivityController<CategorySortActivity> level = openRow(sortTop.get(), box);
		DragSortListView list = level.get().findViewById(R.id.category_lv);
		waitFor(() -> list.getCount() == 2);
		assertEquals(box, text(level.get(), R.id.pankuzu_tv));

		// b dragged above a
		ListAdapter dragged = list.getInputAdapter();
		// moveItem plays a finished drag from position 1 to 0 and triggers the move confirmation.
		list.moveItem(1, 0);
		assertEquals(app.getString(R.string.move_confirm), dialogBody());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// The drop is saved once b's sort value in state is below a's.
		waitFor(() -> label(b).sort < label(a).sort);
		waitFor(() -> app.getString(R.string.edit_complete).equals(ShadowToast.getTextOfLatestToast()));
		// the level read again
		waitFor(() -> list.getInputAdapter() != dragged && list.getCount() == 2);
		assertEquals(0, row(list, b));

		// a moved to the top level
		list.getAdapter().getView(row(list, a), null, list).findViewById(R.id.move_bt).performClick();
		ActivityController<CategorySortActivity> move = started();
		assertFalse(move.get().isFinishing());
		assertEquals(a, String.valueOf(((Toolbar) move.get().findViewById(R.id.toolbar)).getTitle()));
		// here_ok_bt moves the category into the level that is open, here the top, which sets pid
		// to 0.
		move.get().findViewById(R.id.here_ok_bt).performClick();
		assertEquals(app.getString(R.string.move_confirm), dialogBody());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> label(a).pid == 0);
		ListView moveList = move.get().findViewById(R.id.category_lv);
		waitFor(() -> row(moveList, a) >= 0);
		// After a resume the box's level reloads and lists only b.
		level.pause().resume();
		waitFor(() -> list.getCount() == 1 && row(list, b) == 0);

		// b moved out too: the emptied level shows no rows
		list.getAdapter().getView(0, null, list).findViewById(R.id.move_bt).performClick();
		started().get().findViewById(R.id.here_ok_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> label(b).pid == 0);
		level.pause().resume();
		// With no children left, the level stays open with zero rows.
		waitFor(() -> list.getCount() == 0 && !level.get().isFinishing());
		// the box's own screen, pulled to refresh, lists neither
		child.get().onRefresh();
		ListView rows = child.get().findViewById(android.R.id.list);
		waitFor(() -> rows.getCount() == 0);
	}

	@Test
	public void movesThatCannotBeAreRefused() {
		// One twin goes to the top level and one into the box, so that moving the box's twin to
		// the top meets a taken name.
		ActivityController<CategoryList2Activity> top = openCategories(R.id.menu_category_plate);
		String box = fresh("Crate");
		String dup = fresh("Twin");
		String other = fresh("Other");
		add(top.get(), box);
		add(top.get(), dup);
		add(top.get(), other);
		ActivityController<CategoryList2Activity> child = openRow(top.get(), box);
		add(child.get(), dup);

		((Toolbar) top.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_sort_category, 0);
		ActivityController<CategorySortActivity> sortTop = started();
		DragSortListView topList = sortTop.get().findViewById(R.id.category_lv);
		waitFor(() -> row(topList, other) >= 0);
		// a drag given up puts the row back and sends nothing
		int from = row(topList, other);
		int sort = label(other).sort;
		// Starts a drag of other to the top, then closes the confirmation without accepting it.
		topList.moveItem(from, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// The row returns to where it was, and its sort in state is unchanged.
		assertEquals(from, row(topList, other));
		assertEquals(sort, label(other).sort);

		// moving a top-level category: the top level and the category itself are refused
		topList.getAdapter().getView(from, null, topList).findViewById(R.id.move_bt).performClick();
		ActivityController<CategorySortActivity> move = started();
		ListView moveList = move.get().findViewById(R.id.category_lv);
		waitFor(() -> row(moveList, other) >= 0);
		// A top-level category can't be moved into the top level it is already in.
		move.get().findViewById(R.id.here_ok_bt).performClick();
		assertEquals(app.getString(R.string.can_not_move), ShadowToast.getTextOfLatestToast());
		int self = row(moveList, other);
		// Nor can it be moved into itself.
		moveList.performItemClick(moveList.getAdapter().getView(self, null, moveList), self, self);
		assertEquals(app.getString(R.string.can_not_choose), ShadowToast.getTextOfLatestToast());

		// the box's twin moved to the top level, where the name is taken: the server's refusal
		ActivityController<CategorySortActivity> level = openRow(sortTop.get(), box);
		ListView list = level.get().findViewById(R.id.category_lv);
		waitFor(() -> row(list, dup) >= 0);
		list.getAdapter().getView(row(list, dup), null, list).findViewById(R.id.move_bt).performClick();
		ActivityController<CategorySortActivity> moveTwin = started();
		moveTwin.get().findViewById(R.id.here_ok_bt).performClick();
		// The move is confirmed on the app's side, and the server then refuses it with its own
		// message.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> dialogShows("The label already exists.(4)"));
		// pid != 0 selects the box's twin rather than the top-level one, which has pid 0; its pid
		// is still the box's id.
		assertEquals(label(box).id, state.labels.stream().filter(l -> dup.equals(l.label) && l.pid != 0).findFirst().get().pid);
	}

	private static String fresh(String prefix) {
		// The name gets the last six digits of System.nanoTime; for example, 123456789 % 1000000
		// gives "Shelf 456789".
		return prefix + " " + System.nanoTime() % 1000000;
	}

	/** Logged in as the team, the home screen's menu item */
	private ActivityController<CategoryList2Activity> openCategories(int item) {
		// logIn returns the home screen it opened.
		NewMainActivity main = logIn("team", "team1234", true);
		// Drains the activities the home screen started on its own, so that started() below
		// returns the one the menu item opens.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the home screen opened on its own (the tutorial)
		}
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// The menu item is polled for because the toolbar menu may not be filled yet.
		waitFor(() -> toolbar.getMenu().findItem(item) != null);
		toolbar.getMenu().performIdentifierAction(item, 0);
		return started();
	}

	/** The analytics conditions as the overview opens them for plates */
	private AnalyticsSearchActivity openSearch() {
		// Uses ScreenTest's open, which returns the activity itself; DateUtil.getDate() gives
		// today for all three dates.
		return open(new Intent(app, AnalyticsSearchActivity.class)
				.putExtra("TYPE", "0")
				.putExtra("SEARCH_TYPE", 1)
				.putExtra("ANALYTICS_TERM_ID", 2)
				.putExtra("START_DATE", DateUtil.getDate())
				.putExtra("END_DATE", DateUtil.getDate())
				.putExtra("TERM_DATE", DateUtil.getDate()));
	}

	/** The screen a URL shared from another app opens once logged in */
	private ActivityController<ContentRegistActivity> openShare() {
		// Uses the local open, which returns the controller so that the test can pause and resume
		// the screen.
		return open(new Intent(app, ContentRegistActivity.class).putExtra("SHARE_URL", "https://www.example.com/menu"), ContentRegistActivity.class);
	}

	private static List<String> chipTexts(ViewGroup chips) {
		List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < chips.getChildCount(); i++) {
			// Each chip is a ViewGroup whose first child is the TextView holding its name.
			texts.add(String.valueOf(((TextView) ((ViewGroup) chips.getChildAt(i)).getChildAt(0)).getText()));
		}
		return texts;
	}

	/** The menu's add, a name, then add */
	private void add(Activity screen, String name) {
		((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_category, 0);
		((EditText) screen.findViewById(R.id.label_et)).setText(name);
		// add_bt sends the name; the helper returns only after the row appears and the "added"
		// toast has shown.
		screen.findViewById(R.id.add_bt).performClick();
		ListView list = screen.findViewById(android.R.id.list);
		waitFor(() -> row(list, name) >= 0);
		assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
	}

	/** A long press on the row, the new name, then OK */
	private void rename(Activity screen, String name, String newName) {
		ListView list = screen.findViewById(android.R.id.list);
		int i = row(list, name);
		// Calls the list's long-click listener directly with the row's position and id, passing no
		// row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, list.getItemIdAtPosition(i));
		// The long press opens an EditLabelNameDialog, and it is the latest dialog.
		EditLabelNameDialog dialog = (EditLabelNameDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_et)).setText(newName);
		dialog.findViewById(R.id.d_ok_btn).performClick();
	}

	private static State.Label label(String name) {
		// The lookup holds state's lock, so it does not run while other code holding that lock
		// changes labels.
		synchronized (state) {
			// Returns the first label with that name and throws if there is none; with duplicate
			// names a caller has to filter further.
			return state.labels.stream().filter(l -> name.equals(l.label)).findFirst().get();
		}
	}

	/** A tap on the category's row; the level it opens */
	private <T extends Activity> ActivityController<T> openRow(Activity screen, String name) {
		// Sort screens list their rows in category_lv, and the other category screens in
		// android.R.id.list.
		ListView list = screen.findViewById(screen instanceof CategorySortActivity ? R.id.category_lv : android.R.id.list);
		int i = row(list, name);
		// Clicks the adapter's row view at the row's position and id, as a tap on the row would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		return started();
	}

	/** The next screen the app starts, opened as Android would, with its controller */
	private <T extends Activity> ActivityController<T> started() {
		// A one-element array lets the polling lambda hand the intent out, since a lambda can
		// capture only effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		try {
			@SuppressWarnings("unchecked")
			Class<T> screen = (Class<T>) Class.forName(next[0].getComponent().getClassName());
			return open(next[0], screen);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
		// setup() takes the activity through create, start, resume and on to visible.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The finished screen's result handed to the screen that started it */
	private static void returnResult(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The intent that started from is the request that ShadowActivity matches to find to's
		// request code.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every item in the category lists is read as ContentPlateCommonData and compared by
			// its label; the method returns -1 when no row matches.
			if (name.equals(((ContentPlateCommonData) list.getItemAtPosition(i)).label)) {
				return i;
			}
		}
		return -1;
	}

	/** The plate list opened for the pick, then its "all" row */
	private TagListActivity allPlates() {
		TagListActivity top = nextScreen();
		ListView labels = top.findViewById(android.R.id.list);
		waitFor(() -> labels.getCount() > 0);
		// The first row of the plate list has labelId "0"; tapping it opens the list with every
		// plate.
		assertEquals("0", ((TagCommonData) labels.getItemAtPosition(0)).labelId);
		labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, labels.getItemIdAtPosition(0));
		TagListActivity plates = nextScreen();
		ListView list = plates.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > 0);
		return plates;
	}

	private static void pick(TagListActivity select, int plateId) {
		ListView list = select.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only TagCommonData items are matched, by tid against the plate's id; the test fails
			// if no row has it.
			if (item instanceof TagCommonData && ((TagCommonData) item).tid == plateId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row for plate " + plateId);
	}

	/** Whether the latest dialog is a message with that body */
	private static boolean dialogShows(String body) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns false rather than throwing when there is no dialog or it has no d_body_tv, so
		// waitFor keeps polling.
		return dialog != null && dialog.findViewById(R.id.d_body_tv) != null && body.equals(dialogBody());
	}

	private static String dialogBody() {
		return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)).getText());
	}

	private static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	private static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}
}
