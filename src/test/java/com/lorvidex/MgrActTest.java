/*
 * Checks the city manager grid with two stored cities. The tests cover the grid cells and the add
 * tile, edit mode with its delete marks and the back key, and deleting from a long-press menu.
 * Each test opens a fresh screen, and the deletes are checked against the stored rows.
 */
package com.lorvidex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvidex.support.DBHelper;
import com.lorvidex.widget.AppWidgetConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MgrActTest extends AppHost {
	/**
	 * The two cities are stored before the activity is built, and the looper is idled so that work
	 * the screen posted during setup has finished before any check.
	 */
	private MgrAct open() {
		WeatherActTest.saveCity("2151849");
		WeatherActTest.saveCity("2151330");
		MgrAct act = Robolectric.buildActivity(MgrAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static View cell(MgrAct act, int position) {
		return ((GridView) act.findViewById(R.id.mgr_grid)).getChildAt(position);
	}

	@Test
	public void gridShowsSavedCitiesAndTheAddTile() {
		MgrAct act = open();
		GridView grid = (GridView) act.findViewById(R.id.mgr_grid);
		// Three entries: the two stored cities and the add tile after them.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Beijing", ((TextView) cell(act, 1).findViewById(R.id.tvCityName)).getText().toString());
		assertEquals("-2", ((TextView) cell(act, 1).findViewById(R.id.tvTemperature)).getText().toString());
		assertEquals("Fair", ((TextView) cell(act, 1).findViewById(R.id.tvDescribe)).getText().toString());
		assertEquals(View.VISIBLE, cell(act, 2).findViewById(R.id.ivPlus).getVisibility());
		// Clicking the add tile is expected to start AppWidgetConfigure with the manager's action.
		grid.performItemClick(cell(act, 2), 2, 2);
		Intent add = shadowOf(act).getNextStartedActivity();
		assertEquals(AppWidgetConfigure.class.getName(), add.getComponent().getClassName());
		assertEquals("com.lorvidex.action.action_mgr", add.getAction());
	}

	@Test
	public void editModeDeletesWithTheMarkAndBackLeavesIt() {
		MgrAct act = open();
		act.findViewById(R.id.action_view).findViewWithTag("edit").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In edit mode the add tile is gone, so only the two cities remain.
		assertEquals(2, ((GridView) act.findViewById(R.id.mgr_grid)).getAdapter().getCount());
		View mark = cell(act, 0).findViewById(R.id.ivDeleteView);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// Deleting the first city leaves Beijing as the only stored row.
		mark.performClick();
		assertEquals("Beijing", DBHelper.WidgetCode.loadWidgets(false).get(0).getCity());
		assertEquals(1, ((GridView) act.findViewById(R.id.mgr_grid)).getAdapter().getCount());
		// Back is consumed while editing, so the activity does not finish and the grid shows the
		// add tile again: one city plus the tile.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(act.isFinishing());
		assertEquals(2, ((GridView) act.findViewById(R.id.mgr_grid)).getAdapter().getCount());
		act.findViewById(R.id.action_view_back).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void longPressOffersDeleteInAContextMenu() {
		MgrAct act = open();
		// A long press only opens the menu, so the count stays at two until an item is chosen.
		cell(act, 0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((GridView) act.findViewById(R.id.mgr_grid)).getAdapter().getCount());
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Delete", menu.getAdapter().getItem(0).toString());
		menu.clickOnItem(0);
		assertEquals(1, DBHelper.WidgetCode.loadWidgets(false).size());
		assertEquals("Beijing", DBHelper.WidgetCode.loadWidgets(false).get(0).getCity());
	}
}
