/*
 * Decodes queued timer entries from SmartFoxServer objects and classifies them by their numeric
 * type. Four static factories each read a different message shape into a fresh instance through
 * the setters. Any field a message lacks keeps its Java default of 0, null or false.
 * getQueueTickTab_Type maps type onto the TICK_TYPE_TAB_* constants or -1, and
 * canCallBack_Marching answers from the same value. Both therefore depend on which factory filled
 * type and whether an override key replaced it.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 升级数据类
 * 
 */
public class UpgradeData implements Serializable {
	private static final long serialVersionUID = 5665201335873948613L;

	private int id;
	private int type;
	private int time;
	private int amount;
	private int status;
	private String errMsg;
	/**
	 * Read from the "ox"/"oy" keys; fromAttackedNotification copies them only when type is 160.
	 */
	private int ox, oy;
	private String username;
	private String nickname;
	private int x;
	private int y;
	private int moveType;

	// 行军起点(sx, sy)与目标(tx, ty)坐标
	private int sx, sy, tx, ty;
	/**
	 * True only when a "location" sub-object was parsed; otherwise sx, sy, tx and ty stay 0.
	 */
	private boolean hasMarchInfo;

	// 解析同步的Tips列表
	public static List<UpgradeData> fromSyncTips(SFSArray ary) {
		// A null array gives an empty list, never null.
		List<UpgradeData> list = new ArrayList<UpgradeData>();
		if (ary != null) {
			int length = ary.size();
			UpgradeData up;
			for (int i = 0; i < length; i++) {
				up = new UpgradeData();
				// Each element is cast to SFSObject, and "t", "y" and "i" are read without a
				// containsKey check, so every element must carry them.
				SFSObject obj = (SFSObject) ary.getSFSObject(i);
				up.setTime(obj.getInt("t"));
				up.setType(obj.getInt("y"));
				up.setId(obj.getInt("i"));
				if (obj.containsKey("move_type")) {
					up.setMoveType(obj.getInt("move_type"));
				}
				// Read after "y", so when both keys exist the type comes from "yy".
				if (obj.containsKey("yy")) {
					up.setType(obj.getInt("yy"));
				}
				if (obj.containsKey("nickname")) {
					up.setUsername(obj.getUtfString("nickname"));
				}
				if (obj.containsKey("attacker_x")) {
					up.setX(obj.getInt("attacker_x"));
				}
				if (obj.containsKey("attacker_y")) {
					up.setY(obj.getInt("attacker_y"));
				}
				if (obj.containsKey("ox")) {
					up.setOx(obj.getInt("ox"));
				}
				if (obj.containsKey("oy")) {
					up.setOy(obj.getInt("oy"));

				}
				if (obj.containsKey("location")) {
					// The sub-object must hold x, y, ox and oy; x/y become the start point and
					// ox/oy the target point.
					ISFSObject o = obj.getSFSObject("location");
					up.setHasMarchInfo(true);
					up.setSx(o.getInt("x"));
					up.setSy(o.getInt("y"));
					up.setTx(o.getInt("ox"));
					up.setTy(o.getInt("oy"));
				}
				if (obj.containsKey("amount")) {
					up.setAmount(obj.getInt("amount"));
				}
				list.add(up);
			}
		}
		return list;
	}

	// 升级或者训练升级的Tips类型。其带有的参数较少
	public static UpgradeData fromUpgradeOrTrain(ISFSObject obj) {
		// Every key is optional here; a null obj still returns an instance with all fields 0 and
		// hasMarchInfo false.
		UpgradeData up = new UpgradeData();
		if (obj != null) {
			if (obj.containsKey("t")) {
				up.setTime(obj.getInt("t"));
			}
			if (obj.containsKey("y")) {
				up.setType(obj.getInt("y"));
			}
			if (obj.containsKey("i")) {
				up.setId(obj.getInt("i"));
			}
			if (obj.containsKey("status")) {
				up.setStatus(obj.getInt("status"));
			}
			if (obj.containsKey("amount")) {
				up.setAmount(obj.getInt("amount"));
			}
			if (obj.containsKey("location")) {
				up.setHasMarchInfo(true);
				ISFSObject o = obj.getSFSObject("location");
				up.setSx(o.getInt("x"));
				up.setSy(o.getInt("y"));
				up.setTx(o.getInt("ox"));
				up.setTy(o.getInt("oy"));
			}
		}
		return up;
	}

