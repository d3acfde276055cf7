/*
 * Logs the team manager in through ScreenTest and drives NewMainActivity's toolbar menus, page
 * switches and start-up handling. list switches a home tab to its list page, and menu performs a
 * toolbar item and opens the screen it starts. search feeds a keyword back with receiveResult to
 * see which list it opens. started reads the next started Intent and then drains the rest of the
 * queue, so each later check sees only what the next action starts.
 */
package jp.co.fenrator.smartplate.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddSelectActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.CategoryList2Activity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.SearchActivity;
import jp.co.fenrator.smartplate.concierge.ConciergeUserListActivity;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.owner.OwnerListActivity;
import jp.co.fenrator.smartplate.qr.ReadQrLight;
import jp.co.fenrator.smartplate.settings.AppInfoActivity;
import jp.co.fenrator.smartplate.settings.FeedbackActivity;
import jp.co.fenrator.smartplate.settings.SettingsActivity;
import jp.co.fenrator.smartplate.settings.TutorialActivity;
import jp.co.fenrator.smartplate.settings.TutorialNewActivity;
import jp.co.fenrator.smartplate.tag.TagActivateActivity;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListActivity;

/**
 * The main screen (NewMainActivity): the first-start tutorial, the home menu, switching from the
 * home tabs to the content and plate lists and back, the menu of each page and the screens they
 * open; a plate read before the log-in, the update notice, and the log-out when the server has
 * ended the session.
 */
public class MainScreenTest extends ScreenTest {

	@Test
	public void switchesToTheListsAndBackWithTheMenuOfEachPage() {
		NewMainActivity main = logIn("team", "team1234", true);
		// The first Intent after a first log-in is the tutorial in its first-start mode; the loop
		// then drains the queue so the menu checks read only their own screens.
		Intent tutorial = shadowOf(app).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertEquals(TutorialActivity.MODE_FIRST, tutorial.getIntExtra("TUTORIAL_MODE", -1));
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// The home title is kept to check that leaving a list restores it.
		String name = String.valueOf(toolbar.getTitle());

		// home
		menu(main, R.id.menu_settings, SettingsActivity.class);
		// Both category items open CategoryList2Activity and differ by TYPE, "0" for plates and
		// "1" for contents.
		assertEquals("0", menu(main, R.id.menu_category_plate, CategoryList2Activity.class).getStringExtra("TYPE"));
		assertEquals("1", menu(main, R.id.menu_category_content, CategoryList2Activity.class).getStringExtra("TYPE"));
		menu(main, R.id.menu_owner, OwnerListActivity.class);
		assertEquals(TutorialNewActivity.MODE_SETTING, menu(main, R.id.menu_tutorial, TutorialNewActivity.class).getIntExtra("TUTORIAL_MODE", -1));
		menu(main, R.id.menu_feedback, FeedbackActivity.class);
		menu(main, R.id.menu_app_info, AppInfoActivity.class);

		// the content list, and up to home
		list(main, 0);
		// The content list takes over the toolbar title; waitFor polls until some shown text in
		// main_container contains unselected_category, meaning the list page has loaded.
		assertEquals(app.getString(R.string.menu_title_bookmark), String.valueOf(toolbar.getTitle()));
		waitFor(() -> shows(main.findViewById(R.id.main_container), app.getString(R.string.unselected_category)));
		search(main, R.id.menu_search_content, "1", ContentListActivity.class);
		menu(main, R.id.menu_content_add, BookmarkAddSelectActivity.class);
		// The code search asks for a runtime permission. The request the activity made is granted
		// and its result delivered by hand, since Robolectric shows no permission prompt.
		toolbar.getMenu().performIdentifierAction(R.id.menu_search_code, 0);
		PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// The reader is started only after the grant, with QR_MODE 667.
		assertEquals(667, started(ReadQrLight.class).getIntExtra("QR_MODE", -1));
		// android.R.id.home is the toolbar's up button; the visible settings item shows that the
		// home menu is back.
		shadowOf(main).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, String.valueOf(toolbar.getTitle()));
		assertTrue(main.findViewById(R.id.home_tab).isShown());
		assertTrue(toolbar.getMenu().findItem(R.id.menu_settings).isVisible());

