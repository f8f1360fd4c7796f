/*
 * Abstract list-screen base that themes itself from ApplicationEx and assembles a title bar of
 * action buttons plus an overflow popup. The theme is set before the superclass onCreate.
 * setContentView clears isValid, calls the subclass's createActionView and then EslUtil.inflate.
 * Color and drawable setters look up prefix + name in the skin package through ApplicationEx.uctx,
 * and onResume paints the title bar that way while isValid is false. A theme passed to
 * notifyThemeChanged is held until the next onResume.
 */
package com.lorvidex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevex.lib.FetchAdapter;
import com.dratevex.lib.PopWindow;
import com.dratevex.lib.TriggerItemClick;
import com.dratevex.support.DLog;
import com.lorvidex.support.CommonListActivity;
import com.lorvidex.support.EslUtil;
import com.lorvidex.support.MenuHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseListActivity extends CommonListActivity implements
		ActivityThemeChange,TriggerItemClick {
	String TAG = "BaseActivity";
	private boolean themeChanged = false;
	private int utheme = -1;
	private ImageButton menuBtn = null;
	/**
	 * Overflow entries as {drawable id, title}; the popup's adapter is built from this list.
	 */
	List<Object []> lists = new ArrayList<Object []>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the window is created with the skin's theme.
		this.setTheme(ApplicationEx.utheme);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int resId) {
		super.setContentView(resId);
		// This makes onResume set the skin title bar background.
		isValid = false; // reset valid
		
		createActionView();
		EslUtil.inflate(this);
	}
	public void requestTitle(String title){
		((TextView) findViewById(R.id.title_desc)).setText(title);
	}
	
	public abstract void createActionView();
	
	/**
	 * Builds the title bar: the first two entries become buttons,
	 * the rest go into the overflow menu.
	 */
	public final void createActionView(int[] resIds, final String[] titles,boolean backBtn) {
		// Emptied first so a second call starts its overflow from nothing.
		lists.clear();
		findViewById(R.id.translate_title).setVisibility(View.VISIBLE);
		if (backBtn) {
			// add listener
			findViewById(R.id.action_view_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
		} else {
			findViewById(R.id.action_view_back_icon)
					.setVisibility(View.GONE);
		}
		// get default app name
		((TextView) findViewById(R.id.title_desc)).setText(R.string.app_name);
		if (resIds != null) {
			int len = resIds.length;
			// Example: with three ids, ids 0 and 1 become bar buttons and id 2 goes into lists, so
			// an overflow button is added; titles must be at least as long as resIds.
			for (int i = 0; i < len; i ++) {
				if (i < 2) {
					ImageButton iBtn = new ImageButton(this);
					iBtn.setBackgroundResource(R.drawable.btn_tm);
					iBtn.setPadding(8, 8, 8, 8);
					iBtn.setImageResource(resIds[i]);
					// The title doubles as the tag that the click handler passes to MenuHelper
					// with the "mgr" flag.
					iBtn.setTag(titles[i]);
					LinearLayout actionView = (LinearLayout) findViewById(R.id.action_view);
					actionView.addView(iBtn);
					iBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View item) {
							String tag = (String) item.getTag();
							MenuHelper.fireUp(context, tag, "mgr");
						}
					});
				} else {
					lists.add(new Object[]{resIds[i],titles[i]});
				}
			}
			if (!lists.isEmpty()) {
				menuBtn = new ImageButton(this);
				menuBtn.setBackgroundResource(R.drawable.btn_tm);
				menuBtn.setPadding(8, 8, 8, 8);
				menuBtn.setImageResource(R.drawable.ic_action_overflow);

				LinearLayout actionView = (LinearLayout) findViewById(R.id.action_view);
				actionView.addView(menuBtn);
				menuBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View item) {
							// The first click builds the popup and caches it as menuBtn's tag;
							// each later click only toggles it.
							if (menuBtn.getTag() == null) {
								FetchAdapter adapter = new FetchAdapter(context, lists);
								PopWindow popupWindow = PopWindow.getInstance(getApplicationContext(),BaseListActivity.this);
								popupWindow.setAdapter(adapter);
								menuBtn.setTag(popupWindow);
							}
							// item is menuBtn, so its tag is the cached popup.
							if (!((PopWindow) item.getTag()).isShowing()) {
								((PopWindow) menuBtn.getTag()).show(menuBtn);
							} else {
								((PopWindow) menuBtn.getTag()).dismiss();
							}

					}
				});
			}
		}
	}

	public void resetTheme(){
		setTheme(ApplicationEx.utheme);
		Log.e(TAG,getTheme().toString());
	}
	/*

TextView - textColor:
ImageView - src:
View - background:
     */
	// set color
	public void setColor(TextView v,String name){
		// The color name is prefix + name in ApplicationEx.upkname; prefix "blue_" with
		// "text_color" looks up "blue_text_color". Unknown names give identifier 0, and getColor
		// then throws Resources.NotFoundException.
		v.setTextColor(ApplicationEx.uctx. getResources().getColor(ApplicationEx.uctx.getResources().getIdentifier(ApplicationEx.prefix + name, "color", ApplicationEx.upkname)));
	}
	public void setColorID(Integer id,String name){
		TextView v = null;
		v = (TextView) findViewById(id);
		Log.e(TAG,"null=" + v);
		v.setTextColor(ApplicationEx.uctx. getResources().getColor(ApplicationEx.uctx.getResources().getIdentifier(ApplicationEx.prefix + name, "color", ApplicationEx.upkname)));
	}
	// set bg
	public void setBgDrawableID(Integer id,String name){
		Resources shareRes = ApplicationEx.uctx.getResources();
		View v = null;
		v = findViewById(id);
		// The background drawable is resolved the same way, under the "drawable" type.
		v.setBackgroundDrawable(shareRes.getDrawable(shareRes.getIdentifier(ApplicationEx.prefix + name, "drawable", ApplicationEx.upkname)));
	}
	public void setBgColor(View v,String name){
		v.setBackgroundColor(ApplicationEx.uctx. getResources().getColor(ApplicationEx.uctx.getResources().getIdentifier(ApplicationEx.prefix + name, "color", ApplicationEx.upkname)));
	}
	public void setBgColorID(Integer id,String name){
		View v = findViewById(id);
		v.setBackgroundColor(ApplicationEx.uctx. getResources().getColor(ApplicationEx.uctx.getResources().getIdentifier(ApplicationEx.prefix + name, "color", ApplicationEx.upkname)));
	}
	
	// set src
	public void setSrc(ImageView v,String name){
		// The skin is bypassed: there is no prefix, and the lookup uses this app's own resources
		// and package.
		Resources shareRes = getApplicationContext().getResources();
		String prefix = "";
		String upkname = "com.lorvidex";
		v.setImageDrawable(shareRes.getDrawable(shareRes.getIdentifier(prefix + name, "drawable", upkname)));
	}
	public void setBarBg(String name){
		// Paints the title bar container with the named skin drawable.
		setBgDrawableID(R.id.translate_title,name);
	}
	
	public void setContentBg(String name){
		// content_bg gets the skin drawable as its image, not as its background.
		Resources shareRes = ApplicationEx.uctx.getResources();
		((ImageView)findViewById(R.id.content_bg)).setImageDrawable(shareRes.getDrawable(shareRes.getIdentifier(ApplicationEx.prefix + name, "drawable", ApplicationEx.upkname)));
	}

	public View findViewByName(String name,boolean self){
		View v = null;
		// With self true the id name is resolved in this app. Otherwise it is resolved in the skin
		// package, though the resulting id is still searched in this activity's views.
		if (self) {
			int ID = getResources().getIdentifier(name, "id", "com.lorvidex");
			v = findViewById(ID);
		} else {
			Context skinContext = null;
			try {
				skinContext = createPackageContext(ApplicationEx.upkname, Context.CONTEXT_IGNORE_SECURITY);
				v = findViewById(skinContext.getResources().getIdentifier(name, "id", ApplicationEx.upkname));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DLog.test("keydown ");
		boolean pass = false;
		// When the overflow exists, the menu key clicks it and pass stays false, so the key is
		// reported as not handled; other keys go to the superclass.
		if (KeyEvent.KEYCODE_MENU == keyCode && menuBtn != null) {
			DLog.test("keydown perform click " );
			menuBtn.performClick();
		} else {
			pass = super.onKeyDown(keyCode, event);
		}
		return pass;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A theme recorded by notifyThemeChanged takes effect here.
		if (themeChanged) {
			setTheme(utheme);
		}
		if (!isValid) {
			// Looks up prefix + "title_bg_color" as a drawable.
			String name = "title_bg_color";
			setBarBg(name);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void notifyThemeChanged(boolean changed, String upkname, int utheme) {
		DLog.d("upkname=" + upkname +",utheme=" +  utheme);
		themeChanged = changed;
		// Stored for onResume; the upkname argument is only logged.
		this.utheme = utheme;
	}

	@Override
	public final void onItemClick(String tag) {
		// Fires the tag with this activity's flag rather than the "mgr" used by bar buttons.
		MenuHelper.fireUp(this,tag,flag);
	}

}
