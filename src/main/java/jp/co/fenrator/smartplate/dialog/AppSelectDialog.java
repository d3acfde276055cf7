/*
 * Shows a dialog listing the device's launcher apps and reports the tapped one to its host. The
 * constructor inflates the layout, wires the views, sizes the window and starts an AsyncTask. That
 * task queries the PackageManager in the background and fills listData in label order. Back on the
 * UI thread it hides the progress layout and binds a new AppsAdapter over listData. A row tap
 * hands the matching AppsData to the listener and dismisses the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.AppsAdapter;
import jp.co.fenrator.smartplate.common.AppsData;

public class AppSelectDialog extends BaseDialog {

    /**
     * Callback for the tapped app; the hosting Context must implement it.
     */
    public interface OnAppSelectListener {
        public void onAppSelect(AppsData app);
    }

    /**
     * Filled by the background task in label order; list positions index straight into it, so it
     * must stay in the same order as the adapter's rows.
     */
    private List<AppsData> listData = new ArrayList<AppsData>();
    private LinearLayout progressLay;
    private ListView appslistView;
    private List<ResolveInfo> appNameList;
    private Context context;
    private OnAppSelectListener listener;
    private AppsAdapter appsAdapter;

    public AppSelectDialog(Context context) {
        super(context);

        this.context = context;
        // The cast throws ClassCastException at construction if the Context does not implement
        // OnAppSelectListener.
        listener = (OnAppSelectListener) context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_select);

        setCanceledOnTouchOutside(false);
        // With both set to false, neither the back key nor an outside touch closes the dialog;
        // only a row tap or the close button dismisses it.
        setCancelable(false);

        findViews();

        setWindowSize(context);

        // Must follow findViews, because onPostExecute uses progressLay and appslistView.
        createAppsList();

    }

    private void findViews() {

        appslistView = (ListView) findViewById(R.id.apps_lv);
        appslistView.setAdapter(appsAdapter);
        appslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to listData because the adapter is built over that same list.
                listener.onAppSelect(listData.get(position));
                dismiss();
            }
        });

        progressLay = (LinearLayout) findViewById(R.id.progress_lay);

        findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void createAppsList() {
        new AppsListTask().execute("1");
    }

    private class AppsListTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            // A new dialog starts with both lists empty, so these guards pass and the query runs
            // for that dialog.
            if (appNameList == null || appNameList.size() == 0) {
                appNameList = new ArrayList<ResolveInfo>();
                if (listData.size() == 0) {
                    PackageManager pkManager = context.getPackageManager();
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a home-screen
                    // launcher shows.
                    appNameList = pkManager.queryIntentActivities(mainIntent, 0);
                    // Orders the entries by each activity's display label.
                    Collections.sort(appNameList, new ResolveInfo.DisplayNameComparator(pkManager));

                    if (listData.size() == 0) {
                        AppsData app;
                        for (ResolveInfo resInfo : appNameList) {
                            app = new AppsData();
                            app.setPackageName(resInfo.activityInfo.packageName);
                            // Each entry takes the activity's icon resource id and its visible
                            // label.
                            app.setResourceId(resInfo.activityInfo.getIconResource());
                            app.setText(resInfo.loadLabel(pkManager).toString());

                            listData.add(app);
                        }
                    }
                }
            }

            // The result is not used; onPostExecute receives null.
            return null;
        }

        /*************************************************************************
         * It called after doInBackground()
         ************************************************************************/
        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread after the query, so views can be changed here.
            progressLay.setVisibility(View.GONE);

            // A new Adapter
            appsAdapter = new AppsAdapter(context, 0, listData);
            appslistView.setAdapter(appsAdapter);

            super.onPostExecute(result);
        }

    }

}
