/*
 * Tests the owner screens against the shared server state. A test adds an owner with two of the
 * account's plates to that state under its lock. It logs in as the team account and reaches the
 * owner's detail either through the home menu and owner list or directly by intent. It then
 * deletes a plate through the row's delete icon and confirmation dialog, and checks the count
 * shown, the toast or error dialog, and the owner's plate list on the server.
 */
package jp.co.fenrator.smartplate.owner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.base.model.OwnersData;
import standin.server.State;

/**
 * Owner plates, from the home screen's menu: the owners who registered the account's plates,
 * an owner's plates, and removing one.
 */
public class OwnerJobsTest extends ScreenTest {

	@Test
	public void anOwnersPlateIsRemoved() {
		// The owner holds plates at index 2 and 3 of the server's plate list, so the detail screen
		// must count 2.
		State.Owner owner = newOwner();
		NewMainActivity main = logIn("team", "team1234", true);
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// The toolbar's menu is filled in after the home screen starts, so the item is waited for
		// before it is triggered.
		waitFor(() -> toolbar.getMenu().findItem(R.id.menu_owner) != null);
		toolbar.getMenu().performIdentifierAction(R.id.menu_owner, 0);
		OwnerListActivity list = nextScreen();
		ListView users = list.findViewById(android.R.id.list);
		waitFor(() -> users.getCount() > 0);
		// Every row is compared by owner id, and only the added owner's row is clicked; its id is
		// unique because newOwner takes it from an incremented counter. If no row matches, nothing
		// opens and nextScreen gets no detail screen.
		for (int i = 0; i < users.getCount(); i++) {
			if (((OwnersData.OwnerUser) users.getItemAtPosition(i)).id == owner.id) {
				// performItemClick needs a row view, so a fresh one is built from the adapter with
				// no view to reuse.
				users.performItemClick(users.getAdapter().getView(i, null, users), i, i);
			}
		}
		OwnerDetailActivity detail = nextScreen();
		assertEquals(owner.name, text(detail, R.id.user_name_tv));
		waitFor(() -> "2".equals(text(detail, R.id.plate_count_tv)));

		deleteFirstPlate(detail);
		waitFor(() -> "1".equals(text(detail, R.id.plate_count_tv)));
		assertEquals(app.getString(R.string.owner_plate_delete_complete), ShadowToast.getTextOfLatestToast());
		// Deleting the first row removed plate index 2, so only plate index 3 must remain; List.of
		// compares element by element, in order.
		assertEquals(List.of(state.plates.get(3).id), owner.plateIds);
	}

	@Test
	public void theServersRefusalsAreShown() {
		State.Owner owner = newOwner();
		logIn("team", "team1234", true);
		// an owner not of this account (after the home screen's own notices)
		Dialog homeNotice = ShadowDialog.getLatestDialog();
		// An owner id of -1 belongs to no owner the tests add, and the server refuses it with code
		// 302, appended to the error text in parentheses.
		open(detailIntent(-1));
		waitFor(() -> ShadowDialog.getLatestDialog() != homeNotice);
		assertEquals(app.getString(R.string.error_get_data) + "(302)", dialogBody());

		// a plate the owner gave up meanwhile
		OwnerDetailActivity detail = open(detailIntent(owner.id));
		waitFor(() -> "2".equals(text(detail, R.id.plate_count_tv)));
		// The server reads the same state, so the owner's first plate is taken away under the
		// state's lock while the screen still lists both plates.
		synchronized (state) {
			owner.plateIds.remove(0);
		}
		// The first row is the plate the owner no longer has, so the server refuses the delete
		// with 302 and the owner keeps the one plate left.
		deleteFirstPlate(detail);
		waitFor(() -> dialogBody().endsWith("(302)"));
		assertEquals(1, owner.plateIds.size());
	}

	/** A new owner of the team account with plates 3 and 4 */
	private State.Owner newOwner() {
		// The owner is filled and added inside one lock, so the server never sees it half-built.
		// Its account is the first user in the state, which the team log-in must match for the
		// owner to be listed.
		State.Owner owner = new State.Owner();
		synchronized (state) {
			owner.id = ++state.lastId;
			owner.accountId = state.users.get(0).id;
			owner.name = "Owner " + owner.id;
			owner.mail = "owner" + owner.id + "@mail.test";
			owner.plateIds.add(state.plates.get(2).id);
			owner.plateIds.add(state.plates.get(3).id);
			state.owners.add(owner);
		}
		return owner;
	}

	/**
	 * Both extras are passed as strings; an id of 12 goes as "12", and -1 as "-1".
	 */
	private Intent detailIntent(int ownerId) {
		return new Intent(app, OwnerDetailActivity.class)
				.putExtra("OWNER_ID", String.valueOf(ownerId))
				.putExtra("OWNER_NAME", "Owner");
	}

	/** the first row's delete, then OK */
	private void deleteFirstPlate(OwnerDetailActivity detail) {
		// The row is built fresh from the adapter, and its delete icon's listener is set by the
		// adapter, so a click on it acts as a tap on the first row.
		ListView plates = detail.findViewById(android.R.id.list);
		plates.getAdapter().getView(0, null, plates).findViewById(R.id.delete_iv).performClick();
		// The newest dialog at this point is the confirmation the delete icon opened.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.owner_plate_unregister_confirm), dialogBody());
		confirm.findViewById(R.id.d_ok_btn).performClick();
		// The helper waits only for the confirmation to close; callers wait on the plate count or
		// on an error dialog for the server's answer.
		waitFor(() -> !confirm.isShowing());
	}

	private static String dialogBody() {
		// Reads the newest dialog even if it is already closed; with no dialog shown at all, this
		// throws instead of returning null.
		return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)).getText());
	}

	private static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}
