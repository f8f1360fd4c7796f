/*
 * Callback contract for receiving a theme change: the flag, the skin package and the theme id.
 */
package com.lorvidex;

public interface ActivityThemeChange {
	public void notifyThemeChanged(boolean changed,String upkname,int utheme);
}
