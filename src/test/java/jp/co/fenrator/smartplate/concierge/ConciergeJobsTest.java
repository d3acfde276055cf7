/*
 * Drives the concierge screens through Robolectric against the shared server `state`, checking
 * both what the screens show and what the server recorded. `newUser` adds a plate-less concierge
 * user to `state`, and `openUserList` logs in and walks from the home screen to the concierge user
 * list. `unlabelledPlates` opens the pick list's unlabelled plates, `pick` taps plate rows found
 * by `plateRow`, and `deleteFirstPlate` removes a plate from the user detail screen. Every edit to
 * `state` is made inside `synchronized (state)`, as the server side reads it too.
 */
package jp.co.fenrator.smartplate.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.base.model.ConciergeData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.home.PlateFragment;
import jp.co.fenrator.smartplate.tag.TagListActivity;
import standin.server.State;

/**
 * Concierge, from the plate list's menu: the account's concierge users, plates picked for a
 * user in the plate list, and one of the user's plates removed.
 */
public class ConciergeJobsTest extends ScreenTest {

	@Test
	public void platesAreAssignedAndOneIsRemoved() {
		State.ConciergeUser user = newUser();
		ActivityController<ConciergeUserListActivity> users = openUserList();
		ListView userLv = users.get().findViewById(android.R.id.list);
		// The list may hold other concierge users, so the row is found by id; `rowOf` throws an
		// AssertionError when there is none.
		int row = rowOf(userLv, user.id);

		// select plates: two plates picked in the plate list
		userLv.getAdapter().getView(row, null, userLv).findViewById(R.id.plate_select_bt).performClick();
		TagListActivity select = unlabelledPlates();
		int first = pick(select, 0);
		int second = pick(select, 1);
		select.findViewById(R.id.selected_ok_bt).performClick();
		assertTrue(select.isFinishing());
		// The confirm dialog is checked only after the user list is paused and resumed, as it
		// comes back to the front once the pick screen finishes.
		users.pause().resume();
		assertEquals(app.getString(R.string.concierge_user_register_confirm), dialogBody());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// The server updates `plateIds` on its own side, so the test polls until both plates
		// arrive instead of checking at once.
		waitFor(() -> user.plateIds.size() == 2);
		assertTrue(user.plateIds.containsAll(List.of(first, second)));
		waitFor(() -> app.getString(R.string.regist_complete).equals(ShadowToast.getTextOfLatestToast()));

		// the user's plates, the first removed
		userLv.performItemClick(userLv.getAdapter().getView(row, null, userLv), row, row);
		ConciergeUserDetailActivity detail = nextScreen();
		assertEquals(user.loginName, String.valueOf(((TextView) detail.findViewById(R.id.login_id_tv)).getText()));
		ListView plateLv = detail.findViewById(android.R.id.list);
		waitFor(() -> plateLv.getCount() == 2);
		// The id is read before the delete, because row 0 holds a different plate afterwards.
		int removed = ((ConciergeData.ConciergeTags) plateLv.getItemAtPosition(0)).id;
		deleteFirstPlate(detail);
		waitFor(() -> plateLv.getCount() == 1);
		assertEquals(app.getString(R.string.concierge_plate_delete_complete), ShadowToast.getTextOfLatestToast());
		// The server's record is checked as well as the screen, so a delete that only changed the
		// list would fail here.
		assertEquals(1, user.plateIds.size());
		assertFalse(user.plateIds.contains(removed));
	}

	@Test
	public void setPlatesAndEmptyPicksAreRefusedAndTheServersRefusalShown() {
		State.ConciergeUser user = newUser();
		synchronized (state) {
			// every plate of the account is set already
			state.plates.stream().filter(p -> p.userId == user.parentId).forEach(p -> user.plateIds.add(p.id));
		}
		ActivityController<ConciergeUserListActivity> users = openUserList();
		ListView userLv = users.get().findViewById(android.R.id.list);
		userLv.getAdapter().getView(rowOf(userLv, user.id), null, userLv).findViewById(R.id.plate_select_bt).performClick();
		TagListActivity select = unlabelledPlates();
		// a plate already set for the user cannot be picked; nothing picked cannot be confirmed
		pick(select, 0);
		assertEquals(app.getString(R.string.already_plate_registered), ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.selected_ok_bt).performClick();
		assertEquals(app.getString(R.string.no_plate_count), ShadowToast.getTextOfLatestToast());

		// a plate removed meanwhile on another device
		ConciergeUserDetailActivity detail = open(new Intent(app, ConciergeUserDetailActivity.class)
				.putExtra("CONCIERGE_USER_ID", String.valueOf(user.id)));
		ListView plateLv = detail.findViewById(android.R.id.list);
		waitFor(() -> plateLv.getCount() == user.plateIds.size());
		synchronized (state) {
			// The server loses the user's plates after the list has loaded, so the delete that
			// follows is answered with a refusal.
			user.plateIds.clear();
		}
		deleteFirstPlate(detail);
		// The dialog body is the error text followed by "(302)".
		waitFor(() -> dialogBody().equals(app.getString(R.string.error_get_data) + "(302)"));
	}

