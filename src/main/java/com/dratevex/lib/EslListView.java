/*
 * Sizes a list to fit all its rows instead of scrolling. onMeasure measures every adapter row, and
 * a ResizeAdapter is told the widest row's width so that its rows can match it.
 */
package com.dratevex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class EslListView extends ListView {
    public EslListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EslListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EslListView(Context context) {
        super(context);
    }

    /**
     * Ignores the parent's specs, since rows measured with 0,0 (unspecified) report their natural
     * size. Example: rows 60 and 80 wide, each 20 high, give width 80 plus the scrollbar and
     * height 40. An adapter must be set first.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int totalHeight = 0;
        int len = getAdapter().getCount();
        for (int i = 0; i < len; i++) {
            View v = getAdapter().getView(i, null, this);
            v.measure(0, 0);
            totalHeight += v.getMeasuredHeight();
            if (maxWidth < v.getMeasuredWidth()) {
                maxWidth = v.getMeasuredWidth();
            }
        }
        if (getAdapter() instanceof ResizeAdapter) {
            ((ResizeAdapter) getAdapter()).resizeWidth(maxWidth);
        }
        int measuredWidth = maxWidth + getVerticalScrollbarWidth();
        setMeasuredDimension(measuredWidth, totalHeight);
    }
}
