package valrario.abus.com.valrario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.CameraStandIn;

/**
 * The start command (the host's part only): `mvn -B test -Dtest=AppLauncher` starts the stand-ins (gateway, camera,
 * web services) on this machine, points the app's settings at them, then the app under Robolectric as Android starts
 * it (MainApplication, then MainActivity from the launcher intent, the permissions it asks for granted), lets the intro
 * run, and prints the texts of the screen it shows; the picture goes to target/app-screen.png. Not named *Test: `mvn
 * test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	static final String CAMERA = "ABCD-654321-KLMNO";

	@Test
	public void start() throws Exception {
		AppTestSupport app = new AppTestSupport();
		CameraStandIn camera = new CameraStandIn(CAMERA, "123456", "admin1", "GMAPP3", 0x3080C0);
		app.devices.register(CAMERA, camera);
		app.devices.pointAt(CAMERA);
		System.setProperty("jsw.finder.camera.port", "" + camera.answerLanSearch(0));
		System.out.println("stand-ins on 127.0.0.1: gateway " + AppTestSupport.DID + " (security code "
				+ AppTestSupport.CODE + ") and camera " + CAMERA + " at port " + app.devices.getPort()
				+ ", web services at " + app.services.baseUrl());
		app.launch();
		System.out.println("screen " + app.screen().getClass().getSimpleName() + ": " + app.texts());
		View v = app.activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		v.draw(canvas);
		if (app.dialog() != null) { // the dialog on top, centred and the screen dimmed behind it
			View d = app.dialog().getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((v.getWidth() - d.getWidth()) / 2f, (v.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/app-screen.png");
		camera.close();
		app.close();
	}
}
