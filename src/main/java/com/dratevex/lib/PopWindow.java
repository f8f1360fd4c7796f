/*
 * Shows a list popup and reports which row was picked. getInstance dismisses any earlier popup
 * kept in the static field, inflates sharemainlayout and stores the callback. setAdapter fills the
 * list and sizes the popup to it, and show displays it. Clicking a row dismisses the popup and
 * passes the row's tag to TriggerItemClick.
 */
package com.dratevex.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Last popup created by getInstance, so that the next call can dismiss it first.
     */
    private static PopWindow window;
    private TriggerItemClick clicks;
    ListView listview;

    public static PopWindow getInstance(Context ctx, TriggerItemClick clicks) {
        if (window != null) {
            window.dismiss();
        }
        View view = LayoutInflater.from(ctx).inflate(R.layout.sharemainlayout, null);
        window = new PopWindow(ctx, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clicks = clicks;
        return window;
    }

    /**
     * Private so that instances come only from getInstance, which sets clicks right after
     * construction.
     */
    private PopWindow(Context ctx, View view, int width, int height) {
        super(view, width, height);
        this.listview = (ListView) view.findViewById(android.R.id.list);
        this.listview.setOnItemClickListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // close on a touch outside the popup
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Returning true consumes the event.
                    PopWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Measuring unconstrained gives the list's natural size, and the popup takes that size; with
     * an EslListView this is also where a ResizeAdapter learns the row width.
     */
    public void setAdapter(ListAdapter adapter) {
        this.listview.setAdapter(adapter);
        this.listview.measure(0, 0);
        setWidth(this.listview.getMeasuredWidth());
        setHeight(this.listview.getMeasuredHeight());
    }

    public void show(View v) {
        showAsDropDown(v);
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Exceptions from the underlying dismiss are printed and swallowed, so getInstance and
     * onItemClick carry on after a failed dismiss.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        this.clicks.onItemClick((String) view.getTag());
    }
}
