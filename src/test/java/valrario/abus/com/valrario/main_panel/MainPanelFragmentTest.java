/*
 * Edits the main panel's settings through the admin settings and checks that they are read back
 * from the gateway and the stored system list. The settings open as a stack of pages in
 * BottomSettingMainFragment; top returns the last, and each lookup walks that page's view tree
 * through all and find, matching CusRelativeLayout rows by title or middle text. After each click
 * that changes the page the tests wait through admin.until, since replies arrive on other threads.
 * The system name field is the row whose edit text is shown.
 */
package valrario.abus.com.valrario.main_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.p2p.pppp_api.JswGatewayCityInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.bottom_settings.BottomSettingMainFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.system.ModeMaster;
import valrario.abus.com.valrario.weather.WeatherUpdater;

@RunWith(RobolectricTestRunner.class)
public class MainPanelFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	/**
	 * Built on the same AppTestSupport, so it drives the same activity and gateway.
	 */
	private final AdminSettings admin = new AdminSettings(app);

	public MainPanelFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void ledVolumeSirenAndRoomAreSaved() throws Exception {
		toMainPanel();
		assertFalse(name().isEnabled()); // a custom name is locked outside engineering mode
		app.click(row(s(R.string.low)));
		// Two shown rows are titled Off; the second belongs to the volume setting.
		app.click(rows(s(R.string.Off)).get(1)); // volume
		app.click(row("120 " + s(R.string.sec)));
		app.click(row("Living room"));
		admin.until(() -> roomCard("Kitchen") != null);
		app.click(roomCard("Kitchen"));
		// The action bar's left button leaves the room list and returns to the panel.
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> row("Kitchen") != null);
		// back on the panel, it sends the city again; the city info that comes back restarts the weather updates
		// (a temperature poll, then a thread that rewrites the stored system): a user is slower than that
		admin.until(() -> app.gateway.count(52) >= 2 && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(WeatherUpdater.class.getName()))));
		save();

		openMainPanel(); // read back from the gateway and the system list
		// checked reads whether a row's right button is shown, which marks the selected option.
		assertTrue(checked(row(s(R.string.low))) && checked(rows(s(R.string.Off)).get(1))
				&& checked(row("120 " + s(R.string.sec))) && row("Kitchen") != null);
		// No other option of the same settings may be selected as well.
		assertFalse(checked(row(s(R.string.high))) || checked(row(s(R.string.on))));
	}

	@Test
	public void inEngineeringModeOnlyTheDefaultNameReplacesACustomOne() throws Exception {
		toComponents();
		// The mode is set through ModeMaster, not by tapping the version text.
		app.activity.getMaster().getModeMaster().setMode(ModeMaster.Mode.ENGINEER);
		openMainPanel();
		name().setText("Office");
		save();
		// A custom name other than the default is refused with this toast, and the gateway keeps
		// the stored name.
		assertEquals("Should not change the System Name.", app.toast());
		assertEquals(AppTestSupport.NAME, DeviceMaster.gatewayMaster.getJswGatewayInfo().getName());

		openMainPanel();
		assertEquals(AppTestSupport.NAME, name().getText().toString());
		// The gateway's default name is accepted; the panel card is titled with the app name
		// afterwards.
		name().setText("13572468");
		save();
		admin.until(() -> row(s(R.string.app_name)) != null); // the main panel card
		openMainPanel(); // the gateway keeps the default name, shown as the app's
		assertEquals(s(R.string.app_name), name().getText().toString());
	}

	@Test
	public void gpsLocationIsStoredForTheWeather() throws Exception {
		toMainPanel();
		// Permission and an enabled GPS provider are set on the shadows before the location flow
		// asks for them.
		shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager gps = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the gateway's city info, stored once the main screen has fetched it
		admin.until(() -> SystemBundleHandler.getInstance().getSystem(app.activity, AppTestSupport.DID).getGwCityInfo() != null);
		app.click(row(s(R.string.Button_Set_Location)));
		admin.until(() -> middle(R.string.Button_activate_Weather_Feature) != null);
		app.click(middle(R.string.Button_activate_Weather_Feature));
		app.click(middle(R.string.Button_Enable_GPS));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		here.setTime(System.currentTimeMillis());
		// These coordinates are what the save stores; the asserts compare them within 1e-9.
		shadowOf(gps).simulateLocation(here);
		admin.until(() -> middle(R.string.save) != null);
		app.click(middle(R.string.save));
		admin.until(() -> row(s(R.string.Button_Set_Location)) != null);

		JswGatewayCityInfo city = SystemBundleHandler.getInstance().getSystem(app.activity, AppTestSupport.DID).getGwCityInfo();
		assertEquals(52.52, city.getLatitude(), 1e-9);
		assertEquals(13.405, city.getLongitude(), 1e-9);
	}

	private void toMainPanel() throws Exception {
		toComponents();
		openMainPanel();
	}

	/** Main screen, settings, admin code, Components. */
	private void toComponents() throws Exception {
		// Reaches the settings behind the admin code.
		admin.unlock();
		app.click(row(s(R.string.components)));
		// Waits for a shown text equal to the main panel label on the components page.
		admin.until(() -> all(top()).stream().anyMatch(v -> v instanceof TextView && v.isShown()
				&& s(R.string.mainPanel).contentEquals(((TextView) v).getText())));
	}

	/** The main panel card, first on the components page. */
	private void openMainPanel() throws Exception {
		View page = top();
		// The first shown CusRelativeLayout in the tree is the main panel card.
		app.click(find(top(), View::isShown));
		// Done when a new page is on top and has a row with a shown edit text, the name field.
		admin.until(() -> top() != page && find(top(), c -> c.getEditText().isShown()) != null);
	}

	private TextView name() {
		// Throws if no row has a shown edit text, so callers first wait for one.
		return find(top(), c -> c.getEditText().isShown()).getEditText();
	}

	/**
	 * Clicks the action bar's right text, then waits until another page is on top, the sign that
	 * the save went through.
	 */
	private void save() throws Exception {
		View page = top();
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getTvRight());
		admin.until(() -> top() != page);
	}

	private String s(int id) {
		return app.activity.getString(id);
	}

	private static boolean checked(CusRelativeLayout row) {
		return row.getRightButton().isShown();
	}

	private CusRelativeLayout middle(int text) {
		// Matches shown rows by their middle text, which these pages use for buttons.
		return find(top(), c -> c.isShown() && s(text).contentEquals(c.getTvMiddle().getText()));
	}

	private View roomCard(String name) {
		for (View v : all(top())) {
			if (v instanceof TextView && v.getId() == R.id.tvName && name.contentEquals(((TextView) v).getText())) {
				// A room card is the parent of its name text.
				return (View) v.getParent();
			}
		}
		return null;
	}

	/** The settings page on top. */
	private View top() {
		// Null when no BottomSettingMainFragment is attached; pages are stacked, so the last
		// opened sits at the end.
		for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BottomSettingMainFragment) {
				List<FrameLayout> pages = ((BottomSettingMainFragment) f).pageList;
				return pages.get(pages.size() - 1);
			}
		}
		return null;
	}

	private CusRelativeLayout row(String title) {
		return find(top(), c -> c.isShown() && title.contentEquals(c.getTvTitle().getText()));
	}

	private List<CusRelativeLayout> rows(String title) {
		List<CusRelativeLayout> out = new ArrayList<>();
		for (View v : all(top())) {
			if (v instanceof CusRelativeLayout && v.isShown() && title.contentEquals(((CusRelativeLayout) v).getTvTitle().getText())) {
				out.add((CusRelativeLayout) v);
			}
		}
		return out;
	}

	/**
	 * Returns the first match in pre-order, so a parent row wins over its children; null when none
	 * matches.
	 */
	private static CusRelativeLayout find(View page, Predicate<CusRelativeLayout> p) {
		for (View v : all(page)) {
			if (v instanceof CusRelativeLayout && p.test((CusRelativeLayout) v)) {
				return (CusRelativeLayout) v;
			}
		}
		return null;
	}

	/**
	 * Depth-first with each parent before its children; a null view gives an empty list.
	 */
	private static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		if (v != null) {
			out.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
