/*
 * Drives the Memories tab and the memory details screen under Robolectric. It covers adding,
 * validating, altering, deleting and reordering memories, and checks both the views and what
 * Settings and ImageHelper have stored. The tab is reached by a launcher start. A details screen
 * is built from the intent the tab last started. Its dialogs are reached by tapping a row and
 * taking the newest dialog fragment or alert. Going back to the tab is done with a pause and a
 * resume, after which the list shows the new state. setUp makes AsyncTasks run inline, so images
 * exist by the time a test checks them.
 */
package com.cynefen.meinschatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cynefen.meinschatz.StartApp.AnswerPick;
import static com.cynefen.meinschatz.StartApp.Find;
import static com.cynefen.meinschatz.StartApp.Idle;
import static com.cynefen.meinschatz.StartApp.Png;
import static com.cynefen.meinschatz.StartApp.Press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.ReorderableListView;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.helper.ImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoriesTest {

	/**
	 * Thumbnails are the image size the tests check for presence and colour.
	 */
	private static final ImageHelper.ImageType THUMB = ImageHelper.ImageType.THUMBNAIL_IMAGE;

	@Before
	public void setUp() {
		// Runnable::run executes each AsyncTask's work on the calling thread at once, so image
		// saving and loading finish before the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.InitContext(RuntimeEnvironment.getApplication());
	}

	/** A new user adds a memory with name, date, image and overview flag; it is listed with thumbnail, date and time passed and gets an overview page. */
	@Test
	public void addMemory() throws Exception {
		FragmentActivity a = MemoriesTab();
		// With no memories stored, the overlay covers the list.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_memories_set_overlay).getVisibility());
		// The new-memory button starts the details screen; Details builds it from that intent.
		a.findViewById(R.id.cmdNewMemory).performClick();
		FragmentActivity d = Details(a);
		EnterName(d, "First kiss");
		EnterDate(d, 2015, Calendar.MAY, 3);
		d.findViewById(R.id.tableRowMemoryDetailsImage).performClick();
		Pick(d, Color.RED);
		d.findViewById(R.id.cmdShowMemmoryInOverview).performClick();
		// Nothing is stored before Save is pressed.
		assertTrue(Settings.getMemories().isEmpty());
		d.findViewById(R.id.cmdMemorySave).performClick();
		Idle();
		// A successful Save finishes the details screen.
		assertTrue(d.isFinishing());
		OverviewEntityData m = Settings.getMemories().get(0);
		assertEquals("First kiss", m.getTitle());
		// The overview flag also puts the memory into the overview entity list.
		assertTrue(Has(Settings.getOverviewEntityList(), m.GetGUID()));
		// A pause and a resume make the tab show the saved memory, as on return from details.
		Return(a);
		assertEquals(View.GONE, a.findViewById(R.id.no_memories_set_overlay).getVisibility());
		View row = List(a).getChildAt(0);
		assertEquals("First kiss", Text(row, R.id.txtMemoryRow1));
		// The row date is the stored start date in the default date-time format.
		assertEquals(DateFormat.getDateTimeInstance().format(m.getStartDate()), Text(row, R.id.txtMemoryRowDate));
		// A 2015 start lies 10 to 19 years back, matching 1\d; (?s) lets the pattern cross the
		// line break, and each unit may be singular or plural.
		assertTrue(Text(row, R.id.txtMemoryRow2).matches("(?s)before 1\\d years, \\d+ months?, \\d+ weeks?,\n\\d+ days?, \\d+ hours?, \\d+ minutes? "));
		Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgMemoryIcon)).getDrawable()).getBitmap();
		// The thumbnail's centre keeps the red of the picked image.
		assertTrue(Color.red(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) > 200);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgShowInOverview).getVisibility());
	}

	/** Save with no name, a blank name, then with no date shows the matching dialog each time and stores nothing. */
	@Test
	public void saveNeedsNameAndDate() {
		// The cast selects putExtra's Parcelable overload for the enum value.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MemoryDetailsFragmentActivity.class)
				.putExtra("MEMORYDETAILSTYPE", (Parcelable) MemoryDetailsFragmentActivity.MEMORYDETAILSTYPE.New);
		FragmentActivity d = Robolectric.buildActivity(MemoryDetailsFragmentActivity.class, i).setup().get();
		assertEquals("Name missing", SaveAndGetDialogTitle(d));
		// A name of only spaces counts as missing.
		EnterName(d, "  ");
		assertEquals("Name missing", SaveAndGetDialogTitle(d));
		EnterName(d, "Trip");
		// Once a name is given, the check moves on to the date.
		assertEquals("Date missing", SaveAndGetDialogTitle(d));
		assertTrue(Settings.getMemories().isEmpty());
		// Failed checks leave the screen open.
		assertFalse(d.isFinishing());
	}

	/** Opening a listed memory alters it in place: name, date, overview flag, image replaced and deleted. */
	@Test
	public void alterMemory() throws Exception {
		// Preset stores the memory and its images directly, without going through the screen.
		OverviewEntityData m = Preset("Trip", true);
		FragmentActivity a = MemoriesTab();
		FragmentActivity d = OpenRow(a, 0);
		// An existing memory opens with another header and no Save button, and each edit is stored
		// at once.
		assertEquals("Alter memory", Text(d.getWindow().getDecorView(), R.id.memoryHeaderTxt));
		assertNull(d.findViewById(R.id.cmdMemorySave));
		EnterName(d, "Journey");
		// The new name is stored as soon as its dialog is confirmed.
		assertEquals("Journey", Settings.getMemories().get(0).getTitle());
		EnterDate(d, 2020, Calendar.JANUARY, 2);
		Calendar c = Calendar.getInstance();
		c.setTime(Settings.getMemories().get(0).getStartDate());
		assertEquals(2020, c.get(Calendar.YEAR));
		d.findViewById(R.id.cmdShowMemmoryInOverview).performClick();
		assertFalse(Settings.getMemories().get(0).getShowInOverview());
		// Clearing the flag also drops the memory from the overview list.
		assertFalse(Has(Settings.getOverviewEntityList(), m.GetGUID()));
		// Option 0 of the image dialog replaces the image; option 1 deletes it.
		ImageOption(d, 0);
		Pick(d, Color.BLUE);
		Bitmap thumb = ImageHelper.GetImage(m.GetGUID(), THUMB, d);
		// The stored thumbnail now shows the picked blue instead of the preset's bitmap.
		assertTrue(Color.blue(thumb.getPixel(5, 5)) > 200 && Color.red(thumb.getPixel(5, 5)) < 50);
		ImageOption(d, 1);
		assertFalse(ImageHelper.HasImage(m.GetGUID(), THUMB, d));
		// Edits change the memory in place rather than adding another.
		assertEquals(1, Settings.getMemories().size());
	}

	/** Delete asks first; cancel keeps the memory, OK removes it and its images and the list shows its overlay again. */
	@Test
	public void deleteMemory() throws Exception {
		OverviewEntityData m = Preset("Trip", false);
		FragmentActivity a = MemoriesTab();
		FragmentActivity d = OpenRow(a, 0);
		// Invalidating and idling builds the options menu, so the shadow can return it.
		d.invalidateOptionsMenu();
		Idle();
		MenuItem delete = shadowOf(d).getOptionsMenu().findItem(R.id.action_delete_memory);
		d.onOptionsItemSelected(delete);
		// Cancel keeps the memory.
		Press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Settings.getMemories().size());
		d.onOptionsItemSelected(delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete memory", shadowOf(confirm).getTitle());
		Press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Settings.getMemories().isEmpty());
		// Deleting also removes the memory's thumbnail.
		assertFalse(ImageHelper.HasImage(m.GetGUID(), THUMB, d));
		assertTrue(d.isFinishing());
		Return(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_memories_set_overlay).getVisibility());
	}

	/** The reorder item switches edit mode and its icon; in edit mode taps open nothing and a drag moves a memory, which is kept. */
	@Test
	public void reorderByDrag() throws Exception {
		// Three memories are listed in the order added: A, B, C.
		Preset("A", false);
		Preset("B", false);
		Preset("C", false);
		FragmentActivity a = MemoriesTab();
		// A fresh menu receives the tab's items, including the reorder toggle.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem reorder = menu.findItem(R.id.action_reorder_list);
		a.onOptionsItemSelected(reorder);
		Idle();
		// While edit mode is on, the item shows the stop-reorder drawable.
		assertTrue(SameIcon(reorder, R.drawable.ic_stop_reorder));
		ReorderableListView list = List(a);
		// In edit mode each row shows its drag handle.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageViewSorter).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A tap in edit mode starts no details screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		// A press at row 0's centre, moves to rows 1 and 2, and a release on row 2 drag A to the
		// end.
		Touch(list, MotionEvent.ACTION_DOWN, 0);
		Touch(list, MotionEvent.ACTION_MOVE, 1);
		Touch(list, MotionEvent.ACTION_MOVE, 2);
		Touch(list, MotionEvent.ACTION_UP, 2);
		Idle();
		assertEquals("B", Text(list.getChildAt(0), R.id.txtMemoryRow1));
		assertEquals("A", Text(list.getChildAt(2), R.id.txtMemoryRow1));
		// The new order B, C, A is saved in Settings, not only shown.
		assertEquals("BCA", Titles(Settings.getMemories()));
		// Toggling again leaves edit mode, restores the start icon and hides the handles.
		a.onOptionsItemSelected(reorder);
		Idle();
		assertTrue(SameIcon(reorder, R.drawable.ic_start_reorder));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewSorter).getVisibility());
		// Taps open details again, and row 0 now holds B.
		assertEquals("B", OpenRow(a, 0).<TextView>findViewById(R.id.txtMemoryName).getText().toString());
	}

	private static FragmentActivity MemoriesTab() throws Exception {
		// Tab 1 is Memories; the first Idle runs the tab change, executePendingTransactions
		// attaches the tab's fragment so its list exists, and the second Idle lets the list fill.
		FragmentActivity a = (FragmentActivity) StartApp.StartFromLauncher();
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Idle();
		a.getSupportFragmentManager().executePendingTransactions();
		Idle();
		return a;
	}

	private static ReorderableListView List(Activity a) {
		return a.findViewById(R.id.MemoriesListView);
	}

	private static OverviewEntityData Preset(String title, boolean inOverview) {
		// Every preset memory gets the same fixed start date.
		OverviewEntityData m = new OverviewEntityData(OverviewEntityData.ENTITY_TYPE.MEMORY, title, new Date(1262304000000L));
		m.SetShowInOverview(inOverview);
		Settings.AddMemory(m);
		// A 40 × 30 bitmap gives the memory stored images under its GUID, so their replacement and
		// deletion can be checked.
		ImageHelper.SaveScaledImagesToAppFolder(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
				m.GetGUID(), RuntimeEnvironment.getApplication());
		return m;
	}

	private static FragmentActivity Details(Activity from) {
		// Takes the last intent started from the given activity; setup runs the details screen
		// through its lifecycle up to resumed.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(MemoryDetailsFragmentActivity.class, i).setup().get();
	}

	private static FragmentActivity OpenRow(Activity a, int pos) {
		ReorderableListView list = List(a);
		// The row position also serves as its id.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		return Details(a);
	}

	private static void Return(Activity a) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pause and then resume the tab's activity, as when the details screen closes.
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		Idle();
	}

	private static AlertDialog TapRow(FragmentActivity d, int rowId) {
		// A row opens a dialog fragment; executing pending transactions puts it into the fragment
		// list before it is read.
		d.findViewById(rowId).performClick();
		Idle();
		d.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> fs = d.getSupportFragmentManager().getFragments();
		// The last fragment is taken to be the dialog just opened, and its dialog is cast to
		// AlertDialog.
		return (AlertDialog) ((DialogFragment) fs.get(fs.size() - 1)).getDialog();
	}

	private static void EnterName(FragmentActivity d, String name) {
		AlertDialog dlg = TapRow(d, R.id.tableRowMemoryDetailsName);
		// The name goes into the dialog's text field before the positive button confirms it.
		Find(dlg.getWindow().getDecorView(), EditText.class).setText(name);
		Press(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	private static void EnterDate(FragmentActivity d, int year, int month, int day) {
		AlertDialog dlg = TapRow(d, R.id.tableRowMemoryDetailsDate);
		// updateDate takes a zero-based month, as the Calendar constants passed in are.
		Find(dlg.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
		Press(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	private static void ImageOption(FragmentActivity d, int item) {
		d.findViewById(R.id.tableRowMemoryDetailsImage).performClick();
		Idle();
		// The image row opens a list dialog; item is the index of the option clicked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Idle();
	}

	private static void Pick(Activity d, int color) throws Exception {
		// Answers the pick with RESULT_OK and a Png made from the colour at 400 by 300; that
		// colour later shows in the thumbnail.
		AnswerPick(d, Activity.RESULT_OK, Png(d, color, 400, 300));
	}

	private static String SaveAndGetDialogTitle(Activity d) {
		d.findViewById(R.id.cmdMemorySave).performClick();
		Idle();
		// Reads the most recent alert dialog, which is the one Save just opened when a check
		// fails.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void Touch(ReorderableListView list, int action, int row) {
		View r = list.getChildAt(row);
		// Each event lands at the list's horizontal centre and at the vertical centre of the row's
		// current layout.
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				list.getWidth() / 2f, (r.getTop() + r.getBottom()) / 2f, 0);
		list.dispatchTouchEvent(ev);
		// Recycling returns the event to the pool once it has been dispatched.
		ev.recycle();
	}

	private static boolean SameIcon(MenuItem item, int res) {
		// The icons are compared pixel by pixel with the decoded resource, since the drawable
		// objects differ.
		return ((BitmapDrawable) item.getIcon()).getBitmap().sameAs(
				BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res));
	}

	private static boolean Has(List<OverviewEntityData> list, String guid) {
		// A linear scan by GUID; guid must not be null.
		for (OverviewEntityData e : list) {
			if (guid.equals(e.GetGUID())) {
				return true;
			}
		}
		return false;
	}

	private static String Titles(List<OverviewEntityData> list) {
		StringBuilder sb = new StringBuilder();
		for (OverviewEntityData e : list) {
			// Titles are joined without separators, so one-letter titles spell the order, for
			// example BCA.
			sb.append(e.getTitle());
		}
		return sb.toString();
	}

	private static String Text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

}
