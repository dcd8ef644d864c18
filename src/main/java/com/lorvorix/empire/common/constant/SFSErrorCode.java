package com.lorvorix.empire.common.constant;

/**
 * SmartFoxServer 2X login error codes the client reacts to; getId() is the code carried by the
 * loginError event ("errorCode", a Short).
 */
public enum SFSErrorCode {

	LOGIN_BAD_ZONENAME((short) 1),
	LOGIN_BANNED_USER((short) 4);

	private final short id;

	SFSErrorCode(short id) {
		this.id = id;
	}

	public short getId() {
		return id;
	}
}
