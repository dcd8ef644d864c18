// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// logs out of the zone: {"a":"logout"}.
package sfs2x.client.requests;

public class LogoutRequest extends BaseRequest {
	public LogoutRequest() {
		super("logout");
	}
}
