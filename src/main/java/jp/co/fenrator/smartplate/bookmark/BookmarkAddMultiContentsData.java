package jp.co.fenrator.smartplate.bookmark;

/**
 * マルチコンテンツ用レコードデータ
 */
public class BookmarkAddMultiContentsData {

    //URL

    public String url;

    //マルチコンテンツID
    public int multiContentsId;

}
