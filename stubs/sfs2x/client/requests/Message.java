// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// the message of a request; getContent() is the SFSObject sent on the wire (see SFSFrames).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class Message {
	private final ISFSObject content;

	public Message(ISFSObject content) {
		this.content = content;
	}

	public ISFSObject getContent() {
		return content;
	}
}
