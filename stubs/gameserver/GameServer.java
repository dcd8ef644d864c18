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
// A test may set system property gameserver.start to keys of start_options (comma-separated): new accounts start with those values.
// A reply entry of "replies": "p" (the reply), optional "cmd" (reply name), "by"+"cases" (pick by a request value),
// "spend" ("city.path": amount; when one stored value falls short, nothing is taken and "refuse" is the reply:
// its "p", optional "cmd"), "set"/"add" (store/add "city.path" values), "remove" ("city.list": id or ids, drops the list's objects with them),
// "append" ("city.list": object, adds it to the list). "$new_id" is one new id for the whole reply.
package gameserver;

import com.lorvorix.empire.common.util.SecurityUtil;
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
		final List<Account> friends = new ArrayList<Account>();
		final List<Account> applicants = new ArrayList<Account>();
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
	private final List<SFSObject> trades = new ArrayList<SFSObject>();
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
			ISFSObject params = unseal(msg.containsKey("p") ? msg.getSFSObject("p") : new SFSObject());
			login(c, str(params.containsKey("un") ? params.getUtfString("un") : msg.getUtfString("un")),
					str(params.containsKey("pw") ? params.getUtfString("pw") : msg.getUtfString("pw")), params);
		} else if ("logout".equals(a)) {
			c.account = null;
			SFSObject reply = new SFSObject();
			reply.putUtfString("a", "logout");
			c.send(reply);
		} else if ("ext".equals(a) && c.account != null) {
			ISFSObject p = msg.containsKey("p") ? msg.getSFSObject("p") : null;
			command(c, msg.getUtfString("c"), p == null ? new SFSObject() : unseal(p));
		}
	}

	/** With its security switch on, the client seals account fields (user name, password, mail) with its
	 *  SecurityUtil into "s_account_info", a JSON object: they are opened into the request. */
	@SuppressWarnings("unchecked")
	private static ISFSObject unseal(ISFSObject p) {
		String json = p.containsKey("s_account_info") ? SecurityUtil.decrypt(p.getUtfString("s_account_info")) : null;
		if (json != null) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) DataFile.parse(json)).entrySet()) {
				p.putUtfString(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return p;
	}

	/** Login types (params aoe2_login_type): 5 by device uuid, 6 by user name, 7 register. A user name
	 *  listed in the data file's banned_users gets the ban instead of the city. */
	@SuppressWarnings("unchecked")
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
			acct.city.putBool("register", true);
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
			if (((List<Object>) data.get("banned_users")).contains(acct.username)) {
				banned(c, acct, params);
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

	/** A banned account's login: error code 4 and the ban (login_errors.banned.ban) as JSON text. */
	@SuppressWarnings("unchecked")
	private void banned(Connection c, Account acct, ISFSObject params) {
		Map<String, Object> e = (Map<String, Object>) ((Map<String, Object>) data.get("login_errors")).get("banned");
		SFSObject ban = obj((Map<String, Object>) e.get("ban"), acct, params, vars());
		StringBuilder json = new StringBuilder();
		for (String key : ban.getKeys()) {
			Object v = ban.get(key).getObject();
			json.append(json.length() == 0 ? "{" : ",").append('"').append(key).append("\":");
			json.append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v);
		}
		SFSObject reply = new SFSObject();
		reply.putUtfString("a", "loginError");
		reply.putShort("ec", DataFile.num(e.get("ec")).shortValue());
		reply.putUtfString("em", json.append('}').toString());
		c.send(reply);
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
		// Test-only: -Dgameserver.start=NAME[,NAME...] starts new accounts from start_options.NAME (city values set).
		String options = System.getProperty("gameserver.start");
		for (String option : options == null ? new String[0] : options.split(",")) {
			Map<String, Object> values = new LinkedHashMap<String, Object>((Map<String, Object>) template("start_options").get(option));
			values.remove("_about");
			store(acct, obj(values, acct, new SFSObject(), vars()), false);
		}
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
		if (tutorial(c, cmd, req)) {
			return;
		}
		switch (cmd) {
		case "gdd": designData(c, req); return;
		case "gdod": otherDesignData(c, req); return;
		case "wc": case "ac": case "spm": case "uwc": chat(c, cmd, req); return;
		case "gwc": case "gac": case "gwl": chatList(c, cmd, req); return;
		case "sl": case "gl": case "rl": case "rsl": case "dl": case "dal": mail(c, cmd, req); return;
		case "rp": case "fa": case "rt": ranking(c, cmd, req); return;
		case "af": case "gfl": case "rf": friends(c, cmd, req); return;
		case "ne": case "nb": map(c, cmd, req); return;
		case "sc": scout(c, req); return;
		case "st": case "gal": case "cb": case "cbh": march(c, cmd, req); return;
		case "fp": marchArrived(acct, req); break;
		case "guai": chatUser(c, req); return;
		case "aa": case "gaa": case "paa": allianceJoin(c, cmd, req); return;
		case "si": case "gsi": case "gm": case "tr": case "ct": market(c, cmd, req); return;
		case "eqg": equipGems(acct, req); break;
		case "cws": case "rtcws": wallHeroes(acct, "cws".equals(cmd) ? req.getSFSArray("a") : null); break;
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
		vars.put("new_id", ++seq);
		if (entry.containsKey("by")) {
			Object key = path(req, (String) entry.get("by"));
			Map<String, Object> cases = (Map<String, Object>) entry.get("cases");
			if (key != null && cases.containsKey(String.valueOf(key))) {
				Map<String, Object> chosen = new LinkedHashMap<String, Object>(entry);
				chosen.putAll((Map<String, Object>) cases.get(String.valueOf(key)));
				entry = chosen;
			}
		}
		if (entry.containsKey("spend") && !spend(acct, obj((Map<String, Object>) entry.get("spend"), acct, req, vars))) {
			Map<String, Object> refuse = (Map<String, Object>) entry.get("refuse");
			String refuseCmd = refuse.containsKey("cmd") ? (String) refuse.get("cmd") : entry.containsKey("cmd") ? (String) entry.get("cmd") : "e" + cmd;
			c.sendExt(refuseCmd, obj((Map<String, Object>) refuse.get("p"), acct, req, vars));
			return;
		}
		if (entry.containsKey("set")) {
			store(acct, obj((Map<String, Object>) entry.get("set"), acct, req, vars), false);
		}
		if (entry.containsKey("add")) {
			store(acct, obj((Map<String, Object>) entry.get("add"), acct, req, vars), true);
		}
		if (entry.containsKey("remove")) {
			SFSObject ids = obj((Map<String, Object>) entry.get("remove"), acct, req, vars);
			for (String key : ids.getKeys()) {
				String where = key.substring(key.indexOf('.') + 1);
				Object list = path(acct.city, where);
				SFSArray kept = new SFSArray();
				for (int i = 0; list instanceof ISFSArray && i < ((ISFSArray) list).size(); i++) {
					Object gone = ids.get(key).getObject();
					Integer id = ((ISFSArray) list).getSFSObject(i).getInt("id");
					if (!(gone instanceof ISFSArray ? ((ISFSArray) gone).contains(id) : gone.equals(id))) {
						kept.addSFSObject(((ISFSArray) list).getSFSObject(i));
					}
				}
				SFSObject values = new SFSObject();
				values.putSFSArray(key, kept);
				store(acct, values, false);
			}
		}
		if (entry.containsKey("append")) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) entry.get("append")).entrySet()) {
				append(acct, e.getKey(), obj((Map<String, Object>) e.getValue(), acct, req, vars));
			}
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
			// keys that ride along with a type (other_design_with: type -> [keys])
			Map<?, ?> withs = (Map<?, ?>) data.get("other_design_with");
			Object with = withs == null ? null : withs.get(type);
			for (Object key : with == null ? Collections.emptyList() : (List<?>) with) {
				reply.put((String) key, all.get((String) key));
			}
		}
		c.sendExt("egdod", reply);
	}

	// ---- chat: one server-wide list; world (chat_type 0), alliance (1, by aid), whisper (2, by receiver) ----

	@SuppressWarnings("unchecked")
	private void chat(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> vars = vars();
		int chatType = "wc".equals(cmd) ? 0 : "ac".equals(cmd) ? 1 : 2;
		vars.put("chat_type", chatType);
		vars.put("chat_colour", ((Map<String, Object>) data.get("chat_colours")).get(String.valueOf(chatType)));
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

	/** guai: the account named by target_uid, as the chat pop-up shows it (none: the data file's reply). */
	@SuppressWarnings("unchecked")
	private void chatUser(Connection c, ISFSObject req) {
		Account target = byUid(req.getInt("target_uid"));
		if (target == null) {
			c.sendExt("eguai", obj((Map<String, Object>) ((Map<String, Object>) template("replies").get("guai")).get("p"), c.account, req, vars()));
			return;
		}
		SFSObject reply = new SFSObject();
		reply.putSFSObject("alliance_info", obj(template("chat_user:o"), target, req, vars()));
		c.sendExt("eguai", reply);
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

	// ---- the world map: accounts' cities where they stand, wild tiles from the data file's pattern ----

	@SuppressWarnings("unchecked")
	private void map(Connection c, String cmd, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("map");
		int hx = DataFile.num(cfg.get("half_x")).intValue();
		int hy = DataFile.num(cfg.get("half_y")).intValue();
		boolean around = "ne".equals(cmd);
		int cx = around ? req.getInt("x") : c.account.x;
		int cy = around ? req.getInt("y") : c.account.y;
		SFSArray tiles = new SFSArray();
		for (int x = Math.max(0, cx - hx); x <= Math.min(MAP_ROW_TILES - 1, cx + hx); x++) {
			for (int y = Math.max(0, cy - hy); y <= Math.min(MAP_ROW_TILES - 1, cy + hy); y++) {
				SFSObject tile = null;
				for (Account a : accounts.values()) {
					if (a.x == x && a.y == y && a.city != null) {
						tile = obj((Map<String, Object>) cfg.get("city_tile:o"), a, req, vars());
					}
				}
				if (tile == null) {
					tile = wildTile(x, y);
				}
				tile.putInt("id", MAP_ROW_TILES * y + x + 1);
				tiles.addSFSObject(tile);
			}
		}
		SFSObject reply = new SFSObject();
		reply.putSFSArray("ela", tiles);
		c.sendExt(around ? "el" : "enb", reply);
	}

	/** sc: the scouted city's troops, from the account whose city stands on the tile. */
	@SuppressWarnings("unchecked")
	private void scout(Connection c, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("map");
		int id = req.getInt("id");
		SFSObject reply = null;
		for (Account a : accounts.values()) {
			if (MAP_ROW_TILES * a.y + a.x + 1 == id && a.city != null) {
				reply = obj((Map<String, Object>) cfg.get("scout:o"), a, req, vars());
			}
		}
		if (reply == null) {
			reply = new SFSObject();
			reply.putInt("status", DataFile.num(cfg.get("no_city_status")).intValue());
		}
		c.sendExt("esc", reply);
	}

	/** Tiles per map row in map ids (the client's CommonUtil.mapPointToId). */
	private static final int MAP_ROW_TILES = 600;

	/** A tile with no city: type and level from the data file's pattern. */
	@SuppressWarnings("unchecked")
	private SFSObject wildTile(int x, int y) {
		List<Object> wild = (List<Object>) ((Map<String, Object>) data.get("map")).get("wild_types");
		SFSObject tile = new SFSObject();
		tile.putInt("type", DataFile.num(wild.get((x * 7 + y * 3) % wild.size())).intValue());
		tile.putInt("level", 1 + (x + y) % 5);
		return tile;
	}

	// ---- marches: st records one in city.marches (its type, hero ids, their troops, the target,
	// the travel time); gal lists them; cb/cbh turn one home; fp (its timer ran out) ends it ----

	@SuppressWarnings("unchecked")
	private void march(Connection c, String cmd, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("march");
		List<Object> troopKeys = (List<Object>) cfg.get("troops");
		Map<String, Object> returns = (Map<String, Object>) cfg.get("return_types");
		Account acct = c.account;
		int now = (int) (System.currentTimeMillis() / 1000);
		if (!acct.city.containsKey("marches")) {
			acct.city.putSFSArray("marches", new SFSArray());
		}
		ISFSArray marches = acct.city.getSFSArray("marches");
		SFSObject reply = new SFSObject();
		if ("st".equals(cmd)) {
			SFSObject m = new SFSObject();
			int target = req.getInt("d2");
			int seconds = DataFile.num(cfg.get("seconds")).intValue();
			m.putInt("id", ++seq);
			m.putInt("move_type", req.getInt("type"));
			m.putSFSArray("a", req.getSFSArray("a"));
			for (Object key : troopKeys) {
				m.putInt((String) key, 0);
			}
			ISFSArray heroes = acct.city.containsKey("heroes") ? acct.city.getSFSArray("heroes") : new SFSArray();
			for (int h = 0; h < heroes.size(); h++) {
				ISFSObject hero = heroes.getSFSObject(h);
				if (req.getSFSArray("a").contains(hero.getInt("id")) && hero.getInt("troop_type") > 0) {
					String key = (String) troopKeys.get(hero.getInt("troop_type") - 1);
					m.putInt(key, m.getInt(key) + hero.getInt("troop_num"));
				}
			}
			m.putInt("ax", acct.x);
			m.putInt("ay", acct.y);
			m.putInt("dx", (target - 1) % MAP_ROW_TILES);
			m.putInt("dy", (target - 1) / MAP_ROW_TILES);
			m.putInt("t", seconds);
			m.putInt("end", now + seconds);
			marches.addSFSObject(m);
			reply.putInt("status", 0);
			reply.putInt("y", m.getInt("move_type"));
			reply.putInt("i", m.getInt("id"));
			reply.putInt("t", seconds);
			reply.putSFSObject("location", marchLocation(m, false));
		} else if ("gal".equals(cmd)) {
			SFSArray list = new SFSArray();
			SFSArray going = new SFSArray();
			for (int i = 0; i < marches.size(); i++) {
				ISFSObject m = marches.getSFSObject(i);
				if (returns.containsValue(m.getInt("move_type")) && m.getInt("end") <= now) {
					continue; // back home
				}
				going.addSFSObject(m);
				SFSObject item = new SFSObject();
				for (String key : new String[] { "id", "ax", "ay", "dx", "dy", "move_type" }) {
					item.putInt(key, m.getInt(key));
				}
				for (Object key : troopKeys) {
					item.putInt((String) key, m.getInt((String) key));
				}
				item.putInt("timestamp", Math.max(0, m.getInt("end") - now));
				SFSObject tile = wildTile(m.getInt("dx"), m.getInt("dy"));
				item.putInt("location_type", tile.getInt("type"));
				item.putInt("location_level", tile.getInt("level"));
				list.addSFSObject(item);
			}
			acct.city.putSFSArray("marches", going);
			reply.putSFSArray("list", list);
		} else {
			ISFSObject m = null;
			for (int i = 0; i < marches.size(); i++) {
				if (marches.getSFSObject(i).getInt("id").equals(req.getInt("id"))) {
					m = marches.getSFSObject(i);
				}
			}
			Object back = m == null ? null : returns.get(String.valueOf(m.getInt("move_type")));
			reply.putInt("status", DataFile.num(cfg.get(back == null ? "callback_failed" : "callback_done")).intValue());
			if (back != null) {
				m.putInt("move_type", DataFile.num(back).intValue());
				m.putInt("end", now + m.getInt("t"));
				reply.putInt("i", m.getInt("id"));
				reply.putInt("y", m.getInt("move_type"));
				reply.putInt("t", m.getInt("t"));
				reply.putSFSObject("location", marchLocation(m, true));
			}
		}
		c.sendExt("e" + cmd, reply);
	}

	/** Where a march goes: x,y the start, ox,oy the end (home when it is on its way back). */
	private static SFSObject marchLocation(ISFSObject m, boolean back) {
		SFSObject location = new SFSObject();
		location.putInt("x", m.getInt(back ? "dx" : "ax"));
		location.putInt("y", m.getInt(back ? "dy" : "ay"));
		location.putInt("ox", m.getInt(back ? "ax" : "dx"));
		location.putInt("oy", m.getInt(back ? "ay" : "dy"));
		return location;
	}

	/** fp for a march (i its id): the march ends; an occupying one adds its target to city.wilds
	 *  with its troops and heroes (h1-h4). The data file's fp reply answers. */
	@SuppressWarnings("unchecked")
	private void marchArrived(Account acct, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("march");
		ISFSArray marches = acct.city.containsKey("marches") ? acct.city.getSFSArray("marches") : new SFSArray();
		SFSArray going = new SFSArray();
		for (int i = 0; i < marches.size(); i++) {
			ISFSObject m = marches.getSFSObject(i);
			if (!m.getInt("id").equals(req.getInt("i"))) {
				going.addSFSObject(m);
			} else if (m.getInt("move_type") == DataFile.num(cfg.get("occupy_type")).intValue()) {
				SFSObject wild = wildTile(m.getInt("dx"), m.getInt("dy"));
				wild.putInt("id", MAP_ROW_TILES * m.getInt("dy") + m.getInt("dx") + 1);
				wild.putInt("x", m.getInt("dx"));
				wild.putInt("y", m.getInt("dy"));
				for (Object key : (List<Object>) cfg.get("troops")) {
					wild.putInt((String) key, m.getInt((String) key));
				}
				for (int h = 0; h < 4; h++) {
					wild.putInt("h" + (h + 1), h < m.getSFSArray("a").size() ? m.getSFSArray("a").getInt(h) : 0);
				}
				append(acct, "city.wilds", wild);
			}
		}
		acct.city.putSFSArray("marches", going);
	}

	// ---- joining an alliance: an application to its leader's account, accepted by the leader ----

	@SuppressWarnings("unchecked")
	private void allianceJoin(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = (Map<String, Object>) data.get("alliance_join");
		SFSObject reply = new SFSObject();
		if ("aa".equals(cmd)) {
			Account leader = null;
			for (Account a : accounts.values()) {
				if (req.getUtfString("name").equals(path(a.city, "alliance.name")) && a.uid == ((Number) path(a.city, "alliance.leader")).intValue()) {
					leader = a;
				}
			}
			if (leader != null && !leader.applicants.contains(acct)) {
				leader.applicants.add(acct);
			}
			reply.putInt("status", DataFile.num(cfg.get(leader == null ? "no_alliance" : "applied")).intValue());
		} else if ("gaa".equals(cmd)) {
			SFSArray list = new SFSArray();
			for (Account a : acct.applicants) {
				list.addSFSObject(obj((Map<String, Object>) cfg.get("applicant:o"), a, req, vars()));
			}
			reply.putSFSArray("list", list);
		} else {
			Account joiner = byUid(req.getInt("aid"));
			if (joiner == null || !acct.applicants.remove(joiner)) {
				reply.putInt("status", DataFile.num(cfg.get("no_applicant")).intValue());
			} else {
				ISFSObject alliance = acct.city.getSFSObject("alliance");
				alliance.putInt("member", alliance.getInt("member") + 1);
				SFSObject copy = new SFSObject();
				merge(copy, alliance);
				copy.putInt("position", DataFile.num(cfg.get("member_position")).intValue());
				copy.putInt("isl", 0);
				joiner.city.getSFSObject("gold").putInt("alliance", alliance.getInt("id"));
				joiner.city.getSFSObject("gold").putUtfString("alliance_name", alliance.getUtfString("name"));
				joiner.city.putSFSObject("alliance", copy);
				reply.putInt("status", DataFile.num(cfg.get("accepted")).intValue());
			}
		}
		c.sendExt("e" + cmd, reply);
	}

	// ---- friends: each account's list of friends' accounts, by nickname ----

	@SuppressWarnings("unchecked")
	private void friends(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = (Map<String, Object>) data.get("friends");
		Account other = req.containsKey("u") ? byName(req.getUtfString("u")) : null;
		SFSObject reply = new SFSObject();
		if ("af".equals(cmd)) {
			String status = other == null ? "unknown" : other == acct ? "self" : acct.friends.contains(other) ? "already" : "added";
			if ("added".equals(status)) {
				acct.friends.add(other);
			}
			reply.putInt("status", DataFile.num(cfg.get(status)).intValue());
		} else if ("rf".equals(cmd)) {
			acct.friends.remove(other);
		} else {
			SFSArray list = new SFSArray();
			for (Account f : acct.friends) {
				list.addSFSObject(obj((Map<String, Object>) cfg.get("friend_item:o"), f, req, vars()));
			}
			reply.putSFSArray("list", list);
		}
		c.sendExt("e" + cmd, reply);
	}

	// ---- tutorial: the data file's tutorial tasks in order; the city keeps the current one (city.task)
	// and its status (city.status, 1 when done). While the city is on one of them, ti lists it and or
	// claims its reward and moves the city on to the next; a request the task waits for (done_by: the
	// command and its request key naming a type among types) marks it done and pushes nt, as the server
	// tells of a finished task ----

	/** True when the tutorial answered the request; a request that completes the task goes on as usual. */
	@SuppressWarnings("unchecked")
	private boolean tutorial(Connection c, String cmd, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("tutorial");
		List<Object> tasks = (List<Object>) cfg.get("tasks");
		int current = c.account.city.containsKey("task") ? c.account.city.getInt("task") : 0;
		int index = -1;
		for (int i = 0; i < tasks.size(); i++) {
			if (DataFile.num(((Map<String, Object>) tasks.get(i)).get("task_id:i")).intValue() == current) {
				index = i;
			}
		}
		if (index < 0) {
			return false;
		}
		Map<String, Object> task = (Map<String, Object>) tasks.get(index);
		boolean done = c.account.city.containsKey("status") && c.account.city.getInt("status") == 1;
		SFSObject reply = new SFSObject();
		if ("ti".equals(cmd)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(task);
			item.remove("done_by");
			item.remove("types");
			item.remove("reward_heroes");
			SFSArray list = new SFSArray();
			list.addSFSObject(obj(item, c.account, req, vars()));
			reply.putSFSArray("tasks", list);
		} else if ("or".equals(cmd)) {
			reply.putInt("status", done && req.getInt("taskid") == current ? 1 : 0);
			if (reply.getInt("status") == 1) {
				SFSObject got = new SFSObject();
				for (String key : new String[] { "wood", "stone", "iron", "crop" }) {
					got.putDouble("city.resource." + key, DataFile.num(task.get(key + ":i")).doubleValue());
				}
				store(c.account, got, true);
				for (Object hero : task.containsKey("reward_heroes") ? (List<Object>) task.get("reward_heroes") : Collections.emptyList()) {
					append(c.account, "city.heroes", obj((Map<String, Object>) hero, c.account, req, vars()));
					got.putInt("city.hero_num", 1);
					store(c.account, got, true);
				}
				c.account.city.putInt("task", index + 1 < tasks.size()
						? DataFile.num(((Map<String, Object>) tasks.get(index + 1)).get("task_id:i")).intValue()
						: DataFile.num(cfg.get("after_last")).intValue());
				c.account.city.putInt("status", 0);
				reply.putInt("task_id", req.getInt("taskid"));
				reply.putInt("t", 0);
				reply.putInt("n", 0);
			}
		} else if (!done && ((Map<String, Object>) task.get("done_by")).containsKey(cmd)) {
			String key = (String) ((Map<String, Object>) task.get("done_by")).get(cmd);
			boolean wanted = !task.containsKey("types");
			for (Object t : wanted ? Collections.emptyList() : (List<Object>) task.get("types")) {
				wanted |= req.containsKey(key) && DataFile.num(t).intValue() == req.getInt(key);
			}
			if (wanted) {
				c.account.city.putInt("status", 1);
				reply.putInt("t", 0);
				reply.putInt("task_id", current);
				c.sendExt("nt", reply);
			}
			return false;
		} else {
			return false;
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	// ---- rankings: every account's item (see "rankings" in the data file), highest first, a page at a time ----

	@SuppressWarnings("unchecked")
	private void ranking(Connection c, String cmd, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("rankings");
		Map<String, Object> kind = (Map<String, Object>) cfg.get(cmd);
		final String by = (String) kind.get("by");
		List<SFSObject> items = new ArrayList<SFSObject>();
		Map<SFSObject, Account> owner = new HashMap<SFSObject, Account>();
		for (Account a : accounts.values()) {
			SFSObject item = obj((Map<String, Object>) kind.get("item:o"), a, req, vars());
			if (item.containsKey(by)) {
				items.add(item);
				owner.put(item, a);
			}
		}
		items.sort((x, y) -> Integer.compare(y.getInt(by), x.getInt(by)));
		int page = Math.max(1, req.containsKey("page") ? req.getInt("page") : 1);
		int size = DataFile.num(cfg.get("page_size")).intValue();
		SFSArray list = new SFSArray();
		int me = 0;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).putInt("rank", i + 1);
			if (owner.get(items.get(i)) == c.account) {
				me = i + 1;
			}
			if (i >= (page - 1) * size && i < page * size) {
				list.addSFSObject(items.get(i));
			}
		}
		SFSObject reply = new SFSObject();
		reply.putSFSArray("list", list);
		reply.putInt((String) kind.get("me"), me);
		reply.putBool("u", page > 1);
		reply.putBool("d", items.size() > page * size);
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

	// ---- market: one server-wide list of trades; a sale holds the seller's goods until bought or cancelled ----

	@SuppressWarnings("unchecked")
	private void market(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = (Map<String, Object>) data.get("market");
		Map<String, Object> res = (Map<String, Object>) cfg.get("resources");
		SFSObject reply = new SFSObject();
		if ("si".equals(cmd)) {
			Map<String, Object> vars = vars();
			vars.put("trade_id", ++seq);
			SFSObject trade = obj(template("market_trade:o"), acct, req, vars);
			trades.add(trade);
			moveGoods(acct, res, trade, -1);
			reply.putInt("status", DataFile.num(cfg.get("sell_status")).intValue());
		} else if ("gsi".equals(cmd) || "gm".equals(cmd)) {
			boolean mine = "gsi".equals(cmd);
			int page = Math.max(1, req.containsKey("page") ? req.getInt("page") : 1);
			int size = DataFile.num(cfg.get("page_size")).intValue();
			List<SFSObject> found = new ArrayList<SFSObject>();
			for (SFSObject t : trades) {
				boolean own = t.getInt("owner_id") == acct.uid;
				if (mine ? own : !own && req.containsKey("type") && t.getInt("type").equals(req.getInt("type"))) {
					found.add(t);
				}
			}
			SFSArray list = new SFSArray();
			for (int i = mine ? 0 : (page - 1) * size; i < (mine ? found.size() : Math.min(found.size(), page * size)); i++) {
				list.addSFSObject(found.get(i));
			}
			if (!mine) {
				reply.putBool("d", found.size() > page * size);
				reply.putBool("u", page > 1);
			}
			reply.putSFSArray("list", list);
		} else {
			SFSObject trade = null;
			for (SFSObject t : trades) {
				if (t.getInt("id").equals(req.getInt("tradeid")) && ("tr".equals(cmd) || t.getInt("owner_id") == acct.uid)) {
					trade = t;
				}
			}
			if (trade == null) {
				reply.putInt("status", DataFile.num(cfg.get("gone_status")).intValue());
			} else {
				trades.remove(trade);
				if ("ct".equals(cmd)) {
					moveGoods(acct, res, trade, 1);
				} else {
					double price = trade.getInt("amount") * trade.getDouble("unit_price");
					moveGoods(acct, res, trade, 1);
					SFSObject pay = new SFSObject();
					pay.putDouble("city.resource.money", -price);
					store(acct, pay, true);
					Account seller = byUid(trade.getInt("owner_id"));
					if (seller != null) {
						pay.putDouble("city.resource.money", price);
						store(seller, pay, true);
					}
				}
				reply.putInt("status", DataFile.num(cfg.get("ct".equals(cmd) ? "cancel_status" : "buy_status")).intValue());
			}
		}
		c.sendExt("e" + cmd, reply);
	}

	/** eqg: the gems named (ids) are now on the hero (heroId), the hero's other gems back in the bag. */
	private void equipGems(Account acct, ISFSObject req) {
		ISFSArray ids = req.getSFSArray("gems");
		Integer hero = req.getInt("heroId");
		ISFSArray gems = acct.city.containsKey("gems") ? acct.city.getSFSArray("gems") : new SFSArray();
		SFSArray worn = new SFSArray();
		for (int i = 0; hero != null && ids != null && i < gems.size(); i++) {
			ISFSObject gem = gems.getSFSObject(i);
			if (ids.contains(gem.getInt("id"))) {
				gem.putInt("heroid", hero);
				worn.addSFSObject(gem);
			} else if (hero.equals(gem.getInt("heroid"))) {
				gem.putInt("heroid", 0);
			}
		}
		ISFSArray heroes = acct.city.containsKey("heroes") ? acct.city.getSFSArray("heroes") : new SFSArray();
		for (int i = 0; i < heroes.size(); i++) {
			if (heroes.getSFSObject(i).getInt("id").equals(hero)) {
				heroes.getSFSObject(i).putSFSArray("gems", worn);
			}
		}
	}

	/** Adds (sign 1) or takes (-1) a trade's goods to or from the account's stored resources. */
	private void moveGoods(Account acct, Map<String, Object> res, SFSObject trade, int sign) {
		Object key = res.get(String.valueOf(trade.getInt("type")));
		if (key != null) {
			SFSObject goods = new SFSObject();
			goods.putDouble("city.resource." + key, sign * trade.getInt("amount"));
			store(acct, goods, true);
		}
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

	// ---- city wall: the heroes named by cws (hero ids in "a", 0 for an empty slot) guard the wall
	// (hero status 1); rtcws calls them all back (status 0) ----

	private void wallHeroes(Account acct, ISFSArray ids) {
		SFSArray guards = new SFSArray();
		ISFSArray heroes = acct.city.containsKey("heroes") ? acct.city.getSFSArray("heroes") : new SFSArray();
		for (int h = 0; h < heroes.size(); h++) {
			ISFSObject hero = heroes.getSFSObject(h);
			boolean guard = false;
			for (int i = 0; ids != null && i < ids.size(); i++) {
				guard |= hero.getInt("id").equals(ids.getInt(i));
			}
			if (guard) {
				hero.putInt("status", 1);
				guards.addSFSObject(hero);
			} else if (hero.containsKey("status") && hero.getInt("status") == 1) {
				hero.putInt("status", 0);
			}
		}
		acct.city.putSFSArray("wall_heroes", guards);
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
		vars.put("port", getPort());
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

	/** Takes the amounts (keys "city.path", as store) from the stored city when each is there in full, and
	 *  says so; takes nothing when one falls short. */
	private boolean spend(Account acct, SFSObject costs) {
		for (String key : costs.getKeys()) {
			Object have = path(acct.city, key.substring(key.indexOf('.') + 1));
			if (DataFile.num(have == null ? 0 : have).doubleValue() < DataFile.num(costs.get(key).getObject()).doubleValue()) {
				return false;
			}
		}
		SFSObject taken = new SFSObject();
		for (String key : costs.getKeys()) {
			double cost = DataFile.num(costs.get(key).getObject()).doubleValue();
			if (cost != 0) {
				taken.putDouble(key, -cost);
			}
		}
		store(acct, taken, true);
		return true;
	}

	/** Adds an object to the list at a "city.path" key (a won item, a recruited hero). */
	private void append(Account acct, String key, SFSObject item) {
		String[] parts = key.substring(key.indexOf('.') + 1).split("\\.");
		ISFSObject target = acct.city;
		for (int i = 0; i < parts.length - 1; i++) {
			if (!target.containsKey(parts[i])) {
				target.putSFSObject(parts[i], new SFSObject());
			}
			target = target.getSFSObject(parts[i]);
		}
		String name = parts[parts.length - 1];
		if (!target.containsKey(name)) {
			target.putSFSArray(name, new SFSArray());
		}
		target.getSFSArray(name).addSFSObject(item);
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
