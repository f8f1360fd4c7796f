/*
 * Tests the home-screen widget through ShadowAppWidgetManager, reading the views of each widget's
 * latest RemoteViews by id. Widgets are made either by configuring them through AppWidgetConfigure
 * with a search, as a home screen would, or by writing a WidgetCode row directly with storeCity.
 * The tests then send boot, time and delete events and check the city, weather text, error area,
 * clock digits, the activity a click opens and the stored rows. Most checks idle the main looper
 * first so that posted widget updates have been drawn.
 */
package com.lorvidex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.AppHost;
import com.lorvidex.R;
import com.lorvidex.WeatherAct;
import com.lorvidex.service.WeatherService;
import com.lorvidex.support.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppHost {
	private ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	private String text(int widgetId, int viewId) {
		// getViewFor inflates the widget's latest RemoteViews, so a fresh view is read on each
		// call.
		return ((TextView) host().getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private int visibility(int widgetId, int viewId) {
		return host().getViewFor(widgetId).findViewById(viewId).getVisibility();
	}

	/** The four clock digits the widget shows, by the nb_ drawable they were decoded from. */
	private String clock(int widgetId) {
		int[] ids = { R.id.widget_weather_hour_1, R.id.widget_weather_hour_2, R.id.widget_weather_minute_1, R.id.widget_weather_minute_2 };
		StringBuilder digits = new StringBuilder();
		for (int id : ids) {
			BitmapDrawable d = (BitmapDrawable) ((ImageView) host().getViewFor(widgetId).findViewById(id)).getDrawable();
			// Each digit is its image's resource id minus nb_0's, which relies on nb_0 to nb_9
			// having consecutive ids: nb_7 gives 7. A missing image gives "-", so an undrawn clock
			// reads "----".
			digits.append(d == null ? "-" : String.valueOf(shadowOf(d.getBitmap()).getCreatedFromResId() - R.drawable.nb_0));
		}
		return digits.toString();
	}

	private void assertClockShowsNow(int widgetId) {
		// The time is formatted before and after reading the clock, so a minute turning over in
		// between still passes: before "0959", shown "1000", after "1000".
		String before = new SimpleDateFormat("HHmm").format(new Date());
		String shown = clock(widgetId);
		assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("HHmm").format(new Date())));
		// The date line uses the default locale's day and month names in the pattern "EEE, MMM d".
		assertEquals(new SimpleDateFormat("EEE, MMM d").format(new Date()), text(widgetId, R.id.widget_weather_date));
	}

	/** A widget whose city was stored when it was configured. */
	private int storedWidget(String placeId, String city) {
		int id = host().createWidget(SimAppWidgetProvider.class, R.layout.appwidget_provider);
		DBHelper.WidgetCode.storeCity(placeId, id, city, "", 0, -1L);
		return id;
	}

	/** Places a widget and configures it with a city as the home screen does. */
	private int placeWidget(String query) throws Exception {
		int id = host().createWidget(SimAppWidgetProvider.class, R.layout.appwidget_provider);
		// The configure intent carries the widget id, which must come back in the RESULT_OK result
		// as a home screen expects.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, AppWidgetConfigure.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<AppWidgetConfigure> c = Robolectric.buildActivity(AppWidgetConfigure.class, configure).setup();
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		waitFor(c.get()::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals(id, shadowOf(c.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		return id;
	}

	@Test
	public void placedWidgetShowsItsCityAndOpensIt() throws Exception {
		int id = placeWidget("london");
		assertEquals("London", text(id, R.id.widget_weather_city));
		assertEquals("Showers", text(id, R.id.widget_weather_tianqi));
		assertEquals("7°", text(id, R.id.widget_weather_temper));
		// layout01 is the error area, hidden when the fetch succeeded; the failed-refresh test
		// shows it visible.
		assertEquals(View.GONE, visibility(id, R.id.layout01));
		assertClockShowsNow(id);
		// The place id maps back to the widget it was saved for.
		assertEquals(id, DBHelper.WidgetCode.matchWidgetId("44418"));
		// Placing a widget also leaves SimBroadcastReceiver enabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SimBroadcastReceiver.class)));

		int other = placeWidget("shanghai");
		// Clicks on two widgets must each open WeatherAct with their own city, so one widget's
		// click must not carry the other's.
		host().getViewFor(id).findViewById(R.id.LinearLayout05).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherAct.class.getName(), open.getComponent().getClassName());
		assertEquals("London", open.getStringExtra("city_name"));
		host().getViewFor(other).findViewById(R.id.LinearLayout05).performClick();
		assertEquals("Shanghai", shadowOf(app).getNextStartedActivity().getStringExtra("city_name"));

		// The provider's onReceive is called with DELETED directly, and only that widget's row
		// must be removed.
		host().getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals("Shanghai", DBHelper.WidgetCode.loadWidgets(true).get(0).getCity());
		assertEquals(1, DBHelper.WidgetCode.loadWidgets(true).size());
	}

	@Test
	public void bootRefreshesEveryWidgetsCity() throws Exception {
		int id = storedWidget("2151330", "Beijing");
		// Drains services already started, so runStartedService below picks up the one the boot
		// broadcast starts.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
		waitFor(() -> broadcasts(SimBroadcastReceiver.ACTION_UPDATE) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		// One refresh sends PRE_UPDATE and UPDATE once each.
		assertEquals(1, broadcasts(SimBroadcastReceiver.ACTION_PRE_UPDATE));
		assertEquals("Fair", text(id, R.id.widget_weather_tianqi));
		assertEquals("-2°", text(id, R.id.widget_weather_temper));
		assertEquals(View.VISIBLE, visibility(id, R.id.LinearLayout03));
		assertEquals(4, DBHelper.WidgetCode.loadWidgets(true).get(0).list.size());
	}

	@Test
	public void failedRefreshShowsTheErrorOnTheWidget() throws Exception {
		int id = storedWidget("2151330", "Beijing");
		// After pointServerAt(1) the refresh is expected to fail, and the widget shows E001 in its
		// empty view inside layout01.
		pointServerAt(1);
		runStartedService();
		waitFor(() -> broadcasts(SimBroadcastReceiver.ACTION_UPDATE) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(id, R.id.layout01));
		assertEquals(app.getString(R.string.E001), text(id, android.R.id.empty));
	}

	@Test
	public void timeChangesAndMinuteTicksRedrawTheClock() throws Exception {
		int id = storedWidget("2151330", "Beijing");
		// A widget stored directly has had no clock drawn until a time broadcast arrives.
		assertEquals("----", clock(id));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertClockShowsNow(id);

		// TIME_TICK is sent only after WeatherService has been created.
		Robolectric.buildService(WeatherService.class).create();
		int other = storedWidget("44418", "London");
		assertEquals("----", clock(other));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertClockShowsNow(other);

		// With no widget rows left, a tick is expected to stop the service.
		DBHelper.BaseTable.db.delete(DBHelper.WidgetCode.TABLE, null, null);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStoppedService());
	}
}
