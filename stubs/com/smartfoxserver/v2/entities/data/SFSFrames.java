// Replacement for the SmartFoxServer 2X client API, written for this project: the framing used on the TCP
// connection between the SmartFox client replacement (sfs2x.client.SmartFox) and the game server stand-in.
//
// Frame: 4-byte big-endian length, then that many bytes of ISFSObject.toBinary().
// Binary (SFSDataCodec): object = int count, then (key as DataOutput.writeUTF, value)*; array = int count, value*;
// value = 1 type byte (SFSDataType ordinal: NULL 0, BOOL 1, BYTE 2, SHORT 3, INT 4, LONG 5, FLOAT 6, DOUBLE 7,
// UTF_STRING 8, BOOL_ARRAY 9, BYTE_ARRAY 10, SHORT_ARRAY 11, INT_ARRAY 12, LONG_ARRAY 13, FLOAT_ARRAY 14,
// DOUBLE_ARRAY 15, UTF_STRING_ARRAY 16, SFS_ARRAY 17, SFS_OBJECT 18) then the value with DataOutputStream
// (strings: int byte length + UTF-8 bytes; typed arrays: int count + items; NULL: nothing).
//
// Messages are SFSObjects whose "a" (String) names the action:
//   client -> server: {"a":"login","un":user,"pw":password,"zn":zone,"p":SFSObject params}
//                     {"a":"logout"}
//                     {"a":"ext","c":cmd,"p":SFSObject params}
//   server -> client: {"a":"login","p":SFSObject data (may be empty)}    -> event "login" {data}
//                     {"a":"loginError","ec":short,"em":String}         -> event "loginError" {errorCode (Short), errorMessage}
//                     {"a":"logout"}                                     -> event "logout"
//                     {"a":"ext","c":cmd,"p":SFSObject}                  -> event "extensionResponse" {cmd, params}
// Writes are not synchronized here: each writer keeps to one thread.
package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class SFSFrames {
	private SFSFrames() {
	}

	public static void write(DataOutputStream out, ISFSObject msg) throws IOException {
		byte[] data = msg.toBinary();
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/** Reads one message; returns null when the stream ends before a frame starts. */
	public static SFSObject read(DataInputStream in) throws IOException {
		int length;
		try {
			length = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return SFSObject.newFromBinaryData(data);
	}
}
