/*
 * Holds process-wide skin and locale state that the activities read when styling themselves. On
 * start it initializes the database helper and restores the saved skin package from the "skin"
 * preferences. changeSkin then resolves that package into a prefix, a skin type and a Context
 * whose resources supply colors and drawables. sendChanged feeds a new package into the same path,
 * and onConfigurationChanged refreshes the locale and restarts the weather service. The skin
 * fields are static, so every reader sees what the last changeSkin call left.
 */
package com.lorvidex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.dratevex.support.DLog;
import com.lorvidex.support.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ApplicationEx extends Application {
	/**
	 * Resource lookups in the activities combine these: uctx supplies Resources, prefix plus a
	 * name gives the resource name, and upkname is the package searched.
	 */
	public static int                   utheme;
	public static String                upkname;
	public static int /* normal */      skinType      = 0;                         // default we are using normal
	public static Context               uctx;
	static public String                prefix        = "";
	private static final String         TAG           = "ApplicationEx";
	private static boolean              themeChanged  = false;
	private static List<ActivityThemeChange> regList      = new ArrayList<ActivityThemeChange>();

	public static void registerThemeChange(ActivityThemeChange act){
		regList.add(act);
	}
	/**
	 * Switches to the given skin package when changed is true.
	 * 
	 * @param changed
	 * @param _upkname
	 * @param _utheme
	 */
	public void sendChanged(boolean changed, String _upkname,int _utheme) {
		// With changed false nothing happens; the static field is set first because changeSkin
		// reads and persists it.
		if (changed) {
			// this is a normal skin
			ApplicationEx.upkname = _upkname;
			changeSkin();
		}

	}

	private String   locale        = "";
	public static Locale slocale;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		slocale = getResources().getConfiguration().locale;
		String s = slocale.toString();
		DLog.sys(TAG,"Locale changed " + s);
		// Holds Locale.toString(), such as "zh_CN", which isLocal_zh tests by prefix.
		locale = s;
		DLog.sys(TAG,"ACTION_REBOOT Locale changed init city code,startWeatherService");
        WeatherManager.startWeatherService(this,Intent.ACTION_BOOT_COMPLETED,null);
	}
	
  
    public void onCreate(){
    	super.onCreate();
    	
    	DBHelper.init(getApplicationContext());
    	DLog.TAG = "com.lorvidex";
    	SharedPreferences sp = getSharedPreferences("skin", MODE_PRIVATE);
    	// Defaults to the app's own package when nothing is saved, which changeSkin maps to skin
    	// type 0.
    	upkname = sp.getString("upkname", "com.lorvidex");
    	changeSkin();
    	
    	slocale = getResources().getConfiguration().locale;
    	locale = slocale.toString();
    	DLog.sys(TAG,getResources().getConfiguration().locale.toString());
    	
    	WeatherManager.ctx = this;
    }
	/**
	 * utheme and prefix are reset before branching, so any branch that sets no prefix leaves it
	 * empty.
	 */
	private void changeSkin() {
		try {
			utheme = android.R.style.Theme_Light;
			prefix = "";
			SharedPreferences sp = getSharedPreferences("skin", MODE_PRIVATE);
			// The name is saved before the branches below can rewrite it, so an inner skin is
			// stored under its full name and re-derives its prefix on the next start.
			sp.edit().putString("upkname", upkname).commit();
			DLog.test("application ex upkname=" + upkname);
			// judge is inner theme or other theme
			if (upkname.equals("com.lorvidex")) {
				skinType = 0; // don't change theme
			} else if (upkname.startsWith("com.dratevex.inner_")) {
				skinType = 1;
				// Example: "com.dratevex.inner_dark" gives prefix "dark_". Resources then come from
				// this app under names like "dark_title_bg_color".
				prefix = upkname.substring("com.dratevex.inner_".length()) + "_";
				upkname = "com.lorvidex";
			} else if (upkname.startsWith("com.dratevex.apk_")) {
				skinType = 4;
				// Example: "com.dratevex.apk_blue" gives prefix "blue_". Resources are looked up in
				// that package.
				prefix = upkname.substring("com.dratevex.apk_".length()) + "_";
			} else {
				// Any other package is used as the skin as is, with unprefixed resource names.
				skinType = 3;
			}
			// Throws NameNotFoundException when the package is not installed, which sends control
			// to the fallback below.
			uctx = createPackageContext(upkname, Context.CONTEXT_IGNORE_SECURITY);
			DLog.test("friendContext=" + uctx);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			DLog.test("upkname not found " + upkname);
			// The fallback resets everything to the app's own package and persists that name, so a
			// missing skin is not tried again on the next start.
			SharedPreferences sp = getSharedPreferences("skin", MODE_PRIVATE);
			sp.edit().putString("upkname", "com.lorvidex").commit();
			upkname = "com.lorvidex";
			prefix = "";
			skinType = 0;
			uctx = getApplicationContext();
		}
	}
	public boolean isLocal_zh(){
		// False until a locale has been stored, since the field starts empty.
		return locale.startsWith("zh");
	}
    
    public String getLocal(){
    	return locale;
    }
    public void onLowMemory() {
            super.onLowMemory();
    }

    public void onTerminate() {
            super.onTerminate();
    }
}
