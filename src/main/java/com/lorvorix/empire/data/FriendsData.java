package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One friend in the friend list.
 */
public class FriendsData {

	private String nickname;
	private String title;
	private String allianceName;

	/**
	 * Keys of each element: nickname, title, alliance_name (all Utf). A null array gives an empty
	 * list.
	 */
	public static List<FriendsData> fromSFSArray(ISFSArray array) {
		List<FriendsData> list = new ArrayList<FriendsData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				ISFSObject obj = array.getSFSObject(i);
				FriendsData data = new FriendsData();
				data.nickname = obj.getUtfString("nickname");
				data.title = obj.getUtfString("title");
				data.allianceName = obj.getUtfString("alliance_name");
				list.add(data);
			}
		}
		return list;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTitle() {
		return title;
	}

	public String getAllianceName() {
		return allianceName;
	}
}
