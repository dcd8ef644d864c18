// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// the socket engine returned by SmartFox.getSocketEngine(). Its socket object (the same for the client's
// whole life) takes "OnError"/"OnDisconnect" listeners. Only a TCP socket is used, so forceBlueBox changes nothing.
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public class BitSwarmClient {
	private final EventDispatcher socket = new EventDispatcher();

	public EventDispatcher getSocket() {
		return socket;
	}

	public void forceBlueBox(boolean value) throws SFSException {
	}
}
