/*
 * Drives the Hotkeys tab against the AppTestSupport gateway and checks, per code, how many
 * requests the gateway counted after each tap. toHotkeys opens the main screen and then the second
 * tab and waits for the Lights card; card looks a card up by title in the fragment's grid, or
 * gives null while the fragment or its view is absent. Sleeps between taps keep clear of the 500
 * ms touch lock on the cards.
 */
package valrario.abus.com.valrario.hotkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class HotkeysFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public HotkeysFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void recordAndAHotkeyAreSentFromTheirCards() throws Exception {
		app.gateway.addHotkey(3, "Lights");
		toHotkeys();
		app.tap(card(app.activity.getString(R.string.record)));
		// Each tap is checked by the gateway's count for one code; Lights counts under 109 on its
		// first tap and under 110 on the next, so the same card sends a different code each time.
		app.waitUntil(() -> app.gateway.count(80) == 1);
		Thread.sleep(600); // the cards take no touch for 500 ms after one
		app.tap(card("Lights"));
		app.waitUntil(() -> app.gateway.count(109) == 1);
		Thread.sleep(600);
		app.tap(card("Lights"));
		app.waitUntil(() -> app.gateway.count(110) == 1);
	}

	@Test
	public void hotkeyZeroIsLeftOutAndASecondTouchWithinHalfASecondIsIgnored() throws Exception {
		app.gateway.addHotkey(0, "Zero");
		app.gateway.addHotkey(3, "Lights");
		toHotkeys();
		// The gateway lists a hotkey numbered 0, yet it gets no card.
		assertNull(card("Zero"));
		app.tap(card("Lights"));
		Thread.sleep(200);
		// Tapped 200 ms after the first, inside the lock, so it is dropped.
		app.tap(card("Lights")); // within the lock
		Thread.sleep(600);
		app.tap(card("Lights"));
		// The tap after 600 ms counts as the card's second (110); the extra 300 ms then shows 109
		// was counted once, not twice.
		app.waitUntil(() -> app.gateway.count(110) == 1);
		Thread.sleep(300);
		assertEquals(1, app.gateway.count(109));
	}

	/** The main screen, then the Hotkeys tab, once the gateway's hotkeys are on it. */
	private void toHotkeys() throws Exception {
		app.toMainScreen();
		// Child 1 of the top list is the Hotkeys tab, so this waits for more than one child.
		app.waitUntil(() -> ((ViewGroup) app.view(R.id.listTop)).getChildCount() > 1); // the tabs are built once the gateway reports its mode
		app.click(((ViewGroup) app.view(R.id.listTop)).getChildAt(1).findViewById(R.id.tvTitle));
		app.waitUntil(() -> card("Lights") != null && card("Lights").isShown());
	}

	private View card(String title) {
		// Null until the fragment's static reference and its view are set; the waits in toHotkeys
		// rely on that.
		if (HotkeysFragment.hotkeysFragment == null || HotkeysFragment.hotkeysFragment.getView() == null) {
			return null;
		}
		ViewGroup grid = HotkeysFragment.hotkeysFragment.getView().findViewById(R.id.gridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.tvTitle);
			if (t != null && title.equals(t.getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}
}
