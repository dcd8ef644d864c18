package com.lorvorix.empire.data;

import android.text.Html;

import com.lorvorix.empire.common.util.DateUtil;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One chat line. chatType is the channel (0 world, 1 alliance, 2 whisper); type picks the text
 * colour (0 normal, 1 system, 2 GM, 3 VIP, 4 whisper, 5 alliance).
 */
public class ChatItemData {

	private int id;
	private int userId;
	private String userName;
	private int receiverId;
	private String receiverNickName;
	private String content;
	private int chatType;
	private int type;
	private boolean vip;
	private String chatTime;
	private int linkType = -1;
	private String linkContent;

	/**
	 * Keys: id, user_id, username, content, chat_type, type, datetime (Long, ms); optional vip,
	 * receiver_id, receiver_nickname, link_type, link_content.
	 */
	public static ChatItemData fromSFSObject(ISFSObject obj) {
		ChatItemData data = new ChatItemData();
		data.id = obj.getInt("id");
		data.userId = obj.getInt("user_id");
		data.userName = obj.getUtfString("username");
		data.content = obj.getUtfString("content");
		data.chatType = obj.getInt("chat_type");
		data.type = obj.getInt("type");
		data.chatTime = DateUtil.formatDate("HH:mm", new Date(obj.getLong("datetime")));
		if (obj.containsKey("vip")) {
			data.vip = obj.getInt("vip") > 0;
		}
		if (obj.containsKey("receiver_id")) {
			data.receiverId = obj.getInt("receiver_id");
		}
		if (obj.containsKey("receiver_nickname")) {
			data.receiverNickName = obj.getUtfString("receiver_nickname");
		}
		if (obj.containsKey("link_type")) {
			data.linkType = obj.getInt("link_type");
		}
		if (obj.containsKey("link_content")) {
			data.linkContent = obj.getUtfString("link_content");
		}
		return data;
	}

	private static List<ChatItemData> fromSFSArray(ISFSArray ary) {
		List<ChatItemData> list = new ArrayList<ChatItemData>();
		if (ary != null) {
			for (int i = 0; i < ary.size(); i++) {
				list.add(fromSFSObject(ary.getSFSObject(i)));
			}
		}
		return list;
	}

	public static void addNewchatInList(ChatItemData item, List<ChatItemData> list) {
		list.add(item);
	}

	/**
	 * The world list is polled from the last id seen, so the lines are appended to the shared list
	 * and the highest id becomes the next cursor. Every listener sees every reply (GameDataLogic
	 * polls from its own cursor) and a line sent here was already added from its "ewc" reply, so a
	 * line whose id the list holds is not added again. System lines also go to the system list.
	 */
	public static void setChatList(ISFSArray ary) {
		CityInfoData city = AppData.getInstance().getCityInfo();
		for (ChatItemData item : fromSFSArray(ary)) {
			if (!containsId(city.getChatList(), item.getId())) {
				city.getChatList().add(item);
				if (item.getType() == 1) {
					city.getChatSystemList().add(item);
				}
			}
			if (item.getId() > AppData.getInstance().getChatId()) {
				AppData.getInstance().setChatId(item.getId());
			}
		}
	}

	private static boolean containsId(List<ChatItemData> list, int id) {
		for (ChatItemData data : list) {
			if (data.getId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The alliance list comes whole, so the shared list is refilled in place.
	 */
	public static List<ChatItemData> setAnChatList(ISFSArray ary) {
		List<ChatItemData> list = AppData.getInstance().getCityInfo().getChatAnlliaceList();
		list.clear();
		list.addAll(fromSFSArray(ary));
		return list;
	}

	/**
	 * The whisper list comes whole, so the shared list is refilled in place.
	 */
	public static List<ChatItemData> setWhisperList(ISFSArray ary) {
		List<ChatItemData> list = AppData.getInstance().getCityInfo().getChatwhpierList();
		list.clear();
		list.addAll(fromSFSArray(ary));
		return list;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public String getReceiverNickName() {
		return receiverNickName;
	}

	public String getContent() {
		return content;
	}

	/** The content as plain text, without its markup. */
	public String getChatText() {
		return Html.fromHtml(content).toString();
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isVip() {
		return vip;
	}

	public String getChatTime() {
		return chatTime;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getLinkContent() {
		return linkContent;
	}
}
