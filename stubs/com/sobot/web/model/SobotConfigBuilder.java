/*
 * Stand-in for the Sobot web customer-service SDK (com.sobot.web), written for this project: the
 * user's details sent with its pages (partner id, name, VIP flag "0"/"1" and level, extra params).
 */
package com.sobot.web.model;

import java.util.Map;

public class SobotConfigBuilder {
    private String partnerid = "";
    private String uname = "";
    private String is_vip = "0";
    private String vip_level = "";
    private Map<String, String> params;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getVip_level() {
        return vip_level;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
