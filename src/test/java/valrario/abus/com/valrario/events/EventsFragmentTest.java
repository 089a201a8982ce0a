package valrario.abus.com.valrario.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.CameraStandIn;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.camera.CameraFragmentTest;
import valrario.abus.com.valrario.camera.JswTouchedTextureView;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private CameraStandIn camera;

	public EventsFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void eventsTabListsEventsButLeavesOutQuietMotion() throws Exception {
		JswP2PGateway gw = devices(true); // gateway ids: camera 1, motion sensor 2, door contact 3
		camera.trigger(CameraStandIn.EVENT_MOTION); // the camera records a clip
		app.gateway.trigger(2, 0x01); // motion while disarmed
		app.gateway.trigger(1, 0x01);
		app.gateway.trigger(1, 0xA2); // camera supervision
		app.gateway.trigger(3, 0x02); // door opened
		gw.setArmType(DeviceArmTypeEnum.ARM);
		app.waitUntil(() -> app.gateway.getArmState() == 1);
		app.gateway.trigger(1, 0x01); // camera motion while armed
		gw.setArmType(DeviceArmTypeEnum.DISARM);
		app.waitUntil(() -> app.gateway.getArmState() == 0);
		gw.disconnect();
		toEvents("Porch Record"); // the camera's part of the list comes once it is connected
		assertEquals(Arrays.asList("System Disarm", "Porch Motion", "System Arm", "Door Open", "Porch Record"), cards());
	}

	@Test
	public void exportWritesTheEventLogWithoutTestModeEvents() throws Exception {
		JswP2PGateway gw = devices(false); // door contact: gateway id 1
		gw.setTestMode(true);
		app.waitUntil(() -> app.gateway.getArmState() == 6);
		app.gateway.trigger(1, 0x02); // opened during the installer's test
		gw.setTestMode(false);
		app.waitUntil(() -> app.gateway.getArmState() == 0);
		app.gateway.trigger(1, 0x01);
		gw.disconnect();
		toEvents("Door Open");
		assertTrue(cards().contains("Door Closed"));
		app.click(app.view(R.id.btnExport));
		assertEquals(app.activity.getString(R.string.export_success), app.toast());
		File[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "valrario")
				.listFiles((d, n) -> n.startsWith("EventLog") && n.endsWith(".txt"));
		assertEquals(1, logs.length);
		List<String> lines = Files.readAllLines(logs[0].toPath());
		// the door opened in test mode and the test mode itself are left out
		assertEquals(lines.toString(), 2, lines.size());
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("System\\(Main panel\\) is \\[Disarm\\] at .* in  \\[DISARM\\]")));
		assertTrue(lines.stream().anyMatch(l -> l.matches("Door\\(Magnetic contact\\) is \\[Closed\\] at .* in  \\[DISARM\\]")));
	}

	@Test
	public void tappingACameraEventPlaysItsVideoAndTakesASnapshot() throws Exception {
		devices(true).disconnect();
		camera.trigger(CameraStandIn.EVENT_MOTION);
		app.gateway.trigger(3, 0x02); // the gateway's part is not empty: no reloads outlive the test
		toEvents("Porch Record");
		app.click(card("Porch Record"));
		View play = app.screen().getView();
		assertTrue(app.texts().stream().anyMatch(t -> t.startsWith("Porch, "))); // the camera and the event's time
		// Robolectric draws no TextureView: the view is handed its surface as the renderer would
		((JswTouchedTextureView) play.findViewById(R.id.displayView)).getSurfaceTextureListener()
				.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		app.waitUntil(() -> !play.findViewById(R.id.imgPlayPause).isShown()); // playing
		app.waitUntil(() -> play.findViewById(R.id.imgPlayPause).isShown()); // the clip has ended
		app.tap(play.findViewById(R.id.imgSnapshot)); // its last picture
		assertEquals(app.activity.getString(R.string.snapshot_success), app.toast());
	}

	@Test
	public void tappingAnMp4EventPlaysTheFileAsItArrives() throws Exception {
		camera = CameraFragmentTest.camera(app, "WAPP-LS"); // records MP4 files
		devices(false).disconnect(); // door contact: gateway id 2
		camera.trigger(CameraStandIn.EVENT_MOTION);
		app.gateway.trigger(2, 0x02);
		toEvents("Porch Record");
		app.click(card("Porch Record"));
		View play = app.screen().getView();
		((TextureView) play.findViewById(R.id.videoPlayerTextureView)).getSurfaceTextureListener()
				.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		app.waitUntil(() -> play.findViewById(R.id.videoPlayerController).isShown()); // 40 % there: the player starts
		File[] tmp = app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toPath()
				.resolve("record/HD-654321").toFile().listFiles((d, n) -> n.endsWith(".tmp"));
		assertEquals(1, tmp.length);
		app.waitUntil(() -> tmp[0].length() > 4); // it goes on filling
		assertEquals(0x67, Files.readAllBytes(tmp[0].toPath())[4]); // the clip, from its key frame's SPS
	}

	@Test
	public void downloadIconSavesTheEventVideoOnce() throws Exception {
		devices(true).disconnect();
		camera.trigger(CameraStandIn.EVENT_MOTION);
		app.gateway.trigger(3, 0x02); // the gateway's part is not empty: no reloads outlive the test
		toEvents("Porch Record");
		app.click(card("Porch Record").findViewById(R.id.btnLogs));
		app.waitUntil(() -> app.activity.getString(R.string.download_success).equals(app.toast()));
		File[] videos = app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toPath().resolve("valrario")
				.toFile().listFiles((d, n) -> n.startsWith("Video") && n.endsWith(".avi"));
		assertEquals(1, videos.length);
		assertEquals(0x67, Files.readAllBytes(videos[0].toPath())[4]); // the clip starts with its key frame's SPS
		assertNull(app.dialog());
		app.click(card("Porch Record").findViewById(R.id.btnLogs)); // saved already: nothing happens
		assertNull(app.dialog());
	}

	@Test
	public void searchByDateShowsOnlyThatTimesEvents() throws Exception {
		devices(false).disconnect();
		app.gateway.trigger(1, 0x02); // today
		toEvents("Door Open");
		app.click(app.view(R.id.btnSearch));
		assertTrue(pick(R.id.layout_start_time, -3)); // three days ago ...
		assertTrue(pick(R.id.layout_end_time, -2)); // ... to two days ago
		app.click(CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), app.activity.getString(R.string.search)));
		app.waitUntil(() -> EventsFragment.fragment.getView().findViewById(R.id.tvNoEvent).isShown());
		assertTrue(cards().isEmpty());
	}

	@Test
	public void searchRefusesAnEndBeforeTheStart() throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), "Events") != null); // the tabs are built once the gateway reports its mode
		app.click(CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), "Events"));
		app.click(app.view(R.id.btnSearch)); // by default the last hour
		String end = ((TextView) app.view(R.id.tvEndTime)).getText().toString();
		assertFalse(pick(R.id.layout_end_time, -1));
		assertEquals(app.activity.getString(R.string.event_time_duration_error), app.toast());
		assertEquals(end, ((TextView) app.view(R.id.tvEndTime)).getText().toString());
		ShadowToast.reset();
		String start = ((TextView) app.view(R.id.tvStartTime)).getText().toString();
		assertFalse(pick(R.id.layout_start_time, 1));
		assertEquals(app.activity.getString(R.string.event_time_duration_error), app.toast());
		assertEquals(start, ((TextView) app.view(R.id.tvStartTime)).getText().toString());
	}

	/** Picks the day so many days from today in the row's date picker; true when its time picker follows (taken as is). */
	private boolean pick(int row, int days) {
		app.click(app.view(row));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		DatePickerDialog date = (DatePickerDialog) app.dialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		app.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		if (!(app.dialog() instanceof TimePickerDialog)) {
			return false;
		}
		app.click(((TimePickerDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		return true;
	}

	/** A door contact (and first the camera, GMAPP3) paired to the gateway; the test's session to it. */
	private JswP2PGateway devices(boolean withCamera) throws Exception {
		if (withCamera) {
			camera = CameraFragmentTest.camera(app, "GMAPP3");
		}
		JswP2PGateway gw = CameraFragmentTest.session(app);
		if (withCamera) {
			CameraFragmentTest.pair(app, gw, SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.MOTION_SENSOR, "Hall",
					"Garden", 0, 0, 0, true, true, false, false, false));
		}
		CameraFragmentTest.pair(app, gw, SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.DOOR_SENSOR, "Door",
				"Garden", 0, 0, 0, true, true, false, false, false));
		return gw;
	}

	private void toEvents(String card) throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> DeviceMaster.gatewayMaster.isGetSubDevice());
		app.waitUntil(() -> CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), "Events") != null); // the tabs are built once the gateway reports its mode
		app.click(CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), "Events"));
		app.waitUntil(() -> cards().contains(card));
	}

	/** "title status" of each event card shown, newest first. */
	private List<String> cards() {
		List<String> out = new ArrayList<>();
		cards(EventsFragment.fragment.getView().findViewById(R.id.listViewMain), out, null);
		return out;
	}

	private View card(String text) {
		List<String> out = new ArrayList<>();
		View[] found = { null };
		cards(EventsFragment.fragment.getView().findViewById(R.id.listViewMain), out, c -> {
			if (found[0] == null && text.equals(out.get(out.size() - 1))) found[0] = c;
		});
		return found[0];
	}

	private static void cards(View v, List<String> out, java.util.function.Consumer<View> each) {
		if (v.getId() == R.id.tvStatus && v.isShown()) {
			ViewGroup card = (ViewGroup) v.getParent();
			out.add(((TextView) card.findViewById(R.id.tvTitle)).getText() + " " + ((TextView) v).getText());
			if (each != null) each.accept(card);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			cards(((ViewGroup) v).getChildAt(i), out, each);
		}
	}
}