	public static UpgradeData fromAttackedNotificationByRobber(ISFSObject result) {
		// All five keys are read unconditionally and must be present; rx/ry fill x/y.
		UpgradeData data = new UpgradeData();
		data.setTime(result.getInt("t"));
		data.setType(result.getInt("y"));
		data.setId(result.getInt("i"));
		data.setX(result.getInt("rx")); // 坐标
		data.setY(result.getInt("ry"));
		return data;
	}

	public static UpgradeData fromAttackedNotification(ISFSObject result) {
		UpgradeData data = new UpgradeData();

		// The "d" sub-object must exist, and it supplies the coordinates and both names.
		ISFSObject detailData = result.getSFSObject("d");

		data.setTime(result.getInt("t"));
		data.setType(result.getInt("y"));
		data.setId(result.getInt("i"));

		data.setX(detailData.getInt("x")); // 坐标
		data.setY(detailData.getInt("y"));
		data.setNickname(detailData.getUtfString("nickname")); // 昵称
		data.setUsername(detailData.getUtfString("username")); // 用户名

		if (result.containsKey("y")) {
			// Only type 160 copies the top-level ox/oy; for example y = 155 leaves ox and oy at 0.
			if (result.getInt("y") == 160) {
				data.setOx(result.getInt("ox"));
				data.setOy(result.getInt("oy"));
			}
		}
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMoveType() {
		return moveType;
	}

	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getOx() {
		return ox;
	}

	public void setOx(int ox) {
		this.ox = ox;
	}

	public int getOy() {
		return oy;
	}

	public void setOy(int oy) {
		this.oy = oy;
	}

	@Override
	public String toString() {
		// Prints only id, type and time.
		return "[id:" + id + ", type=" + type + ", time=" + time + "]";
	}

	/**
	 * 获取TickData的Tab分类
	 * 
	 * -1=未识别分类
	 */
	public int getQueueTickTab_Type() {
		// Stays -1 for any type that no branch claims.
		int i = -1;
		// This range is tested first because 20–23 also lies inside 0–99; type 21 therefore yields
		// 2 rather than 0.
		if (type >= 20 && type <= 23) {
			// 科技
			i = TICK_TYPE_TAB_SCIENCE;
		} else if (type >= 0 && type <= 99) {
			// 建筑
			if (type == 32 || type == 33 || type == 34 || type == 35
					|| type == 36 || type == 37 || type == 38 || type == 39) {
				// 特殊项目
			} else {
				// Types 32–39 are skipped and keep -1; for example 35 gives -1 while 40 gives 0.
				i = TICK_TYPE_TAB_BUILDING;
			}
		} else if (type >= 100 && type <= 149) {
			// 训练
			i = TICK_TYPE_TAB_TRAIN;
		} else if (type >= 150 && type <= 162) {
			// 行军
			i = TICK_TYPE_TAB_MARCHING;
		}

		// Negative types, gaps such as 163 and anything above 162 all fall through to -1.
		return i;
	}

	/**
	 * 只有行军的才会有这几种
	 */
	public boolean canCallBack_Marching() {
		// True only for 150–153, 159 and 161; types such as 154 or 160 give false even though
		// getQueueTickTab_Type places them in the marching tab.
		boolean bool = false;
		switch (type) {
		case 150:
		case 151:
		case 152:
		case 153:
		case 159:
		case 161:
			bool = true;
			break;
		}
		return bool;
	}

	public int getSx() {
		return sx;
	}

	public void setSx(int sx) {
		this.sx = sx;
	}

	public int getSy() {
		return sy;
	}

	public void setSy(int sy) {
		this.sy = sy;
	}

	public int getTx() {
		return tx;
	}

	public void setTx(int tx) {
		this.tx = tx;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public boolean hasMarchInfo() {
		return hasMarchInfo;
	}

	public void setHasMarchInfo(boolean hasMarchInfo) {
		this.hasMarchInfo = hasMarchInfo;
	}

	// -----------------
	public static final int TICK_TYPE_TAB_BUILDING = 0;
	/**
	 * Together with TICK_TYPE_TAB_BUILDING = 0, these are the values getQueueTickTab_Type can
	 * return besides -1.
	 */
	public static final int TICK_TYPE_TAB_TRAIN = 1;
	public static final int TICK_TYPE_TAB_SCIENCE = 2;
	public static final int TICK_TYPE_TAB_MARCHING = 3;

}
