/*
 * Runs one camera session. startConn starts a session thread that connects by uid, checks the
 * session, then loops reading the IOCTRL channel: it answers the AES challenge-response login and
 * passes each reply through handleIOCtrl to the listeners, until stopConn, a read error or the
 * login deadline ends it through finish. Once logged in, startAV starts either an AVThread (live
 * view, shown playback or a one-shot snapshot) or a P2PDownloader writing a recording to a file,
 * and stopAV asks the camera to stop and tears these down. sessionHandle, sessionKey,
 * enableEncrypt and connected are written by the session thread and read by callers and worker
 * threads. The identity of connThread decides which thread may end the session. Every request goes
 * through sendIOCtrl_outer, which refuses to send before login.
 */
package com.fenvarel.camera.p2pcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import com.fenvarel.camera.p2p.extend.AVFrameHead;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLAVStream;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLArmSetting;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLCloudStorage;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLListEventReq;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLMotionMask;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLOnOffValue;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLPlayRecord;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSensorSetup;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSetCloudServiceReq;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSetCloudSnReq;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSetWifiReq;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLTimestamp;
import com.fenvarel.camera.p2p.extend.Ex_SWifiAp;
import com.fenvarel.camera.p2p.extend.SensorInfo;
import com.fenvarel.camera.p2pcamera.model.ModelHelper;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.info.JswTimezoneInfo;
import com.fenvarel.info.JswVideoParameters;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswP2PCmd;
import com.p2p.pppp_api.JswP2PReadResult;
import com.p2p.pppp_api.P2PCamChannelEnum;
import com.p2p.pppp_api.P2PCameraAuthTypeEnum;
import com.p2p.pppp_api.P2PCameraSteamIOTypeEnum;
import com.p2p.pppp_api.PPPP_APIs;
import com.syrevio.util.AESCodec;
import com.syrevio.util.HwH264Decoder;
import com.syrevio.util.P2PDownloader;
import com.syrevio.util.P2PStreamEngine;
import com.syrevio.util.RawAudioPlayer;
import com.syrevio.util.SynchronizedH264Decoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One IP camera session over P2P, built on the camera framing of JswP2PCmd (the login JswP2PStreamDevice uses,
 * IOCTRL packets, A/V frames), HwH264Decoder / SynchronizedH264Decoder for pictures, P2PDownloader for files and
 * P2PStreamEngine for the intercom. Status codes reach IAVListener.updateAVInfo, every IOCTRL reply reaches
 * IRecvIOCtrlListener with a copy of exactly its payload; the Object argument of each callback is this P2PDev.
 * <p>
 * Software decoding (playback after m_bUsedHwDecode was cleared, snapshots) goes through H264Codec, which decodes
 * the frame's bytes into RGB565 (Bitmap RGB_565 order) with the width and height in size[0..1] and returns a value
 * above 0 when a picture came out.
 */
public class P2PDev {
	private static final String TAG = "P2PDev";
	private static final MLog Log = new MLog(false);

	/**
	 * Passed as arg1 of updateAVInfo: connection-ending codes come from finish and startConn, the
	 * others from the session or AV thread as events happen.
	 */
	public static final int AV_CONNECT_FAIL = 5000, AV_CONNECTED = 5001, AV_SESSION_CHECK_FAIL = 5002,
			AV_NO_SUCH_DEVICE = 5003, AV_WRONG_PASSWORD = 5004, AV_OFFLINE = 5005, AV_REMOTE_CLOSE = 5006,
			AV_AUTH_TIMEOUT = 5007, AV_AUTH_OK = 5009, AV_RECORD_STATUS = 5114, AV_VIDEO_FRAME = 5115,
			AV_SNAPSHOT_FAIL = 5214, AV_SNAPSHOT_READY = 5215;
	/**
	 * Values of avMode; 0 means no stream runs.
	 */
	public static final int AV_LIVE = 1, AV_PLAYBACK = 2, AV_DOWNLOAD = 3;
	private static final int NO_OUTPUT = 5116; // HwH264Decoder: nothing came out yet
	/**
	 * Returned by sendIOCtrl_outer without sending when there is no handle or login has not
	 * finished; the same value as its INVALID_SESSION_HANDLE mapping.
	 */
	private static final int ERROR_INVALID_SESSION_HANDLE = -11;
	/**
	 * Longest wait of each readCamData call, so both read loops recheck their stop condition and
	 * deadlines at least this often.
	 */
	private static final int READ_TIMEOUT = 500;
	/**
	 * A snapshot thread gives up when no usable frame arrives within this time after it starts.
	 */
	private static final int SNAPSHOT_TIMEOUT_MS = 5000;
	private static final String ADMIN_LOGOUT = "admin@unlock.example";

	/** Decode live and playback video with MediaCodec onto the surface; false: H264Codec into bitmaps. */
	public static boolean m_bUsedHwDecode = true;

	/**
	 * Starts as a default ModelHelper and is replaced when a device info reply (type 6) gives the
	 * model.
	 */
	public ModelHelper mParam;
	/**
	 * Set by a live start and cleared by every stopAV.
	 */
	public boolean m_bEnterLiveView = false;

	private final Context mContext;
	private final JswP2PCmd p2pcmd = new JswP2PCmd();
	private final List<IAVListener> avListeners = new CopyOnWriteArrayList<>();
	private final List<IRecvIOCtrlListener> ioListeners = new CopyOnWriteArrayList<>();
	/**
	 * Zeroed when a login challenge arrives and filled by AES_Decrypt on AUTH_TYPE_OK. The same
	 * array is handed to the downloader and the intercom engine, so they see its contents as they
	 * are at that moment.
	 */
	private final byte[] sessionKey = new byte[32];
	/**
	 * Static, so every P2PDev shares this decoder; each call passes the device's uid.
	 */
	private static final SynchronizedH264Decoder swDecoder = new SynchronizedH264Decoder(); // one codec for all

	/**
	 * uid is derived from dev_id1 by assembleUID and names the threads, the P2P connection and the
	 * storage folder.
	 */
	private String cam_name = "", dev_id1 = "", view_pwd = "", uid = "";
	private boolean networkAvailable = true;
	/**
	 * Non-null from startConn until stopConn or finish clears it; runSession and finish compare it
	 * with their own thread to know whether they still own the session.
	 */
	private Thread connThread = null;
	/**
	 * -1 while no session is open; it is set only after check succeeded and the session was still
	 * wanted.
	 */
	private volatile int sessionHandle = -1;
	private volatile boolean enableEncrypt = false, connected = false;

