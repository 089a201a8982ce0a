/*
 * Pairs CameraStandIn objects to the gateway and checks that the Cameras tab shows each card with
 * its own decoded snapshot. The static helpers are shared with other test classes. camera
 * registers a CameraStandIn, points the device harness at it, opens a separate gateway session,
 * pairs an IP-camera sub-device and disconnects. toCameras then opens the main screen and the
 * Cameras tab, and waits for a card that can be played. withText is the depth-first text search
 * the other classes reuse.
 */
package valrario.abus.com.valrario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.IJswSubDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

	/**
	 * The default camera id, code and admin code; CAM_ADMIN is the code LiveViewFragmentTest types
	 * to unlock a door.
	 */
	static final String CAM = "CAMD-654321-STUVW", CAM_CODE = "2468", CAM_ADMIN = "9753";
	private final AppTestSupport app = new AppTestSupport();

	public CameraFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void camerasTabShowsEachCameraWithItsOwnPicture() throws Exception {
		// The first call pairs Porch with model GMAPP3; the second pairs Gate under another id,
		// filming red.
		camera(app, "GMAPP3");
		toCameras(app, camera(app, "CAMD-135790-XYZAB", "Gate", "GMAPP3", 0xC80000));
		app.waitUntil(() -> picture("Porch") != null && picture("Gate") != null); // one codec decodes both in turn
		// Grey 0x646464 is 100 in each channel, so green must lie within 6 of 100.
		assertEquals(100, Color.green(picture("Porch").getPixel(8, 8)), 6); // the stand-in films grey 0x646464
		int gate = picture("Gate").getPixel(8, 8);
		// Red 0xC80000 is 200 red and 0 green; the loose bounds leave room for loss in coding.
		assertTrue(Color.red(gate) > 150 && Color.green(gate) < 60); // red 0xC80000
	}

	/** The snapshot on the card of the camera with this name, or null. */
	private Bitmap picture(String name) {
		// The card is the grandparent of the TextView that holds the name; the result is null
		// until the display holds a BitmapDrawable, so picture works inside waitUntil.
		View card = (View) withText(app.activity.getWindow().getDecorView(), name).getParent().getParent();
		Drawable d = ((ImageView) card.findViewById(R.id.displayView)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** A camera stand-in filming grey 0x646464, paired to the gateway as "Porch" (gateway id 1). */
	public static CameraStandIn camera(AppTestSupport app, String model) throws Exception {
		return camera(app, CAM, "Porch", model, 0x646464);
	}

	public static CameraStandIn camera(AppTestSupport app, String did, String name, String model, int rgb)
			throws Exception {
		CameraStandIn camera = new CameraStandIn(did, CAM_CODE, CAM_ADMIN, model, rgb);
		app.devices.register(did, camera);
		app.devices.pointAt(did);
		JswP2PGateway gw = session(app);
		pair(app, gw, SubDeviceFactory.createSubDeviceIpCam(name, "Garden", 0, did, CAM_CODE, false, false, false,
				false, false));
		// The test's own session is only used to pair and is disconnected before the camera is
		// returned.
		gw.disconnect();
		return camera;
	}

	/** A session of the test's own with the gateway stand-in (as adding devices would open). */
	public static JswP2PGateway session(AppTestSupport app) throws Exception {
		CountDownLatch authed = new CountDownLatch(1);
		JswP2PGateway gw = new JswP2PGateway(AppTestSupport.DID, "", AppTestSupport.CODE);
		// The listener is a dynamic proxy: hashCode returns 0, equals compares identity, every
		// other callback returns null, and only OnAuthSuccess counts the latch down.
		gw.connect((OnDeviceConnectListener) Proxy.newProxyInstance(OnDeviceConnectListener.class.getClassLoader(),
				new Class<?>[] { OnDeviceConnectListener.class }, (p, m, a) -> {
					if (m.getName().equals("OnAuthSuccess")) authed.countDown();
					return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : null;
				}));
		// Fails the test unless authentication succeeds within 20 seconds.
		assertTrue(authed.await(20, TimeUnit.SECONDS));
		return gw;
	}

	public static void pair(AppTestSupport app, JswP2PGateway gw, IJswSubDevice dev) throws Exception {
		// Pairing is confirmed by the sub-device count rising above its value from before the
		// call.
		int n = gw.getSubDeviceListCount();
		gw.pairSubDevice(dev, VendorEnum.DEFAULT);
		app.waitUntil(() -> gw.getSubDeviceListCount() > n);
	}

	/** The main screen, its Cameras tab, the camera's card with its snapshot (a hub's: a fixed picture). */
	public static CameraStandIn toCameras(AppTestSupport app, CameraStandIn camera) throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> DeviceMaster.gatewayMaster.isGetSubDevice());
		app.waitUntil(() -> withText(app.activity.getWindow().getDecorView(), "Cameras") != null); // the tabs are built once the gateway reports its mode
		app.click(withText(app.activity.getWindow().getDecorView(), "Cameras"));
		// Ready means either imgPlay is shown or displayView has a click listener.
		app.waitUntil(() -> app.view(R.id.imgPlay) != null && (app.view(R.id.imgPlay).isShown()
				|| app.view(R.id.displayView).hasOnClickListeners())); // a hub's card is its own play button
		return camera;
	}

	public static View withText(View v, String s) {
		// Returns the first TextView, depth-first, whose text equals s, or null.
		if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = withText(((ViewGroup) v).getChildAt(i), s);
			if (c != null) return c;
		}
		return null;
	}
}
