// Stand-in for the game's server, written for this project: not a rebuilt game server. A small program on a
// localhost port that speaks the SmartFox replacement's wire format (SFSFrames). It keeps accounts and each
// account's city as data (a new account's city comes from the data file, start_city.json), answers login or
// loginError, pushes "es" with the city, and answers each command with the reply the client handles, built
// from the reply templates of the data file, the stored data and the request. It records what a request
// names (a chat line, a mail, a level, troops) and applies no game rules beyond that.
//
// Its HTTP side (same loopback, port + 1 or system property gameserver.http.port) serves the news page,
// the password reset and the cross-promotion ad service (see "http" in the data file).
// Run as a process: java gameserver.GameServer <port>   (prints "listening on <port>")
// In-process:       GameServer s = new GameServer(0); s.start(); s.getPort(); s.stop();
// Data file: system property gameserver.data, default stubs/gameserver/start_city.json (see DataFile).
// A test may set system property gameserver.start to keys of start_options (comma-separated): new accounts start with those values.
// A reply entry of "replies": "p" (the reply), optional "cmd" (reply name), "by"+"cases" (pick by a request value),
// "spend" ("city.path": amount; when one stored value falls short, nothing is taken and "refuse" is the reply:
// its "p", optional "cmd"), "set"/"add" (store/add "city.path" values), "remove" ("city.list": id or ids, drops the list's objects with them),
// "append" ("city.list": object, adds it to the list; to city.pack: onto the stack of its type), "bag" (item type: count, into
// the bag). "$new_id" is one new id for the whole reply.
package gameserver;

