/*
 * Static helpers shared across the app: name-based lookups of drawable and string resources,
 * starting and stopping WeatherService, and storing the widget preference id. Both lookups use the
 * static ctx, which must be assigned before they are called.
 */
package com.lorvidex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorvidex.service.WeatherService;
import com.lorvidex.support.DBHelper;

public class WeatherManager {
	public static Context ctx;
	public static final String TAG = "WeatherManager";

	/**
	 * Resolves a drawable by name. An unknown name gives 0, and the method then falls back to the
	 * drawable named c_3200.
	 */
	public static int getWeatherRes(String icon) {
		int res = ctx.getResources().getIdentifier(icon, "drawable",
				"com.lorvidex");
		if (res == 0) {
			res = ctx.getResources().getIdentifier("c_" + 3200, "drawable",
					"com.lorvidex");

		}
		return res;
	}

	public static void stopWeatherService(Context context) {
		Intent mIntent = new Intent(context, WeatherService.class);

		context.stopService(mIntent);
	}

	public static void startWeatherService(Context context, String action,
			DBHelper.WidgetCode widgetCode) {

		Intent mIntent = new Intent(context, WeatherService.class);
		mIntent.setAction(action);
		// The extra is added only when an entry is given, so the service may receive just an
		// action.
		if (widgetCode != null) {
			mIntent.putExtra("widget_code", widgetCode);
		}
		context.startService(mIntent);
	}

	public static SharedPreferences sharedPrefer;

	/**
	 * Creates the preference store on first use and writes synchronously with commit, replacing
	 * any earlier value.
	 */
	public static void storePrefer(Context con, String prefer) {
		if (sharedPrefer == null)
			sharedPrefer = con.getSharedPreferences("com.lorvidex",
					android.content.Context.MODE_PRIVATE);
		sharedPrefer
				.edit()
				.putString("com.lorvidex.widget_prefer_id", prefer)
				.commit();
	}

	public static String testCity = "shanghai";

	/**
	 * Returns the localized string whose resource name equals name, or def when no such resource
	 * exists. Callers here pass a condition text or "null" as def.
	 */
	public static String getWeatherStrRes(String name, String def) {
		int res = ctx.getResources().getIdentifier(name, "string",
				"com.lorvidex");
		if (res != 0) {
			return ctx.getString(res);
		} else {
			return def;
		}
	}
}
