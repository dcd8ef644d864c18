// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// the checked exception named in the listeners' throws clauses and caught around forceBlueBox.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	private static final long serialVersionUID = 1L;
}
