/*
 * Abstract base for screens that apply the current skin and build a title bar of action buttons.
 * onCreate sets the theme from ApplicationEx before the superclass runs. setContentView then marks
 * the screen as not yet styled, lets the subclass call createActionView with its buttons, and runs
 * EslUtil.inflate. The setters resolve color and drawable names against ApplicationEx's prefix,
 * package and Context, and onResume uses them to paint the title bar. A theme passed to
 * notifyThemeChanged waits for the next resume, and onItemClick forwards a menu tag to MenuHelper.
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
import com.lorvidex.support.CommonActivity;
import com.lorvidex.support.EslUtil;
import com.lorvidex.support.MenuHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseActivity extends CommonActivity implements
		ActivityThemeChange,TriggerItemClick {
	String TAG = "BaseActivity";
	private boolean themeChanged = false;
	private int utheme = -1;
	private ImageButton menuBtn = null;
	/**
	 * Overflow entries, each {drawable id, title, tag}, filled by createActionView and handed to
	 * the popup adapter.
	 */
	List<Object []> lists = new ArrayList<Object []>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate so the theme is in place when the window is set up.
		this.setTheme(ApplicationEx.utheme);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int resId) {
		super.setContentView(resId);
		// Leaving isValid false makes onResume apply the skin's title bar background.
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
	public final void createActionView(int[] resIds, final String[] titles,final String[] tags,boolean backBtn) {
		// Cleared so a repeated call does not carry over overflow entries from an earlier one.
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
			// Example: four ids put entries 0 and 1 on the bar as buttons and 2 and 3 into lists,
			// which then adds the overflow button; titles and tags must be at least as long as
			// resIds.
			for (int i = 0; i < len; i ++) {
				if (i < 2) {
					ImageButton iBtn = new ImageButton(this);
					iBtn.setBackgroundResource(R.drawable.btn_tm);
					iBtn.setPadding(8, 8, 8, 8);
					iBtn.setImageResource(resIds[i]);
					iBtn.setTag(tags[i]);
					iBtn.setContentDescription(titles[i]);
					LinearLayout actionView = (LinearLayout) findViewById(R.id.action_view);
					actionView.addView(iBtn);
					iBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View item) {
							String tag = (String) item.getTag();
							// Title-bar buttons fire their own tag with the fixed "mgr" flag.
							MenuHelper.fireUp(context, tag, "mgr");
						}
					});
				} else {
					lists.add(new Object[]{resIds[i],titles[i],tags[i]});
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
							// The popup is built on the first click and cached in menuBtn's tag;
							// later clicks reuse it.
							if (menuBtn.getTag() == null) {
								FetchAdapter adapter = new FetchAdapter(context, lists);
								PopWindow popupWindow = PopWindow.getInstance(getApplicationContext(),BaseActivity.this);
								popupWindow.setAdapter(adapter);
								menuBtn.setTag(popupWindow);
							}
							// item is menuBtn here, so this reads the cached popup and toggles its
							// visibility.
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
		// Looks up prefix + name as a color in the skin package; prefix "dark_" with "text_color"
		// gives "dark_text_color". A name that is not found yields identifier 0, and getColor then
		// throws Resources.NotFoundException.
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
		// The drawable uses the same prefix and package scheme as the color setters, under the
		// "drawable" type.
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
		// Ignores the skin: the name is resolved without a prefix in this app's own package.
		Resources shareRes = getApplicationContext().getResources();
		String prefix = "";
		String upkname = "com.lorvidex";
		v.setImageDrawable(shareRes.getDrawable(shareRes.getIdentifier(prefix + name, "drawable", upkname)));
	}
	public void setBarBg(String name){
		// translate_title is the title bar container that createActionView makes visible.
		setBgDrawableID(R.id.translate_title,name);
	}
	
	public void setContentBg(String name){
		// content_bg receives the skin drawable as its image, not as its background.
		Resources shareRes = ApplicationEx.uctx.getResources();
		((ImageView)findViewById(R.id.content_bg)).setImageDrawable(shareRes.getDrawable(shareRes.getIdentifier(ApplicationEx.prefix + name, "drawable", ApplicationEx.upkname)));
	}

	public View findViewByName(String name,boolean self){
		View v = null;
		// With self true the id name is resolved in this app. Otherwise it is resolved in the skin
		// package, and the id found is still searched in this activity's layout.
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
		// The menu key opens the overflow popup only when one was built, and the key is then
		// reported as handled.
		if (KeyEvent.KEYCODE_MENU == keyCode && menuBtn != null) {
			DLog.test("keydown perform click " );
			menuBtn.performClick();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A theme stored by notifyThemeChanged is applied here, on the first resume after the
		// notice.
		if (themeChanged) {
			setTheme(utheme);
		}
		if (!isValid) {
			// Resolved as the skin drawable prefix + "title_bg_color".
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
		// Only recorded here for onResume; the upkname argument is just logged.
		this.utheme = utheme;
	}

	@Override
	public final void onItemClick(String tag) {
		// Fires the tag with this activity's flag rather than the "mgr" used by title-bar buttons.
		MenuHelper.fireUp(this,tag,flag);
	}

}
