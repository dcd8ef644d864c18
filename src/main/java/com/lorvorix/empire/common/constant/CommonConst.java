package com.lorvorix.empire.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants shared by the client.
 */
public class CommonConst {

	/**
	 * Domain names that replace a stored server address: key "ip,zone", value the domain
	 * (AccountStorage.getIp). This build stores host names already, so no address is replaced.
	 */
	public static final Map<String, String> IP_DOMAIN_MAP = new HashMap<String, String>();
}
