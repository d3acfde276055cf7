/*
 * Plain holder for one time-slot link row shown in the list.
 */
package jp.co.fenrator.smartplate.bookmark;

/**
 * リンク付加のためのデータ
 */
public class BookmarkAddTimeData {
    
    public int timeId;
    public String url;
    public String startTime;
    public String endTime;
    public String memo;
}