import com.lorvorix.empire.common.util.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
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
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
		final List<String> exchanged = new ArrayList<String>();
		Account inviter;

		/** The nickname the city shows (changed by "cnn"). */
		String nickname() {
			return city != null ? city.getSFSObject("gold").getUtfString("nickname") : nickname;
		}
	}

	static class Mail {
		int id;
		int listType;
		SFSObject item;
		/** A battle report's battle (null for other mails), its id (one per battle) and time (ms). */
		String battle;
		int battleId;
		long time;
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
		System.out.println("listening on " + server.getPort() + " (HTTP " + server.getHttpPort() + ")");
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			server.stop();
		}
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		startHttp();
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
		http.stop(0);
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
		vip2Level(acct);
		merge(acct.city, obj(template("login_fields:o"), acct, params, vars()));
		bookLevelReward(acct);
		trainingDone(acct, null, null);
		acct.city.putSFSArray("tips", runningTips(acct));
		c.sendExt("es", acct.city);
		acct.city.getKeys().remove("general_reward");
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
		// Test-only: -Dgameserver.start=NAME[,NAME...] starts new accounts from start_options.NAME (city values set, in order).
		String option = System.getProperty("gameserver.start");
		for (String name : option == null ? new String[0] : option.split(",")) {
			Map<String, Object> values = new LinkedHashMap<String, Object>((Map<String, Object>) template("start_options").get(name));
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
		computed.clear();
		acct.records.add(new Object[] { cmd, req });
		if (acct.records.size() > 200) {
			acct.records.remove(0);
		}
		trainingDone(acct, null, null);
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
		case "gici": case "bic": case "fbfr": case "gnii": inviteCodes(c, cmd, req); return;
		case "gai": case "gam": case "asp": case "km": case "cn": case "sal": case "aar": case "gapl": case "ad": case "ra": alliance(c, cmd, req); return;
		case "ne": case "nb": map(c, cmd, req); return;
		case "sc": scout(c, req); return;
		case "pi": pointInfo(c, req); return;
		case "wm": dig(c, req); return;
		case "tmc": moveCity(c, req); return;
		case "rei": reinforce(c, req); return;
		case "cwb": challengeBoss(c, req); return;
		case "gwbr": bossReward(c); return;
		case "eer": externalReward(c, req); return;
		case "st": case "gal": case "cb": case "cbh": march(c, cmd, req); return;
		case "fp": marchArrived(acct, req); trainingDone(acct, req.getInt("i"), null); break;
		case "guai": chatUser(c, req); return;
		case "aa": case "gaa": case "paa": allianceJoin(c, cmd, req); return;
		case "si": case "gsi": case "gm": case "tr": case "ct": market(c, cmd, req); return;
		case "eqg": equipGems(acct, req); break;
		case "bi": case "bv": case "gvi": case "prc": case "psi": case "sp": case "bps": case "oc": case "upa": shopAndBag(c, cmd, req); return;
		case "glr": loginReward(c, req); return;
		case "oach": case "gare": prestigeRewards(c, cmd, req); return;
		case "cnn": case "cpw": case "re2": if (accountRefused(c, cmd, req)) return; break;
		case "gci": computed.put("wilds_held", items(acct, "wilds").size()); break;
		case "gb":
			for (int i = 0; i < items(acct, "pack").size(); i++) {
				computed.put("bag_" + items(acct, "pack").getSFSObject(i).getInt("type"), items(acct, "pack").getSFSObject(i).getInt("count"));
			}
			// a buff stores when it ends (pb): what is left of it
			for (String key : acct.city.containsKey("buff") ? acct.city.getSFSObject("buff").getKeys() : Collections.<String>emptySet()) {
				computed.put("buff_" + key, Math.max(0, acct.city.getSFSObject("buff").getInt(key) - (int) (System.currentTimeMillis() / 1000)));
			}
			break;
		case "pb":
			if (req.containsKey("inpack") && req.getInt("inpack") == 1) bagBuff(acct, req.getInt("t"));
			computed.put("buff_end", (int) (System.currentTimeMillis() / 1000) + number(((Map<String, Object>) ((Map<String, Object>) template("replies").get("pb")).get("p")).get("time:i")).intValue());
			break;
		case "cws": case "rtcws": wallHeroes(acct, "cws".equals(cmd) ? req.getSFSArray("a") : null); break;
		case "nohs": case "nsrhs": case "nsvhs": heroStrengthenV2(c, cmd, req); return;
		case "nrr": newbieReward(c, req); return;
		case "nsl": if (!lowDrawPaid(c, req)) return; break;
		case "ohs": strengthTimes(acct); break;
		case "cp": lineUp(acct, req); break;
		case "gvd": vip2Level(acct); break;
		case "grabi": bossRanking(acct); break;
		case "sat": if (heroesAndEvents(c, cmd, req)) return; break;
		case "dt": case "svhs": case "gsm": case "ch": case "ti": case "or": case "dtgl": case "oac": case "gdbi": case "der":
		case "oar": case "far": case "rar": case "gpai": case "gpei": case "gpar": case "padw": case "gagi": case "gagdr":
		case "gagt": case "gatrr": case "gagc": case "gagcr": case "fai": case "buyf": case "fare": case "gtm": case "grtm":
		case "lntm": case "rotm": case "op": case "ep": case "cpt":
			if (heroesAndEvents(c, cmd, req)) {
				return;
			}
			break;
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
		vars.putAll(computed);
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
		entry = cityCosts(c, cmd, req, entry);
		if (entry == null) {
			return;
		}
		if (entry.containsKey("spend") && !spend(acct, obj((Map<String, Object>) entry.get("spend"), acct, req, vars))) {
			Map<String, Object> refuse = (Map<String, Object>) entry.get("refuse");
			String refuseCmd = refuse.containsKey("cmd") ? (String) refuse.get("cmd") : entry.containsKey("cmd") ? (String) entry.get("cmd") : "e" + cmd;
			c.sendExt(refuseCmd, obj((Map<String, Object>) refuse.get("p"), acct, req, vars));
			return;
		}
		if ("f".equals(cmd)) {
			trainingDone(acct, null, req.getInt("t"));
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
		if (entry.containsKey("bag")) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) entry.get("bag")).entrySet()) {
				addToBag(acct, Integer.parseInt(e.getKey()), DataFile.num(e.getValue()).intValue());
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
					ISFSObject[] held = new ISFSObject[1];
					Account holder = tileOwner(MAP_ROW_TILES * y + x + 1, held);
					if (held[0] != null) {
						tile.putInt("occupied", holder.uid);
					}
				}
				tile.putInt("id", MAP_ROW_TILES * y + x + 1);
				tiles.addSFSObject(tile);
			}
		}
		SFSObject reply = new SFSObject();
		reply.putSFSArray("ela", tiles);
		c.sendExt(around ? "el" : "enb", reply);
	}

	/** sc: the scouted city's troops, from the account whose city stands on the tile (see scoutTile), each
	 *  count as its band (troop_bands). */
	@SuppressWarnings("unchecked")
	private void scout(Connection c, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("map");
		int id = req.getInt("id");
		SFSObject reply = null;
		for (Account a : accounts.values()) {
			if (MAP_ROW_TILES * a.y + a.x + 1 == id && a.city != null) {
				reply = obj((Map<String, Object>) cfg.get("scout:o"), a, req, vars());
				ISFSArray counts = reply.getSFSArray("a");
				SFSArray bands = new SFSArray();
				List<Object> bounds = (List<Object>) cfg.get("troop_bands");
				for (int i = 0; i < counts.size(); i++) {
					int band = 0;
					while (i % 2 == 1 && band < bounds.size() && counts.getInt(i) > DataFile.num(bounds.get(band)).intValue()) {
						band++;
					}
					bands.addInt(i % 2 == 0 ? counts.getInt(i) : band);
				}
				reply.putSFSArray("a", bands);
				reply.putInt("level", obj((Map<String, Object>) cfg.get("city_tile:o"), a, req, vars()).getInt("level"));
			}
		}
		scoutTile(c, req, reply);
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
	// the travel time: the city's mut seconds a tile of the way); gal lists them; cb/cbh turn one home; fp (its timer ran out) ends it ----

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
			int seconds = (int) ((float) Math.hypot(acct.x - (target - 1) % MAP_ROW_TILES, acct.y - (target - 1) / MAP_ROW_TILES) * number(path(acct.city, "mut")).intValue());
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

	/** The jobs of city.training_queue (training and builds, see queued) that end: the one whose timer ran out
	 *  (fp, id), those of a type sped up (f, type) and those whose end has passed. Each books its "done" values
	 *  (added) and its "set" ones. */
	private void trainingDone(Account acct, Integer id, Integer type) {
		ISFSArray queue = acct.city.containsKey("training_queue") ? acct.city.getSFSArray("training_queue") : new SFSArray();
		SFSArray kept = new SFSArray();
		for (int i = 0; i < queue.size(); i++) {
			ISFSObject batch = queue.getSFSObject(i);
			if (batch.getInt("i").equals(id) || batch.getInt("y").equals(type) || batch.getInt("end") <= System.currentTimeMillis() / 1000) {
				store(acct, (SFSObject) batch.getSFSObject("done"), true);
				if (batch.containsKey("set")) {
					store(acct, (SFSObject) batch.getSFSObject("set"), false);
				}
			} else {
				kept.addSFSObject(batch);
			}
		}
		acct.city.putSFSArray("training_queue", kept);
	}

	/** A job (u, t) of that type held in city.training_queue for the seconds (its reply's t, with its id i)
	 *  until it ends (see trainingDone), which books "done". Gives the job, for what else it books. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> queued(Map<String, Object> entry, int type, int seconds, Map<String, Object> done) {
		Map<String, Object> p = new LinkedHashMap<String, Object>((Map<String, Object>) entry.get("p"));
		p.put("t:i", seconds);
		p.put("i:i", ++seq);
		entry.put("p", p);
		Map<String, Object> batch = new LinkedHashMap<String, Object>();
		batch.put("i:i", p.get("i:i"));
		batch.put("y:i", type);
		batch.put("end:i", (int) (System.currentTimeMillis() / 1000) + seconds);
		batch.put("done:o", done);
		entry.put("append", Collections.singletonMap("city.training_queue", batch));
		return batch;
	}

	/** The login's timers (tips, as the client's UpgradeData.fromSyncTips reads them): each job of
	 *  city.training_queue and each march still running, with the seconds left (t). */
	@SuppressWarnings("unchecked")
	private SFSArray runningTips(Account acct) {
		int now = (int) (System.currentTimeMillis() / 1000);
		SFSArray tips = new SFSArray();
		ISFSArray queue = acct.city.containsKey("training_queue") ? acct.city.getSFSArray("training_queue") : new SFSArray();
		for (int i = 0; i < queue.size(); i++) {
			SFSObject tip = new SFSObject();
			for (String key : new String[] { "i", "y", "amount" }) {
				if (queue.getSFSObject(i).containsKey(key)) {
					tip.putInt(key, queue.getSFSObject(i).getInt(key));
				}
			}
			tip.putInt("t", queue.getSFSObject(i).getInt("end") - now);
			tips.addSFSObject(tip);
		}
		ISFSArray marches = acct.city.containsKey("marches") ? acct.city.getSFSArray("marches") : new SFSArray();
		Map<String, Object> returns = (Map<String, Object>) ((Map<String, Object>) data.get("march")).get("return_types");
		for (int i = 0; i < marches.size(); i++) {
			ISFSObject m = marches.getSFSObject(i);
			if (m.getInt("end") > now) {
				SFSObject tip = new SFSObject();
				tip.putInt("i", m.getInt("id"));
				tip.putInt("y", m.getInt("move_type"));
				tip.putInt("move_type", m.getInt("move_type"));
				tip.putInt("t", m.getInt("end") - now);
				tip.putSFSObject("location", marchLocation(m, returns.containsValue(m.getInt("move_type"))));
				tips.addSFSObject(tip);
			}
		}
		return tips;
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
			} else if (m.getInt("move_type") == DataFile.num(((Map<String, Object>) template("mail").get("report")).get("attack_type")).intValue()) {
				fileReport(acct, m);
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
			boolean again = leader != null && leader.applicants.contains(acct);
			if (leader != null && !again) {
				leader.applicants.add(acct);
			}
			reply.putInt("status", DataFile.num(cfg.get(leader == null ? "no_alliance" : again ? "already_applied" : "applied")).intValue());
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

	// ---- battle report mails, the alliance's members, mail, notices and calls for help,
	// invitation and exchange codes ----

	/** Files a battle's report mail (see "mail" in the data file) in the attacker's box and, when a city
	 *  stands on the march's target, in its owner's: the heroes and troops both sides have stored. */
	@SuppressWarnings("unchecked")
	void fileReport(Account acct, ISFSObject march) {
		Map<String, Object> mail = template("mail");
		Map<String, Object> cfg = (Map<String, Object>) mail.get("report");
		int dx = march.getInt("dx");
		int dy = march.getInt("dy");
		Account defender = null;
		for (Account a : accounts.values()) {
			if (a.x == dx && a.y == dy && a.city != null && a != acct) {
				defender = a;
			}
		}
		List<Map<String, Object>> att = heroTroops(acct, march.getSFSArray("a"));
		List<Map<String, Object>> def = defender == null || !defender.city.containsKey("wall_heroes") ? null : heroTroops(defender, null);
		if (def == null || def.isEmpty()) {
			def = (List<Map<String, Object>>) cfg.get("guards");
		}
		String attName = acct.nickname();
		String defName = defender == null ? (String) cfg.get("wild_name") : defender.nickname();
		String attAlly = str((String) path(acct.city, "gold.alliance_name"));
		String defAlly = defender == null ? "" : str((String) path(defender.city, "gold.alliance_name"));
		int defTotal = 0;
		for (Map<String, Object> t : def) {
			defTotal += DataFile.num(t.get("troop_num")).intValue();
		}
		List<Object> steps = new ArrayList<Object>();
		for (int i = 0; i < att.size(); i++) {
			int j = i % def.size();
			steps.add(Arrays.asList(0, i, j, 2, 0, defTotal, def.get(j).get("troop_num")));
		}
		Map<String, Object> sides = new LinkedHashMap<String, Object>();
		Map<String, Object> point = new LinkedHashMap<String, Object>();
		point.put("att_x", acct.x);
		point.put("att_y", acct.y);
		sides.put("attacker_info", side(0, attName, attAlly, att, point));
		point = new LinkedHashMap<String, Object>();
		point.put("def_x", dx);
		point.put("def_y", dy);
		SFSObject tile = wildTile(dx, dy);
		point.put("battle_field_type", defender != null ? ((Map<String, Object>) cfg.get("field_types")).get("city") : tile.getInt("type"));
		point.put("battle_field_level", defender != null ? DataFile.num(path(defender.city, "level.main_building")).intValue() : tile.getInt("level"));
		sides.put("defender_info", side(1, defName, defAlly, def, point));
		String battle = json(Arrays.asList(
				Arrays.asList(0, Arrays.asList(attName, attAlly, troops(att, false)), Arrays.asList(defName, defAlly, troops(def, false))),
				steps,
				Arrays.asList(cfg.get("result"), attName, defName, troops(att, true), troops(def, true)),
				new ArrayList<Object>(), sides));
		String text = String.format(String.valueOf(cfg.get("text")), attName, defName, dx, dy);
		int battleId = ++seq;
		for (Account owner : defender == null ? Arrays.asList(acct) : Arrays.asList(acct, defender)) {
			Mail m = new Mail();
			m.id = ++seq;
			m.listType = DataFile.num(mail.get("report_list_type")).intValue();
			m.battle = battle;
			m.battleId = battleId;
			m.time = System.currentTimeMillis();
			Map<String, Object> vars = vars();
			vars.put("mail_id", m.id);
			vars.put("topic", cfg.get(owner == acct ? "attacker_topic" : "defender_topic"));
			vars.put("icon", cfg.get(owner == acct ? "attacker_icon" : "defender_icon"));
			vars.put("message", text + "|" + battle);
			m.item = obj((Map<String, Object>) mail.get("report_item:o"), owner, new SFSObject(), vars);
			deliver(owner, m);
		}
	}

	/** The named heroes (all wall guards for null) of the account with their troops, as a report lists them. */
	private List<Map<String, Object>> heroTroops(Account acct, ISFSArray ids) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ISFSArray heroes = acct.city.containsKey(ids == null ? "wall_heroes" : "heroes") ? acct.city.getSFSArray(ids == null ? "wall_heroes" : "heroes") : new SFSArray();
		for (int h = 0; h < heroes.size(); h++) {
			ISFSObject hero = heroes.getSFSObject(h);
			if ((ids == null || ids.contains(hero.getInt("id"))) && hero.getInt("troop_type") > 0) {
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				t.put("troop_type", hero.getInt("troop_type"));
				t.put("troop_num", hero.getInt("troop_num"));
				t.put("hero_type", hero.getInt("type"));
				t.put("hero_level", hero.getInt("level"));
				t.put("hero_name", hero.getUtfString("name"));
				t.put("hero_star", hero.getInt("star"));
				list.add(t);
			}
		}
		return list;
	}

	/** One side of a battle as the client's BattleData reads it (attacker_info / defender_info). */
	private static Map<String, Object> side(int fightType, String name, String ally, List<Map<String, Object>> troops, Map<String, Object> point) {
		Map<String, Object> side = new LinkedHashMap<String, Object>();
		side.put("fightType", fightType);
		side.put("allianceName", ally);
		side.put("nickName", name);
		List<Object> heroTroops = new ArrayList<Object>();
		for (int i = 0; i < troops.size(); i++) {
			Map<String, Object> t = new LinkedHashMap<String, Object>(troops.get(i));
			t.put("matrix_id", i + 1);
			t.put("t_decoration", 0);
			t.put("troops_lv", 1);
			t.put("array_id", i);
			heroTroops.add(t);
		}
		side.put("hero_troops", heroTroops);
		Map<String, Object> castIron = new LinkedHashMap<String, Object>();
		for (int type = 1; type <= 4; type++) {
			castIron.put("cast_iron_" + type, 0);
		}
		side.put("cast_iron_level", castIron);
		side.put("battle_point_info", point);
		return side;
	}

	/** Troop type and count of each (with full: also 0 dead, 0 recovered). */
	private static List<Object> troops(List<Map<String, Object>> troops, boolean full) {
		List<Object> flat = new ArrayList<Object>();
		for (Map<String, Object> t : troops) {
			flat.add(t.get("troop_type"));
			flat.add(t.get("troop_num"));
			if (full) {
				flat.add(0);
				flat.add(0);
			}
		}
		return flat;
	}

	/** JSON text of maps, lists, strings and numbers. */
	private static String json(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				b.append(b.length() == 0 ? "[" : ",").append(json(o));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		return v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(v);
	}

	/** Puts a mail in the account's box and tells its client (cl: the unread count). */
	private void deliver(Account to, Mail m) {
		to.mails.add(m);
		for (Connection other : connections) {
			if (other.account == to) {
				SFSObject push = new SFSObject();
				push.putInt("letter", unread(to));
				push.putUtfString("t", String.valueOf(template("mail").get("push_text")));
				other.sendExt("cl", push);
			}
		}
	}

	/** The id of the account's alliance (its founder's uid), 0 for none. */
	private static int allianceOf(Account a) {
		Object id = a.city == null ? null : path(a.city, "gold.alliance");
		return id == null ? 0 : DataFile.num(id).intValue();
	}

	private static int position(Account a) {
		Object p = path(a.city, "alliance.position");
		return p == null ? 0 : DataFile.num(p).intValue();
	}

	@SuppressWarnings("unchecked")
	private void alliance(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = template("alliance");
		int aid = allianceOf(acct);
		List<Account> members = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (aid != 0 && allianceOf(a) == aid) {
				members.add(a);
			}
		}
		Account founder = aid == 0 ? null : byUid(aid);
		int mailType = DataFile.num(cfg.get("mail_list_type")).intValue();
		boolean ok = false;
		SFSObject reply = new SFSObject();
		if ("gai".equals(cmd)) {
			SFSObject info = new SFSObject();
			info.putInt("hasalliance", founder == null ? 0 : aid);
			if (founder != null) {
				ISFSObject mine = acct.city.getSFSObject("alliance");
				SFSObject shown = new SFSObject();
				merge(shown, founder.city.getSFSObject("alliance"));
				for (Object key : (List<Object>) cfg.get("own_keys")) {
					if (mine.containsKey((String) key)) {
						shown.put((String) key, mine.get((String) key));
					}
				}
				shown.putInt("member", members.size());
				int unread = 0;
				for (Mail m : acct.mails) {
					unread += m.listType == mailType && m.item.getInt("status") == 0 ? 1 : 0;
				}
				shown.putInt("unread_mail_count", unread);
				info.putSFSObject("alliance", shown);
			}
			reply.putSFSObject("info", info);
		} else if ("gam".equals(cmd)) {
			SFSArray list = new SFSArray();
			for (Account m : members) {
				SFSObject item = obj((Map<String, Object>) cfg.get("member:o"), m, req, vars());
				item.putBool("can_be_kicked", position(acct) == 1 && position(m) != 1);
				list.addSFSObject(item);
			}
			reply.putSFSArray("list", list);
			reply.putBool("d", false);
			reply.putBool("u", false);
		} else if ("asp".equals(cmd) || "km".equals(cmd)) {
			Account m = byUid(req.getInt("asp".equals(cmd) ? "mid" : "id"));
			ok = position(acct) == 1 && members.contains(m) && position(m) != 1;
			if (ok && "asp".equals(cmd)) {
				m.city.getSFSObject("alliance").putInt("position", req.getInt("po"));
			} else if (ok) {
				m.city.getSFSObject("gold").putInt("alliance", 0);
				m.city.getSFSObject("gold").putUtfString("alliance_name", "");
				m.city.putSFSObject("alliance", new SFSObject());
				founder.city.getSFSObject("alliance").putInt("member", members.size() - 1);
			}
		} else if ("cn".equals(cmd)) {
			ok = founder != null && (position(acct) == 1 || position(acct) == 2);
			if (ok) {
				founder.city.getSFSObject("alliance").putUtfString("notice", str(req.getUtfString("n")));
				founder.city.getSFSObject("alliance").putUtfString("public_notice", str(req.getUtfString("public_notice")));
			}
		} else if ("ad".equals(cmd)) {
			SFSObject costs = new SFSObject();
			if (req.getInt("money") > 0) {
				costs.putInt("city.resource.money", req.getInt("money"));
			}
			if (req.getInt("gold") > 0) {
				costs.putInt("city.gold.gold", req.getInt("gold"));
			}
			ok = founder != null && spend(acct, costs);
			for (String key : ok ? new String[] { "money", "gold" } : new String[0]) {
				ISFSObject alliance = founder.city.getSFSObject("alliance");
				alliance.putInt(key, alliance.getInt(key) + req.getInt(key));
				Object before = path(acct.city, "alliance.donated_" + key);
				acct.city.getSFSObject("alliance").putInt("donated_" + key, (before == null ? 0 : DataFile.num(before).intValue()) + req.getInt(key));
			}
			reply.putInt("lottery", 0);
		} else if ("ra".equals(cmd)) {
			List<SFSObject> donors = new ArrayList<SFSObject>();
			for (Account m : members) {
				donors.add(obj((Map<String, Object>) cfg.get("donor:o"), m, req, vars()));
			}
			donors.sort((x, y) -> Integer.compare(y.getInt("money"), x.getInt("money")));
			SFSArray list = new SFSArray();
			for (SFSObject donor : donors) {
				donor.putInt("rank", list.size() + 1);
				list.addSFSObject(donor);
			}
			reply.putSFSArray("list", list);
			reply.putBool("d", false);
			reply.putBool("u", false);
		} else if ("sal".equals(cmd) || "aar".equals(cmd)) {
			Account to = "aar".equals(cmd) ? byUid(req.getInt("target_uid")) : null;
			Object left = path(acct.city, "alliance.person_aly_rein_times");
			ok = "sal".equals(cmd) ? founder != null : members.contains(to) && to != acct && left != null && DataFile.num(left).intValue() > 0;
			for (Account m : !ok ? new ArrayList<Account>() : "sal".equals(cmd) ? members : Arrays.asList(to)) {
				Mail mail = new Mail();
				mail.id = ++seq;
				mail.listType = mailType;
				Map<String, Object> vars = vars();
				vars.put("mail_id", mail.id);
				vars.put("x", String.valueOf(acct.x));
				vars.put("y", String.valueOf(acct.y));
				mail.item = obj((Map<String, Object>) cfg.get("sal".equals(cmd) ? "mail_item:o" : "help_item:o"), acct, req, vars);
				deliver(m, mail);
			}
			if (ok && "aar".equals(cmd)) {
				acct.city.getSFSObject("alliance").putInt("person_aly_rein_times", DataFile.num(left).intValue() - 1);
			}
		} else {
			int type = req.containsKey("search_type") ? req.getByte("search_type") : 0;
			String condition = str(req.getUtfString("condition"));
			List<Integer> seen = new ArrayList<Integer>();
			List<Mail> found = new ArrayList<Mail>();
			for (Account a : members) {
				for (Mail m : a.mails) {
					String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.time));
					String message = m.item.getUtfString("message");
					if (m.battle != null && !seen.contains(m.battleId)
							&& (type == 0 || type == 1 && message.substring(0, message.indexOf('|')).contains(condition) || type == 2 && day.equals(condition))) {
						seen.add(m.battleId);
						found.add(m);
					}
				}
			}
			found.sort((x, y) -> Long.compare(y.time, x.time));
			SFSArray list = new SFSArray();
			for (Mail m : found) {
				SFSObject item = new SFSObject();
				item.putInt("id", m.battleId);
				item.putLong("battle_time", m.time);
				item.putUtfString("message", m.item.getUtfString("message"));
				item.putUtfString("battle_data", m.battle);
				list.addSFSObject(item);
			}
			reply.putSFSArray("pvp_list", list);
		}
		if (!"gai".equals(cmd) && !"gam".equals(cmd) && !"gapl".equals(cmd) && !"ra".equals(cmd)) {
			String status = "aar".equals(cmd) ? (ok ? "help_sent" : "help_refused") : "ad".equals(cmd) ? (ok ? "donated" : "donate_refused") : ok ? "done" : "refused";
			reply.putInt("status", DataFile.num(cfg.get(status)).intValue());
		}
		c.sendExt("e" + cmd, reply);
	}

	/** An account's invitation code, made from its uid. */
	private static String inviteCode(Account a) {
		return Integer.toString(a.uid * 7919 + 46656, 36).toUpperCase();
	}

	@SuppressWarnings("unchecked")
	private void inviteCodes(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = template("invite_codes");
		SFSObject reply = new SFSObject();
		if ("fbfr".equals(cmd)) {
			String code = str(req.getUtfString("fbc"));
			Map<String, Object> entry = (Map<String, Object>) ((Map<String, Object>) cfg.get("exchange")).get(code);
			if (entry == null || acct.exchanged.contains(code)) {
				reply.putInt("status", DataFile.num(cfg.get(entry == null ? "not_valid" : "used")).intValue());
			} else {
				acct.exchanged.add(code);
				store(acct, obj((Map<String, Object>) entry.get("add"), acct, req, vars()), true);
				reply = obj((Map<String, Object>) entry.get("p"), acct, req, vars());
			}
			c.sendExt("efbfr", reply);
			return;
		}
		if ("gnii".equals(cmd)) {
			int count = 0;
			for (Account a : accounts.values()) {
				count += a.inviter == acct ? 1 : 0;
			}
			reply.putInt("count", count);
			reply.putSFSObject("result", obj((Map<String, Object>) cfg.get("rewards:o"), acct, req, vars()));
			c.sendExt("egnii", reply);
			return;
		}
		Account inviter = null;
		for (Account a : accounts.values()) {
			if (inviteCode(a).equalsIgnoreCase(str(req.getUtfString("code")).trim())) {
				inviter = a;
			}
		}
		String status = inviter == null ? "invalid" : inviter == acct ? "self" : "bic".equals(cmd) && acct.inviter != null ? "already" : "ok";
		reply.putInt("status", DataFile.num(cfg.get(status)).intValue());
		if ("ok".equals(status) && "gici".equals(cmd)) {
			reply.putInt("inviterId", inviter.uid);
			reply.putSFSObject("inviterServerInfo", obj((Map<String, Object>) cfg.get("server:o"), inviter, req, vars()));
			reply.putInt("inviteeRegTime", DataFile.num(path(acct.city, "register_time")).intValue());
		} else if ("ok".equals(status)) {
			acct.inviter = inviter;
		}
		c.sendExt("e" + cmd, reply);
	}

	// ==== c2: map tiles (pi, sc, tmc, wm, rei), the world boss (cwb, gwbr), and the HTTP side on the
	// same loopback (news page, password reset, the cross-promotion ad service) ====

	private HttpServer http;
	/** Cross-promotion gifts by player (the client's cpb uid): event id -> achieve (0 not done, 1 done, 2 collected). */
	private final Map<String, Map<Integer, Integer>> cpbGifts = new HashMap<String, Map<Integer, Integer>>();

	/** The HTTP side: port from system property gameserver.http.port, else the game port + 1 (a free
	 *  port when the game port is). */
	private void startHttp() throws IOException {
		int port = Integer.getInteger("gameserver.http.port", requestedPort == 0 ? 0 : requestedPort + 1);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body;
				synchronized (GameServer.this) {
					body = httpReply(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
				}
				byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", body != null && body.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
				ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(bytes);
				}
			}
		});
		http.start();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** The body for a path: the news page, the reset answer ("0" done, "1" the mail differs, "3" no
	 *  mail bound, "2" no such account), or the ad service's JSON (see "http" in the data file); null: not found. */
	@SuppressWarnings("unchecked")
	private String httpReply(String path, Map<String, String> q) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("http");
		if (path.equals("/")) {
			return String.valueOf(cfg.get("news_page"));
		}
		if (path.equals("/uuidgetter/resetpassword")) {
			Account a = accounts.get(q.get("username"));
			Object mail = a == null ? null : path(a.city, "email");
			String key = a == null ? "reset_unknown" : mail == null || "".equals(mail) ? "reset_unbound" : mail.equals(q.get("email")) ? "reset_done" : "reset_differs";
			return cfg.get(key) + "\n";
		}
		if (path.equals("/cpb/api/") && q.containsKey("method")) {
			Map<String, Object> cpb = (Map<String, Object>) cfg.get("cpb");
			List<Object> gifts = (List<Object>) cpb.get("gifts");
			Map<Integer, Integer> mine = cpbGifts.get(String.valueOf(q.get("uid")));
			if (mine == null) {
				mine = new HashMap<Integer, Integer>();
				for (Object g : gifts) {
					mine.put(DataFile.num(((Map<String, Object>) g).get("event_id")).intValue(), DataFile.num(((Map<String, Object>) g).get("achieve")).intValue());
				}
				cpbGifts.put(String.valueOf(q.get("uid")), mine);
			}
			String method = q.get("method").substring(q.get("method").lastIndexOf('.') + 1);
			Integer event = q.containsKey("event_id") ? Integer.valueOf(q.get("event_id")) : null;
			int status = 0;
			if ("checkValidGift".equals(method)) {
				status = event != null && Integer.valueOf(1).equals(mine.get(event)) ? 0 : DataFile.num(cpb.get("invalid_status")).intValue();
			} else if ("sendGiftLog".equals(method) && Integer.valueOf(1).equals(mine.get(event))) {
				mine.put(event, 2);
			}
			StringBuilder json = new StringBuilder("{\"status\":").append(status);
			if ("getMyGiftList".equals(method)) {
				json.append(",\"val\":[");
				for (int i = 0; i < gifts.size(); i++) {
					Map<String, Object> g = (Map<String, Object>) gifts.get(i);
					int id = DataFile.num(g.get("event_id")).intValue();
					json.append(i == 0 ? "" : ",").append("{\"act_id\":").append(g.get("act_id")).append(",\"event_id\":").append(id)
							.append(",\"achieve\":").append(mine.get(id)).append(",\"gift\":\"").append(g.get("gift"))
							.append("\",\"pro_app\":\"").append(g.get("pro_app")).append("\"}");
				}
				json.append("],\"pro_app_url\":\"").append(cpb.get("pro_app_url")).append('"');
			}
			return json.append('}').toString();
		}
		return null;
	}

	private final Map<Account, List<String>> externalRewards = new HashMap<Account, List<String>>();

	/** eer (event_key, app_key, gold, money): an outside event's reward (a cross-promotion gift, the
	 *  Facebook login), once for each event_key and app_key: its gold and money booked; 48 once taken. */
	private void externalReward(Connection c, ISFSObject req) {
		String key = req.getUtfString("event_key") + "/" + req.getUtfString("app_key");
		List<String> taken = externalRewards.computeIfAbsent(c.account, a -> new ArrayList<String>());
		SFSObject reply = new SFSObject();
		if (taken.contains(key)) {
			reply.putInt("status", DataFile.num(data.get("external_reward_taken_status")).intValue());
		} else {
			taken.add(key);
			SFSObject add = new SFSObject();
			add.putInt("city.gold.gold", req.containsKey("gold") ? req.getInt("gold") : 0);
			add.putDouble("city.resource.money", req.containsKey("money") ? req.getInt("money") : 0);
			store(c.account, add, true);
			reply.putInt("status", 0);
		}
		c.sendExt("eeer", reply);
	}

	/** The account whose city stands on the map id, or who holds the wild there (then wild[0] is it). */
	private Account tileOwner(int id, ISFSObject[] wild) {
		for (Account a : accounts.values()) {
			if (a.city == null) {
				continue;
			}
			if (MAP_ROW_TILES * a.y + a.x + 1 == id) {
				return a;
			}
			ISFSArray wilds = a.city.containsKey("wilds") ? a.city.getSFSArray("wilds") : new SFSArray();
			for (int i = 0; i < wilds.size(); i++) {
				if (wilds.getSFSObject(i).getInt("id") == id) {
					wild[0] = wilds.getSFSObject(i);
					return a;
				}
			}
		}
		return null;
	}

	/** A held wild's troops as type/count pairs (infantry 1, archer 2, cavalry 3, catapult 4). */
	private static SFSArray wildTroops(ISFSObject wild) {
		SFSArray troops = new SFSArray();
		String[] keys = { "infantry", "archer", "cavalry", "catapult" };
		for (int i = 0; i < keys.length; i++) {
			troops.addInt(i + 1);
			troops.addInt(wild.containsKey(keys[i]) ? wild.getInt(keys[i]) : 0);
		}
		return troops;
	}

	/** pi (m: map id): the owner of a city or a held wild (point:o), with a wild's troops and, where
	 *  the server's wildness mine is on and the wild is a mine type, its mine (dig in the data file). */
	@SuppressWarnings("unchecked")
	private void pointInfo(Connection c, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("map");
		ISFSObject[] wild = new ISFSObject[1];
		Account owner = tileOwner(req.getInt("m"), wild);
		SFSObject reply = owner == null ? new SFSObject() : obj((Map<String, Object>) cfg.get("point:o"), owner, req, vars());
		if (wild[0] != null) {
			SFSArray troops = wildTroops(wild[0]);
			reply.putSFSArray("troop", troops);
			int type = wildTile(wild[0].getInt("x"), wild[0].getInt("y")).getInt("type");
			if (Boolean.TRUE.equals(path(c.account.city, "func_switch.open_wildness_mine")) && type >= 4 && type <= 7) {
				reply.putSFSObject("mine_info", mineInfo(wild[0], troops));
			}
		}
		c.sendExt("epi", reply);
	}

	/** A held wild's mine: idle (0), or digging (1) since its dig_start, as the data file's dig says. */
	@SuppressWarnings("unchecked")
	private SFSObject mineInfo(ISFSObject wild, SFSArray troops) {
		Map<String, Object> dig = (Map<String, Object>) data.get("dig");
		SFSObject mine = new SFSObject();
		int total = DataFile.num(dig.get("seconds")).intValue();
		mine.putInt("mine_total", total);
		mine.putInt("speed", DataFile.num(dig.get("speed")).intValue());
		mine.putInt("extra_reward", DataFile.num(dig.get("extra_reward")).intValue());
		boolean digging = wild.containsKey("dig_start") && wild.getInt("dig_start") > 0;
		mine.putInt("mine_status", digging ? 1 : 0);
		mine.putInt("mine_process", digging ? Math.min(total, (int) (System.currentTimeMillis() / 1000) - wild.getInt("dig_start")) : 0);
		mine.putInt("cur_income", 0);
		boolean troop = false;
		for (int i = 1; i < troops.size(); i += 2) {
			troop |= troops.getInt(i) > 0;
		}
		mine.putBool("has_troop", troop);
		return mine;
	}

	/** wm (operation_type 0 start digging, 3 collect; mid): on the player's own held wild with troops.
	 *  Collecting gives the whole dig's income (speed for its hours, plus the extra reward) as money. */
	@SuppressWarnings("unchecked")
	private void dig(Connection c, ISFSObject req) {
		Map<String, Object> dig = (Map<String, Object>) data.get("dig");
		ISFSObject[] wild = new ISFSObject[1];
		Account owner = tileOwner(req.getInt("mid"), wild);
		int op = req.getInt("operation_type");
		SFSObject reply = new SFSObject();
		reply.putInt("operation_type", op);
		int total = DataFile.num(dig.get("seconds")).intValue();
		SFSObject mine = wild[0] == null ? null : mineInfo(wild[0], wildTroops(wild[0]));
		if (owner != c.account || mine == null || (op == 0) == (mine.getInt("mine_status") == 1) || op == 0 && !mine.getBool("has_troop")) {
			reply.putInt("status", DataFile.num(dig.get("refused_status")).intValue());
		} else if (op == 0) {
			wild[0].putInt("dig_start", (int) (System.currentTimeMillis() / 1000));
			reply.putInt("status", 0);
			reply.putInt("total_mine_time", total);
		} else {
			wild[0].putInt("dig_start", 0);
			int money = DataFile.num(dig.get("speed")).intValue() * total / 3600 + DataFile.num(dig.get("extra_reward")).intValue();
			SFSObject add = new SFSObject();
			add.putDouble("city.resource.money", money);
			store(c.account, add, true);
			reply.putInt("status", 0);
			reply.putInt("money", money);
			reply.putSFSObject("mine_info", mineInfo(wild[0], wildTroops(wild[0])));
		}
		c.sendExt("ewm", reply);
	}

	/** tmc (tid): the city moves to an empty tile for the data file's gold; refused (type 1) where a
	 *  city stands or a wild is held, (type 2) while a march is out, (status 16) short of gold. */
	@SuppressWarnings("unchecked")
	private void moveCity(Connection c, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("move_city");
		Account acct = c.account;
		int tid = req.getInt("tid");
		SFSObject reply = new SFSObject();
		ISFSArray marches = acct.city.containsKey("marches") ? acct.city.getSFSArray("marches") : new SFSArray();
		Map<String, Object> returns = (Map<String, Object>) ((Map<String, Object>) data.get("march")).get("return_types");
		boolean out = false;
		for (int i = 0; i < marches.size(); i++) {
			ISFSObject m = marches.getSFSObject(i);
			out |= !returns.containsValue(m.getInt("move_type")) || m.getInt("end") > System.currentTimeMillis() / 1000;
		}
		int x = (tid - 1) % MAP_ROW_TILES;
		int y = (tid - 1) / MAP_ROW_TILES;
		SFSObject cost = new SFSObject();
		cost.putInt("city.gold.gold", DataFile.num(cfg.get("gold")).intValue());
		if (tileOwner(tid, new ISFSObject[1]) != null || wildTile(x, y).getInt("type") != 0) {
			reply.putInt("status", 1);
			reply.putInt("type", DataFile.num(cfg.get("taken_type")).intValue());
		} else if (out) {
			reply.putInt("status", 1);
			reply.putInt("type", DataFile.num(cfg.get("marching_type")).intValue());
		} else if (!spend(acct, cost)) {
			reply.putInt("status", DataFile.num(cfg.get("no_gold_status")).intValue());
		} else {
			acct.x = x;
			acct.y = y;
			acct.city.getSFSObject("resource").putInt("x", x);
			acct.city.getSFSObject("resource").putInt("y", y);
			reply.putInt("status", 0);
		}
		c.sendExt("etmc", reply);
	}

	/** sc (id): scouting costs money by the tile's level ((level-1)*10*level+10, as the client shows
	 *  it; short of it: scout_refused_status). A city's reply is cityReply; a tile without a city
	 *  gives the wild's troops (a held wild's own, else the data file's garrison). */
	@SuppressWarnings("unchecked")
	private void scoutTile(Connection c, ISFSObject req, SFSObject cityReply) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("map");
		int id = req.getInt("id");
		ISFSObject[] wild = new ISFSObject[1];
		tileOwner(id, wild);
		int level = cityReply != null ? cityReply.getInt("level") : wildTile((id - 1) % MAP_ROW_TILES, (id - 1) / MAP_ROW_TILES).getInt("level");
		SFSObject cost = new SFSObject();
		cost.putDouble("city.resource.money", (level - 1) * 10 * level + 10);
		SFSObject reply = new SFSObject();
		if (!spend(c.account, cost)) {
			reply.putInt("status", DataFile.num(cfg.get("scout_refused_status")).intValue());
		} else if (cityReply != null) {
			reply = cityReply;
		} else {
			reply.putInt("status", 1);
			reply.putSFSArray("a", wild[0] != null ? wildTroops(wild[0])
					: DataFile.toArray((List<Object>) ((Map<String, Object>) ((Map<String, Object>) template("replies").get("got")).get("p")).get("ot:ai"), "i", ref -> null));
		}
		c.sendExt("esc", reply);
	}

	/** rei (target uid, money, gold, rein_effect): a reinforcement of an ally's wall, listed in the
	 *  target's city.reinforce (cwi) while a slot is free; statuses as the client reads them. */
	@SuppressWarnings("unchecked")
	private void reinforce(Connection c, ISFSObject req) {
		Map<String, Object> cfg = (Map<String, Object>) data.get("reinforce");
		Account acct = c.account;
		Account target = byUid(req.getInt("target"));
		Object mine = path(acct.city, "gold.alliance");
		ISFSArray list = target == null || !target.city.containsKey("reinforce") ? new SFSArray() : target.city.getSFSArray("reinforce");
		Object slots = target == null ? null : path(target.city, "reinforce_slot");
		SFSObject cost = new SFSObject();
		cost.putDouble("city.resource.money", req.getInt("money"));
		cost.putInt("city.gold.gold", req.getInt("gold"));
		String status;
		if (target != null && (target == acct || mine == null || DataFile.num(mine).intValue() == 0 || !mine.equals(path(target.city, "gold.alliance")))) {
			status = "not_ally";
		} else if (target != null && list.size() >= (slots == null ? 0 : DataFile.num(slots).intValue())) {
			status = "full";
		} else if (!spend(acct, cost)) {
			status = "short";
		} else {
			// (a target the stand-in keeps no account for, as a start option's ally calling for
			// help, gets the reinforcement with no wall to list it on)
			Map<String, Object> vars = vars();
			vars.put("new_id", ++seq);
			if (target != null) {
				append(target, "city.reinforce", obj((Map<String, Object>) cfg.get("item:o"), acct, req, vars));
			}
			status = "sent";
		}
		SFSObject reply = new SFSObject();
		reply.putInt("status", DataFile.num(cfg.get(status)).intValue());
		c.sendExt("erei", reply);
	}

	/** cwb (a: hero ids, 0 for none): the sent heroes' troops fight the boss; the battle text (as
	 *  FightActivity replays it) has each troop hit the boss once for its count; the damage adds to
	 *  city.world_boss.damage. */
	@SuppressWarnings("unchecked")
	private void challengeBoss(Connection c, ISFSObject req) {
		Map<String, Object> boss = (Map<String, Object>) data.get("world_boss");
		Account acct = c.account;
		ISFSArray ids = req.getSFSArray("a");
		ISFSArray heroes = acct.city.containsKey("heroes") ? acct.city.getSFSArray("heroes") : new SFSArray();
		String name = acct.nickname();
		String bossName = String.valueOf(boss.get("name"));
		int bossTroops = DataFile.num(boss.get("troops")).intValue();
		StringBuilder troops = new StringBuilder();
		StringBuilder leaders = new StringBuilder();
		StringBuilder steps = new StringBuilder();
		StringBuilder after = new StringBuilder();
		int damage = 0;
		int slot = 0;
		for (int h = 0; h < heroes.size(); h++) {
			ISFSObject hero = heroes.getSFSObject(h);
			if (ids != null && ids.contains(hero.getInt("id")) && hero.getInt("troop_num") > 0) {
				String sep = slot == 0 ? "" : ",";
				int count = hero.getInt("troop_num");
				damage += count;
				troops.append(sep).append(hero.getInt("troop_type")).append(',').append(count);
				leaders.append(sep).append(hero.getInt("type")).append(',').append(hero.getInt("level")).append(",\"")
						.append(hero.getUtfString("name")).append("\",").append(hero.getInt("star"));
				steps.append(sep).append("[0,").append(slot).append(",0,2,").append(count).append(',').append(bossTroops)
						.append(',').append(Math.max(0, bossTroops - damage)).append(']');
				after.append(sep).append(hero.getInt("troop_type")).append(',').append(count).append(",0,0");
				slot++;
			}
		}
		SFSObject reply = new SFSObject();
		if (slot == 0) {
			reply.putInt("status", DataFile.num(boss.get("no_troops_status")).intValue());
		} else {
			String json = "[[0,[\"" + name + "\",\"\",[" + troops + "]],[\"" + bossName + "\",\"\",[1," + bossTroops + "]],[0,10000],[["
					+ leaders + "],[10000,1,\"" + bossName + "\",1]]],[" + steps + "],[1,\"" + name + "\",\"" + bossName + "\",[" + after
					+ "],[1," + bossTroops + "," + Math.min(bossTroops, damage) + ",0]]]";
			SFSObject add = new SFSObject();
			add.putInt("city.world_boss.damage", damage);
			store(acct, add, true);
			reply.putInt("status", 0);
			reply.putInt("battle_result", 1);
			reply.putUtfString("battle_info", json);
		}
		c.sendExt("ecwb", reply);
	}

	/** gwbr: the data file's reward for one who hit the boss (city.world_boss.damage), once: money and
	 *  prestige booked in the city; 54 for one who did not, 55 once taken. */
	@SuppressWarnings("unchecked")
	private void bossReward(Connection c) {
		Map<String, Object> boss = (Map<String, Object>) data.get("world_boss");
		Account acct = c.account;
		Object damage = path(acct.city, "world_boss.damage");
		SFSObject reply = new SFSObject();
		if (damage == null || DataFile.num(damage).intValue() == 0) {
			reply.putInt("status", DataFile.num(boss.get("not_joined_status")).intValue());
		} else if (Integer.valueOf(1).equals(path(acct.city, "world_boss.reward_status"))) {
			reply.putInt("status", DataFile.num(boss.get("received_status")).intValue());
		} else {
			SFSObject reward = obj((Map<String, Object>) boss.get("reward:o"), acct, new SFSObject(), vars());
			SFSObject add = new SFSObject();
			add.putDouble("city.resource.money", reward.getInt("money"));
			add.putInt("city.general.prestige", reward.getInt("prestige"));
			add.putInt("city.world_boss.reward_status", 1);
			store(acct, add, true);
			reply.putInt("status", 0);
			reply.putSFSObject("reward_direct_use", reward);
			reply.putSFSArray("reward_item", new SFSArray());
		}
		c.sendExt("egwbr", reply);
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
		List<Object> seen = new ArrayList<Object>();
		for (Account a : accounts.values()) {
			SFSObject item = obj((Map<String, Object>) kind.get("item:o"), a, req, vars());
			Object key = kind.containsKey("unique") ? path(item, (String) kind.get("unique")) : null;
			if (item.containsKey(by) && (key == null || !seen.contains(key))) {
				seen.add(key);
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
				deliver(to, m);
				reply.putInt("status", DataFile.num(cfg.get("sent_status")).intValue());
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
				// without its message: the client reads a letter it has no text of by rl, which marks it read
				SFSObject item = new SFSObject();
				for (String key : box.get(i).item.getKeys()) {
					if (!"message".equals(key)) {
						item.put(key, box.get(i).item.get(key));
					}
				}
				list.addSFSObject(item);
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
			reply.putInt("status", DataFile.num(cfg.get("deleted_status")).intValue());
		} else if ("dal".equals(cmd)) {
			int type = req.getInt("type");
			for (Iterator<Mail> it = acct.mails.iterator(); it.hasNext();) {
				if (it.next().listType == type) {
					it.remove();
				}
			}
			reply.putInt("status", DataFile.num(cfg.get("deleted_status")).intValue());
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

	// ---- city, shop and bag: what a city job spends (its costs in the design data the stand-in sends, see
	// "city_costs" in the data file) is taken from the stored city; when the city falls short, the refusal the
	// client handles is the reply. The shop sells for gold, the bag holds what is bought or won ----

	/** The reply entry of u, t, uhci, pb, brs with what the request spends ("spend") and the refusal ("refuse");
	 *  null when the reply is sent already (hrbh into a full storehouse). Other entries as they are. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> cityCosts(Connection c, String cmd, ISFSObject req, Map<String, Object> entry) {
		Account acct = c.account;
		Map<String, Object> cfg = template("city_costs");
		Map<String, Object> spend = new LinkedHashMap<String, Object>();
		Map<String, Object> refuse = new LinkedHashMap<String, Object>();
		refuse.put("status:i", 16);
		entry = new LinkedHashMap<String, Object>(entry);
		if ("u".equals(cmd)) {
			List<Object> job = (List<Object>) ((Map<String, Object>) cfg.get("upgrade")).get(String.valueOf(req.getInt("type")));
			int level = job == null ? 0 : number(path(acct.city, "level." + job.get(1))).intValue();
			Map<String, Object> row = job == null ? null : designRow((String) job.get(0), level);
			if (row == null) {
				return entry;
			}
			if (req.containsKey("use_gold") && req.getInt("use_gold") == 1) {
				spend.put("city.gold.gold", number(row.get("gold")));
			} else {
				Map<String, Object> next = designRow((String) job.get(0), level + 1);
				int person = next == null ? 0 : number(next.get("person")).intValue() - number(row.get("person")).intValue();
				resourceCosts(acct, row, 1, person, req.containsKey("nu"), spend, refuse);
			}
			Map<String, Object> p = new LinkedHashMap<String, Object>((Map<String, Object>) entry.get("p"));
			p.putAll((Map<String, Object>) cfg.get("upgrade_reply"));
			entry.put("p", p);
			// the level (its case's "add") and the next level's capacity come when the build ends
			Map<String, Object> batch = queued(entry, req.getInt("type"), number(row.get("time")).intValue(), (Map<String, Object>) entry.remove("add"));
			Map<String, Object> next = designRow((String) job.get(0), level + 1);
			if (job.size() > 2 && next != null) {
				Map<String, Object> set = new LinkedHashMap<String, Object>();
				set.put("city." + job.get(2) + ":i", next.get("capacity"));
				batch.put("set:o", set);
			}
			// a build asked for counts at once as the King of the World's village_upgrade deed
			entry.put("add", Collections.singletonMap("city.counts.upgrade:i", 1));
		} else if ("gsq".equals(cmd)) {
			// free explores first (city.gem_explore.free), then the scene's money cost (gem_space); short: 3
			int free = number(path(acct.city, "gem_explore.free")).intValue();
			ISFSArray scenes = obj(template("other_design:o"), acct, req, vars()).getSFSArray("gem_space");
			int cost = free > 0 ? 0 : byId(scenes, req.getInt("id")).getInt("cost");
			spend.put(free > 0 ? "city.gem_explore.free" : "city.resource.money", free > 0 ? 1 : cost);
			refuse.put("status:i", 3);
			Map<String, Object> p = new LinkedHashMap<String, Object>((Map<String, Object>) entry.get("p"));
			p.put("cost:i", cost);
			entry.put("p", p);
		} else if ("t".equals(cmd)) {
			ISFSArray troops = (ISFSArray) path(acct.city, "design_data.troops");
			int type = req.getInt("type") - 100;
			if (troops == null || type < 0 || type >= troops.size()) {
				return entry;
			}
			Map<String, Object> row = new HashMap<String, Object>();
			for (String key : troops.getSFSObject(type).getKeys()) {
				row.put(key, troops.getSFSObject(type).get(key).getObject());
			}
			int amount = req.getInt("amount");
			resourceCosts(acct, row, amount, type < 4 ? amount : number(row.get("person")).intValue(),
					req.containsKey("nu") && req.getBool("nu"), spend, refuse);
			// the queue takes the troop's time for each one; troops are held as training (forts as nothing)
			// until their batch ends (see trainingDone), which books what the case's "add" names
			Map<String, Object> done = new LinkedHashMap<String, Object>((Map<String, Object>) entry.remove("add"));
			queued(entry, req.getInt("type"), number(row.get("time")).intValue() * amount, done).put("amount:i", amount);
			if (type < 4) {
				done.put("city.resource.training:i", -amount);
				entry.put("add", Collections.singletonMap("city.resource.training:i", amount));
			}
		} else if ("uhci".equals(cmd)) {
			List<Object> job = (List<Object>) ((Map<String, Object>) cfg.get("cast_iron")).get(String.valueOf(req.getInt("troop_type")));
			int level = job == null ? 0 : number(path(acct.city, "hero_cast_iron." + job.get(1))).intValue();
			Map<String, Object> row = job == null ? null : designRow((String) job.get(0), level + 1);
			if (row == null) {
				return entry;
			}
			Map<String, Object> p = new LinkedHashMap<String, Object>((Map<String, Object>) entry.get("p"));
			p.put("t:i", row.get(job.get(4)));
			entry.put("p", p);
			if (req.getInt("consume_type") == 2) {
				spend.put("city.resource.money", row.get(job.get(2)));
				refuse.put("status:i", 3);
			} else {
				int need = number(row.get(job.get(3))).intValue();
				int have = number(path(acct.city, "hero_cast_iron.cast_iron_num")).intValue();
				boolean gold = req.containsKey("use_gold") && req.getBool("use_gold");
				spend.put("city.hero_cast_iron.cast_iron_num", gold ? Math.min(need, have) : need);
				if (gold) {
					spend.put("city.gold.gold", Math.max(0, need - have) * number(path(acct.city, "hero_cast_iron.cast_iron_price")).intValue());
				} else {
					refuse.put("status:i", 65);
				}
			}
		} else if ("pb".equals(cmd) && !(req.containsKey("inpack") && req.getInt("inpack") == 1)) {
			ISFSArray buffs = obj((Map<String, Object>) ((Map<String, Object>) template("replies").get("gb")).get("p"), acct, req, vars()).getSFSArray("c");
			for (int i = 0; i < buffs.size(); i++) {
				ISFSObject buff = buffs.getSFSObject(i);
				if (buff.getInt("type").equals(req.getInt("t"))) {
					double discount = buff.getDouble("discount");
					spend.put("city.gold.gold", discount > 0 ? (int) Math.ceil(buff.getInt("price") * discount) : buff.getInt("price"));
				}
			}
		} else if ("brs".equals(cmd)) {
			spend.put("city.gold.gold", number(path(acct.city, "reinforce_slot")).intValue() * number(cfg.get("reinforce_slot_gold")).intValue());
		} else if ("hrbh".equals(cmd)) {
			int type = req.getInt("resource_type");
			String kind = type >= 1 && type <= 4 ? new String[] { "wood", "stone", "iron", "crop" }[type - 1] : null;
			double max = number(path(acct.city, "resource.max_store")).doubleValue();
			double waiting = kind == null ? 0 : number(path(acct.city, "harvest." + kind)).doubleValue();
			if (kind == null || number(path(acct.city, "resource." + kind)).doubleValue() + waiting <= max) {
				return entry;
			}
			// into a full storehouse: asked first (59); a forced harvest fills it up
			SFSObject reply = new SFSObject();
			reply.putInt("resource_type", type);
			reply.putInt("status", req.containsKey("force_harvest") ? 0 : 59);
			if (req.containsKey("force_harvest")) {
				SFSObject harvested = new SFSObject();
				harvested.putDouble("city.resource." + kind, max);
				harvested.putFloat("city.harvest." + kind + "_hours", 0f);
				store(acct, harvested, false);
				reply.putFloat("harvest_amount", (float) waiting);
			}
			c.sendExt("ehrbh", reply);
			return null;
		} else {
			return entry;
		}
		Map<String, Object> refusal = new LinkedHashMap<String, Object>();
		refusal.put("p", refuse);
		entry.put("spend", spend);
		entry.put("refuse", refusal);
		return entry;
	}

	/** The resources a job takes (wood, stone, iron, crop of the row, count times), its money and free people.
	 *  Short of resources, the refusal is status 2 with what lacks (lr, the same in mr) and its gold price (ng);
	 *  with buy (the player pays the shortfall in gold) that gold and what the city holds are taken instead. */
	private void resourceCosts(Account acct, Map<String, Object> row, int count, int person, boolean buy,
			Map<String, Object> spend, Map<String, Object> refuse) {
		List<Object> lack = new ArrayList<Object>();
		int lacking = 0;
		for (String kind : new String[] { "wood", "stone", "iron", "crop" }) {
			double need = number(row.get(kind)).doubleValue() * count;
			double have = number(path(acct.city, "resource." + kind)).doubleValue();
			lack.add((int) Math.ceil(Math.max(0, need - have)));
			lacking += (Integer) lack.get(lack.size() - 1);
			spend.put("city.resource." + kind, buy ? Math.max(0, Math.min(need, have)) : need);
		}
		int gold = (int) Math.ceil(lacking / number(template("city_costs").get("resources_per_gold")).doubleValue());
		double money = number(row.get("money")).doubleValue() * count;
		spend.put("city.resource.money", money);
		spend.put("city.resource.free", person);
		if (buy) {
			spend.put("city.gold.gold", gold);
		} else if (lacking > 0) {
			refuse.put("status:i", 2);
			refuse.put("lr:ai", lack);
			refuse.put("mr:ai", lack);
			refuse.put("ng:i", gold);
		} else {
			refuse.put("status:i", number(path(acct.city, "resource.money")).doubleValue() < money ? 3 : 22);
		}
	}

	/** The design_levels row of the table for the level, by column name; null when there is none. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> designRow(String table, int level) {
		Map<String, Object> t = (Map<String, Object>) template("design_levels").get(table);
		List<Object> keys = (List<Object>) t.get("keys");
		for (Object row : (List<Object>) t.get("rows")) {
			Map<String, Object> item = new HashMap<String, Object>();
			for (int k = 0; k < keys.size(); k++) {
				item.put(((String) keys.get(k)).split(":")[0], ((List<Object>) row).get(k));
			}
			if (number(item.get("level")).intValue() == level) {
				return item;
			}
		}
		return null;
	}

	/** bi (a shop item for gold, into the bag), bv (VIP time for gold), gvi (VIP time left), prc (resources for
	 *  gold), psi (the daily promotion: its tier's items for gold, up to its number of tiers), sp (sells a bag
	 *  item for money), bps (one more bag slot for gold), oc (opens a chest of the bag), upa (uses bag items). Short of gold: status 16. */
	@SuppressWarnings("unchecked")
	private void shopAndBag(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = template("city_costs");
		Map<String, Object> replies = template("replies");
		SFSObject reply = new SFSObject();
		int gold = 16;
		if ("bi".equals(cmd)) {
			ISFSArray items = obj((Map<String, Object>) ((Map<String, Object>) replies.get("ois")).get("p"), acct, req, vars()).getSFSArray("items");
			for (int i = 0; i < items.size(); i++) {
				ISFSObject item = items.getSFSObject(i);
				if (item.getInt("id").equals(req.getInt("shop_id"))
						&& spendGold(acct, (int) Math.ceil(item.getInt("price") * item.getDouble("discount")))) {
					addToBag(acct, item.getInt("item_spec_id"), item.getInt("count"));
					gold = 0;
				}
			}
			reply.putInt("status", gold);
		} else if ("bv".equals(cmd) || "gvi".equals(cmd)) {
			Map<String, Object> vip = (Map<String, Object>) cfg.get("vip");
			int now = (int) (System.currentTimeMillis() / 1000);
			int end = Math.max(now, number(path(acct.city, "vip_end")).intValue());
			if ("bv".equals(cmd)) {
				if (spendGold(acct, number(vip.get("price")).intValue())) {
					end += number(vip.get("seconds")).intValue();
					acct.city.putInt("vip_end", end);
					gold = 0;
				}
				reply.putInt("status", gold);
			}
			acct.city.putInt("vipt", end - now);
			reply.putInt("vipt", end - now);
		} else if ("prc".equals(cmd)) {
			String[] kinds = { "wood", "stone", "iron", "crop" };
			ISFSArray offers = obj((Map<String, Object>) ((Map<String, Object>) replies.get("pri")).get("p"), acct, req, vars()).getSFSArray("list");
			for (int i = 0; i < offers.size(); i++) {
				ISFSObject offer = offers.getSFSObject(i);
				if (offer.getInt("id").equals(req.getInt("tid")) && spendGold(acct, req.getInt("n"))) {
					SFSObject bought = new SFSObject();
					bought.putDouble("city.resource." + kinds[offer.getInt("type")], req.getInt("n") * (offer.getInt("amount") / offer.getInt("coins")));
					store(acct, bought, true);
					count(acct, "buy_res");
					gold = 0;
				}
			}
			reply.putInt("status", gold);
			SFSObject resource = new SFSObject();
			for (String kind : kinds) {
				resource.putDouble(kind, number(path(acct.city, "resource." + kind)).doubleValue());
			}
			resource.putInt("money", number(path(acct.city, "resource.money")).intValue());
			reply.putSFSObject("resource", resource);
		} else if ("psi".equals(cmd)) {
			SFSObject offer = obj((Map<String, Object>) ((Map<String, Object>) replies.get("gspi")).get("p"), acct, req, vars());
			int bought = offer.getInt("purchase_base");
			if (!offer.getBool("can_purchase") || bought >= offer.getInt("max_purchase_base")) {
				gold = 100;
			} else if (spendGold(acct, offer.getInt("special_price"))) {
				ISFSArray items = offer.getSFSArray("special_item_data").getSFSObject(bought).getSFSArray("items");
				for (int i = 0; i < items.size(); i++) {
					addToBag(acct, items.getSFSObject(i).getInt("item_id"), items.getSFSObject(i).getInt("item_count"));
				}
				SFSObject promotion = new SFSObject();
				promotion.putInt("city.promotion.purchase_base", bought + 1);
				promotion.putBool("city.promotion.can_purchase", bought + 1 < offer.getInt("max_purchase_base"));
				store(acct, promotion, false);
				gold = 0;
			}
			reply.putInt("status", gold);
		} else if ("bps".equals(cmd)) {
			SFSObject bag = obj((Map<String, Object>) ((Map<String, Object>) replies.get("nop")).get("p"), acct, req, vars());
			int capacity = bag.getInt("unlock_capacity");
			List<Integer> costs = new ArrayList<Integer>(bag.getIntArray("cost_unlock"));
			if (capacity - 10 >= costs.size()) {
				gold = 4;
			} else if (spendGold(acct, costs.get(capacity - 10))) {
				acct.city.putInt("pack_capacity", ++capacity);
				gold = 0;
			}
			reply.putInt("status", gold);
			reply.putInt("gold", number(path(acct.city, "gold.gold")).intValue());
			reply.putInt("unlock_capacity", capacity);
		} else {
			ISFSObject item = null;
			ISFSArray pack = acct.city.getSFSArray("pack");
			for (int i = 0; i < pack.size(); i++) {
				if (pack.getSFSObject(i).getInt("id").equals(req.getInt("oc".equals(cmd) ? "cid" : "pid"))) {
					item = pack.getSFSObject(i);
				}
			}
			List<Object> chest = item == null ? null : (List<Object>) ((Map<String, Object>) cfg.get("chests")).get(String.valueOf(item.getInt("type")));
			if ("sp".equals(cmd)) {
				int money = item == null ? 0 : item.getInt("count") * number(cfg.get("sell_money")).intValue();
				if (item != null) {
					takeFromBag(acct, item, item.getInt("count"));
					SFSObject sold = new SFSObject();
					sold.putDouble("city.resource.money", money);
					store(acct, sold, true);
				}
				reply.putInt("status", item == null ? 4 : 0);
				reply.putInt("money", money);
			} else if ("upa".equals(cmd)) {
				// uses amount items of the stack (one when not named): what each gives (city_costs.pack_uses) is booked
				int amount = item == null ? 0 : Math.min(item.getInt("count"), req.containsKey("amount") ? req.getInt("amount") : 1);
				Map<String, Object> gives = item == null ? null : (Map<String, Object>) ((Map<String, Object>) cfg.get("pack_uses")).get(String.valueOf(item.getInt("type")));
				for (int i = 0; gives != null && i < amount; i++) {
					store(acct, DataFile.toObject(gives, ref -> null), true);
				}
				if (item != null) {
					takeFromBag(acct, item, amount);
				}
				reply.putInt("status", item == null ? 4 : 0);
			} else if (chest == null) {
				reply.putInt("status", 7);
			} else {
				takeFromBag(acct, item, 1);
				SFSArray found = new SFSArray();
				for (Object o : chest) {
					SFSObject prize = DataFile.toObject((Map<String, Object>) o, ref -> null);
					addToBag(acct, prize.getInt("prize"), prize.getInt("count"));
					found.addSFSObject(prize);
				}
				reply.putInt("status", 0);
				reply.putSFSArray("item", found);
			}
			merge(reply, obj((Map<String, Object>) ((Map<String, Object>) replies.get("nop")).get("p"), acct, req, vars()));
		}
		c.sendExt("e" + cmd, reply);
	}

	/** Takes the gold from the stored city when it is there, and says so. */
	private boolean spendGold(Account acct, int gold) {
		SFSObject cost = new SFSObject();
		cost.putInt("city.gold.gold", gold);
		return spend(acct, cost);
	}

	/** Adds items of a type to the bag: to the stack of that type, or as a new stack (a hero item, 0-4, with
	 *  the name and head of its hero, city_costs.hero_cards). */
	@SuppressWarnings("unchecked")
	private void addToBag(Account acct, int type, int count) {
		ISFSArray pack = items(acct, "pack");
		for (int i = 0; i < pack.size(); i++) {
			if (pack.getSFSObject(i).getInt("type") == type) {
				pack.getSFSObject(i).putInt("count", pack.getSFSObject(i).getInt("count") + count);
				return;
			}
		}
		SFSObject item = new SFSObject();
		item.putInt("index", pack.size() + 1);
		item.putInt("id", ++seq);
		item.putInt("uid", 0);
		item.putInt("count", count);
		item.putInt("type", type);
		Map<String, Object> hero = (Map<String, Object>) ((Map<String, Object>) template("city_costs").get("hero_cards")).get(String.valueOf(type));
		merge(item, hero == null ? new SFSObject() : DataFile.toObject(hero, ref -> null));
		pack.addSFSObject(item);
	}

	/** Takes items from a stack of the bag; an empty stack leaves it. */
	private void takeFromBag(Account acct, ISFSObject item, int count) {
		item.putInt("count", item.getInt("count") - count);
		if (item.getInt("count") <= 0) {
			ISFSArray pack = acct.city.getSFSArray("pack");
			SFSArray kept = new SFSArray();
			for (int i = 0; i < pack.size(); i++) {
				if (pack.getSFSObject(i) != item) {
					kept.addSFSObject(pack.getSFSObject(i));
				}
			}
			acct.city.putSFSArray("pack", kept);
		}
	}

	/** pb of a buff from the bag (inpack 1): one item of that type leaves the bag. */
	private void bagBuff(Account acct, int type) {
		ISFSArray pack = items(acct, "pack");
		for (int i = 0; i < pack.size(); i++) {
			if (pack.getSFSObject(i).getInt("type") == type) {
				takeFromBag(acct, pack.getSFSObject(i), 1);
				return;
			}
		}
	}

	/** glr: the login reward login_id (of city.login_reward_data) once its day is reached (cur_login_base) and not
	 *  taken: its items go into the bag and it is taken (reward_status 1); else status 1. */
	private void loginReward(Connection c, ISFSObject req) {
		Account acct = c.account;
		ISFSObject day = byId(items(acct, "login_reward_data"), req.getInt("login_id"));
		boolean due = day != null && day.getInt("reward_status") == 0 && day.getInt("login_base") <= number(path(acct.city, "cur_login_base")).intValue();
		for (int i = 0; due && i < day.getSFSArray("reward_data").size(); i++) {
			ISFSObject item = day.getSFSArray("reward_data").getSFSObject(i);
			addToBag(acct, item.getInt("item_id"), item.getInt("item_count"));
		}
		if (due) {
			day.putInt("reward_status", 1);
		}
		SFSObject reply = new SFSObject();
		reply.putInt("status", due ? 0 : 1);
		reply.putInt("login_id", req.getInt("login_id"));
		c.sendExt("eglr", reply);
	}

	/** oach: the data file's prestige rewards, each with its status: 2 taken (city.prestige_reward.r<id>), 1 when
	 *  the general's prestige reaches its target, else 0. gare (id): a row at 1 puts its prizes in the bag and is
	 *  taken (status 0); else status 1. */
	@SuppressWarnings("unchecked")
	private void prestigeRewards(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		SFSObject reply = obj((Map<String, Object>) ((Map<String, Object>) template("replies").get("oach")).get("p"), acct, req, vars());
		ISFSArray rows = reply.getSFSArray("achievement");
		int prestige = number(path(acct.city, "general.prestige")).intValue();
		SFSObject claim = new SFSObject();
		claim.putInt("status", 1);
		for (int i = 0; i < rows.size(); i++) {
			ISFSObject row = rows.getSFSObject(i);
			int status = num(part(acct, "prestige_reward"), "r" + row.getInt("id")) > 0 ? 2 : prestige >= row.getInt("target") ? 1 : 0;
			if ("gare".equals(cmd) && status == 1 && row.getInt("id").equals(req.getInt("id"))) {
				for (int j = 0; j < row.getSFSArray("reward").size(); j++) {
					addToBag(acct, row.getSFSArray("reward").getSFSObject(j).getInt("prize"), row.getSFSArray("reward").getSFSObject(j).getInt("count"));
				}
				part(acct, "prestige_reward").putInt("r" + row.getInt("id"), 2);
				claim.putInt("status", 0);
			}
			row.putInt("status", status);
		}
		c.sendExt("e" + cmd, "gare".equals(cmd) ? claim : reply);
	}

	/** The refusals of cnn (a nickname another player holds: 5; a rename after the first, short of
	 *  city_costs.rename_gold: 16, else that gold is taken), cpw (op not the password: 1) and re2 (a user
	 *  name another account holds: 4; a guest's first bind is paid its account_bind_gold_reward); true when refused (the reply is sent), else the data file's reply. */
	private boolean accountRefused(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		int status = 0;
		if ("cnn".equals(cmd)) {
			Account holder = null;
			for (Account a : accounts.values()) {
				holder = a != acct && a.nickname().equals(req.getUtfString("n")) ? a : holder;
			}
			status = holder != null ? 5
					: number(path(acct.city, "gold.change_name")).intValue() == 1 && !spendGold(acct, number(template("city_costs").get("rename_gold")).intValue()) ? 16 : 0;
		} else if ("cpw".equals(cmd)) {
			status = acct.password.equals(req.getUtfString("op")) ? 0 : 1;
		} else {
			Account holder = accounts.get(req.getUtfString("u"));
			status = holder != null && holder != acct ? 4 : 0;
			if (status == 0 && !Boolean.TRUE.equals(path(acct.city, "register"))) {
				add(acct, "city.gold.gold", number(path(acct.city, "account_bind_gold_reward")).intValue());
			}
		}
		if (status != 0) {
			SFSObject reply = new SFSObject();
			reply.putInt("status", status);
			c.sendExt("e" + cmd, reply);
		}
		return status != 0;
	}

	/** A stored number, 0 when there is none. */
	private static Number number(Object v) {
		return v == null ? 0 : DataFile.num(v);
	}

	// ---- A/B variants: the V2 hero strengthen, the newbie countdown reward, the level-up reward,
	// the paid low lucky draw (LotteryBlackBoxDialog) ----

	/** The V2 hero strengthen (data file "hero_strengthen_v2"): nohs lists the stored heroes with their
	 *  strengthen values; nsrhs (strength_type 0 money, 1 gold) pays and holds a new bonus of the old one
	 *  plus the type's step, up to the maximum, until nsvhs saves it into the hero's attack and defence. */
	@SuppressWarnings("unchecked")
	private void heroStrengthenV2(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = template("hero_strengthen_v2");
		int max = DataFile.num(cfg.get("max")).intValue();
		ISFSArray heroes = acct.city.containsKey("heroes") ? acct.city.getSFSArray("heroes") : new SFSArray();
		SFSObject reply = new SFSObject();
		reply.putInt("status", 0);
		if ("nohs".equals(cmd)) {
			SFSArray list = new SFSArray();
			for (int i = 0; i < heroes.size(); i++) {
				SFSObject hero = new SFSObject();
				merge(hero, heroes.getSFSObject(i));
				hero.putInt("hero_strengthen_max", max);
				hero.putInt("money_consume", DataFile.num(cfg.get("money")).intValue());
				hero.putInt("gold_consume", DataFile.num(cfg.get("gold")).intValue());
				list.addSFSObject(hero);
			}
			reply.putSFSArray("hero_data", list);
			c.sendExt("e" + cmd, reply);
			return;
		}
		ISFSObject hero = null;
		for (int i = 0; i < heroes.size(); i++) {
			if (heroes.getSFSObject(i).getInt("id").equals(req.getInt("hero_id"))) {
				hero = heroes.getSFSObject(i);
			}
		}
		int attack = hero != null && hero.containsKey("attack_strength") ? hero.getInt("attack_strength") : 0;
		int defence = hero != null && hero.containsKey("defence_strength") ? hero.getInt("defence_strength") : 0;
		if ("nsrhs".equals(cmd)) {
			boolean gold = req.getInt("strength_type") == 1;
			SFSObject cost = new SFSObject();
			cost.putInt(gold ? "city.gold.gold" : "city.resource.money", DataFile.num(cfg.get(gold ? "gold" : "money")).intValue());
			if (hero == null || !spend(acct, cost)) {
				reply.putInt("status", hero == null ? 4 : gold ? 16 : 3);
			} else {
				int step = DataFile.num(((List<Object>) cfg.get("steps")).get(gold ? 1 : 0)).intValue();
				hero.putInt("attack_strength_cache", Math.min(max, attack + step));
				hero.putInt("defence_strength_cahce", Math.min(max, defence + step));
				reply.putInt("attack_addition", hero.getInt("attack_strength_cache"));
				reply.putInt("defence_addition", hero.getInt("defence_strength_cahce"));
			}
		} else if (hero == null || !hero.containsKey("attack_strength_cache") || hero.getInt("attack_strength_cache") == 0) {
			reply.putInt("status", 4);
		} else {
			int newAttack = hero.getInt("attack_strength_cache");
			int newDefence = hero.getInt("defence_strength_cahce");
			hero.putInt("attack", hero.getInt("attack") - attack + newAttack);
			hero.putInt("defence", hero.getInt("defence") - defence + newDefence);
			hero.putInt("attack_strength", newAttack);
			hero.putInt("defence_strength", newDefence);
			hero.putInt("attack_strength_cache", 0);
			hero.putInt("defence_strength_cahce", 0);
		}
		c.sendExt("e" + cmd, reply);
	}

	/** nsl on the low tab once the free draw (city draws.free, 1 at the start) is used: the draw costs
	 *  nol's low_price in gold; with too little gold it is refused (16) and nothing else happens. */
	@SuppressWarnings("unchecked")
	private boolean lowDrawPaid(Connection c, ISFSObject req) {
		Object free = path(c.account.city, "draws.free");
		if (req.getInt("tab") != 1 || free == null || DataFile.num(free).intValue() > 0) {
			return true;
		}
		Map<String, Object> price = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) template("replies").get("nol")).get("p"));
		SFSObject cost = new SFSObject();
		cost.putInt("city.gold.gold", DataFile.num(price.get("low_price:i")).intValue());
		if (spend(c.account, cost)) {
			return true;
		}
		SFSObject refuse = new SFSObject();
		refuse.putInt("status", 16);
		c.sendExt("ensl", refuse);
		return false;
	}

	/** nrr: the newbie countdown reward reward_id (1-based, of the city's activity_newbie_reward_config),
	 *  taken in order: an earlier one is refused with 97 (already taken), a later one with 95 (not ready).
	 *  The reward goes into the city, and "rr" sends the city's resources after it. */
	private void newbieReward(Connection c, ISFSObject req) {
		Account acct = c.account;
		ISFSArray rewards = acct.city.containsKey("activity_newbie_reward_config") ? acct.city.getSFSArray("activity_newbie_reward_config") : new SFSArray();
		Object taken = path(acct.city, "newbie_reward.taken");
		int last = taken == null ? 0 : (Integer) taken;
		int id = req.getInt("reward_id");
		SFSObject reply = new SFSObject();
		reply.putInt("status", id <= last ? 97 : id > last + 1 || id > rewards.size() ? 95 : 0);
		if (reply.getInt("status") == 0) {
			ISFSObject r = rewards.getSFSObject(id - 1);
			SFSObject add = new SFSObject();
			for (String res : new String[] { "wood", "stone", "iron", "crop", "infantry" }) {
				add.putInt("city.resource." + res, r.getInt(res));
			}
			add.putInt("city.gold.gold", r.getInt("gold"));
			store(acct, add, true);
			SFSObject set = new SFSObject();
			set.putInt("city.newbie_reward.taken", id);
			store(acct, set, false);
			c.sendExt("rr", resources(acct));
			reply.putInt("reward_id", id);
		}
		c.sendExt("enrr", reply);
	}

	/** The "rr" push: the city's gold and resources as the client reads them. */
	private SFSObject resources(Account acct) {
		ISFSObject res = acct.city.getSFSObject("resource");
		SFSObject rr = new SFSObject();
		rr.putInt("gold", acct.city.getSFSObject("gold").getInt("gold"));
		for (String key : new String[] { "wood", "stone", "iron", "crop", "free" }) {
			rr.putInt(key, DataFile.num(res.get(key).getObject()).intValue());
		}
		rr.putInt("coin", DataFile.num(res.get("money").getObject()).intValue());
		return rr;
	}

	/** A level-up reward the login reports (the city's general_reward, shown by UpgradeRewardDialog) is
	 *  booked into the city as it is sent; the login removes it after sending. */
	private void bookLevelReward(Account acct) {
		if (acct.city.containsKey("general_reward")) {
			ISFSObject reward = acct.city.getSFSObject("general_reward");
			SFSObject add = new SFSObject();
			for (String res : new String[] { "wood", "stone", "iron", "crop", "money" }) {
				if (reward.containsKey(res)) {
					add.putInt("city.resource." + res, reward.getInt(res));
				}
			}
			store(acct, add, true);
		}
	}

	// ---- heroes, tasks, daily targets and events: each handler books what its request
	// spends, gives or sets in the stored city; a handler that answers itself returns true, else the data
	// file's reply answers with the values it put in "computed" ($name) ----

	private final Map<String, Object> computed = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	private boolean heroesAndEvents(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = (Map<String, Object>) data.get("events");
		SFSObject reply = new SFSObject();
		switch (cmd) {
		case "dt": reply.putInt("status", dispatchTroops(acct, req)); break;
		case "svhs": reply.putInt("status", saveStrengthen(acct, req)); break;
		case "gsm": reply = mergeGems(acct, req); break;
		case "ch":
			if (compoundHeroes(acct, req, reply)) {
				return false;
			}
			break;
		case "ti": case "or": return tasks(c, cmd, req, (Map<String, Object>) cfg.get("tasks"));
		case "dtgl": case "oac": return dailyTasks(c, cmd, req, (Map<String, Object>) cfg.get("daily_tasks"));
		case "gdbi": case "der": return dailyTargets(c, cmd, req, (Map<String, Object>) cfg.get("daily_targets"));
		case "oar": case "far": case "rar": case "sat": return arena(c, cmd, req, (Map<String, Object>) cfg.get("arena"));
		case "gpai": case "gpei": case "gpar": case "padw": return kingOfTheWorld(c, cmd, req, (Map<String, Object>) cfg.get("king_of_world"));
		case "gagi": case "gagdr": case "gagt": case "gatrr": case "gagc": case "gagcr": return gemRank(c, cmd, req, (Map<String, Object>) cfg.get("gem_rank"));
		case "fai": case "buyf": case "fare": return fete(c, cmd, req, (Map<String, Object>) cfg.get("fete"));
		case "gtm": case "grtm": case "lntm": case "rotm": return treasureMap(c, cmd, req, (Map<String, Object>) cfg.get("treasure_map"));
		case "op": case "cpt": case "ep": return tower(c, cmd, req);
		default: return false;
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	/** The city's object at name, made when missing. */
	private static ISFSObject part(Account acct, String name) {
		if (!acct.city.containsKey(name)) {
			acct.city.putSFSObject(name, new SFSObject());
		}
		return acct.city.getSFSObject(name);
	}

	/** The city's list at name, made when missing. */
	private static ISFSArray items(Account acct, String name) {
		if (!acct.city.containsKey(name)) {
			acct.city.putSFSArray(name, new SFSArray());
		}
		return acct.city.getSFSArray(name);
	}

	private static ISFSObject byId(ISFSArray list, Object id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getSFSObject(i).getInt("id").equals(id)) {
				return list.getSFSObject(i);
			}
		}
		return null;
	}

	private static int num(ISFSObject o, String key) {
		return o != null && o.containsKey(key) ? DataFile.num(o.get(key).getObject()).intValue() : 0;
	}

	private static int num(Object o) {
		return o == null ? 0 : DataFile.num(o).intValue();
	}

	/** Adds n to the city's number at a "city.path" key. */
	private void add(Account acct, String key, double n) {
		SFSObject values = new SFSObject();
		values.putDouble(key, n);
		store(acct, values, true);
	}

	/** Counts a deed (arena fights, gem explores) in city.counts: daily targets and events read them. */
	private static void count(Account acct, String deed) {
		ISFSObject counts = part(acct, "counts");
		counts.putInt(deed, num(counts, deed) + 1);
	}

	/** Accounts by a score, highest first (a rank is the place + 1). */
	private List<Account> ranked(Function<Account, Integer> score) {
		List<Account> list = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (a.city != null) {
				list.add(a);
			}
		}
		list.sort((x, y) -> Integer.compare(score.apply(y), score.apply(x)));
		return list;
	}

	/** dt: the hero (id) now leads num troops of type (1-4 as march.troops names them); its old troops go back to
	 *  the city's. Status 18 beyond the hero's leadership, 4 with too few troops in the city. */
	@SuppressWarnings("unchecked")
	private int dispatchTroops(Account acct, ISFSObject req) {
		List<Object> keys = (List<Object>) ((Map<String, Object>) data.get("march")).get("troops");
		ISFSObject hero = byId(items(acct, "heroes"), req.getInt("id"));
		int type = req.getInt("type");
		int n = req.getInt("num");
		if (hero == null || type < 1 || type > keys.size() || n < 0) {
			return 4;
		}
		if (n > num(hero, "leadership")) {
			return 18;
		}
		ISFSObject res = acct.city.getSFSObject("resource");
		String key = (String) keys.get(type - 1);
		int old = num(hero, "troop_type");
		int back = old > 0 ? num(hero, "troop_num") : 0;
		if (n > num(res, key) + (old == type ? back : 0)) {
			return 4;
		}
		if (old > 0) {
			res.putInt((String) keys.get(old - 1), num(res, (String) keys.get(old - 1)) + back);
		}
		res.putInt(key, num(res, key) - n);
		hero.putInt("troop_type", type);
		hero.putInt("troop_num", n);
		return 0;
	}

	/** svhs: the roll srhs kept for the hero (city.strengthen) joins its attack and defence. Status 4 with no roll. */
	private int saveStrengthen(Account acct, ISFSObject req) {
		ISFSObject roll = part(acct, "strengthen");
		ISFSObject hero = byId(items(acct, "heroes"), req.getInt("hero_id"));
		int bonus = num(roll, "bonus");
		if (hero == null || bonus <= 0 || !hero.getInt("id").equals(roll.getInt("hero"))) {
			return 4;
		}
		for (String key : new String[] { "attack", "defence", "attack_strength", "defence_strength" }) {
			hero.putInt(key, num(hero, key) + bonus);
		}
		roll.putInt("bonus", 0);
		hero.putInt("left_strength_times", num(hero, "left_strength_times") - 1);
		return 0;
	}

	/** ohs: each hero's strengthens left (left_strength_times), the data file's ohs.strength_times until svhs uses one. */
	@SuppressWarnings("unchecked")
	private void strengthTimes(Account acct) {
		ISFSArray heroes = items(acct, "heroes");
		for (int i = 0; i < heroes.size(); i++) {
			if (!heroes.getSFSObject(i).containsKey("left_strength_times")) {
				heroes.getSFSObject(i).putInt("left_strength_times", num(((Map<String, Object>) template("replies").get("ohs")).get("strength_times")));
			}
		}
	}

	/** gsm: the gems named (gem_ids) leave the bag and their exp goes to the main gem (gem_id), which levels up
	 *  and gains its design growth a level as the client counts it (GemItemDataHelper.mixtureGem, FormulaUtil). */
	private SFSObject mergeGems(Account acct, ISFSObject req) {
		ISFSArray gems = items(acct, "gems");
		ISFSObject main = byId(gems, req.getInt("gem_id"));
		ISFSArray ids = req.getSFSArray("gem_ids");
		SFSObject reply = new SFSObject();
		reply.putInt("status", main == null || ids == null ? 4 : 0);
		if (main == null || ids == null) {
			return reply;
		}
		ISFSObject design = null;
		int exp = num(main, "exp");
		SFSArray kept = new SFSArray();
		for (int i = 0; i < gems.size(); i++) {
			ISFSObject gem = gems.getSFSObject(i);
			ISFSObject d = gemDesign(acct, gem.getInt("itemid"));
			if (!ids.contains(gem.getInt("id")) || gem == main) {
				kept.addSFSObject(gem);
			} else if (num(gem, "ptype") == 103) {
				exp += num(d, "exp");
			} else {
				int star = num(gem, "star");
				exp += 4 << Math.max(0, Math.min(star, 5) - 1);
				for (int level = 1; level < num(gem, "level"); level++) {
					exp += gemLevelExp(star, level);
				}
				exp += num(gem, "exp");
			}
			if (gem == main) {
				design = d;
			}
		}
		int level = num(main, "level");
		int value = num(main, "pvalue");
		int growth = num(design, num(main, "ptype") == 101 ? "attack_growth" : num(main, "ptype") == 104 ? "leadership_growth" : "defense_growth");
		while (gemLevelExp(num(main, "star"), level) <= exp) {
			exp -= gemLevelExp(num(main, "star"), level);
			level++;
			value += growth;
		}
		main.putInt("level", level);
		main.putInt("exp", exp);
		main.putInt("pvalue", value);
		acct.city.putSFSArray("gems", kept);
		reply.putSFSObject("gem", main);
		return reply;
	}

	/** A gem level's exp as FormulaUtil.getGemExpOnCurrentLevel gives it (star modulus 1, 1.5, 2, 2.5, 3). */
	private static int gemLevelExp(int star, int level) {
		float m = 1 + (Math.max(1, Math.min(star, 5)) - 1) * 0.5f;
		return level == 0 ? 0 : (int) ((((int) ((level + 11) / 10f + 1) * level) + 1) * m) * 4;
	}

	private ISFSObject gemDesign(Account acct, Integer itemId) {
		ISFSArray design = obj(template("other_design:o"), acct, new SFSObject(), vars()).getSFSArray("gem");
		return byId(design, itemId);
	}

	/** ch: the heroes merged (hids) must be six idle heroes of the city (else status 4); they leave, and the new
	 *  hero (data file's reply) gets the highest star among them, one up (at most 5). */
	private boolean compoundHeroes(Account acct, ISFSObject req, SFSObject reply) {
		ISFSArray ids = req.getSFSArray("hids");
		int star = 0;
		for (int i = 0; ids != null && i < ids.size(); i++) {
			ISFSObject hero = byId(items(acct, "heroes"), ids.getInt(i));
			if (hero == null || num(hero, "status") != 0) {
				ids = null;
			} else {
				star = Math.max(star, num(hero, "star"));
			}
		}
		if (ids == null || ids.size() != 6) {
			reply.putInt("status", 4);
			return false;
		}
		computed.put("new_star", Math.min(5, star + 1));
		return true;
	}

	/** ti lists the tasks not yet claimed, finished (status 1) when the city's value at done_path reaches
	 *  done_at; or claims a finished one (its reward booked, status 1), else status 0. */
	@SuppressWarnings("unchecked")
	private boolean tasks(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject claimed = part(acct, "tasks_claimed");
		SFSArray list = new SFSArray();
		int finished = 0;
		Map<String, Object> claim = null;
		for (Object o : (List<Object>) cfg.get("list")) {
			Map<String, Object> task = (Map<String, Object>) o;
			SFSObject item = obj((Map<String, Object>) task.get("item:o"), acct, req, vars());
			String id = String.valueOf(item.getInt("task_id"));
			if (claimed.containsKey(id)) {
				continue;
			}
			boolean done = num(path(acct.city, (String) task.get("done_path"))) >= num(task.get("done_at"));
			item.putInt("status", done ? 1 : 0);
			if ("or".equals(cmd) && done && item.getInt("task_id").equals(req.getInt("taskid"))) {
				claim = task;
				claimed.putInt(id, 1);
				continue;
			}
			finished += done ? 1 : 0;
			list.addSFSObject(item);
		}
		SFSObject reply = new SFSObject();
		if ("or".equals(cmd) && claim == null && !known(cfg, req.getInt("taskid"))) {
			return false;
		}
		if ("ti".equals(cmd)) {
			reply.putSFSArray("tasks", list);
		} else {
			if (claim != null) {
				store(acct, obj((Map<String, Object>) claim.get("reward"), acct, req, vars()), true);
			}
			acct.city.putInt("t", finished > 0 ? 1 : 0);
			acct.city.putInt("n", finished);
			reply.putInt("status", claim != null ? 1 : 0);
			reply.putInt("task_id", req.getInt("taskid"));
			reply.putInt("t", finished > 0 ? 1 : 0);
			reply.putInt("n", finished);
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	/** Whether the data file's task list has the task (the tutorial's tasks it hasn't: the data file's or replies). */
	@SuppressWarnings("unchecked")
	private static boolean known(Map<String, Object> cfg, Integer taskId) {
		for (Object o : (List<Object>) cfg.get("list")) {
			if (taskId != null && taskId.equals(num(((Map<String, Object>) ((Map<String, Object>) o).get("item:o")).get("task_id:i")))) {
				return true;
			}
		}
		return false;
	}

	/** dtgl lists the daily tasks: daily_condition [need, done] from city.counts, reward_times 1 when done and
	 *  not yet claimed; oac (oa_id a daily task's id) claims it (status 4 when it can't), other oa_ids: the data file. */
	@SuppressWarnings("unchecked")
	private boolean dailyTasks(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject claimed = part(acct, "daily_tasks_claimed");
		ISFSObject counts = part(acct, "counts");
		SFSArray list = new SFSArray();
		SFSObject reply = new SFSObject();
		for (Object o : (List<Object>) cfg.get("list")) {
			Map<String, Object> task = (Map<String, Object>) o;
			SFSObject item = obj((Map<String, Object>) task.get("item:o"), acct, req, vars());
			String id = String.valueOf(item.getInt("id"));
			int need = num(task.get("need"));
			int done = Math.min(need, num(counts, (String) task.get("count")));
			boolean open = done >= need && !claimed.containsKey(id);
			if ("oac".equals(cmd) && item.getInt("id").equals(req.getInt("oa_id"))) {
				reply.putInt("status", open ? 0 : 4);
				if (open) {
					claimed.putInt(id, 1);
					store(acct, obj((Map<String, Object>) task.get("reward"), acct, req, vars()), true);
					reply.putSFSArray("type", obj(task, acct, req, vars()).getSFSArray("prize"));
				}
				c.sendExt("eoac", reply);
				return true;
			}
			SFSArray condition = new SFSArray();
			condition.addInt(need);
			condition.addInt(done);
			item.putSFSArray("daily_condition", condition);
			item.putInt("reward_times", open ? 1 : 0);
			list.addSFSObject(item);
		}
		if ("oac".equals(cmd)) {
			return false;
		}
		reply.putInt("status", 0);
		reply.putSFSArray("activities", list);
		c.sendExt("edtgl", reply);
		return true;
	}

	/** gdbi (the data file's reply): each target's count (login 1, the others from city.counts, up to its
	 *  limit) and their sum, the points, and the reward flags (city.daily_target, keys as the client's
	 *  DailyTargetRewardDataHelper: prestige flag_5, item flag_20, totem flag_50). der claims the first reward
	 *  the points reach that isn't claimed yet: prestige (param1 x general level + param2), the item or the
	 *  totems are booked; none open: status 1 (reward_flag 1 pays gold_exchange gold too: short, status 16). */
	@SuppressWarnings("unchecked")
	private boolean dailyTargets(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject counts = part(acct, "counts");
		ISFSObject flags = part(acct, "daily_target");
		ISFSObject info = obj((Map<String, Object>) ((Map<String, Object>) template("replies").get("gdbi")).get("p"), acct, req, vars());
		ISFSArray targets = info.getSFSArray("daily_behavior_config");
		SFSObject behaviour = new SFSObject();
		int points = 0;
		for (int i = 0; i < targets.size(); i++) {
			String type = targets.getSFSObject(i).getUtfString("type");
			int n = Math.min(num(targets.getSFSObject(i), "times_limit"), "login".equals(type) ? 1 : num(counts, type));
			behaviour.putInt(type, n);
			points += n;
		}
		behaviour.putInt("times_count", points);
		for (String flag : new String[] { "flag_5", "flag_20", "flag_50" }) {
			flags.putInt(flag, num(flags, flag));
		}
		computed.put("daily_behavior", behaviour);
		computed.put("daily_flags", flags);
		if ("gdbi".equals(cmd)) {
			return false;
		}
		SFSObject reply = new SFSObject();
		reply.putInt("status", 1);
		ISFSArray rewards = info.getSFSArray("daily_behavior_reward_config");
		for (int i = 0; i < rewards.size() && reply.getInt("status") == 1; i++) {
			ISFSObject reward = rewards.getSFSObject(i);
			Map<String, Object> item = (Map<String, Object>) DataFile.parse(reward.getUtfString("items"));
			String flag = num(reward, "prestige_param1") > 0 ? "flag_5" : item.isEmpty() ? "flag_50" : "flag_20";
			if (points >= num(reward, "points") && num(flags, flag) == 0) {
				SFSObject cost = new SFSObject();
				cost.putInt("city.gold.gold", req.getInt("reward_flag") == 1 ? num(cfg.get("gold_exchange")) : 0);
				if (!spend(acct, cost)) {
					reply.putInt("status", 16);
					break;
				}
				flags.putInt(flag, 1);
				int level = num(path(acct.city, "general.level"));
				add(acct, "city.general.prestige", num(reward, "prestige_param1") * level + num(reward, "prestige_param2"));
				add(acct, "city.totems.totem1", "flag_50".equals(flag) ? num(reward, "totem1") : 0);
				for (Map.Entry<String, Object> e : item.entrySet()) {
					addToBag(acct, Integer.parseInt(e.getKey()), num(e.getValue()));
				}
				reply.putInt("status", 0);
			}
		}
		c.sendExt("eder", reply);
		return true;
	}

	/** The arena (city.arena, started from the data file): oar sends the player's rank, fights left, line-up
	 *  (troops) and opponents; sat (h: hero ids, 0 for none) saves the line-up; far (opponent) takes a fight
	 *  (none left: status 1, no line-up saved: 22), and the won fight, the line-up against the opponent's guards,
	 *  gives the player the opponent's rank when it is better, the opponent the player's; rar ranks the player
	 *  among the opponents. */
	@SuppressWarnings("unchecked")
	private boolean arena(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		if (!acct.city.containsKey("arena")) {
			acct.city.putSFSObject("arena", obj((Map<String, Object>) cfg.get("start:o"), acct, req, vars()));
		}
		ISFSObject arena = acct.city.getSFSObject("arena");
		ISFSArray opponents = arena.getSFSArray("opponent");
		SFSObject reply = new SFSObject();
		if ("far".equals(cmd)) {
			ISFSObject rival = byId(opponents, req.getInt("opponent"));
			SFSObject fight = new SFSObject();
			fight.putInt("city.arena.fight", 1);
			boolean saved = arena.getSFSArray("troops").size() > 0;
			if (rival == null || !saved || !spend(acct, fight)) {
				reply.putInt("status", rival == null ? 4 : num(cfg.get(saved ? "no_fights_status" : "no_line_up_status")));
				c.sendExt("efar", reply);
				return true;
			}
			int mine = arena.getInt("rank");
			if (rival.getInt("rank") < mine) {
				arena.putInt("rank", rival.getInt("rank"));
				rival.putInt("rank", mine);
			}
			count(acct, "arena");
			computed.put("opponent_name", rival.getUtfString("nickname"));
			SFSArray ids = new SFSArray();
			for (int i = 0; i < arena.getSFSArray("troops").size(); i++) {
				ids.addInt(arena.getSFSArray("troops").getSFSObject(i).getInt("id"));
			}
			computed.put("arena_battle", fight(acct.nickname(), heroTroops(acct, ids), rival.getUtfString("nickname"),
					(List<Map<String, Object>>) ((Map<String, Object>) cfg.get("guards")).get(String.valueOf(rival.getInt("id")))));
			return false;
		}
		if ("sat".equals(cmd)) {
			SFSArray troops = new SFSArray();
			for (int i = 0; i < req.getSFSArray("h").size(); i++) {
				ISFSObject hero = byId(items(acct, "heroes"), req.getSFSArray("h").getInt(i));
				if (hero != null) {
					troops.addSFSObject(hero);
				}
			}
			arena.putSFSArray("troops", troops);
			computed.put("arena_power", heroPower(acct));
			return false;
		}
		if ("oar".equals(cmd)) {
			merge(reply, arena);
			reply.putInt("power", heroPower(acct));
			c.sendExt("eoar", reply);
			return true;
		}
		List<ISFSObject> rows = new ArrayList<ISFSObject>();
		for (int i = 0; i < opponents.size(); i++) {
			SFSObject row = new SFSObject();
			ISFSObject o = opponents.getSFSObject(i);
			row.putUtfString("nickname", o.getUtfString("nickname"));
			row.putInt("power", num(o, "power"));
			row.putInt("rank", o.getInt("rank"));
			row.putInt("vip", 0);
			row.putInt("user_id", o.getInt("id"));
			rows.add(row);
		}
		SFSObject me = new SFSObject();
		me.putUtfString("nickname", acct.nickname());
		me.putInt("power", heroPower(acct));
		me.putInt("rank", arena.getInt("rank"));
		me.putInt("vip", 0);
		me.putInt("user_id", acct.uid);
		rows.add(me);
		rows.sort((x, y) -> Integer.compare(x.getInt("rank"), y.getInt("rank")));
		SFSArray list = new SFSArray();
		for (ISFSObject row : rows) {
			list.addSFSObject(row);
		}
		reply.putSFSArray("list", list);
		reply.putInt("me", arena.getInt("rank"));
		reply.putBool("u", false);
		reply.putBool("d", false);
		c.sendExt("erar", reply);
		return true;
	}

	/** The arena line-up's power as the stand-in counts it: its heroes' attack, defence and troops added up. */
	private static int heroPower(Account acct) {
		int power = 0;
		ISFSArray heroes = acct.city.getSFSObject("arena").getSFSArray("troops");
		for (int i = 0; i < heroes.size(); i++) {
			power += num(heroes.getSFSObject(i), "attack") + num(heroes.getSFSObject(i), "defence") + num(heroes.getSFSObject(i), "troop_num");
		}
		return power;
	}

	/** King of the World: points come from the daily deeds (activity_config: point each, up to count_max, from
	 *  city.counts); gpei sends them less what redeeming spent (city.king.spent); padw "convert" redeems an
	 *  entry (too few points: status 1; its item to the bag), "sys" the rank reward once (again: status 2);
	 *  gpar ranks the accounts by the points they earned. */
	@SuppressWarnings("unchecked")
	private boolean kingOfTheWorld(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject king = part(acct, "king");
		SFSObject reply = cfg.containsKey(cmd + ":o") ? obj((Map<String, Object>) cfg.get(cmd + ":o"), acct, req, vars()) : new SFSObject();
		if ("gpai".equals(cmd)) {
			SFSObject detail = new SFSObject();
			for (String name : new String[] { "village_upgrade", "arena_attack" }) {
				detail.putInt(name, num(part(acct, "counts"), (String) ((Map<String, Object>) cfg.get("deeds")).get(name)));
			}
			reply.putSFSObject("user_activity_detail", detail);
		} else if ("gpei".equals(cmd)) {
			reply.putInt("points", kingPoints(acct, cfg) - num(king, "spent"));
		} else if ("gpar".equals(cmd)) {
			SFSArray list = new SFSArray();
			List<Account> all = ranked(a -> kingPoints(a, cfg));
			for (int i = 0; i < all.size(); i++) {
				SFSObject row = new SFSObject();
				row.putInt("rank", i + 1);
				row.putInt("vitality", kingPoints(all.get(i), cfg));
				row.putUtfString("nickname", all.get(i).nickname());
				list.addSFSObject(row);
				if (all.get(i) == acct) {
					reply.putSFSObject("my_rank_obj", row);
				}
			}
			reply.putSFSArray("rank_array", list);
			reply.putBool("d", false);
		} else if ("convert".equals(req.getUtfString("reward_type"))) {
			ISFSObject entry = null;
			ISFSArray table = obj((Map<String, Object>) cfg.get("gpei:o"), acct, req, vars()).getSFSArray("convertreward");
			for (int i = 0; i < table.size(); i++) {
				if (table.getSFSObject(i).getInt("index").equals(req.getInt("index"))) {
					entry = table.getSFSObject(i);
				}
			}
			boolean enough = entry != null && kingPoints(acct, cfg) - num(king, "spent") >= num(entry, "expand");
			reply.putInt("status", enough ? 0 : 1);
			if (enough) {
				king.putInt("spent", num(king, "spent") + num(entry, "expand"));
				addToBag(acct, num(entry, "item1_id"), num(entry, "item1_count"));
			}
		} else {
			reply.putInt("status", num(king, "rank_reward") > 0 ? 2 : 0);
			if (num(king, "rank_reward") == 0) {
				king.putInt("rank_reward", 1);
				store(acct, obj((Map<String, Object>) cfg.get("rank_reward"), acct, req, vars()), true);
			}
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	@SuppressWarnings("unchecked")
	private int kingPoints(Account acct, Map<String, Object> cfg) {
		int points = 0;
		ISFSArray deeds = obj((Map<String, Object>) cfg.get("gpai:o"), acct, new SFSObject(), vars()).getSFSArray("activity_config");
		for (int i = 0; i < deeds.size(); i++) {
			ISFSObject deed = deeds.getSFSObject(i);
			String counted = (String) ((Map<String, Object>) cfg.get("deeds")).get(deed.getUtfString("name"));
			points += Math.min(num(deed, "count_max"), num(part(acct, "counts"), counted)) * num(deed, "point");
		}
		return points;
	}

	/** The gem ranking: gem explores counted in city.counts.gem_quest. gagi/gagdr: a day's reward (design
	 *  activity_gems_reward_config d<day>) for each day of the event so far, in turn (out of turn: status 83);
	 *  gagt ranks the accounts by explores; gatrr pays the rank reward (rank<n>) to the top five once (again:
	 *  86, below the top five: 83); gagc/gagcr: the count reward (count100) once explores reach count_needed
	 *  (before: 83, again: 88). A reward's money, gold, totems and gems are booked and sent. */
	@SuppressWarnings("unchecked")
	private boolean gemRank(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject state = part(acct, "gem_rank");
		ISFSObject rewards = obj(template("other_design:o"), acct, req, vars()).getSFSObject("activity_gems_reward_config");
		int explores = num(part(acct, "counts"), "gem_quest");
		SFSObject reply = new SFSObject();
		String reward = null;
		int days = num(cfg.get("days_open"));
		if ("gagi".equals(cmd)) {
			reply.putInt("daily", days);
			reply.putInt("reward", Math.min(7, num(state, "days_paid") + 1));
			reply.putInt("rewardmax", num(state, "days_paid") >= 7 ? 1 : 0);
		} else if ("gagdr".equals(cmd)) {
			int day = req.getInt("daily");
			boolean due = day == num(state, "days_paid") + 1 && day <= days;
			reply.putInt("status", due ? 0 : 83);
			if (due) {
				state.putInt("days_paid", day);
				reward = "d" + day;
			}
		} else if ("gagt".equals(cmd)) {
			SFSArray list = new SFSArray();
			List<Account> all = ranked(a -> num(part(a, "counts"), "gem_quest"));
			for (int i = 0; i < all.size(); i++) {
				SFSObject row = new SFSObject();
				row.putInt("rank", i + 1);
				row.putInt("count", num(part(all.get(i), "counts"), "gem_quest"));
				row.putUtfString("nickname", all.get(i).nickname());
				if (i < 5) {
					list.addSFSObject(row);
				}
				if (all.get(i) == acct) {
					reply.putInt("selfRank", i + 1);
					reply.putInt("selfCount", explores);
				}
			}
			reply.putSFSArray("topdataOfPage", list);
		} else if ("gatrr".equals(cmd)) {
			int rank = ranked(a -> num(part(a, "counts"), "gem_quest")).indexOf(acct) + 1;
			reply.putInt("status", num(state, "rank_paid") > 0 ? 86 : rank > 5 ? 83 : 0);
			if (reply.getInt("status") == 0) {
				state.putInt("rank_paid", 1);
				reward = "rank" + rank;
			}
		} else if ("gagc".equals(cmd)) {
			reply.putInt("questcount", explores);
			reply.putInt("totem1count", num(part(acct, "totems"), "totem1"));
			reply.putInt("totem2count", num(part(acct, "totems"), "totem2"));
		} else {
			reply.putInt("status", num(state, "count_paid") > 0 ? 88 : explores < num(cfg.get("count_needed")) ? 83 : 0);
			if (reply.getInt("status") == 0) {
				state.putInt("count_paid", 1);
				reward = "count100";
			}
		}
		if (reward != null) {
			ISFSObject r = rewards.getSFSObject(reward);
			add(acct, "city.resource.money", num(r, "money"));
			add(acct, "city.totems.totem1", num(r, "totem1_count"));
			add(acct, "city.totems.totem2", num(r, "totem2_count"));
			for (String key : new String[] { "money", "totem1", "totem2" }) {
				int n = num(r, "money".equals(key) ? key : key + "_count");
				if (n > 0) {
					reply.putInt(key, n);
				}
			}
			// the gems the tab shows (GemRankDialog: a day's both kinds, count each; a rank's one kind, rank 2
			// attack, else defence, or both at count 2) and exp gems worth gem_exp_count; sent as reward ids
			SFSArray gems = new SFSArray();
			int star = 0;
			for (int s = 1; s <= 5; s++) {
				star = num(r, "gem" + s) > 0 ? s : star;
			}
			boolean day = reward.startsWith("d");
			int count = num(r, "gem" + star);
			for (int kind = 101; kind <= 102; kind++) {
				int each = day ? count : count == 2 || kind == ("rank2".equals(reward) ? 101 : 102) ? Math.min(count, 1) : 0;
				for (int i = 0; i < each; i++) {
					addGem(acct, kind, star);
				}
				rewardGem(gems, kind * 100 + star, each);
			}
			for (int exp = 0; exp < num(r, "gem_exp_count"); ) {
				exp += Math.max(1, num(addGem(acct, 103, 1), "exp"));
			}
			rewardGem(gems, 10301, num(r, "gem_exp_count"));
			reply.putSFSArray("gems", gems);
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	private static void rewardGem(ISFSArray gems, int itemid, int count) {
		if (count > 0) {
			SFSObject gem = new SFSObject();
			gem.putInt("itemid", itemid);
			gem.putInt("count", count);
			gems.addSFSObject(gem);
		}
	}

	/** A new gem of the design of that kind (ptype) into city.gems: level 1, the design's attack (defence for
	 *  102) its value; gives the design. */
	private ISFSObject addGem(Account acct, int kind, int star) {
		ISFSArray design = obj(template("other_design:o"), acct, new SFSObject(), vars()).getSFSArray("gem");
		for (int i = 0; i < design.size(); i++) {
			ISFSObject d = design.getSFSObject(i);
			if (num(d, "ptype") == kind) {
				SFSObject gem = new SFSObject();
				gem.putInt("id", ++seq);
				gem.putInt("itemid", d.getInt("id"));
				gem.putInt("ptype", kind);
				gem.putInt("star", star);
				gem.putInt("level", 1);
				gem.putInt("heroid", 0);
				gem.putInt("pvalue", num(d, kind == 102 ? "defense" : "attack"));
				gem.putInt("exp", 0);
				items(acct, "gems").addSFSObject(gem);
				return d;
			}
		}
		return null;
	}

	/** The fete fund (city.fete): buyf pays its amount once (bought already: status 3, too little gold: 16);
	 *  fare type 0 pays the daily reward once a day, type 1 (the fund bought) the weekly one once a week up to
	 *  weekly_max (statuses as FeteDialog reads them); fai sends what is left of each wait. */
	@SuppressWarnings("unchecked")
	private boolean fete(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject fete = part(acct, "fete");
		SFSObject info = obj((Map<String, Object>) cfg.get("fai:o"), acct, req, vars());
		int now = (int) (System.currentTimeMillis() / 1000);
		int day = 86400;
		boolean bought = fete.containsKey("already_buy") && fete.getBool("already_buy");
		SFSObject reply = new SFSObject();
		if ("buyf".equals(cmd)) {
			SFSObject cost = new SFSObject();
			cost.putInt("city.gold.gold", info.getSFSObject("foundation_config").getInt("amount"));
			reply.putInt("status", bought ? 3 : spend(acct, cost) ? 0 : 16);
			if (reply.getInt("status") == 0) {
				fete.putBool("already_buy", true);
			}
		} else if ("fare".equals(cmd)) {
			boolean weekly = req.getInt("type") == 1;
			ISFSObject r = info.getSFSArray("foundation_reward_config").getSFSObject(weekly ? 1 : 0);
			String at = weekly ? "weekly_at" : "daily_at";
			boolean waiting = fete.containsKey(at) && now - fete.getInt(at) < (weekly ? 7 * day : day);
			int status = weekly ? (!bought || num(fete, "weekly_count") >= info.getSFSObject("foundation_config").getInt("weekly_max") ? 2 : waiting ? 1 : 0)
					: waiting ? 3 : 0;
			reply.putInt("status", status);
			if (status == 0) {
				fete.putInt(at, now);
				fete.putInt("weekly_count", num(fete, "weekly_count") + (weekly ? 1 : 0));
				add(acct, "city.resource.money", num(r, "money"));
				add(acct, "city.gold.gold", num(r, "gold"));
			}
		} else {
			reply = info;
			reply.putBool("already_buy", bought);
			reply.putInt("weekly_reward_count", num(fete, "weekly_count"));
			reply.putInt("dr_cd", fete.containsKey("daily_at") ? Math.max(0, fete.getInt("daily_at") + day - now) : 0);
			reply.putInt("wr_cd", fete.containsKey("weekly_at") ? Math.max(0, fete.getInt("weekly_at") + 7 * day - now) : 0);
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	/** Treasure maps (city.treasure_map.count, a new city's from the data file): gtm ranks the accounts by
	 *  maps and says whether the player's reward (money_each a map) is open; grtm pays it once (else status
	 *  1); lntm lists the other accounts; rotm (def_uid) takes one map from that account (it has none: status 1). */
	@SuppressWarnings("unchecked")
	private boolean treasureMap(Connection c, String cmd, ISFSObject req, Map<String, Object> cfg) {
		Account acct = c.account;
		ISFSObject maps = part(acct, "treasure_map");
		SFSObject reply = new SFSObject();
		List<Account> all = ranked(a -> num(part(a, "treasure_map"), "count"));
		boolean open = num(maps, "count") > 0 && num(maps, "paid") == 0;
		if ("gtm".equals(cmd) || "lntm".equals(cmd)) {
			SFSArray list = new SFSArray();
			for (int i = 0; i < all.size(); i++) {
				Account a = all.get(i);
				if ("gtm".equals(cmd) || a != acct) {
					SFSObject row = new SFSObject();
					row.putInt("position", i + 1);
					row.putInt("level", Math.max(1, num(path(a.city, "level.main_building"))));
					row.putBool("red", false);
					row.putUtfString("nickname", a.nickname());
					row.putInt("treasure_map", num(part(a, "treasure_map"), "count"));
					row.putInt("user_id", a.uid);
					list.addSFSObject(row);
				}
			}
			reply.putSFSArray("list", list);
			if ("gtm".equals(cmd)) {
				reply.putInt("rank", all.indexOf(acct) + 1);
				reply.putInt("counts", num(maps, "count"));
				reply.putInt("time", num(cfg.get("refresh_ms")));
				reply.putBool("reward_flag", open);
			}
		} else if ("grtm".equals(cmd)) {
			reply.putInt("status", open ? 0 : 1);
			if (open) {
				int money = num(maps, "count") * num(cfg.get("money_each"));
				maps.putInt("paid", 1);
				add(acct, "city.resource.money", money);
				SFSObject direct = new SFSObject();
				direct.putInt("money", money);
				reply.putSFSObject("reward_direct_use", direct);
				reply.putSFSArray("reward_item", new SFSArray());
			}
		} else {
			Account target = byUid(req.getInt("def_uid"));
			ISFSObject theirs = target == null || target == acct ? null : part(target, "treasure_map");
			reply.putInt("status", theirs != null && num(theirs, "count") > 0 ? 0 : 1);
			if (reply.getInt("status") == 0) {
				theirs.putInt("count", num(theirs, "count") - 1);
				maps.putInt("count", num(maps, "count") + 1);
			}
			reply.putInt("treasure_map", num(maps, "count"));
		}
		c.sendExt("e" + cmd, reply);
		return true;
	}

	/** The tower (city.tower): ep takes the day's free entry (type 1, free_max) or a paid one (type 2, pay_max,
	 *  pay_gold gold; too little: status 16), none left: status 4; op's ranking is the accounts' best floors
	 *  (city.tower.top), cpt keeps the best floor won and replays the heroes sent (a) against the floor's guards. */
	@SuppressWarnings("unchecked")
	private boolean tower(Connection c, String cmd, ISFSObject req) {
		Account acct = c.account;
		Map<String, Object> cfg = (Map<String, Object>) ((Map<String, Object>) data.get("events")).get("tower");
		ISFSObject tower = part(acct, "tower");
		if ("ep".equals(cmd)) {
			boolean free = num(req.get("type").getObject()) == 1;
			String used = free ? "free_used" : "pay_used";
			SFSObject cost = new SFSObject();
			cost.putInt("city.gold.gold", free ? 0 : num(cfg.get("pay_gold")));
			int status = num(tower, used) >= num(cfg.get(free ? "free_max" : "pay_max")) ? 4 : spend(acct, cost) ? 0 : 16;
			if (status == 0) {
				tower.putInt(used, num(tower, used) + 1);
				return false;
			}
			SFSObject reply = new SFSObject();
			reply.putInt("status", status);
			c.sendExt("eep", reply);
			return true;
		}
		if ("cpt".equals(cmd)) {
			tower.putInt("top", Math.max(num(tower, "top"), Math.max(1, num(tower, "floor"))));
			computed.put("tower_battle", fight(acct.nickname(), heroTroops(acct, req.getSFSArray("a")),
					String.format((String) cfg.get("guard_name"), Math.max(1, num(tower, "floor"))), (List<Map<String, Object>>) cfg.get("guards")));
			return false;
		}
		SFSArray list = new SFSArray();
		for (Account a : ranked(a -> num(part(a, "tower"), "top"))) {
			if (num(part(a, "tower"), "top") > 0) {
				SFSObject row = new SFSObject();
				row.putInt("top_floor", num(part(a, "tower"), "top"));
				row.putUtfString("nickname", a.nickname());
				list.addSFSObject(row);
			}
		}
		computed.put("tower_rank", list);
		computed.put("free_max", cfg.get("free_max"));
		computed.put("pay_max", cfg.get("pay_max"));
		return false;
	}

	/** An arena or tower fight as FightActivity replays it (as the report mail's): each of the player's troops
	 *  (att) hits the guards' troop in turn (def) for its count; the player wins (result 0), the guards losing what was hit. */
	private static String fight(String attName, List<Map<String, Object>> att, String defName, List<Map<String, Object>> def) {
		int[] left = new int[def.size()];
		for (int j = 0; j < def.size(); j++) {
			left[j] = num(def.get(j).get("troop_num"));
		}
		List<Object> steps = new ArrayList<Object>();
		for (int i = 0; i < att.size(); i++) {
			int j = i % def.size();
			left[j] = Math.max(0, left[j] - num(att.get(i).get("troop_num")));
			steps.add(Arrays.asList(0, i, j, 2, att.get(i).get("troop_num"), def.get(j).get("troop_num"), left[j]));
		}
		List<Object> lost = new ArrayList<Object>();
		for (int j = 0; j < def.size(); j++) {
			lost.addAll(Arrays.asList(def.get(j).get("troop_type"), def.get(j).get("troop_num"), num(def.get(j).get("troop_num")) - left[j], 0));
		}
		Map<String, Object> sides = new LinkedHashMap<String, Object>();
		sides.put("attacker_info", side(0, attName, "", att, new LinkedHashMap<String, Object>()));
		sides.put("defender_info", side(1, defName, "", def, new LinkedHashMap<String, Object>()));
		return json(Arrays.asList(Arrays.asList(0, Arrays.asList(attName, "", troops(att, false)), Arrays.asList(defName, "", troops(def, false))),
				steps, Arrays.asList(0, attName, defName, troops(att, true), lost), new ArrayList<Object>(), sides));
	}

	/** gvd: the VIP2 level (city.vip2.level) is the highest grade of gvd's VipLevelData whose recharge the
	 *  city's recharges (city.vip2.recharge) reach; vip2_next the next grade's (at the top: the recharges). */
	@SuppressWarnings("unchecked")
	private void vip2Level(Account acct) {
		int recharge = num(path(acct.city, "vip2.recharge"));
		int level = 0;
		Integer next = null;
		for (Object o : (List<Object>) ((Map<String, Object>) ((Map<String, Object>) template("replies").get("gvd")).get("p")).get("VipLevelData:a")) {
			Map<String, Object> grade = (Map<String, Object>) o;
			if (recharge >= num(grade.get("recharge:i"))) {
				level = num(grade.get("grade:i"));
			} else if (next == null) {
				next = num(grade.get("recharge:i"));
			}
		}
		part(acct, "vip2").putInt("level", level);
		computed.put("vip2_next", next == null ? recharge : next);
	}

	/** grabi: the accounts that hit the world boss (city.world_boss.damage), most damage first, and the
	 *  player's place among them (0 before a hit). */
	private void bossRanking(Account acct) {
		SFSArray list = new SFSArray();
		for (Account a : ranked(x -> num(path(x.city, "world_boss.damage")))) {
			if (num(path(a.city, "world_boss.damage")) > 0) {
				SFSObject row = new SFSObject();
				row.putUtfString("nickname", a.nickname());
				row.putInt("damage", num(path(a.city, "world_boss.damage")));
				list.addSFSObject(row);
				if (a == acct) {
					computed.put("boss_rank", list.size());
				}
			}
		}
		computed.put("boss_ranks", list);
	}

	/** cp: the heroes confirmed for the tower (ids, 0 for an empty place) are its line-up (city.tower.line_up), which rpt answers. */
	private void lineUp(Account acct, ISFSObject req) {
		SFSArray heroes = new SFSArray();
		for (int i = 0; i < req.getSFSArray("a").size(); i++) {
			if (req.getSFSArray("a").getInt(i) != 0) {
				SFSObject hero = new SFSObject();
				hero.putInt("id", req.getSFSArray("a").getInt(i));
				heroes.addSFSObject(hero);
			}
		}
		part(acct, "tower").putSFSArray("line_up", heroes);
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
		vars.put("http_port", getHttpPort());
		vars.put("http_url", "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + getHttpPort() + "/");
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
				case "acct.code": return inviteCode(acct);
				case "seq": return ++seq;
				case "unread": return unread(acct);
				case "next_daily_reward": return nextDailyReward(acct);
				default: return vars.get(name);
				}
			}
		};
	}

	/** Tomorrow's login reward: the reward_data of the city's login_reward_data day after cur_login_base (none past the last day). */
	private static ISFSArray nextDailyReward(Account acct) {
		ISFSArray days = acct.city.containsKey("login_reward_data") ? acct.city.getSFSArray("login_reward_data") : new SFSArray();
		for (int i = 0; i < days.size(); i++) {
			if (num(days.getSFSObject(i), "login_base") == num(acct.city, "cur_login_base") + 1) {
				return days.getSFSObject(i).getSFSArray("reward_data");
			}
		}
		return new SFSArray();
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
	 *  account, "acct.reports" (report mails) into its mail box; add=true adds numbers to what is stored. */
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
				} else if (key.equals("acct.reports")) {
					for (int i = 0; i < ((ISFSArray) w.getObject()).size(); i++) {
						Mail m = new Mail();
						m.item = (SFSObject) ((ISFSArray) w.getObject()).getSFSObject(i);
						m.id = m.item.getInt("id");
						m.listType = DataFile.num(template("mail").get("report_list_type")).intValue();
						m.time = System.currentTimeMillis();
						acct.mails.add(m);
					}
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
		if ("city.pack".equals(key)) {
			addToBag(acct, item.getInt("type"), item.getInt("count"));
			return;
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
