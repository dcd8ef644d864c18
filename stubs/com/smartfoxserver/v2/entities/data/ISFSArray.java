// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// a list of typed values; getters return the stored boxed value, nested values are SFSObject/SFSArray instances.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

public interface ISFSArray {
	int size();

	boolean contains(Object obj);

	SFSDataWrapper get(int index);

	void add(SFSDataWrapper wrapper);

	Integer getInt(int index);

	String getUtfString(int index);

	Collection<Integer> getIntArray(int index);

	ISFSArray getSFSArray(int index);

	ISFSObject getSFSObject(int index);

	void addBool(boolean value);

	void addInt(int value);

	void addLong(long value);

	void addDouble(double value);

	void addUtfString(String value);

	void addIntArray(Collection<Integer> value);

	void addSFSArray(ISFSArray value);

	void addSFSObject(ISFSObject value);

	byte[] toBinary();
}
