/*
 * Checks the overview pager under Robolectric: which pages the saved dates and shown memories
 * produce, and what a page's texts, totals and progress show. It also covers how the background
 * image fades, how share and save handle screenshots, how the free and paid versions differ and
 * how the date calculator adds units. Most tests save dates through Settings, start the app from
 * its launcher and step the main looper with Tick, since pages change as posted work runs. Page
 * moves the pager and returns the view of the fragment at an index. Two tests host single
 * fragments in a plain activity, and one sends saved state through a Parcel to check recreation.
 */
package com.cynefen.meinschatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.OverviewEntityData.ENTITY_TYPE;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.classes.Settings.SETTING_KEY;
import com.cynefen.meinschatz.classes.TotalTimeComponents;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.VersionHelper;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	@Before
	public void setUp() throws Exception {
		Settings.InitContext(RuntimeEnvironment.getApplication());
		// FileProvider keeps the first test's data dir in a static cache; each test has its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is private, so reflection must make it readable before the map can be cleared.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void tearDown() {
		// Clears the test ownership after each test, so the paid tests do not leave later tests in
		// the paid version.
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, false);
	}

	private static void Tick(long ms) {
		// Advances the main looper's clock by ms and runs everything posted to fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Activity Start() throws Exception {
		Activity activity = StartApp.StartFromLauncher();
		// One second lets posted work run, so pages hold their texts before a test reads them.
		Tick(1000);
		return activity;
	}

	private static View Page(Activity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Without smooth scrolling the page becomes current at once; Tick then lets it fill in.
		pager.setCurrentItem(index, false);
		Tick(1000);
		// The adapter's item for the index is cast to Fragment and its view returned, so every
		// page must be a fragment.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	private static String Text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Date Save(SETTING_KEY key, DateTime date) {
		// Reads back what was saved, so expectations come from the stored Date rather than from
		// the DateTime passed in.
		Settings.Save(key, date.toDate());
		return Settings.LoadDate(key);
	}

	private static float EndAlpha(View view) {
		Animation animation = view.getAnimation();
		Transformation t = new Transformation();
		// Samples the animation one millisecond past its end, which gives the alpha it settles at
		// without waiting for it to play.
		animation.getTransformation(animation.getStartTime() + animation.getDuration() + 1, t);
		return t.getAlpha();
	}

	/** With no date set, the overview shows its single "not found" page. */
	@Test
	public void noDateShowsNotFoundPage() throws Exception {
		Activity activity = Start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Without any date or shown memory the adapter still has one page.
		assertEquals(1, pager.getAdapter().getCount());

		View page = Page(activity, 0);
		// That page is a bare TextView, not an overview layout.
		assertEquals("No date is set yet. Set your dates in the settings.", ((TextView) page).getText().toString());
	}

	/** A relationship page shows caption, date, time passed, totals and life progress, and ticks on. */
	@Test
	public void pageShowsTimePassedTotalsAndProgress() throws Exception {
		// The extra nine days give one week and two days in the difference text.
		DateTime start = DateTime.now().minusYears(1).minusDays(9).minusHours(1);
		Date date = Save(SETTING_KEY.RELATIONSHIP_DATETIME, start);
		long span = System.currentTimeMillis() - date.getTime();
		// The birthday lies three spans less one hour before the date, so life so far is 4 × span
		// − 1 h and the shared part span / (4 × span − 1 h) sits just above a quarter: with span
		// near 374 days it reads 25 whether rounded or cut.
		Save(SETTING_KEY.BIRTHDAY_DATETIME, new DateTime(date.getTime() - 3 * span + 3600000L));
		Activity activity = Start();
		View page = Page(activity, 0);

		assertEquals("Together since", Text(page, R.id.txtOE1));
		// The date line uses a FULL date and a SHORT time in the default locale.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(date), Text(page, R.id.txtOEDate));
		assertEquals("1 year, 0 months, 1 week, 2 days or", Text(page, R.id.txtOEDateTimeDiff));
		String[] totals = Text(page, R.id.txtOETotalTimeComponents).split("\n");
		assertEquals(7, totals.length);
		// The expected text uses the same default-locale %.2f format as the page, so only two
		// decimals have to agree.
		assertEquals(String.format("%.2f", 1 + 1 / 52.0) + " years or", totals[0]);
		// Hours are whole elapsed hours with grouping separators, counted from the stored date.
		assertEquals(String.format("%,d", (System.currentTimeMillis() - date.getTime()) / 3600000L) + " hours or", totals[4]);
		assertTrue(totals[6].endsWith(" seconds"));
		assertEquals("Share of your life together: 25 %", Text(page, R.id.txtProgressLife));
		assertEquals(25, ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress());
		// No background image was saved, so the blend button is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.cmdBlendBackgroundImage).getVisibility());

		// Dropping every non-digit, grouping separators included, leaves the seconds count as a
		// number.
		long seconds = Long.parseLong(totals[6].replaceAll("\\D", ""));
		// Over a second of real time passes and then the looper advances, so the later read
		// follows both the wall clock and a refresh.
		Thread.sleep(1100);
		Tick(1000);
		String[] later = Text(page, R.id.txtOETotalTimeComponents).split("\n");
		assertTrue(Long.parseLong(later[6].replaceAll("\\D", "")) > seconds);
	}

	/** The totals count weeks as 7 days (10 days back show 1.43 weeks, 2 weeks and 14 days make 4 weeks or 1/12 year); without a birthday no progress bar. */
	@Test
	public void totalsCountSevenDaysAWeek() throws Exception {
		// Ten days and one hour back, and no birthday saved.
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusDays(10).minusHours(1));
		View page = Page(Start(), 0);

		String[] totals = Text(page, R.id.txtOETotalTimeComponents).split("\n");
		// 10 / 7 gives 1.43 weeks and 10 + 1/24 gives 10.04 days with the same %.2f format.
		assertEquals(String.format("%.2f", 10 / 7.0) + " weeks or", totals[2]);
		assertEquals(String.format("%.2f", 10 + 1 / 24.0) + " days or", totals[3]);
		// Without a birthday the whole progress element is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.progressElementLinearLayout).getVisibility());

		// The period holds 2 weeks plus 14 days; the totals count that as 4 weeks, and 4 weeks as
		// 1/12 of a year.
		TotalTimeComponents fromPeriod = new TotalTimeComponents(Period.weeks(2).withDays(14));
		assertEquals(4.0, fromPeriod.getWeeks(), 1e-9);
		assertEquals(1 / 12.0, fromPeriod.getYears(), 1e-9);
	}

	/** Each set date and each memory shown in the overview get a titled page; a future date reads "in". */
	@Test
	public void everyDateAndShownMemoryGetTitledPages() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(3));
		// A date 20 days ahead checks the future wording.
		Save(SETTING_KEY.ENGAGEMENT_DATETIME, DateTime.now().plusDays(20));
		Save(SETTING_KEY.MARRIAGED_DATETIME, DateTime.now().minusYears(1));
		// The birthday feeds only progress and gets no page, so three dates and one shown memory
		// make four pages.
		Save(SETTING_KEY.BIRTHDAY_DATETIME, DateTime.now().minusYears(30));
		OverviewEntityData shown = new OverviewEntityData(ENTITY_TYPE.MEMORY, "Trip", DateTime.now().minusDays(5).toDate());
		shown.SetShowInOverview(true);
		Settings.AddMemory(shown);
		// This memory is not flagged for the overview and gets no page.
		Settings.AddMemory(new OverviewEntityData(ENTITY_TYPE.MEMORY, "Hidden", new Date()));
		Activity activity = Start();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++) {
			titles[i] = pager.getAdapter().getPageTitle(i).toString();
		}
		assertEquals(Arrays.asList("Relationship", "Engagement", "Marriage", "Trip"), Arrays.asList(titles));

		// The engagement lies ahead, so its caption reads "in" rather than "since".
		assertEquals("Engaged in", Text(Page(activity, 1), R.id.txtOE1));
		assertEquals("Married since", Text(Page(activity, 2), R.id.txtOE1));
		View memory = Page(activity, 3);
		assertEquals("Memory 'Trip'", Text(memory, R.id.txtOE1));
		// Memory pages carry no progress element.
		assertEquals(View.GONE, memory.findViewById(R.id.progressElementLinearLayout).getVisibility());
		PagerTitleStrip strip = null;
		// Looks for the title strip among the pager's children; if none is found strip stays null
		// and the read below fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof PagerTitleStrip) {
				strip = (PagerTitleStrip) pager.getChildAt(i);
			}
		}
		// A PagerTitleStrip holds previous, current and next titles in that order, so child 1 is
		// the title of page 3, which Page made current.
		assertEquals("Trip", ((TextView) strip.getChildAt(1)).getText().toString());
	}

	/** A stored background image shows dimmed to the saved transparency; blend fades it in, a tap brings the texts back. */
	@Test
	public void backgroundImageDimmedAndBlended() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		// Until blend is pressed, the image settles at this saved transparency.
		Settings.Save(SETTING_KEY.IMAGE_DEFAULT_ALPHA, 0.4F);
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// The image is stored under the key from which the relationship page loads its background.
		ImageHelper.SaveScaledImagesToAppFolder(bitmap, "RELATIONSHIP_BG_IMAGE", RuntimeEnvironment.getApplication());
		View page = Page(Start(), 0);
		View image = page.findViewById(R.id.overviewBackgroundImage);
		View texts = page.findViewById(R.id.overviewLayoutWrapper);
		View blend = page.findViewById(R.id.cmdBlendBackgroundImage);

		assertNotNull(((ImageView) image).getDrawable());
		assertEquals(View.VISIBLE, blend.getVisibility());
		assertEquals(0.4F, EndAlpha(image), 0.001F);

		// Blend takes the image to full alpha and fades the texts out.
		blend.performClick();
		Tick(2000);
		assertEquals(1F, EndAlpha(image), 0.001F);
		assertEquals(0F, EndAlpha(texts), 0.001F);

		// A tap on the text wrapper reverses both fades.
		texts.performClick();
		Tick(2000);
		assertEquals(0.4F, EndAlpha(image), 0.001F);
		assertEquals(1F, EndAlpha(texts), 0.001F);
	}

	/** Share sends a screenshot of the page to a chooser; the banner is back afterwards. */
	@Test
	public void shareStartsChooserWithScreenshot() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		Activity activity = Start();
		View page = Page(activity, 0);

		page.findViewById(R.id.cmdOverviewShare).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent as EXTRA_INTENT, and the screenshot travels as
		// EXTRA_STREAM.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Opening the stream shows that the Uri resolves to readable data.
		assertNotNull(activity.getContentResolver().openInputStream(uri));
		assertEquals(View.VISIBLE, page.findViewById(R.id.adContainerLayout).getVisibility());
	}

	/** Save asks first: cancel stores nothing, OK stores the screenshot and says so. */
	@Test
	public void saveAsksThenStoresScreenshot() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		Activity activity = Start();
		View save = Page(activity, 0).findViewById(R.id.cmdOverviewSave);

		save.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save screenshot", shadowOf(dialog).getTitle().toString());
		// Cancel dismisses the dialog; Tick(10) runs posted work before the check that no toast
		// appeared.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Tick(10);
		assertNull(ShadowToast.getTextOfLatestToast());

		save.performClick();
		// The second click opens a fresh dialog; its positive button stores the screenshot.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tick(10);
		assertEquals(activity.getString(R.string.strSaveScreenshotSuccess), ShadowToast.getTextOfLatestToast());
	}

	/** The free version hides the date calculator and shows a banner on each page. */
	@Test
	public void freeVersionShowsBannerWithoutCalculator() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		View page = Page(Start(), 0);

		assertEquals(View.GONE, page.findViewById(R.id.cmdShowDateCalculator).getVisibility());
		// The ad view is looked up inside the banner container, so the banner must sit in that
		// container on the page.
		assertEquals("Ad", Text(page.findViewById(R.id.adContainerLayout), R.id.adView));
	}

	/** Paid: the page's calculator adds N days, months or years to its date, shares and closes. */
	@Test
	public void dateCalculatorAddsUnitsSharesAndCloses() throws Exception {
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, true);
		Date date = Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		Activity activity = Start();
		View page = Page(activity, 0);
		// In the paid version the banner container stays empty.
		assertEquals(0, ((ViewGroup) page.findViewById(R.id.adContainerLayout)).getChildCount());

		page.findViewById(R.id.cmdShowDateCalculator).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The calculator is built from the intent the button started, which carries the page's
		// entity and hence its caption.
		Activity calc = Robolectric.buildActivity(DateCalculatorFragmentActivity.class, intent).setup().get();
		assertEquals("Together since", Text(calc.getWindow().getDecorView(), R.id.txtDateCalculatorLabel1));

		((EditText) calc.findViewById(R.id.txtDateCalculatorValue)).setText("3");
		Spinner spinner = (Spinner) calc.findViewById(R.id.dateCalculatorSpinner);
		DateFormat format = DateFormat.getDateTimeInstance();
		// Spinner positions 3, 5 and 6 are days, months and years, matched to dates built with
		// Joda's plusDays, plusMonths and plusYears of 3.
		int[] positions = { 3, 5, 6 };
		Date[] expected = { new DateTime(date).plusDays(3).toDate(), new DateTime(date).plusMonths(3).toDate(), new DateTime(date).plusYears(3).toDate() };
		for (int i = 0; i < 3; i++) {
			spinner.setSelection(positions[i]);
			// The spinner reports a selection through posted work, so the looper must run before
			// the target is read.
			Tick(10);
			assertEquals(format.format(expected[i]), ((TextView) calc.findViewById(R.id.txtDateCalculatorTarget1)).getText().toString());
		}
		// After the last pass the unit text names the years selection.
		assertEquals("years", ((TextView) calc.findViewById(R.id.txtDateCalculatorTarget3Unit)).getText().toString());

		calc.findViewById(R.id.cmdDateCalculatorShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(calc).getNextStartedActivity().getAction());
		calc.findViewById(R.id.cmdDateCalculatorClose).performClick();
		// Close finishes the calculator.
		assertTrue(calc.isFinishing());
	}

	/** The calculator names a memory, says past or future, adds values beyond an int in chunks, and shows no date for an empty value or one past the calendar's range. */
	@Test
	public void calculatorMemoryWordingAndLargeValues() throws Exception {
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, true);
		OverviewEntityData memory = new OverviewEntityData(ENTITY_TYPE.MEMORY, "Trip", DateTime.now().minusDays(10).toDate());
		memory.SetShowInOverview(true);
		Settings.AddMemory(memory);
		Activity activity = Start();
		// With only a shown memory and no date saved, the memory is page 0.
		Page(activity, 0).findViewById(R.id.cmdShowDateCalculator).performClick();
		Activity calc = Robolectric.buildActivity(DateCalculatorFragmentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		View root = calc.getWindow().getDecorView();

		assertEquals("Memory 'Trip' from", Text(root, R.id.txtDateCalculatorLabel1));
		// The memory lies 10 days back, so before any value is typed the target is worded in the
		// past.
		assertEquals("that was", Text(root, R.id.txtDateCalculatorTarget2));
		assertEquals("after the memory.", Text(root, R.id.txtDateCalculatorTarget4));

		((EditText) calc.findViewById(R.id.txtDateCalculatorValue)).setText("3000000000");
		Date date = Settings.getMemories().get(0).getStartDate();
		// The value is past the int range, yet the expected date is exactly 3,000,000,000 × 1000
		// ms after the stored date, so with the spinner untouched one unit is 1000 ms.
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(date.getTime() + 3000000000000L)), Text(root, R.id.txtDateCalculatorTarget1));
		// A date that far ahead switches the wording to the future.
		assertEquals("that will be", Text(root, R.id.txtDateCalculatorTarget2));
		// The typed value is echoed with grouping separators.
		assertEquals(String.format("%,d", 3000000000L), Text(root, R.id.txtDateCalculatorTarget3));

		((EditText) calc.findViewById(R.id.txtDateCalculatorValue)).setText("");
		// An empty value clears the target; setText updates it without a Tick.
		assertEquals("", Text(root, R.id.txtDateCalculatorTarget1));
		((Spinner) calc.findViewById(R.id.dateCalculatorSpinner)).setSelection(6);
		Tick(10);
		((EditText) calc.findViewById(R.id.txtDateCalculatorValue)).setText("1000000000");
		// Position 6 is years, and 1,000,000,000 years fall past the calendar's range, so the
		// target stays empty.
		assertEquals("", Text(root, R.id.txtDateCalculatorTarget1));
	}

	/** A page keeps its entity when the activity's state goes through a parcel and comes back. */
	@Test
	public void pageKeepsEntityAcrossRecreation() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		OverviewEntityData memory = new OverviewEntityData(ENTITY_TYPE.MEMORY, "Trip", DateTime.now().minusDays(5).toDate());
		memory.SetShowInOverview(true);
		Settings.AddMemory(memory);
		// A controller builds the launch, so its state can be saved and the activity torn down.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View page = Page(controller.get(), 1);
		String date = Text(page, R.id.txtOEDate);

		Bundle state = new Bundle();
		// State is saved before pause, stop and destroy, as for an activity that is recreated.
		controller.saveInstanceState(state).pause().stop().destroy();
		// Writing and reading the bundle through a Parcel flattens and rebuilds every saved value,
		// the page's entity included, instead of passing the same objects on.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		// Reading must start at position 0, where the write began.
		parcel.setDataPosition(0);
		// The test's class loader lets the bundle rebuild the app's own Parcelable classes.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
		Tick(1000);

		// The pager comes back on the page that was current.
		assertEquals(1, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
		page = Page(again, 1);
		assertEquals("Memory 'Trip'", Text(page, R.id.txtOE1));
		assertEquals(date, Text(page, R.id.txtOEDate));
	}

	/** A page stops refreshing while the app is in the background and refreshes again on return. */
	@Test
	public void pageTicksOnlyWhileResumed() throws Exception {
		Save(SETTING_KEY.RELATIONSHIP_DATETIME, DateTime.now().minusYears(2));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The TextView is kept from before the pause and checked again after the resume.
		TextView totals = (TextView) Page(controller.get(), 0).findViewById(R.id.txtOETotalTimeComponents);

		controller.pause().stop();
		// Blanking the text makes any refresh while stopped show up as new text.
		totals.setText("");
		// Three seconds of looper time pass, and the text staying empty shows no refresh ran.
		Tick(3000);
		assertEquals("", totals.getText().toString());

		controller.start().resume();
		// One second after resume, a refresh has filled the totals again.
		Tick(1000);
		assertTrue(totals.getText().toString().endsWith(" seconds"));
	}

	/** Hosted by a caller, the progress element shows the share of life, and stays empty without a birthday. */
	@Test
	public void progressElementWorksWhenHosted() {
		// A plain FragmentActivity hosts the fragment, outside the app's pager.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The start is 1000 days back; with the birthday 3999 days back the share is 1000 / 3999 ≈
		// 25.006 %, shown as 25.01 % and 25 on the bar.
		Date start = new Date(System.currentTimeMillis() - 1000L * 86400000L);
		OverviewProgressElementFragment withBirthday = new OverviewProgressElementFragment();
		// The entity is set before the fragment is added, since commitNow builds the view at once.
		withBirthday.SetEntityData(new OverviewEntityData(ENTITY_TYPE.RELATIONSHIP, "R", start, new Date(System.currentTimeMillis() - 3999L * 86400000L)));
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, withBirthday).commitNow();
		OverviewProgressElementFragment without = new OverviewProgressElementFragment();
		without.SetEntityData(new OverviewEntityData(ENTITY_TYPE.RELATIONSHIP, "R", start));
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, without).commitNow();

		assertEquals("25.01 %", Text(withBirthday.getView(), R.id.txtProgress));
		assertEquals(25, ((ProgressBar) withBirthday.getView().findViewById(R.id.progressBar)).getProgress());
		// Without a birthday the text is left empty.
		assertEquals("", Text(without.getView(), R.id.txtProgress));
	}

	/** Hosted by a caller, the memory row fragment shows its row. */
	@Test
	public void memoryRowWorksWhenHosted() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MemoryOverviewRowFragment row = new MemoryOverviewRowFragment();
		row.SetMemoryData(new OverviewEntityData(ENTITY_TYPE.MEMORY, "Trip", new Date()));
		// commitNow runs the fragment up to a created view, so getView is not null right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, row).commitNow();

		assertNotNull(row.getView().findViewById(R.id.imgMemoryIcon));
		assertTrue(Text(row.getView(), R.id.txtMemoryRow1).length() > 0);
	}
}
