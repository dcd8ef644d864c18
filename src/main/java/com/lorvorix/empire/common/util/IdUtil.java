/*
 * Supplies identifiers: a random UUID string, or a device ID from the telephony service with a
 * random fallback.
 */
package com.lorvorix.empire.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorvorix.empire.common.manager.GameContext;

import java.util.UUID;

public class IdUtil
{
	/**
	 * Start id.
	 */
	public static int	idStart	= 64;
	
	public static String getRandomUUID ()
	{
		return UUID.randomUUID().toString();
	}
	
	/**
	 * <pre>
	 *      返回平台相关用户标ID，优先使用设备编号，如果不存在，则返回随机UUID的前16位
	 *      
	 *      @return Unique ID.
	 * </pre>
	 */
	public static String getUniqueId ()
	{
		String imeiMeid = getDeviceId();
		if (imeiMeid == null)
		{
			// The fallback is new on each call, so the ID is not stable when the device has none;
			// it keeps the first 16 of the 36 characters of a standard UUID string.
			imeiMeid = (UUID.randomUUID().toString());
			if (imeiMeid.length() > 16)
			{
				imeiMeid = imeiMeid.substring(0, 16);
			}
		}
		return imeiMeid;
	}

	/**
	 * 获取设备编号，没有IMEI/MEID时使用IMSI
	 */
	public static String getDeviceId ()
	{
		TelephonyManager tm = (TelephonyManager) GameContext.getActivityInstance()
			.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiMeid = tm.getDeviceId();
		if (imeiMeid == null)
		{
			String imsi = tm.getSubscriberId();
			imeiMeid = imsi;
		}
		return imeiMeid;
	}
	
}
