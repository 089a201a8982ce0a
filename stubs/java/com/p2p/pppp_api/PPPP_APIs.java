package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for the PPPP P2P network library (native, not available): each session is one loopback TCP
 * connection to a device stand-in, speaking its own wire (frames [channel:u8][len:u32 LE][bytes],
 * a DID hello on channel 255). A device ID resolves to "host:port" through the System property
 * "pppp.device.&lt;DID&gt;", else "pppp.device.*". Error codes are the library's (-3 time out, -4 invalid ID,
 * -6 device not online, -11 invalid session handle, -12 closed by remote, -14 closed by a local call).
 */
public class PPPP_APIs {

	private static final int ERROR_PPPP_SUCCESSFUL = 0;
	private static final int ERROR_PPPP_TIME_OUT = -3;
	private static final int ERROR_PPPP_INVALID_ID = -4;
	private static final int ERROR_PPPP_DEVICE_NOT_ONLINE = -6;
	private static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;
	private static final int ERROR_PPPP_SESSION_CLOSED_REMOTE = -12;
	private static final int ERROR_PPPP_SESSION_CLOSED_CALLED = -14;

	private static final int HELLO_CHANNEL = 255;
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private static final Map<Integer, Conn> sessions = new ConcurrentHashMap<>();
	private static final AtomicInteger nextHandle = new AtomicInteger();

