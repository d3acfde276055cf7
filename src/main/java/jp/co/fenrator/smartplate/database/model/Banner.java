/*
 * ActiveAndroid model for banner rows holding a title, an image URL, an optional link URL and a
 * stored file name. A helper derives a file name from a URL.
 */
package jp.co.fenrator.smartplate.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import jp.co.fenrator.smartplate.common.TextUtil;

@Table(name = "banner")
public class Banner extends Model {

    @Column(name = "banner_id",  notNull = true)
    public int banner_id;

    @Column(name = "title",  notNull = true)
    public String title;

    @Column(name = "image_url",  notNull = true)
    public String image_url;

    @Column(name = "link_url")
    public String link_url;

    @Column(name = "file_name",  notNull = true)
    public String file_name;

    /**
     * Splits on slashes and returns the last piece, e.g. a URL ending in /img/top.png gives
     * top.png. A null or blank URL gives an empty string, and a URL with no slash comes back
     * whole.
     */
    public String getFileName(String url) {
        if (TextUtil.stringIsNullOrBlank(url))
            return "";

        String[] part = url.split("/");
        try {
            return part[part.length - 1];
        } catch (Exception e) {}

        return part[part.length - 1];
    }
}
