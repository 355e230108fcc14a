/*
 * Hosts the app's tab bar in a FragmentTabHost and restyles it when watched settings change.
 * onCreate initialises Settings and the version status, fills the restart-key and view lists,
 * registers this activity as a settings observer, and then builds the tabs. That order matters
 * because addTab reads colours from Settings and appends to the lists created in initVars. Each
 * tab change re-tints the icons, swaps the options menu for the new tab and, once a
 * restart-relevant setting has changed, asks for a restart. The reorder menu item is passed on to
 * GlobalSettings observers such as the memories list.
 */
package com.cynefen.meinschatz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.helper.AdHelper;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.VersionHelper;
import com.cynefen.meinschatz.interfaces.IMeinSchatzSettingsObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener, IMeinSchatzSettingsObserver {

	private FragmentTabHost tabHost;
	private AdHelper _adHelper;
	private List<Settings.SETTING_KEY> _lstSettingsKeysForAppRestart;
	/**
	 * Set by updateObserver and cleared only when the restart dialog is confirmed; onTabChanged
	 * checks it, so the prompt appears on the next tab switch rather than at once.
	 */
	private Boolean _appNeedsRestart = false;
	/**
	 * Only drives which icon the reorder item shows; the memories fragment keeps its own edit flag
	 * and toggles it on each notification.
	 */
	private Boolean _reorderEventList = false;
	private enum TAB_TAG {
		OVERVIEW,
		EVENTS,
		ANNIVERSARIES,
		SETTINGS,
		UPGRADE
	}
	/**
	 * Filled by addTab in tab order so that colour updates can reach every tab icon and label
	 * without looking the views up again.
	 */
	private List<ImageView> _lstIcons;
	private List<TextView> _lstTabLabels;
	/**
	 * Decides which menu onCreateOptionsMenu inflates; onTabChanged updates it from the current
	 * indicator view's tag.
	 */
	private TAB_TAG _activeTab = TAB_TAG.OVERVIEW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before the observer registration and before initTabs, since both addTab and
		// SetColors load colours from Settings.
		Settings.InitContext(getApplicationContext());

		VersionHelper.SetFreeVersionStatusFromGooglePlay(this);

		// Must come before initTabs because addTab appends to the lists that initVars creates.
		initVars();
		Settings.AddObserver(this);
		initTabs();
		SetColors();

		ShowAd();
	}

	/**
	 * initializes the lists, among them _lstSettingsKeysForAppRestart with the settings that require an application restart.
	 * updateObserver compares the updated setting with the keys of that list.
	 */
	private void initVars() {
		_lstSettingsKeysForAppRestart = new ArrayList<Settings.SETTING_KEY>();
		_lstSettingsKeysForAppRestart.add(Settings.SETTING_KEY.BIRTHDAY_DATETIME);
		_lstSettingsKeysForAppRestart.add(Settings.SETTING_KEY.RELATIONSHIP_DATETIME);
		_lstSettingsKeysForAppRestart.add(Settings.SETTING_KEY.ENGAGEMENT_DATETIME);
		_lstSettingsKeysForAppRestart.add(Settings.SETTING_KEY.MARRIAGED_DATETIME);
		_lstSettingsKeysForAppRestart.add(Settings.SETTING_KEY.MEMORY_REQUIRES_APP_RESTART);
		_lstIcons = new ArrayList<ImageView>();
		_lstTabLabels = new ArrayList<TextView>();
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Only the memories tab gets the reorder menu; invalidateOptionsMenu in onTabChanged makes
		// this method run again after every switch.
		if (_activeTab == TAB_TAG.EVENTS) {
			getMenuInflater().inflate(R.menu.reorder_list_menu, menu);
		}
		else {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	    }
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean lbReturn = true;
		
	    switch (item.getItemId()) {
	    // Alternates the start and stop icons, then notifies the options-menu observers so that
	    // the memories fragment flips its edit mode.
	    case R.id.action_reorder_list:
	    	if (_reorderEventList) {
	    		item.setIcon(R.drawable.ic_start_reorder);
	    		_reorderEventList = false;
	    	}
	    	else {
	    		item.setIcon(R.drawable.ic_stop_reorder);
	    		_reorderEventList = true;
	    	}
	    	GlobalSettings.UpdateOptionsMenuClickedObserver(R.id.action_reorder_list);
	    	break;
	    default:
	    	lbReturn = super.onOptionsItemSelected(item);
	    	break;
	    }

	    return lbReturn;
	}
	
    private void initTabs() {
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Slots are filled by position: 0 is overview, 1 and 2 depend on the version, and 5 is
        // settings.
        View tabIndicators[] = new View[6];

        tabIndicators[0] = addTab(tabHost, R.drawable.ic_tab_overview, OverviewFragment.class, getString(R.string.strOverview), TAB_TAG.OVERVIEW);
        // The full version shows anniversaries and then memories; the free version shows memories
        // and then an upgrade tab in their place.
        if (!VersionHelper.IsFreeVersion()) {
	        tabIndicators[1] = addTab(tabHost, R.drawable.ic_tab_anniversary, AnniversariesFragment.class, getString(R.string.strAnniversaries), TAB_TAG.ANNIVERSARIES);
	        tabIndicators[2] = addTab(tabHost, R.drawable.ic_tab_events, MemoriesFragment.class, getString(R.string.strMemories), TAB_TAG.EVENTS);
        }
        else {
	        tabIndicators[1] = addTab(tabHost, R.drawable.ic_tab_events, MemoriesFragment.class, getString(R.string.strMemories), TAB_TAG.EVENTS);
	        tabIndicators[2] = addTab(tabHost, R.drawable.ic_tab_upgrade, UpgradeFragment.class, getString(R.string.strUpgrade), TAB_TAG.UPGRADE);
        }
        tabIndicators[5] = addTab(tabHost, R.drawable.ic_tab_settings, SettingsFragment.class, getString(R.string.strSettings), TAB_TAG.SETTINGS);
        
        tabHost.setOnTabChangedListener(this);

        // Seeding _lastActiveTab with the overview indicator makes setActiveTab find the same
        // view, so it only tints that icon with the active colour.
        _lastActiveTab = tabIndicators[0];
        setActiveTab(_lastActiveTab);

    }
    

    private void SetColors() {
    	tabHost.setBackgroundColor(Settings.LoadColor(Settings.SETTING_KEY.COLOR_BACKGROUND));
    }
    
    /**
     * Re-tints every icon with the icon colour, then gives the last icon in the list the active
     * colour. Each pass reads back the bitmap already shown, not the original resource.
     */
    private void UpdateIconColors() {
    	if (_lstIcons != null && _lstIcons.size() > 1) {
    		ImageView imageView;
    		for (int i = 0; i <= _lstIcons.size() - 1; i++) {
    			imageView = _lstIcons.get(i);
    	    	Bitmap src = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    	    	imageView.setImageBitmap(ImageHelper.tintBitmap(src, Settings.LoadColor(Settings.SETTING_KEY.COLOR_ICONS)));
    		}
    		
    		/** the last tab gets the active icon color */
    		imageView = _lstIcons.get(_lstIcons.size() - 1);
	    	Bitmap src = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	    	imageView.setImageBitmap(ImageHelper.tintBitmap(src, Settings.LoadColor(Settings.SETTING_KEY.COLOR_ACTIVE_ICON)));
	    	
    	}
    }

    private void UpdateTabLabels() {
    	// Applies the current text colour to every label that addTab recorded.
    	if (_lstTabLabels != null && _lstTabLabels.size() > 0) {
    		for (TextView textView : _lstTabLabels) {
    			textView.setTextColor(Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01));
			}
    	}
    }
    private View _lastActiveTab;
    /**
     * Re-tints the previous indicator's icon with the normal colour unless it is the same view,
     * then tints the new one with the active colour and remembers it. Example: switching from
     * overview to memories gives overview COLOR_ICONS and memories COLOR_ACTIVE_ICON.
     */
    private void setActiveTab(View activeTab) {
    	if (_lastActiveTab != null) {
    		if (_lastActiveTab != activeTab) {
		    	ImageView lastIcon = (ImageView)_lastActiveTab.findViewById(R.id.tabIcon);
		    	Bitmap lastBMP = ((BitmapDrawable) lastIcon.getDrawable()).getBitmap();
		    	lastBMP = ImageHelper.tintBitmap(lastBMP, Settings.LoadColor(Settings.SETTING_KEY.COLOR_ICONS));
		    	lastIcon.setImageBitmap(lastBMP);
    		}
    	}
    	ImageView icon = (ImageView)activeTab.findViewById(R.id.tabIcon);
    	Bitmap bmp = ((BitmapDrawable) icon.getDrawable()).getBitmap();
    	bmp = ImageHelper.tintBitmap(bmp, Settings.LoadColor(Settings.SETTING_KEY.COLOR_ACTIVE_ICON));
    	icon.setImageBitmap(bmp);
    	_lastActiveTab = activeTab;
    }
    
	/**
	 * Inflates a custom indicator and tags it with the TAB_TAG so onTabChanged can map the current
	 * tab back to its tag. It sets the label and an icon decoded from the resource and tinted,
	 * registers the fragment class with the host, and records the icon and label for later
	 * recolouring. The tab name also serves as the tab spec's tag.
	 */
	private View addTab(FragmentTabHost tabHost, int iconId, Class<?> fragment, String tabName, TAB_TAG tag) {
	    TabHost.TabSpec spec;
	    Bitmap bmp;

	    spec = tabHost.newTabSpec(tabName);
	    View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
	    tabIndicator.setTag(tag);
	    
	    TextView label = (TextView) tabIndicator.findViewById(R.id.tabTitle);
	    label.setText(tabName);
	    label.setTextColor(Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01));
	    ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.tabIcon);

	    // render the image as a bitmap
	    bmp = BitmapFactory.decodeResource(getResources(), iconId);

	    // apply the filter on the bitmap image.
	    bmp = ImageHelper.tintBitmap(bmp, Settings.LoadColor(Settings.SETTING_KEY.COLOR_ICONS));
	    
	    // set the bitmap in ImageView
	    iconView.setImageBitmap(bmp);
	    
	    spec.setIndicator(tabIndicator);
	    tabHost.addTab(spec, fragment, null);
	    
	    _lstIcons.add(iconView);
	    _lstTabLabels.add(label);
	    
	    return tabIndicator;
	}

	@Override
	public void onTabChanged(String tabID) {
	    // Both the icon tinting and the stored tag come from the host's current indicator view.
	    setActiveTab(tabHost.getCurrentTabView());
	    _activeTab = (TAB_TAG) tabHost.getCurrentTabView().getTag();
	    // Forces onCreateOptionsMenu to run again so the menu matches the tab now shown.
	    invalidateOptionsMenu();
	    
	    // ask for a restart once a setting requiring it was changed
	    if (_appNeedsRestart) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    // Because the dialog cannot be cancelled, Ok is the only way out, and it clears the
		    // flag and restarts.
		    builder.setCancelable(false);
		    builder.setTitle(R.string.strRestartAppTitle);
		    builder.setMessage(R.string.strRestartAppMessage);
		    
		    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		_appNeedsRestart = false;
		    		RestartApp();
		    	}
		    });
		    
		    builder.show();
	    }

	}

	@Override
	public void updateObserver(Settings.SETTING_KEY key) {
		// Date settings and the explicit restart marker only set the flag; the prompt is shown
		// later, on the next tab change.
		if (_lstSettingsKeysForAppRestart.contains(key)) {
			_appNeedsRestart = true;
		}
		
		// Each colour key refreshes only the views that use it; other keys cause no redraw.
		if (key == Settings.SETTING_KEY.COLOR_BACKGROUND) {
			SetColors();
		}
		else if (key == Settings.SETTING_KEY.COLOR_ICONS || key == Settings.SETTING_KEY.COLOR_ACTIVE_ICON) {
			UpdateIconColors();
		}
		else if (key == Settings.SETTING_KEY.COLOR_TEXT01) {
			UpdateTabLabels();
		}
	}

	// restarts the app by relaunching its launch intent on top of the cleared activity stack
	void RestartApp() {
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * In the free version only, this counts activity creations in a stored counter. Once the
	 * counter reaches 10, each creation has a one-in-three chance to show an interstitial and
	 * reset the counter to 0. Example: a stored 9 becomes 10 with no ad; the next creation rolls
	 * nextInt(3), shows the ad on 0 and otherwise leaves 10 for the next try.
	 */
	private void ShowAd() {
		if (VersionHelper.IsFreeVersion()) {
			// show Interstitial Ad
			final int showRandomAdAfter = 10;
			int noAdShownCounter = Settings.LoadInt(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER, 0);
			if (noAdShownCounter >= showRandomAdAfter) {
				if (new Random().nextInt(3) == 0) {
					_adHelper = new AdHelper();
					_adHelper.ShowInterstitialAd(this);
					Settings.Save(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER, 0);
				}					
			}
			else {
				Settings.Save(Settings.SETTING_KEY.NO_INTERSTITIAL_AD_SHOWN_COUNTER, ++noAdShownCounter);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
	    if (VersionHelper.mHelper == null || !VersionHelper.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
}
