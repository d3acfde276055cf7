/*
 * Shows a dialog listing third-party libraries with their project addresses, followed by fixed
 * Apache license text. The constructor fills a name-to-address map, binds the title and close
 * button, then builds a name row and a tappable address row for each map entry inside
 * license_data_lay. Tapping an address opens a confirmation dialog, and only that dialog's OK
 * button starts a view intent for the address. The confirmation dialog is kept in a field, so a
 * second tap while it is showing does nothing.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.mitem.LinkUtil;

public class OpenSourceLicenseDialog extends BaseDialog {
    /**
     * Keyed by display name. As a HashMap it keeps one entry per key and iterates in hash order,
     * so the rows do not follow the order of the put calls.
     */
    private HashMap<String, String> licenseData = new HashMap<>();
    private Context context;
    /**
     * The confirmation dialog currently or last shown; goBrowserConfirm checks it so that
     * confirmations do not stack.
     */
    private MessageDialog mDialog;

    public OpenSourceLicenseDialog(Context context, String title, boolean isOk) {
        super(context);
        this.context = context;

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both helpers below look up views in this layout, so it must be set before they run.
        setContentView(R.layout.dialog_open_source_license);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);

        // OpenSource LicenseData Set
        putLicenseData();
        // putLicenseData has to run before setLicenseData, which builds rows from whatever the map
        // holds at that moment; entries added later would never appear.
        setViewItems(title, isOk);
        setLicenseData(context);
    }

    private void putLicenseData() {
        licenseData.put("google-gson", "http://code.google.com/p/google-gson/");
        licenseData.put("Android-Universal-Image-Loader", "https://github.com/nostra13/Android-Universal-Image-Loader");
        licenseData.put("Official ZXing", "https://github.com/zxing/zxing");
        licenseData.put("ActionBar-PullToRefresh", "https://github.com/chrisbanes/ActionBar-PullToRefresh");
        licenseData.put("MPAndroidChart", "https://github.com/PhilJay/MPAndroidChart");
        licenseData.put("material-calendarview", "https://github.com/prolificinteractive/material-calendarview");
        licenseData.put("material-design-icons", "https://github.com/google/material-design-icons");
        licenseData.put("floatlabelededittext", "https://github.com/wrapp/floatlabelededittext");
        licenseData.put("MaterialDesignLibrary", "https://github.com/navasmdc/MaterialDesignLibrary");
        licenseData.put("ActiveAndroid", "https://github.com/pardom/ActiveAndroid");
        licenseData.put("Android-ObservableScrollView", "https://github.com/ksoichiro/Android-ObservableScrollView");
        licenseData.put("ExpandableLayout", "https://github.com/AAkira/ExpandableLayout");
        licenseData.put("CWAC MergeAdapter", "https://github.com/commonsguy/cwac-merge");
        licenseData.put("ViewPagerIndicator", "https://github.com/JakeWharton/ViewPagerIndicator");
        // Putting a key that is already present replaces its value, so this name still yields a
        // single row.
        licenseData.put("ExpandableLayout", "https://github.com/AAkira/ExpandableLayout");
		licenseData.put("AndroidColorPicker", "https://github.com/jbruchanov/AndroidColorPicker");
        licenseData.put("Android-Bootstrap", "https://github.com/Bearded-Hen/Android-Bootstrap");
        licenseData.put("DragSortListView", "https://github.com/bauerca/drag-sort-listview");
        licenseData.put("TagView", "https://github.com/Cutta/TagView");
        licenseData.put("SimpleCropView", "https://github.com/igreenwood/SimpleCropView");
    }
    private void setLicenseData(Context context) {
        LinearLayout licenseLay = (LinearLayout) findViewById(R.id.license_data_lay);

        // One LayoutParams object is shared by every name row, and its 10 px top margin
        // (setMargins takes pixels) spaces each pair from the one above. Address rows keep default
        // params.
        LinearLayout.LayoutParams curLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        curLp.setMargins(0, 10, 0, 0);
        // Each entry adds two views: the name, then its address in a blue clickable TextView.
        for(Map.Entry<String, String> entry : licenseData.entrySet() ) {
            TextView nameTv = new TextView(context);
            nameTv.setLayoutParams(curLp);
            nameTv.setText(entry.getKey());

            licenseLay.addView(nameTv);

            TextView urlTv = new TextView(context);
            urlTv.setText(entry.getValue());
            urlTv.setTextColor(Color.parseColor("#40AAEF"));
            urlTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read back from the tapped view's text, so the text on screen
                    // is exactly what gets opened.
                    goBrowserConfirm(((TextView) v).getText().toString());
                }
            });
            licenseLay.addView(urlTv);
        }
        // After the library rows, four fixed text blocks follow in this order, each at 14sp with
        // 20 px of top padding.
        TextView apacheNoticeTv = new TextView(context);
        apacheNoticeTv.setText(R.string.app_info_apache);
        apacheNoticeTv.setTextSize(14.0f);
        apacheNoticeTv.setPadding(0, 20, 0, 0);
        licenseLay.addView(apacheNoticeTv);

        TextView apacheUrlTv = new TextView(context);
        apacheUrlTv.setText(R.string.app_info_apache_url);
        apacheUrlTv.setTextSize(14.0f);
        apacheUrlTv.setPadding(0, 20, 0, 0);
        LinkUtil.autoLink(apacheUrlTv, new LinkUtil.OnClickListener() {
            @Override
            public void onClicked() {
            }
            @Override
            public void onLinkClicked(String link) {
            }
        });
        licenseLay.addView(apacheUrlTv);

        TextView apacheLicenseTv = new TextView(context);
        apacheLicenseTv.setText(R.string.apache_license);
        apacheLicenseTv.setTextSize(14.0f);
        apacheLicenseTv.setPadding(0, 20, 0, 0);
        licenseLay.addView(apacheLicenseTv);

        TextView licenseTextTv = new TextView(context);
        licenseTextTv.setText(R.string.license_txt_1);
        licenseTextTv.setTextSize(14.0f);
        licenseTextTv.setPadding(0, 20, 0, 0);
        LinkUtil.autoLink(licenseTextTv, new LinkUtil.OnClickListener() {
            @Override
            public void onClicked() {
            }
            @Override
            public void onLinkClicked(String link) {
            }
        });
        licenseLay.addView(licenseTextTv);
    }

    private void setViewItems(String title, boolean isOK) {
        TextView titleTv = (TextView) findViewById(R.id.d_title_tv);
        // A null title hides the view with GONE so it takes no space; an empty string would still
        // leave an empty title row.
        if (title != null) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        View okBtn = findViewById( R.id.d_close_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void goBrowserConfirm(final String bUrl) {
        // A repeated tap while the confirmation is open is ignored. Once it is dismissed, the next
        // tap creates a new dialog and stores it in this field.
        if(mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new MessageDialog(context,
                context.getString(R.string.dialog_title_confirm),
                context.getString(R.string.open_browser), true);

        // Any listener already on the OK button is replaced, so OK now opens the address and then
        // closes the confirmation.
        View okBtn = mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBrowser(bUrl);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void goBrowser(String url) {
        // Builds an ACTION_VIEW intent for the parsed address, and the system picks an app that
        // handles its scheme.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
