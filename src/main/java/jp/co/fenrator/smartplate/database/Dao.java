/*
 * Static data-access helpers over an ActiveAndroid SQLite store. The store holds bookmarks with
 * their labels, tags (plates) with their links, banners, purchases and downloaded analytics
 * counts. Most writes wrap their steps in ActiveAndroid.beginTransaction, setTransactionSuccessful
 * and endTransaction. An exception, or a -1 save result turned into one, therefore leaves the
 * transaction unmarked, and its changes are rolled back when endTransaction runs in finally. Reads
 * build Select queries and return a list, the first matching row, or a fallback such as null, "",
 * 0 or a fresh object. Tags point at bookmarks through Tag.bookmark_id and at links through
 * Links.tag_id, and labels point at bookmarks through Label.link_id plus type TYPE_BOOKMARK.
 */
package jp.co.fenrator.smartplate.database;

import android.content.Context;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.base.model.TagSyncData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.database.model.AnalyticsMain;
import jp.co.fenrator.smartplate.database.model.AnalyticsSub;
import jp.co.fenrator.smartplate.database.model.Banner;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Label;
import jp.co.fenrator.smartplate.database.model.Links;
import jp.co.fenrator.smartplate.database.model.Purchase;
import jp.co.fenrator.smartplate.database.model.Tag;

/**
 * Plateデータ管理用クラス
 *
 */
@SuppressWarnings("unchecked")
public class Dao {

    /**
     * Table names in a form that can be pasted straight into raw SQL, such as the "select count(*)
     * from " + table text built by getItemCount.
     */
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_LABEL = "label";
    public static final String TABLE_LINKS= "links";
    public static final String TABLE_TAG = "tag";
    public static final String TABLE_ANALYTICS_MAIN = "analytics_main";

    /**
     * Sort keywords are padded with spaces on both sides so they can be concatenated after a
     * column name; for example, selectAnalyticsMain prepends "total " and gets "total  desc ",
     * which SQLite reads as a descending sort on total.
     */
    public static final String ASC = " asc ";
    public static final String DESC = " desc ";




    /**
     * 購入データの送信状態
     */
    public static int PURCHASE_DATA_ALL = 0;
    /**
     * PURCHASE_DATA_SENT and PURCHASE_DATA_UNSENT are compared with Purchase.send_flg, and
     * updatePurchaseSendState writes PURCHASE_DATA_SENT; PURCHASE_DATA_ALL only acts as the
     * no-filter choice in selectPurchaseInfo.
     */
    public static int PURCHASE_DATA_SENT = 1;
    public static int PURCHASE_DATA_UNSENT = 2;

    /**
     * データタイプ
     */
    public static final String TYPE_BOOKMARK = "BookmarkModel";
    public static final String TYPE_TAG = "TagModel";

