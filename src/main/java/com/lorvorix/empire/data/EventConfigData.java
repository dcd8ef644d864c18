/*
 * Holds one activity's type, new and show flags and end time, and builds a list of them from a
 * server SFSArray, one bean per element in array order.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 活动数据模型
 *
 */
public class EventConfigData {

	/**
	 * Compared against the codes in EventConfigDataHelper, which also accepts values from 20000
	 * up.
	 */
	private int type; // 活动类型
	private boolean isNew; // 是否开启新类别
	private boolean isShow; // 是否显示
	private long endTime; // 结束时间
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * A null array gives null and an empty one gives an empty list. Each element is read through
	 * four keys: type, is_new and is_show, then end_time into a long.
	 */
	public static List<EventConfigData> fromSFSArray(ISFSArray sfsArray) {
        List<EventConfigData> list = null;
        if (sfsArray == null) {
            list = null;
        } else {
            list = new ArrayList<EventConfigData>();
            int len = sfsArray.size();
            for (int i = 0; i < len; i++) {
            	EventConfigData item = new EventConfigData();
            	ISFSObject sfs = sfsArray.getSFSObject(i);
                item.type = sfs.getInt("type");
                item.isNew = sfs.getBool("is_new");
                item.isShow = sfs.getBool("is_show");
                item.endTime = sfs.getLong("end_time");
                list.add(item);
            }
        }
        return list;
    }
}
