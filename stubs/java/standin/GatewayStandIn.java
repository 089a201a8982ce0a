package standin;

import com.syrevio.util.AESUtils;
import com.syrevio.util.PwdHashCode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the alarm gateway (the control panel the app's JswP2PGateway reaches by DID over P2P channel 0) and
 * for its answer to the gateway LAN search. A plain device on loopback that lets the app's own code run, not a
 * firmware rebuild: it speaks the gateway framing (10-byte header, command 89 AES-128-ECB wrapper), the plain (6/7/8)
 * and the encrypted (87/88) login, keeps what each set command carries and returns it on the matching get, keeps the
 * lists the app edits, runs the arm state and logs what happened. Register it on a P2PStandInServer under its DID;
 * answerLanSearch starts the LAN answer; main starts both.
 */
public class GatewayStandIn implements P2PStandInServer.DeviceHandler {

	static final int GW_ID = 13572468; // the gateway's own serial id in events, links and the battery list
	static final byte[] NONE = new byte[0];
	/** Codes the app has no case for: its default branch would read a reply as a device tree, so none is sent. */
	static final Set<Integer> NO_ECHO = new HashSet<>(Arrays.asList(11, 17, 20, 22, 34, 35, 36, 37, 38, 40, 42, 43,
			44, 45, 46, 47, 51, 55, 67, 72, 80, 95, 109, 110, 111));
	/** {set, get, record size}: what the set carries is returned on the get. */
	static final int[][] KEPT = { { 56, 57, 130 }, { 49, 50, 106 }, { 99, 98, 4 }, { 101, 100, 4 }, { 104, 103, 96 },
			{ 95, 94, 400 }, { 55, 54, 2 }, { 105, 106, 4 } };

	private final String did, model;
	private String securityCode, adminCode;
	private boolean encryptedLogin = true;
	private final SecureRandom random = new SecureRandom();

	// prop record: name 64 | volume | version @66 | led | mcuVersion @70 | entry s, beep @72 | exit s, beep @74 | duration
	private final byte[] prop = new byte[78];
	private boolean timezoneSet;
	private int armState, armSeq, armRequest;
	// device records in the 124-byte layout: id | name 32 | location 32 | camDid 32 | camPwd 16 | model @116 |
	// status @118 | armStatus @120 | ext1 | ext2
	private final List<byte[]> devices = new ArrayList<>();
	private int nextId = 1;
	private final Map<Integer, byte[]> zones = new TreeMap<>(), hotkeys = new TreeMap<>();
	private final Map<String, byte[]> schedules = new LinkedHashMap<>(), scenarios = new LinkedHashMap<>();
	private final Map<String, byte[]> kept = new HashMap<>();
	private final List<byte[]> events = new ArrayList<>(), batteryLow = new ArrayList<>();
	private long timeOffset, fwSum;
	private int fwVersion, fwChecksum;
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private final List<Integer> received = new ArrayList<>(); // command codes from the apps, in order
	private final Map<Integer, byte[]> lastData = new HashMap<>(); // what the last command of each code carried
	private DatagramSocket lan;

	public GatewayStandIn(String did, String securityCode, String adminCode, int firmwareVersion, String model) {
		this.did = did;
		this.securityCode = securityCode;
		this.adminCode = adminCode;
		this.model = model;
		putString(prop, 0, "13572468", 64); // factory name
		le16(prop, 66, firmwareVersion);
		le16(prop, 76, 60);
	}

	/** The arm state it runs: 0 disarmed, 1 armed, 2 part-armed, 3 exit delay, 5/6 maintenance/test, 0x12 alarm. */
	public synchronized int getArmState() {
		return armState;
	}

	/** How many app sessions are connected now. */
	public int sessions() {
		return conns.size();
	}

	/** true: challenge 87 (encrypted login, then every packet in 89); false: challenge 6 (plain login). */
	public void setEncryptedLogin(boolean encrypted) {
		encryptedLogin = encrypted;
	}

	/** Args: DID security-code admin-code firmware-version model. Prints the settings that point the app here. */
	public static void main(String[] a) throws Exception {
		GatewayStandIn gw = new GatewayStandIn(a[0], a[1], a[2], Integer.parseInt(a[3]), a[4]);
		P2PStandInServer server = new P2PStandInServer();
		server.register(a[0], gw);
		System.out.println("-Dpppp.device." + a[0] + "=127.0.0.1:" + server.getPort()
				+ " -Djsw.finder.broadcast=127.0.0.1 -Djsw.finder.gateway.port=" + gw.answerLanSearch(0));
		Thread.currentThread().join();
	}

	@Override
	public void onSession(P2PStandInServer.Session s) throws Exception {
		Conn c = new Conn(s);
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		conns.add(c);
		try {
			c.send(encryptedLogin ? 87 : 6, 0, 0, encryptedLogin ? nonce : NONE); // the device speaks first
			while (c.read()) {
				if (c.authed) {
					handle(c, c.cmd, c.data);
				} else if (c.cmd == 6 || c.cmd == 87) {
					login(c, nonce);
				}
			}
		} finally {
			conns.remove(c);
		}
	}

	private void login(Conn c, byte[] nonce) throws IOException {
		String code;
		synchronized (this) {
			code = securityCode;
		}
		byte[] k = PwdHashCode.gen_hashcode(c.s.getDid().getBytes(), code.getBytes());
		boolean ok = c.cmd == 87 ? Arrays.equals(aes(true, k, nonce), Arrays.copyOf(c.data, 16))
				: Arrays.equals(plainDigest(code), c.data);
		if (!ok) {
			c.send(8, 0, 0, NONE);
			return;
		}
		c.authed = true;
		if (c.cmd == 6) {
			c.send(7, 0, 0, NONE);
			return;
		}
		byte[] key = new byte[16];
		random.nextBytes(key);
		c.send(88, 1, 0, aes(true, k, key));
		c.key = key;
	}

	/** What AESUtils.encryptAES(code) gives: UTF-8 code plus tail, AES with the fixed key; 4 zero bytes for none. */
	static byte[] plainDigest(String code) {
		if (code.isEmpty()) {
			return new byte[4];
		}
		int mod = code.getBytes(StandardCharsets.UTF_8).length % 16;
		String padded = mod == 0 ? code : code + AESUtils.getTailStr(16 - mod);
		return aes(true, AESUtils.AES_KEY_DEFAULT.getBytes(), padded.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void handle(Conn c, int cmd, byte[] d) throws IOException {
		received.add(cmd);
		lastData.put(cmd, d);
		switch (cmd) {
		case 9:
			c.send(9, devices.size(), 0, concat(c, devices));
			return;
		case 10: {
			byte[] dev = canonical(d);
			le32(dev, 0, nextId++);
			devices.add(dev);
			c.send(10, 1, 0, out(c, dev));
			return;
		}
		case 13: {
			byte[] old = device(le32(d, 0)), dev = canonical(d);
			if (old == null) {
				c.send(13, 0, 1, NONE);
				return;
			}
			System.arraycopy(old, 118, dev, 118, 2); // the status is the device's, not the app's
			devices.set(devices.indexOf(old), dev);
			c.send(13, 1, 0, out(c, dev));
			return;
		}
		case 14: {
			byte[] dev = device(le32(d, 0));
			devices.remove(dev);
			c.send(14, dev == null ? 0 : 1, 0, Arrays.copyOf(d, 4));
			return;
		}
		case 16:
			sendEvents(c, d);
			return;
		case 17:
			events.clear();
			return;
		case 18: // an empty action list deletes the scenario
			if (le32(d, 8) == 0) {
				scenarios.remove(linkKey(d, d[6]));
			} else {
				scenarios.put(linkKey(d, d[6]), d);
			}
			c.send(19, scenarios.size(), 0, menu());
			return;
		case 20: {
			byte[] link = scenarios.get(linkKey(d, d[6]));
			if (link != null) {
				link[4] = d[4];
				link[5] = d[5];
			}
			c.send(19, scenarios.size(), 0, menu());
			return;
		}
		case 19:
			c.send(19, scenarios.size(), 0, menu());
			return;
		case 21: { // request: id, then sunType+timeShift or the u16 on-flag
			byte[] link = scenarios.get(linkKey(d, d.length > 4 ? d[4] : 0));
			if (link == null) {
				link = new byte[12];
				System.arraycopy(d, 0, link, 0, 4);
				System.arraycopy(d, 4, link, 6, Math.min(2, d.length - 4));
			}
			c.send(21, 1, 0, link);
			return;
		}
		case 22:
			for (int o = 0; o + 8 <= d.length; o += 8) {
				byte[] dev = device(le32(d, o));
				if (dev != null) {
					le16(dev, 120, le16(d, o + 4));
				}
			}
			sendArmTable(c);
			return;
		case 23:
			sendArmTable(c);
			return;
		case 24:
		case 26:
			arm(cmd == 24 ? 1 : 2, cmd);
			return;
		case 25:
			armSeq++;
			if (armState == 0x12) {
				broadcast(32, 0, NONE);
			}
			setArm(0, 25);
			return;
		case 30:
			armSeq++;
			armState = 0x12;
			log(GW_ID, 0x0E, 0x11);
			broadcast(30, 0, NONE);
			broadcast(31, 0, NONE);
			return;
		case 33:
			c.send(33, 1, 0, int4(armState));
			return;
		case 34:
		case 35:
			armSeq++;
			armState = le16(d, 0) == 0 ? 0 : cmd == 34 ? 6 : 5;
			log(GW_ID, 0x0E, armState);
			broadcast(33, 1, int4(armState));
			return;
		case 38:
		case 39:
			sendList(c, zones, cmd == 38 ? d : null, 39);
			return;
		case 111:
		case 112:
			sendList(c, hotkeys, cmd == 111 ? d : null, 112);
			return;
		case 42:
		case 43:
		case 44:
		case 45: { // PA / siren on, off
			byte[] dev = device(le32(d, 0));
			if (dev != null) {
				le16(dev, 118, cmd % 2 == 0 ? 1 : 2);
				broadcast(15, 1, log(le32(dev, 0), le16(dev, 116), le16(dev, 118)));
			}
			return;
		}
		case 46:
		case 47:
			if (cmd == 46) {
				schedules.put(le32(d, 0) + "/" + le16(d, 4), d);
			} else {
				schedules.remove(le32(d, 0) + "/" + le16(d, 4));
			}
			// falls through: the device's list again
		case 48: {
			List<byte[]> list = new ArrayList<>();
			for (byte[] s : schedules.values()) {
				if (le32(s, 0) == le32(d, 0)) {
					list.add(s);
				}
			}
			c.send(48, list.size(), 0, concat(null, list));
			return;
		}
		case 51:
			devices.clear();
			zones.clear();
			hotkeys.clear();
			schedules.clear();
			scenarios.clear();
			events.clear();
			return;
		case 52: {
			byte[] t = new byte[4];
			le16(t, 0, 45); // humidity, temperature of the room it stands in
			le16(t, 2, 21);
			c.send(52, 1, 0, t);
			return;
		}
		case 59:
			c.send(59, 1, changeCodes(d), NONE);
			return;
		case 56: { // without DHCP (u16 @128) the address, mask and router must be whole IPv4 addresses
			String ip = "\\d{1,3}(\\.\\d{1,3}){3}";
			boolean ok = le16(d, 128) != 0
					|| text(d, 0, 32).matches(ip) && text(d, 32, 32).matches(ip) && text(d, 64, 32).matches(ip);
			if (ok) {
				kept.put("57", d);
			}
			c.send(56, 1, ok ? 0 : 1, NONE);
			return;
		}
		case 60: {
			c.propSent = true; // from now on the app reads the layouts of this firmware version
			byte[] p = Arrays.copyOf(prop, 80);
			le16(p, 78, timezoneSet ? 1 : 0);
			c.send(60, 1, 0, p);
			return;
		}
		case 61: { // the gateway keeps its own version and MCU version
			int version = le16(prop, 66), mcu = le16(prop, 70);
			System.arraycopy(d, 0, prop, 0, Math.min(78, d.length));
			le16(prop, 66, version);
			le16(prop, 70, mcu);
			break;
		}
		case 64:
		case 65: // seconds, beep
			System.arraycopy(d, 0, prop, cmd == 64 ? 72 : 74, Math.min(2, d.length));
			break;
		case 66:
			c.send(66, 1, text(d, 0, d.length).equals(adminCode) ? 0 : 1, NONE);
			return;
		case 67:
			timeOffset = (le32(d, 0) & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
			return;
		case 68:
			c.send(68, 1, 0, int4((int) now()));
			return;
		case 69: // version, checksum of the image that follows in 72 chunks
			fwVersion = le32(d, 0);
			fwChecksum = le32(d, 4);
			fwSum = 0;
			break;
		case 72:
			for (byte b : d) {
				fwSum += b & 0xFF;
			}
			return;
		case 71: {
			boolean ok = (int) fwSum == fwChecksum;
			if (ok) {
				le16(prop, 66, fwVersion);
			}
			c.send(71, 1, ok ? 0 : 1, NONE);
			return;
		}
		case 73:
			c.send(73, 1, 0, "1000".getBytes(StandardCharsets.US_ASCII));
			return;
		case 96:
			c.send(96, batteryLow.size(), 0, concat(null, batteryLow));
			return;
		case 97: {
			batteryLow.removeIf(r -> le32(r, 0) == le32(d, 0));
			byte[] dev = device(le32(d, 0));
			if (dev != null && le16(dev, 118) == 0xAF) {
				le16(dev, 118, 0); // the device list reports the battery fine again
			}
			break;
		}
		case 107:
			c.send(107, 1, 0, int4(100000 + random.nextInt(900000)));
			return;
		case 120: {
			byte[] info = new byte[260]; // model 32 | vendor 32 | hw 32 | did 32 | ...
			putString(info, 0, model, 32);
			putString(info, 96, did, 32);
			c.send(120, 1, 0, info);
			return;
		}
		case 500:
		case 501: { // arming (1) / part-arming (2) with open door contacts of that list: 500 names them, 501 asks
			if (cmd == 500) {
				armRequest = le32(d, 0);
			}
			List<byte[]> open = new ArrayList<>();
			for (byte[] dev : devices) {
				if (le16(dev, 116) == 5 && le16(dev, 118) == 2 && (le16(dev, 120) & armRequest) != 0) {
					open.add(Arrays.copyOf(dev, 4));
				}
			}
			if (cmd == 500 || open.isEmpty()) {
				c.send(cmd, open.size(), 0, concat(null, open));
			} else { // status, time, ids
				open.add(0, int4(armRequest));
				open.add(1, int4(prop[74] & 0xFF));
				c.send(501, open.size() - 2, 0, concat(null, open));
			}
			return;
		}
		case 503:
			c.send(503, 1, 0, NONE);
			return;
		case 62:
			kept.put("63/" + le32(d, 0), d);
			break;
		case 63:
			c.send(63, 1, 0, kept.getOrDefault("63/" + le32(d, 0), Arrays.copyOf(d, 16)));
			return;
		case 40:
			kept.put("41/" + le32(d, 0), d);
			return;
		case 41:
			c.send(41, 1, 0, kept.getOrDefault("41/" + le32(d, 0), Arrays.copyOf(d, 8)));
			return;
		default:
			for (int[] k : KEPT) {
				if (cmd == k[0]) {
					kept.put("" + k[1], d);
					timezoneSet |= cmd == 55;
				} else if (cmd == k[1]) {
					c.send(cmd, 1, 0, kept.getOrDefault("" + cmd, new byte[k[2]]));
					return;
				}
			}
		}
		if (!NO_ECHO.contains(cmd)) {
			c.send(cmd, 0, 0, NONE); // a plain OK
		}
	}

	/** Logs a sensor report (e.g. 0xAF low battery) from a paired device or the gateway and pushes it. */
	public synchronized void trigger(int devId, int status) {
		byte[] dev = device(devId);
		if (dev == null && devId != GW_ID) {
			return;
		}
		int type = dev == null ? 0x0E : le16(dev, 116);
		if (dev != null && status != 0xAF) { // a low battery goes to its own list: the device's state stays
			le16(dev, 118, status);
		}
		byte[] e = log(devId, type, status);
		if (status == 0xAF) {
			byte[] low = new byte[28]; // id | time | model (0xFF: the gateway) | reserved
			System.arraycopy(e, 0, low, 0, 8);
			le32(low, 8, dev == null ? 0xFF : type);
			batteryLow.add(low);
		}
		broadcast(15, 1, e);
	}

	/** A device paired at the panel itself: model code, name, location key, status, arm-table flags. Returns its id. */
	public synchronized int addDevice(int model, String name, String location, int status, int armFlags) {
		byte[] dev = new byte[124];
		le32(dev, 0, nextId);
		putString(dev, 4, name, 32);
		putString(dev, 36, location, 32);
		le16(dev, 116, model);
		le16(dev, 118, status);
		le16(dev, 120, armFlags);
		devices.add(dev);
		return nextId++;
	}

	/** The panel's own sunrise (1) or sunset (2) scenario, with no actions yet. */
	public synchronized void addSunScenario(int sunType) {
		byte[] link = new byte[12]; // id | enable | sunType, timeShift | targetCount
		le32(link, 0, GW_ID);
		link[6] = (byte) sunType;
		scenarios.put(linkKey(link, sunType), link);
	}

	/** A hotkey (no targets) set up at the panel itself. */
	public synchronized void addHotkey(int id, String name) {
		byte[] key = new byte[48];
		putString(key, 0, name, 32);
		le16(key, 32, id);
		hotkeys.put(id, key);
	}

	/**
	 * What the panel does on its own, pushed to the apps: 28 entry delay (state 4), 29 door open, 31 siren on (alarm
	 * state 0x12), 33 a state set at its keypad (e.g. 1 armed, 6 test mode), with the state it is in then.
	 */
	public synchronized void report(int code, int state) {
		armSeq++;
		armState = state;
		broadcast(code, code == 33 ? 1 : 0, code == 33 ? int4(state) : NONE);
	}

	/** How many times the apps sent this command code. */
	public synchronized int count(int cmd) {
		return java.util.Collections.frequency(received, cmd);
	}

	/** What the apps' last command of this code carried (null: none came). */
	public synchronized byte[] lastSent(int cmd) {
		return lastData.get(cmd);
	}

	private void arm(int state, int code) {
		int seq = ++armSeq, exit = prop[74] & 0xFF;
		if (exit == 0) {
			setArm(state, code);
			return;
		}
		armState = 3;
		broadcast(27, 0, NONE);
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(exit * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (seq == armSeq) { // not disarmed meanwhile
					setArm(state, code);
				}
			}
		}, "GatewayStandIn-exit");
		t.setDaemon(true);
		t.start();
	}

	private void setArm(int state, int code) {
		armState = state;
		log(GW_ID, 0x0E, state);
		broadcast(code, 0, NONE);
	}

	/** Security code and admin code change: 0 both, 1 only the security code, 2 only the admin code, 3 none. */
	private int changeCodes(byte[] d) {
		String oldSec = text(d, 0, 32), newSec = text(d, 32, 32), oldAdmin = text(d, 64, 32), newAdmin = text(d, 96, 32);
		boolean sec = !newSec.isEmpty() && oldSec.equals(securityCode);
		boolean admin = !newAdmin.isEmpty() && oldAdmin.equals(adminCode);
		if (sec) {
			securityCode = newSec;
		}
		if (admin) {
			adminCode = newAdmin;
		}
		return sec && admin ? 0 : sec ? 1 : admin ? 2 : 3;
	}

	private byte[] log(int id, int type, int status) {
		byte[] e = new byte[16]; // id | time | status | prodtype | gwstate
		le32(e, 0, id);
		le32(e, 4, (int) now());
		le32(e, 8, status);
		le16(e, 12, type);
		le16(e, 14, armState);
		events.add(e);
		return e;
	}

	private void sendEvents(Conn c, byte[] d) throws IOException {
		long from = d.length >= 8 ? le32(d, 0) & 0xFFFFFFFFL : 0;
		long to = d.length >= 8 ? le32(d, 4) & 0xFFFFFFFFL : Long.MAX_VALUE;
		List<byte[]> page = new ArrayList<>();
		for (byte[] e : events) {
			long t = le32(e, 4) & 0xFFFFFFFFL;
			if (t >= from && t <= to) {
				page.add(e);
			}
			if (page.size() == 50) {
				c.send(16, page.size(), 0, concat(null, page));
				page.clear();
			}
		}
		if (!page.isEmpty()) {
			c.send(16, page.size(), 0, concat(null, page));
		}
		c.send(16, 0, 0, NONE); // ends the search
	}

	private void sendArmTable(Conn c) throws IOException {
		List<byte[]> table = new ArrayList<>();
		for (byte[] dev : devices) {
			byte[] row = Arrays.copyOf(dev, 8); // id | flag | ext
			le16(row, 4, le16(dev, 120));
			le16(row, 6, 0);
			table.add(row);
		}
		c.send(23, table.size(), 0, concat(null, table));
	}

	/** Zones / hotkeys: header name 32 | id u16 | count u16 (-1 deletes) | ..., then count targets. */
	private void sendList(Conn c, Map<Integer, byte[]> list, byte[] set, int code) throws IOException {
		if (set != null && le16(set, 34) == 0xFFFF) {
			list.remove(le16(set, 32));
		} else if (set != null) {
			list.put(le16(set, 32), set);
		}
		c.send(code, list.size(), 0, concat(null, list.values()));
	}

	private byte[] menu() {
		List<byte[]> heads = new ArrayList<>();
		for (byte[] link : scenarios.values()) {
			heads.add(Arrays.copyOf(link, 12));
		}
		return concat(null, heads);
	}

	/** A scenario is keyed by its main device and its on-flag (or, for the gateway's sun links, its sunType). */
	private static String linkKey(byte[] d, int sub) {
		return le32(d, 0) + "/" + sub;
	}

	private byte[] device(int id) {
		for (byte[] dev : devices) {
			if (le32(dev, 0) == id) {
				return dev;
			}
		}
		return null;
	}

	/** A device record as the app sent it (108 bytes before firmware 139: 16-byte name), kept as 124 bytes. */
	private static byte[] canonical(byte[] d) {
		if (d.length >= 124) {
			return Arrays.copyOf(d, 124);
		}
		byte[] dev = new byte[124];
		System.arraycopy(d, 0, dev, 0, 20);
		System.arraycopy(d, 20, dev, 36, Math.min(88, d.length - 20));
		return dev;
	}

	/** A device record in the layout the app reads on this session. */
	private byte[] out(Conn c, byte[] dev) {
		if (c != null && c.propSent && le16(prop, 66) >= 139) {
			return dev;
		}
		byte[] old = new byte[108];
		System.arraycopy(dev, 0, old, 0, 20);
		System.arraycopy(dev, 36, old, 20, 88);
		return old;
	}

	private byte[] concat(Conn c, Collection<byte[]> records) {
		List<byte[]> list = new ArrayList<>();
		int n = 0;
		for (byte[] r : records) {
			list.add(c == null ? r : out(c, r));
			n += list.get(list.size() - 1).length;
		}
		byte[] all = new byte[n];
		n = 0;
		for (byte[] r : list) {
			System.arraycopy(r, 0, all, n, r.length);
			n += r.length;
		}
		return all;
	}

	private void broadcast(int cmd, int count, byte[] data) {
		for (Conn c : conns) {
			if (c.authed) {
				try {
					c.send(cmd, count, 0, data);
				} catch (IOException e) {
					// that app has gone
				}
			}
		}
	}

	private long now() {
		return System.currentTimeMillis() / 1000 + timeOffset;
	}

	/**
	 * Answers the gateway LAN search as JswDeviceFinder sends it ("search_gateway:&lt;ip&gt;:&lt;port&gt;" over UDP) on
	 * 127.0.0.1 at the given port (0: a free one), by connecting to the sender's address at that port and writing
	 * "&lt;DID&gt;,&lt;model&gt;". Returns the port.
	 */
	public int answerLanSearch(int port) throws IOException {
		lan = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		DatagramSocket ds = lan;
		Thread t = new Thread(() -> {
			byte[] buf = new byte[256];
			while (!ds.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					ds.receive(p);
					String[] f = new String(buf, 0, p.getLength(), StandardCharsets.US_ASCII).split(":");
					if (f.length == 3 && f[0].equals("search_gateway")) {
						lanReply(p.getAddress(), Integer.parseInt(f[2].trim()));
					}
				} catch (Exception e) {
					// closed, or not a probe
				}
			}
		}, "GatewayStandIn-lan");
		t.setDaemon(true);
		t.start();
		return ds.getLocalPort();
	}

	private void lanReply(InetAddress host, int port) throws InterruptedException {
		for (int i = 0; i < 50; i++) { // the app opens its listener after sending the probe
			try (Socket s = new Socket(host, port)) {
				s.getOutputStream().write((did + "," + model).getBytes(StandardCharsets.US_ASCII));
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	public void close() {
		if (lan != null) {
			lan.close();
		}
	}

	static byte[] aes(boolean encrypt, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static int le16(byte[] b, int o) {
		return o + 2 <= b.length ? (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 : 0;
	}

	static int le32(byte[] b, int o) {
		return o + 4 <= b.length ? le16(b, o) | le16(b, o + 2) << 16 : 0;
	}

	static void le16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	static void le32(byte[] b, int o, int v) {
		le16(b, o, v);
		le16(b, o + 2, v >> 16);
	}

	static byte[] int4(int v) {
		byte[] b = new byte[4];
		le32(b, 0, v);
		return b;
	}

	static void putString(byte[] b, int o, String s, int max) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b, o, Math.min(t.length, max));
	}

	/** The bytes up to the first 0 in [o, o+len). */
	static String text(byte[] b, int o, int len) {
		int end = o;
		while (end < Math.min(b.length, o + len) && b[end] != 0) {
			end++;
		}
		return new String(b, o, Math.max(0, end - o), StandardCharsets.UTF_8);
	}

	/** One app connection: channel 0 of a P2P session. */
	private static final class Conn {
		final P2PStandInServer.Session s;
		byte[] key; // the session key once the encrypted login is done: packets then travel inside 89
		volatile boolean authed;
		boolean propSent;
		int cmd;
		byte[] data;

		Conn(P2PStandInServer.Session s) {
			this.s = s;
		}

		/** Next packet from the app (command 89 unwrapped); false once the app has closed the session. */
		boolean read() throws IOException {
			byte[] h = readFully(10);
			byte[] d = h == null ? null : readFully(le16(h, 4));
			if (d == null) {
				return false;
			}
			if (le16(h, 2) == 89) {
				byte[] in = aes(false, key, d);
				h = in;
				d = Arrays.copyOfRange(in, 10, 10 + Math.min(le16(in, 4), in.length - 10));
			}
			cmd = le16(h, 2);
			data = d;
			return true;
		}

		private byte[] readFully(int n) throws IOException {
			byte[] b;
			while ((b = s.read(0, n, 1000)) == null) {
				if (!s.isOpen()) {
					return null;
				}
			}
			return b;
		}

		synchronized void send(int cmd, int count, int err, byte[] data) throws IOException {
			byte[] p = new byte[10 + data.length];
			le16(p, 0, 0x0A);
			le16(p, 2, cmd);
			le16(p, 4, data.length);
			le16(p, 6, count);
			le16(p, 8, err);
			System.arraycopy(data, 0, p, 10, data.length);
			if (key != null) {
				byte[] enc = aes(true, key, Arrays.copyOf(p, (p.length + 15) / 16 * 16));
				p = new byte[10 + enc.length];
				le16(p, 0, 0x0A);
				le16(p, 2, 89);
				le16(p, 4, enc.length);
				le16(p, 6, 1);
				System.arraycopy(enc, 0, p, 10, enc.length);
			}
			s.write(0, p);
		}
	}
}
