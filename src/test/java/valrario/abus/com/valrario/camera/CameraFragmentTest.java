package valrario.abus.com.valrario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

	static final String CAM = "CAMD-654321-STUVW", CAM_CODE = "2468", CAM_ADMIN = "9753";
	private final AppTestSupport app = new AppTestSupport();

	public CameraFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void camerasTabShowsEachCameraWithItsPicture() throws Exception {
		toCameras(app, camera(app, "GMAPP3"));
		assertEquals("Porch", ((TextView) app.view(R.id.tvCameraName)).getText().toString());
		int px = ((BitmapDrawable) ((ImageView) app.view(R.id.displayView)).getDrawable()).getBitmap().getPixel(8, 8);
		assertEquals(100, Color.green(px), 6); // the stand-in films grey 0x646464
	}

	/** A camera stand-in filming grey 0x646464, paired to the gateway as "Porch" (gateway id 1). */
	public static CameraStandIn camera(AppTestSupport app, String model) throws Exception {
		CameraStandIn camera = new CameraStandIn(CAM, CAM_CODE, CAM_ADMIN, model, 0x646464);
		app.devices.register(CAM, camera);
		app.devices.pointAt(CAM);
		JswP2PGateway gw = session(app);
		pair(app, gw, SubDeviceFactory.createSubDeviceIpCam("Porch", "Garden", 0, CAM, CAM_CODE, false, false, false,
				false, false));
		gw.disconnect();
		return camera;
	}

	/** A session of the test's own with the gateway stand-in (as adding devices would open). */
	public static JswP2PGateway session(AppTestSupport app) throws Exception {
		CountDownLatch authed = new CountDownLatch(1);
		JswP2PGateway gw = new JswP2PGateway(AppTestSupport.DID, "", AppTestSupport.CODE);
		gw.connect((OnDeviceConnectListener) Proxy.newProxyInstance(OnDeviceConnectListener.class.getClassLoader(),
				new Class<?>[] { OnDeviceConnectListener.class }, (p, m, a) -> {
					if (m.getName().equals("OnAuthSuccess")) authed.countDown();
					return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : null;
				}));
		assertTrue(authed.await(20, TimeUnit.SECONDS));
		return gw;
	}

	public static void pair(AppTestSupport app, JswP2PGateway gw, IJswSubDevice dev) throws Exception {
		int n = gw.getSubDeviceListCount();
		gw.pairSubDevice(dev, VendorEnum.DEFAULT);
		app.waitUntil(() -> gw.getSubDeviceListCount() > n);
	}

	/** The main screen, its Cameras tab, the camera's card with its snapshot. */
	public static CameraStandIn toCameras(AppTestSupport app, CameraStandIn camera) throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> DeviceMaster.gatewayMaster.isGetSubDevice());
		app.click(withText(app.activity.getWindow().getDecorView(), "Cameras"));
		app.waitUntil(() -> app.view(R.id.imgPlay) != null && app.view(R.id.imgPlay).isShown());
		return camera;
	}

	public static View withText(View v, String s) {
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
