/*
 * Drives the whole app under Robolectric from its launcher entry and checks which tabs it builds,
 * how a tab change tints icons and swaps menu items, when a restart is asked for, how a purchase
 * comes back through the activity result, when an interstitial shows and how the notification
 * service answers. Each test starts with Settings bound to the test application in setUp. tearDown
 * puts the upgrade's test ownership back to unowned. The private helpers switch tabs, sample icon
 * colours, run a purchase and build the options menu, idling the main looper where the app reacts
 * to a change.
 */
package com.cynefen.meinschatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cynefen.meinschatz.StartApp.Idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TabHost;

import com.android.vending.billing.IabHelper;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.helper.VersionHelper;
import com.cynefen.meinschatz.notifications.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() {
		// Settings must know the test application before any launch reads or saves a setting.
		Settings.InitContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Clears the upgrade's test ownership after every test, so a test that owns or buys it
		// does not start the following ones in the paid version.
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, false);
	}

	private static TabHost SwitchTab(Activity activity, int index) {
		// The framework tab host id finds the host; Idle then runs what the tab change set off,
		// such as tinting and restart dialogs, before the caller checks them.
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(index);
		Idle();
		return tabHost;
	}

	private static int IconColor(TabHost tabHost, int index) {
		// Takes the index-th view with the tabIcon id below the host and samples its centre pixel;
		// the drawable must be a BitmapDrawable or the cast fails.
		ImageView icon = (ImageView) StartApp.ViewsWithId(tabHost, R.id.tabIcon).get(index);
		android.graphics.Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Taps the Upgrade tab's button; the store, here the stand-in, sells when the test lets it. */
	private static void Buy(Activity activity, boolean sold) {
		// Index 2 is the Upgrade tab only in the free layout, so Buy works only while the app is
		// free.
		SwitchTab(activity, 2);
		activity.findViewById(R.id.upgradeVersionButtonLayout).performClick();
		// The click must have started the purchase for a result; that intent is kept to deliver
		// the answer to.
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, purchase.intent.getAction());
		// Ownership is set before the result arrives, so the app's check after RESULT_OK sees the
		// outcome the test chose.
		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, sold);
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
		Idle();
	}

	private static Menu OptionsMenu(Activity activity) {
		// A fresh RoboMenu on each call holds only what onCreateOptionsMenu adds for the current
		// tab.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** The launcher entry starts the free version with its four tabs. */
	@Test
	public void launcherStartsFreeVersion() throws Exception {
		Activity activity = StartApp.StartFromLauncher();

		assertTrue(activity instanceof MainActivity);
		assertEquals(Arrays.asList("Overview", "Memories", "Upgrade", "Settings"), StartApp.TabLabels(activity));
		assertTrue(VersionHelper.IsFreeVersion());
	}

	/** An owned upgrade starts the paid version; a stored paid flag alone does not. */
	@Test
	public void billingAnswerPicksTheTabs() throws Exception {
		// In the free layout index 2 is Upgrade; in the paid one it is Memories.
		Settings.Save(Settings.SETTING_KEY.IS_FREE_VERSION, false);
		assertEquals("Upgrade", StartApp.TabLabels(StartApp.StartFromLauncher()).get(2));

		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, true);
		assertEquals(Arrays.asList("Overview", "Anniversaries", "Memories", "Settings"), StartApp.TabLabels(StartApp.StartFromLauncher()));
	}

	/** A tab switch tints the new tab's icon with the active colour and the old one back; the menu follows the tab. */
	@Test
	public void tabSwitchTintsIconsAndMenu() throws Exception {
		// Distinct colours for inactive and active icons let the centre pixel tell which tab is
		// active; tab 0 starts active.
		Settings.Save(Settings.SETTING_KEY.COLOR_ICONS, Color.RED);
		Settings.Save(Settings.SETTING_KEY.COLOR_ACTIVE_ICON, Color.BLUE);
		Activity activity = StartApp.StartFromLauncher();
		Idle();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(Color.BLUE, IconColor(tabHost, 0));
		assertEquals(Color.RED, IconColor(tabHost, 1));
		// The reorder item appears only while the Memories tab, index 1, is current.
		assertNull(OptionsMenu(activity).findItem(R.id.action_reorder_list));

		SwitchTab(activity, 1);

		assertEquals(Color.RED, IconColor(tabHost, 0));
		assertEquals(Color.BLUE, IconColor(tabHost, 1));
		assertNotNull(OptionsMenu(activity).findItem(R.id.action_reorder_list));
	}

	/** A changed date asks for a restart on the next tab change, and OK relaunches the app; other settings don't ask. */
	@Test
	public void changedDateAsksForRestart() throws Exception {
		Activity activity = StartApp.StartFromLauncher();
		// A colour is changed first, to show that a setting other than the date leaves the next
		// tab switch without a dialog.
		Settings.Save(Settings.SETTING_KEY.COLOR_TEXT02, Color.RED);
		SwitchTab(activity, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Settings.Save(Settings.SETTING_KEY.RELATIONSHIP_DATETIME, new Date());
		// The dialog comes with the tab change after the save, not with the save itself.
		SwitchTab(activity, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.strRestartAppTitle), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();

		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP clears the activities above an existing MainActivity instead of stacking a new
		// one over them.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** The Upgrade tab's button starts the purchase; the stand-in's unpaid answer leaves the app free. */
	@Test
	public void unpaidPurchaseLeavesFree() throws Exception {
		Activity activity = StartApp.StartFromLauncher();
		Buy(activity, false);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(VersionHelper.IsFreeVersion());
	}

	/** A bought upgrade asks for a restart, after which the paid tabs show. */
	@Test
	public void boughtUpgradeRestartsIntoPaid() throws Exception {
		Activity activity = StartApp.StartFromLauncher();
		Buy(activity, true);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.strRestartAppTitleUpgrade), shadowOf(dialog).getTitle());
		// The version already reads as paid while the dialog is still open.
		assertFalse(VersionHelper.IsFreeVersion());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();

		Intent restart = shadowOf(activity).getNextStartedActivity();
		// The restart intent is built into a running activity with setup, to see the tabs the
		// relaunch produces.
		Activity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals(Arrays.asList("Overview", "Anniversaries", "Memories", "Settings"), StartApp.TabLabels(restarted));
	}

	/** The free version counts starts up to ten, then shows an interstitial now and then and counts anew; the paid one never counts. */
	@Test
	public void interstitialAfterTenStarts() throws Exception {
		// Starting at 9, one launch lifts the counter to 10 and shows no ad.
		Settings.Save(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER, 9);
		StartApp.StartFromLauncher();
		assertEquals(10, Settings.LoadInt(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER));
		assertNull(ShadowDialog.getLatestDialog());

		// At 10 a launch may or may not show the ad; launches repeat while the counter stays 10,
		// capped at 60 so an ad that never shows fails the assertion below instead of looping
		// forever.
		for (int i = 0; i < 60 && Settings.LoadInt(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER) == 10; i++) {
			StartApp.StartFromLauncher();
		}
		// A shown interstitial resets the counter to 0 and is the latest dialog.
		assertEquals(0, Settings.LoadInt(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER));
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());

		IabHelper.SetOwnedForTest(VersionHelper.SKU_UPGRADE, true);
		StartApp.StartFromLauncher();
		assertEquals(0, Settings.LoadInt(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER));
	}

	/** NotificationService can be started from its manifest entry, and binding is refused. */
	@Test
	public void notificationServiceStartsButRefusesBinding() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class);
		// resolveService finds the service only if the manifest declares it.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0));
		// create, then startCommand with flags 0 and start id 1, runs the start path before
		// binding is tried.
		NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();

		assertNull(service.onBind(intent));
	}
}
