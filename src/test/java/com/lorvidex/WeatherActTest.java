/*
 * Checks the main weather screen against the stub weather server. The tests cover the empty
 * launch, one page per stored city with its dots and title, opening a widget's city, and refresh
 * through WeatherService. They also cover a refresh that fails, the title bar and menu-key
 * overflow, and the share text. Cities are stored by fetching them through getForcaseInfo, so
 * every shown value comes from the stub data.
 */
package com.lorvidex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidex.model.ForecastInfo;
import com.lorvidex.service.WeatherService;
import com.lorvidex.support.DBHelper;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeatherActTest extends AppHost {
	/** Stores a place's weather as the city screen does when it is added from the manager. */
	static void saveCity(String placeId) {
		// The place id is all digits, so getForcaseInfo uses it as the id even with byId false.
		// The id is stored where refresh later reads the id from, and widget id 0 means the city
		// has no widget.
		List<ForecastInfo> list = new ArrayList<ForecastInfo>();
		String city = (String) WeatherService.getForcaseInfo(placeId, list, true, "en", false);
		DBHelper.WidgetCode.storeCity(placeId, 0, city, new Gson().toJson(list), 0, -1L);
	}

	private WeatherAct launch(Intent intent) {
		return Robolectric.buildActivity(WeatherAct.class, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String title(WeatherAct act) {
		return ((TextView) act.findViewById(R.id.title_desc)).getText().toString();
	}

	/**
	 * A dot counts as lit when its drawable was created from s_dot_sel.
	 */
	private static boolean dotLit(WeatherAct act, int index) {
		ViewGroup dots = (ViewGroup) act.findViewById(R.id.dot_img);
		return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId() == R.drawable.s_dot_sel;
	}

	@Test
	public void launcherOpensEmptyWeatherScreen() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.lorvidex");
		WeatherAct act = launch(launcher);
		assertTrue(act.getApplication() instanceof ApplicationEx);
		// The title is the prefix followed by an empty city name, because AppHost removes all
		// stored cities before each test.
		assertEquals("Weather ", title(act));
		assertEquals(0, ((ViewPager) act.findViewById(R.id.viewpagerLayout)).getAdapter().getCount());
	}

	@Test
	public void eachCityHasAPageAndTheFirstDotIsLit() {
		saveCity("2151849");
		saveCity("2151330");
		WeatherAct act = launch(new Intent(app, WeatherAct.class));
		assertEquals("Weather Shanghai", title(act));
		assertTrue(dotLit(act, 0));
		assertFalse(dotLit(act, 1));
		View page = act.findViewById(R.id.viewpagerLayout).findViewWithTag("Shanghai");
		assertEquals("Shanghai", text(page, R.id.main_area));
		// Values come from today's entry, entry 0 of the stored list.
		assertEquals("12", text(page, R.id.main_temper));
		assertEquals("Mostly cloudy", text(page, R.id.main_condition));
		assertEquals("Humidity 70%", text(page, R.id.main_hum));
		assertEquals("Visibility 9.9 km", text(page, R.id.main_vis));
		assertEquals("Wind 11 km/h", text(page, R.id.main_speed));
		// The icon name is c_<code>, so code 28 picks c_28.
		assertEquals(R.drawable.c_28, shadowOf(((ImageView) page.findViewById(R.id.main_temper_img)).getDrawable()).getCreatedFromResId());
		View tomorrow = page.findViewById(R.id.main_0);
		// Tomorrow's short name is computed from today, so the check does not depend on the date.
		// Tomorrow is entry 1 and fills the first forecast cell, main_0.
		String dayName = LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
		assertEquals(dayName, text(tomorrow, R.id.main_week));
		// Low and high are joined by "/": low 7 and high 11 give "7/11".
		assertEquals("7/11", text(tomorrow, R.id.main_lowhigh));
		assertEquals("Showers", text(tomorrow, R.id.main_wind));
		assertEquals(app.getResources().getColor(R.color.forcast_color), ((TextView) tomorrow.findViewById(R.id.main_week)).getCurrentTextColor());
	}

	@Test
	public void widgetCityOpensItsPageAndSwipingFollows() {
		saveCity("2151849");
		saveCity("2151330");
		// The city_name extra selects the matching page, here index 1.
		WeatherAct act = launch(new Intent(app, WeatherAct.class).putExtra("city_name", "Beijing"));
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpagerLayout);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Weather Beijing", title(act));
		assertTrue(dotLit(act, 1));
		// Changing the page must update both the title and the dots.
		pager.setCurrentItem(0);
		assertEquals("Weather Shanghai", title(act));
		assertTrue(dotLit(act, 0));
		assertFalse(dotLit(act, 1));
	}

	@Test
	public void refreshFetchesTheCurrentCity() throws Exception {
		saveCity("2151849");
		// Rewriting the stored temperature to 99 makes the screen show 99 first, so a later 12 can
		// only come from the server.
		DBHelper.BaseTable.db.execSQL("update WidgetCode set data=replace(data, '\"temper\":\"12\"', '\"temper\":\"99\"')");
		WeatherAct act = launch(new Intent(app, WeatherAct.class));
		act.findViewById(R.id.action_view).findViewWithTag("refresh").performClick();
		// The click asks for a service start, and this runs it the way the system would. The fetch
		// runs on the service's own thread, hence the wait that follows.
		runStartedService();
		View page = act.findViewById(R.id.viewpagerLayout).findViewWithTag("Shanghai");
		assertEquals("99", text(page, R.id.main_temper));
		waitFor(() -> text(page, R.id.main_temper).equals("12"));
		assertEquals("Mostly cloudy", text(page, R.id.main_condition));
		// Four entries: today plus the next three days.
		assertEquals(4, DBHelper.WidgetCode.loadWidgets(false).get(0).list.size());
	}

	@Test
	public void failedRefreshShowsTheErrorText() throws Exception {
		saveCity("2151849");
		// Nothing listens on port 1, so the refresh fails with E001 and the toast must show that
		// code's text.
		pointServerAt(1);
		WeatherAct act = launch(new Intent(app, WeatherAct.class));
		act.findViewById(R.id.action_view).findViewWithTag("refresh").performClick();
		runStartedService();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.E001), ShadowToast.getTextOfLatestToast());
	}

	private ListView openOverflow(WeatherAct act) {
		// The menu key toggles the overflow popup: one press shows it, and the next hides it.
		act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView();
	}

	@Test
	public void titleBarHoldsTwoButtonsAndTheMenuKeyTogglesTheRest() {
		WeatherAct act = launch(new Intent(app, WeatherAct.class));
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.action_view);
		assertEquals(3, bar.getChildCount());
		bar.findViewWithTag("mgr").performClick();
		assertEquals(MgrAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		ListView overflow = openOverflow(act);
		// The overflow holds two items: entry 0 opens the skins and entry 1 shares.
		assertEquals(2, overflow.getAdapter().getCount());
		act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		overflow = openOverflow(act);
		// performItemClick needs a row view, so one is built from the adapter.
		overflow.performItemClick(overflow.getAdapter().getView(0, null, overflow), 0, 0);
		assertEquals(SkinAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareCarriesTheCurrentCitysWeather() {
		saveCity("2151849");
		WeatherAct act = launch(new Intent(app, WeatherAct.class));
		ListView overflow = openOverflow(act);
		overflow.performItemClick(overflow.getAdapter().getView(1, null, overflow), 1, 1);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, which carries the text.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
		// Today's line reads "<day>: <temperature>°, <condition>" and is followed by the refresh
		// line. A forecast line shows low/high° and its condition, and the city name follows.
		assertTrue(text, text.startsWith(today + ": 12°, Mostly cloudy\n(Refresh:"));
		assertTrue(text, text.contains(": 6/12°, Partly cloudy\nShanghai\n"));
	}
}
