package com.cynefen.meinschatz.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynefen.meinschatz.R;
import com.cynefen.meinschatz.interfaces.IMeinSchatzSettingsObserver;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and reads _context, so InitContext must run before any load, save or
 * delete.
 */
public class Settings {

	private Settings() {
	}

	private static Context _context;

	/**
	 * Must be called before any other method here, or the first preferences access dereferences a
	 * null context.
	 */
	public static void InitContext(Context context) {
		_context = context;
	}

	/**
	 * Settings, images and memories all share this one preferences file, so keys passed to
	 * SaveImage must not collide with SETTING_KEY names.
	 */
	private static final String prefName = "com.cynefen.meinschatz.preferences";

	/**
	 * Key names of settings possible to save and load.
	 */
	public enum SETTING_KEY {
		RELATIONSHIP_DATETIME, MARRIAGED_DATETIME, ENGAGEMENT_DATETIME, BIRTHDAY_DATETIME, MEMORIES_ARRAY, MEMORY_REQUIRES_APP_RESTART, COLOR_BACKGROUND, COLOR_TEXT01, COLOR_TEXT02, COLOR_TEXT03, COLOR_ELEMENTS01, COLOR_ELEMENTS02, COLOR_ICONS, COLOR_ACTIVE_ICON, COLOR_SEPARATOR, COLOR_PROGRESS_BAR, IMAGE_DEFAULT_ALPHA, NO_INTERSTITIAL_AD_SHOWN_COUNTER, IS_FREE_VERSION
	}

	/**
	 * Observers stay registered until RemoveObserver and are called in registration order. An
	 * observer must not add or remove observers inside updateObserver, because ArrayList's
	 * iterator then throws ConcurrentModificationException.
	 */
	private static List<IMeinSchatzSettingsObserver> _lstObservers = new ArrayList<IMeinSchatzSettingsObserver>();

	/**
	 * Save the given Dates with the given SETTING_KEY.
	 * 
	 * @param key
	 * @param date
	 */
	public static void Save(SETTING_KEY key, Date date) {
		// A Date is stored as Gson JSON text, so it must be read back through LoadDate. LoadString
		// would return the raw JSON.
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(date);

		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Values are stored under the enum constant's name, so renaming a constant leaves values
		// saved under the old name unreachable.
		editor.putString(key.toString(), json);

		// commit writes synchronously before observers run, so an observer that loads the key sees
		// the new value.
		editor.commit();

		NotifyObservers(key);
	}

	/**
	 * Save the given Integer with the given SETTING_KEY.
	 * 
	 * @param key
	 * @param value
	 */
	public static void Save(SETTING_KEY key, int value) {
		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key.toString(), value);

		editor.commit();