	private volatile int avMode = 0;
	private int camIndex = 0;
	/**
	 * Recording time for playback and download requests, also used for the download file name.
	 */
	private long avTime = 0;
	private AVThread avThread = null;
	private P2PDownloader downloader = null;
	/**
	 * Serialises endDownload callers; it is always taken before the lock on this, never inside it.
	 */
	private final Object downloadEnd = new Object();
	private String downloadPath = null;
	private P2PStreamEngine intercom = null;
	private volatile Surface surface = null;
	private volatile boolean soundOn = false, playbackPaused = false;
	/**
	 * -1 (unknown) at each live start, otherwise the last isRemoteRecording value of a video frame
	 * header.
	 */
	private volatile int recordStatus = 0;
	private boolean autoDelRec = false;
	/**
	 * Written by a snapshot AVThread and read by decodeSnapshot after 5215.
	 */
	private byte[] snapshotFrame = null;
	/**
	 * Output buffer of decodeSoftware, allocated on first use with 1920 * 1088 * 4 = 8,355,840
	 * bytes and reused afterwards.
	 */
	private byte[] swBuf = null;

	public P2PDev(Context context) {
		mContext = context;
		mParam = new ModelHelper(context);
	}

	// ------------------------------------------------------------------ identity

	public void setNetworkAvailable(boolean available) {
		networkAvailable = available;
	}

	public void setCam_name(String name) {
		cam_name = name;
	}

	public String getCam_name() {
		return cam_name;
	}

	public void setDev_id1(String id) {
		dev_id1 = id;
	}

	public String getDev_id1() {
		return dev_id1;
	}

	public void setView_pwd(String pwd) {
		view_pwd = pwd;
	}

	public String getView_pwd() {
		return view_pwd;
	}

	/** The P2P id connected to: the device id without surrounding blanks, in upper case. */
	public void assembleUID() {
		// Example: " ab12-cd " becomes "AB12-CD"; Locale.US keeps the upper-casing the same
		// whatever the device language.
		uid = dev_id1 == null ? "" : dev_id1.trim().toUpperCase(Locale.US);
	}

