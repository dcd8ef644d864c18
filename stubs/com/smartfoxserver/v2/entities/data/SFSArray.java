// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// a list of typed values; getters cast the stored value as the real API does. contains() compares the
// unwrapped values. Binary form: see SFSFrames.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SFSArray implements ISFSArray {
	private final List<SFSDataWrapper> dataHolder = new ArrayList<SFSDataWrapper>();

	public static SFSArray newFromBinaryData(byte[] bytes) {
		return SFSDataCodec.decodeArray(bytes);
	}

	public int size() {
		return dataHolder.size();
	}

	/**
	 * Compares each stored value with equals, so a nested SFSObject or SFSArray matches only the
	 * same instance, and a null argument matches a stored null; the real SFSArray rejects an
	 * ISFSArray or ISFSObject argument with UnsupportedOperationException.
	 */
	public boolean contains(Object obj) {
		for (SFSDataWrapper wrapper : dataHolder) {
			Object value = wrapper.getObject();
			if (value == null ? obj == null : value.equals(obj)) {
				return true;
			}
		}
		return false;
	}

	public SFSDataWrapper get(int index) {
		return dataHolder.get(index);
	}

	public void add(SFSDataWrapper wrapper) {
		dataHolder.add(wrapper);
	}

	public Integer getInt(int index) {
		return (Integer) dataHolder.get(index).getObject();
	}

	public String getUtfString(int index) {
		return (String) dataHolder.get(index).getObject();
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> getIntArray(int index) {
		return (Collection<Integer>) dataHolder.get(index).getObject();
	}

	public ISFSArray getSFSArray(int index) {
		return (ISFSArray) dataHolder.get(index).getObject();
	}

	public ISFSObject getSFSObject(int index) {
		return (ISFSObject) dataHolder.get(index).getObject();
	}

	public void addBool(boolean value) {
		add(new SFSDataWrapper(SFSDataType.BOOL, value));
	}

	public void addInt(int value) {
		add(new SFSDataWrapper(SFSDataType.INT, value));
	}

	public void addLong(long value) {
		add(new SFSDataWrapper(SFSDataType.LONG, value));
	}

	public void addDouble(double value) {
		add(new SFSDataWrapper(SFSDataType.DOUBLE, value));
	}

	public void addUtfString(String value) {
		add(new SFSDataWrapper(SFSDataType.UTF_STRING, value));
	}

	public void addIntArray(Collection<Integer> value) {
		add(new SFSDataWrapper(SFSDataType.INT_ARRAY, value));
	}

	public void addSFSArray(ISFSArray value) {
		add(new SFSDataWrapper(SFSDataType.SFS_ARRAY, value));
	}

	public void addSFSObject(ISFSObject value) {
		add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
	}

	public byte[] toBinary() {
		return SFSDataCodec.encode(this);
	}
}
