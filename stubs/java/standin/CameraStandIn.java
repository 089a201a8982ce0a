package standin;

import com.fenvarel.camera.p2p.extend.Ex_DayTime_t;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSensorSetup;
import com.fenvarel.camera.p2pcamera.model.ModelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for an IP camera (the device the SDK's P2PDev reaches by its DID over P2P channels 0-4) and for its answer
 * to the camera LAN search. A plain device on loopback that lets the app's own code run, not a firmware rebuild: it
 * speaks the camera framing of JswP2PCmd (4-byte stream head; 16-byte IOCTRL or frame head, AES-128-ECB with the
 * session key after the login; files on the download channel in clear), logs in with the password of its settings,
 * answers each get with what the matching set carried, streams live video that SolidFrameEncoder makes from a plain
 * solid picture, records clips into its own event log (manual record or trigger) and plays back or hands out a
 * recorded clip (MP4 models: as a file the app plays while it fills), keeps the RF sensors the app pairs to it and
 * installs a firmware its update server offers, takes the phone's push-to-talk voice, opens its door lock for the
 * admin code, sounds its instant alarm on and off, and as a camera hub lists the cameras paired to it.
 * Register it on a P2PStandInServer under its DID; answerLanSearch starts the LAN answer; main starts both.
 */
public class CameraStandIn implements P2PStandInServer.DeviceHandler {

	static final int CH_IOCTRL = 0, CH_LIVE = 1, CH_TALK = 2, CH_PLAYBACK = 3, CH_DOWNLOAD = 4; // P2PCamChannelEnum
	static final int SIO_VIDEO = 1, SIO_IOCTRL = 3, SIO_FILE = 4, SIO_AUTH = 6; // P2PCameraSteamIOTypeEnum
	static final int AUTH_REQ = 0, AUTH_RESP = 1, AUTH_OK = 2, AUTH_FAILED = 3; // P2PCameraAuthTypeEnum
	static final int CODEC_H264 = 0x4E, FPS = 10, CLIP_FRAMES = 20, CHUNK = 4096, TOTAL_MB = 7600;
	public static final int EVENT_MOTION = 1, EVENT_MANUAL = 2;
	static final String ADMIN_LOGOUT = "admin@unlock.example";
	/** {set, get, type of the set's reply (or -1), length}: what a set carries comes back on the get, as reply get + 1. */
	static final int[][] KEPT = { { 0x36, 0x38, -1, 16 }, { 0x70, 0x72, -1, 8 }, { 0x41, 0x43, -1, 8 },
			{ 0x1F, 0x21, -1, 8 }, { 0x4B, 0x4D, -1, 8 }, { 0xA0, 0xA2, -1, 16 }, { 0x61, 0x98, 0x62, 8 },
			{ 0xC6, 0xC8, 0xC7, 16 }, { 0xC2, 0xC4, 0xC3, 8 }, { 0xBA, 0xBC, 0xBB, 44 }, { 0xD0, 0xD2, -1, 128 },
			{ 0x9F, 0x9C, 0x9D, 8 }, { 0xAC, 0xAE, -1, 4 } };

	private final String did, model;
	private final int rgb;
	private final boolean mp4; // its model records MP4 files (the SDK's model table)
	private final List<HubCamera> hub = new ArrayList<>(); // a camera hub's cameras, by channel
	private boolean siren; // the instant alarm sounds
	private String password, adminPassword;
	private Conn admin; // the session logged in as admin
	private final Map<Integer, byte[]> kept = new HashMap<>();
	private final byte[] video = { 0, 0, 2, 0, 0, 0, 0, 0 }; // cam | set bits | quality | orientation | environment
	private int brightness = 69, freeMB = TOTAL_MB;
	private boolean overwrite;
	private byte[] firmware = { 7, 3, 0, 1 }, offered; // 1.0.3.7; a newer one the update server offers, or null
	/** RF sensor records by slot (id | enable | type | ... | name); the first SENSOR_INDEX_MIN slots are not sensors. */
	private final byte[][] sensors = new byte[Ex_IOCTRLSensorSetup.LEN_LIST / Ex_IOCTRLSensorSetup.LEN_SENSOR][];
	private int nextSensorId = 0x5E000001;
	private String wifi = "StandIn-LAN";
	private volatile long recordingUntil;
	private int heard;
	private final List<Clip> clips = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private DatagramSocket lan;

	/** rgb: colour of the picture it films (0xRRGGBB). */
	public CameraStandIn(String did, String password, String adminPassword, String model, int rgb) {
		this.did = did;
		this.password = password;
		this.adminPassword = adminPassword;
		this.model = model;
		this.rgb = rgb;
		// the multi-channel models' table entries read the phone's resources; they record AVI
		mp4 = !model.matches("DW.*|HDNVR.*") && new ModelHelper(null, model).getVideoSubName().equals(".mp4");
	}

	/** args: DID password admin-password [model]; prints the settings that point the app here. */
	public static void main(String[] a) throws Exception {
		CameraStandIn cam = new CameraStandIn(a[0], a[1], a[2], a.length > 3 ? a[3] : "GMAPP3", 0x3080C0);
		P2PStandInServer server = new P2PStandInServer();
		server.register(a[0], cam);
		System.out.println("-Dpppp.device." + a[0] + "=127.0.0.1:" + server.getPort()
				+ " -Djsw.finder.broadcast=127.0.0.1 -Djsw.finder.camera.port=" + cam.answerLanSearch(0));
		Thread.currentThread().join();
	}

	/** The update server offers this firmware (4 bytes, build first); the camera installs it when the app asks. */
	public synchronized void offerFirmware(byte[] version) {
		offered = version;
	}

	/** As a camera hub: a camera paired to it on the next channel, with its battery level (%). */
	public synchronized void pairToHub(String name, String cameraModel, int battery) {
		hub.add(new HubCamera(name, cameraModel, battery));
	}

	/** Something happened in front of the camera (EVENT_MOTION, ...): it records a clip of channel 0. */
	public void trigger(int eventType) {
		record(0, eventType);
	}

	/** Its lamp as the app last set it: {status (0 off, 1 on, 2 auto), brightness}. */
	public synchronized int[] light() {
		byte[] l = kept.getOrDefault(0xD2, new byte[2]);
		return new int[] { l[0], l[1] };
	}

	/** Bytes of the phone's voice its speaker has played (push-to-talk). */
	public synchronized int heard() {
		return heard;
	}

	private void record(int channel, int eventType) {
		SolidFrameEncoder enc = new SolidFrameEncoder(rgb);
		List<byte[]> frames = new ArrayList<>();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		for (int i = 0; i < CLIP_FRAMES; i++) {
			frames.add(enc.next());
			file.write(frames.get(i), 0, frames.get(i).length);
		}
		synchronized (this) {
			long now = System.currentTimeMillis();
			clips.add(new Clip(now / 1000 * 1000, channel, eventType, frames, file.toByteArray()));
			recordingUntil = now + CLIP_FRAMES * 1000 / FPS;
			freeMB = Math.max(0, freeMB - 1);
		}
	}

	@Override
	public void onSession(P2PStandInServer.Session s) throws Exception {
		Conn c = new Conn(s);
		byte[] challenge = new byte[16];
		random.nextBytes(challenge);
		try {
			c.auth(AUTH_REQ, challenge); // the camera speaks first
			while (true) {
				byte[] head = s.read(CH_IOCTRL, 4, 1000);
				if (head == null) {
					continue;
				}
				byte[] sub = s.read(CH_IOCTRL, 16, 5000);
				byte[] body = s.read(CH_IOCTRL, le(head, 0, 3) - 16, 5000);
				if (sub == null || body == null) {
					return;
				}
				if (head[3] == SIO_AUTH && le(sub, 0, 2) == AUTH_RESP) {
					byte[] pwd;
					synchronized (this) {
						pwd = password.getBytes();
					}
					if (!Arrays.equals(GatewayStandIn.aes(true, pwd, challenge), Arrays.copyOf(body, 16))) {
						c.auth(AUTH_FAILED, new byte[0]);
						return;
					}
					byte[] key = new byte[16];
					random.nextBytes(key);
					c.key = key;
					c.auth(AUTH_OK, GatewayStandIn.aes(true, pwd, key));
				} else if (head[3] == SIO_IOCTRL && c.key != null) {
					sub = GatewayStandIn.aes(false, c.key, sub);
					for (int i = 0; i < body.length; i++) {
						body[i] ^= sub[4];
					}
					c.handle(le(sub, 0, 2), body);
				}
			}
		} finally {
			c.stopAll();
			synchronized (this) {
				admin = admin == c ? null : admin;
			}
		}
	}

	/** The reply payload to a request (sent as type + 1), or null for none. */
	private synchronized byte[] answer(Conn c, int type, byte[] d) {
		for (int[] k : KEPT) {
			if (type == k[0]) {
				kept.put(k[1], d);
				return k[2] < 0 ? null : Arrays.copyOf(d, k[3]);
			} else if (type == k[1]) {
				return Arrays.copyOf(kept.getOrDefault(type, new byte[0]), k[3]);
			}
		}
		byte[] r = new byte[8];
		switch (type) {
			case 0x05: // device info
				r = new byte[56];
				put(r, 0, model, 16);
				put(r, 16, "StandIn", 16);
				System.arraycopy(firmware, 0, r, 32, 4);
				if (offered != null) { // need_upgrade | the offered version
					r[49] = 1;
					System.arraycopy(offered, 0, r, 50, 4);
				}
				le(r, 36, 4, 1);
				le(r, 40, 4, TOTAL_MB);
				le(r, 44, 4, freeMB);
				return r;
			case 0x0A:
				return events(d);
			case 0x11: // on/off values: event notify, manual recording, overwrite, sd card, wifi
				return new byte[] { 0, 1, (byte) (recording() ? 1 : 0), (byte) (overwrite ? 1 : 0), 0, 1, 1, 0 };
			case 0x15: // security code: old | new
				r[0] = (byte) (str(d, 0).equals(password) ? 0 : 1);
				password = r[0] == 0 ? str(d, 32) : password;
				return r;
			case 0x17: // video parameters: byte 1 says which of bytes 2..4 are set
				for (int bit = 0; bit < 3; bit++) {
					if ((d[1] >> bit & 1) != 0) {
						video[2 + bit] = d[2 + bit];
					}
				}
				return null;
			case 0x19:
				r = video.clone();
				r[0] = d[0];
				return r;
			case 0x1B: // wifi list, the network it was last sent to first
				Set<String> names = new LinkedHashSet<>(Arrays.asList(wifi, "StandIn-LAN", "StandIn-Guest"));
				r = new byte[4 + 36 * names.size()];
				int off = 4;
				for (String n : names) {
					put(r, off, n, 31);
					r[off + 32] = 1; // infrastructure
					r[off + 33] = 4; // WPA2
					r[off + 34] = 80;
					r[off + 35] = (byte) (n.equals(wifi) ? 1 : 0);
					off += 36;
				}
				return r;
			case 0x1D:
				wifi = str(d, 0);
				return r;
			case 0x27: // format: the recordings are gone
				clips.clear();
				freeMB = TOTAL_MB;
				return r;
			case 0x29:
				return null; // recorded by Conn
			case 0x4F: // OTA: the offered firmware is installed
				if (offered != null && d[1] == 1) {
					firmware = offered;
					offered = null;
				}
				return null;
			case 0xB0: // RF pairing: the sensor it learned, of the type asked for (byte 5)
				r = new byte[Ex_IOCTRLSensorSetup.LEN_PAIRRING_RESP];
				le(r, 0, 4, nextSensorId++);
				r[4] = 1;
				r[5] = d[5];
				return r;
			case 0xB2: // RF add / edit / delete (enable 0): slot | record; a new sensor (slot 0) takes a free slot
				int slot = le(d, 0, 4);
				for (int i = Ex_IOCTRLSensorSetup.SENSOR_INDEX_MIN; slot < Ex_IOCTRLSensorSetup.SENSOR_INDEX_MIN
						&& i < sensors.length; i++) {
					slot = sensors[i] == null || sensors[i][4] == 0 ? i : slot;
				}
				r[0] = (byte) (slot < Ex_IOCTRLSensorSetup.SENSOR_INDEX_MIN || slot >= sensors.length ? 1 : 0);
				if (r[0] == 0) {
					sensors[slot] = Arrays.copyOfRange(d, 4, 4 + Ex_IOCTRLSensorSetup.LEN_SENSOR);
				}
				return r;
			case 0xB4: // RF sensor list: every slot
				r = new byte[Ex_IOCTRLSensorSetup.LEN_LIST];
				for (int i = 0; i < sensors.length; i++) {
					if (sensors[i] != null) {
						System.arraycopy(sensors[i], 0, r, i * Ex_IOCTRLSensorSetup.LEN_SENSOR, sensors[i].length);
					}
				}
				return r;
			case 0x8E: // door lock: door | code @4; byte 2 of the reply: 1 opened, 0 wrong code
				r[0] = d[0];
				r[2] = (byte) (str(d, 4).equals(adminPassword) ? 1 : 0);
				return r;
			case 0x2F: // admin login, one phone at a time (byte 1: held by another), or logout with the fixed code
				String code = str(d, 0);
				boolean held = admin != null && admin != c;
				r[0] = (byte) (code.equals(ADMIN_LOGOUT) || code.equals(adminPassword) && !held ? 0 : 1);
				r[1] = (byte) (held && code.equals(adminPassword) ? 1 : 0);
				if (code.equals(ADMIN_LOGOUT)) {
					admin = admin == c ? null : admin;
				} else if (r[0] == 0) {
					admin = c;
				}
				return r;
			case 0x31: // admin code: old | new
				r[0] = (byte) (str(d, 0).equals(adminPassword) ? 0 : 1);
				adminPassword = r[0] == 0 ? str(d, 32) : adminPassword;
				return r;
			case 0x40:
				overwrite = d[0] != 0;
				return null;
			case 0x80:
				r[1] = (byte) brightness;
				return r;
			case 0x82:
				brightness = le(d, 1, 4);
				return null;
			case 0xD4: // instant alarm on (1) or off: told as its alarm event (channel | event)
				siren = d[0] == 1;
				r = new byte[24];
				le(r, 4, 4, siren ? 0x41 : 0x42);
				return r;
			case 0xD5: // instant alarm: 1 sounding
				r[0] = (byte) (siren ? 1 : 0);
				return r;
			case 0xA001: // hub: count | per camera channel, name, model, fw, mcu, updateable (60 bytes)
				r = new byte[4 + 60 * hub.size()];
				le(r, 0, 4, hub.size());
				for (int i = 0; i < hub.size(); i++) {
					r[4 + 60 * i] = (byte) i;
					put(r, 5 + 60 * i, hub.get(i).name, 32);
					put(r, 37 + 60 * i, hub.get(i).model, 16);
					System.arraycopy(firmware, 0, r, 53 + 60 * i, 4);
				}
				return r;
			case 0xA003: // hub camera's parameters: channel | result (1 found) | ... | name @8
				r = new byte[256];
				r[0] = d[0];
				r[1] = (byte) (d[0] < hub.size() ? 1 : 0);
				put(r, 8, d[0] < hub.size() ? hub.get(d[0]).name : "", 32);
				return r;
			case 0xA004: // hub camera's newest firmware: channel | fw | mcu
				r = new byte[16];
				r[0] = d[0];
				System.arraycopy(firmware, 0, r, 1, 4);
				return r;
			case 0x9DFF: // hub camera's battery: channel | capacity | charging
				r = new byte[16];
				r[0] = d[0];
				r[1] = (byte) (d[0] < hub.size() ? hub.get(d[0]).battery : 0);
				return r;
			default:
				return null;
		}
	}

	/** Event list of one channel between two GMT times, in one page. */
	private byte[] events(byte[] d) {
		int ch = le(d, 0, 4);
		long from = time(d, 8), to = time(d, 16);
		List<Clip> found = new ArrayList<>();
		for (Clip c : clips) {
			if (c.channel == ch && c.time >= from && c.time <= to) {
				found.add(c);
			}
		}
		int n = Math.min(found.size(), 127);
		byte[] r = new byte[12 + 12 * n];
		le(r, 0, 4, ch);
		r[9] = (byte) (n == found.size() ? 1 : 0);
		r[10] = (byte) n;
		r[11] = 1;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		for (int i = 0; i < n; i++) {
			cal.setTimeInMillis(found.get(i).time);
			System.arraycopy(Ex_DayTime_t.parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), 0, r, 12 + 12 * i, 8);
			r[20 + 12 * i] = (byte) found.get(i).type;
		}
		return r;
	}

	private synchronized Clip clip(int channel, long time) {
		for (Clip c : clips) {
			if (c.channel == channel && c.time == time) {
				return c;
			}
		}
		return null;
	}

	private boolean recording() {
		return System.currentTimeMillis() < recordingUntil;
	}

	/** Answers the camera LAN search ("WAI0" probe) on loopback; returns the UDP port. */
	public int answerLanSearch(int port) throws IOException {
		DatagramSocket ds = lan = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[64];
			while (!ds.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					ds.receive(p);
					if (p.getLength() >= 4 && new String(buf, 0, 4, StandardCharsets.US_ASCII).equals("WAI0")) {
						byte[] r = new byte[124];
						put(r, 0, "WAI1", 4);
						put(r, 16, did, 17);
						put(r, 48, model, 16);
						ds.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "CameraStandIn-lan");
		t.setDaemon(true);
		t.start();
		return ds.getLocalPort();
	}

	public void close() {
		if (lan != null) {
			lan.close();
		}
	}

	// ------------------------------------------------------------------ one app session

	private final class Conn {
		final P2PStandInServer.Session s;
		volatile byte[] key;
		private Job live, play, file, talk;

		Conn(P2PStandInServer.Session s) {
			this.s = s;
		}

		void handle(int type, byte[] d) throws IOException {
			if (type == 0x01 || type == 0x02) {
				live(type == 0x01);
			} else if (type == 0x07) {
				playRecord(le(d, 0, 4), le(d, 4, 4), time(d, 12));
			} else if (type == 0x13 || type == 0x14) { // push-to-talk on / off
				talk(type == 0x13);
			} else if (type == 0x09) { // PT: done, echoed
				reply(9, d);
			} else {
				if (type == 0x29) {
					record(d[0], EVENT_MANUAL);
				}
				byte[] r = answer(this, type, d);
				int rt = type + 1;
				for (int[] k : KEPT) {
					rt = k[0] == type && k[2] >= 0 ? k[2] : rt; // the doorbell switch answers with its state
				}
				rt = type == 0xD4 ? 0x0C : rt;
				if (r != null) {
					reply(rt, r);
				}
			}
		}

		synchronized void live(boolean on) {
			if (live != null) {
				live.running = false;
			}
			live = !on ? null : new Job(j -> {
				SolidFrameEncoder enc = new SolidFrameEncoder(rgb);
				for (int i = 0; j.running; i++) {
					frame(CH_LIVE, SIO_VIDEO, enc.next(), i * 1000 / FPS, -1);
					Thread.sleep(1000 / FPS);
				}
			});
		}

		/** The phone's voice comes on channel 2 (stream head, 16-byte frame head, audio) until talk stops. */
		synchronized void talk(boolean on) {
			stop(talk);
			talk = !on ? null : new Job(j -> {
				while (j.running) {
					byte[] head = s.read(CH_TALK, 4, 200);
					byte[] body = head == null ? null : s.read(CH_TALK, le(head, 0, 3), 1000);
					if (body != null) {
						synchronized (CameraStandIn.this) {
							heard += body.length - 16;
						}
					}
				}
			});
		}

		synchronized void playRecord(int channel, int cmd, long time) throws IOException {
			if (cmd == 0 || cmd == 0x10) { // play, download
				Clip clip = clip(channel, time);
				if (clip == null) {
					reply(8, playResp(240, 0, 0));
				} else if (cmd == 0 && !mp4) {
					reply(8, playResp(0, 0, clip.file.length));
					stop(play);
					play = new Job(j -> {
						for (int i = 0; i < clip.frames.size() && j.running;) {
							if (!j.paused) {
								frame(CH_PLAYBACK, SIO_VIDEO, clip.frames.get(i), i++ * 1000 / FPS, -1);
							}
							Thread.sleep(1000 / FPS);
						}
						if (j.running) {
							reply(8, playResp(4, 100, clip.file.length));
						}
					});
				} else { // download; an MP4 clip is played from the file that this fills on the playback channel
					reply(8, playResp(cmd == 0 ? 0 : 16, 0, clip.file.length));
					stop(cmd == 0 ? play : file);
					int ch = cmd == 0 ? CH_PLAYBACK : CH_DOWNLOAD;
					Job job = new Job(j -> {
						int len = clip.file.length;
						for (int off = 0; off < len && j.running; off += CHUNK) {
							int n = Math.min(CHUNK, len - off), pct = (off + n) * 99 / len;
							frame(ch, SIO_FILE, Arrays.copyOfRange(clip.file, off, off + n), 0, pct);
							reply(8, playResp(15, pct + 1, off + n));
						}
						if (j.running) {
							reply(8, playResp(20, 100, len));
						}
					});
					play = cmd == 0 ? job : play;
					file = cmd == 0 ? file : job;
				}
			} else if ((cmd == 1 || cmd == 2) && play != null) { // pause, resume
				play.paused = cmd == 1;
				reply(8, playResp(cmd, 0, 0));
			} else if (cmd == 3 && stop(play)) {
				reply(8, playResp(3, 0, 0));
			} else if (cmd == 0x13 && stop(file)) {
				reply(8, playResp(19, 0, 0));
			}
		}

		private boolean stop(Job j) {
			boolean was = j != null && j.isAlive() && j.running;
			if (j != null) {
				j.running = false;
			}
			return was;
		}

		synchronized void stopAll() {
			stop(live);
			stop(play);
			stop(file);
			stop(talk);
		}

		void auth(int type, byte[] data) throws IOException {
			byte[] sub = new byte[16];
			le(sub, 0, 2, type);
			le(sub, 2, 2, data.length);
			s.write(CH_IOCTRL, packet(SIO_AUTH, sub, data));
		}

		void reply(int type, byte[] data) throws IOException {
			byte[] sub = new byte[16];
			le(sub, 0, 2, type);
			le(sub, 2, 2, data.length);
			s.write(CH_IOCTRL, packet(SIO_IOCTRL, GatewayStandIn.aes(true, key, sub), data));
		}

		/** A video frame (progress < 0: flag 0 marks a key frame; head encrypted) or a file piece (head in clear). */
		void frame(int channel, int sio, byte[] data, int timestamp, int progress) throws IOException {
			byte[] sub = new byte[16];
			le(sub, 0, 2, CODEC_H264);
			sub[2] = (byte) ((recording() ? 1 : 0) << 4 | 1); // record status | viewers
			sub[3] = (byte) (progress >= 0 ? progress : (data[4] & 0x1F) == 7 ? 0 : 1);
			le(sub, 8, 4, data.length);
			le(sub, 12, 4, timestamp);
			s.write(channel, packet(sio, progress >= 0 ? sub : GatewayStandIn.aes(true, key, sub), data));
		}
	}

	private static byte[] packet(int sio, byte[] sub, byte[] data) {
		byte[] p = new byte[20 + data.length];
		le(p, 0, 3, 16 + data.length);
		p[3] = (byte) sio;
		System.arraycopy(sub, 0, p, 4, 16);
		System.arraycopy(data, 0, p, 20, data.length);
		return p;
	}

	private static byte[] playResp(int cmd, int percent, int size) {
		byte[] r = new byte[12];
		le(r, 0, 2, cmd);
		le(r, 2, 2, percent);
		le(r, 8, 4, size);
		return r;
	}

	/** An 8-byte GMT day time (month from 1), in ms. */
	private static long time(byte[] d, int off) {
		Ex_DayTime_t t = new Ex_DayTime_t(Arrays.copyOfRange(d, off, off + 8));
		t.month--;
		return t.getTimeInMillis(true);
	}

	private static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = v << 8 | (b[off + i] & 0xFF);
		}
		return v;
	}

	private static void le(byte[] b, int off, int n, int v) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	private static void put(byte[] b, int off, String s, int max) {
		byte[] v = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(v, 0, b, off, Math.min(v.length, max));
	}

	private static String str(byte[] b, int off) {
		int end = off;
		while (end < Math.min(b.length, off + 32) && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	private static final class Clip {
		final long time;
		final int channel, type;
		final List<byte[]> frames;
		final byte[] file;

		Clip(long time, int channel, int type, List<byte[]> frames, byte[] file) {
			this.time = time;
			this.channel = channel;
			this.type = type;
			this.frames = frames;
			this.file = file;
		}
	}

	private static final class HubCamera {
		final String name, model;
		final int battery;

		HubCamera(String name, String model, int battery) {
			this.name = name;
			this.model = model;
			this.battery = battery;
		}
	}

	private interface Body {
		void run(Job j) throws IOException, InterruptedException;
	}

	/** A stream running on its own thread until it is done, stopped or the session ends. */
	private static final class Job extends Thread {
		volatile boolean running = true, paused;
		private final Body body;

		Job(Body body) {
			super("CameraStandIn-stream");
			this.body = body;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				body.run(this);
			} catch (IOException | InterruptedException e) {
				// session over
			}
		}
	}
}
