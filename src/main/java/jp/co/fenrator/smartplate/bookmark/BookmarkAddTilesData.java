/*
 * Holds one tile's name, colour, icon, URL and margin; newFlg starts true.
 */
package jp.co.fenrator.smartplate.bookmark;

public class BookmarkAddTilesData {
    public String name;
    public String bgColor;
    public String tileIcon;
    public String tileUrl;
    public String margin;
    public boolean newFlg=true;
    public int tileId;
}
