/*
 * ActiveAndroid model for label rows, each tying label text and a type to a link_id. It has a
 * required creation date that is read back through Util.checkedFormat.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import jp.co.fenrator.smartplate.common.Util;

@Table(name = "label")
public class Label extends Model {
    @Column(name = "label_id", notNull = true)
    public int label_id;

    @Column(name = "link_id")
    public int link_id;

    @Column(name = "label")
    public String label;

    @Column(name = "type")
    public String type;

    @Column(name = "cdate", notNull = true)
    public String cdate;

    public String getCdateCheckedFormat() {
        return Util.checkedFormat(cdate);
    }
}
