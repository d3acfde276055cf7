/*
 * Builds a read-only list of feature names with progress bars by turning a flat int array of
 * string-resource and percentage pairs into DevelopmentPlanListData rows for
 * DevelopmentPlanListAdapter. onCreate sets the layout before findViews looks up the toolbar and
 * list view, and createList needs the list view that findViews stores. Each onResume re-enables
 * NFC foreground dispatch and may reset the shared TempData read fields.
 */
package jp.co.fenrator.smartplate.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class DevelopmentPlanListActivity extends BaseCustomActivity {

	private ListView developmentLv;
	/**
	 * Even slots hold string resource ids, and each odd slot holds the progress value for the
	 * entry before it. All six entries carry 0, and the length must stay even.
	 */
	private int[] listData = {
			R.string.programmbale, 0,
			R.string.apps, 0,
			R.string.media, 0,
			R.string.lot, 0,
			R.string.multi_contents, 0,
			R.string.tutorial_video, 0,
			};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startUp();
		setPending();
		setContentView(R.layout.development_plan_list);

		findViews();

		createList();

		setBroadcast();

	}

	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		developmentLv = (ListView) findViewById(R.id.development_lv);
	}

	private void createList() {

		List<DevelopmentPlanListData> list = new ArrayList<DevelopmentPlanListData>();
		// The loop body advances i a second time, so each pass consumes one pair: for twelve ints,
		// i takes 0, 2, … 10 and six rows are built. An odd length would make listData[i + 1] read
		// past the end.
		for (int i = 0; i < listData.length; i++) {
			DevelopmentPlanListData d = new DevelopmentPlanListData();
			d.functionNameResId = listData[i];
			d.functionProgress = listData[i + 1];
			i++;
			list.add(d);
		}

		DevelopmentPlanListAdapter adapter = new DevelopmentPlanListAdapter(
				this, 0, list);
		developmentLv.setAdapter(adapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);

		String tmpReadData = TempData.readData;
		String tmpReadUid = TempData.readUid;
		// The reset needs both fields to be non-blank; if only one is set, neither is cleared.
		if (!TextUtil.stringIsNullOrBlank(tmpReadData)
				&& !TextUtil.stringIsNullOrBlank(tmpReadUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
