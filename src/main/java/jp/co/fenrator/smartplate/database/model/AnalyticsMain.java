/*
 * ActiveAndroid model for the analytics_main table. Each row pairs an a_id and a tag with a total
 * count and separate NFC and QR counts, all stored as non-null columns.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "analytics_main")
public class AnalyticsMain extends Model {
    @Column(name = "a_id", notNull = true)
    public int a_id;

    @Column(name = "tag", notNull = true)
    public String tag;

    @Column(name = "total", notNull = true)
    public int total;

    @Column(name = "total_nfc", notNull = true)
    public int total_nfc;

    @Column(name = "total_qr", notNull = true)
    public int total_qr;
}
