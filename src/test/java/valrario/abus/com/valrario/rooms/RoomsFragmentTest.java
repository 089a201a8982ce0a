/*
 * Each test adds devices or reports to app.gateway, then opens a room through the main screen, the
 * third tab of listTop and the room's card in the grid. It then checks what the room screen shows
 * or sends. changeBattery walks the low-battery help into maintenance mode and back out. The last
 * test saves the activity's state, builds a new MainActivity from it and expects it to start again
 * at the system list.
 */
package valrario.abus.com.valrario.rooms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.tools.Tools;

/** The Rooms tab and the room screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class RoomsFragmentTest {

	/**
	 * GATEWAY is the id that trigger uses for the main panel itself, whose room is "0".
	 */
	private static final int DOOR = 5, SWITCH = 3, GATEWAY = 13572468;
	private final AppTestSupport app = new AppTestSupport();

	public RoomsFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void aRoomShowsItsDevicesAndSwitchesALampOn() throws Exception {
		app.gateway.addDevice(DOOR, "Front door", "2", 1, 0); // closed
		app.gateway.addDevice(SWITCH, "Lamp", "2", 2, 0); // off
		openRoom("2");
		assertTrue(app.texts().contains(app.activity.getString(R.string.Feature2_MAG_Closed)));
		// The lamp's row is the first child of input2, and its tvTitle2 shows on or off.
		View lamp = ((ViewGroup) room().getView().findViewById(R.id.input2)).getChildAt(0);
		TextView state = lamp.findViewById(R.id.tvTitle2);
		assertTrue(state.getText().toString().equals(app.activity.getString(R.string.status_off)));
		app.click(lamp.findViewById(R.id.btnRight));
		// The same TextView is read again, so the row must update in place once the gateway has
		// counted one 42.
		app.waitUntil(() -> app.gateway.count(42) == 1
				&& state.getText().toString().equals(app.activity.getString(R.string.status_on)));
	}

	@Test
	public void aLowBatteryIsChangedInMaintenanceMode() throws Exception {
		int door = app.gateway.addDevice(DOOR, "Front door", "2", 1, 0);
		// Triggered before the room opens, so its card already carries the help button that
		// changeBattery needs.
		app.gateway.trigger(door, 0xAF);
		openRoom("2");
		changeBattery(R.string.change_battery_info_normal);
		app.click(app.view(R.id.iconRight)); // arm, then disarm: the device list is fetched again
		app.waitUntil(() -> app.gateway.getArmState() == 1);
		// Read after arming, so the wait below needs a later fetch, the one that disarming brings.
		int fetched = app.gateway.count(9);
		app.click(app.view(R.id.iconMid));
		app.waitUntil(() -> app.gateway.getArmState() == 0 && app.gateway.count(9) > fetched);
		// Nothing to wait for when a card must stay away, so the test sleeps a second and runs
		// pending work first.
		Thread.sleep(1000);
		app.idle();
		assertFalse(app.view(R.id.troubleLayout).isShown()); // no low-battery card again
	}

	@Test
	public void theMainPanelsBatteryIsChangedWithItsOwnGuide() throws Exception {
		app.gateway.trigger(GATEWAY, 0xAF);
		openRoom("0"); // the system's room
		assertTrue(app.texts().contains(app.activity.getString(R.string.mainPanel)));
		changeBattery(R.string.change_battery_info_gateway);
	}

	@Test
	public void theAppStartsAgainWhenTheSystemRecreatesItOnARoomScreen() throws Exception {
		app.gateway.addDevice(DOOR, "Front door", "2", 1, 0);
		openRoom("2");
		Bundle saved = new Bundle(); // what the system keeps of the app sent to the background
		// Pause and stop come before saving, in the order the system uses for an app sent to the
		// background.
		app.controller.pause().stop().saveInstanceState(saved);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get(); // its process was ended
		app.waitUntil(() -> again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectSystemFragment); // the intro, then the system list
	}

	/** Help on the low-battery card, Start (maintenance mode), Complete: the gateway's list is cleared. */
	private void changeBattery(int guide) throws Exception {
		ViewGroup input0 = room().getView().findViewById(R.id.input0);
		// input0 holds the trouble card, and its help button must show before it is tapped.
		app.waitUntil(() -> input0.getChildCount() > 0 && input0.getChildAt(0).findViewById(R.id.btnHelp).isShown());
		View help = input0.getChildAt(0).findViewById(R.id.btnHelp);
		app.click(help);
		assertTrue(app.texts().contains(app.activity.getString(guide)));
		// One button both starts maintenance, which gives state 5 with the maintenance-mode text,
		// and completes it, which gives state 0, one 97 and the help gone.
		TextView start = input0.findViewById(R.id.btnStartBatteryChange);
		app.click(start);
		app.waitUntil(() -> app.gateway.getArmState() == 5
				&& app.texts().contains(app.activity.getString(R.string.maintenance_mode)));
		app.click(start); // Complete battery change
		app.waitUntil(() -> app.gateway.getArmState() == 0 && app.gateway.count(97) == 1 && !help.isShown());
	}

	/** The main screen, the Rooms tab, the card of the room with this location key. */
	private void openRoom(String location) throws Exception {
		app.toMainScreen();
		String name = Tools.fromRoomString(location);
		app.waitUntil(() -> ((ViewGroup) app.view(R.id.listTop)).getChildCount() > 2); // the tabs are built once the gateway reports its mode
		// The Rooms tab is the third child of listTop.
		app.click(((ViewGroup) app.view(R.id.listTop)).getChildAt(2).findViewById(R.id.tvTitle));
		app.waitUntil(() -> roomCard(name) != null && roomCard(name).isShown());
		GridView grid = rooms().getView().findViewById(R.id.gridView);
		View card = roomCard(name);
		// Goes through the grid's item listener, with the card's index among the grid's children
		// as the position.
		grid.performItemClick(card, grid.indexOfChild(card), 0);
		app.waitUntil(() -> room() != null && room().isResumed() && app.texts().contains(name));
	}

	private View roomCard(String name) {
		// Null while the Rooms fragment or its view is missing, so waits can call this before the
		// tab exists.
		GridView grid = rooms() == null || rooms().getView() == null ? null : rooms().getView().findViewById(R.id.gridView);
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.tvLocation);
			if (name.equals(t.getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	private RoomsFragment rooms() {
		for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof RoomsFragment) {
				return (RoomsFragment) f;
			}
		}
		return null;
	}

	private RoomStatusFragment room() {
		Fragment f = app.activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainSubContainer);
		return f instanceof RoomStatusFragment ? (RoomStatusFragment) f : null;
	}
}
