/*
 * Runs the game's SmartFox client against a one-connection ServerSocket on the loopback address,
 * while the test plays the server by reading and writing frames with SFSFrames. Client events of
 * the watched types land in one blocking queue, and next takes them in arrival order. next fails
 * when the type differs or when nothing comes within five seconds. setUp must connect and take the
 * connection event before each test; tearDown disconnects the client, then closes the accepted
 * socket and the server.
 */
package com.lorvorix.empire.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSFrames;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/** The game's SmartFox client (EmpireSFSClient on the replacement) against a server played by the test over SFSFrames on localhost. */
public class EmpireSFSClientTest {
	/**
	 * All registered listeners feed this FIFO queue, so each test asserts events in the order the
	 * client fires them.
	 */
	private final BlockingQueue<BaseEvent> events = new LinkedBlockingQueue<BaseEvent>();
	private final IEventListener recorder = new IEventListener() {
		public void dispatch(BaseEvent event) {
			events.add(event);
		}
	};
	private ServerSocket server;
	private Socket peer;
	private DataInputStream in;
	private DataOutputStream out;
	private SmartFox client;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port. A backlog of 1 is enough for the single client.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new EmpireSFSClient();
		for (String type : Arrays.asList("connection", "connectionLost", "login", SFSEvent.EXTENSION_RESPONSE)) {
			// Each type is registered twice with the same listener. logsIn's final check, that no
			// further event arrives, shows that one login reply gives one event despite the
			// duplicate.
			client.addEventListener(type, recorder);
			client.addEventListener(type, recorder);
		}
		// Also records the socket's own OnDisconnect, so seesConnectionLostWhenServerCloses can
		// check that it comes before the client's connectionLost.
		client.getSocketEngine().getSocket().addEventListener("OnDisconnect", recorder);
		client.connect("localhost", server.getLocalPort());
		// accept blocks until the client's connect reaches the server, which is why connect is
		// called first.
		peer = server.accept();
		in = new DataInputStream(new BufferedInputStream(peer.getInputStream()));
		out = new DataOutputStream(peer.getOutputStream());
		assertEquals(Boolean.TRUE, next("connection").getArguments().get("success"));
		assertTrue(client.isConnected());
	}

	@After
	public void tearDown() throws Exception {
		client.disconnect();
		peer.close();
		server.close();
	}

	private BaseEvent next(String type) throws InterruptedException {
		// Waits up to 5 s for an event. A missing event fails with a message naming the type that
		// was expected.
		BaseEvent event = events.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event " + type, event);
		assertEquals(type, event.getType());
		return event;
	}

	@Test
	public void logsIn() throws Exception {
		ISFSObject params = new SFSObject();
		params.putInt("v", 3);
		// The login's user, password, zone and params must arrive in one frame under the keys a,
		// un, pw, zn and p.
		client.send(new LoginRequest("user", "pw", "zone", params));

		SFSObject request = SFSFrames.read(in);
		assertEquals("login", request.getUtfString("a"));
		assertEquals("user", request.getUtfString("un"));
		assertEquals("pw", request.getUtfString("pw"));
		assertEquals("zone", request.getUtfString("zn"));
		assertEquals(Integer.valueOf(3), request.getSFSObject("p").getInt("v"));

		SFSObject reply = new SFSObject();
		reply.putUtfString("a", "login");
		reply.putSFSObject("p", new SFSObject());
		// A reply with the same "a" action and an empty params object is enough for the client to
		// raise its login event.
		SFSFrames.write(out, reply);
		next("login");
		// No second event may arrive within 200 ms, so one reply is dispatched once.
		assertNull(events.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void extensionReplyKeepsValueTypes() throws Exception {
		ISFSObject params = new SFSObject();
		params.putIntArray("levels", Arrays.asList(1, 2));
		client.send(new ExtensionRequest("gdd", params));
		client.send(new ExtensionRequest("gwc", null));

		SFSObject request = SFSFrames.read(in);
		assertEquals("ext", request.getUtfString("a"));
		assertEquals("gdd", request.getUtfString("c"));
		assertEquals(Arrays.asList(1, 2), request.getSFSObject("p").getIntArray("levels"));
		request = SFSFrames.read(in);
		assertEquals("gwc", request.getUtfString("c"));
		assertEquals(0, request.getSFSObject("p").size());

		// The reply covers an int, a double, a long past 32 bits (1L << 40 = 1099511627776), a
		// string, a nested object, a mixed array and an int array, so each value's type can be
		// checked after decoding.
		SFSObject data = new SFSObject();
		data.putInt("i", 7);
		data.putDouble("d", 1.5);
		data.putLong("l", 1L << 40);
		data.putUtfString("s", "text");
		SFSObject nested = new SFSObject();
		nested.putBool("b", true);
		data.putSFSObject("o", nested);
		SFSArray list = new SFSArray();
		list.addInt(4);
		list.addSFSObject(nested);
		data.putSFSArray("arr", list);
		data.putIntArray("ia", Arrays.asList(5, 6));
		SFSObject reply = new SFSObject();
		reply.putUtfString("a", "ext");
		reply.putUtfString("c", "egdd");
		reply.putSFSObject("p", data);
		SFSFrames.write(out, reply);

		BaseEvent event = next(SFSEvent.EXTENSION_RESPONSE);
		// The extension event carries the frame's "c" as cmd and its "p" object as params.
		assertEquals("egdd", event.getArguments().get("cmd"));
		SFSObject got = (SFSObject) event.getArguments().get("params");
		assertEquals(Integer.valueOf(7), got.getInt("i"));
		assertEquals(Double.valueOf(1.5), got.getDouble("d"));
		assertEquals(Long.valueOf(1L << 40), got.getLong("l"));
		assertEquals("text", got.getUtfString("s"));
		assertEquals(Boolean.TRUE, ((SFSObject) got.getSFSObject("o")).getBool("b"));
		SFSArray gotList = (SFSArray) got.getSFSArray("arr");
		assertEquals(Integer.valueOf(4), gotList.getInt(0));
		assertEquals(Boolean.TRUE, ((SFSObject) gotList.getSFSObject(1)).getBool("b"));
		assertEquals(Arrays.asList(5, 6), got.getIntArray("ia"));
		// A key that is absent reads as null, not as zero.
		assertNull(got.getInt("missing"));
	}

	@Test
	public void seesConnectionLostWhenServerCloses() throws Exception {
		// Closes the server side's socket. The socket's OnDisconnect must come first, then the
		// client's connectionLost, after which the client reports that it is not connected.
		peer.close();
		next("OnDisconnect");
		next("connectionLost");
		assertFalse(client.isConnected());
	}
}
