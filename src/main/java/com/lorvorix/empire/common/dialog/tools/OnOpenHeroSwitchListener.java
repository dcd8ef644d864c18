/*
 * Declares two callbacks, openHeroSwitchButton and closeHeroSwitchButton, for implementers.
 */
package com.lorvorix.empire.common.dialog.tools;

public interface OnOpenHeroSwitchListener {
	public void openHeroSwitchButton();
	public void closeHeroSwitchButton();
}
