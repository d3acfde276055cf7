/*
 * Checks under the plain Robolectric runner that the manifest's application starts the app core:
 * the hosted application is a SmartPlateApp, a device UUID is saved in CommonPrefs and mirrored in
 * SmartPlateApp.UUID, and the ActiveAndroid database holds each table the models need.
 */
package jp.co.fenrator.smartplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrator.smartplate.common.CommonPrefs;

@RunWith(RobolectricTestRunner.class)
public class SmartPlateAppTest {

	@Test
	public void manifestApplicationStartsTheCore() {
		// TestSmartPlateApp extends SmartPlateApp, so this holds whichever of the two Robolectric
		// hosts.
		assertTrue(RuntimeEnvironment.getApplication() instanceof SmartPlateApp);
		// device UUID generated once and saved
		assertFalse(CommonPrefs.getUUID().isEmpty());
		assertEquals(CommonPrefs.getUUID(), SmartPlateApp.UUID);
		// every table the models and DBUpdate need, with the columns DBUpdate checks
		for (String table : new String[] { "bookmark", "tag", "label", "links", "banner", "purchase", "analytics_main", "analytics_sub" }) {
			assertFalse(table, columns(table).isEmpty());
		}
		assertTrue(columns("links").contains("icon"));
		assertTrue(columns("purchase").contains("purchase_token"));
	}

	private static List<String> columns(String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = ActiveAndroid.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			// Column 1 of a table_info row is the column name; column 0 is its index.
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}
}