		NotifyObservers(key);
	}

	/**
	 * Save the given Float with the given SETTING_KEY.
	 * 
	 * @param key
	 * @param value
	 */
	public static void Save(SETTING_KEY key, float value) {
		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key.toString(), value);

		editor.commit();

		NotifyObservers(key);
	}

	/**
	 * Save the given String with the given SETTING_KEY.
	 * 
	 * @param key
	 * @param value
	 */
	public static void Save(SETTING_KEY key, String value) {
		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key.toString(), value);

		editor.commit();

		NotifyObservers(key);
	}

	/**
	 * Save the given Boolean with the given SETTING_KEY.
	 * 
	 * @param key
	 * @param value
	 */
	public static void Save(Settings.SETTING_KEY key, Boolean value) {
		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// The value is unboxed here, so a null Boolean throws NullPointerException.
		editor.putBoolean(key.toString(), value);

		editor.commit();

		NotifyObservers(key);
	}

	/**
	 * Loads a String from the given SETTING_KEY.
	 * 
	 * @param key
	 * @return
	 */
	public static String LoadString(SETTING_KEY key) {
		// Returns null when nothing is stored.
		return _context.getSharedPreferences(prefName, 0).getString(
				key.toString(), null);
	}

	/**
	 * Loads a int from the given SETTING_KEY.
	 * 
	 * @param key
	 * @return default value 0
	 */
	public static int LoadInt(SETTING_KEY key) {
		return LoadInt(key, 0);
	}

	/**
	 * Loads a int from the given SETTING_KEY.
	 * 
	 * @param key
	 * @return defaultValue if nothing is stored
	 */
	public static int LoadInt(SETTING_KEY key, int defaultValue) {
		return _context.getSharedPreferences(prefName, 0).getInt(key.toString(), defaultValue);
	}

	/**
	 * Loads a float from the given SETTING_KEY.
	 * 
	 * @param key
	 * @return default value 0
	 */
	public static float LoadFloat(SETTING_KEY key) {
		return LoadFloat(key, 0.0f);
	}

	/**
	 * Loads a float from the given SETTING_KEY.
	 * 
	 * @param key
	 * @return defaultValue if nothing is stored
	 */
	public static float LoadFloat(SETTING_KEY key, float defaultValue) {
		return _context.getSharedPreferences(prefName, 0).getFloat(
				key.toString(), defaultValue);
	}

	/**
	 * Loads a Boolean from the given SETTING_KEY.
	 * 
	 * @param key
	 * @return defaultValue if nothing is stored
	 */
	public static Boolean LoadBoolean(SETTING_KEY key, Boolean defaultValue) {
		// defaultValue is unboxed, so it must not be null.
		return _context.getSharedPreferences(prefName, 0).getBoolean(
				key.toString(), defaultValue);
	}

	/**
	 * Loads a Date from the given SETTING_KEY. If no date exists returns null
	 * 
	 * @param key
	 * @return
	 */
	public static Date LoadDate(SETTING_KEY key) {
		String dateValue = _context.getSharedPreferences(prefName, 0).getString(
				key.toString(), null);

		if (dateValue != null)
			return new GsonBuilder().create().fromJson(dateValue, Date.class);
		else
			return null;
	}

	/**
	 * Saves the given Bitmap with the given key, as Base64 text of its PNG bytes.
	 * 
	 * @param key
	 * @param image
	 */
	public static void SaveImage(String key, Bitmap image) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		String encoded = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, encoded);

		editor.commit();
	}

	/**
	 * Loads a image from shared preferences with the given key.
	 * 
	 * @param key
	 * @return
	 */
	public static Bitmap LoadImage(String key) {
		Bitmap image = null;
		SharedPreferences pref = _context.getSharedPreferences(prefName, 0);

		if (pref.contains(key)) {
			String encoded = pref.getString(key, null);

			if (encoded != null) {
				byte[] png = Base64.decode(encoded, Base64.DEFAULT);
				image = BitmapFactory.decodeByteArray(png, 0, png.length);
			}
		}

		return image;
	}

	/**
	 * Deletes the given SETTING_KEY value form preferences
	 * 
	 * @param key
	 */
	public static void Delete(SETTING_KEY key) {
		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key.toString());

		editor.commit();

		// Observers are notified even when the key was never stored.
		NotifyObservers(key);
	}

	/**
	 * Returns a List with all OverviewEntityData which user has set.
	 * 
	 * @return List<OverviewEntityData>
	 */
	public static List<OverviewEntityData> getOverviewEntityList() {
		List<OverviewEntityData> list = new ArrayList<OverviewEntityData>();

		// The birthday may be null. The same value is handed to every fixed entry.
		Date birthday = LoadDate(Settings.SETTING_KEY.BIRTHDAY_DATETIME);
		Date date = LoadDate(Settings.SETTING_KEY.RELATIONSHIP_DATETIME);
		// Entries are added in a fixed order: relationship, engagement, marriage, then the
		// memories flagged for the overview.
		if (date != null) {
			list.add(new OverviewEntityData(
					OverviewEntityData.ENTITY_TYPE.RELATIONSHIP, _context
							.getString(R.string.strRelationshipTitle), date,
					birthday));
		}

		date = LoadDate(Settings.SETTING_KEY.ENGAGEMENT_DATETIME);
		if (date != null) {
			list.add(new OverviewEntityData(
					OverviewEntityData.ENTITY_TYPE.ENGAGEMENT, _context
							.getString(R.string.strEngagementTitle), date,
					birthday));
		}

		date = LoadDate(Settings.SETTING_KEY.MARRIAGED_DATETIME);
		if (date != null) {
			list.add(new OverviewEntityData(
					OverviewEntityData.ENTITY_TYPE.MARRIAGED, _context
							.getString(R.string.strMarriageTitle), date,
					birthday));
		}

		List<OverviewEntityData> lstMemories = getMemories();
		if (lstMemories != null && lstMemories.size() > 0) {
			for (OverviewEntityData memory : lstMemories) {
				if (memory.getShowInOverview())
					list.add(memory);
			}
		}

		// Never returns an empty list. A single NO_PAGE_FOUND entry stands in when nothing is set.
		if (list.size() == 0) {
			list.add(new OverviewEntityData(
					OverviewEntityData.ENTITY_TYPE.NO_PAGE_FOUND));
		}

		return list;
	}

	/**
	 * Returns the saved memories in a List<OverviewEntityData>
	 * 
	 * @return List<OverviewEntityData>
	 */
	public static List<OverviewEntityData> getMemories() {
		// When the key is absent, an empty mutable list is returned rather than null, so AddMemory
		// can append to it directly.
		List<OverviewEntityData> list = new ArrayList<OverviewEntityData>();
		Type listType = new TypeToken<List<OverviewEntityData>>() {
		}.getType();
		SharedPreferences pref = _context.getSharedPreferences(prefName, 0);

		if (pref.contains(SETTING_KEY.MEMORIES_ARRAY.toString())) {
			String json = pref.getString(SETTING_KEY.MEMORIES_ARRAY.toString(), null);

			if (json != null)
				list = new GsonBuilder().create().fromJson(json, listType);
		}

		return list;
	}

	/**
	 * saves the given List<OverviewEntityData> to memories. The memories gets
	 * overriden
	 * 
	 * @param memoriesList
	 */
	public static void SaveMemories(List<OverviewEntityData> memoriesList) {
		// Replaces the whole stored list and then notifies MEMORIES_ARRAY once.
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(memoriesList);

		SharedPreferences prefs = _context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SETTING_KEY.MEMORIES_ARRAY.toString(), json);

		editor.commit();

		NotifyObservers(SETTING_KEY.MEMORIES_ARRAY);
	}

	/**
	 * Adds the given memory to the saved memories.
	 * 
	 * @param memoryData
	 */
	public static void AddMemory(OverviewEntityData memoryData) {
		// Read, append at the end, and rewrite the full list. Duplicates are not checked.
		List<OverviewEntityData> listEntityData = getMemories();
		listEntityData.add(memoryData);

		SaveMemories(listEntityData);
	}

	public static void NotifyObservers(SETTING_KEY key) {
		for (IMeinSchatzSettingsObserver observer : _lstObservers) {
			observer.updateObserver(key);
		}
	}

	public static void AddObserver(IMeinSchatzSettingsObserver observer) {
		_lstObservers.add(observer);
	}

	public static void RemoveObserver(IMeinSchatzSettingsObserver observer) {
		_lstObservers.remove(observer);
	}
	
	public static int LoadColor(SETTING_KEY key) {
		// A stored value wins. Otherwise the per-key default below applies.
		return LoadInt(key, GetDefaultColorForKey(key));
	}

	/**
	 *  Returns the according default color value to the given SETTING_KEY
	 * @param key
	 * @return
	 */
	public static int GetDefaultColorForKey(SETTING_KEY key) {
		int color = Color.WHITE;
		
		switch (key) {
		case COLOR_BACKGROUND:
			color = Color.WHITE;
			break;
		case COLOR_TEXT01:
			color = Color.BLACK;
			break;
		case COLOR_TEXT02:
			color = Color.WHITE;
			break;
		case COLOR_TEXT03:
			color = Color.GRAY;
			break;
		case COLOR_ELEMENTS01:
			// parseColor turns #RRGGBB into a fully opaque ARGB int.
			color = Color.parseColor("#33b5e5");
			break;
		case COLOR_ELEMENTS02:
			color = Color.BLACK;
			break;
		case COLOR_ICONS:
			color = Color.BLACK;
			break;
		case COLOR_ACTIVE_ICON:
			color = Color.BLACK;
			break;
		case COLOR_SEPARATOR:
			color = Color.BLACK;
			break;
		case COLOR_PROGRESS_BAR:
			color = Color.BLUE;
			break;
			
		default:
			// Keys that are not colors yield a fully transparent color.
			color = Color.TRANSPARENT;
		}
		
		return color;
	}
}
