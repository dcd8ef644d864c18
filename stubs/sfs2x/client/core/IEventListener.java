// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// the listener interface every *Logic class and SFSController implements.
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
	void dispatch(BaseEvent event) throws SFSException;
}
