/*
 * Robolectric tests that drive the whole app to check the anniversaries tab. A wedding date is
 * either saved to Settings before launch or picked through the settings tab, and the app is
 * started with StartApp. Each list row is flattened to "name|distance", or to the bare header text
 * for section rows, so the assertions compare strings and positions. Every test runs with the
 * upgrade marked as owned in IabHelper.
 */
package com.cynefen.meinschatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.helper.VersionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnniversariesTest {

	/**
	 * A data row: one or two capitalised words, a bar, then "in" or "before" followed by years,
	 * months, weeks and days, each singular or plural.
	 */
	private static final String ROW = "[A-Z][a-z]+( [A-Z][a-z]+)?\\|(in|before) \\d+ years?, \\d+ months?, \\d+ weeks?, \\d+ days?";

	@Before
	public void setUp() {
		// The owned flag is set on IabHelper itself, so tearDown clears it again for later tests.
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, true);
		Settings.InitContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, false);
	}

	/** With a wedding three years and a month back the tab lists the next, the future and the past anniversaries, each with its distance. */
	@Test
	public void listsNextFutureAndPast() throws Exception {
		// Wedding 37 months ago: three anniversaries are past and 23 lie ahead, the first of them
		// shown as next. With one header each for next, future and past this gives 1+1+1+22+1+3 =
		// 29 rows.
		List<String> rows = RowsForWeddingIn(-3 * 12 - 1);
		assertEquals(29, rows.size());
		assertEquals("Next anniversary", rows.get(0));
		assertTrue(rows.get(1).startsWith("Linen|in 0 years, 10 months, "));
		assertEquals("Future anniversaries", rows.get(2));
		assertTrue(rows.get(3).startsWith("Wood|in 1 year, 10 months, "));
		assertTrue(rows.get(24).startsWith("Platinum|in 66 years, 10 months, "));
		assertEquals("Past anniversaries", rows.get(25));
		assertTrue(rows.get(26).startsWith("Paper|before 2 years, 1 month, "));
		assertTrue(rows.get(28).startsWith("Leather|before 0 years, 1 month, "));
		for (String row : rows) {
			assertTrue(row, row.matches(ROW) || !row.contains("|"));
		}
	}

	/** A wedding still to come has the first anniversary as next and no past section. */
	@Test
	public void futureWeddingHasNoPastSection() throws Exception {
		// Wedding two months ahead: all 26 anniversaries lie in the future, giving 28 rows: next
		// header, Paper, future header and 25 more.
		List<String> rows = RowsForWeddingIn(2);
		assertEquals(28, rows.size());
		assertTrue(rows.get(1).startsWith("Paper|in 1 year, 1 month, "));
		assertEquals("Future anniversaries", rows.get(2));
		assertTrue(rows.get(27).startsWith("Platinum|in 70 years, 1 month, "));
		assertFalse(rows.contains("Past anniversaries"));
	}

	/** Without a wedding date the tab shows its overlay; a date set in the settings row is listed after the restart. */
	@Test
	public void weddingDateFromSettingsListedAfterRestart() throws Exception {
		Activity a = StartApp.StartFromLauncher();
		assertEquals("Anniversaries", StartApp.TabLabels(a).get(1));
		// With no wedding date saved, the list is empty and the overlay explains why.
		assertEquals(0, Tab(a, 1).getAdapter().getCount());
		TextView overlay = a.findViewById(R.id.no_anniversaries_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Set your wedding date in the settings to see your anniversaries.", overlay.getText().toString());
		Tab(a, 3);
		a.findViewById(R.id.appSettingsTableRowMarriageDateTime).performClick();
		StartApp.Idle();
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		fm.executePendingTransactions();
		// The picker dialog is shown under the tag MARRIAGE_DATETIME.
		AlertDialog picker = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("MARRIAGE_DATETIME")).getDialog();
		DatePicker dp = StartApp.Find(picker.getWindow().getDecorView(), DatePicker.class);
		dp.updateDate(dp.getYear() - 10, dp.getMonth(), dp.getDayOfMonth());
		StartApp.Press(picker, DialogInterface.BUTTON_POSITIVE);
		Tab(a, 1);
		// Saving the date brings up the restart dialog; the list is only read again after the
		// restart.
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Restart", shadowOf(restart).getTitle().toString());
		StartApp.Press(restart, DialogInterface.BUTTON_POSITIVE);
		// Pressing OK makes the old activity start a new MainActivity, and that intent is used to
		// build the activity read from here on.
		Activity b = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		List<String> rows = Rows(Tab(b, 1));
		assertEquals(View.GONE, b.findViewById(R.id.no_anniversaries_overlay).getVisibility());
		// Ten years back makes Steel the next anniversary. The ten past ones fill the rows after
		// the past header, which therefore sits eleventh from the end.
		assertTrue(rows.get(1).startsWith("Steel|in 0 years, 11 months, "));
		assertEquals(rows.size() - 11, rows.indexOf("Past anniversaries"));
	}

	/**
	 * Months count from now and are negative for a past wedding; the date is saved before launch
	 * so the app reads it at start.
	 */
	private static List<String> RowsForWeddingIn(int months) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		Settings.Save(Settings.SETTING_KEY.MARRIAGED_DATETIME, c.getTime());
		Activity a = StartApp.StartFromLauncher();
		List<String> rows = Rows(Tab(a, 1));
		assertEquals(View.GONE, a.findViewById(R.id.no_anniversaries_overlay).getVisibility());
		return rows;
	}

	/**
	 * The looper is idled and pending fragment transactions run, so the tab's list view exists
	 * before it is looked up.
	 */
	private static ListView Tab(Activity a, int tab) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		StartApp.Idle();
		((FragmentActivity) a).getSupportFragmentManager().executePendingTransactions();
		return a.findViewById(R.id.AnniversariesListView);
	}

	/**
	 * Header rows have no txtAnniversaryRow1 and yield text without a bar, which is how
	 * listsNextFutureAndPast exempts them from the ROW check.
	 */
	private static List<String> Rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			TextView name = v.findViewById(R.id.txtAnniversaryRow1);
			rows.add(name == null ? ((TextView) v.findViewById(R.id.anniversaryRowHeader)).getText().toString()
					: name.getText() + "|" + ((TextView) v.findViewById(R.id.txtAnniversaryRow2)).getText());
		}
		return rows;
	}
}
