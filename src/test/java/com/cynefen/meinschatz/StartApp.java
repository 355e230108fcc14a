package com.cynefen.meinschatz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@Test
	public void start() throws Exception {
		System.out.println("Tabs: " + String.join(", ", TabLabels(StartFromLauncher())));
	}
}
