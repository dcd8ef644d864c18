// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// a command for the server extension: {"a":"ext","c":cmd,"p":params}; null params are sent as an empty object.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest extends BaseRequest {
	public ExtensionRequest(String extCmd, ISFSObject params) {
		super("ext");
		ISFSObject content = getMessage().getContent();
		content.putUtfString("c", extCmd);
		content.putSFSObject("p", params != null ? params : new SFSObject());
	}
}
