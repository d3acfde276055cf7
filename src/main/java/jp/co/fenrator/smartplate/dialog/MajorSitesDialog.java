/*
 * Shows a fixed list of well-known sites, each as a name line and a tappable address line, and
 * passes the tapped address to a listener. The constructor fills siteData, wires the close button,
 * and then adds two TextViews per entry to the container layout. Because siteData is a
 * LinkedHashMap, entries appear in the order they are put. Tapping an address calls the listener
 * but does not dismiss the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.fenrator.smartplate.R;

public class MajorSitesDialog extends BaseDialog {

    // サイト選択イベント
    private SiteSelectListener listener;

    private Context context;

    /**
     * Keyed by display name; putting a name again would replace its address but keep its first
     * position.
     */
    private LinkedHashMap<String, String> siteData = new LinkedHashMap<String, String>();

    private MessageDialog mDialog;

    public MajorSitesDialog(Context context, SiteSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_major_sites);
        setCanceledOnTouchOutside(false);

        setWindowSize(context);

        // Must fill the map before setSiteData iterates it.
        putSiteData();

        findViews();

        setSiteData(context);
    }

    // 主要サイト情報
    private void putSiteData() {
        siteData.put("Google", "http://google.com");
        siteData.put("YouTube", "http://youtube.com");
        siteData.put("Facebook", "http://facebook.com");
        siteData.put("Yahoo! Japan", "http://yahoo.co.jp");
        siteData.put("Yahoo!", "http://yahoo.com");
        siteData.put("Amazon Japan", "http://amazon.co.jp");
        siteData.put("Amazon", "http://amazon.com");
        siteData.put("Wikipedia", "http://wikipedia.org");
        siteData.put("Twitter", "http://twitter.com");
        siteData.put("Instagram", "http://instagram.com");
        siteData.put("Microsoft", "http://microsoft.com");
        siteData.put("Rakuten", "http://rakuten.co.jp");
        siteData.put("Nicovideo", "http://nicovideo.jp");
        siteData.put("Google Play", "http://play.google.com");
        siteData.put("Apple", "http://apple.com");
        siteData.put("App Store", "http://apple.com/itunes");
    }

    // 主要サイト情報をセット
    private void setSiteData(Context context) {
        LinearLayout containerLay = (LinearLayout)findViewById(R.id.major_sites_lay);
        // One params object is shared by every name view; its 10 pixel top margin separates each
        // entry from the one above.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0 ,10, 0, 0);
        for (Map.Entry<String, String> entry : siteData.entrySet()) {
            TextView nmTv = new TextView(context);
            nmTv.setLayoutParams(lp);
            nmTv.setText(entry.getKey());
            containerLay.addView(nmTv);

            // The address view gets no layout params of its own, so the container's defaults apply
            // and it sits right under its name.
            TextView urlTv = new TextView(context);
            urlTv.setText(entry.getValue());
            urlTv.setTextColor(Color.parseColor("#40AAEF"));
            urlTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read back from the tapped view's text, so the listener gets
                    // exactly what is shown.
                    TextView tv = (TextView) v;
                    listener.returnUrl(tv.getText().toString());
                }
            });
            containerLay.addView(urlTv);
        }
    }

    private void findViews() {
        this.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface SiteSelectListener extends EventListener {
        void returnUrl(String url);
    }

}