		// the plate list, and back to home
		list(main, 1);
		assertEquals(app.getString(R.string.menu_title_taglist), String.valueOf(toolbar.getTitle()));
		waitFor(() -> shows(main.findViewById(R.id.main_container), app.getString(R.string.unselected_category)));
		search(main, R.id.menu_search_plate, "0", TagListActivity.class);
		menu(main, R.id.menu_activate_tag, TagActivateActivity.class);
		menu(main, R.id.menu_concierge, ConciergeUserListActivity.class);
		// Back from a list returns to home rather than finishing the activity.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(name, String.valueOf(toolbar.getTitle()));
		assertTrue(main.findViewById(R.id.home_tab).isShown());
	}

	@Test
	public void opensThePlateReadBeforeTheLogInAndShowsTheUpdateNotice() {
		logIn("team", "team1234", true);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// the start-up check found a newer version
		CommonPrefs.setUpdateFlg(true);
		CommonPrefs.setUpdateMessage("Version 2.4 is out.");
		CommonPrefs.setUpdateUrl("https://play.google.com/store/apps/details?id=jp.co.fenrator.smartplate");
		// LoginActivity hands on the plate of a deep link
		NewMainActivity main = open(new Intent(app, NewMainActivity.class).putExtra("PLATE_ID", "SP.10001.1000001"));
		// The plate in PLATE_ID opens TagDetailActivity at once, and nothing else is started.
		assertEquals("SP.10001.1000001", started(TagDetailActivity.class).getStringExtra("PLATE_ID"));
		assertNull(shadowOf(app).getNextStartedActivity());

		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("Version 2.4 is out.", String.valueOf(((TextView) notice.findViewById(R.id.d_body_tv)).getText()));
		// OK on the notice starts an ACTION_VIEW for the saved update URL.
		notice.findViewById(R.id.d_ok_btn).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(CommonPrefs.getUpdateUrl()), browser.getData());
		// shown once
		assertFalse(CommonPrefs.getUpdateFlg());
	}

	@Test
	public void anEndedSessionLogsOut() {
		logIn("team", "team1234", true);
		// the server ends the session (a log-in elsewhere); the user comes back to the main screen
		state.sessions.remove(CommonPrefs.getUserToken());
		// The new main screen calls the server with the removed token; waitFor polls until the
		// latest dialog's body is the forced log-out text.
		open(new Intent(app, NewMainActivity.class));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.info_force_logout)
				.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)).getText())));
		// Intents started before the close are drained, so started() below reads the LoginActivity
		// that the close starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		started(LoginActivity.class);
		// The saved token is cleared to the empty string.
		assertEquals("", CommonPrefs.getUserToken());
	}

	/** Switches from a home tab to its list */
	private void list(NewMainActivity main, int position) {
		ViewPager pager = main.findViewById(R.id.pager);
		((TabsPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, position).getView().findViewById(R.id.go_list_bt).performClick();
		// Idling lets the switch happen; the hidden home_tab shows that the list replaced the
		// tabs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.home_tab).isShown());
	}

	/** Picks a menu item of the page shown and opens the screen it starts */
	private Intent menu(NewMainActivity main, int item, Class<? extends Activity> screen) {
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		// The item must be visible on the page shown, so an item of another page fails here.
		assertTrue(menu.findItem(item).isVisible());
		menu.performIdentifierAction(item, 0);
		Intent next = started(screen);
		// The started screen is built and created; isFinishing stays false when it does not close
		// as soon as it opens.
		Activity opened = open(next);
		assertFalse(opened.isFinishing());
		return next;
	}

	/** Searches by a keyword and checks the list the result opens */
	private void search(NewMainActivity main, int item, String type, Class<? extends Activity> list) {
		Intent search = menu(main, item, SearchActivity.class);
		assertEquals(type, search.getStringExtra("TYPE"));
		Intent result = new Intent().putExtra("KEYWORD", "Welcome");
		// receiveResult hands main the keyword as if SearchActivity returned it; main then starts
		// the list screen with SEARCH_KIND "KEYWORD".
		shadowOf(main).receiveResult(search, Activity.RESULT_OK, result);
		Intent next = started(list);
		assertEquals("KEYWORD", next.getStringExtra("SEARCH_KIND"));
		assertEquals("Welcome", next.getStringExtra("KEYWORD"));
	}

	private Intent started(Class<? extends Activity> screen) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The rest of the queue is drained, so a screen started alongside is not read by a later
		// started().
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return next;
	}

	/**
	 * Depth-first search for a shown TextView whose text contains text; true at the first match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && String.valueOf(((TextView) view).getText()).contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
