/*
 * Callback contract that tells an implementer which settings key has changed.
 */
package com.cynefen.meinschatz.interfaces;

import com.cynefen.meinschatz.classes.Settings;

public interface IMeinSchatzSettingsObserver {
	void updateObserver(Settings.SETTING_KEY key);
}
