/*
 * ActiveAndroid model for analytics_sub rows, each a dated total for an a_id. It also formats the
 * date as a short bar-chart axis label.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Locale;

import jp.co.fenrator.smartplate.common.DateUtil;

@Table(name = "analytics_sub")
public class AnalyticsSub extends Model {
    @Column(name = "a_id", notNull = true)
    public int a_id;

    @Column(name = "a_date", notNull = true)
    public String a_date;

    @Column(name = "total", notNull = true)
    public int total;

    /**
     * Shared by every instance and kept between calls, so the first label of a series depends on
     * what earlier formatting left here.
     */
    public static String nowMonth = "";
    /**
     * Cuts month and day from the converted text by position, so that text must follow yyyy/MM/dd.
     * When the month differs from nowMonth the result is month/day with leading zeros dropped,
     * e.g. parts 03 and 09 give 3/9. Later calls in the same month give only the day, 9.
     */
    public String getFormarDateGraph() {
        String date = DateUtil.convertRfc2822toDateWithoutTime("yyyy/MM/dd HH:mm:ss", a_date, Locale.getDefault());

        String month = date.substring(5,7);
        String day = date.substring(8,10);

        if (!month.equals(nowMonth)) {
            nowMonth = month;
            return Integer.parseInt(month) + "/" + Integer.parseInt(day);
        } else {
            return String.valueOf(Integer.parseInt(day));
        }
    }
}
