// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// the value types an SFSObject/SFSArray holds; the id is the type byte of the wire encoding (SFSFrames).
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
	NULL, BOOL, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, UTF_STRING,
	BOOL_ARRAY, BYTE_ARRAY, SHORT_ARRAY, INT_ARRAY, LONG_ARRAY, FLOAT_ARRAY, DOUBLE_ARRAY, UTF_STRING_ARRAY,
	SFS_ARRAY, SFS_OBJECT;

	public int getTypeID() {
		return ordinal();
	}

	public static SFSDataType fromTypeId(int id) {
		SFSDataType[] all = values();
		if (id < 0 || id >= all.length) {
			throw new IllegalArgumentException("Unknown SFSDataType id: " + id);
		}
		return all[id];
	}
}
