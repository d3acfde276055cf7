package jp.co.fenrator.smartplate.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.common.Util;
import standin.server.State;

/**
 * ApiTag, ApiBookmark and ApiLabel, called as the plate, content and category screens call them,
 * against the server stand-in (seed: the cloud user team owns plates 1-4, 5 and 6 are free, 7's
 * term has ended).
 */
public class PlateContentLabelTest extends StandInApiTest {

	/** tag/TagActivateActivity.existCheck */
	private CustomData check(State.Plate plate, String uid) throws Exception {
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagActivateCheck(Util.getTagUrl(plate.tag), uid);
		return (CustomData) call(new ApiTag(context, 270, this, 270, params));
	}

	/** common/RelationActivity.activate: the PLATE_UID extra carries the activation code */
	private int activate(State.Plate plate, String code) throws Exception {
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagActivate(code, Util.getTagUrl(plate.tag), "", code, "");
		return ((CustomData) call(new ApiTag(context, 220, this, 220, params))).status.getCode();
	}

	/** common/RelationActivity.relationPre, tag/TagCopyActivity: a content linked to a plate read */
	private int link(String contentId, String tagUrl) throws Exception {
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataBookmarkPut(contentId, "", "", "", tagUrl, "", "");
		return ((BookmarkPutData) call(new ApiBookmark(context, 320, this, 320, params))).status.getCode();
	}

	/** common/CategoryListActivity: a label of contents (type 2) */
	private int addLabel(String parentId, String name) throws Exception {
		ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
		params.setDataLabelAdd(parentId, name, "2");
		return ((LabelAddData) call(new ApiLabel(context, 400, this, 400, params))).status.getCode();
	}

	/** bookmark/ContentListFragment, common/CategoryList2Activity */
	private ContentListData contents(String label, String offset, String number) throws Exception {
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataContentListGet(label, "", offset, number, "id", "descend");
		return (ContentListData) call(new ApiBookmark(context, 340, this, 340, params));
	}

	/** The seeded app user; forced, as a test before may have left it logged in on another device id */
	private void demo() throws Exception {
		assertEquals(0, login("demo", "demo1234", "1").status.getCode());
	}

	@Test
	public void plates() throws Exception {
		loginCloud("team", "team1234");
		State.Plate free = state.plates.get(4);
		State.Plate expired = state.plates.get(6);
		// 0 free: the activation code comes with the plate's NFC UID; 1 the user's own
		CustomData check = check(free, free.uid);
		assertEquals(0, check.status.getActivate());
		assertEquals(free.acode, check.status.activation_code);
		assertEquals(1, check(state.plates.get(0), "").status.getActivate());

		// 11 wrong code, 12 term ended, 0 the plate is the user's
		assertEquals(11, activate(free, "00000000"));
		assertEquals(12, activate(expired, expired.acode));
		assertEquals(0, activate(free, free.acode));
		assertEquals(state.users.get(0).id, free.userId);

		// tag/TagListFragment: pages until the total, which agrees with the count (233)
		TagListData count = (TagListData) call(new ApiTag(context, 233, this, 233, null));
		assertEquals(5, count.all);
		List<Integer> ids = new ArrayList<>();
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		while (ids.size() < count.total) {
			params.setDataTagListGet("0", "", String.valueOf(ids.size()), "2", "id", "ascend");
			TagListData page = (TagListData) call(new ApiTag(context, 231, this, 231, params));
			assertEquals(count.total, page.total);
			assertFalse(page.tags.isEmpty());
			page.tags.forEach(tag -> ids.add(tag.id));
		}
		assertEquals(Arrays.asList(state.plates.get(0).id, state.plates.get(1).id, state.plates.get(2).id,
				state.plates.get(3).id, free.id), ids);

		// 2: another account's plate, with the owner's login name to match against saved accounts
		demo();
		check = check(free, "");
		assertEquals(2, check.status.getActivate());
		assertEquals("team", check.user.get(0).login_name);
	}

	@Test
	public void contents() throws Exception {
		loginCloud("team", "team1234");
		// bookmark/ContentRegisterUpdateConfirmActivity: a new single-URL content without a code
		ApiParams apiParams = new ApiParams(context, 370, 370);
		ApiParams.ContentParamObj obj = apiParams.new ContentParamObj();
		obj.name = "Menu";
		obj.type = "0";
		obj.urls = new String[] { "https://menu.example/" };
		obj.code = "0";
		obj.coopFlg = "0";
		apiParams.setContentParamObj(obj);
		CustomData saved = (CustomData) call(new ApiBookmark(this, apiParams));
		assertEquals(0, saved.status.getCode());

		// linked to the user's plate; 3 a plate not activated, 305 no such plate
		String id = String.valueOf(saved.new_id);
		assertEquals(0, link(id, Util.getTagUrl(state.plates.get(1).tag)));
		assertEquals(saved.new_id, state.plates.get(1).bookmarkId);
		assertEquals(3, link(id, Util.getTagUrl(state.plates.get(5).tag)));
		assertEquals(305, link(id, Util.getTagUrl("SP.10001.1999999")));

		// pages of one until the total, which agrees with the count (341)
		ContentListData count = (ContentListData) call(new ApiBookmark(context, 341, this, 341, null));
		assertEquals(2, count.all);
		List<Integer> ids = new ArrayList<>();
		while (ids.size() < count.total_number) {
			ContentListData page = contents("", String.valueOf(ids.size()), "1");
			assertEquals(count.total_number, page.total_number);
			ids.add(page.contents.get(0).id);
		}
		assertEquals(Arrays.asList(saved.new_id, state.contents.get(0).id), ids);

		// 2: another account's plate
		demo();
		assertEquals(2, link("", Util.getTagUrl(state.plates.get(0).tag)));
	}

	@Test
	public void labels() throws Exception {
		loginCloud("team", "team1234");
		// 4: the name exists under that parent
		assertEquals(0, addLabel("0", "Shops"));
		assertEquals(4, addLabel("0", "Shops"));

		// common/CategoryList2Activity: the labels of a level come with its list; items put into one
		String shops = String.valueOf(contents("0", "0", "6").labels.get(0).id);
		ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
		params.setDataBatchUpdate(shops, String.valueOf(state.contents.get(0).id));
		assertEquals(0, ((LabelAddData) call(new ApiLabel(context, 430, this, 430, params))).status.getCode());
		ContentListData inShops = contents(shops, "0", "6");
		assertEquals(1, inShops.total_number);
		assertEquals("Welcome page", inShops.contents.get(0).name);

		// renamed
		params.setDataLabelEdit(shops, "Stores", "2");
		assertEquals(0, ((LabelAddData) call(new ApiLabel(context, 420, this, 420, params))).status.getCode());
		assertEquals("Stores", contents("0", "0", "6").labels.get(0).label);
	}
}
