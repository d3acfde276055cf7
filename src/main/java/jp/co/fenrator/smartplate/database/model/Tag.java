/*
 * ActiveAndroid model for tag rows with identity, visibility and availability flags, a
 * bookmark_id, spare yobi columns and dates. A Tag can be filled from a TagData, and cdate can be
 * read through Util.checkedFormat or converted to a yyyy/MM/dd HH:mm:ss string.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Locale;

import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.Util;

@Table(name = "tag")
public class Tag extends Model {
    @Column(name = "tag_id", notNull = true)
    public int tag_id;

    @Column(name = "tag", notNull = true)
    public String tag;

    @Column(name = "name")
    public String name;

    @Column(name = "uid")
    public String uid;

    @Column(name = "url")
    public String url;

    @Column(name = "type")
    public int type;

    @Column(name = "bookmark_id")
    public int bookmark_id;

    @Column(name = "visible")
    public int visible;

    @Column(name = "available", notNull = true)
    public int available;

    @Column(name = "yobi1")
    public String yobi1;

    @Column(name = "yobi2")
    public String yobi2;

    @Column(name = "yobi3")
    public String yobi3;

    @Column(name = "activation_code")
    public int activation_code;

    @Column(name = "cdate", notNull = true)
    public String cdate;

    @Column(name = "last_update")
    public String last_update;

    @Column(name = "link_url")
    public String link_url;

    public String getCdateCheckedFormat() {
        return Util.checkedFormat(cdate);
    }

    /**
     * Converts cdate with the pattern yyyy/MM/dd HH:mm:ss. The Japan branch and the other-locale
     * branch pass the same arguments.
     */
    public String getCdateLocaled() {
        if (Locale.JAPAN.equals(Locale.getDefault()))
            return DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", cdate);
        else
            return DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", cdate);
    }

    public Tag() {
        super();
    }

    /**
     * Copies only tag, name, available, bookmark_id and cdate; every other column keeps its Java
     * default of 0 or null. A null data returns early and leaves all fields at their defaults.
     */
    public Tag(TagData data) {
        super();

        if (data == null)
            return;

        tag = data.getTag();
        name = data.getName();
        available = data.getAvailable();
        bookmark_id = data.getBookmarkId();
        cdate = data.getCdate();
    }
}
