/*
 * ActiveAndroid model for bookmark rows: a required URL, image and creation date, with an optional
 * name and update time. It offers two display forms of cdate.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Locale;

import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.Util;

@Table(name = "bookmark")
public class Bookmark extends Model {

    @Column(name = "bookmark_id", notNull = true)
    public int bookmark_id;

    @Column(name = "name")
    public String name;

    @Column(name = "url", notNull = true)
    public String url;

    @Column(name = "image", notNull = true)
    public String image;

    @Column(name = "cdate", notNull = true)
    public String cdate;

    @Column(name = "last_update")
    public String last_update;

    /**
     * Returns cdate as reformatted by Util.checkedFormat; the stored field keeps its original
     * text.
     */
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
}
