/*
 * Builds mail records from SmartFox data: mailList maps each array element through getMailData,
 * passing one default type to every element. getMailData reads the required header keys
 * unconditionally. It reads each optional key only after containsKey confirms it, so a missing
 * optional key leaves its field at its default. The setters for content, status, exp, resourceInfo
 * and facilityInfo let a record built from a list reply be completed or updated in place later.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.common.util.DateUtil;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One mail. type 1 is a war report. The content, resources, facilities and exp of a mail come
 * later, when it is read.
 */
public class MailData {

	private int mailId;
	private int senderId;
	private String username;
	private String title;
	private String content;
	private int type;
	private String mailTime;
	private int status;
	private int actionType;
	private String actionParam1;
	private String actionParam2;
	private int exp;
	private SFSObject resourceInfo;
	private SFSObject facilityInfo;

	/**
	 * Keys: id, owner (sender id, -1 for the system), owner_name, topic, message, datetime (Long,
	 * ms); optional type (else the given type), status, action_type, action_param1,
	 * action_param2 (Utf).
	 */
	public static MailData getMailData(SFSObject obj, int type) {
		MailData data = new MailData();
		data.mailId = obj.getInt("id");
		data.senderId = obj.getInt("owner");
		data.username = obj.getUtfString("owner_name");
		data.title = obj.getUtfString("topic");
		data.content = obj.getUtfString("message");
		// The timestamp is turned into display text here and the raw value is not kept. The
		// pattern drops the year and seconds, so sorting by mailTime cannot recover the true
		// order.
		data.mailTime = DateUtil.formatDate("MM-dd HH:mm", new Date(obj.getLong("datetime")));
		// A type key in the element overrides the caller's type, so one list can hold mails of
		// different types.
		data.type = obj.containsKey("type") ? obj.getInt("type") : type;
		// Absent optional keys keep Java defaults: 0 for status and actionType, and null for both
		// action params.
		if (obj.containsKey("status")) {
			data.status = obj.getInt("status");
		}
		if (obj.containsKey("action_type")) {
			data.actionType = obj.getInt("action_type");
		}
		if (obj.containsKey("action_param1")) {
			data.actionParam1 = obj.getUtfString("action_param1");
		}
		if (obj.containsKey("action_param2")) {
			data.actionParam2 = obj.getUtfString("action_param2");
		}
		return data;
	}

	/**
	 * One mail per element, in order. A null array gives an empty list.
	 */
	public static List<MailData> mailList(int type, SFSArray array) {
		List<MailData> list = new ArrayList<MailData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				// The cast is needed because getMailData takes the concrete SFSObject. An element
				// of another ISFSObject class would throw ClassCastException.
				list.add(getMailData((SFSObject) array.getSFSObject(i), type));
			}
		}
		return list;
	}

	public int getMailId() {
		return mailId;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getMailTime() {
		return mailTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getActionType() {
		return actionType;
	}

	public String getActionParam1() {
		return actionParam1;
	}

	public String getActionParam2() {
		return actionParam2;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public SFSObject getResourceInfo() {
		return resourceInfo;
	}

	public void setResourceInfo(SFSObject resourceInfo) {
		this.resourceInfo = resourceInfo;
	}

	public SFSObject getFacilityInfo() {
		return facilityInfo;
	}

	public void setFacilityInfo(SFSObject facilityInfo) {
		this.facilityInfo = facilityInfo;
	}
}
