// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// one typed value of an SFSObject/SFSArray (GameDataLogic reads getObject(), AllianceBattleReport copies wrappers).
package com.smartfoxserver.v2.entities.data;

public class SFSDataWrapper {
	private final SFSDataType typeId;
	private final Object object;

	public SFSDataWrapper(SFSDataType typeId, Object object) {
		this.typeId = typeId;
		this.object = object;
	}

	public SFSDataType getTypeId() {
		return typeId;
	}

	public Object getObject() {
		return object;
	}
}
