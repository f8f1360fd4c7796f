/*
 * Callback receiving the tag string of the clicked popup row.
 */
package com.dratevex.lib;

public interface TriggerItemClick {
    void onItemClick(String tag);
}
