/*
 * Holds one list row: its URL, optional memo and a load-time index.
 */
package jp.co.fenrator.smartplate.bookmark;

public class BookmarkAddRandomData {

    public int randomId;
    public String url;
    public String memo;

}
