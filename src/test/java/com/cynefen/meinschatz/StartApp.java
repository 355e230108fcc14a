package com.cynefen.meinschatz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app in Robolectric from the manifest's launcher entry, as a launcher
 * would, and prints the labels of the tabs that came up. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Starts the activity that the package manager names for the launcher intent. */
	@SuppressWarnings("unchecked")
	public static Activity StartFromLauncher() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, launch).setup().get();
	}

	/** The labels of the tab indicators, in their order. */
	public static List<String> TabLabels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		for (View title : ViewsWithId(activity.findViewById(android.R.id.tabhost), R.id.tabTitle)) {
			labels.add(((TextView) title).getText().toString());
		}
		return labels;
	}

	/** Every view below root that has the id, in layout order. */
	public static List<View> ViewsWithId(View root, int id) {
		List<View> views = new ArrayList<View>();
		if (root.getId() == id) {
			views.add(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views.addAll(ViewsWithId(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return views;
	}

	/** Runs what the paused main looper holds. */
	public static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void Press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Idle();
	}

	/** The first view below root of the type, depth first. */
	public static <T> T Find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = Find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A real PNG of one colour in the cache, as a gallery would hand it over. */
	public static Uri Png(Context context, int color, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(context.getCacheDir(), "pick" + width + "x" + height + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Answers the gallery pick the activity started last. */
	public static void AnswerPick(Activity activity, int result, Uri data) {
		Idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(activity).receiveResult(pick.intent, result, data == null ? new Intent() : new Intent().setData(data));
		Idle();
	}

	@Test
	public void start() throws Exception {
		System.out.println("Tabs: " + String.join(", ", TabLabels(StartFromLauncher())));
	}
}
