/*
 * Shows a row of dot images in which at most one is drawn with the selected image. setDotNum grows
 * or shrinks the row to the requested count and moves the highlight, and the field remembers which
 * child is highlighted so that only two dots are repainted on a change.
 */
package com.dratevex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratevex.support.DLog;

@SuppressLint("NewApi")
public class DotLinearLayout extends LinearLayout {
    /**
     * Child index currently drawn as selected, or -1 when no dot is.
     */
    private int foucsIndex = -1;

    public DotLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DotLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotLinearLayout(Context context) {
        super(context);
    }

    /**
     * Example: with 3 dots and num 5, two plain dots are appended, and with 5 dots and num 3 the
     * last two are removed. Any exception is printed and swallowed, leaving the row as it stood at
     * that point.
     */
    public void setDotNum(int num, int foucsIndex) {
        try {
            int tn = getChildCount();
            for (int i = 0; i < num - tn; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(R.drawable.s_dot);
                addView(iv);
            }
            DLog.d("totalNum=" + tn, ",foucsIndex=" + foucsIndex);
            // drop the surplus dots from the end, so the highlighted dot keeps its index
            for (int i = 0; i < tn - num; i++) {
                removeViewAt(getChildCount() - 1);
            }
            int newCount = getChildCount();
            if (num == 0) {
                this.foucsIndex = -1;
                return;
            }
            if (this.foucsIndex >= newCount) {
                this.foucsIndex = -1;
            }
            // If the index is unchanged nothing is repainted. Otherwise a missing highlight starts
            // from child 0, which is reset to plain before the new dot is selected.
            if (this.foucsIndex != foucsIndex) {
                if (this.foucsIndex == -1) {
                    this.foucsIndex = 0;
                }
                ((ImageView) getChildAt(this.foucsIndex)).setImageResource(R.drawable.s_dot);
                ((ImageView) getChildAt(foucsIndex)).setImageResource(R.drawable.s_dot_sel);
                this.foucsIndex = foucsIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