    /**
     * Bookmarkデータ登録
     */
    public static long insert(int bookmark_id, String name, String url, String cdate) {
        // There is no catch, so an exception from save propagates to the caller after finally ends
        // the transaction without marking it successful. The method returns save()'s value, which
        // for an ActiveAndroid model is the row id.
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {

            Bookmark bookmarkobj = new Bookmark();
            bookmarkobj.bookmark_id = bookmark_id;
            bookmarkobj.name = name;
            bookmarkobj.url = url;
            bookmarkobj.cdate = cdate;
            // Writes in this class stamp last_update with Util.getDbSortableDate(); queries such
            // as selectBookmarkList_ALL_limit and selectTagList(0) order by this column.
            bookmarkobj.last_update = Util.getDbSortableDate();

            ret = bookmarkobj.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * Bookmarkデータ取得
     */
    public static Bookmark selectCustom_ID(int id) {
        // Looks up by the app-level bookmark_id column, not ActiveAndroid's row Id. When nothing
        // matches, a new unsaved Bookmark is returned, so the result is never null and callers
        // must inspect its fields to tell a miss from a hit.
        List<Bookmark> bk = new Select()
                .from(Bookmark.class)
                .where("bookmark_id = ? ", id)
                .execute();

        Bookmark bookmark;

        if (bk == null || bk.size() == 0) {
            bookmark = new Bookmark();
        } else {
            bookmark = bk.get(0);
        }
        return bookmark;
    }

    /**
     * タグ・ラベルを受け取って登録する
     *
     * @param tag
     * @param bookmark_id
     * @return
     */
    public static long insert_ADD_TAG(String tag, int bookmark_id, String cdate) {
        // The lookup and a new row both use the trimmed tag, so " abc" finds the stored "abc".
        List<Tag> bk = new Select()
                .from(Tag.class)
                .where("tag = ? ", TextUtil.stringIsNullOrBlank(tag) ? tag : tag.trim())
                .execute();

        // The lookup runs before the transaction starts. Inside it, an existing Tag row is reused
        // and only its bookmark_id changes, while a new row gets available = 1 and the given
        // cdate. Any exception returns -1, and the finally block then ends the unmarked
        // transaction so the write is rolled back.
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {
            Tag tg = new Tag();
            if (bk == null || bk.size() == 0) {
                String t = tag;
                if (!TextUtil.stringIsNullOrBlank(t))
                    t = t.trim();
                tg.tag = t;
                tg.available = 1;
                tg.cdate = cdate;
                tg.last_update = Util.getDbSortableDate();
            } else {
                tg = bk.get(0);
            }
            // Set in both branches, so re-binding an existing tag to another bookmark keeps its
            // stored name, availability and last_update.
            tg.bookmark_id = bookmark_id;
            ret = tg.save();
            ActiveAndroid.setTransactionSuccessful();
        } catch(Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }


    /**
     * タグを登録する
     *
     * @param bm
     * @return
     */
    public static long insert_TAG_normal(TagData bm) {
        // Same find-or-create flow as insert_ADD_TAG, but a new row copies name, bookmark_id,
        // available and cdate from the TagData. For an existing tag only bookmark_id is taken from
        // bm, so a different name in bm is ignored when the trimmed tag is already stored.
        List<Tag> bk = new Select()
                .from(Tag.class)
                .where("tag = ? ", TextUtil.stringIsNullOrBlank(bm.getTag()) ? bm.getTag() : bm.getTag().trim())
                .execute();

        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {
            Tag tg = new Tag();
            if (bk == null || bk.size() == 0) {
                String t = bm.getTag();
                if (!TextUtil.stringIsNullOrBlank(t))
                    t = t.trim();
                tg.tag = t;
                tg.name = bm.getName();
                tg.bookmark_id = bm.getBookmarkId();
                tg.available = bm.getAvailable();
                tg.cdate = bm.getCdate();
                tg.last_update = Util.getDbSortableDate();
            } else {
                tg = bk.get(0);
                tg.bookmark_id = bm.getBookmarkId();
            }
            ret = tg.save();
            ActiveAndroid.setTransactionSuccessful();
        } catch(Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * Bookmark、タグ全データ削除
     */
    public static void delete_ALL() {
        // Clears bookmarks, tags, labels, links, banners and purchases in one transaction; the
        // analytics tables are not touched. An exception is caught without a return value, so the
        // caller gets no signal. Because setTransactionSuccessful is then skipped, all deletes in
        // the batch are rolled back together.
        ActiveAndroid.beginTransaction();
        try {
            //@formatter:off
            new Delete().from(Bookmark.class).execute();
            new Delete().from(Tag.class).execute();
            new Delete().from(Label.class).execute();
            new Delete().from(Links.class).execute();
            new Delete().from(Banner.class).execute();
            new Delete().from(Purchase.class).execute();
            //@formatter:on
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 指定IDのBookmarkを再保存する
     */
    public static long updateServerBookmarkId(int id, String url) {

        // Matches ActiveAndroid's own row id column "id", unlike the bookmark_id lookups
        // elsewhere, and saves the found row again without changing it. Returns the save result, 0
        // when no row has that id, and -1 on an exception.
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {
            List<Bookmark> bkList = new Select()
                    .from(Bookmark.class)
                    .where("id = ? ", id)
                    .execute();

            if (bkList != null && bkList.size() != 0) {
                Bookmark bookmark = bkList.get(0);
                ret = bookmark.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    // --------------------------------------------------------------------------------------------
    // タグテーブルControl
    // --------------------------------------------------------------------------------------------

    /**
     * タグ一覧を取得
     */
    public static List<Tag> selectTagList(String search, int visible, int sortType) {
        List<Tag> bookmarks = new ArrayList<>();

        // Sort codes map through getSortText: 0 gives tag_id DESC, 1 tag_id ASC, 3 name DESC and 4
        // name ASC. Any other code gives an empty order string.
        String key_sort = getSortText(sortType);

        // A non-blank search matches by substring. With visible >= 0 it checks tag, name and
        // tag_id and also filters on visible. With a negative visible the visibility filter is
        // dropped and only the tag column is checked. For example, search "12" with visible 0
        // returns visible = 0 tags whose tag_id is 120 or whose name contains "12".
        if (!TextUtil.stringIsNullOrBlank(search)) {
            if (visible >= 0) {
                bookmarks = new Select().distinct()
                        .from(Tag.class)
                        .where("(tag like ? or name like ? or tag_id like ? ) and visible = ?", "%" + search + "%", "%" + search + "%", "%" + search + "%", visible)
                        .orderBy(key_sort)
                        .execute();
            } else {
                bookmarks = new Select().from(Tag.class)
                        .where("tag like ? ", "%" + search + "%")
                        .orderBy(key_sort)
                        .execute();
            }
        } else {
            // For a blank search, visible >= 0 selects only rows with that visible value, while a
            // negative visible returns every tag; both use the requested order.
            if (visible >= 0) {
                bookmarks = new Select().from(Tag.class)
                        .where("visible = ?", visible)
                        .orderBy(key_sort)
                        .execute();
            } else {
                bookmarks = new Select().from(Tag.class)
                        .orderBy(key_sort)
                        .execute();
            }
        }
        return bookmarks;
    }

    /**
     * タグ一覧を取得
     */
    public static List<Tag> selectTagList(int social_id) {
        List<Tag> bookmarks = new ArrayList<>();

        // A non-zero social_id returns the tags bound to that bookmark_id, with the newest
        // ActiveAndroid row first. Zero instead returns at most five tags with visible = 0, most
        // recently updated first.
        if (social_id != 0) {
            bookmarks = new Select().from(Tag.class)
                    .where("bookmark_id = ? ", social_id)
                    .orderBy("Id DESC")
                    .execute();
        } else {
            bookmarks = new Select().from(Tag.class)
                    .where("visible = 0 ")
                    .orderBy("last_update DESC")
                    .limit(5)
                    .execute();
        }
        return bookmarks;
    }

    /**
     * タグ一覧を全て取得
     */
    public static List<Tag> selectTagList() {
        // Unfiltered and unordered; syncPlates takes this list as its snapshot of the local tags.
        List<Tag> bookmarks = new Select()
                .from(Tag.class)
                .execute();
        return bookmarks;
    }

    /**
     * タグ詳細情報を取得
     */
    public static Tag selectTagDetail(String tag_id, String tag_name) {
        List<Tag> bookmarks = new ArrayList<>();

        // A non-blank tag_name takes priority and matches by substring, so "ab" can hit "xaby",
        // and the first of several hits is returned. Otherwise tag_id must be a decimal integer
        // string, because Integer.parseInt throws NumberFormatException for values such as "" or
        // "12a". Returns null when nothing matches.
        if (!TextUtil.stringIsNullOrBlank(tag_name)) {
            bookmarks = new Select().from(Tag.class)
                    .where("tag like ? ", "%" + tag_name + "%")
                    .execute();
        } else {
            bookmarks = new Select().from(Tag.class)
                    .where("tag_id = ? ", Integer.parseInt(tag_id))
                    .execute();
        }

        Tag bookmark;
        if (bookmarks == null || bookmarks.size() == 0)
            bookmark = null;
        else
            bookmark = bookmarks.get(0);
        return bookmark;
    }

    /**
     * Tag名を取得
     */
    public static String selectTagName(String tag) {
        // Substring match on the tag column, returning the first hit's name or "" when nothing
        // matches. The two-argument overload further down matches tag exactly and lets the caller
        // choose the value returned on a miss.
        List<Tag> bookmarks = new Select()
                .from(Tag.class)
                .where("tag like ? ", "%" + tag + "%")
                .execute();

        if (bookmarks == null || bookmarks.size() == 0)
            return "";
        return bookmarks.get(0).name;
    }

    /**
     * Tag名を更新
     */
    public static long updateTagName(int tag_id, String name) {
        // Finds the tag by tag_id and sets its name and last_update. Returns save()'s row id, 0
        // when no tag has that id, and -1 if an exception rolls the transaction back.
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {
            List<Tag> tagList = new Select()
                    .from(Tag.class)
                    .where("tag_id = ? ", tag_id)
                    .execute();

            if (tagList != null && tagList.size() != 0) {
                Tag tag = tagList.get(0);
                tag.name = name;
                tag.last_update = Util.getDbSortableDate();
                ret = tag.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * タグの状態を更新
     */
    public static long updateTagAvailable(int tag_id, int available) {
        // Same flow as updateTagName but writes available; the -1L and 0 return values carry the
        // same meanings.
        ActiveAndroid.beginTransaction();
        long ret = 0L;

        try {
            List<Tag> tagList = new Select()
                    .from(Tag.class)
                    .where("tag_id = ? ", tag_id)
                    .execute();

            if (tagList != null && tagList.size() != 0) {
                Tag tag = tagList.get(0);
                tag.available = available;
                tag.last_update = Util.getDbSortableDate();
                ret = tag.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1L;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * タグの状態を更新
     */
    public static long updateTagBookmarkUrl(int tag_id, String url) {
        // Points the tag at a plain URL. bookmark_id is reset to 0 alongside the new link_url, the
        // same reset that linkUrl performs. Returns 0 when no tag has tag_id.
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {

            List<Tag> tagList = new Select()
                    .from(Tag.class)
                    .where("tag_id = ? ", tag_id)
                    .execute();

            if (tagList != null && tagList.size() != 0) {
                Tag tag = tagList.get(0);
                tag.bookmark_id = 0;
                tag.link_url = url;
                tag.last_update = Util.getDbSortableDate();
                ret = tag.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    // --------------------------------------------------------------------------------------------
    // Links Table Control
    // --------------------------------------------------------------------------------------------

    /**
     * リンクを紐付ける
     */
    public static long linkUrl(int tag_id, int type, String[] urls, String[] icons, String[] names) {
        // Replaces all links of a tag in one transaction. Existing Links rows are deleted and the
        // tag's link_url is cleared, then new rows are added according to type, and finally the
        // tag's type is recorded and its bookmark_id reset to 0. Any exception, including the
        // explicit throws after a -1 save, returns -1 and also rolls back the deletion, so the old
        // links survive. Success returns the tag save's row id, or 0 if no tag has tag_id.
        ActiveAndroid.beginTransaction();
        long ret = 0L;

        try {
            // 既存のリンクを削除
            {
                new Delete().from(Links.class)
                        .where("tag_id = ?", tag_id)
                        .execute();

                List<Tag> tagLst = new Select().from(Tag.class)
                        .where("tag_id = ? ", tag_id)
                        .execute();

                // タグのリンクURLを空にする
                if (tagLst != null && tagLst.size() == 1) {
                    Tag tag = tagLst.get(0);
                    tag.link_url = "";
                    tag.last_update = Util.getDbSortableDate();
                    tag.save();
                }
            }

            // type 0: URLを1件登録
            if (type == 0) {
                {
                    Links links0 = new Links();
                    links0.tag_id = tag_id;
                    links0.url = urls[0];
                    links0.type = type;
                    links0.sub_type = 0;
                    links0.cdate = Util.getTimeStamp();
                    // 保存に失敗した場合。
                    if (links0.save() == -1) {
                        throw new Exception();
                    }
                }
            }

            // type 1: URLを3件登録
            else if (type == 1) {
                {
                    Links links0 = new Links();
                    links0.tag_id = tag_id;
                    links0.url = urls[0];
                    links0.type = type;
                    links0.sub_type = 0;
                    links0.cdate = Util.getTimeStamp();
                    // 保存に失敗した場合。
                    if (links0.save() == -1) {
                        throw new Exception();
                    }
                }

                {
                    Links links1 = new Links();
                    links1.tag_id = tag_id;
                    links1.url = urls[1];
                    links1.type = type;
                    links1.sub_type = 1;
                    links1.cdate = Util.getTimeStamp();
                    // 保存に失敗した場合。
                    if (links1.save() == -1) {
                        throw new Exception();
                    }
                }

                {
                    Links links2 = new Links();
                    links2.tag_id = tag_id;
                    links2.url = urls[2];
                    links2.type = type;
                    links2.sub_type = 2;
                    links2.cdate = Util.getTimeStamp();
                    // 保存に失敗した場合。
                    if (links2.save() == -1) {
                        throw new Exception();
                    }
                }
            }

            // type 2: アイコン・名前付きで入力済みのURLを登録
            else if (type == 2) {
                // Type 2 reads icons[i] and names[i] alongside urls[i], so icons and names must be
                // at least as long as urls. Blank URLs are skipped but keep their position; for
                // example, urls {"a", "", "c"} yields rows with sub_type 0 and 2. Indexes 0 to 7
                // set sub_type to the index, and from index 8 on sub_type is not assigned here.
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    String icon = icons[i];
                    String name = names[i];
                    if (!TextUtil.stringIsNullOrBlank(url)) {

                        //@formatter:off
                        Links links = new Links();
                        links.tag_id = tag_id;
                        links.url = url;
                        links.icon = icon;
                        links.name = name;
                        links.type = type;
                        if (i == 0) {
                            links.sub_type = 0;
                        } else if (i == 1) {
                            links.sub_type = 1;
                        } else if (i == 2) {
                            links.sub_type = 2;
                        } else if (i == 3) {
                            links.sub_type = 3;
                        } else if (i == 4) {
                            links.sub_type = 4;
                        } else if (i == 5) {
                            links.sub_type = 5;
                        } else if (i == 6) {
                            links.sub_type = 6;
                        } else if (i == 7) {
                            links.sub_type = 7;
                        }
                        links.cdate = Util.getTimeStamp();
                        links.save();
                        //@formatter:on
                    }
                }
            }

            // type 5: 入力済みのURLを登録
            else if (type == 5) {
                // Type 5 follows the type 2 rules without icons or names: each non-blank urls[i]
                // becomes a row whose sub_type is i, for i up to 7.
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    if (!TextUtil.stringIsNullOrBlank(url)) {
                        //@formatter:off
                            Links links = new Links();
                            links.tag_id = tag_id;
                            links.url = url;
                            links.type = type;
                            if (i == 0) {
                                links.sub_type = 0;
                            } else if (i == 1) {
                                links.sub_type = 1;
                            } else if (i == 2) {
                                links.sub_type = 2;
                            } else if (i == 3) {
                                links.sub_type = 3;
                            } else if (i == 4) {
                                links.sub_type = 4;
                            } else if (i == 5) {
                                links.sub_type = 5;
                            } else if (i == 6) {
                                links.sub_type = 6;
                            } else if (i == 7) {
                                links.sub_type = 7;
                            }
                            links.cdate = Util.getTimeStamp();
                            links.save();
                        //@formatter:on
                    }
                }
            }
            // type 6: 入力済みのURLを登録
            else if (type == 6) {
                // Type 6 repeats the type 5 handling but stores type 6. Any other type value, such
                // as 3 or 4, leaves the tag with no links after the delete above, but its type is
                // still written below.
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    if (!TextUtil.stringIsNullOrBlank(url)) {
                        //@formatter:off
                            Links links = new Links();
                            links.tag_id = tag_id;
                            links.url = url;
                            links.type = type;
                            if (i == 0) {
                                links.sub_type = 0;
                            } else if (i == 1) {
                                links.sub_type = 1;
                            } else if (i == 2) {
                                links.sub_type = 2;
                            } else if (i == 3) {
                                links.sub_type = 3;
                            } else if (i == 4) {
                                links.sub_type = 4;
                            } else if (i == 5) {
                                links.sub_type = 5;
                            } else if (i == 6) {
                                links.sub_type = 6;
                            } else if (i == 7) {
                                links.sub_type = 7;
                            }
                            links.cdate = Util.getTimeStamp();
                            links.save();
                        //@formatter:on
                    }
                }
            }

            // The tag row is read again after the inserts to record the link type on it and reset
            // bookmark_id; unlinkUrl later sets type back to 0.
            List<Tag> tagList = new Select()
                    .from(Tag.class)
                    .where("tag_id = ? ", tag_id)
                    .execute();

            if (tagList != null && tagList.size() != 0) {
                Tag tag = tagList.get(0);
                tag.bookmark_id = 0;
                tag.type = type;
                tag.last_update = Util.getDbSortableDate();
                ret = tag.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * タグのVisible状態を更新
     */
    public static long updateTagVisible(String tag_ids, int visible) {
        // tag_ids is placed inside the IN clause as raw SQL, so it must be a comma-separated list
        // such as "3,5,8". ret ends as the row id from the last save, or 0 when no tag matches.
        // last_update is not changed by this method.
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {
            List<Tag> tagList = new Select().from(Tag.class)
                    .where("tag_id IN (" + tag_ids + ")")
                    .execute();

            if (tagList != null && tagList.size() != 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    Tag tag = tagList.get(i);
                    tag.visible = visible;
                    ret = tag.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * 非表示状態(visible = 1)のタグの数を取得
     */
    public static int selectTagInvisibleCount() {
        // Counts hidden tags by loading every Tag with visible = 1 and taking the list size.
        List<Tag> tagList = new Select().from(Tag.class)
                .where("visible = 1")
                .execute();
        return tagList.size();
    }

    // --------------------------------------------------------------------------------------------
    // Label Table Control
    // --------------------------------------------------------------------------------------------

    /**
     * ラベル一覧を全て取得
     */
    public static List<Label> selectLabelList_ALL() {
        List<Label> list = new Select()
                .from(Label.class)
                .execute();
        return list;
    }

    /**
     * リンク一覧を全て取得
     */
    public static List<Links> selectLinksList_ALL() {
        List<Links> list = new Select()
                .from(Links.class)
                .execute();
        return list;
    }

    /**
     * ラベル一覧を重複を除いて取得
     */
    public static List<String> selectLabelList(String type, boolean isHighlight) {
        // distinct applies to whole Label rows, so the same label text can come back several
        // times; the HashSet pass below removes those repeats before sorting. Labels that
        // TextUtil.stringIsNullOrBlank flags are kept only when isHighlight is true. An empty
        // query result returns an empty list.
        List<Label> lb = new Select().distinct()
                .from(Label.class)
                .where("type = ? ", type)
                .execute();

        List<String> label_list = new ArrayList<>();

        if (lb != null && lb.size() != 0) {
            for (int i = 0; i < lb.size(); i++) {
                String label = lb.get(i).label;

                if (!TextUtil.stringIsNullOrBlank(label)) {
                    label_list.add(label);
                } else {
                    if (isHighlight) {
                        label_list.add(label);

                    }
                }
            }

            // The HashSet drops repeated label text and the sort then orders the rest naturally;
            // for example, {"work", "home", "work"} becomes ["home", "work"].
            HashSet hs = new HashSet();
            hs.addAll(label_list);
            label_list = new ArrayList(hs);
            Collections.sort(label_list);
        }
        return label_list;
    }

    /**
     * 指定リンクのラベル一覧を取得
     */
    public static List<String> selectLabelList_bookmark(String type, int link_id) {
        // Applies the same dedupe-and-sort as selectLabelList to one bookmark's labels, except
        // that blank labels are kept unconditionally.
        List<Label> lb = new Select().distinct()
                .from(Label.class)
                .where("type = ? and link_id = ? ", type, link_id)
                .execute();

        List<String> label_list = new ArrayList<>();

        if (lb != null && lb.size() != 0) {
            for (int i = 0; i < lb.size(); i++) {
                String label = lb.get(i).label;
                label_list.add(label);
            }

            HashSet hs = new HashSet();
            hs.addAll(label_list);
            label_list = new ArrayList(hs);
            Collections.sort(label_list);
        }
        return label_list;
    }

    /**
     * 指定ラベルのリンクID一覧をカンマ区切りで取得
     */
    public static String selectLinkIdList(String keyword) {
        // Joins the link_id of every label exactly equal to keyword into a comma list; for
        // example, links 4, 7 and 9 give "4,7,9", the form that selectBookmarkList_LABEL_ID places
        // in its IN clause. Repeated ids are not removed, and no match yields "".
        List<Label> lb = new Select()
                .from(Label.class)
                .where("label = ? ", keyword)
                .execute();

        String ll = "";

        if (lb != null && lb.size() != 0) {
            for (int i = 0; i < lb.size(); i++) {
                String bookmark_id = Integer.toString(lb.get(i).link_id);
                if (i != 0) {
                    ll += ",";
                }
                ll += bookmark_id;
            }
        }
        return ll;
    }

    // --------------------------------------------------------------------------------------------
    // Bookmark Table Control
    // --------------------------------------------------------------------------------------------

    /**
     * Bookmarkデータ一覧を全て取得
     */
    public static List<Bookmark> selectBookmarkList_ALL() {
        // Ordered by bookmark_id DESC, so the highest bookmark_id comes first.
        List<Bookmark> list = new Select().from(Bookmark.class)
                .orderBy("bookmark_id DESC")
                .execute();
        return list;
    }

    /**
     * Bookmarkデータ一覧を全て指定ヶ所取得
     */
    public static List<Bookmark> selectBookmarkList_ALL_limit(final int limit) {
        // limit caps the count after sorting by last_update DESC; for example, limit 3 returns the
        // three bookmarks with the latest stamps.
        List<Bookmark> list = new Select().from(Bookmark.class)
                .orderBy("last_update DESC")
                .limit(limit)
                .execute();
        return list;
    }

    /**
     * Bookmarkデータ一覧を全て取得
     */
    public static List<Bookmark> selectBookmarkList_LABEL_ID(String storeIdList, String key_sort) {
        // storeIdList is raw SQL inside IN (...), such as a comma list from selectLinkIdList.
        // key_sort is raw ORDER BY text, for example "name" + ASC.
        List<Bookmark> list = new Select().from(Bookmark.class)
                .where("bookmark_id IN (" + storeIdList + ")")
                .orderBy(key_sort)
                .execute();
        return list;
    }

    /**
     * Bookmarkデータ一覧を全て取得
     */
    public static List<Bookmark> selectBookmarkList_KEYWORD(String keyword, String key_sort) {
        // Substring search across name, url and bookmark_id, where LIKE compares the number as
        // text. For example, keyword "3" matches bookmark_id 13 and any URL containing "3".
        List<Bookmark> list = new Select().distinct()
                .from(Bookmark.class)
                .where("name LIKE ? or url LIKE ? or bookmark_id LIKE ?", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%")
                .orderBy(key_sort)
                .execute();
        return list;
    }

    /**
     * 次に使うBookmarkIDを取得
     */
    public static int selectLastBookmarkRowId() {
        // The result is the largest bookmark_id plus one, so 41 gives 42 and an empty table gives
        // 1. If the row with the top id is deleted, that id can be returned again.
        int ret = 0;
        List<Bookmark> list = new Select().from(Bookmark.class)
                .limit(1)
                .orderBy("bookmark_id DESC")
                .execute();
        if (list != null && list.size() == 1) {
            ret = list.get(0).bookmark_id + 1;
        } else {
            ret = 1;
        }
        return ret;
    }

    /**
     * Bookmarkとラベルを登録
     */
    public static long addBookmark(List<Label> label, Bookmark bookmarkobj) {
        // The bookmark is saved first, then each label, and the first label save returning -1
        // stops the loop. label_ret starts at 0, so an empty label list still counts as success
        // when the bookmark is saved. The transaction is committed only when neither result is -1.
        // The method returns 1 or -1, not a row id.
        ActiveAndroid.beginTransaction();
        long label_ret = 0L;
        long bookmark_ret = -1;
        boolean success = false;
        try {
            {
                bookmark_ret = bookmarkobj.save();
            }

            {
                for (int i = 0; i < label.size(); i++) {
                    label_ret = label.get(i).save();
                    // 保存に失敗した場合。
                    if (label_ret == -1) {
                        break;
                    }
                }
            }

            if (label_ret != -1 && bookmark_ret != -1) {
                ActiveAndroid.setTransactionSuccessful();
                success = true;
            }
        } catch (Exception e) {
            success = false;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return success == true ? 1 : -1L;
    }

    /**
     * Bookmarkとラベルを更新
     */
    public static long updateBookmark(List<Label> label, Bookmark bookmarkobj) {
        // The stored bookmark is found by bookmark_id and updated from bookmarkobj. bookmark_ret
        // stays -1 unless exactly one row matches, so a missing or duplicated id makes the whole
        // call fail and rolls back the label changes. An exception is caught and reported as -1.
        ActiveAndroid.beginTransaction();
        long label_ret = 0L;
        long bookmark_ret = -1;
        boolean success = false;
        try {

            {
                List<Bookmark> bkLst = new Select().from(Bookmark.class)
                        .where("bookmark_id = ?", bookmarkobj.bookmark_id)
                        .execute();
                if (bkLst != null && bkLst.size() == 1) {
                    Bookmark b = bkLst.get(0);
                    b.cdate = bookmarkobj.cdate;
                    b.last_update = Util.getDbSortableDate();
                    b.name = bookmarkobj.name;
                    b.url = bookmarkobj.url;
                    b.image = bookmarkobj.image;
                    bookmark_ret = b.save();
                }
            }

            {
                // The delete runs before the saves, so the given list fully replaces the
                // bookmark's TYPE_BOOKMARK labels; any label the caller leaves out is gone after
                // commit.
                new Delete().from(Label.class)
                        .where("link_id = ? and type = ?", bookmarkobj.bookmark_id, TYPE_BOOKMARK)
                        .execute();
            }

            {
                for (int i = 0; i < label.size(); i++) {
                    label_ret = label.get(i).save();
                    // 保存に失敗した場合。
                    if (label_ret == -1) {
                        break;
                    }
                }
            }

            if (label_ret != -1 && bookmark_ret != -1) {
                ActiveAndroid.setTransactionSuccessful();
                success = true;
            }
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
        return success ? 1 : -1;
    }

    /**
     * Bookmarkの画像パスを更新
     */
    public static long updateBookmarkImage(int bookmark_id, String image_url) {
        // Runs without a transaction. Returns -1 unless exactly one bookmark has this bookmark_id;
        // otherwise returns the save result.
        long ret = -1;
        List<Bookmark> bkLst = new Select().from(Bookmark.class)
                .where("bookmark_id = ?", bookmark_id)
                .execute();

        if (bkLst != null && bkLst.size() == 1) {
            Bookmark b = bkLst.get(0);
            b.image = image_url;
            b.last_update = Util.getDbSortableDate();
            ret = b.save();
        }
        return ret;
    }

    /**
     * Bookmark情報を更新する
     */
    public static long updateBookmark(Bookmark bookmarkobj) {
        // Copies cdate, url and image but not name, unlike the two-argument updateBookmark. An
        // exception is caught and -1 returned, with no transaction involved.
        long ret = -1;
        try {
            List<Bookmark> bkLst = new Select().from(Bookmark.class)
                    .where("bookmark_id = ?", bookmarkobj.bookmark_id)
                    .execute();

            if (bkLst != null && bkLst.size() == 1) {
                Bookmark b = bkLst.get(0);
                b.cdate = bookmarkobj.cdate;
                b.last_update = Util.getDbSortableDate();
                b.url = bookmarkobj.url;
                b.image = bookmarkobj.image;
                ret = b.save();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Renames a bookmark and resets cdate to Util.getTimeStamp() as well as last_update. When the
     * id is missing or duplicated this returns 0, not the -1 that updateBookmarkImage returns.
     */
    public static long updateBookmarkName(int bookmark_id, String name) {
        long rowId = 0;
        List<Bookmark> bkLst = new Select().from(Bookmark.class)
                .where("bookmark_id = ?", bookmark_id)
                .execute();

        if (bkLst != null && bkLst.size() == 1) {
            Bookmark b = bkLst.get(0);
            b.cdate = Util.getTimeStamp();
            b.last_update = Util.getDbSortableDate();
            b.name = name;
            rowId = b.save();
        }
        return rowId;
    }

    /**
     * Bookmarkのラベル名を更新
     *
     * @param bookmark_id
     * @param label
     * @return
     */
    public static long updateLabelName(int bookmark_id, String label) {
        // Changes the bookmark's label only when it has exactly one TYPE_BOOKMARK label; with none
        // or several, nothing changes and 0 is returned.
        long rowId = 0;
        List<Label> bkLst = new Select().from(Label.class)
                .where("link_id = ? and type = ?", bookmark_id, TYPE_BOOKMARK)
                .execute();

        if (bkLst != null && bkLst.size() == 1) {
            Label b = bkLst.get(0);
            b.cdate = Util.getTimeStamp();
            b.label = label;
            rowId = b.save();
        }
        return rowId;
    }

    /**
     * Bookmarkデータを削除
     */
    public static long deleteBookmark(int bookmark_id) {
        // Removes the bookmark and its TYPE_BOOKMARK labels together. Returns 1 whether or not any
        // row matched; only an exception gives -1.
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Bookmark.class)
                    .where("bookmark_id = ?", bookmark_id)
                    .execute();

            new Delete().from(Label.class)
                    .where("link_id = ? and type = ?", bookmark_id, TYPE_BOOKMARK)
                    .execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return 1;
    }


    /**
     * Bookmarkデータを削除
     */
    public static long deleteBookmarkCustom(int[] id) {
        // All ids are handled in one transaction, so an exception for any id also rolls back the
        // deletions already done for earlier ids. An empty array deletes nothing and returns 1.
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < id.length; i++) {
                new Delete().from(Bookmark.class)
                        .where("bookmark_id = ?", id[i])
                        .execute();

                new Delete().from(Label.class)
                        .where("link_id = ? and type = ?", id[i], TYPE_BOOKMARK)
                        .execute();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return 1;
    }

    //抽出処理
    public static List<Banner> selectBannerList(Context context) {
        // When the Banner table is empty, a single placeholder built from string resources is
        // returned. It is not saved, so the table stays empty and the next call builds the
        // placeholder again.
        List<Banner> banner_list = new ArrayList<>();
        banner_list = new Select().from(Banner.class).execute();

        if (banner_list.size() == 0) {
            Banner banner = new Banner();
            int start_id = 0;
            banner.banner_id = start_id;
            banner.image_url = "";
            banner.link_url = context.getString(R.string.url_hp);
            banner.file_name = "";
            banner.title = context.getString(R.string.shamei);

            banner_list.add(banner);
        }
        return banner_list;
    }

    //抽出処理
    public static int selectLastTagRowId() {
        // Same max-plus-one rule as selectLastBookmarkRowId but on tag_id: a highest value of 10
        // gives 11, and an empty table gives 1.
        int ret = 0;
        List<Tag> list = new Select().from(Tag.class)
                .limit(1)
                .orderBy("tag_id DESC")
                .execute();
        if (list != null && list.size() == 1) {
            ret = list.get(0).tag_id + 1;
        } else {
            ret = 1;
        }
        return ret;
    }


    /**
     * Makes the local tag table match the given list. First, each listed tag missing locally is
     * inserted; then each local tag absent from the list is deleted. Matching uses exact string
     * equality on tag, compared pair by pair. Returns 0 on commit and -1 after a rollback.
     */
    public static int syncPlates(List<TagSyncData.SyncData> data) {
        ActiveAndroid.beginTransaction();
        // The snapshot is read once, before the inserts, so tags added in the first pass are not
        // in saved and the second pass cannot delete them.
        List<Tag> saved = selectTagList();
        boolean result = false;
        try {
            for (int i = 0; i < data.size(); i++) {
                String tag = data.get(i).tag;
                boolean flag = false;
                for (int j = 0; j < saved.size(); j++) {
                    String tag2 = saved.get(j).tag;
                    if (tag.equals(tag2)) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false) {
                    // ない場合
                    Tag tagdata = new Tag();
                    // selectLastTagRowId runs inside the open transaction and sees rows inserted
                    // earlier in this loop, so each new tag gets the next id; for example, with a
                    // highest tag_id of 10, two new tags get 11 and then 12.
                    int id = selectLastTagRowId();
                    tagdata.tag_id = id;
                    tagdata.available = 1;
                    Date now = new Date();
                    String dateformat = Util.dateToRfc2822(now);
                    tagdata.cdate = dateformat;
                    tagdata.last_update = Util.getDbSortableDate();
                    tagdata.tag = data.get(i).tag;
                    tagdata.url = data.get(i).tagUrl;
                    tagdata.name = "";
                    tagdata.uid = "";

                    // insertActivatedTag begins its own transaction, which nests inside the one
                    // opened here on Android's SQLiteDatabase, and the outer transaction decides
                    // the final commit. A return of 1 for an already stored tag is not treated as
                    // failure.
                    long ret = insertActivatedTag(tagdata);

                    // 保存に失敗した場合。
                    if ((int) ret == -1) {
                        result = true;
                    }

                    // A -1 from the insert is turned into an exception, so the catch returns -1
                    // and every change made so far in this sync is rolled back.
                    if (result) {
                        throw new Exception();
                    }
                }
            }


            // Removes the stale Tag row itself; its Links rows are not deleted here.
            for (int i = 0; i < saved.size(); i++) {
                String tag = saved.get(i).tag;
                boolean flag = false;
                for (int j = 0; j < data.size(); j++) {
                    String tag2 = data.get(j).tag;
                    if (tag.equals(tag2)) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false) {
                    // ない場合

                    saved.get(i).delete();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return 0;
    }


    public static long insertActivatedTag(Tag data) {
        long ret = 0L;

        // Exact match on tag, with no trimming. An existing row makes the method return 1 without
        // saving and before any transaction is opened.
        List<Tag> bk = new Select().from(Tag.class)
                .where("tag = ? ", data.tag)
                .execute();

        if (bk != null && bk.size() != 0) {
            return 1;
        }

        ActiveAndroid.beginTransaction();
        try {
            ret = data.save();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }


    public static int tagExistCheck(String tag) {

        // Returns the first matching tag's tag_id, or 0 when no row has exactly this tag.
        int id = 0;
        List<Tag> bk = new Select().from(Tag.class)
                .where("tag = ? ", tag)
                .execute();
        // タグが存在する場合は存在するIDを返す。
        if (bk == null || bk.size() == 0) {
            //存在しない
            return id;
        } else {
            return bk.get(0).tag_id;
        }
    }


    public static void deleteTag(int tag_id) {

        // Runs without a transaction, so each of the two deletes takes effect on its own.
        new Delete().from(Tag.class)
                .where("tag_id = ? ", tag_id)
                .execute();

        new Delete().from(Links.class)
                .where("tag_id = ? ", tag_id)
                .execute();

    }


    /**
     * Tag名を取得
     */
    public static String selectTagName(String tag, String FailedInfo) {

        // Exact tag match, unlike the substring match of the one-argument overload; returns
        // FailedInfo, as given by the caller, when nothing matches.
        List<Tag> bookmarks = new Select().from(Tag.class).where("tag = ? ", tag).execute();

        if (bookmarks == null || bookmarks.size() == 0)
            return FailedInfo;
        return bookmarks.get(0).name;
    }

    /**
     * リンク一覧情報を取得
     *
     * @param tag_id
     * @return
     */
    public static List<Links> selectLinkUrls(int tag_id) {

        // Returns all links of the tag in database order; sub_type holds each link's position as
        // written by linkUrl.
        List<Links> links_list = new Select().from(Links.class)
                .where("tag_id = ? ", tag_id)
                .execute();
        return links_list;
    }

    /**
     * 指定リンク一覧情報を取得
     *
     * @param tag_id
     * @return
     */
    public static List<Links> selectLinkUrls(int tag_id, int type) {

        // Narrows the links to one type; for example, type 1 returns the three rows with sub_type
        // 0 to 2 that linkUrl writes for that type.
        List<Links> links_list = new Select().from(Links.class)
                .where("tag_id = ? and type = ? ", tag_id, type)
                .execute();
        return links_list;
    }

    /**
     * リンク情報を削除
     *
     * @param tag_id
     * @return
     */
    public static long unlinkUrl(int tag_id) {

        // Deletes every link of the tag and resets the tag's type to 0 and link_url to "". ret is
        // never reassigned, so success returns 0 and an exception returns -1 after rollback.
        ActiveAndroid.beginTransaction();

        long ret = 0L;

        try {

            // リンクを削除
            {
                new Delete().from(Links.class)
                        .where("tag_id = ? ", tag_id)
                        .execute();

                List<Tag> tagLst = new Select().from(Tag.class)
                        .where("tag_id = ? ", tag_id)
                        .execute();

                // タグのリンク情報をクリア
                if (tagLst != null && tagLst.size() != 0) {
                    Tag tag = tagLst.get(0);
                    tag.type = 0;
                    tag.link_url = "";
                    tag.last_update = Util.getDbSortableDate();
                    tag.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * Tableのカウント数を取得
     */
    public static int getItemCount(String table) {
        // The table name is concatenated into the SQL, so it must be a real table name such as one
        // of the TABLE_ constants. count(*) yields one row, which the do-while reads; an empty
        // cursor leaves total at 0. The cursor is closed in finally even if parsing throws.
        String select = "select count(*) from " + table;
        int total = 0;
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(select, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    total = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return total;
    }

    /**
     * Tableのカウント数を取得
     */
    public static int getItemCountCustom(String table, String whereText) {
        // whereText is raw SQL appended after "where"; for example, getItemCountCustom(TABLE_TAG,
        // "visible = 1") counts the tags with visible = 1.
        String select = "select count(*) from " + table + " where " + whereText;
        int total = 0;
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(select, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    total = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return total;
    }

    /**
     * タグのURLを取得
     */
    public static String selectUrlFromTagId(String tag) {

        // Looks up the row by its tag column and returns that tag's url field, or "" when the tag
        // is absent.
        String ret = "";

        List<Tag> bk = new Select().from(Tag.class)
                .where("tag = ? ", tag)
                .execute();

        if (bk != null && bk.size() != 0) {
            ret = bk.get(0).url;
        }
        return ret;
    }

    /**
     * 解析データを作成
     */
    public static boolean insertAnalyticsData(List<AnalyticsDetailData.AnalyticsDetailTag> data) {
        // Replaces all analytics data: both tables are emptied, then one AnalyticsMain row is
        // written per plate and one AnalyticsSub row per date. a_id is the plate's index in data
        // and links main rows to sub rows, so selectAnalyticsSub(3) returns the dates of the
        // fourth plate. An exception returns false and rolls back, leaving the previous data in
        // place.
        ActiveAndroid.beginTransaction();
        boolean flag = true;
        try {
            new Delete().from(AnalyticsMain.class)
                    .execute();

            new Delete().from(AnalyticsSub.class)
                    .execute();

            for (int num = 0; num < data.size(); num++) {
                String tag = data.get(num).plate;
                int nfc = data.get(num).total_count_nfc;
                int qr = data.get(num).total_count_qr;
                AnalyticsMain mn = new AnalyticsMain();
                mn.a_id = num;
                mn.tag = tag;
                // total is the sum of both counts; for example, nfc 5 and qr 3 give 8.
                mn.total = (qr + nfc);
                mn.total_nfc = nfc;
                mn.total_qr = qr;
                mn.save();

                List<AnalyticsDetailData.AnalyticsDetailDate> list = data.get(num).dates;
                if (list != null && list.size() != 0) {
                    for (int n = 0; n < list.size(); n++) {
                        AnalyticsDetailData.AnalyticsDetailDate date = list.get(n);
                        AnalyticsSub sub = new AnalyticsSub();
                        sub.a_id = num;
                        sub.total = date.count;
                        sub.a_date = date.date;
                        sub.save();
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return flag;
    }


    /**
     * 解析データを取得
     */
    public static List<AnalyticsMain> selectAnalyticsMain(String type) {

        // type is appended as the sort direction; for example, ASC gives "total  asc ".
        List<AnalyticsMain> list = new Select().from(AnalyticsMain.class).orderBy("total " + type).execute();
        return list;
    }

    /**
     * 解析データを取得
     */
    public static List<AnalyticsMain> selectAnalyticsMain(String type, String offset) {

        // Returns pages of 20 rows ordered by total: offset "0" gives the first 20 and "20" the
        // next 20.
        List<AnalyticsMain> list = new Select().from(AnalyticsMain.class).limit(20).offset(offset).orderBy("total " + type).execute();
        return list;
    }

    /**
     * 解析データを取得
     */
    public static AnalyticsMain selectAnalyticsMain(int id) {

        // Looks up by the a_id assigned in insertAnalyticsData and returns null when it is absent.
        List<AnalyticsMain> list = new Select().from(AnalyticsMain.class).where("a_id = ?", id).execute();

        if (list != null && list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 解析データを取得
     */
    public static List<AnalyticsSub> selectAnalyticsSub(int id) {

        List<AnalyticsSub> list = new Select().from(AnalyticsSub.class).where("a_id = ?", id).execute();

        return list;
    }

    /**
     * URLからBookmarkを取得
     */
    public static Bookmark selectBookmarkUrl(String url) {

        // Exact URL equality; returns the first match, or null when there is none.
        List<Bookmark> list = new Select().from(Bookmark.class).where("url = ?", url).execute();

        if (list != null && list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }
    }


    public static long insertPurchase(Purchase data) {

        // A null purchase returns 0 without opening a transaction, which keeps it distinct from
        // the -1 of a failed save.
        if (data == null) {
            return 0;
        }

        ActiveAndroid.beginTransaction();
        long ret = 0L;

        try {
            ret = data.save();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1L;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }


    public static long updatePurchaseSendState(int id) {
        ActiveAndroid.beginTransaction();
        long ret = 0L;
        try {
            // Matches the ActiveAndroid row id, then sets send_flg to PURCHASE_DATA_SENT and sdate
            // to Util.dateToRfc2822(new Date()). Returns the save result, 0 when no row has that
            // id, and -1 on an exception.
            List<Purchase> tagList = new Select().from(Purchase.class)
                    .where("id = ? ", id)
                    .execute();

            if (tagList != null && tagList.size() != 0) {

                Purchase purchase = tagList.get(0);
                purchase.send_flg = PURCHASE_DATA_SENT;
                Date now = new Date();
                String dateformat = Util.dateToRfc2822(now);
                purchase.sdate = dateformat;
                ret = purchase.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    public static List<Purchase> selectPurchaseInfo(int type) {
        List<Purchase> list = new ArrayList<>();
        // Any type other than PURCHASE_DATA_ALL, PURCHASE_DATA_SENT or PURCHASE_DATA_UNSENT
        // returns the empty list created above.
        if (type == PURCHASE_DATA_ALL) {
            list = new Select().from(Purchase.class)
                    .execute();
        } else if (type == PURCHASE_DATA_SENT) {
            list = new Select().from(Purchase.class)
                    .where("send_flg = ?", PURCHASE_DATA_SENT)
                    .execute();
        } else if (type == PURCHASE_DATA_UNSENT) {
            list = new Select().from(Purchase.class)
                    .where("send_flg = ?", PURCHASE_DATA_UNSENT)
                    .execute();
        }
        return list;
    }

    private static String getSortText(int sort) {
        String sort_text = "";
        // Code 2 and any value outside 0, 1, 3 and 4 match no case, so "" is returned.
        switch (sort) {
            case 0: {
                sort_text = "tag_id DESC";
                break;
            }
            case 1: {
                sort_text = "tag_id ASC";
                break;
            }
            case 3: {
                sort_text = "name DESC";
                break;
            }
            case 4: {
                sort_text = "name ASC";
                break;
            }
        }
        return sort_text;
    }
}
