/*
 * Lets a list hand its measured widest-row width to its adapter.
 */
package com.dratevex.lib;

public interface ResizeAdapter {
    void resizeWidth(int width);
}
