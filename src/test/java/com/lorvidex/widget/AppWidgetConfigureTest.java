/*
 * Drives AppWidgetConfigure under Robolectric without a widget id, as the manager opens it. It
 * feeds search queries through onNewIntent or taps the auto-position row, waits for the activity
 * to finish, and then reads what DBHelper.WidgetCode stored. Failures are checked through the
 * latest toast, and a choice between places through the latest alert dialog. DeviceGeocoder's
 * static address list is state shared with the auto-position test, which refills it before each
 * pass.
 */
package com.lorvidex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvidex.AppHost;
import com.lorvidex.MgrAct;
import com.lorvidex.R;
import com.lorvidex.support.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppWidgetConfigureTest extends AppHost {
	/** The device's geocoder, which the host lacks: it knows the addresses a test gives it. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Returned as is for any coordinates and any maxResults; a test clears and refills it
		 * before relying on it.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	private AppWidgetConfigure openFromManager() {
		// Uses the manager's action, not the widget-configure action, so no widget id is attached.
		Intent open = new Intent(app, AppWidgetConfigure.class).setAction("com.lorvidex.action.action_mgr");
		return Robolectric.buildActivity(AppWidgetConfigure.class, open).setup().get();
	}

	private static void search(AppWidgetConfigure act, String query) {
		// Delivers the query the way a search dispatch would, by calling onNewIntent directly.
		act.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	@Test
	public void oneMatchIsSavedAndTheManagerListsIt() throws Exception {
		// Built before the save so its grid can be checked afterwards for picking up the new
		// widget.
		MgrAct manager = Robolectric.buildActivity(MgrAct.class).setup().get();
		AppWidgetConfigure act = openFromManager();
		search(act, "shanghai");
		// The activity finishes after the city is saved, so the table is only read once
		// isFinishing holds.
		waitFor(act::isFinishing);
		List<DBHelper.WidgetCode> codes = DBHelper.WidgetCode.loadWidgets(false);
		assertEquals(1, codes.size());
		assertEquals("Shanghai", codes.get(0).getCity());
		// For these rows getPinyin holds the place id the server returned, and list holds the four
		// forecast days.
		assertEquals("2151849", codes.get(0).getPinyin());
		assertEquals(4, codes.get(0).list.size());
		// Runs posted main-thread work so the manager's grid reflects the save: two items for one
		// saved widget.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((GridView) manager.findViewById(R.id.mgr_grid)).getAdapter().getCount());

		AppWidgetConfigure again = openFromManager();
		search(again, "edinburgh");
		waitFor(again::isFinishing);
		// A second save is appended after the first, at index 1.
		assertEquals("Edinburgh", DBHelper.WidgetCode.loadWidgets(false).get(1).getCity());
	}

	@Test
	public void severalMatchesOfferAChoice() throws Exception {
		AppWidgetConfigure act = openFromManager();
		search(act, "Springfield");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		int missouri = -1;
		// Finds the Missouri entry by its label rather than by position, since the dialog's order
		// is not fixed by the test.
		for (int i = 0; i < choice.getListView().getAdapter().getCount(); i++) {
			if (choice.getListView().getAdapter().getItem(i).equals("Springfield, Missouri, United States")) {
				missouri = i;
			}
		}
		assertEquals(2, choice.getListView().getAdapter().getCount());
		shadowOf(choice).clickOnItem(missouri);
		waitFor(act::isFinishing);
		DBHelper.WidgetCode code = DBHelper.WidgetCode.loadWidgets(false).get(0);
		assertEquals("Springfield", code.getCity());
		assertEquals("2499659", code.getPinyin());
		// Index 3 is the fourth and last forecast day.
		assertEquals("Thunderstorms", code.list.get(3).getCondition());
	}

	@Test
	public void badQueriesSaveNothing() throws Exception {
		AppWidgetConfigure act = openFromManager();
		search(act, "  ");
		// A blank query shows no toast at all, which the idle makes sure of before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		search(act, "Atlantis");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.E002), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, E001 is already shown when the search call returns, without
		// waiting, and nothing is saved or finished.
		shadowOf(cm).setActiveNetworkInfo(null);
		search(act, "London");
		assertEquals(app.getString(R.string.E001), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertTrue(DBHelper.WidgetCode.loadWidgets(false).isEmpty());
	}

	private static void pickAutoPosition(AppWidgetConfigure act) {
		ListView rows = act.getListView();
		// Row 0 of the activity's list is auto position; a view is built for it so the click has a
		// row to report.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void autoPositionSavesTheCityWhereTheDeviceIs() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address street = new Address(Locale.ENGLISH);
		street.setAddressLine(0, "1 Zhongshan Road");
		street.setAddressLine(1, "Shanghai, China");
		Address city = new Address(Locale.ENGLISH);
		city.setAddressLine(0, "Shanghai, China");
		// Two address shapes must both give Shanghai: a street line followed by the city line, and
		// the city line alone. The table is emptied each pass so get(0) is that pass's save.
		for (Address address : new Address[] { street, city }) {
			DeviceGeocoder.addresses.clear();
			DeviceGeocoder.addresses.add(address);
			DBHelper.BaseTable.db.delete(DBHelper.WidgetCode.TABLE, null, null);
			AppWidgetConfigure act = openFromManager();
			pickAutoPosition(act);
			waitFor(act::isFinishing);
			assertEquals("Shanghai", DBHelper.WidgetCode.loadWidgets(false).get(0).getCity());
		}
	}

	@Test
	public void autoPositionWithoutALocationSaysSo() throws Exception {
		// No last known location is set on the shadow here, so auto position has nothing to work
		// from and shows auto_failed.
		AppWidgetConfigure act = openFromManager();
		pickAutoPosition(act);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.auto_failed), ShadowToast.getTextOfLatestToast());
	}
}
