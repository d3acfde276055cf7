/*
 * Runs the static `Dao` methods on Robolectric's database, one test per kind of record. The tests
 * cover plates as `Tag` rows, bookmarks with their labels, a label failure that undoes its
 * bookmark, and URL links on a plate. The row helpers at the end fill the fields the tests rely
 * on.
 */
package jp.co.fenrator.smartplate.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Label;
import jp.co.fenrator.smartplate.database.model.Links;
import jp.co.fenrator.smartplate.database.model.Tag;

/**
 * Dao storing, finding, updating and deleting through the ORM replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Test
	public void plates() {
		TagData data = new Gson().fromJson("{\"id\":5,\"tag\":\" AB.12345.1234567 \",\"name\":\"Door\",\"bookmark_id\":0,\"available\":1,\"cdate\":\"Tue, 05 Mar 2024 13:04:05 +0000\"}", TagData.class);
		assertTrue(Dao.insert_TAG_normal(data) > 0);
		Tag tag = Dao.selectTagList("12345", -1, 0).get(0);
		assertEquals("AB.12345.1234567", tag.tag);
		// The saved row gets `tag_id` 5, so the lookups and the delete below can use 5.
		tag.tag_id = 5;
		tag.save();
		// the same plate again is found and only relinked
		Dao.insert_TAG_normal(new Gson().fromJson("{\"tag\":\"AB.12345.1234567\",\"bookmark_id\":9}", TagData.class));
		assertEquals(1, Dao.selectTagList().size());
		assertEquals(9, Dao.selectTagDetail("5", null).bookmark_id);

		Dao.updateTagName(5, "Gate");
		assertEquals("Gate", Dao.selectTagName("AB.12345.1234567", "?"));
		assertEquals(5, Dao.tagExistCheck("AB.12345.1234567"));

		Dao.deleteTag(5);
		assertNull(Dao.selectTagDetail("5", null));
		assertEquals("?", Dao.selectTagName("AB.12345.1234567", "?"));
	}

	@Test
	public void contentsWithLabels() {
		assertEquals(1, Dao.addBookmark(Arrays.asList(label(7, "Shop"), label(7, "Food")), bookmark(7, "http://a.example/")));
		// Inserted as Shop then Food, the labels come back as Food then Shop.
		assertEquals(Arrays.asList("Food", "Shop"), Dao.selectLabelList_bookmark(Dao.TYPE_BOOKMARK, 7));

		Bookmark edited = bookmark(7, "http://b.example/");
		edited.name = "B";
		// The update replaces the labels rather than adding to them: only "News" remains.
		assertEquals(1, Dao.updateBookmark(Collections.singletonList(label(7, "News")), edited));
		assertEquals("http://b.example/", Dao.selectCustom_ID(7).url);
		assertEquals(Collections.singletonList("News"), Dao.selectLabelList_bookmark(Dao.TYPE_BOOKMARK, 7));

		Dao.deleteBookmark(7);
		assertEquals(0, Dao.selectBookmarkList_ALL().size());
		// Deleting the bookmark also removes its labels.
		assertEquals(0, Dao.selectLabelList_ALL().size());
	}

	@Test
	public void aFailedLabelRollsTheContentBack() {
		Label broken = label(8, "Shop");
		// A null `cdate` makes the label fail, so `addBookmark` returns -1 and no bookmark is left
		// behind.
		broken.cdate = null;
		assertEquals(-1, Dao.addBookmark(Collections.singletonList(broken), bookmark(8, "http://a.example/")));
		assertEquals(0, Dao.selectBookmarkList_ALL().size());
	}

	@Test
	public void links() {
		Tag tag = new Tag();
		tag.tag_id = 3;
		tag.tag = "AB.12345.0000003";
		tag.available = 1;
		tag.cdate = "now";
		tag.save();

		Dao.linkUrl(3, 1, new String[] { "http://a/", "http://i/", "http://o/" }, null, null);
		List<Links> links = Dao.selectLinkUrls(3, 1);
		assertEquals(3, links.size());
		// The third of the three URLs carries `sub_type` 2.
		assertEquals(2, links.get(2).sub_type);

		// linking again replaces the old links
		Dao.linkUrl(3, 0, new String[] { "http://one/" }, null, null);
		assertEquals(1, Dao.selectLinkUrls(3).size());

		Dao.unlinkUrl(3);
		assertEquals(0, Dao.selectLinksList_ALL().size());
		// Unlinking also sets the plate's type back to 0.
		assertEquals(0, Dao.selectTagDetail("3", null).type);
	}

	private static Bookmark bookmark(int id, String url) {
		Bookmark b = new Bookmark();
		b.bookmark_id = id;
		b.url = url;
		b.image = "";
		b.cdate = "now";
		return b;
	}

	private static Label label(int linkId, String text) {
		Label l = new Label();
		l.label_id = 1;
		l.link_id = linkId;
		l.label = text;
		l.type = Dao.TYPE_BOOKMARK;
		l.cdate = "now";
		return l;
	}
}
