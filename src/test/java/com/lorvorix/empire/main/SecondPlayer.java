package com.lorvorix.empire.main;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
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
	/** Its invitation code. */
	public final String code;
	private final int hero;
	private final SmartFox sfs;
	private final BlockingQueue<Object[]> replies;

	private SecondPlayer(SmartFox sfs, BlockingQueue<Object[]> replies, ISFSObject city) {
		this.sfs = sfs;
		this.replies = replies;
		nickname = city.getSFSObject("gold").getUtfString("nickname");
		x = city.getSFSObject("resource").getInt("x");
		y = city.getSFSObject("resource").getInt("y");
		code = city.getUtfString("invitation_code");
		hero = city.getSFSArray("heroes").size() > 0 ? city.getSFSArray("heroes").getSFSObject(0).getInt("id") : 0;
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

	/** Attacks the tile at x,y with its first hero (a march of type 150) and lets the march arrive. */
	public void attack(int x, int y) throws Exception {
		ISFSObject march = new SFSObject();
		SFSArray heroes = new SFSArray();
		heroes.addInt(hero);
		march.putSFSArray("a", heroes);
		march.putInt("d2", 600 * y + x + 1);
		march.putInt("type", 150);
		ISFSObject arrived = new SFSObject();
		arrived.putInt("i", request("st", march).getInt("i"));
		request("fp", arrived);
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
