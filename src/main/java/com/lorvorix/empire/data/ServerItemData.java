package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One game server: where to connect (ip, port, second port, zone), its name, load status
 * (1 to 3), whether it is new, and the pay app id arguments of its channel.
 */
public class ServerItemData {

	private int id;
	private String name;
	private String ip;
	private int port;
	private int port2;
	private String zone;
	private int status;
	private boolean newServerFlag;
	private String xcPayAppId;

	/**
	 * Keys: id, name, ip, port, zone, status; optional port2 (else port), is_new (Bool),
	 * xc_pay_appid (Utf).
	 */
	public static ServerItemData setServerItem(ISFSObject obj) {
		ServerItemData data = new ServerItemData();
		data.setId(obj.getInt("id"));
		data.name = obj.getUtfString("name");
		data.setIp(obj.getUtfString("ip"));
		data.setPort(obj.getInt("port"));
		data.setPort2(obj.containsKey("port2") ? obj.getInt("port2") : data.getPort());
		data.setZone(obj.getUtfString("zone"));
		data.status = obj.getInt("status");
		if (obj.containsKey("is_new")) {
			data.newServerFlag = obj.getBool("is_new");
		}
		if (obj.containsKey("xc_pay_appid")) {
			data.setXcPayAppId(obj.getUtfString("xc_pay_appid"));
		}
		return data;
	}

	/**
	 * One server per element, in order. A null array gives an empty list.
	 */
	public static List<ServerItemData> setServerList(ISFSArray array) {
		List<ServerItemData> list = new ArrayList<ServerItemData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				list.add(setServerItem(array.getSFSObject(i)));
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort2() {
		return port2;
	}

	public void setPort2(int port2) {
		this.port2 = port2;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public int getStatus() {
		return status;
	}

	public boolean isNewServerFlag() {
		return newServerFlag;
	}

	public String getXcPayAppIdInfos() {
		return xcPayAppId;
	}

	public void setXcPayAppId(String xcPayAppId) {
		this.xcPayAppId = xcPayAppId;
	}
}
