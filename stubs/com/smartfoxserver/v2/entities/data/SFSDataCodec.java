// Replacement for the SmartFoxServer 2X client API, written for this project: the binary encoding of
// SFSObject/SFSArray (format described in SFSFrames) and the text dump used for logging.
package com.smartfoxserver.v2.entities.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SFSDataCodec {
	private SFSDataCodec() {
	}

	/**
	 * Writes this project's own layout, not the real serializer's. The real one starts an object
	 * or array with its type byte and writes counts and string lengths as 16-bit values. Here
	 * nothing comes before the 32-bit count, and string values carry a 32-bit length, so bytes
	 * made by one side cannot be read by the other.
	 */
	static byte[] encode(Object objectOrArray) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			if (objectOrArray instanceof ISFSObject) {
				writeObject(out, (ISFSObject) objectOrArray);
			} else {
				writeArray(out, (ISFSArray) objectOrArray);
			}
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	static SFSObject decodeObject(byte[] data) {
		try {
			return readObject(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad SFSObject binary data", e);
		}
	}

	static SFSArray decodeArray(byte[] data) {
		try {
			return readArray(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad SFSArray binary data", e);
		}
	}

	private static void writeObject(DataOutputStream out, ISFSObject obj) throws IOException {
		out.writeInt(obj.size());
		Iterator<Map.Entry<String, SFSDataWrapper>> it = obj.iterator();
		while (it.hasNext()) {
			Map.Entry<String, SFSDataWrapper> entry = it.next();
			out.writeUTF(entry.getKey());
			writeValue(out, entry.getValue());
		}
	}

	private static void writeArray(DataOutputStream out, ISFSArray arr) throws IOException {
		int size = arr.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			writeValue(out, arr.get(i));
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private static void writeValue(DataOutputStream out, SFSDataWrapper wrapper) throws IOException {
		Object v = wrapper == null ? null : wrapper.getObject();
		SFSDataType type = v == null ? SFSDataType.NULL : wrapper.getTypeId();
		out.writeByte(type.getTypeID());
		switch (type) {
		case NULL:
			break;
		case BOOL:
			out.writeBoolean((Boolean) v);
			break;
		case BYTE:
			out.writeByte((Byte) v);
			break;
		case SHORT:
			out.writeShort((Short) v);
			break;
		case INT:
			out.writeInt((Integer) v);
			break;
		case LONG:
			out.writeLong((Long) v);
			break;
		case FLOAT:
			out.writeFloat((Float) v);
			break;
		case DOUBLE:
			out.writeDouble((Double) v);
			break;
		case UTF_STRING:
			writeString(out, (String) v);
			break;
		case BYTE_ARRAY:
			byte[] b = (byte[]) v;
			out.writeInt(b.length);
			out.write(b);
			break;
		case SFS_ARRAY:
			writeArray(out, (ISFSArray) v);
			break;
		case SFS_OBJECT:
			writeObject(out, (ISFSObject) v);
			break;
		default:
			Collection<?> items = (Collection<?>) v;
			out.writeInt(items.size());
			for (Object item : items) {
				switch (type) {
				case BOOL_ARRAY:
					out.writeBoolean((Boolean) item);
					break;
				case SHORT_ARRAY:
					out.writeShort((Short) item);
					break;
				case INT_ARRAY:
					out.writeInt((Integer) item);
					break;
				case LONG_ARRAY:
					out.writeLong((Long) item);
					break;
				case FLOAT_ARRAY:
					out.writeFloat((Float) item);
					break;
				case DOUBLE_ARRAY:
					out.writeDouble((Double) item);
					break;
				default:
					writeString(out, (String) item);
					break;
				}
			}
			break;
		}
	}

	static SFSObject readObject(DataInputStream in) throws IOException {
		SFSObject obj = new SFSObject();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			obj.put(key, readValue(in));
		}
		return obj;
	}

	static SFSArray readArray(DataInputStream in) throws IOException {
		SFSArray arr = new SFSArray();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			arr.add(readValue(in));
		}
		return arr;
	}

	private static SFSDataWrapper readValue(DataInputStream in) throws IOException {
		SFSDataType type = SFSDataType.fromTypeId(in.readUnsignedByte());
		Object v;
		switch (type) {
		case NULL:
			v = null;
			break;
		case BOOL:
			v = in.readBoolean();
			break;
		case BYTE:
			v = in.readByte();
			break;
		case SHORT:
			v = in.readShort();
			break;
		case INT:
			v = in.readInt();
			break;
		case LONG:
			v = in.readLong();
			break;
		case FLOAT:
			v = in.readFloat();
			break;
		case DOUBLE:
			v = in.readDouble();
			break;
		case UTF_STRING:
			v = readString(in);
			break;
		case BYTE_ARRAY:
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			v = b;
			break;
		case SFS_ARRAY:
			v = readArray(in);
			break;
		case SFS_OBJECT:
			v = readObject(in);
			break;
		default:
			int count = in.readInt();
			List<Object> items = new ArrayList<Object>(count);
			for (int i = 0; i < count; i++) {
				switch (type) {
				case BOOL_ARRAY:
					items.add(in.readBoolean());
					break;
				case SHORT_ARRAY:
					items.add(in.readShort());
					break;
				case INT_ARRAY:
					items.add(in.readInt());
					break;
				case LONG_ARRAY:
					items.add(in.readLong());
					break;
				case FLOAT_ARRAY:
					items.add(in.readFloat());
					break;
				case DOUBLE_ARRAY:
					items.add(in.readDouble());
					break;
				default:
					items.add(readString(in));
					break;
				}
			}
			v = items;
			break;
		}
		return new SFSDataWrapper(type, v);
	}

	static void dumpObject(ISFSObject obj, StringBuilder sb, int depth) {
		Iterator<Map.Entry<String, SFSDataWrapper>> it = obj.iterator();
		while (it.hasNext()) {
			Map.Entry<String, SFSDataWrapper> entry = it.next();
			dumpValue(entry.getKey(), entry.getValue(), sb, depth);
		}
	}

	static void dumpArray(ISFSArray arr, StringBuilder sb, int depth) {
		for (int i = 0; i < arr.size(); i++) {
			dumpValue(String.valueOf(i), arr.get(i), sb, depth);
		}
	}

	private static void dumpValue(String key, SFSDataWrapper wrapper, StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append('\t');
		}
		Object v = wrapper.getObject();
		sb.append('(').append(wrapper.getTypeId().name().toLowerCase()).append(") ").append(key).append(": ");
		if (v instanceof ISFSObject) {
			sb.append('\n');
			dumpObject((ISFSObject) v, sb, depth + 1);
		} else if (v instanceof ISFSArray) {
			sb.append('\n');
			dumpArray((ISFSArray) v, sb, depth + 1);
		} else {
			sb.append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : String.valueOf(v)).append('\n');
		}
	}
}
