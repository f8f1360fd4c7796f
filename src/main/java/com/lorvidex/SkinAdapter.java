/*
 * Binds each package name in the list to a row with a title, a preview image and an apply button.
 * The title is picked by comparing the name with two built-in skin names. The preview is resolved
 * through a context for the package, or through this app with a name prefix for built-in skins.
 * The apply button carries the full package name in its tag. On click it passes that name to the
 * application's sendChanged and asks SkinAct to reset its title bar background.
 */
package com.lorvidex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevex.support.DLog;

import java.util.ArrayList;

public class SkinAdapter extends BaseAdapter {
    public static final String TAG = "SMSAdapter";
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list reference, so getCount and getView see whatever that list holds when
     * they run.
     */
    private ArrayList<String> list = null;

    static class ViewHolder {
        Button apply;
        TextView titleDesc;
        ImageView preview;
    }

    public SkinAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.list.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, since the list holds only strings.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // A new row is inflated only when the ListView has none to recycle. Its child views
            // are cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.skin_item, null);
                holder = new ViewHolder();
                holder.preview = (ImageView) convertView.findViewById(R.id.skin_small);
                holder.titleDesc = (TextView) convertView.findViewById(R.id.skin_title_desc);
                holder.apply = (Button) convertView.findViewById(R.id.skin_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String pkname = this.list.get(position);
            // Set before pkname is rewritten, so the click handler gets the full name such as
            // "com.dratevex.inner_skin_1"; it reads the tag because a recycled row can show a different
            // package.
            holder.apply.setTag(pkname);
            // Any name other than the two built-in skins gets the generic title.
            if (pkname.equals("com.dratevex.inner_skin_1")) {
                holder.titleDesc.setText(this.context.getString(R.string.yellow_style));
            } else if (pkname.equals("com.dratevex.inner_skin_2")) {
                holder.titleDesc.setText(this.context.getString(R.string.holo_style));
            } else {
                holder.titleDesc.setText(this.context.getString(R.string.skin_title_desc));
            }
            // Built-in skins live in this app's own package, with resources prefixed by the skin name
            String prefix = "";
            if (pkname.startsWith("com.dratevex.inner_")) {
                // "com.dratevex.inner_skin_1" gives the prefix "skin_1_".
                prefix = pkname.substring("com.dratevex.inner_".length()) + "_";
                pkname = "com.lorvidex";
            }
            // A package that is not installed throws NameNotFoundException, caught below.
            Context friendContext = this.context.createPackageContext(pkname, Context.CONTEXT_IGNORE_SECURITY);
            Resources res = friendContext.getResources();
            // For example "skin_1_skin_small" is looked up in com.lorvidex, while another
            // package supplies plain "skin_small".
            holder.preview.setImageResource(res.getIdentifier(prefix + "skin_small", "drawable", pkname));
            // The text and the listener are set on every bind, so a recycled row never keeps stale
            // behaviour. The listener itself reads the package from the tag, not from pkname.
            holder.apply.setText(R.string.apply);
            holder.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RelativeLayout) v.getParent()).requestFocus();
                    DLog.sys(v.getTag() + "apply...");
                    ((ApplicationEx) ((Activity) SkinAdapter.this.context).getApplication()).sendChanged(true, (String) v.getTag(), -1);
                    ((SkinAct) SkinAdapter.this.context).setBarBg("title_bg_color");
                }
            });
            return convertView;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The row for a package that cannot be opened comes back as null instead of a view.
            return null;
        }
    }
}
