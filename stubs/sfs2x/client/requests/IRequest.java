// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// a request handed to SmartFox.send; its message content is the SFSObject written to the server (see SFSFrames).
package sfs2x.client.requests;

public interface IRequest {
	Message getMessage();
}
