// Replacement for the SmartFoxServer 2X client API, written for this project from its callers
// (EmpireSFSClient extends it, SFSController drives it): one TCP connection to host:port carrying SFSObject
// messages framed by SFSFrames. connect() runs on its own thread, which then reads the server's messages and
// fires the events (connection, login, loginError, logout, extensionResponse, connectionLost) through
// dispatchEvent on that thread. send() queues the request for a writer thread. disconnect() closes quietly.
package sfs2x.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSFrames;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.BitSwarmClient;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ConfigData;

/**
 * The instance lock guards connection, isConnecting and attempt, and each connect() takes a new
 * attempt number, so a reader thread whose attempt was superseded by disconnect() or a later
 * connect() drops its socket without firing any event.
 */
public class SmartFox {
	private static final int CONNECT_TIMEOUT = 10000;

	private final boolean debug;
	private final ConfigData config = new ConfigData();
	private final BitSwarmClient socketEngine = new BitSwarmClient();
	private final EventDispatcher dispatcher = new EventDispatcher();
	/** True while a connect() attempt runs; SFSController resets it by reflection. */
	private boolean isConnecting;
	/** The open connection, or null. */
	private Connection connection;
	/** Counts connect()/disconnect() calls, so that an abandoned attempt ends without effect. */
	private int attempt;
	private Object mySelf;

	public SmartFox() {
		this(false);
	}

	public SmartFox(boolean debug) {
		this.debug = debug;
	}

	public ConfigData getConfig() {
		return config;
	}

	public BitSwarmClient getSocketEngine() {
		return socketEngine;
	}

	public void setMySelf(Object user) {
		mySelf = user;
	}

	public synchronized boolean isConnected() {
		return connection != null;
	}

	public synchronized boolean isConnecting() {
		return isConnecting;
	}

	public void addEventListener(String eventType, IEventListener listener) {
		dispatcher.addEventListener(eventType, listener);
	}

	public void removeEventListener(String eventType, IEventListener listener) {
		dispatcher.removeEventListener(eventType, listener);
	}

	/** Every event of this client passes here. */
	public void dispatchEvent(BaseEvent event) {
		dispatcher.dispatchEvent(event);
	}

	public void connect(final String host, final int port) {
		final int id;
		synchronized (this) {
			if (connection != null || isConnecting) {
				log("connect ignored: already connected or connecting");
				return;
			}
			isConnecting = true;
			id = ++attempt;
		}
		Thread reader = new Thread(new Runnable() {
			public void run() {
				runConnection(id, host, port);
			}
		}, "SmartFox-reader");
		reader.setDaemon(true);
		reader.start();
	}

	public void send(IRequest request) {
		Connection c;
		synchronized (this) {
			c = connection;
		}
		if (c == null) {
			log("send ignored: not connected");
			return;
		}
		ISFSObject msg = request.getMessage().getContent();
		log("send " + msg.getUtfString("a") + " " + msg.getUtfString("c"));
		c.queue.offer(msg);
	}

	/**
	 * Unlike the SmartFoxServer 2X client, which reports a manual disconnect as connectionLost
	 * with reason "manual", this stub fires no event here: connection is cleared first, so the
	 * reader thread finds it is no longer current and stays silent.
	 */
	public void disconnect() {
		Connection c;
		synchronized (this) {
			c = connection;
			connection = null;
			isConnecting = false;
			attempt++;
		}
		if (c != null) {
			c.close();
		}
	}

	private void runConnection(int id, String host, int port) {
		Socket socket = new Socket();
		Connection c;
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			c = new Connection(socket);
		} catch (IOException e) {
			log("connect failed: " + e);
			closeQuietly(socket);
			synchronized (this) {
				if (id != attempt) {
					return;
				}
				isConnecting = false;
			}
			fire(SFSEvent.CONNECTION, "success", Boolean.FALSE);
			return;
		}
		synchronized (this) {
			if (id != attempt) {
				c.close();
				return;
			}
			connection = c;
			isConnecting = false;
		}
		c.writer.start();
		fire(SFSEvent.CONNECTION, "success", Boolean.TRUE);
		try {
			SFSObject msg;
			while ((msg = SFSFrames.read(c.in)) != null) {
				handleMessage(msg);
			}
		} catch (IOException e) {
			log("read failed: " + e);
		}
		boolean lost;
		synchronized (this) {
			lost = connection == c;
			if (lost) {
				connection = null;
			}
		}
		c.close();
		if (lost) {
			socketEngine.getSocket().dispatchEvent(new BaseEvent("OnDisconnect", null));
			// Every loss gets reason "unknown" in this stub, whereas the library client tells
			// apart reasons such as idle, kick and ban.
			fire(SFSEvent.CONNECTION_LOST, "reason", "unknown");
		}
	}

	private void handleMessage(SFSObject msg) {
		String action = msg.getUtfString("a");
		log("received " + action + " " + msg.getUtfString("c"));
		if ("login".equals(action)) {
			fire(SFSEvent.LOGIN, "data", params(msg));
		} else if ("loginError".equals(action)) {
			Map<String, Object> args = new HashMap<String, Object>();
			if (msg.containsKey("ec")) {
				args.put("errorCode", msg.getShort("ec"));
			}
			args.put("errorMessage", msg.getUtfString("em"));
			dispatchEvent(new SFSEvent(SFSEvent.LOGIN_ERROR, args));
		} else if ("logout".equals(action)) {
			fire(SFSEvent.LOGOUT, null, null);
		} else if ("ext".equals(action)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("cmd", msg.getUtfString("c"));
			args.put("params", params(msg));
			dispatchEvent(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, args));
		}
	}

	private static SFSObject params(SFSObject msg) {
		SFSObject p = (SFSObject) msg.getSFSObject("p");
		return p != null ? p : new SFSObject();
	}

	private void fire(String type, String key, Object value) {
		Map<String, Object> args = new HashMap<String, Object>();
		if (key != null) {
			args.put(key, value);
		}
		dispatchEvent(new SFSEvent(type, args));
	}

	private void log(String text) {
		if (debug) {
			System.out.println("SmartFox: " + text);
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** One open socket with its writer thread; the reader is the thread that opened it. */
	private class Connection {
		private final ISFSObject stop = new SFSObject();
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		final BlockingQueue<ISFSObject> queue = new LinkedBlockingQueue<ISFSObject>();
		final Thread writer;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			writer = new Thread(new Runnable() {
				public void run() {
					writeLoop();
				}
			}, "SmartFox-writer");
			writer.setDaemon(true);
		}

		void writeLoop() {
			try {
				ISFSObject msg;
				while ((msg = queue.take()) != stop) {
					SFSFrames.write(out, msg);
				}
			} catch (IOException e) {
				log("write failed: " + e);
				closeQuietly(socket);
			} catch (InterruptedException e) {
				// ends the writer
			}
		}

		void close() {
			queue.offer(stop);
			closeQuietly(socket);
		}
	}
}
