package com.lorvorix.empire.main;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * A second player for the jobs between players: logged in to the server stand-in on a
 * connection of its own (as a new device); it sends commands as its client would.
 */
public class SecondPlayer {

	public final String nickname;
	public final int x;
	public final int y;
	private final SmartFox sfs;
	private final BlockingQueue<Object[]> replies;

	private SecondPlayer(SmartFox sfs, BlockingQueue<Object[]> replies, ISFSObject city) {
		this.sfs = sfs;
		this.replies = replies;
		nickname = city.getSFSObject("gold").getUtfString("nickname");
		x = city.getSFSObject("resource").getInt("x");
		y = city.getSFSObject("resource").getInt("y");
	}

	public static SecondPlayer join() throws Exception {
		final SmartFox sfs = new SmartFox();
		final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
		sfs.addEventListener(SFSEvent.CONNECTION, event -> {
			ISFSObject params = new SFSObject();
			params.putUtfString("uuid", "second-player");
			sfs.send(new LoginRequest("", "", "empire", params));
		});
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, event -> replies.offer(new Object[] {
				event.getArguments().get("cmd"), event.getArguments().get("params") }));
		sfs.connect("localhost", Integer.parseInt(System.getProperty("empire.server.port")));
		return new SecondPlayer(sfs, replies, next(replies, "es"));
	}

	/** Sends a command and gives its reply ("e" + command). */
	public ISFSObject request(String cmd, ISFSObject params) throws Exception {
		sfs.send(new ExtensionRequest(cmd, params));
		return next(replies, "e" + cmd);
	}

	/** Says a line in the world chat. */
	public void say(String line) throws Exception {
		ISFSObject params = new SFSObject();
		params.putUtfString("m", line);
		request("wc", params);
	}

	private static ISFSObject next(BlockingQueue<Object[]> replies, String cmd) throws InterruptedException {
		for (Object[] r = replies.poll(10, TimeUnit.SECONDS); r != null; r = replies.poll(10, TimeUnit.SECONDS)) {
			if (cmd.equals(r[0])) {
				return (ISFSObject) r[1];
			}
		}
		throw new AssertionError("second player: no " + cmd);
	}
}
