/*
 * Base activity that sends its whole options menu through MenuHelper, passing the current flag so
 * one helper can serve several screens. A subclass must set flag with requestFlag before the menu
 * is first built, because onCreateOptionsMenu reads it to pick items. Setting isValid to false
 * makes that method return false, so no menu shows.
 */
package com.lorvidex.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dratevex.support.DLog;

public class CommonActivity extends Activity {
	private static final String TAG = "CommonActivity";
	public DBHelper db;
	public Context context = null;
	public String flag = "";
	public boolean isValid = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (isValid) {
			MenuHelper.createMenu(this, menu, flag);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// MenuHelper matches the clicked item by its title text, not by item id.
		MenuHelper.fireUp(this, item.getTitle().toString(), flag);
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuHelper.prepareOption(this, menu, flag);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void requestFlag(String key) {
		try {
			flag = key;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setTheme(int resid) {
		DLog.test("act ex utheme=" + resid);
		super.setTheme(resid);
	}
}