	/** The argument is the encoded P2P server list of the real library; there is no server here. */
	public static int PPPP_Initialize(byte[] initString) {
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_DeInitialize() {
		for (Integer h : sessions.keySet()) {
			PPPP_Close(h);
		}
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_Connect(String did, byte bEnableLanSearch, int udpPort) {
		if (did == null || did.isEmpty()) {
			return ERROR_PPPP_INVALID_ID;
		}
		String addr = System.getProperty("pppp.device." + did, System.getProperty("pppp.device.*"));
		int colon = addr == null ? -1 : addr.lastIndexOf(':');
		if (colon < 0) {
			return ERROR_PPPP_DEVICE_NOT_ONLINE;
		}
		Socket sock = new Socket();
		try {
			sock.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))),
					CONNECT_TIMEOUT_MS);
			sock.setTcpNoDelay(true);
			Conn c = new Conn(sock);
			c.write(HELLO_CHANNEL, did.getBytes(StandardCharsets.US_ASCII), 0, did.length());
			sock.setSoTimeout(CONNECT_TIMEOUT_MS);
			int ch = c.in.readUnsignedByte();
			int len = Integer.reverseBytes(c.in.readInt());
			if (ch != HELLO_CHANNEL || len != 1) {
				sock.close();
				return ERROR_PPPP_DEVICE_NOT_ONLINE;
			}
			int answer = c.in.readByte();
			if (answer != 0) {
				sock.close();
				return answer;
			}
			sock.setSoTimeout(0);
			int handle = nextHandle.getAndIncrement();
			sessions.put(handle, c);
			c.start(handle);
			return handle;
		} catch (java.net.SocketTimeoutException e) {
			close(sock);
			return ERROR_PPPP_TIME_OUT;
		} catch (IOException | RuntimeException e) {
			close(sock);
			return ERROR_PPPP_DEVICE_NOT_ONLINE;
		}
	}

	public static int PPPP_Check(int handle, st_PPPP_Session session) {
		Conn c = sessions.get(handle);
		if (c == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		synchronized (c.fifos) {
			return c.remoteClosed ? ERROR_PPPP_SESSION_CLOSED_REMOTE : ERROR_PPPP_SUCCESSFUL;
		}
	}

	public static int PPPP_Close(int handle) {
		Conn c = sessions.remove(handle);
		if (c == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		synchronized (c.fifos) {
			c.closedLocally = true;
			c.fifos.notifyAll();
		}
		close(c.sock);
		return ERROR_PPPP_SUCCESSFUL;
	}

	/**
	 * Reads up to min(size[0], buf.length) bytes of the channel's stream into buf, waiting up to timeoutMs for all of
	 * them; size[0] gets the count read. Returns 0 when complete, -3 on timeout (partial count in size[0]).
	 */
	public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		Conn c = sessions.get(handle);
		if (c == null) {
			size[0] = 0;
			sleep(timeoutMs);
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		int want = Math.min(size[0], buf.length);
		long deadline = System.currentTimeMillis() + timeoutMs;
		synchronized (c.fifos) {
			Fifo f = c.fifo(channel);
			int ret = ERROR_PPPP_SUCCESSFUL;
			while (f.size() < want) {
				long left = deadline - System.currentTimeMillis();
				if (c.closedLocally) {
					size[0] = 0;
					return ERROR_PPPP_SESSION_CLOSED_CALLED;
				} else if (c.remoteClosed) {
					ret = ERROR_PPPP_SESSION_CLOSED_REMOTE;
					break;
				} else if (left <= 0) {
					ret = ERROR_PPPP_TIME_OUT;
					break;
				}
				try {
					c.fifos.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					ret = ERROR_PPPP_TIME_OUT;
					break;
				}
			}
			size[0] = f.take(buf, Math.max(want, 0));
			return ret;
		}
	}

	/** Sends len bytes of buf on the channel as one frame; returns len. */
	public static int PPPP_Write(int handle, byte channel, byte[] buf, int len) {
		Conn c = sessions.get(handle);
		if (c == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		synchronized (c.fifos) {
			if (c.remoteClosed) {
				return ERROR_PPPP_SESSION_CLOSED_REMOTE;
			}
		}
		try {
			c.write(channel & 0xFF, buf, 0, len);
			return len;
		} catch (IOException e) {
			synchronized (c.fifos) {
				return c.closedLocally ? ERROR_PPPP_SESSION_CLOSED_CALLED : ERROR_PPPP_SESSION_CLOSED_REMOTE;
			}
		}
	}

	/** Writes go out at once, so nothing waits to be sent; readSize gets the bytes waiting in the channel's FIFO. */
	public static int PPPP_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
		Conn c = sessions.get(handle);
		if (c == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		synchronized (c.fifos) {
			if (writeSize != null) {
				writeSize[0] = 0;
			}
			if (readSize != null) {
				readSize[0] = c.fifo(channel).size();
			}
			return c.remoteClosed ? ERROR_PPPP_SESSION_CLOSED_REMOTE : ERROR_PPPP_SUCCESSFUL;
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(Math.max(ms, 0));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void close(Socket sock) {
		try {
			sock.close();
		} catch (IOException ignored) {
		}
	}

	/** One session: the socket, and a reader thread that sorts incoming frames into per-channel FIFOs. */
	private static final class Conn {
		final Socket sock;
		final DataInputStream in;
		final OutputStream out;
		final Map<Integer, Fifo> fifos = new HashMap<>();
		boolean remoteClosed;
		boolean closedLocally;

		Conn(Socket sock) throws IOException {
			this.sock = sock;
			in = new DataInputStream(sock.getInputStream());
			out = sock.getOutputStream();
		}

		Fifo fifo(int channel) {
			return fifos.computeIfAbsent(channel & 0xFF, k -> new Fifo());
		}

		void write(int channel, byte[] buf, int off, int len) throws IOException {
			byte[] frame = new byte[5 + len];
			frame[0] = (byte) channel;
			for (int i = 0; i < 4; i++) {
				frame[1 + i] = (byte) (len >>> (8 * i));
			}
			System.arraycopy(buf, off, frame, 5, len);
			synchronized (out) {
				out.write(frame);
				out.flush();
			}
		}

		void start(int handle) {
			Thread t = new Thread(() -> {
				try {
					while (true) {
						int ch = in.readUnsignedByte();
						byte[] data = new byte[Integer.reverseBytes(in.readInt())];
						in.readFully(data);
						synchronized (fifos) {
							fifo(ch).put(data);
							fifos.notifyAll();
						}
					}
				} catch (IOException e) {
					synchronized (fifos) {
						remoteClosed = true;
						fifos.notifyAll();
					}
				}
			}, "PPPP-read-" + handle);
			t.setDaemon(true);
			t.start();
		}
	}

	/** Growable byte FIFO (callers synchronize). */
	private static final class Fifo {
		private byte[] buf = new byte[4096];
		private int start, end;

		int size() {
			return end - start;
		}

		void put(byte[] data) {
			if (end + data.length > buf.length) {
				byte[] nb = buf.length - size() >= data.length ? buf : new byte[Math.max(buf.length * 2, size() + data.length)];
				System.arraycopy(buf, start, nb, 0, size());
				end -= start;
				start = 0;
				buf = nb;
			}
			System.arraycopy(data, 0, buf, end, data.length);
			end += data.length;
		}

		int take(byte[] dst, int max) {
			int n = Math.min(max, size());
			System.arraycopy(buf, start, dst, 0, n);
			start += n;
			return n;
		}
	}
}
