// Stand-in for the game's server, written for this project: reads its data file (start_city.json) and
// turns typed JSON into SFSObject/SFSArray values. Not a rebuilt game server.
//
// Data file format: plain JSON. A key may carry a type after a colon, "name:t", which sets the SmartFox
// type the value is sent as (the type the client's getter reads):
//   i Int   l Long   d Double   f Float   b Bool   y Byte   h Short   s Utf string
//   o SFSObject (a JSON object)   a SFSArray of objects   a<t> SFSArray of t values (ai, as, ad...)
//   ia int array (putIntArray, read with getIntArray)
// A key with no type is inferred: JSON object -> o, list -> a, string -> s, true/false -> b,
// whole number -> i, other number -> d.
// A string value starting with "$" is a reference filled in when a reply is built (see GameServer.ref):
// "$req.key", "$city.path.to.key", "$acct.username|password|uid|uuid", "$now" (seconds), "$nowms",
// "$seq" (a new id), "$time" (date text), "$port" (the port the stand-in listens on), "$http_port" (its HTTP side's), "$http_url" (that side's root, the news page); "$x|default" gives a default when x is missing. A reference
// that resolves to nothing leaves the key out. "$$" starts a literal "$".
package gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class DataFile {

	/** Loads the data file: system property gameserver.data, else stubs/gameserver/start_city.json
	 *  under the working directory, else the same name on the class path. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> load() throws IOException {
		String text;
		Path path = Paths.get(System.getProperty("gameserver.data", "stubs/gameserver/start_city.json"));
		if (Files.exists(path)) {
			text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} else {
			try (InputStream in = DataFile.class.getResourceAsStream("/gameserver/start_city.json")) {
				if (in == null) {
					throw new IOException("game server data file not found: " + path.toAbsolutePath());
				}
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return (Map<String, Object>) new DataFile(text).value();
	}

	// ---- typed JSON -> SFS ----

	/** Builds an SFSObject from a typed JSON object; refs resolves "$..." strings. */
	@SuppressWarnings("unchecked")
	public static SFSObject toObject(Map<String, Object> json, Function<String, Object> refs) {
		SFSObject obj = new SFSObject();
		for (Map.Entry<String, Object> e : json.entrySet()) {
			String key = e.getKey();
			int colon = key.indexOf(':');
			String name = colon < 0 ? key : key.substring(0, colon);
			String type = colon < 0 ? null : key.substring(colon + 1);
			Object v = resolve(e.getValue(), refs);
			if (v == null) {
				continue;
			}
			if (type == null) {
				type = infer(v);
			}
			switch (type) {
			case "i": obj.putInt(name, num(v).intValue()); break;
			case "l": obj.putLong(name, num(v).longValue()); break;
			case "d": obj.putDouble(name, num(v).doubleValue()); break;
			case "f": obj.putFloat(name, num(v).floatValue()); break;
			case "y": obj.putByte(name, num(v).byteValue()); break;
			case "h": obj.putShort(name, num(v).shortValue()); break;
			case "b": obj.putBool(name, bool(v)); break;
			case "s": obj.putUtfString(name, String.valueOf(v)); break;
			case "o": obj.putSFSObject(name, v instanceof ISFSObject ? (ISFSObject) v : toObject((Map<String, Object>) v, refs)); break;
			case "ia": obj.putIntArray(name, ints(v)); break;
			default:
				if (!type.startsWith("a")) {
					throw new IllegalArgumentException("unknown type '" + type + "' in key " + key);
				}
				obj.putSFSArray(name, v instanceof ISFSArray ? (ISFSArray) v : toArray((List<Object>) v, type.substring(1), refs));
			}
		}
		return obj;
	}

	/** Builds an SFSArray; elem is the element type ("" for objects or inferred). */
	@SuppressWarnings("unchecked")
	public static SFSArray toArray(List<Object> list, String elem, Function<String, Object> refs) {
		SFSArray arr = new SFSArray();
		for (Object item : list) {
			Object v = resolve(item, refs);
			if (v == null) {
				continue;
			}
			String t = elem.isEmpty() ? infer(v) : elem;
			switch (t) {
			case "i": arr.addInt(num(v).intValue()); break;
			case "l": arr.addLong(num(v).longValue()); break;
			case "d": arr.addDouble(num(v).doubleValue()); break;
			case "f": arr.add(new SFSDataWrapper(SFSDataType.FLOAT, num(v).floatValue())); break;
			case "y": arr.add(new SFSDataWrapper(SFSDataType.BYTE, num(v).byteValue())); break;
			case "h": arr.add(new SFSDataWrapper(SFSDataType.SHORT, num(v).shortValue())); break;
			case "b": arr.addBool(bool(v)); break;
			case "s": arr.addUtfString(String.valueOf(v)); break;
			case "o": arr.addSFSObject(v instanceof ISFSObject ? (ISFSObject) v : toObject((Map<String, Object>) v, refs)); break;
			case "ia": arr.addIntArray(ints(v)); break;
			default: arr.addSFSArray(v instanceof ISFSArray ? (ISFSArray) v : toArray((List<Object>) v, t.substring(1), refs));
			}
		}
		return arr;
	}

	private static Object resolve(Object v, Function<String, Object> refs) {
		if (v instanceof String) {
			String s = (String) v;
			if (s.startsWith("$$")) {
				return s.substring(1);
			}
			if (s.startsWith("$")) {
				return refs.apply(s.substring(1));
			}
		}
		return v;
	}

	private static String infer(Object v) {
		if (v instanceof Map || v instanceof ISFSObject) return "o";
		if (v instanceof List || v instanceof ISFSArray) return "a";
		if (v instanceof Boolean) return "b";
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) return "i";
		if (v instanceof Number) return "d";
		return "s";
	}

	static Number num(Object v) {
		if (v instanceof Number) return (Number) v;
		if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
		return Double.valueOf(String.valueOf(v).trim());
	}

	static boolean bool(Object v) {
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		return Boolean.parseBoolean(String.valueOf(v));
	}

	@SuppressWarnings("unchecked")
	private static Collection<Integer> ints(Object v) {
		List<Integer> out = new ArrayList<Integer>();
		for (Object o : (Collection<Object>) v) {
			out.add(num(o).intValue());
		}
		return out;
	}

	// ---- a small JSON reader ----

	private final String s;
	private int p;

	private DataFile(String text) {
		s = text;
	}

	/** Reads a JSON text (a map, list, string, number or boolean). */
	static Object parse(String text) {
		return new DataFile(text).value();
	}

	private Object value() {
		skip();
		char c = s.charAt(p);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			p++;
			skip();
			if (s.charAt(p) == '}') { p++; return m; }
			while (true) {
				skip();
				String k = string();
				skip();
				expect(':');
				m.put(k, value());
				skip();
				if (s.charAt(p++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			p++;
			skip();
			if (s.charAt(p) == ']') { p++; return l; }
			while (true) {
				l.add(value());
				skip();
				if (s.charAt(p++) == ']') return l;
			}
		}
		if (c == '"') return string();
		if (s.startsWith("true", p)) { p += 4; return Boolean.TRUE; }
		if (s.startsWith("false", p)) { p += 5; return Boolean.FALSE; }
		if (s.startsWith("null", p)) { p += 4; return null; }
		int start = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
		String n = s.substring(start, p);
		if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
		if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
			long l = Long.parseLong(n);
			return l == (int) l ? (Object) (int) l : (Object) l;
		}
		return Double.valueOf(n);
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(p++);
			if (c == '"') return b.toString();
			if (c == '\\') {
				char e = s.charAt(p++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
				default: b.append(e);
				}
			} else {
				b.append(c);
			}
		}
	}

	private void expect(char c) {
		if (s.charAt(p) != c) throw new IllegalArgumentException("expected '" + c + "' at " + p);
		p++;
	}

	private void skip() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
	}
}
