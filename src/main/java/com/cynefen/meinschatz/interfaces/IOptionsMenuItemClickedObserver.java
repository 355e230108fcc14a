/*
 * Callback contract that passes an implementer the integer id of a clicked options-menu item.
 */
package com.cynefen.meinschatz.interfaces;

public interface IOptionsMenuItemClickedObserver {
	public abstract void updateObserver(int itemId);
}
