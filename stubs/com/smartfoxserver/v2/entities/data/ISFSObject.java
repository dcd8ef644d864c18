// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// a map of typed values; getters return the stored boxed value (null for a missing key), nested values
// are SFSObject/SFSArray instances.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public interface ISFSObject {
	boolean containsKey(String key);

	int size();

	Set<String> getKeys();

	Iterator<Map.Entry<String, SFSDataWrapper>> iterator();

	SFSDataWrapper get(String key);

	void put(String key, SFSDataWrapper wrapper);

	Boolean getBool(String key);

	Byte getByte(String key);

	Short getShort(String key);

	Integer getInt(String key);

	Long getLong(String key);

	Float getFloat(String key);

	Double getDouble(String key);

	String getUtfString(String key);

	Collection<Integer> getIntArray(String key);

	ISFSArray getSFSArray(String key);

	ISFSObject getSFSObject(String key);

	void putBool(String key, boolean value);

	void putByte(String key, byte value);

	void putShort(String key, short value);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putFloat(String key, float value);

	void putDouble(String key, double value);

	void putUtfString(String key, String value);

	void putIntArray(String key, Collection<Integer> value);

	void putSFSArray(String key, ISFSArray value);

	void putSFSObject(String key, ISFSObject value);

	String getDump();

	byte[] toBinary();
}
