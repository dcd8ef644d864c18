// Stand-in for the game's server, written for this project: not a rebuilt game server. A small program on a
// localhost port that speaks the SmartFox replacement's wire format (SFSFrames). It keeps accounts and each
// account's city as data (a new account's city comes from the data file, start_city.json), answers login or
// loginError, pushes "es" with the city, and answers each command with the reply the client handles, built
// from the reply templates of the data file, the stored data and the request. It records what a request
// names (a chat line, a mail, a level, troops) and applies no game rules beyond that.
//
// Run as a process: java gameserver.GameServer <port>   (prints "listening on <port>")
// In-process:       GameServer s = new GameServer(0); s.start(); s.getPort(); s.stop();
// Data file: system property gameserver.data, default stubs/gameserver/start_city.json (see DataFile).
package gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSFrames;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public class GameServer {

	/** One account: its login and its city (the "es" object, kept as sent). */
	static class Account {
		int uid;
		String username;
		String password;
		String uuid;
		String nickname;
		int x;
		int y;
		SFSObject city;
		final List<Mail> mails = new ArrayList<Mail>();
		final List<Object[]> records = new ArrayList<Object[]>();

		/** The nickname the city shows (changed by "cnn"). */
		String nickname() {
			return city != null ? city.getSFSObject("gold").getUtfString("nickname") : nickname;
		}
	}

	static class Mail {
		int id;
		int listType;
		SFSObject item;
	}

	private final int requestedPort;
	private final Map<String, Object> data;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> byUuid = new HashMap<String, Account>();
	private final List<SFSObject> chats = new ArrayList<SFSObject>();
	private final List<Connection> connections = new ArrayList<Connection>();
	private final Random random = new Random();
	private int seq;
	private ServerSocket serverSocket;
	private volatile boolean running;

	public GameServer(int port) {
		requestedPort = port;
		try {
			data = DataFile.load();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9933);
		server.start();
		System.out.println("listening on " + server.getPort());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			server.stop();
		}
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		running = true;
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Connection c = new Connection(serverSocket.accept());
						synchronized (GameServer.this) {
							connections.add(c);
						}
						c.start();
					} catch (IOException e) {
						if (running) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "gameserver-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		List<Connection> open;
		synchronized (this) {
			open = new ArrayList<Connection>(connections);
		}
		for (Connection c : open) {
			c.close();
		}
	}

	// ---- one client connection, one thread ----

	class Connection extends Thread {
		private final Socket socket;
		private final DataOutputStream out;
		private final DataInputStream in;
		Account account;

		Connection(Socket socket) throws IOException {
			super("gameserver-client");
			setDaemon(true);
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		@Override
		public void run() {
			try {
				SFSObject msg;
				while ((msg = SFSFrames.read(in)) != null) {
					synchronized (GameServer.this) {
						handle(this, msg);
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
			}
		}

		void send(ISFSObject msg) {
			try {
				SFSFrames.write(out, msg);
			} catch (IOException e) {
				close();
			}
		}

		void sendExt(String cmd, ISFSObject params) {
			SFSObject msg = new SFSObject();
			msg.putUtfString("a", "ext");
			msg.putUtfString("c", cmd);
			msg.putSFSObject("p", params);
			send(msg);
		}

		void close() {
			synchronized (GameServer.this) {
				connections.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	// ---- messages ----

	private void handle(Connection c, SFSObject msg) {
		String a = msg.getUtfString("a");
		if ("login".equals(a)) {
			login(c, str(msg.getUtfString("un")), str(msg.getUtfString("pw")),
					msg.containsKey("p") ? msg.getSFSObject("p") : new SFSObject());
		} else if ("logout".equals(a)) {
			c.account = null;
			SFSObject reply = new SFSObject();
			reply.putUtfString("a", "logout");
			c.send(reply);
		} else if ("ext".equals(a) && c.account != null) {
			ISFSObject p = msg.containsKey("p") ? msg.getSFSObject("p") : null;
			command(c, msg.getUtfString("c"), p == null ? new SFSObject() : p);
		}
	}

	/** Login types (params aoe2_login_type): 5 by device uuid, 6 by user name, 7 register. */
	private void login(Connection c, String user, String password, ISFSObject params) {
		Integer type = params.containsKey("aoe2_login_type") ? params.getInt("aoe2_login_type") : null;
		String uuid = params.containsKey("uuid") ? str(params.getUtfString("uuid")) : "";
		Account acct;
		if (type != null && type == 7) {
			String pw = params.containsKey("pw") ? str(params.getUtfString("pw")) : password;
			if (user.isEmpty() || accounts.containsKey(user)) {
				loginError(c, "name_taken");
				return;
			}
			acct = newAccount(user, pw, uuid);
		} else if (type != null ? type == 6 : !user.isEmpty()) {
			acct = accounts.get(user);
			if (acct == null) {
				loginError(c, "unknown_user");
				return;
			}
			if (!acct.password.equals(password)) {
				loginError(c, "bad_password");
				return;
			}
		} else {
			acct = byUuid.get(uuid);
			if (acct == null) {
				acct = newAccount(null, null, uuid);
			}
		}
		c.account = acct;
		SFSObject reply = new SFSObject();
		reply.putUtfString("a", "login");
		SFSObject p = new SFSObject();
		p.putUtfString("un", acct.username);
		reply.putSFSObject("p", p);
		c.send(reply);
		merge(acct.city, obj(template("login_fields:o"), acct, params, vars()));
		c.sendExt("es", acct.city);
	}

	@SuppressWarnings("unchecked")
	private void loginError(Connection c, String which) {
		Map<String, Object> e = (Map<String, Object>) ((Map<String, Object>) data.get("login_errors")).get(which);
		SFSObject reply = new SFSObject();
		reply.putUtfString("a", "loginError");
		reply.putShort("ec", DataFile.num(e.get("ec")).shortValue());
		reply.putUtfString("em", String.valueOf(e.get("em")));
		c.send(reply);
	}

	@SuppressWarnings("unchecked")
	private Account newAccount(String user, String password, String uuid) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("new_account");
		Account acct = new Account();
		acct.uid = ++seq;
		acct.username = user != null ? user : cfg.get("username_prefix") + String.valueOf(acct.uid);
		acct.password = password != null ? password : String.format("%032x", new java.math.BigInteger(128, random));
		acct.uuid = uuid;
		acct.nickname = cfg.get("nickname_prefix") + String.valueOf(acct.uid);
		int size = DataFile.num(cfg.get("map_size")).intValue();
		acct.x = random.nextInt(size);
		acct.y = random.nextInt(size);
		acct.city = obj(template("start_city:o"), acct, new SFSObject(), vars());
		accounts.put(acct.username, acct);
		if (!uuid.isEmpty()) {
			byUuid.put(uuid, acct);
		}
		return acct;
	}

	// ---- extension commands ----

	@SuppressWarnings("unchecked")
	private void command(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		acct.records.add(new Object[] { cmd, req });
		if (acct.records.size() > 200) {
			acct.records.remove(0);
		}
		switch (cmd) {
		case "gdd": designData(c, req); return;
		case "gdod": otherDesignData(c, req); return;
		case "wc": case "ac": case "spm": case "uwc": chat(c, cmd, req); return;
		case "gwc": case "gac": case "gwl": chatList(c, cmd, req); return;
		case "sl": case "gl": case "rl": case "rsl": case "dl": case "dal": mail(c, cmd, req); return;
		default:
		}
		Map<String, Object> replies = (Map<String, Object>) data.get("replies");
		Map<String, Object> entry = (Map<String, Object>) replies.get(cmd);
		if (entry == null) {
			SFSObject p = new SFSObject();
			p.putInt("status", 0);
			c.sendExt("e" + cmd, p);
			return;
		}
		Map<String, Object> vars = vars();
		if (entry.containsKey("by")) {
			Object key = path(req, (String) entry.get("by"));
			Map<String, Object> cases = (Map<String, Object>) entry.get("cases");
			if (key != null && cases.containsKey(String.valueOf(key))) {
				Map<String, Object> chosen = new LinkedHashMap<String, Object>(entry);
				chosen.putAll((Map<String, Object>) cases.get(String.valueOf(key)));
				entry = chosen;
			}
		}
		if (entry.containsKey("set")) {
			store(acct, obj((Map<String, Object>) entry.get("set"), acct, req, vars), false);
		}
		if (entry.containsKey("add")) {
			store(acct, obj((Map<String, Object>) entry.get("add"), acct, req, vars), true);
		}
		String replyCmd = entry.containsKey("cmd") ? (String) entry.get("cmd") : "e" + cmd;
		Map<String, Object> p = (Map<String, Object>) entry.get("p");
		c.sendExt(replyCmd, obj(p == null ? new LinkedHashMap<String, Object>() : p, acct, req, vars));
	}

	/** egdd: {type: {"level": item}} for each queried type and level found in design_levels. */
	@SuppressWarnings("unchecked")
	private void designData(Connection c, ISFSObject req) {
		Map<String, Object> tables = (Map<String, Object>) data.get("design_levels");
		SFSObject reply = new SFSObject();
		ISFSArray query = req.getSFSArray("query");
		for (int i = 0; query != null && i < query.size(); i++) {
			ISFSObject q = query.getSFSObject(i);
			String type = q.getUtfString("type");
			Map<String, Object> table = (Map<String, Object>) tables.get(type);
			if (table == null) {
				continue;
			}
			List<Object> keys = (List<Object>) table.get("keys");
			int levelColumn = keys.indexOf("level:i");
			SFSObject levels = new SFSObject();
			for (Integer level : q.getIntArray("levels")) {
				for (Object row : (List<Object>) table.get("rows")) {
					List<Object> values = (List<Object>) row;
					if (DataFile.num(values.get(levelColumn)).intValue() == level) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						for (int k = 0; k < keys.size(); k++) {
							item.put((String) keys.get(k), values.get(k));
						}
						levels.putSFSObject(String.valueOf(level), DataFile.toObject(item, ref -> null));
					}
				}
			}
			reply.putSFSObject(type, levels);
		}
		c.sendExt("egdd", reply);
	}

	/** egdod: status 0 and each requested type found in other_design. */
	private void otherDesignData(Connection c, ISFSObject req) {
		SFSObject all = obj(template("other_design:o"), c.account, req, vars());
		SFSObject reply = new SFSObject();
		reply.putInt("status", 0);
		ISFSArray types = req.getSFSArray("type");
		for (int i = 0; types != null && i < types.size(); i++) {
			String type = types.getUtfString(i);
			if (all.containsKey(type)) {
				reply.put(type, all.get(type));
			}
		}
		c.sendExt("egdod", reply);
	}

	// ---- chat: one server-wide list; world (chat_type 0), alliance (1, by aid), whisper (2, by receiver) ----

	private void chat(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> vars = vars();
		int chatType = "wc".equals(cmd) ? 0 : "ac".equals(cmd) ? 1 : 2;
		vars.put("chat_type", chatType);
		vars.put("chat_id", ++seq);
		Account to = null;
		if ("uwc".equals(cmd)) {
			to = byUid(req.getInt("receipt_uid"));
		} else if ("spm".equals(cmd)) {
			to = byName(req.getUtfString("u"));
		}
		if (to != null) {
			vars.put("receiver_id", to.uid);
			vars.put("receiver_nickname", to.nickname());
		}
		SFSObject item = obj(template("chat_item:o"), acct, req, vars);
		chats.add(item);
		int max = DataFile.num(data.get("chat_list_max")).intValue() * 4;
		while (chats.size() > max) {
			chats.remove(0);
		}
		SFSObject reply = new SFSObject();
		reply.putInt("status", 0);
		reply.putSFSObject("chat_item", item);
		c.sendExt("e" + cmd, reply);
	}

	private void chatList(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		int after = req.containsKey("id") ? req.getInt("id") : 0;
		boolean whispers = "gwl".equals(cmd) || (req.containsKey("contain_whisper") && req.getBool("contain_whisper"));
		Integer alliance = acct.city.getSFSObject("gold").getInt("alliance");
		List<SFSObject> found = new ArrayList<SFSObject>();
		for (SFSObject item : chats) {
			int type = item.getInt("chat_type");
			boolean mine = item.containsKey("user_id") && item.getInt("user_id") == acct.uid
					|| item.containsKey("receiver_id") && item.getInt("receiver_id") == acct.uid;
			boolean take = "gwc".equals(cmd) ? type == 0 || type == 2 && whispers && mine
					: "gac".equals(cmd) ? type == 1 && alliance != null && item.containsKey("aid") && item.getInt("aid") == alliance.intValue()
					: type == 2 && mine;
			if (take && item.getInt("id") > after) {
				found.add(item);
			}
		}
		int max = DataFile.num(data.get("chat_list_max")).intValue();
		SFSArray list = new SFSArray();
		for (SFSObject item : found.subList(Math.max(0, found.size() - max), found.size())) {
			list.addSFSObject(item);
		}
		SFSObject reply = new SFSObject();
		reply.putSFSArray("list", list);
		c.sendExt("e" + cmd, reply);
	}

	// ---- mail: each account's mailbox; list types as the client's mail tabs ask for them ----

	@SuppressWarnings("unchecked")
	private void mail(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = (Map<String, Object>) data.get("mail");
		SFSObject reply = new SFSObject();
		if ("sl".equals(cmd)) {
			Account to = byName(req.getUtfString("n"));
			if (to == null) {
				reply.putInt("status", DataFile.num(cfg.get("unknown_status")).intValue());
			} else {
				Mail m = new Mail();
				m.id = ++seq;
				m.listType = DataFile.num(cfg.get("list_type")).intValue();
				Map<String, Object> vars = vars();
				vars.put("mail_id", m.id);
				m.item = obj(template("mail_item:o"), acct, req, vars);
				to.mails.add(m);
				reply.putInt("status", 0);
				for (Connection other : connections) {
					if (other.account == to) {
						SFSObject push = new SFSObject();
						push.putInt("letter", unread(to));
						push.putUtfString("t", String.valueOf(cfg.get("push_text")));
						other.sendExt("cl", push);
					}
				}
			}
		} else if ("gl".equals(cmd)) {
			int page = Math.max(1, req.containsKey("page") ? req.getInt("page") : 1);
			int type = req.containsKey("type") ? req.getInt("type") : 0;
			int size = DataFile.num(cfg.get("page_size")).intValue();
			List<Mail> box = new ArrayList<Mail>();
			for (Mail m : acct.mails) {
				if (m.listType == type) {
					box.add(m);
				}
			}
			Collections.reverse(box);
			SFSArray list = new SFSArray();
			for (int i = (page - 1) * size; i < Math.min(box.size(), page * size); i++) {
				list.addSFSObject(box.get(i).item);
			}
			reply.putBool("d", box.size() > page * size);
			reply.putBool("u", page > 1);
			reply.putSFSArray("list", list);
		} else if ("rl".equals(cmd) || "rsl".equals(cmd)) {
			Mail m = mailById(acct, req.getInt("id"));
			if (m != null) {
				m.item.putInt("status", DataFile.num(cfg.get("read_status")).intValue());
				reply.putSFSObject("letter", m.item);
			}
			reply.putInt("status", m == null ? 1 : 0);
		} else if ("dl".equals(cmd)) {
			List<Integer> ids = new ArrayList<Integer>();
			if (req.containsKey("id")) {
				ids.add(req.getInt("id"));
			}
			ISFSArray many = req.getSFSArray("letter_ids");
			for (int i = 0; many != null && i < many.size(); i++) {
				ids.add(many.getInt(i));
			}
			for (Integer id : ids) {
				acct.mails.remove(mailById(acct, id));
			}
			reply.putInt("status", 0);
		} else if ("dal".equals(cmd)) {
			int type = req.getInt("type");
			for (Iterator<Mail> it = acct.mails.iterator(); it.hasNext();) {
				if (it.next().listType == type) {
					it.remove();
				}
			}
			reply.putInt("status", 0);
		}
		c.sendExt("e" + cmd, reply);
	}

	private Mail mailById(Account acct, int id) {
		for (Mail m : acct.mails) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private int unread(Account acct) {
		int n = 0;
		for (Mail m : acct.mails) {
			if (m.item.containsKey("status") && m.item.getInt("status") == 0) {
				n++;
			}
		}
		return n;
	}

	// ---- accounts ----

	private Account byUid(Integer uid) {
		for (Account a : accounts.values()) {
			if (uid != null && a.uid == uid) {
				return a;
			}
		}
		return null;
	}

	/** By nickname (as the city shows it) or user name. */
	private Account byName(String name) {
		for (Account a : accounts.values()) {
			if (a.nickname().equals(name) || a.username.equals(name)) {
				return a;
			}
		}
		return null;
	}

	// ---- templates ----

	@SuppressWarnings("unchecked")
	private Map<String, Object> template(String key) {
		return (Map<String, Object>) data.get(key);
	}

	private Map<String, Object> vars() {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("now", (int) (System.currentTimeMillis() / 1000));
		vars.put("nowms", System.currentTimeMillis());
		vars.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return vars;
	}

	private SFSObject obj(Map<String, Object> template, Account acct, ISFSObject req, Map<String, Object> vars) {
		return DataFile.toObject(template, refs(acct, req, vars));
	}

	/** Resolves the "$..." references of a template (see DataFile). */
	private Function<String, Object> refs(final Account acct, final ISFSObject req, final Map<String, Object> vars) {
		return new Function<String, Object>() {
			@Override
			public Object apply(String ref) {
				int bar = ref.indexOf('|');
				String name = bar < 0 ? ref : ref.substring(0, bar);
				Object v = value(name);
				if (v == null && bar >= 0) {
					String def = ref.substring(bar + 1);
					v = def.startsWith("$") ? apply(def.substring(1)) : def;
				}
				return v;
			}

			private Object value(String name) {
				if (name.startsWith("req.")) {
					return path(req, name.substring(4));
				}
				if (name.startsWith("city.")) {
					return acct.city == null ? null : path(acct.city, name.substring(5));
				}
				switch (name) {
				case "acct.uid": return acct.uid;
				case "acct.username": return acct.username;
				case "acct.password": return acct.password;
				case "acct.uuid": return acct.uuid;
				case "acct.nickname": return acct.nickname();
				case "acct.x": return acct.x;
				case "acct.y": return acct.y;
				case "seq": return ++seq;
				case "unread": return unread(acct);
				default: return vars.get(name);
				}
			}
		};
	}

	/** Value at a dotted path ("gold.nickname") of an object, or null. */
	static Object path(ISFSObject obj, String path) {
		String[] parts = path.split("\\.");
		for (int i = 0; obj != null && i < parts.length - 1; i++) {
			obj = obj.containsKey(parts[i]) ? obj.getSFSObject(parts[i]) : null;
		}
		SFSDataWrapper w = obj == null ? null : obj.get(parts[parts.length - 1]);
		return w == null ? null : w.getObject();
	}

	/** Records values: keys "city.path.key" go into the city, "acct.username"/"acct.password" into the
	 *  account; add=true adds numbers to what is stored. */
	private void store(Account acct, SFSObject values, boolean add) {
		for (String key : new ArrayList<String>(values.getKeys())) {
			SFSDataWrapper w = values.get(key);
			if (key.startsWith("acct.")) {
				if (key.equals("acct.username")) {
					accounts.remove(acct.username);
					acct.username = String.valueOf(w.getObject());
					accounts.put(acct.username, acct);
				} else if (key.equals("acct.password")) {
					acct.password = String.valueOf(w.getObject());
				}
				continue;
			}
			String[] parts = key.substring(key.indexOf('.') + 1).split("\\.");
			ISFSObject target = acct.city;
			for (int i = 0; i < parts.length - 1; i++) {
				if (!target.containsKey(parts[i])) {
					target.putSFSObject(parts[i], new SFSObject());
				}
				target = target.getSFSObject(parts[i]);
			}
			String name = parts[parts.length - 1];
			if (add && target.containsKey(name)) {
				Object old = target.get(name).getObject();
				double sum = DataFile.num(old).doubleValue() + DataFile.num(w.getObject()).doubleValue();
				if (old instanceof Double) {
					target.putDouble(name, sum);
				} else {
					target.putInt(name, (int) sum);
				}
			} else {
				target.put(name, w);
			}
		}
	}

	private static void merge(ISFSObject into, ISFSObject from) {
		for (String key : new ArrayList<String>(from.getKeys())) {
			into.put(key, from.get(key));
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
