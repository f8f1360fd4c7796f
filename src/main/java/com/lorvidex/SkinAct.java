/*
 * Shows a list of skin packages: onCreate puts up a loading view and starts MThread, which fills
 * the shared list off the UI thread. MThread then posts message 1 to the handler, which swaps the
 * loading view for either the skin list or an empty-state text. Row content and the apply action
 * come from SkinAdapter.
 */
package com.lorvidex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkinAct extends BaseListActivity {
    /**
     * Written by MThread and then read by the handler. The handler only reads it after the message
     * is sent, so the two never touch it at once.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!SkinAct.this.list.isEmpty()) {
                    SkinAct.this.getListView().setVisibility(View.VISIBLE);
                    SkinAct.this.getListView().setAdapter(new SkinAdapter(SkinAct.this, SkinAct.this.list));
                } else {
                    SkinAct.this.getListView().setVisibility(View.GONE);
                    SkinAct.this.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
                }
                // Hidden in both branches, so the loading view goes away whether or not any skins
                // were found.
                SkinAct.this.findViewById(R.id.empty_list_view).setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_picker_activity);
        // Initial state: loading view shown and empty text hidden until the handler decides.
        findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        findViewById(R.id.empty_text).setVisibility(View.GONE);
        requestTitle(getString(R.string.app_name) + " " + getString(R.string.app_skin));
        new MThread().start();
    }

    private boolean isSkinPackage(String packageName) {
        String rex = "com.dratevex.skin_\\w";
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(packageName);
        return matcher.find();
    }

    /**
     * Rebuilds the list from three fixed names rather than querying installed packages. The
     * returned string is always empty.
     */
    public String loadSkinPackages() {
        this.list.clear();
        // The app's own package; SkinAdapter looks up its preview with no resource prefix.
        this.list.add("com.lorvidex");
        this.list.add("com.dratevex.inner_skin_1");
        this.list.add("com.dratevex.inner_skin_2");
        return "";
    }

    @Override
    public void createActionView() {
        createActionView(null, null, true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    class MThread extends Thread {
        @Override
        public void run() {
            // The load must finish before the message is sent, or the handler could build the
            // adapter from a partial list.
            SkinAct.this.loadSkinPackages();
            SkinAct.this.handler.sendEmptyMessage(1);
        }
    }
}
