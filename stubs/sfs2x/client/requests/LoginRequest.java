// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// logs into a zone: {"a":"login","un":user,"pw":password,"zn":zone,"p":params}.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest extends BaseRequest {
	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		super("login");
		ISFSObject content = getMessage().getContent();
		content.putUtfString("un", userName);
		content.putUtfString("pw", password);
		content.putUtfString("zn", zoneName);
		content.putSFSObject("p", params != null ? params : new SFSObject());
	}
}