	/** A new concierge user of the team account, without plates */
	private State.ConciergeUser newUser() {
		State.ConciergeUser user = new State.ConciergeUser();
		synchronized (state) {
			// Ids come from the shared counter `lastId`, incremented first, so a new user never
			// reuses an id already handed out in `state`.
			user.id = ++state.lastId;
			// The owner is the first entry of `state.users`, and the second test matches plates to
			// the user by this id.
			user.parentId = state.users.get(0).id;
			user.name = "Desk " + user.id;
			user.loginName = "desk" + user.id;
			state.conciergeUsers.add(user);
		}
		return user;
	}

	/** Logged in as the team, the home screen's plate list, then its menu's concierge */
	private ActivityController<ConciergeUserListActivity> openUserList() {
		NewMainActivity main = logIn("team", "team1234", true);
		// Every intent started so far is drained, so the later `getNextStartedActivity` returns
		// the concierge list's intent and not one of these.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the home screen opened on its own (the tutorial)
		}
		((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(1).select();
		// A one-slot array lets the lambda store the button, since lambdas cannot assign local
		// variables.
		View[] listButton = new View[1];
		// The plate fragment's view may not exist yet, so the fragments are searched again on each
		// poll until the button is found.
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof PlateFragment && f.getView() != null) {
					listButton[0] = f.getView().findViewById(R.id.go_list_bt);
				}
			}
			return listButton[0] != null;
		});
		listButton[0].performClick();
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		waitFor(() -> toolbar.getMenu().findItem(R.id.menu_concierge) != null);
		toolbar.getMenu().performIdentifierAction(R.id.menu_concierge, 0);
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Robolectric only records started activities, so the user list is built and set up by
		// hand from the captured intent.
		ActivityController<ConciergeUserListActivity> users = Robolectric.buildActivity(ConciergeUserListActivity.class, next[0]).setup();
		ListView userLv = users.get().findViewById(android.R.id.list);
		// The users load asynchronously; the callers need at least one row before looking one up.
		waitFor(() -> userLv.getCount() > 0);
		return users;
	}

	private static int rowOf(ListView userLv, int id) {
		for (int i = 0; i < userLv.getCount(); i++) {
			if (((ConciergeData.ConciergeUser) userLv.getItemAtPosition(i)).id == id) {
				return i;
			}
		}
		throw new AssertionError("no row for user " + id);
	}

	/** The plate list opened for the pick, then its "unselected" row: the plates without a label */
	private TagListActivity unlabelledPlates() {
		TagListActivity top = nextScreen();
		ListView labels = top.findViewById(android.R.id.list);
		int[] unselected = new int[1];
		waitFor(() -> {
			for (int i = 0; i < labels.getCount(); i++) {
				// The `instanceof` check skips rows that are not `TagCommonData`, and a `labelId`
				// of "-1" marks the "unselected" row.
				if (labels.getItemAtPosition(i) instanceof TagCommonData && "-1".equals(((TagCommonData) labels.getItemAtPosition(i)).labelId)) {
					unselected[0] = i;
					return true;
				}
			}
			return false;
		});
		labels.performItemClick(labels.getAdapter().getView(unselected[0], null, labels), unselected[0], labels.getItemIdAtPosition(unselected[0]));
		TagListActivity plates = nextScreen();
		ListView list = plates.findViewById(android.R.id.list);
		// The wait ends only once a second plate row exists, since the first test picks indexes 0
		// and 1.
		waitFor(() -> plateRow(list, 1) >= 0);
		return plates;
	}

	/** The position of the plate row of that index, -1 when none */
	private static int plateRow(ListView list, int index) {
		int plates = 0;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only rows of kind 2 are counted, and the post-increment compares the count before
			// this row. With a header at 0 and plates at 1 and 2, index 1 fails at i=1 (0 != 1,
			// count becomes 1) and matches at i=2 (1 == 1), returning 2.
			if (item instanceof TagCommonData && ((TagCommonData) item).getKind() == 2 && plates++ == index) {
				return i;
			}
		}
		return -1;
	}

	/** A tap on the plate row of that index; its plate id */
	private int pick(TagListActivity select, int index) {
		ListView list = select.findViewById(android.R.id.list);
		int i = plateRow(list, index);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		// The `tid` is returned because it is the value the server stores in `plateIds`.
		return ((TagCommonData) list.getItemAtPosition(i)).tid;
	}

	/** the first row's delete, then OK */
	private void deleteFirstPlate(ConciergeUserDetailActivity detail) {
		ListView plates = detail.findViewById(android.R.id.list);
		plates.getAdapter().getView(0, null, plates).findViewById(R.id.delete_iv).performClick();
		// The dialog is held before OK is clicked, so the wait checks that this same dialog
		// closed.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.concierge_plate_delete_confirm), dialogBody());
		confirm.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> !confirm.isShowing());
	}

	private static String dialogBody() {
		return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)).getText());
	}
}
