/*
 * Drives the team account's content screens under Robolectric and checks them against the server
 * records held in `state`. Each test first puts categories, contents, plates or users into `state`
 * through the helpers at the bottom, which number every record from the shared `state.lastId`,
 * then logs in as "team", works the screens, and asserts on both the views and the records the
 * screens changed. `rows`, `texts`, `find` and `views` read the shown texts from view trees, so
 * assertions compare strings as the user would see them. `linked` and `refused` check the
 * plate-link screen's outcome and hand control back to the screen that started it. `endProcess`
 * clears the static refresh flags after each test so no test sees flags left by another.
 */
package jp.co.fenrator.smartplate.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.SearchActivity;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.nfc.GetUri;
import jp.co.fenrator.smartplate.qr.QrcodeReaderLight;
import jp.co.fenrator.smartplate.qr.ReadQrLight;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListActivity;
import standin.server.State;

/**
 * The contents of the team account: browsing and searching them, finding one by a
 * scanned code, its detail, editing it, changing its type or copying it, linking it to plates,
 * and saving a shared URL as one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest extends ScreenTest {

	/** The list tab of home, down through a category and its sub-category to a content */
	@Test
	public void browseCategoriesDownToAContent() {
		// A random suffix for every name this test makes, so its rows can be told apart from other
		// records in `state`.
		String n = fresh();
		// Parent 0 makes a top-level category; "Cafes" takes the id of "Shops" as its parent and
		// so becomes its sub-category.
		State.Label shops = label("Shops " + n, 0);
		State.Label cafes = label("Cafes " + n, shops.id);
		State.Content bean = content("Bean cafe " + n, cafes.id);

		NewMainActivity main = logInTeam();
		View tab = listTab(main);
		// The tab's count view shows all the team's contents, so it is compared with the number
		// counted from `state`.
		waitFor(() -> rows(tab).contains("Shops " + n) && String.valueOf(teamContents()).equals(text(tab, R.id.count_tv)));
		// The first row is the "search all" entry and the last is the "no category" entry, with
		// the categories in between.
		assertEquals(app.getString(R.string.search_all), rows(tab).get(0));
		assertEquals(app.getString(R.string.unselected_category), rows(tab).get(rows(tab).size() - 1));

		click(tab, "Shops " + n);
		ContentListActivity shopsList = nextScreen();
		waitFor(() -> rows(shopsList).contains("Cafes " + n));
		assertEquals("Shops " + n, text(shopsList, R.id.pankuzu_tv));
		click(shopsList, "Cafes " + n);
		ContentListActivity cafesList = nextScreen();
		// The count reads "shown / total": one content in "Cafes" out of every content the team
		// owns.
		waitFor(() -> ("1 / " + teamContents()).equals(text(cafesList, R.id.count_tv)));
		assertEquals(Arrays.asList("Bean cafe " + n), rows(cafesList));
		// The breadcrumb joins each level of the path with " > ", from the top category down.
		assertEquals("Shops " + n + " > Cafes " + n, text(cafesList, R.id.pankuzu_tv));

		shadowOf(cafesList).clickMenuItem(R.id.menu_analytics);
		Intent analytics = shadowOf(app).getNextStartedActivity();
		assertEquals(AnalyticsTopActivity.class.getName(), analytics.getComponent().getClassName());
		// The analytics screen gets the category's id as a string extra, not as an int.
		assertEquals(String.valueOf(cafes.id), analytics.getStringExtra("LABEL_ID"));
		click(cafesList, "Bean cafe " + n);
		ContentDetailActivity detail = nextScreen();
		waitFor(() -> loaded(detail));
		assertEquals("Bean cafe " + n, text(detail, R.id.name_tv));

		// the history of the list page offers the categories and contents seen
		shadowOf(main).clickMenuItem(R.id.menu_content_history);
		// The history dialog is read as the latest dialog shown, since it is not opened as an
		// activity.
		Dialog history = ShadowDialog.getLatestDialog();
		ListView seen = (ListView) history.findViewById(android.R.id.list);
		waitFor(() -> rows(seen).contains("Bean cafe " + n));
		ViewGroup categories = (ViewGroup) history.findViewById(R.id.tag_group);
		// The categories seen are listed most recent first: the "Cafes" path, opened last, comes
		// before "Shops".
		assertEquals(Arrays.asList("Shops " + n + " > Cafes " + n, "Shops " + n), texts(categories));
		categories.getChildAt(0).performClick();
		ContentListActivity again = nextScreen();
		// Tapping the first history entry reopens that category's list with the same single
		// content.
		waitFor(() -> rows(again).equals(Arrays.asList("Bean cafe " + n)) && ("1 / " + teamContents()).equals(text(again, R.id.count_tv)));
	}

	/** A category of 21 contents comes in pages of 20, and the sort dialog orders them by name */
	@Test
	public void contentsComeInPagesAndSort() {
		String n = fresh();
		State.Label bulk = label("Bulk " + n, 0);
		// The %02d padding gives names such as "Item 01" and "Item 21", so the name order matches
		// the number order.
		for (int i = 1; i <= 21; i++) {
			content(String.format("Item %02d %s", i, n), bulk.id);
		}
		logInTeam();
		ContentListActivity list = open(labelList(bulk));
		// All 21 count as found, but the first page holds only 20 rows.
		waitFor(() -> ("21 / " + teamContents()).equals(text(list, R.id.count_tv)));
		assertEquals(20, rows(list).size());
		// Before sorting, the content made last comes first.
		assertEquals("Item 21 " + n, rows(list).get(0));

		// scrolled to its end, the list asks for the next page
		((ListView) list.findViewById(android.R.id.list)).setSelectionFromTop(19, -10);
		waitFor(() -> rows(list).size() == 21);

		list.findViewById(R.id.sort_ib).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.name_asc_bt).performClick();
		// A new sort reloads from the first page, so the list drops back to 20 rows, now starting
		// with "Item 01".
		waitFor(() -> rows(list).size() == 20 && rows(list).get(0).equals("Item 01 " + n));
		// The chosen order is kept in the preferences; 4 is the value the name-ascending button
		// stores.
		assertEquals(4, CommonPrefs.getBookmarkSort());
	}

	/** The list page's search finds contents by a keyword, which the search screen then offers again */
	@Test
	public void keywordSearchKeepsItsHistory() {
		String n = fresh();
		// Two of the three names contain "tea " plus the suffix; "Coffee" must not be found.
		content("Green tea " + n, 0);
		content("Black tea " + n, 0);
		content("Coffee " + n, 0);
		NewMainActivity main = logInTeam();
		waitFor(() -> rows(listTab(main)).size() > 0);

		shadowOf(main).clickMenuItem(R.id.menu_search_content);
		SearchActivity search = nextScreen();
		((EditText) search.findViewById(R.id.edit_search)).setText("tea " + n);
		shadowOf(search).clickMenuItem(R.id.menu_search);
		// The keyword goes back to the main screen, which then opens the result list.
		back(main, search);
		ContentListActivity found = nextScreen();
		waitFor(() -> ("2 / " + teamContents()).equals(text(found, R.id.count_tv)));
		// "Black tea", made after "Green tea", is listed first.
		assertEquals(Arrays.asList("Black tea " + n, "Green tea " + n), rows(found));
		assertEquals(app.getString(R.string.search_keyword) + " : tea " + n, text(found, R.id.pankuzu_tv));

		// The search screen opened again with type "1" offers the past keywords in its list.
		SearchActivity again = open(new Intent(app, SearchActivity.class).putExtra("TYPE", "1"));
		ListView history = (ListView) again.findViewById(android.R.id.list);
		assertEquals("tea " + n, history.getAdapter().getItem(0));
		shadowOf(history).performItemClick(0);
		// Choosing a past keyword hands it back in the result intent as "KEYWORD".
		assertEquals("tea " + n, shadowOf(again).getResultIntent().getStringExtra("KEYWORD"));
	}

	/** A long press renames a category; a blank name or one its sibling has is refused, and an empty category says so */
	@Test
	public void renameCategory() {
		String n = fresh();
		State.Label rooms = label("Rooms " + n, 0);
		label("Kitchen " + n, rooms.id);
		State.Label hall = label("Hall " + n, rooms.id);
		State.Label empty = label("Empty " + n, 0);
		logInTeam();
		ContentListActivity list = open(labelList(rooms));
		waitFor(() -> rows(list).contains("Hall " + n));

		Dialog rename = longClick(list, "Hall " + n);
		((EditText) rename.findViewById(R.id.name_et)).setText(" ");
		rename.findViewById(R.id.d_ok_btn).performClick();
		assertEquals(app.getString(R.string.error_body_input_1), ShadowToast.getTextOfLatestToast());
		// A refused name leaves the dialog open so the user can correct it.
		assertTrue(rename.isShowing());
		((EditText) rename.findViewById(R.id.name_et)).setText("Kitchen " + n);
		rename.findViewById(R.id.d_ok_btn).performClick();
		// The server refuses a name a sibling under the same parent already has; the toast shows
		// the server's own message.
		waitFor(() -> "The label already exists.".equals(ShadowToast.getTextOfLatestToast()));
		// The record in `state` is unchanged after both refusals.
		assertEquals("Hall " + n, hall.label);

		rename = longClick(list, "Hall " + n);
		((EditText) rename.findViewById(R.id.name_et)).setText("Lobby " + n);
		rename.findViewById(R.id.d_ok_btn).performClick();
		// "0 /": the "Rooms" category itself holds no content, only sub-categories.
		waitFor(() -> rows(list).contains("Lobby " + n) && ("0 / " + teamContents()).equals(text(list, R.id.count_tv)));
		assertEquals("Lobby " + n, hall.label);
		assertEquals(app.getString(R.string.edit_complete), ShadowToast.getTextOfLatestToast());

		ContentListActivity none = open(labelList(empty));
		// A category without contents shows the no-item dialog instead of an empty list.
		waitFor(() -> message().equals(app.getString(R.string.bookmark_list_no_item_body)));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// Closing that dialog ends the list screen.
		assertTrue(none.isFinishing());
	}

	/** The list page's "search code" reads a code with the camera and lists the content that has it */
	@Test
	public void findContentByScannedCode() throws Exception {
		String n = fresh();
		State.Content poster = content("Poster " + n, 0);
		// The code is set on the record after it is made, before the app reads it.
		poster.code = "C" + n;
		NewMainActivity main = logInTeam();
		waitFor(() -> rows(listTab(main)).size() > 0);
		// The camera permission is granted beforehand so the reader does not stop to ask.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

		shadowOf(main).clickMenuItem(R.id.menu_search_code);
		ReadQrLight reader = nextScreen();
		assertEquals(app.getString(R.string.scan_code), String.valueOf(reader.getSupportActionBar().getTitle()));
		// `scan` hands the text straight to the reader, the way its detector does once a code is
		// read.
		scan(reader, "C" + n);
		// A code that was read closes the reader and opens the list of contents that have it.
		assertTrue(reader.isFinishing());
		ContentListActivity found = nextScreen();
		waitFor(() -> rows(found).equals(Arrays.asList("Poster " + n)));
		assertEquals(app.getString(R.string.code) + " : C" + n, text(found, R.id.pankuzu_tv));

		// nothing read: the reader says so and goes on; a code no content has: the list says so
		ReadQrLight again = open(reader.getIntent());
		scan(again, "");
		assertEquals(app.getString(R.string.extra_facebook_qr_read_failed), ShadowToast.getTextOfLatestToast());
		// An empty reading keeps the reader open for another try.
		assertFalse(again.isFinishing());
		// A code that no content has still opens the list, which then shows the no-item dialog.
		scan(again, "X" + n);
		ContentListActivity none = nextScreen();
		waitFor(() -> message().equals(app.getString(R.string.bookmark_list_no_item_body)));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(none.isFinishing());
	}

	/** The detail shows the content's links, labels, linked plates (five, then "more") and its counts */
	@Test
	public void contentDetailShowsLinksLabelsPlatesAndCounts() {
		String n = fresh();
		State.Label food = label("Food " + n, 0);
		State.Label menu = label("Menu " + n, food.id);
		State.Content lunch = content("Lunch " + n, menu.id);
		lunch.code = "L" + n;
		List<State.Plate> plates = new ArrayList<>();
		// Six plates are linked to "Lunch" by setting each plate's `bookmarkId` to its id.
		for (int i = 1; i <= 6; i++) {
			plates.add(plate("Table " + i + " " + n));
			plates.get(i - 1).bookmarkId = lunch.id;
		}
		// One access record on the first plate's tag for this content makes each count read 1.
		State.Access access = new State.Access();
		access.time = System.currentTimeMillis();
		access.tag = plates.get(0).tag;
		access.contentId = lunch.id;
		access.owner = "team";
		access.os = "a";
		state.accesses.add(access);

		logInTeam();
		ContentDetailActivity detail = open(detail(lunch));
		// Only five of the six linked plates are shown in the detail itself.
		waitFor(() -> loaded(detail) && ((ViewGroup) detail.findViewById(R.id.taglist_lay)).getChildCount() == 5);
		assertEquals("Lunch " + n, text(detail, R.id.name_tv));
		assertEquals(app.getString(R.string.code) + " : L" + n, text(detail, R.id.code_tv));
		// The labels show the category path, then " + " as the button that adds one.
		assertEquals(Arrays.asList("Food " + n + " > Menu " + n, " + "), texts(detail.findViewById(R.id.tag_group)));
		assertEquals(Arrays.asList(lunch.links.get(0).url), texts(detail.findViewById(R.id.links_lay)));
		// A plate row shows its name, its tag and its id, in that order.
		assertEquals(Arrays.asList("Table 1 " + n, plates.get(0).tag, String.valueOf(plates.get(0).id)),
				texts(((ViewGroup) detail.findViewById(R.id.taglist_lay)).getChildAt(0)));
		assertEquals("1", text(detail, R.id.total_count_tv));
		assertEquals("1", text(detail, R.id.total_count_and_tv));

		// the sixth plate is behind "more"
		detail.findViewById(R.id.more_bt).performClick();
		ListView all = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 6);
		ShadowDialog.getLatestDialog().dismiss();
		// a link asks before it opens the browser; the count opens the analytics
		detail.findViewById(R.id.launch_iv).performClick();
		// Tapping the link first asks to confirm opening the browser.
		assertEquals(app.getString(R.string.open_browser), message());
		ShadowDialog.getLatestDialog().dismiss();
		detail.findViewById(R.id.total_lay).performClick();
		Intent analytics = shadowOf(app).getNextStartedActivity();
		assertEquals(AnalyticsTopActivity.class.getName(), analytics.getComponent().getClassName());
		// The analytics screen gets the content's id, where the list page passes a category's id
		// as "LABEL_ID".
		assertEquals(String.valueOf(lunch.id), analytics.getStringExtra("ID"));
		((ViewGroup) detail.findViewById(R.id.taglist_lay)).getChildAt(0).findViewById(R.id.tag_item_lay).performClick();
		Intent plate = shadowOf(app).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), plate.getComponent().getClassName());
		assertEquals(String.valueOf(plates.get(0).id), plate.getStringExtra("ID"));
	}

	/** The detail edits the name, adds and removes labels and uploads a new image */
	@Test
	public void editNameLabelsAndImage() throws Exception {
		String n = fresh();
		State.Label menu = label("Menu " + n, 0);
		State.Label drinks = label("Drinks " + n, 0);
		State.Content dinner = content("Dinner " + n, menu.id);
		logInTeam();
		ContentDetailActivity detail = open(detail(dinner));
		waitFor(() -> loaded(detail));

		// The name edit dialog saves to the server; the detail then shows the new name once
		// reloaded.
		detail.findViewById(R.id.name_edit_bt).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.name_et)).setText("Supper " + n);
		name.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> ("Supper " + n).equals(text(detail, R.id.name_tv)) && loaded(detail));
		assertEquals("Supper " + n, dinner.name);

		// "+" opens the categories; the one chosen is added
		ViewGroup tags = (ViewGroup) detail.findViewById(R.id.tag_group);
		// The last child of the label group is the " + " button.
		tags.getChildAt(tags.getChildCount() - 1).performClick();
		CategoryList3Activity categories = nextScreen();
		ListView list = (ListView) categories.findViewById(android.R.id.list);
		waitFor(() -> rows(list).contains("Drinks " + n));
		// The adapter builds the row view afresh and its select button is clicked there.
		list.getAdapter().getView(rows(list).indexOf("Drinks " + n), null, list).findViewById(R.id.select_bt).performClick();
		categories.findViewById(R.id.ok_bt).performClick();
		back(detail, categories);
		// Three texts: "Menu", "Drinks" and " + ".
		waitFor(() -> texts(tags).size() == 3 && loaded(detail));
		// The new category is added after the one the content already had.
		assertEquals(Arrays.asList(menu.id, drinks.id), dinner.labelIds);

		// a long press removes one
		tags.getChildAt(0).performLongClick();
		// The long press asks for confirmation before the label is removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> texts(tags).equals(Arrays.asList("Drinks " + n, " + ")) && loaded(detail));
		assertEquals(Arrays.asList(drinks.id), dinner.labelIds);

		// a new image from the gallery
		detail.findViewById(R.id.change_image_bt).performClick();
		// Changing the image first requests storage permissions; the test takes whatever was
		// requested.
		ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		// A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so each requested
		// permission is reported as granted.
		detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		AlertDialog from = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first choice of the source dialog is the gallery, which starts a GET_CONTENT request
		// for a result.
		shadowOf(from.getListView()).performItemClick(0);
		ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery's answer is a file URI of the PNG that `picture` writes.
		shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(n))));
		// The chosen image is confirmed in a dialog before it is uploaded.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_ok_btn).performClick();
		// The new path appears on the content once the upload has gone through.
		waitFor(() -> !dinner.iPath.isEmpty() && loaded(detail));
		State.Upload upload = state.uploads.get(state.uploads.size() - 1);
		assertEquals("2", upload.iType);
		// The stored path ends with the upload's id and ".png", tying the content to that upload.
		assertTrue(dinner.iPath.endsWith(upload.id + ".png"));
		assertEquals(app.getString(R.string.content_edit_complete), ShadowToast.getTextOfLatestToast());
	}

	/** "copy" saves a copy through the confirm screen, and the detail then shows the copy */
	@Test
	public void copyContent() {
		String n = fresh();
		State.Content breakfast = content("Breakfast " + n, 0);
		logInTeam();
		ContentDetailActivity detail = open(detail(breakfast));
		waitFor(() -> loaded(detail));
		detail.findViewById(R.id.content_copy_bt).performClick();
		ContentRegisterUpdateConfirmActivity confirm = nextScreen();
		// The confirm screen proposes the old name with " (copy)" added.
		assertEquals("Breakfast " + n + " (copy)", ((EditText) confirm.findViewById(R.id.bookmark_name_et)).getText().toString());
		confirm.findViewById(R.id.save_bt).performClick();
		waitFor(() -> message().equals(app.getString(R.string.save_success)));
		// The copy is the content added last to `state`.
		State.Content copy = state.contents.get(state.contents.size() - 1);
		assertEquals("Breakfast " + n + " (copy)", copy.name);
		// The copy keeps the original's first link URL.
		assertEquals(breakfast.links.get(0).url, copy.links.get(0).url);

		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		back(detail, confirm);
		// Back in the detail, the screen switches to the copy, shown by its id.
		waitFor(() -> String.valueOf(copy.id).equals(text(detail, R.id.id_tv)) && loaded(detail));
		assertEquals(copy.name, text(detail, R.id.name_tv));
	}

	/** "mode change" turns a rotation content into a random one with the same URLs and code; "edit" then opens the random editor */
	@Test
	public void changeContentType() {
		String n = fresh();
		State.Content rota = content("Rota " + n, 0);
		// The content starts as type "4", with a code and a second link of another sub type.
		rota.type = "4";
		rota.code = "G" + n;
		rota.links.get(0).subType = "1";
		State.Link second = new State.Link();
		second.subType = "2";
		second.url = "https://www.example.com/second";
		rota.links.add(second);
		logInTeam();
		ContentDetailActivity detail = open(detail(rota));
		waitFor(() -> loaded(detail));

		detail.findViewById(R.id.content_mode_edit_bt).performClick();
		BookmarkAddSelectActivity select = nextScreen();
		// The type selection screen is told that it is changing an existing content's type.
		assertTrue(select.getIntent().getBooleanExtra("IS_MODE_CHANGE", false));
		click(select, app.getString(R.string.random));
		BookmarkAddRandomActivity random = nextScreen();
		random.findViewById(R.id.next_bt).performClick();
		ContentRegisterUpdateConfirmActivity confirm = nextScreen();
		confirm.findViewById(R.id.save_bt).performClick();
		waitFor(() -> message().equals(app.getString(R.string.save_success)));
		// After saving, the record is type "3" and keeps its code.
		assertEquals("3", rota.type);
		assertEquals("G" + n, rota.code);
		// Both URLs survive the change, in their old order.
		assertEquals(Arrays.asList(rota.links.get(0).url, "https://www.example.com/second"),
				Arrays.asList(rota.links.get(0).url, rota.links.get(1).url));

		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// Each screen returns to the one that started it, from the confirm screen back to the
		// detail.
		back(random, confirm);
		back(select, random);
		back(detail, select);
		// The detail reloads and shows the new type's name.
		waitFor(() -> app.getString(R.string.random).equals(text(detail, R.id.type_tv)) && loaded(detail));
		detail.findViewById(R.id.content_edit_bt).performClick();
		// "edit" now opens the editor that goes with the new type.
		assertEquals(BookmarkAddRandomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Errors of the detail, editing and copying: an unknown content, and a type the app cannot edit */
	@Test
	public void detailErrors() {
		String n = fresh();
		State.Content timed = content("Timed " + n, 0);
		// Type "13" is set so the detail loads but its editor is refused.
		timed.type = "13";
		logInTeam();
		// No record in `state` has this id, so the server answers with code 302.
		ContentDetailActivity unknown = open(new Intent(app, ContentDetailActivity.class).putExtra("ID", "99999999"));
		waitFor(() -> message().equals("The content does not exist.(302)"));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();

		ContentDetailActivity detail = open(detail(timed));
		waitFor(() -> loaded(detail));
		detail.findViewById(R.id.content_edit_bt).performClick();
		// An uneditable type gives a toast and opens no editor.
		assertEquals(app.getString(R.string.uneditable_content), ShadowToast.getTextOfLatestToast());
	}

	/** The detail links the content to a plate chosen from the plate list, and to one touched by NFC */
	@Test
	public void linkFromDetailByListAndNfc() {
		String n = fresh();
		State.Content content = content("Linked " + n, 0);
		State.Plate byList = plate("List plate " + n);
		State.Plate byNfc = plate("Nfc plate " + n);
		// The device is made to have NFC, and it is switched on, so the detail offers linking by
		// touch.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
		shadowOf(nfc).setEnabled(true);
		logInTeam();
		ContentDetailActivity detail = open(detail(content));
		waitFor(() -> loaded(detail));

		detail.findViewById(R.id.bm_menu_select_plate_bt).performClick();
		TagListActivity categories = nextScreen();
		// The plate list first shows categories; these plates have none, so they sit under "no
		// category".
		waitFor(() -> rows(categories).contains(app.getString(R.string.unselected_category)));
		click(categories, app.getString(R.string.unselected_category));
		TagListActivity plates = nextScreen();
		waitFor(() -> rows(plates).contains("List plate " + n));
		click(plates, "List plate " + n);
		TagDetailActivity plate = nextScreen();
		// Opened for linking, the plate detail shows a select button.
		waitFor(() -> plate.findViewById(R.id.select_bt).isShown());
		plate.findViewById(R.id.select_bt).performClick();
		back(plates, plate);
		back(categories, plates);
		back(detail, categories);
		// Selecting the plate starts the link screen from the detail.
		linked(detail, byList, content);
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.taglist_lay)).getChildCount() == 1 && loaded(detail));

		// touched by NFC: the system hands the tag to GetUri, and the screen reads it on its return
		detail.findViewById(R.id.bm_menu_nfc_bt).performClick();
		TapOrScan2 tap = nextScreen();
		// The tap screen takes the NFC foreground dispatch, so a touched tag comes to it.
		assertEquals(tap, shadowOf(nfc).getEnabledActivity());
		// "SP.10001." is 9 characters, so substring(9) keeps the number: for plate id 5 the tag
		// "SP.10001.1900005" gives the URL ".../SP10001N1900005".
		Activity read = open(touched(nfc, "http://tags.example/SP10001N" + byNfc.tag.substring(9)));
		// The reading screen finishes at once after handing the tag over.
		assertTrue(read.isFinishing());
		back(tap, read);
		linked(tap, byNfc, content);
		// The tap screen stays open after a successful link, ready for another plate.
		assertFalse(tap.isFinishing());
		back(detail, tap);
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.taglist_lay)).getChildCount() == 2 && loaded(detail));
	}

	/** A row of the content list links its content to a plate from the history, and to one by QR code */
	@Test
	public void linkFromListByHistoryAndQr() {
		String n = fresh();
		State.Label shelf = label("Shelf " + n, 0);
		State.Content content = content("Shelved " + n, shelf.id);
		State.Plate seen = plate("Seen plate " + n);
		State.Plate byQr = plate("Qr plate " + n);
		// The suffix is padded with zeros and cut to 7 characters: suffix "abc" gives "qabc000";
		// `fresh` gives at most 6 characters, so "q" and the whole suffix always fit.
		byQr.code = ("q" + n + "000000").substring(0, 7);
		logInTeam();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// the plate was looked at before
		TagDetailActivity looked = open(new Intent(app, TagDetailActivity.class).putExtra("ID", String.valueOf(seen.id)));
		waitFor(() -> ("Seen plate " + n).equals(text(looked, R.id.name_tv)));

		ContentListActivity list = open(labelList(shelf));
		waitFor(() -> rows(list).contains("Shelved " + n));
		// Each content row has its own button with a popup of link choices.
		popup(list, "Shelved " + n, app.getString(R.string.bm_menu_select_history));
		SearchHistoryActivity history = nextScreen();
		ListView seenList = (ListView) history.findViewById(android.R.id.list);
		waitFor(() -> rows(seenList).contains("Seen plate " + n));
		// Choosing a plate from the history opens its detail for selection.
		shadowOf(seenList).performItemClick(rows(seenList).indexOf("Seen plate " + n));
		TagDetailActivity plate = nextScreen();
		waitFor(() -> plate.findViewById(R.id.select_bt).isShown());
		plate.findViewById(R.id.select_bt).performClick();
		back(history, plate);
		back(list, history);
		linked(list, seen, content);

		// no NFC here: the reader opens at once, and a short plate URL is first resolved
		popup(list, "Shelved " + n, app.getString(R.string.bm_menu_tap_sp));
		TapOrScan2 tap = nextScreen();
		// NFC is not turned on in this test, so the tap screen starts the QR reader at once.
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(QrcodeReaderLight.class.getName(), reader.getComponent().getClassName());
		// The short plate URL is "Q" followed by the plate's code, which the app resolves before
		// linking.
		shadowOf(tap).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("QRCODE_RESULT", "http://tags.example/Q" + byQr.code));
		linked(tap, byQr, content);
		// "close on success" is not ticked: the reader opens again for the next plate
		assertEquals(QrcodeReaderLight.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Errors of linking to a plate: an unknown plate, another account's plate, a plate not activated, and a session that has ended */
	@Test
	public void linkResultCodes() {
		String n = fresh();
		State.Content content = content("Refused " + n, 0);
		State.Plate others = plate("Others " + n);
		// This plate belongs to the "demo" user, another account.
		others.userId = state.users.stream().filter(u -> "demo".equals(u.uname)).findFirst().get().id;
		State.Plate free = plate("Free " + n);
		// A plate with user id 0 is one no account has activated.
		free.userId = 0;
		logInTeam();

		// A plate number no record has is refused with code 305.
		refused(content, "http://tags.example/SP10001N9999999", R.string.error_plate_not_exist, "305");
		// Another account's plate gives code 2, a plate not activated gives code 3.
		refused(content, "http://tags.example/SP10001N" + others.tag.substring(9), R.string.error_other_team_plate, "2");
		refused(content, "http://tags.example/SP10001N" + free.tag.substring(9), R.string.error_not_activate_plate, "3");
		// Neither refused plate was linked.
		assertEquals(0, others.bookmarkId);
		assertEquals(0, free.bookmarkId);

		// the session has ended on the server: the app logs out and goes back to the login
		state.sessions.values().removeIf(session -> session.userId == team().id);
		// A new plate of the team's own, so only the ended session can refuse the link.
		RelationActivity relation = open(relation(content, "http://tags.example/SP10001N" + plate("Mine " + n).tag.substring(9)));
		// The server's refusal makes the app show the forced logout message.
		waitFor(() -> message().equals(app.getString(R.string.info_force_logout)));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertTrue(relation.isFinishing());
		// Closing the message ends the link screen and opens the login.
		LoginActivity login = nextScreen();
		waitFor(() -> login.findViewById(R.id.login_bt) != null);
	}

	/** A shared URL is saved as a content with a category (its page title cannot be read here) */
	@Test
	public void saveSharedUrl() {
		String n = fresh();
		State.Label videos = label("Videos " + n, 0);
		logInTeam();
		// The shared URL comes in the "SHARE_URL" extra, the way a share from another app arrives.
		ContentRegistActivity regist = open(new Intent(app, ContentRegistActivity.class).putExtra("SHARE_URL", "https://youtu.be/v" + n));
		// the title lookup goes to a host that is not here; the app then names it "Youtube"
		EditText name = (EditText) regist.findViewById(R.id.bookmark_name_et);
		// The page title cannot be read, so the name field is filled with "Youtube"; the check of
		// the user's rights must also have finished.
		waitFor(() -> "Youtube".equals(name.getText().toString()) && userChecked(regist));
		name.setText("Clip " + n);

		((ViewGroup) regist.findViewById(R.id.tag_group)).getChildAt(0).performClick();
		CategoryList3Activity categories = nextScreen();
		ListView list = (ListView) categories.findViewById(android.R.id.list);
		waitFor(() -> rows(list).contains("Videos " + n));
		list.getAdapter().getView(rows(list).indexOf("Videos " + n), null, list).findViewById(R.id.select_bt).performClick();
		categories.findViewById(R.id.ok_bt).performClick();
		back(regist, categories);
		// The chosen category now stands before the " + " button.
		assertEquals(Arrays.asList("Videos " + n, " + "), texts(regist.findViewById(R.id.tag_group)));
		// Returning to the screen reads the user's rights again, which must finish before saving.
		waitFor(() -> userChecked(regist));

		// The size before saving is the index the new content gets in `state.contents`.
		int before = state.contents.size();
		regist.findViewById(R.id.add_bookmark_bt).performClick();
		waitFor(() -> message().equals(app.getString(R.string.save_success)));
		State.Content saved = state.contents.get(before);
		assertEquals("Clip " + n, saved.name);
		assertEquals("https://youtu.be/v" + n, saved.links.get(0).url);
		assertEquals(Arrays.asList(videos.id), saved.labelIds);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// Closing the success message ends the share screen.
		assertTrue(regist.isFinishing());
	}

	/** Errors of saving a shared URL: no name, no URL, and a cloud user who is not a manager */
	@Test
	public void sharedUrlErrors() {
		String n = fresh();
		State.User staff = new State.User();
		// The user gets the next shared id, as every record made here does.
		staff.id = ++state.lastId;
		staff.app = "cf";
		staff.uname = "staff" + n;
		// The password is stored as the hash `EncryptionUtil` makes, so the log-in below with
		// "staff1234" matches it.
		staff.password = new EncryptionUtil("SHA", "staff1234").getResult();
		staff.projectId = "1";
		state.users.add(staff);
		int before = state.contents.size();

		logInTeam();
		ContentRegistActivity regist = open(new Intent(app, ContentRegistActivity.class).putExtra("SHARE_URL", "https://youtu.be/e" + n));
		EditText name = (EditText) regist.findViewById(R.id.bookmark_name_et);
		waitFor(() -> "Youtube".equals(name.getText().toString()) && userChecked(regist));
		name.setText("");
		// An empty name is refused by the screen itself with a toast.
		regist.findViewById(R.id.add_bookmark_bt).performClick();
		assertEquals(app.getString(R.string.share_input_name_dialog_body), ShadowToast.getTextOfLatestToast());
		name.setText("Clip " + n);
		((EditText) regist.findViewById(R.id.bookmark_url_et)).setText("");
		regist.findViewById(R.id.add_bookmark_bt).performClick();
		assertEquals(app.getString(R.string.share_input_bookmark_dialog_body), ShadowToast.getTextOfLatestToast());

		// a new start of the app, logged out, and a staff member logs in
		CommonPrefs.setUserToken("");
		logIn(staff.uname, "staff1234", true);
		ContentRegistActivity notManager = open(new Intent(app, ContentRegistActivity.class).putExtra("SHARE_URL", "https://youtu.be/s" + n));
		EditText staffName = (EditText) notManager.findViewById(R.id.bookmark_name_et);
		waitFor(() -> "Youtube".equals(staffName.getText().toString()) && userChecked(notManager));
		notManager.findViewById(R.id.add_bookmark_bt).performClick();
		// This user may not save contents, and the screen refuses with the manager error.
		assertEquals(app.getString(R.string.error_manager), ShadowToast.getTextOfLatestToast());
		// None of the three refused attempts added a content.
		assertEquals(before, state.contents.size());
	}

	/** The app's process ends with the test: the refresh flags its screens left for each other go with it */
	@After
	public void endProcess() {
		// The refresh flags are static and so outlive every screen; without clearing them here,
		// flags set in one test would reach the next test's screens.
		RefreshFlags.allReset();
		RefreshFlags.contentList = false;
		RefreshFlags.contentDetail = false;
	}

	// --- the screens' parts

	private NewMainActivity logInTeam() {
		NewMainActivity main = logIn("team", "team1234", true);
		// the first log-in of the device also opens the tutorial
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** The list tab of home, opened by its button */
	private View listTab(NewMainActivity main) {
		waitFor(() -> main.findViewById(R.id.go_list_bt) != null);
		main.findViewById(R.id.go_list_bt).performClick();
		// A one-element array lets the lambda keep the fragment it finds.
		Fragment[] tab = new Fragment[1];
		// Waits until a content list fragment is attached and has built its view.
		waitFor(() -> (tab[0] = main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ContentListFragment && f.getView() != null).findFirst().orElse(null)) != null);
		return tab[0].getView();
	}

	private Intent labelList(State.Label label) {
		// The category list is opened by name and by id, with the id as a string.
		return new Intent(app, ContentListActivity.class).putExtra("SEARCH_KIND", "LABEL")
				.putExtra("LABEL", label.label).putExtra("LABEL_ID", String.valueOf(label.id));
	}

	private Intent detail(State.Content content) {
		// The category extra is set to null explicitly, so the detail is opened without one.
		return new Intent(app, ContentDetailActivity.class).putExtra("ID", String.valueOf(content.id)).putExtra("LABEL", (String) null);
	}

	private Intent relation(State.Content content, String plateUrl) {
		return new Intent(app, RelationActivity.class).putExtra("PLATE_URL", plateUrl).putExtra("CONTENT_ID", String.valueOf(content.id));
	}

	/** A tag touched: the system hands it to the screen in front through its foreground dispatch */
	private static Intent touched(NfcAdapter nfc, String url) {
		// The foreground dispatch's pending intent holds the intent the system would send; it must
		// name GetUri.
		Intent dispatch = shadowOf(shadowOf(nfc).getIntent()).getSavedIntent();
		assertEquals(GetUri.class.getName(), dispatch.getComponent().getClassName());
		// A copy of that intent gets the NDEF action, a message with one URI record, and a 4-byte
		// tag id.
		return new Intent(dispatch).setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createUri(url))})
				.putExtra(NfcAdapter.EXTRA_ID, new byte[] {4, 0x1a, 0x2b, 0x3c});
	}

	/** The text the camera read, as the reader's detector hands it over (the camera itself is tested in PlateReadJobsTest) */
	private static void scan(ReadQrLight reader, String code) throws Exception {
		// `codeResult` is private, so it is reached by reflection; `invoke` wraps any exception it
		// throws.
		Method codeResult = ReadQrLight.class.getDeclaredMethod("codeResult", String.class);
		codeResult.setAccessible(true);
		codeResult.invoke(reader, code);
	}

	/** The plate link that screen started: linked on the server, and its success shown until it closes */
	private void linked(Activity screen, State.Plate plate, State.Content content) {
		RelationActivity relation = nextScreen();
		// The link screen finishes itself after showing its success.
		waitFor(() -> relation.isFinishing());
		// The plate's record now points at the content.
		assertEquals(content.id, plate.bookmarkId);
		// 20000 is the value the link screen hands back on success.
		assertEquals(20000, shadowOf(relation).getResultIntent().getIntExtra("RESULT", 0));
		// The finished link screen's result goes back to the screen that started it.
		back(screen, relation);
	}

	/** A link the server refuses: its message and code shown, and "failed" handed back once closed */
	private void refused(State.Content content, String plateUrl, int message, String code) {
		RelationActivity relation = open(relation(content, plateUrl));
		// The message is the error text, a line break, then the error code string filled with the
		// server's code.
		String expected = app.getString(message) + "\n" + app.getString(R.string.error_code, code);
		waitFor(() -> message().equals(expected));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		// 30000 is the value handed back when the link failed.
		assertEquals(30000, shadowOf(relation).getResultIntent().getIntExtra("RESULT", 0));
	}

	/** The account's rights read again by the share screen */
	private static boolean userChecked(ContentRegistActivity regist) {
		// The share screen hides its empty view once the user's rights are read.
		return regist.findViewById(android.R.id.empty).getVisibility() == View.GONE;
	}

	/** The detail with all it asks for come back */
	private static boolean loaded(ContentDetailActivity detail) {
		View counts = detail.findViewById(R.id.total_count_tv);
		// The detail is loaded when its counts show and its empty view is gone; the count view may
		// not exist yet, hence the null check.
		return counts != null && counts.getVisibility() == View.VISIBLE && detail.findViewById(android.R.id.empty).getVisibility() == View.GONE;
	}

	/** The row's popup, and the choice made in it */
	private void popup(ContentListActivity list, String row, String choice) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The row view is built from the adapter and its link button opens a popup.
		lv.getAdapter().getView(rows(lv).indexOf(row), null, lv).findViewById(R.id.link_plate_ib).performClick();
		// The popup is its own window, not part of the activity, so every root view is searched
		// for a list holding the choice.
		for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = android.view.WindowManagerGlobal.getInstance().getRootView(name);
			for (View view : views(root)) {
				if (view instanceof ListView && rows((ListView) view).contains(choice)) {
					shadowOf((ListView) view).performItemClick(rows((ListView) view).indexOf(choice));
					return;
				}
			}
		}
		// No window held a list with that choice.
		throw new AssertionError("no popup with " + choice);
	}

	/** A long press on a row, and the dialog it opens */
	private Dialog longClick(Activity screen, String row) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		int position = rows(list).indexOf(row);
		// The listener is called directly with a null view, and the position also serves as the
		// row id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth first, each view before its children; a plain view gives a list of itself alone.
	 */
	private static List<View> views(View view) {
		List<View> views = new ArrayList<>();
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	/** The texts of a list's rows as shown: a category's, a content's or a plate's name, or a menu choice */
	private static List<String> rows(Object screen) {
		// Takes a ListView itself or a screen or view that holds one under the list id.
		ListView list = (ListView) (screen instanceof ListView ? screen : find(screen, android.R.id.list));
		List<String> rows = new ArrayList<>();
		// A list without an adapter yet gives no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.label_tv);
			TextView name = (TextView) row.findViewById(R.id.name_tv);
			// A visible category name is preferred, then a name view, then the first shown text; a
			// row with no text gives "".
			rows.add(label != null && label.getVisibility() == View.VISIBLE ? String.valueOf(label.getText())
					: name != null ? String.valueOf(name.getText()) : texts(row).isEmpty() ? "" : texts(row).get(0));
		}
		return rows;
	}

	private static void click(Object screen, String row) {
		ListView list = (ListView) find(screen, android.R.id.list);
		// The row's text is the failure message, so a missing row is named in the error.
		assertTrue(row, rows(list).contains(row));
		shadowOf(list).performItemClick(rows(list).indexOf(row));
	}

	private static String text(Object screen, int id) {
		return String.valueOf(((TextView) find(screen, id)).getText());
	}

	/** A view of a screen, or of a part of one */
	private static View find(Object screen, int id) {
		// Screens are activities; parts of screens, such as a fragment's view or a dialog's list,
		// are views.
		return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	/** The shown texts under a view, in order */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (View v : views(view)) {
			// A text counts only when it and every parent up to the given view are visible.
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE && isShownIn(v, view)) {
				texts.add(String.valueOf(((TextView) v).getText()));
			}
		}
		return texts;
	}

	private static boolean isShownIn(View v, View root) {
		// Walks up the parents until the given root, or until a parent is not a view; the root's
		// own visibility is not checked.
		for (View p = v; p != root && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** The message of the dialog shown last, "" when none shows */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// "" when no dialog was shown, when it is closed, or when it has no body text view.
		View body = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.d_body_tv);
		return body == null ? "" : String.valueOf(((TextView) body).getText());
	}

	// --- what the team account has on the server

	private static String fresh() {
		// The nanosecond clock modulo one billion in base 36: 123456789 gives "21i3v9", at most 6
		// characters.
		return Long.toString(System.nanoTime() % 1000000000L, 36);
	}

	private static State.User team() {
		// `get()` throws when `state` holds no "team" user.
		return state.users.stream().filter(u -> "team".equals(u.uname)).findFirst().get();
	}

	private static long teamContents() {
		// Counts every content the team owns, across all categories and tests, as the count views
		// do.
		return state.contents.stream().filter(c -> c.userId == team().id).count();
	}

	private static State.Label label(String name, int parent) {
		State.Label label = new State.Label();
		// One counter numbers labels, contents, plates and users alike, so no two records share an
		// id.
		label.id = ++state.lastId;
		label.userId = team().id;
		label.type = 2;
		label.pid = parent;
		label.label = name;
		// Sorting by id keeps categories in the order they are made.
		label.sort = label.id;
		state.labels.add(label);
		return label;
	}

	private static State.Content content(String name, int labelId) {
		State.Content content = new State.Content();
		content.id = ++state.lastId;
		content.userId = team().id;
		content.name = name;
		content.cdate = System.currentTimeMillis();
		State.Link link = new State.Link();
		link.subType = "0";
		// The content's id in the URL gives each content a different link.
		link.url = "https://www.example.com/" + content.id;
		content.links.add(link);
		// 0 leaves the content without a category.
		if (labelId > 0) {
			content.labelIds.add(labelId);
		}
		state.contents.add(content);
		return content;
	}

	private static State.Plate plate(String name) {
		State.Plate plate = new State.Plate();
		plate.id = ++state.lastId;
		// Plate id 5 gives the tag "SP.10001.1900005".
		plate.tag = "SP.10001." + (1900000 + plate.id);
		plate.name = name;
		plate.userId = team().id;
		plate.cdate = System.currentTimeMillis();
		// The plate is activated when made and stays valid for 365 days: 365L keeps the product in
		// long, 31,536,000,000 ms, which an int could not hold.
		plate.activateDate = plate.cdate;
		plate.limitDate = plate.cdate + 365L * 24 * 3600 * 1000;
		state.plates.add(plate);
		return plate;
	}

	private File picture(String n) throws Exception {
		File png = new File(app.getCacheDir(), "photo" + n + ".png");
		// A 40 by 30 red bitmap is enough for the upload; PNG is lossless, so the quality of 100
		// is ignored.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
