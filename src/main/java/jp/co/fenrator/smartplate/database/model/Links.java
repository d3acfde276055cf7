/*
 * ActiveAndroid model for links rows: a URL attached to a tag_id, with integer type and sub_type
 * codes, an optional icon and name, and a creation date read through Util.checkedFormat.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import jp.co.fenrator.smartplate.common.Util;

@Table(name = "links")
public class Links extends Model {
    @Column(name = "tag_id", notNull = true)
    public int tag_id;

    @Column(name = "url", notNull = true)
    public String url;

    @Column(name = "type", notNull = true)
    public int type;

    @Column(name = "sub_type", notNull = true)
    public int sub_type;

    @Column(name = "icon")
    public String icon;

    @Column(name = "name")
    public String name;

    @Column(name = "cdate", notNull = true)
    public String cdate;

    public String getCdateCheckedFormat() {
        return Util.checkedFormat(cdate);
    }
}
