/*
 * Builds and dispatches the options menu shared by both activity bases, keyed by the flag string
 * each screen sets. createMenu adds titled items for the "weather" and "mgr" flags, and fireUp
 * later matches the clicked item's title text against those same strings. A title changed in one
 * place must therefore change in the other. fireUp casts the context to the screen class each
 * title belongs to: refresh and share go to WeatherAct, edit to MgrAct.
 */
package com.lorvidex.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ShareCompat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dratevex.support.DLog;
import com.lorvidex.MgrAct;
import com.lorvidex.R;
import com.lorvidex.SkinAct;
import com.lorvidex.WeatherAct;
import com.lorvidex.widget.AppWidgetConfigure;

@SuppressLint("NewApi")
public class MenuHelper {
	private static final String TAG = "MenuHelper";

	public static final int SOURCE = 1;
	public static final int SOURCE_HTTP = 2;
	public static final int SOURCE_SQLITE = 3;

	public static final int MENU_SET = 3;
	public static final int MENU_HOME = 4;
	public static final int MENU_SORT = 5;
	public static final int MENU_FILTER = 6;
	public static final int MENU_REMOVE = 7;
	public static final int MENU_STAR = 8;
	public static final int MENU_UNSTAR = 9;
	public static final int MENU_SMS = 2;
	public static final int MENU_SEND = 10;

	public static final int MSG_CANCEL = 3;
	public static final int MSG_BAD_NET = 4;
	public static final int MSG_FAIl = 5;
	public static final int MSG_SUCCESS = 1;
	public static final int MSG_ERROR = 2;
	public static final int ACT = 20;

	private static final int MENU_CONTEXT_COPY_TRANSLATE = 3;
	private static final int MENU_CONTEXT_STAR = 6;
	private static final int MENU_CONTEXT_UN_STAR = 4;
	private static final int MENU_CONTEXT_REMOVE = 5;
	private static final int MENU_CONTEXT_TRANSLATE = 2;
	private static final int MENU_CONTEXT_SHARE = 7;

	private static void setShow(MenuItem item, int showT) {
	}

	/**
	 * A null flag, or any flag other than "weather" or "mgr", adds no items. Items are added by
	 * title only, so they get default ids and order.
	 */
	@SuppressLint("NewApi")
	public static void createMenu(Context context, Menu menu, String flag) {
		if (flag != null) {
			if (flag.equals("weather")) {
				setShow(menu.add("refresh").setIcon(R.drawable.title_update), MenuItem.SHOW_AS_ACTION_IF_ROOM);
				setShow(menu.add("skin"), MenuItem.SHOW_AS_ACTION_NEVER);
				setShow(menu.add("mgr").setIcon(R.drawable.title_city), MenuItem.SHOW_AS_ACTION_IF_ROOM);
				menu.add("share");
			} else if (flag.equals("mgr")) {
				setShow(menu.add("queue").setIcon(R.drawable.add_to_queue), MenuItem.SHOW_AS_ACTION_IF_ROOM);
				setShow(menu.add("edit").setIcon(R.drawable.content_edit), MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
	}

	@TargetApi(11)
	public static void prepareOption(Context context, Menu menu, String flag) {
	}

	public static void createContextMenu(Context context, ContextMenu contextMenu, long contextId, View v, ContextMenu.ContextMenuInfo menuInfo, String flag) {
	}

	public static void fireContextMenu(Context context, long contextId, int menuID, String flag) {
	}

	private static Intent createShareIntent() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		return share;
	}

	/**
	 * menuId is the item's title, not an integer id. The checks are separate if groups, not one
	 * chain, so each group is tested in turn for every click.
	 */
	public static void fireUp(Context context, String menuId, String flag) {

		DLog.d("menuid=" + menuId);

		if (menuId.equals("refresh")) {
			((WeatherAct) context).refresh();
		}

		if (menuId.equals("mgr")) {
			Intent intent = new Intent(context, MgrAct.class);
			((Activity) context).startActivity(intent);
		} else if (menuId.equals("skin")) {
			Intent intent = new Intent(context, SkinAct.class);
			((Activity) context).startActivity(intent);
		} else if (menuId.equals("share")) {
			// The share text comes from WeatherAct.getShare and is offered through the system
			// chooser as text/plain.
			ShareCompat.IntentBuilder.from(((Activity) context)).setType("text/plain").setText(((WeatherAct) context).getShare()).startChooser();
		}

		// A title equal to the app_name string finishes the calling activity.
		if (menuId.equals(context.getString(R.string.app_name))) {
			((Activity) context).finish();
		}

		// The edit and queue items act only when the calling screen's flag is "mgr".
		if (flag.equals("mgr")) {
			if (menuId.equals("edit")) {
				((MgrAct) context).clickEdit();
			} else if (menuId.equals("queue")) {
				Intent intent = new Intent(context, AppWidgetConfigure.class);
				// The action string marks this launch as coming from the manager screen. It starts
				// for result with request code 0, so the outcome returns to the calling activity's
				// onActivityResult.
				intent.setAction("com.lorvidex.action.action_mgr");
				((Activity) context).startActivityForResult(intent, 0);
			}
		}

	}
}