	public int getDevMode() {
		return mParam.getModel();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isStartAV() {
		return avMode != 0;
	}

	/** Recordings on the card are overwritten when it is full (from the last function status reply). */
	public boolean isAutoDelRec() {
		return autoDelRec;
	}

	/** A manual recording can start: connected, and the card is not recording, formatting or missing. */
	public boolean isManuRecable() {
		// recordStatus 0 and the unknown -1 both allow a manual recording.
		return connected && recordStatus != 1 && recordStatus != 2 && recordStatus != 3;
	}

	/** Folder of downloaded recordings: the app's Downloads "record" folder, per camera for three-part ids. */
	public String getStoragePath() {
		// An id with three dash-separated parts such as "AAA-123456-BCDEF" gives the folder
		// record/HD-123456; any other id shares record.
		String[] part = uid.split("-");
		// From API 30 the app's own Downloads folder is used, before that the external storage
		// root; when no folder is available, the app's internal files folder is used instead.
		File base = Build.VERSION.SDK_INT >= 30 ? mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				: Environment.getExternalStorageDirectory();
		File dir = new File(base == null ? mContext.getFilesDir() : base, "record" + (part.length == 3 ? "/HD-" + part[1] : ""));
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getVideoFileName(long timeMs) {
		// "video_" followed by 14 digits, year down to second, in the device's default time zone;
		// playback and download names differ only in their suffix.
		return "video_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timeMs));
	}

	// ------------------------------------------------------------------ listeners

	public void regAVListener(IAVListener listener) {
		// A listener registered twice is called once; the copy-on-write lists let callbacks run
		// while listeners are added or removed.
		if (!avListeners.contains(listener)) {
			avListeners.add(listener);
		}
	}

	public void unregAVListener(IAVListener listener) {
		avListeners.remove(listener);
	}

	public void regRecvIOCtrlListener(IRecvIOCtrlListener listener) {
		if (!ioListeners.contains(listener)) {
			ioListeners.add(listener);
		}
	}

	public void unregRecvIOCtrlListener(IRecvIOCtrlListener listener) {
		ioListeners.remove(listener);
	}

	/**
	 * Listeners run on the caller's thread: the session thread, an AV thread or the app thread.
	 */
	private void avInfo(int code, int arg3, int arg4) {
		for (IAVListener l : avListeners) {
			l.updateAVInfo(code, this, arg3, arg4);
		}
	}

	// ------------------------------------------------------------------ connection

	/** Connects and logs in on a worker thread; does nothing while a connection runs or is being made. */
	public synchronized void startConn(int timeoutSec) {
		// A second call while a session is being made or runs has no effect until stopConn or
		// finish clears connThread.
		if (connThread != null) {
			return;
		}
		assembleUID(); // the id may have been changed since
		// With no network, 5005 is reported at once on the calling thread and no thread starts.
		if (!networkAvailable) {
			avInfo(AV_OFFLINE, 0, 0);
			return;
		}
		// timeoutSec 0 or less becomes 1 s; 15 gives a login deadline of 15000 ms after the
		// connection is made.
		final long authMs = Math.max(timeoutSec, 1) * 1000L;
		// The thread object itself is passed on as the session's identity token.
		connThread = new Thread("P2PDev-" + uid) {
			@Override
			public void run() {
				runSession(this, authMs);
			}
		};
		connThread.start();
	}

	/** Ends the session and every stream; bWaitThread waits for the session thread. Repeat calls do nothing. */
	public void stopConn(boolean bWaitThread) {
		Thread t;
		// Clearing connThread under the lock makes a later finish of the session thread return
		// without reporting a status, and makes a repeat stopConn return early.
		synchronized (this) {
			t = connThread;
			if (t == null) {
				return;
			}
			connThread = null;
		}
		// The session loop sees isCurrent false on its next pass and ends.
		endSession();
		// A listener calling stopConn(true) from inside a session-thread callback would otherwise
		// wait on its own thread forever.
		if (bWaitThread && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Streams and the intercom are stopped first, while connected is still true, so their stop
	 * requests can still be sent.
	 */
	private void endSession() {
		stopAV();
		intercomStop();
		int h;
		// Taking the handle and setting -1 under the lock means only one caller disconnects it.
		synchronized (this) {
			h = sessionHandle;
			sessionHandle = -1;
			connected = false;
			enableEncrypt = false;
		}
		if (h >= 0) {
			p2pcmd.disconnect(h);
		}
	}

	private synchronized boolean isCurrent(Thread t) {
		return connThread == t;
	}

	private void runSession(Thread self, long authMs) {
		int h;
		try {
			// connect blocks until it returns a handle or throws; the exception type picks the
			// status reported.
			h = p2pcmd.connect(uid);
		} catch (JswGeneralException e) {
			GeneralResultEnum r = e.getErrorType();
			finish(self, r == GeneralResultEnum.NO_SUCH_DEVICE ? AV_NO_SUCH_DEVICE
					: r == GeneralResultEnum.DEVICE_NOT_ONLINE ? AV_OFFLINE : AV_CONNECT_FAIL);
			return;
		}
		// A null result from check means the session cannot be used: it is closed and reported as
		// 5002.
		if (p2pcmd.check(h) == null) {
			p2pcmd.disconnect(h);
			finish(self, AV_SESSION_CHECK_FAIL);
			return;
		}
		// If stopConn ran while connecting, connThread no longer equals self: the new handle is
		// closed quietly and no status is reported.
		synchronized (this) {
			if (connThread != self) { // stopped while connecting
				p2pcmd.disconnect(h);
				return;
			}
			sessionHandle = h;
		}
		avInfo(AV_CONNECTED, 0, 0);
		// The login deadline counts from when the session was made, not from startConn.
		long authEnd = System.currentTimeMillis() + authMs;
		JswP2PReadResult r = new JswP2PReadResult();
		int fail = 0;
		while (fail == 0 && isCurrent(self)) {
			try {
				p2pcmd.readCamData(h, sessionKey, P2PCamChannelEnum.IOCTRL.getType(), r, READ_TIMEOUT, enableEncrypt);
			} catch (JswGeneralException e) {
				// Any error other than a timeout ends the session with 5006; a timeout matters
				// only before login, where one after the deadline ends it with 5007.
				if (e.getErrorType() != GeneralResultEnum.TIMEOUT) {
					fail = AV_REMOTE_CLOSE;
				} else if (!connected && System.currentTimeMillis() > authEnd) {
					fail = AV_AUTH_TIMEOUT;
				}
				// Goes back to the loop condition, so a set status or a stop ends the loop.
				continue;
			}
			int type = r.getpStreamIOHead().getStreamIOType();
			if (type == P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType()) {
				fail = handleAuth(h, r);
			} else if (type == P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType()) {
				// The copy holds exactly getDataSize bytes, so listeners get the payload alone and
				// keep it after the next read refills the buffer.
				handleIOCtrl(r.getStIOCtrlHead().getIOCtrlType(), Arrays.copyOf(r.getDataBuf(), r.getDataSize()));
			}
		}
		// After a stop, fail is 0 and finish returns at once because the thread no longer owns the
		// session.
		finish(self, fail);
	}

	/** Ends a session thread: reports why (unless stopConn ended it) and releases everything. */
	private void finish(Thread self, int code) {
		// Only the thread that still owns the session ends it and reports.
		synchronized (this) {
			if (connThread != self) {
				return;
			}
			connThread = null;
		}
		endSession();
		// Reported after endSession, so listeners already see isConnected false.
		avInfo(code, 0, 0);
	}

	/** Returns 0 to go on, or the status that ends the session. */
	private int handleAuth(int h, JswP2PReadResult r) {
		// Challenge-response login: the first 16 bytes of an AUTH_TYPE_REQ are AES-128 encrypted
		// with the view password and sent back as AUTH_TYPE_RESP; the 16 bytes of AUTH_TYPE_OK,
		// decrypted with the password, become the session key.
		int authType = r.getStAuthHead().getAuthType();
		// getBytes uses the platform default charset.
		byte[] key = view_pwd.getBytes();
		if (authType == P2PCameraAuthTypeEnum.AUTH_TYPE_REQ.getType() && r.getDataSize() >= 16) {
			// Cleared so a key from an earlier login does not remain while this one runs.
			Arrays.fill(sessionKey, (byte) 0);
			byte[] out = new byte[32];
			if (AESCodec.AES_Encrypt(128, Arrays.copyOf(r.getDataBuf(), 16), 16, key, key.length, out) <= 0) {
				return AV_WRONG_PASSWORD;
			}
			try {
				p2pcmd.sendIOCtrl(h, sessionKey, P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType(),
						P2PCameraAuthTypeEnum.AUTH_TYPE_RESP.getType(), out, 16, false);
			} catch (JswGeneralException e) {
				return AV_REMOTE_CLOSE;
			}
		} else if (authType == P2PCameraAuthTypeEnum.AUTH_TYPE_OK.getType() && r.getDataSize() >= 16) {
			if (AESCodec.AES_Decrypt(128, Arrays.copyOf(r.getDataBuf(), 16), 16, key, key.length, sessionKey) <= 0) {
				return AV_WRONG_PASSWORD;
			}
			// Encryption is switched on before connected, so sendIOCtrl_outer encrypts the first
			// request it lets through.
			enableEncrypt = true;
			connected = true;
			avInfo(AV_AUTH_OK, 0, 0);
			// The first request after login asks for device status.
			sendIOCtrl_fetchDeviceStatus();
		} else if (authType == P2PCameraAuthTypeEnum.AUTH_TYPE_FAILED.getType()) {
			return AV_WRONG_PASSWORD;
		}
		return 0;
	}

	/**
	 * Runs on the session thread and updates internal state before the listeners are called, so
	 * they see the new mParam or autoDelRec.
	 */
	private void handleIOCtrl(int type, byte[] data) {
		Log.d(TAG, "IOCTRL " + type + " size " + data.length);
		if (type == 6) {
			Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
			info.setData(data, 0);
			mParam = new ModelHelper(mContext, info.getModel());
		} else if (type == 18 && data.length >= Ex_IOCTRLOnOffValue.LEN_HEAD) {
			Ex_IOCTRLOnOffValue v = new Ex_IOCTRLOnOffValue();
			v.setData(data);
			autoDelRec = v.getAutoDelRecSetting();
		} else if (type == 8 && data.length >= Ex_IOCTRLPlayRecordResp.LEN_HEAD) {
			int cmd = new Ex_IOCTRLPlayRecordResp(data, 0).getCmd();
			// Commands 19, 20, 21 or 240 and above end a running download, and only 20 drains the
			// channel first; the drain can hold the session thread for up to about 5.1 s.
			if (cmd == 19 || cmd == 20 || cmd == 21 || cmd >= 240) {
				endDownload(cmd == 20);
			}
		}
		// Every reply reaches every listener, including the ones handled above.
		for (IRecvIOCtrlListener l : ioListeners) {
			l.onRecvIOCtrlData(type, this, data);
		}
	}

	// ------------------------------------------------------------------ A/V

	public void setSurface(Surface s) {
		// Read by AVThread at each video frame; a different surface makes it build a new hardware
		// decoder.
		surface = s;
	}

	/**
	 * mode 1 live view, 2 playback of the recording at timeMs, 3 its download into getStoragePath(). bShow: show the
	 * playback on the surface; otherwise it is stored beside the downloads as a .tmp file.
	 */
	public void startAV(int mode, int reserved, int index, long timeMs, boolean bShow) {
		// stopAV runs outside the lock because it joins the AV thread; nothing starts unless
		// logged in.
		stopAV();
		synchronized (this) {
			if (connected) {
				start(mode, index, timeMs, bShow);
			}
		}
	}

	/**
	 * Called with the lock on this held.
	 */
	private void start(int mode, int index, long timeMs, boolean bShow) {
		avMode = mode;
		camIndex = index;
		avTime = timeMs;
		playbackPaused = false;
		if (mode == AV_LIVE) {
			m_bEnterLiveView = true;
			recordStatus = -1; // unknown: each live stream reports its first record status (as P2PStreamEngine)
			// The reading thread starts before the stream request, so no early frames are missed.
			startAVThread(P2PCamChannelEnum.AVDATA_DtoC.getType(), false);
			sendAVStream(1);
			// soundOn set before the start also asks for sound.
			if (soundOn) {
				sendAVStream(3);
			}
		} else if (mode == AV_PLAYBACK) {
			if (bShow) {
				startAVThread(P2PCamChannelEnum.PLAYBACK_DtoC.getType(), false);
			} else {
				// With bShow false the playback is written to a .tmp file instead of being shown.
				startDownloader(P2PCamChannelEnum.PLAYBACK_DtoC.getType(), ".tmp");
			}
			// Command 0 starts a playback and 0x10 a download; stopAV ends them with 3 and 0x13,
			// and setPlaybackPause uses 1 and 2.
			sendPlayRecord(0);
		} else if (mode == AV_DOWNLOAD) {
			startDownloader(P2PCamChannelEnum.DOWNLOAD_DtoC.getType(), mParam.getVideoSubName());
			sendPlayRecord(0x10);
		}
	}

	/**
	 * Stop requests are sent and avMode cleared under the lock; the thread is halted after it is
	 * released, because halt joins and a snapshot thread takes the same lock as it ends.
	 */
	public void stopAV() {
		AVThread t;
		synchronized (this) {
			if (avMode == AV_LIVE) {
				sendAVStream(2);
				sendAVStream(4);
			} else if (avMode == AV_PLAYBACK) {
				sendPlayRecord(3);
			} else if (avMode == AV_DOWNLOAD && downloader != null) {
				sendPlayRecord(0x13);
			}
			avMode = 0;
			m_bEnterLiveView = false;
			t = avThread;
			avThread = null;
		}
		if (t != null) {
			t.halt();
		}
		// Any downloader left is stopped without draining.
		endDownload(false);
	}

	private void startAVThread(byte channel, boolean snapshot) {
		avThread = new AVThread(channel, snapshot);
		avThread.start();
	}

	private void startDownloader(byte channel, String subName) {
		// Example: <storage path>/video_<14 digits>.tmp for hidden playback, or with the model's
		// sub name for a download.
		downloadPath = getStoragePath() + "/" + getVideoFileName(avTime) + subName;
		downloader = new P2PDownloader();
		downloader.setSessionHandle(sessionHandle);
		downloader.setSessionKey(sessionKey);
		downloader.setChannel(channel);
		downloader.setCamIndex(camIndex);
		downloader.setEncrypt(false);
		downloader.setStreamTimeout(1000);
		downloader.startDownload(mContext, downloadPath, null);
	}

	/**
	 * Stops the file transfer; complete: first let everything the camera sent reach the file. A second caller (the
	 * session ending) waits until the first has drained the channel, which ends only on a read timeout.
	 */
	private void endDownload(boolean complete) {
		// Lock order is downloadEnd, then this; every caller shown takes downloadEnd while not
		// holding this.
		synchronized (downloadEnd) {
			P2PDownloader d;
			byte channel;
			synchronized (this) {
				d = downloader;
				downloader = null;
				// Channel follows avMode at this moment; stopAV calls with avMode already 0, but
				// with complete false the channel is not used.
				channel = avMode == AV_PLAYBACK ? P2PCamChannelEnum.PLAYBACK_DtoC.getType()
						: P2PCamChannelEnum.DOWNLOAD_DtoC.getType();
			}
			if (d == null) {
				return;
			}
			if (complete) {
				int[] w = new int[1], pending = new int[1];
				// At most 100 checks 50 ms apart, about 5 s; ends early when nothing is pending or
				// the buffer check fails.
				for (int i = 0; i < 100; i++) {
					if (PPPP_APIs.PPPP_Check_Buffer(sessionHandle, channel, w, pending) < 0 || pending[0] == 0) {
						break;
					}
					sleep(50);
				}
				sleep(100); // the last packet read is being written
			}
			d.stopDownload();
		}
	}

	/** Cancels a running download; bDelete also removes the partial file. */
	public void manual_stopDownload(boolean bDelete) {
		// The path is taken before endDownload clears the downloader, and the file is removed only
		// after stopDownload returned.
		String path;
		synchronized (this) {
			if (downloader != null) {
				sendPlayRecord(0x13);
			}
			path = downloader != null ? downloadPath : null;
		}
		endDownload(false);
		if (bDelete && path != null) {
			new File(path).delete();
		}
	}

	public void setSound(boolean on) {
		// Only stored: it decides whether the next live start asks for sound and whether audio
		// packets are played.
		soundOn = on;
	}

	public void audioStart() {
		// These four only send during live view; otherwise nothing is sent.
		if (avMode == AV_LIVE) {
			sendAVStream(3);
		}
	}

	public void audioStop() {
		if (avMode == AV_LIVE) {
			sendAVStream(4);
		}
	}

	public void videoStart() {
		if (avMode == AV_LIVE) {
			sendAVStream(1);
		}
	}

	public void videoStop() {
		if (avMode == AV_LIVE) {
			sendAVStream(2);
		}
	}

	/**
	 * A request is sent only when the state changes during playback; the flag is stored anyway and
	 * each start sets it back to false.
	 */
	public synchronized void setPlaybackPause(boolean pause) {
		if (avMode == AV_PLAYBACK && pause != playbackPaused) {
			sendPlayRecord(pause ? 1 : 2);
		}
		playbackPaused = pause;
	}

	/** true ends a running playback. */
	public void setPlaybackEnd(boolean end) {
		if (end && avMode == AV_PLAYBACK) {
			stopAV();
		}
	}

	public void manuRecStart() {
		// Asks for manual recording on the current camera channel.
		sendIOCtrl_outer(0x29, new Ex_IOCTRLAVStream(camIndex).getBytes(), 8);
	}

	/** Takes one I-frame from the live stream: 5215 when it is there (then decodeSnapshot), else 5214. */
	public synchronized void startGetOnePicFromRealStream() {
		// Refused at once with 5214 while any stream or an earlier snapshot thread runs.
		if (!connected || avMode != 0 || avThread != null) {
			avInfo(AV_SNAPSHOT_FAIL, 0, 0);
			return;
		}
		snapshotFrame = null;
		// Only video is requested; the thread itself stops it again and reports 5215 or 5214.
		startAVThread(P2PCamChannelEnum.AVDATA_DtoC.getType(), true);
		sendAVStream(1);
	}

	/**
	 * Decodes the kept frame on the caller's thread with the software decoder and gives the
	 * picture to every updateVFrame; no frame or a failed decode reports 5214.
	 */
	public void decodeSnapshot() {
		byte[] frame = snapshotFrame;
		Bitmap bmp = frame == null ? null : decodeSoftware(frame, SynchronizedH264Decoder.TYPE_SNAPSHOT);
		if (bmp == null) {
			avInfo(AV_SNAPSHOT_FAIL, 0, 0);
			return;
		}
		for (IAVListener l : avListeners) {
			l.updateVFrame(bmp, this);
		}
	}

	private Bitmap decodeSoftware(byte[] frame, int type) {
		int[] size = new int[2];
		try {
			if (swBuf == null) {
				swBuf = new byte[1920 * 1088 * 4];
			}
			// A result of 0 or less, or a width or height of 0 or less, means no picture.
			if (swDecoder.H264Decode(uid, type, frame, swBuf, frame.length, size) <= 0 || size[0] <= 0 || size[1] <= 0) {
				return null;
			}
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "no H264Codec: " + e.getMessage());
			return null;
		}
		// RGB565 (native order) to ARGB pixels: Robolectric's bitmaps take only 4-byte pixels from a buffer
		int[] px = new int[size[0] * size[1]];
		for (int i = 0; i < px.length; i++) {
			// Each pixel takes two bytes, low byte first.
			int c = (swBuf[2 * i] & 0xFF) | (swBuf[2 * i + 1] & 0xFF) << 8;
			// Each channel is scaled to 0..255: c = 0xF800 gives red 31 * 255 / 31 = 255 with
			// green and blue 0, so 0xFFFF0000; red 16 gives 16 * 255 / 31 = 131.
			px[i] = 0xFF000000 | (c >> 11) * 255 / 31 << 16 | (c >> 5 & 0x3F) * 255 / 63 << 8 | (c & 0x1F) * 255 / 31;
		}
		return Bitmap.createBitmap(px, size[0], size[1], Bitmap.Config.ARGB_8888);
	}

	/** Reads the A/V channel, shows the video on the surface and plays the sound. */
	private class AVThread extends Thread {
		private final byte channel;
		private final boolean snapshot;
		/**
		 * Cleared by halt and checked once per pass, so a stop waits for at most the current read
		 * and frame.
		 */
		private volatile boolean running = true;

		AVThread(byte channel, boolean snapshot) {
			super("P2PDev-AV-" + channel);
			this.channel = channel;
			this.snapshot = snapshot;
		}

		/**
		 * Waits for the thread to end unless called from the thread itself.
		 */
		void halt() {
			running = false;
			if (this != Thread.currentThread()) {
				try {
					join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			JswP2PReadResult r = new JswP2PReadResult();
			// m_bUsedHwDecode is read once per thread, so changing it takes effect at the next
			// stream; needIFrame drops frames until one whose header flag is 0.
			boolean hw = m_bUsedHwDecode, needIFrame = true;
			HwH264Decoder decoder = null;
			Surface decoderSurface = null;
			RawAudioPlayer player = null;
			long end = System.currentTimeMillis() + SNAPSHOT_TIMEOUT_MS;
			while (running && !(snapshot && System.currentTimeMillis() > end)) {
				try {
					p2pcmd.readCamData(sessionHandle, sessionKey, channel, r, READ_TIMEOUT, enableEncrypt);
				} catch (JswGeneralException e) {
					// Timeouts are retried; any other read error ends the thread.
					if (e.getErrorType() == GeneralResultEnum.TIMEOUT) {
						continue;
					}
					break;
				}
				int type = r.getpStreamIOHead().getStreamIOType();
				AVFrameHead head = r.getStFrameHead();
				if (type == P2PCameraSteamIOTypeEnum.SIO_TYPE_VIDEO.getType()) {
					// Reported only when the header value changes, with the value in arg4.
					if (head.isRemoteRecording() != recordStatus) {
						recordStatus = head.isRemoteRecording();
						avInfo(AV_RECORD_STATUS, 0, recordStatus);
					}
					Surface s = surface;
					// Snapshots never build a decoder; a null surface leaves no decoder, so frames
					// are dropped until a surface is set.
					if (hw && !snapshot && s != decoderSurface) { // new or changed surface: a new decoder
						if (decoder != null) {
							decoder.uninit();
						}
						decoder = s == null ? null : new HwH264Decoder();
						if (decoder != null) {
							// Always initialised for 640x480, whatever the stream size.
							decoder.init(s, 640, 480);
						}
						decoderSurface = s;
						// A new decoder waits for the next frame with flag 0 before decoding.
						needIFrame = true;
					}
					if (needIFrame && head.getFlag() != 0) {
						continue;
					}
					needIFrame = false;
					byte[] frame = Arrays.copyOf(r.getDataBuf(), r.getDataSize());
					if (snapshot) {
						// The first frame past the flag check is kept and the loop ends.
						snapshotFrame = frame;
						break;
					}
					// Each frame that produced a picture, on the surface or as a bitmap, is
					// reported as 5115.
					if (hw ? decoder != null && show(decoder.decodeFrame(frame, head.getTimeStamp()))
							: show(decodeSoftware(frame, SynchronizedH264Decoder.TYPE_LIVE_VIEW), s)) {
						avInfo(AV_VIDEO_FRAME, 0, 0);
					}
				} else if (type == P2PCameraSteamIOTypeEnum.SIO_TYPE_AUDIO.getType() && !snapshot) {
					// The first audio packet only configures the 8000 Hz player and is not played.
					if (player == null) { // the first packet sets up the player
						player = new RawAudioPlayer();
						player.initPlayer(head.getCodecID(), 8000, head.getAdpcmPreSample() == 1 ? 3 : 2, 2,
								head.getAdpcmAudioIndex());
					} else if (soundOn && (intercom == null)) {
						player.playData(r.getDataBuf(), r.getDataSize());
					}
				}
			}
			// Decoder and player are released on every way out of the loop.
			if (decoder != null) {
				decoder.uninit();
			}
			if (player != null) {
				player.unInitPlayer();
			}
			if (snapshot) {
				// Clears the slot only if it is still this thread, so a new snapshot or stream can
				// start.
				synchronized (P2PDev.this) {
					if (avThread == this) {
						avThread = null;
					}
				}
				// Video is stopped even after a timeout; 5215 only when a frame was kept.
				sendAVStream(2);
				avInfo(snapshotFrame != null ? AV_SNAPSHOT_READY : AV_SNAPSHOT_FAIL, 0, 0);
			}
		}

		private boolean show(int decoderResult) {
			// Negative results and NO_OUTPUT both mean no picture came out.
			return decoderResult >= 0 && decoderResult != NO_OUTPUT;
		}

		private boolean show(Bitmap bmp, Surface s) {
			// Without a surface the picture is dropped and not counted.
			if (bmp == null || s == null) {
				return false;
			}
			for (IAVListener l : avListeners) {
				l.updateVFrame(bmp, P2PDev.this);
			}
			Canvas c = s.lockCanvas(null);
			// The bitmap is stretched over the whole canvas.
			c.drawBitmap(bmp, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
			s.unlockCanvasAndPost(c);
			return true;
		}
	}

	// ------------------------------------------------------------------ IOCTRL

	/** Sends one IOCTRL request; returns its length, or the negative P2P error code. */
	public int sendIOCtrl_outer(int type, byte[] data, int len) {
		// The handle is read once, so a concurrent endSession cannot change it during the call.
		int h = sessionHandle;
		if (h < 0 || !connected) {
			return ERROR_INVALID_SESSION_HANDLE;
		}
		try {
			p2pcmd.sendIOCtrl(h, sessionKey, P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), type, data, len,
					enableEncrypt);
			// Success returns len, not the array length.
			return len;
		} catch (JswGeneralException e) {
			// Errors map to fixed codes: timeout -3, not online -6, invalid handle -11, closed by
			// camera -12, closed locally -14, anything else -1.
			switch (e.getErrorType()) {
				case TIMEOUT:
					return -3;
				case DEVICE_NOT_ONLINE:
					return -6;
				case INVALID_SESSION_HANDLE:
					return -11;
				case SESSION_CLOSED_REMOTE:
					return -12;
				case SESSION_CLOSED_CALLED:
					return -14;
				default:
					return -1;
			}
		}
	}

	private int send(int type, byte[] data) {
		return sendIOCtrl_outer(type, data, data.length);
	}

	/**
	 * Example: padded(40, 4, six bytes, 32) gives 40 bytes with the six at 4..9 and zeros
	 * elsewhere; sources longer than max are cut at max; null gives all zeros.
	 */
	private static byte[] padded(int size, int offset, byte[] src, int max) {
		byte[] b = new byte[size];
		if (src != null) {
			System.arraycopy(src, 0, b, offset, Math.min(src.length, max));
		}
		return b;
	}

	/**
	 * Eight bytes with value little-endian at 4..7: 258 gives b[4] = 2 and b[5] = 1.
	 */
	private static byte[] intAt4(int value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 4; i++) {
			b[4 + i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/**
	 * Types 1 to 4 start video, stop video, start sound and stop sound for camIndex.
	 */
	private int sendAVStream(int type) {
		return send(type, new Ex_IOCTRLAVStream(camIndex).getBytes());
	}

	private void sendPlayRecord(int cmd) {
		// The result is ignored; camIndex and avTime come from the last start.
		send(0x07, Ex_IOCTRLPlayRecord.parseConent(camIndex, 0, cmd, avTime));
	}

	/**
	 * Eight bytes: cmd at 0, value at 1, each cut to a byte.
	 */
	public int sendIOCtrl_PTAction(int cmd, int value) {
		byte[] b = new byte[8];
		b[0] = (byte) cmd;
		b[1] = (byte) value;
		return send(0x09, b);
	}

	public int sendIOCtrl_fetchSensorList() {
		return send(Ex_IOCTRLSensorSetup.GET_RF_DEVICE_LIST_REQ, Ex_IOCTRLSensorSetup.getBytsForSensorList());
	}

	public int sendIOCtrl_setRfPairring(byte position) {
		return send(Ex_IOCTRLSensorSetup.SET_RF_PAIRING_REQ, Ex_IOCTRLSensorSetup.getBytsForSensorPairring(position));
	}

	/** Record slot (int) followed by the 28-byte sensor record; disabling clears its enable byte. */
	public int sendIOCtrl_setRfAddDevices(boolean enable, SensorInfo s) {
		// Layout: slot little-endian at 0..3, id at 4..7, enable at 8, type, alarm, node id, misc
		// and position at 9..13, and up to 18 name bytes at 14.
		byte[] b = new byte[Ex_IOCTRLSensorSetup.LEN_SENSOR_ADD];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (s.getIndex() >> (8 * i));
		}
		System.arraycopy(s.getSensorId(), 0, b, 4, 4);
		// Disabling sends 0; enabling keeps the Valrario mode (0x11) or sends 1.
		b[8] = !enable ? 0 : s.isValrarioMode() ? (byte) 0x11 : 0x01;
		b[9] = s.getType();
		b[10] = s.getAlarm();
		b[11] = s.getNodeId();
		b[12] = s.getMisc();
		b[13] = s.getPosition();
		byte[] name = s.mSensorName == null ? new byte[0] : s.mSensorName.getBytes(StandardCharsets.UTF_8);
		// The UTF-8 name is cut at 18 bytes, which can split a character.
		System.arraycopy(name, 0, b, 14, Math.min(name.length, 18));
		return send(Ex_IOCTRLSensorSetup.SET_RF_ADD_DEVICE_REQ, b);
	}

	public synchronized int sendIOCtrl_intercomStart() {
		int ret = send(0x13, new Ex_IOCTRLAVStream(camIndex).getBytes());
		// The engine is made only after the request was sent and none runs; repeat calls send
		// again but keep the same engine.
		if (ret >= 0 && intercom == null) {
			intercom = new P2PStreamEngine();
			intercom.setSessionHandle(sessionHandle);
			intercom.setSessionKey(sessionKey);
			intercom.startIntercom(P2PCamChannelEnum.AVDATA_CtoD.getType());
		}
		return ret;
	}

	public int sendIOCtrl_intercomStop() {
		// The local engine stops first; the stop request is sent even when no intercom ran.
		intercomStop();
		return send(0x14, new Ex_IOCTRLAVStream(camIndex).getBytes());
	}

	/**
	 * Also called by endSession, so the engine never outlives the session.
	 */
	private synchronized void intercomStop() {
		if (intercom != null) {
			intercom.stopIntercom();
			intercom = null;
		}
	}

	public int sendIOCtrl_changePassword(byte[] oldPwd, byte[] newPwd) {
		// 64 bytes: old password at 0..31, new at 32..63, each cut at 32 bytes.
		byte[] b = padded(64, 0, oldPwd, 32);
		System.arraycopy(newPwd, 0, b, 32, Math.min(newPwd.length, 32));
		return send(0x15, b);
	}

	public int sendIOCtrl_loginAdmin(byte[] pwd) {
		// 40 bytes, password at 0, cut at 32.
		return send(0x2F, padded(40, 0, pwd, 32));
	}

	public int sendIOCtrl_changeAdminPassword(byte[] oldPwd, byte[] newPwd) {
		byte[] b = padded(64, 0, oldPwd, 32);
		System.arraycopy(newPwd, 0, b, 32, Math.min(newPwd.length, 32));
		return send(0x31, b);
	}

	public int sendIOCtrl_logoutAdmin() {
		// Logout is the login request carrying the fixed ADMIN_LOGOUT bytes.
		return sendIOCtrl_loginAdmin(ADMIN_LOGOUT.getBytes());
	}

	/** Door number at 0, its code from 4. */
	public int sendIOCtrl_unlockDoor(byte door, byte[] pwd) {
		// Example: door 1 with code "1234" gives b[0] = 1 and the four code bytes at 4..7.
		byte[] b = padded(40, 4, pwd, 32);
		b[0] = door;
		return send(0x8E, b);
	}

	public int sendIOCtrl_fetchDeviceStatus() {
		return send(0x05, new byte[4]);
	}

	public int sendIOCtrl_fetchTimeZone() {
		return send(0x38, new byte[8]);
	}

	public int sendIOCtrl_setTimeZone(String timezone, boolean daylightSaving) {
		return send(0x36, new JswTimezoneInfo(timezone, daylightSaving).getData());
	}

	public int sendIOCtrl_fetchTimeStampStatus() {
		return send(Ex_IOCTRLTimestamp.GET_TIMESTAMP_REQ, Ex_IOCTRLTimestamp.getByteToQueryStatus());
	}

	public int sendIOCtrl_setTimeStampFeatures(boolean enable, int position, int boardColor, int fontColor, int format) {
		return send(Ex_IOCTRLTimestamp.SET_TIMESTAMP_REQ,
				new Ex_IOCTRLTimestamp(enable, position, boardColor, fontColor, format).getBytes());
	}

	public int sendIOCtrl_fetchVideoParameter() {
		byte[] b = new byte[8];
		// The current camera channel in byte 0.
		b[0] = (byte) camIndex;
		return send(0x19, b);
	}

	/** Video parameters: byte 1 says which of quality (2), orientation (3), environment (4) is set. */
	public int sendIOCtrl_setVideoQuality(int selection) {
		byte[] b = new byte[8];
		// 1 marks quality as the value being set.
		b[1] = 1;
		b[2] = mParam.getVideoQualityCommandByte(selection);
		return send(0x17, b);
	}

	public int sendIOCtrl_setVideoFlip(int flip) {
		return send(0x17, JswVideoParameters.getOrientationData(flip));
	}

	public int sendIOCtrl_setVideoEnvironment(int environment) {
		return send(0x17, JswVideoParameters.getEnvirionmentData(environment));
	}

	public int sendIOCtrl_fetchVideoBrightness() {
		byte[] b = new byte[8];
		b[0] = 1;
		return send(0x80, b);
	}

	public int sendIOCtrl_setVideoBrightness(int index) {
		return send(0x82, JswVideoParameters.getBrightnessData(index));
	}

	public int sendIOCtrl_fetchWifiStatus(boolean refresh) {
		byte[] b = new byte[8];
		// Refresh sends 0, otherwise 1.
		b[0] = (byte) (refresh ? 0 : 1);
		return send(0x1B, b);
	}

	public int sendIOCtrl_connectWifiAp(Ex_SWifiAp ap, byte[] password) {
		return send(0x1D, Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, password));
	}

	public int sendIOCtrl_fetchCloudParameter() {
		return send(0xAE, Ex_IOCTRLCloudStorage.getBytsForQueryCloudParameter());
	}

	public int sendIOCtrl_fetchCloudDeadline() {
		return send(0xAA, Ex_IOCTRLCloudStorage.getBytsForQueryCloudDeadline());
	}

	public int sendIOCtrl_setCloudService(int enable, int timeLapse, String server1, String server2, String name) {
		return send(0xAC, Ex_IOCTRLSetCloudServiceReq.toBytes(enable, timeLapse, server1, server2, name));
	}

	public int sendIOCtrl_setCloudSn(String sn) {
		return send(0xA8, Ex_IOCTRLSetCloudSnReq.toBytes(sn.getBytes()));
	}

	public int sendIOCtrl_fetchDetectMode() {
		return send(0x43, new byte[8]);
	}

	/** The model's detect-mode byte of the selection, as an int at 4. */
	public int sendIOCtrl_setDetectMode(int selection) {
		return send(0x41, intAt4(mParam.getDetectModeByte(selection)));
	}

	public int sendIOCtrl_fetchMotionEnhancement() {
		return send(0x4D, new byte[2]);
	}

	/** Day and night values as the camera keeps them (the caller sends 100 - sensitivity). */
	public int sendIOCtrl_setMotionEnhancement(int day, int night) {
		// Each value is cut to its low byte.
		return send(0x4B, new byte[] { (byte) day, (byte) night });
	}

	public int sendIOCtrl_fetchMotionDetect() {
		return send(0x21, new byte[8]);
	}

	public int sendIOCtrl_setMotionDetect(int level) {
		return send(0x1F, intAt4(level));
	}

	public int sendIOCtrl_fetchMotionMaskStatus() {
		return send(0xA2, Ex_IOCTRLMotionMask.getByteToQueryStatus());
	}

	public int sendIOCtrl_setMotionMaskBits(int day, int night) {
		return send(0xA0, new Ex_IOCTRLMotionMask(day, night).getByte());
	}

	public int sendIOCtrl_fetchFunctionStatus() {
		return send(0x11, new byte[8]);
	}

	public int sendIOCtrl_setSDCardToErase() {
		return send(0x27, new byte[8]);
	}

	public int sendIOCtrl_setSDCardOverwrite(boolean overwrite) {
		// Four bytes with the flag in the first.
		return send(0x40, new byte[] { (byte) (overwrite ? 1 : 0), 0, 0, 0 });
	}

	/** Moves the live view to another camera channel, with or without its sound. */
	public synchronized int sendIOCtrl_chgCamIndex(int index, boolean audio) {
		// Outside live view the channel is only stored, for the next start and every later request
		// built from camIndex.
		if (avMode != AV_LIVE) {
			camIndex = index;
			return 0;
		}
		// During live view, video and sound stop on the old channel, then start on the new one;
		// the result of the final video start is returned.
		sendAVStream(2);
		sendAVStream(4);
		camIndex = index;
		if (audio) {
			sendAVStream(3);
		}
		return sendAVStream(1);
	}

	public int sendIOCtrl_DoorbellSpeakerVolume(int volume) {
		return send(Ex_IOCTRLDoorbellSpeakerVolume.SET_AUDIO_SETTING_REQ, new Ex_IOCTRLDoorbellSpeakerVolume().setOutVolume(volume));
	}

	public int sendIOCtrl_fetchDoorbellSpeakerVolume() {
		return send(Ex_IOCTRLDoorbellSpeakerVolume.GET_AUDIO_SETTING_REQ, new byte[Ex_IOCTRLDoorbellSpeakerVolume.LEN_HEAD]);
	}

	public int sendIOCtrl_fetchExtensionDoorbellFunctions() {
		return send(Ex_IOCTRLExtensionDoorbellFunctions.GET_RVDP_EXTERN_RELAY_REQ,
				new byte[Ex_IOCTRLExtensionDoorbellFunctions.LEN_HEAD]);
	}

	public int sendIOCtrl_ExtensionDoorbellfunctions(int relay3, int relay1, int relay2) {
		return send(Ex_IOCTRLExtensionDoorbellFunctions.SET_RVDP_EXTERN_RELAY_REQ,
				new Ex_IOCTRLExtensionDoorbellFunctions().setData(relay3, relay1, relay2));
	}

	public int sendIOCtrl_fetchArmSetting() {
		return send(Ex_IOCTRLArmSetting.GET_ARM_REQ, new byte[Ex_IOCTRLArmSetting.LEN_HEAD]);
	}

	public int sendIOCtrl_SirenSetting(int volumePosition, int duration) {
		return send(Ex_IOCTRLArmSetting.SET_ARM_REQ, new Ex_IOCTRLArmSetting().getBytes(true, volumePosition, duration));
	}

	public int sendIOCtrl_fetchRemoteCameraList() {
		return send(0xA001, new byte[8]);
	}

	public int sendIOCtrl_fetchRemoteCameraParameters(int channel) {
		return send(0xA003, new Ex_IOCTRLAVStream(channel).getBytes());
	}

	public int sendIOCtrl_fetchRemoteCameraNewFwInfo(int channel) {
		return send(0xA004, new Ex_IOCTRLAVStream(channel).getBytes());
	}

	public int sendIOCtrl_fetchRemoteCameraBatteryInfo(int channel) {
		return send(0x9DFF, new Ex_IOCTRLAVStream(channel).getBytes());
	}

	/** Asks for the events of one camera channel between two times; -5000 when not connected. */
	public int sendIOCtrl_fetchEvents(int channel, long startMs, long endMs) {
		if (!connected) {
			// -5000 here, unlike the -11 sendIOCtrl_outer returns when not logged in.
			return -AV_CONNECT_FAIL;
		}
		return send(0x0A, Ex_IOCTRLListEventReq.parseConent(channel, startMs, endMs, (byte) 0, (byte) 0));
	}

	/**
	 * An interrupt ends the sleep early and sets the interrupt flag again.
	 */
	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
