/*
 * Robolectric tests of the Settings tab that launch the app through StartApp, switch to tab index
 * 3 and then act as a user would: clicking rows, pressing dialog buttons, touching the colour
 * square and answering gallery picks. After each step they check what Settings and ImageHelper
 * have stored and what the views show. Every test calls Open first, which sets the shared _a
 * activity that all helpers look views up in; tests that need stored values call
 * Settings.InitContext and Save before Open, so the tab shows them at start. Tab, Tap and Press
 * idle the paused main looper after acting, so posted work has run before any assertion.
 */
package com.cynefen.meinschatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.cynefen.meinschatz.StartApp.AnswerPick;
import static com.cynefen.meinschatz.StartApp.Find;
import static com.cynefen.meinschatz.StartApp.Idle;
import static com.cynefen.meinschatz.StartApp.Png;
import static com.cynefen.meinschatz.StartApp.Press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.billing.IabHelper;
import com.cynefen.meinschatz.Dialogs.SliderDialog;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.classes.Settings.SETTING_KEY;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.ImageHelper.ImageType;
import com.cynefen.meinschatz.helper.VersionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** The Settings tab, driven as a user would from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each row holds the table row to click, the fragment tag of its date dialog, the key the date
	 * is stored under and the TextView that shows it; the marriage row's tag and key differ
	 * (MARRIAGE_DATETIME against MARRIAGED_DATETIME).
	 */
	private static final Object[][] DATE_ROWS = {
		{R.id.appSettingsTableRowRelationshipDateTime, "RELATIONSHIP_DATETIME", SETTING_KEY.RELATIONSHIP_DATETIME, R.id.txtRelationshipDateTime},
		{R.id.appSettingsTableRowEngagedDateTime, "ENGAGEMENT_DATETIME", SETTING_KEY.ENGAGEMENT_DATETIME, R.id.txtEngagedDateTime},
		{R.id.appSettingsTableRowMarriageDateTime, "MARRIAGE_DATETIME", SETTING_KEY.MARRIAGED_DATETIME, R.id.txtMarriageDateTime},
		{R.id.appSettingsTableRowBirthdayDateTime, "BIRTHDAY_DATETIME", SETTING_KEY.BIRTHDAY_DATETIME, R.id.txtBirthdayDateTime}};

	/**
	 * Each row holds the table row to click, the ImageView that shows its thumbnail and the image
	 * name ImageHelper stores the files under.
	 */
	private static final Object[][] IMAGE_ROWS = {
		{R.id.appSettingsTableRowHintergundbildZusammenSeit, R.id.bgImageZusammenSeit, "RELATIONSHIP_BG_IMAGE"},
		{R.id.appSettingsTableRowHintergundbildVerlobtSeit, R.id.bgImageVerlobtSeit, "ENGAGEMENT_BG_IMAGE"},
		{R.id.appSettingsTableRowHintergundbildVerheiratetSeit, R.id.bgImageVerheiratetSeit, "MARRIAGE_BG_IMAGE"}};

	/**
	 * Each row holds the table row to click, the colour key it saves to and the view whose
	 * background is the colour swatch.
	 */
	private static final Object[][] COLOR_ROWS = {
		{R.id.appSettingsTableRowHintergundfarbe, SETTING_KEY.COLOR_BACKGROUND, R.id.txtColorBackground},
		{R.id.appSettingsTableRowTextfarbe, SETTING_KEY.COLOR_TEXT01, R.id.txtColorText01},
		{R.id.appSettingsTableRowTextfarbe2, SETTING_KEY.COLOR_TEXT02, R.id.txtColorText02},
		{R.id.appSettingsTableRowTextfarbe3, SETTING_KEY.COLOR_TEXT03, R.id.txtColorText03},
		{R.id.appSettingsTableRowElementfarbe, SETTING_KEY.COLOR_ELEMENTS01, R.id.txtColorElements01},
		{R.id.appSettingsTableRowElementfarbe2, SETTING_KEY.COLOR_ELEMENTS02, R.id.txtColorElements02},
		{R.id.appSettingsTableRowIconFarbe, SETTING_KEY.COLOR_ICONS, R.id.txtColorIcons},
		{R.id.appSettingsTableRowAktivesIconFarbe, SETTING_KEY.COLOR_ACTIVE_ICON, R.id.txtColorActiveIcon},
		{R.id.appSettingsTableRowFarbeSeparator, SETTING_KEY.COLOR_SEPARATOR, R.id.txtColorSeparator},
		{R.id.appSettingsTableRowFarbeProgressBar, SETTING_KEY.COLOR_PROGRESS_BAR, R.id.txtColorProgressBar}};

	/**
	 * Set by Open on each test; every helper below reads views from it, so it is null until Open
	 * has run.
	 */
	private Activity _a;

	/**
	 * Open(true) marks the upgrade as owned but Open(false) never clears it, so without this reset
	 * a paid test would leave the next test paid.
	 */
	@After
	public void tearDown() {
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, false);
	}

	/** Each date row opens the picker under its tag, saves and shows the chosen date; the next tab change asks for a restart that relaunches the app. */
	@Test
	public void datesAreSetAndAskForRestart() throws Exception {
		Open(false);
		// The index feeds the year, so each row gets its own date, e.g. i = 2 gives 17 May 2012
		// 13:45.
		for (int i = 0; i < DATE_ROWS.length; i++) {
			Tap((Integer) DATE_ROWS[i][0]);
			AlertDialog d = DateDialog((String) DATE_ROWS[i][1]);
			// Months are zero based here and in Calendar.set below, so 4 is May in both places and
			// the expected date matches.
			Find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2010 + i, 4, 17);
			TimePicker tp = Find(d.getWindow().getDecorView(), TimePicker.class);
			tp.setHour(13);
			tp.setMinute(45);
			Press(d, DialogInterface.BUTTON_POSITIVE);
			Calendar c = Calendar.getInstance();
			// clear() drops the current time's milliseconds, which would otherwise make the
			// expected Date differ from the stored one.
			c.clear();
			c.set(2010 + i, 4, 17, 13, 45, 0);
			assertEquals(c.getTime(), Settings.LoadDate((SETTING_KEY) DATE_ROWS[i][2]));
			assertEquals(DateFormat.getDateTimeInstance().format(c.getTime()), Text((Integer) DATE_ROWS[i][3]));
		}
		// Leaving the settings tab after the dates changed is what brings up the restart question,
		// read here as the latest alert dialog.
		Tab(0);
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_a.getString(R.string.strRestartAppTitle), shadowOf(restart).getTitle().toString());
		Press(restart, DialogInterface.BUTTON_POSITIVE);
		Intent launch = _a.getPackageManager().getLaunchIntentForPackage(_a.getPackageName());
		// filterEquals compares action, data, type, class and categories but not extras, so this
		// checks that the launcher intent was started again.
		assertTrue(launch.filterEquals(shadowOf(_a).getNextStartedActivity()));
	}

	/** Stored dates are shown at start (marriage under MARRIAGED_DATETIME), and Reset deletes each and shows "no date set". */
	@Test
	public void resetClearsEachDate() throws Exception {
		// Any fixed instant works; the same Date is stored under all four keys and expected in all
		// four labels.
		Date date = new Date(1300000000000L);
		Settings.InitContext(RuntimeEnvironment.getApplication());
		for (Object[] row : DATE_ROWS) {
			Settings.Save((SETTING_KEY) row[2], date);
		}
		Open(false);
		for (Object[] row : DATE_ROWS) {
			assertEquals(DateFormat.getDateTimeInstance().format(date), Text((Integer) row[3]));
			Tap((Integer) row[0]);
			// The neutral button is the dialog's Reset.
			Press(DateDialog((String) row[1]), DialogInterface.BUTTON_NEUTRAL);
			assertNull(Settings.LoadDate((SETTING_KEY) row[2]));
			assertEquals(_a.getString(R.string.strSettingsNoDateSet), Text((Integer) row[3]));
		}
	}

	/** The picker opens on the stored date, at 00:00 without one, and Cancel keeps the stored date. */
	@Test
	public void pickerStartsOnStoredDate() throws Exception {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Month 2 is March, and DatePicker.getMonth is zero based too, hence the expected
		// "2012-2-4 5:6".
		c.set(2012, 2, 4, 5, 6, 0);
		Settings.InitContext(RuntimeEnvironment.getApplication());
		Settings.Save(SETTING_KEY.RELATIONSHIP_DATETIME, c.getTime());
		Open(false);
		Tap(R.id.appSettingsTableRowRelationshipDateTime);
		AlertDialog d = DateDialog("RELATIONSHIP_DATETIME");
		DatePicker dp = Find(d.getWindow().getDecorView(), DatePicker.class);
		TimePicker tp = Find(d.getWindow().getDecorView(), TimePicker.class);
		assertEquals("2012-2-4 5:6", dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDayOfMonth() + " " + tp.getHour() + ":" + tp.getMinute());
		// The picker is moved before Cancel so that an unchanged stored date proves Cancel
		// discarded the edit.
		dp.updateDate(2001, 1, 1);
		Press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(c.getTime(), Settings.LoadDate(SETTING_KEY.RELATIONSHIP_DATETIME));
		// The engagement row has nothing stored, so its picker must open at 00:00.
		Tap(R.id.appSettingsTableRowEngagedDateTime);
		tp = Find(DateDialog("ENGAGEMENT_DATETIME").getWindow().getDecorView(), TimePicker.class);
		assertEquals("0:0", tp.getHour() + ":" + tp.getMinute());
	}

	/** Each image row picks from the gallery, shows a thumbnail, stores all three sizes; a second tap offers delete, which removes them. A bitmap saved in the preferences loads back with its pixels. */
	@Test
	public void imagesArePickedAndDeleted() throws Exception {
		Open(false);
		// A 400x300 landscape source, reused for all three rows.
		Uri png = Png(_a, Color.RED, 400, 300);
		for (Object[] row : IMAGE_ROWS) {
			Pick((Integer) row[0], Activity.RESULT_OK, png);
			// A landscape source yields a thumbnail 250 wide.
			assertEquals(250, ((BitmapDrawable) ((ImageView) _a.findViewById((Integer) row[1])).getDrawable()).getBitmap().getWidth());
			for (ImageType t : ImageType.values()) {
				assertTrue(ImageHelper.HasImage((String) row[2], t, _a));
			}
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Tap((Integer) row[0]);
			// With an image stored, tapping the row shows a list instead of the gallery; item 1 is
			// delete.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Idle();
			for (ImageType t : ImageType.values()) {
				assertFalse(ImageHelper.HasImage((String) row[2], t, _a));
			}
			// Matching constant states shows the view fell back to the ic_no_image resource.
			assertSame(_a.getResources().getDrawable(R.drawable.ic_no_image).getConstantState(),
					((ImageView) _a.findViewById((Integer) row[1])).getDrawable().getConstantState());
		}		Settings.SaveImage("RED_IMAGE", Bitmap.createBitmap(new int[] {Color.RED}, 1, 1, Bitmap.Config.ARGB_8888));
		// A 1x1 red bitmap is enough to show the preferences round trip keeps pixel values.
		assertEquals(Color.RED, Settings.LoadImage("RED_IMAGE").getPixel(0, 0));
	}

	/** A stored image shows at start; Replace stores the new image; a cancelled pick or one without data changes nothing. */
	@Test
	public void replaceAndFailedPicks() throws Exception {
		Settings.InitContext(RuntimeEnvironment.getApplication());
		Context app = RuntimeEnvironment.getApplication();
		// Seeded before launch so the engagement thumbnail is loaded when the tab opens.
		ImageHelper.SaveScaledImagesToAppFolder(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), "ENGAGEMENT_BG_IMAGE", app);
		Open(false);
		ImageView iv = _a.findViewById(R.id.bgImageVerlobtSeit);
		// Scaling 400x300 to width 250 gives a height of 187.5, which the image code yields as
		// 188.
		assertEquals(188, ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
		// A 300x400 portrait source, so after a replace the height becomes 250 instead of the
		// width.
		Uri portrait = Png(_a, Color.RED, 300, 400);
		Tap(R.id.appSettingsTableRowHintergundbildVerlobtSeit);
		// Item 0 of the list is Replace, which starts the gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AnswerPick(_a, Activity.RESULT_CANCELED, portrait);
		// After the cancelled pick the stored thumbnail is still the old 188-high one.
		assertEquals(188, ImageHelper.GetImage("ENGAGEMENT_BG_IMAGE", ImageType.THUMBNAIL_IMAGE, app).getHeight());
		Tap(R.id.appSettingsTableRowHintergundbildVerlobtSeit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AnswerPick(_a, Activity.RESULT_OK, portrait);
		assertEquals(250, ImageHelper.GetImage("ENGAGEMENT_BG_IMAGE", ImageType.THUMBNAIL_IMAGE, app).getHeight());
		assertEquals(250, ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
		// The relationship row has no image, so the tap goes straight to the gallery; a result
		// without data must store nothing.
		Pick(R.id.appSettingsTableRowHintergundbildZusammenSeit, Activity.RESULT_OK, null);
		Pick(R.id.appSettingsTableRowHintergundbildZusammenSeit, Activity.RESULT_CANCELED, portrait);
		assertFalse(ImageHelper.HasImage("RELATIONSHIP_BG_IMAGE", ImageType.THUMBNAIL_IMAGE, app));
		assertSame(_a.getResources().getDrawable(R.drawable.ic_no_image).getConstantState(),
				((ImageView) _a.findViewById(R.id.bgImageZusammenSeit)).getDrawable().getConstantState());
	}

	/** The transparency slider opens at the stored value; OK saves alpha = 1 - value/100 and the label shows the percent. */
	@Test
	public void transparencySliderSavesAlpha() throws Exception {
		Open(false);
		// With nothing stored the label shows 75 %.
		assertEquals("75 %", Text(R.id.txtImageAlpha));
		SeekBar sb = OpenSlider();
		assertEquals(75, sb.getProgress());
		// 30 should be saved as alpha 1 - 30/100 = 0.7, checked below.
		sb.setProgress(30);
		Press(SliderAlert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0.7f, Settings.LoadFloat(SETTING_KEY.IMAGE_DEFAULT_ALPHA), 1e-6f);
		assertEquals("30 %", Text(R.id.txtImageAlpha));
	}

	/** A chosen transparency is shown unchanged when the tab is opened again, and Cancel keeps it. */
	@Test
	public void transparencyKeptWhenTabReopened() throws Exception {
		Open(false);
		OpenSlider().setProgress(40);
		Press(SliderAlert(), DialogInterface.BUTTON_POSITIVE);
		// Switching away and back rebuilds the tab from the stored alpha, 1 - 0.6 = 0.4, shown as
		// 40 %.
		Tab(0);
		Tab(3);
		assertEquals("40 %", Text(R.id.txtImageAlpha));
		assertEquals(40, OpenSlider().getProgress());
		Press(SliderAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0.6f, Settings.LoadFloat(SETTING_KEY.IMAGE_DEFAULT_ALPHA), 1e-6f);
	}

	/** Paid: each colour row's picker OK saves its colour and swatch, and each swatch keeps its own; the themed labels and MainActivity's tab bar follow. */
	@Test
	public void coloursAreChosen() throws Exception {
		// The upgrade must be owned before launch for the colour table to be shown.
		Open(true);
		assertEquals(View.VISIBLE, _a.findViewById(R.id.appSettingsTableColors).getVisibility());
		for (Object[] row : COLOR_ROWS) {
			Tap((Integer) row[0]);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			View square = Find(d.getWindow().getDecorView(), yuku.ambilwarna.AmbilWarnaSquare.class);
			// The square needs a measured size, because the touch below is placed at its centre.
			assertTrue(square.getMeasuredWidth() > 0);
			Touch(square, square.getMeasuredWidth() / 2f, square.getMeasuredHeight() / 2f);
			Press(d, DialogInterface.BUTTON_POSITIVE);
			int color = Settings.LoadColor((SETTING_KEY) row[1]);
			assertNotEquals(Settings.GetDefaultColorForKey((SETTING_KEY) row[1]), color);
			// Checks what the swatch actually draws, not only the stored value.
			assertEquals(color, Swatch((Integer) row[2]));
		}
		// A second pass after all rows changed catches one pick overwriting another row's swatch.
		for (Object[] row : COLOR_ROWS) {
			GradientDrawable swatch = (GradientDrawable) _a.findViewById((Integer) row[2]).getBackground();
			assertEquals(Settings.LoadColor((SETTING_KEY) row[1]), swatch.getColor().getDefaultColor());
		}
		int text01 = Settings.LoadColor(SETTING_KEY.COLOR_TEXT01);
		assertEquals(text01, ((TextView) _a.findViewById(R.id.lblSettingsCaption)).getCurrentTextColor());
		assertEquals(Settings.LoadColor(SETTING_KEY.COLOR_ELEMENTS02),
				((ColorDrawable) _a.findViewById(R.id.lblSettingsCaptionImages).getBackground()).getColor());
		// The tab bar belongs to the activity outside the settings fragment, so this checks that
		// the colours reach beyond the tab.
		assertEquals(text01, ((TextView) _a.findViewById(android.R.id.tabhost).findViewById(R.id.tabTitle)).getCurrentTextColor());
		assertEquals(Settings.LoadColor(SETTING_KEY.COLOR_BACKGROUND),
				((ColorDrawable) _a.findViewById(android.R.id.tabhost).getBackground()).getColor());
	}

	/** Paid: reset colours asks first (Cancel keeps them), then OK brings back the default swatches and tab bar colours. */
	@Test
	public void resetColoursRestoresDefaults() throws Exception {
		Settings.InitContext(RuntimeEnvironment.getApplication());
		for (Object[] row : COLOR_ROWS) {
			// Every colour starts as red, so a reset to defaults is visible on each row.
			Settings.Save((SETTING_KEY) row[1], Color.RED);
		}
		Open(true);
		Tap(R.id.cmdResetColors);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_a.getString(R.string.strDialogResetColorsTitle), shadowOf(d).getTitle().toString());
		// The negative button cancels the reset, leaving red stored.
		Press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Color.RED, Settings.LoadColor(SETTING_KEY.COLOR_TEXT01));
		Tap(R.id.cmdResetColors);
		Press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		for (Object[] row : COLOR_ROWS) {
			int def = Settings.GetDefaultColorForKey((SETTING_KEY) row[1]);
			assertEquals(def, Settings.LoadColor((SETTING_KEY) row[1]));
			assertEquals(def, Swatch((Integer) row[2]));
		}
		// With default colours the tab bar shows black titles on white.
		assertEquals(Color.BLACK, ((TextView) _a.findViewById(android.R.id.tabhost).findViewById(R.id.tabTitle)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) _a.findViewById(android.R.id.tabhost).getBackground()).getColor());
	}

	/** Free: the colour table is hidden and stored colours are not applied. */
	@Test
	public void freeVersionHidesColours() throws Exception {
		Settings.InitContext(RuntimeEnvironment.getApplication());
		Settings.Save(SETTING_KEY.COLOR_TEXT01, Color.RED);
		Open(false);
		assertEquals(View.GONE, _a.findViewById(R.id.appSettingsTableColors).getVisibility());
		// The red stored before launch must not reach the caption in the free version.
		assertNotEquals(Color.RED, ((TextView) _a.findViewById(R.id.lblSettingsCaption)).getCurrentTextColor());
	}

	/** The contact button opens a chooser for a mail to support. */
	@Test
	public void contactOpensMailChooser() throws Exception {
		Open(false);
		Tap(R.id.cmdSendEmailToKI);
		Intent chooser = shadowOf(_a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(_a.getString(R.string.strSettingsEMailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Without an app to handle it, the contact button shows the no-mail-client toast instead of crashing. */
	@Test
	public void contactWithoutMailAppShowsToast() throws Exception {
		Open(false);
		// With activity checking on, Robolectric throws ActivityNotFoundException when no activity
		// resolves an intent, as on a device without a mail app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Tap(R.id.cmdSendEmailToKI);
		assertEquals(_a.getString(R.string.strSettingsEMailNoClientsFound), ShadowToast.getTextOfLatestToast());
		// Nothing may be left started after the toast.
		assertNull(shadowOf(_a).getNextStartedActivity());
	}

	/**
	 * Paid is only switched on here; tearDown switches it off again.
	 */
	private void Open(boolean paid) throws Exception {
		if (paid) {
			IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, true);
		}
		// AsyncTasks run their work at once on the calling thread, so image loading has finished
		// before assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		_a = StartApp.StartFromLauncher();
		// Index 3 is the settings tab.
		Tab(3);
	}

	/**
	 * Pending fragment transactions are run after idling so the settings fragment and its views
	 * exist before the next lookup.
	 */
	private void Tab(int i) {
		((TabHost) _a.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		Idle();
		((FragmentActivity) _a).getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Idling after the click lets dialogs and pick intents created by posted work appear before
	 * the caller looks for them.
	 */
	private void Tap(int id) {
		_a.findViewById(id).performClick();
		Idle();
	}

	private String Text(int id) {
		return ((TextView) _a.findViewById(id)).getText().toString();
	}

	/**
	 * Draws the swatch background into a 20x20 bitmap and reads the centre pixel (10, 10), so the
	 * result is the colour really shown, whatever kind of drawable the background is.
	 */
	private int Swatch(int id) {
		Drawable bg = _a.findViewById(id).getBackground();
		Bitmap drawn = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bg.setBounds(0, 0, 20, 20);
		bg.draw(new Canvas(drawn));
		return drawn.getPixel(10, 10);
	}

	/**
	 * Date pickers are DialogFragments added under the tag from DATE_ROWS; their dialog is taken
	 * from the fragment because it is not the latest alert dialog in every case.
	 */
	private AlertDialog DateDialog(String tag) {
		Fragment f = ((FragmentActivity) _a).getSupportFragmentManager().findFragmentByTag(tag);
		return (AlertDialog) ((DialogFragment) f).getDialog();
	}

	/**
	 * Taps the transparency row and returns the SeekBar from the slider dialog that this opens.
	 */
	private SeekBar OpenSlider() {
		Tap(R.id.appSettingsTableRowImageDefaultAlpha);
		return Find(SliderAlert().getWindow().getDecorView(), SeekBar.class);
	}

	/**
	 * Finds the slider dialog by fragment type, not by tag; returns null when no SliderDialog is
	 * attached.
	 */
	private AlertDialog SliderAlert() {
		for (Fragment f : ((FragmentActivity) _a).getSupportFragmentManager().getFragments()) {
			if (f instanceof SliderDialog) {
				return (AlertDialog) ((SliderDialog) f).getDialog();
			}
		}
		return null;
	}

	/**
	 * Only fits rows without a stored image, where the tap starts the gallery pick directly; with
	 * an image a list dialog comes first, as in replaceAndFailedPicks.
	 */
	private void Pick(int row, int result, Uri data) {
		Tap(row);
		AnswerPick(_a, result, data);
	}

	/**
	 * A down and an up at the same point and time make a tap, which the colour square turns into a
	 * colour choice.
	 */
	private static void Touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

}
