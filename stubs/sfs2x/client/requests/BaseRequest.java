// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// common part of the requests: the message {"a": action, ...} (see SFSFrames).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public abstract class BaseRequest implements IRequest {
	private final Message message;

	protected BaseRequest(String action) {
		ISFSObject content = new SFSObject();
		content.putUtfString("a", action);
		message = new Message(content);
	}

	public Message getMessage() {
		return message;
	}
}
