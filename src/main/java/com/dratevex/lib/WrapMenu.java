/*
 * Wraps a Menu to add items titled by a string, with a static helper that asks for an item to
 * appear in the action bar when there is room.
 */
package com.dratevex.lib;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

public class WrapMenu {
    Menu menu;

    public WrapMenu(Menu menu) {
        this.menu = menu;
    }

    public MenuItem add(String id) {
        return this.menu.add(id);
    }

    @SuppressLint({"NewApi"})
    public static void setShow(MenuItem menu) {
        // setShowAsAction exists from API 11, and older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }
}
