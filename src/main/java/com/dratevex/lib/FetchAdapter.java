/*
 * Feeds rows to a list from a list of three-element arrays, inflating each row from sharepop_item
 * and filling in its icon, label and tag. Row width starts as MATCH_PARENT and is replaced when
 * resizeWidth is called, as EslListView does while measuring, after which notifyDataSetChanged
 * makes the list rebuild its rows.
 */
package com.dratevex.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevex.support.DLog;

import java.util.List;

public class FetchAdapter extends BaseAdapter implements ResizeAdapter {
    Context ctx;
    List<Object[]> lists;
    /**
     * MATCH_PARENT until resizeWidth supplies a measured width.
     */
    int width = ViewGroup.LayoutParams.MATCH_PARENT;

    public FetchAdapter(Context ctx, List<Object[]> lists) {
        this.ctx = ctx;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return this.lists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Only newly inflated rows get the current width; a recycled convertView keeps the
            // layout params it was created with.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.ctx).inflate(R.layout.sharepop_item, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
            }
            ImageView iconView = (ImageView) convertView.findViewById(R.id.more_icon);
            TextView labelView = (TextView) convertView.findViewById(R.id.setting_name);
            // each item: { icon resource, label, tag }
            Object[] obj = this.lists.get(position);
            iconView.setImageResource((Integer) obj[0]);
            labelView.setText((String) obj[1]);
            // PopWindow hands this tag to TriggerItemClick when the row is clicked.
            convertView.setTag((String) obj[2]);
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void resizeWidth(int w) {
        this.width = w;
        notifyDataSetChanged();
    }

    /**
     * Overridden only to log the item count after the usual notification.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        DLog.test("notifyDataSetChanged " + this.lists.size());
    }
}
