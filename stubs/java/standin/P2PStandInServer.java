package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the P2P network's device side (what the PPPP/P2P servers and a device give the app):
 * a loopback TCP server that the PPPP_APIs replacement connects to, speaking the frames that class describes.
 * Device stand-ins register a handler per device ID and talk to the app over per-channel byte streams.
 */
public class P2PStandInServer {

	static final int HELLO_CHANNEL = 255;

	public interface DeviceHandler {
		void onSession(Session s) throws Exception;
	}

	private final ServerSocket listener;
	private final Map<String, DeviceHandler> handlers = new ConcurrentHashMap<>();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

	public P2PStandInServer() throws IOException {
		listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon("P2PStandIn-accept", this::acceptLoop);
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void register(String did, DeviceHandler handler) {
		handlers.put(did, handler);
	}

	public void pointAt(String did) {
		System.setProperty("pppp.device." + did, "127.0.0.1:" + getPort());
	}

	public void close() {
		try {
			listener.close();
		} catch (IOException ignored) {
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (!listener.isClosed()) {
			try {
				Socket sock = listener.accept();
				daemon("P2PStandIn-session", () -> serve(sock));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket sock) {
		Session s = null;
		try {
			s = new Session(sock);
			sessions.add(s);
			// hello: the DID on channel 255, answered with 0 or a negative PPPP error code
			int ch = s.in.readUnsignedByte();
			byte[] hello = new byte[Integer.reverseBytes(s.in.readInt())];
			s.in.readFully(hello);
			String did = new String(hello, StandardCharsets.US_ASCII);
			DeviceHandler h = ch == HELLO_CHANNEL ? handlers.get(did) : null;
			if (h == null && ch == HELLO_CHANNEL) {
				h = handlers.get("*");
			}
			// not a hello: invalid ID (-4); nobody serving this DID: device not online (-6)
			s.write(HELLO_CHANNEL, new byte[] { (byte) (ch != HELLO_CHANNEL ? -4 : h == null ? -6 : 0) });
			if (h == null) {
				return;
			}
			s.did = did;
			s.startReader();
			h.onSession(s);
		} catch (Exception e) {
			// session ends
		} finally {
			if (s != null) {
				s.close();
				sessions.remove(s);
			} else {
				try {
					sock.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static final class Session {
		private final Socket sock;
		private final DataInputStream in;
		private final OutputStream out;
		private final Map<Integer, Fifo> fifos = new HashMap<>();
		private volatile String did;
		private boolean eof;
		private volatile boolean closed;

		Session(Socket sock) throws IOException {
			this.sock = sock;
			sock.setTcpNoDelay(true);
			in = new DataInputStream(sock.getInputStream());
			out = sock.getOutputStream();
		}

		public String getDid() {
			return did;
		}

		/** Exactly n bytes of the channel's stream, or null on timeout; EOFException once the client closed. */
		public byte[] read(int channel, int n, int timeoutMs) throws IOException {
			long deadline = System.currentTimeMillis() + timeoutMs;
			synchronized (fifos) {
				Fifo f = fifo(channel);
				while (f.size() < n) {
					if (eof || closed) {
						throw new EOFException("session closed");
					}
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						return null;
					}
					try {
						fifos.wait(left);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new IOException(e);
					}
				}
				byte[] b = new byte[n];
				f.take(b, n);
				return b;
			}
		}

		/** One frame on the channel. */
		public void write(int channel, byte[] data) throws IOException {
			byte[] frame = new byte[5 + data.length];
			frame[0] = (byte) channel;
			for (int i = 0; i < 4; i++) {
				frame[1 + i] = (byte) (data.length >>> (8 * i));
			}
			System.arraycopy(data, 0, frame, 5, data.length);
			synchronized (out) {
				out.write(frame);
				out.flush();
			}
		}

		public boolean isOpen() {
			synchronized (fifos) {
				return !eof && !closed;
			}
		}

		public void close() {
			closed = true;
			try {
				sock.close();
			} catch (IOException ignored) {
			}
			synchronized (fifos) {
				fifos.notifyAll();
			}
		}

		private Fifo fifo(int channel) {
			return fifos.computeIfAbsent(channel & 0xFF, k -> new Fifo());
		}

		private void startReader() {
			daemon("P2PStandIn-read-" + did, () -> {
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
						eof = true;
						fifos.notifyAll();
					}
				}
			});
		}
	}

	/** Growable byte FIFO (callers synchronize). */
	private static final class Fifo {
		private byte[] buf = new byte[1024];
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

		void take(byte[] dst, int n) {
			System.arraycopy(buf, start, dst, 0, n);
			start += n;
		}
	}
}
