package valrario.abus.com.valrario.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServicesStandIn;

/**
 * Checks YQLAgent's city search. The constructor points services at the app and adds every result
 * list to the results queue through the singleton's listener. query starts a search and waits up
 * to 10 seconds for its answer. The test compares the first match for "Vie" field by field, then
 * counts the matches for "m" and for an unknown name.
 */
@RunWith(RobolectricTestRunner.class)
public class YQLAgentTest {

	private final WebServicesStandIn services = new WebServicesStandIn(0);
	private final LinkedBlockingQueue<List<JswCityInfo>> results = new LinkedBlockingQueue<>();

	public YQLAgentTest() throws Exception {
		services.pointAt();
		// The listener is set on the shared singleton, so it is still set after this test.
		YQLAgent.getInstance().setQueryCityListener(results::add);
	}

	@After
	public void tearDown() {
		services.close();
	}

	private List<JswCityInfo> query(String text) throws InterruptedException {
		YQLAgent.getInstance().queryCityInfo(text, "eng");
		// poll returns null when it times out, so a missing answer shows up as a
		// NullPointerException in the asserts.
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void citySearchListsEveryMatchWithItsPlaceAndTimeZone() throws Exception {
		// Each query waits for its own answer before the next one starts, so the three lists come
		// back in order.
		List<JswCityInfo> one = query("Vie"), two = query("m"), none = query("Atlantis");
		assertEquals("551801", one.get(0).getWoeid());
		// The delta of 1e-9 lets the latitude differ only by floating-point rounding.
		assertEquals(48.208, one.get(0).getLatitude(), 1e-9);
		assertEquals("Europe/Vienna", one.get(0).getTimeZoneID());
		assertEquals(3600, one.get(0).getTimeZoneShift());
		// "m" has exactly two matches, and an unknown city gives an empty list, not null.
		assertEquals(2, two.size());
		assertTrue(none.isEmpty());
	}
}
