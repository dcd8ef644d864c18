// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// a map of typed values kept in insertion order; getters cast the stored value as the real API does
// (a value of another type throws ClassCastException). Binary form: see SFSFrames.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {
	/**
	 * A LinkedHashMap, unlike the ConcurrentHashMap behind the real SFSObject: keys keep insertion
	 * order here, but the map is not built for use from several threads at once, so one object
	 * must not be filled and read concurrently.
	 */
	private final Map<String, SFSDataWrapper> dataHolder = new LinkedHashMap<String, SFSDataWrapper>();

	public static SFSObject newFromBinaryData(byte[] bytes) {
		return SFSDataCodec.decodeObject(bytes);
	}

	private Object value(String key) {
		SFSDataWrapper wrapper = dataHolder.get(key);
		return wrapper == null ? null : wrapper.getObject();
	}

	public boolean containsKey(String key) {
		return dataHolder.containsKey(key);
	}

	public int size() {
		return dataHolder.size();
	}

	public Set<String> getKeys() {
		return dataHolder.keySet();
	}

	public Iterator<Map.Entry<String, SFSDataWrapper>> iterator() {
		return dataHolder.entrySet().iterator();
	}

	public SFSDataWrapper get(String key) {
		return dataHolder.get(key);
	}

	public void put(String key, SFSDataWrapper wrapper) {
		dataHolder.put(key, wrapper);
	}

	public Boolean getBool(String key) {
		return (Boolean) value(key);
	}

	public Byte getByte(String key) {
		return (Byte) value(key);
	}

	public Short getShort(String key) {
		return (Short) value(key);
	}

	public Integer getInt(String key) {
		return (Integer) value(key);
	}

	public Long getLong(String key) {
		return (Long) value(key);
	}

	public Float getFloat(String key) {
		return (Float) value(key);
	}

	public Double getDouble(String key) {
		return (Double) value(key);
	}

	public String getUtfString(String key) {
		return (String) value(key);
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> getIntArray(String key) {
		return (Collection<Integer>) value(key);
	}

	public ISFSArray getSFSArray(String key) {
		return (ISFSArray) value(key);
	}

	public ISFSObject getSFSObject(String key) {
		return (ISFSObject) value(key);
	}

	public void putBool(String key, boolean value) {
		put(key, new SFSDataWrapper(SFSDataType.BOOL, value));
	}

	public void putByte(String key, byte value) {
		put(key, new SFSDataWrapper(SFSDataType.BYTE, value));
	}

	public void putShort(String key, short value) {
		put(key, new SFSDataWrapper(SFSDataType.SHORT, value));
	}

	public void putInt(String key, int value) {
		put(key, new SFSDataWrapper(SFSDataType.INT, value));
	}

	public void putLong(String key, long value) {
		put(key, new SFSDataWrapper(SFSDataType.LONG, value));
	}

	public void putFloat(String key, float value) {
		put(key, new SFSDataWrapper(SFSDataType.FLOAT, value));
	}

	public void putDouble(String key, double value) {
		put(key, new SFSDataWrapper(SFSDataType.DOUBLE, value));
	}

	public void putUtfString(String key, String value) {
		put(key, new SFSDataWrapper(SFSDataType.UTF_STRING, value));
	}

	public void putIntArray(String key, Collection<Integer> value) {
		put(key, new SFSDataWrapper(SFSDataType.INT_ARRAY, value));
	}

	public void putSFSArray(String key, ISFSArray value) {
		put(key, new SFSDataWrapper(SFSDataType.SFS_ARRAY, value));
	}

	public void putSFSObject(String key, ISFSObject value) {
		put(key, new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
	}

	public String getDump() {
		StringBuilder sb = new StringBuilder();
		SFSDataCodec.dumpObject(this, sb, 0);
		return sb.toString();
	}

	public byte[] toBinary() {
		return SFSDataCodec.encode(this);
	}
}
