/*
 * Turns a SmartFoxServer array of battle report records into display-ready rows, with most values
 * already formatted as strings. getWarReportList decodes each record's param1, param2, param3,
 * param5, att_name and datetime fields. It builds a localized status text and formats coordinates
 * through getPotionFormat and the time through DateUtil. getTrimString fetches each localized
 * piece of the status and prefixes a space except for language codes 0, 4 and 11.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 战争元数据
 *
 */
public class WarReportData implements Serializable {

    private static final long serialVersionUID = 5748457484023503939L;

    /**
     * Holds the report time formatted with the pattern "MM-dd HH:mm".
     */
    private String time;

    private String attacker;

    /**
     * getWarReportList never sets this, so it stays empty unless a caller sets it.
     */
    private String type;

    private String status;

    /**
     * The four resource values are filled only when the place type is 1; otherwise they keep "0".
     */
    private String woodRes;

    private String ironRes;

    private String stoneRes;

    private String cropRes;

    /**
     * x, y and coordinate are filled only when the place type is not 1.
     */
    private int x;

    private int y;

    private String coordinate;

    private int mailId; // 邮件Id

    private int attackX;

    private int attackY;// 攻击者坐标

    private String attackCoordinate;

    /**
     * Starts text fields at "" and resources at "0", so a row that skipped a branch returns those
     * values from its getters rather than null.
     */
    public WarReportData() {
        this.time = "";
        this.attacker = "";
        this.type = "";
        this.status = "";
        this.woodRes = "0";
        this.ironRes = "0";
        this.stoneRes = "0";
        this.cropRes = "0";
        this.x = 0;
        this.y = 0;
        this.coordinate = "";
        this.mailId = 0;
        this.attackX = 0;
        this.attackY = 0;
        this.attackCoordinate = "";
    }

    public static List<WarReportData> getWarReportList(ISFSArray ary) {
        List<WarReportData> list = new ArrayList<WarReportData>();
        WarReportData data;
        // One try block wraps the whole loop, so the first failing record ends parsing for the
        // rest of the array.
        try {
            if (ary != null) {
                for (int i = 0; i < ary.size(); i++) {
                    SFSObject obj = (SFSObject) ary.getSFSObject(i);
                    data = new WarReportData();
                    StringBuilder statusSb = new StringBuilder();

                    // param2 holds the other party's x and y at 0 and 1, a result flag at 2 and a
                    // place type at 3; the meaning of param3 depends on that place type.
                    SFSArray param2s = (SFSArray) obj.getSFSArray("param2");
                    SFSArray param3s = (SFSArray) obj.getSFSArray("param3");
                    int attackType = param2s.getInt(3);
                    // With place type 1, param1 "1" and flag 0, the status becomes the city title,
                    // then the "at" label, then the success text; a type of 2 with param1 "0"
                    // starts with the wild text and the "de" label instead.
                    if (1 == attackType) {
                        statusSb.append(CommonUtil.getStringName(R.string.cityhall_tab_city_title));
                        // For city reports param3 is read in the order wood, stone, crop, iron.
                        data.setWoodRes(param3s.getInt(0).toString());
                        data.setStoneRes(param3s.getInt(1).toString());
                        data.setCropRes(param3s.getInt(2).toString());
                        data.setIronRes(param3s.getInt(3).toString());
                    } else {
                        statusSb.append(getTrimString(R.string.map_wild));
                        data.setX(param3s.getInt(0));
                        data.setY(param3s.getInt(1));
                        data.setCoordinate(getPotionFormat(param3s.getInt(0).toString(), param3s.getInt(1).toString()));
                    }
                    String actionType;
                    // param1 is trimmed and compared with "1"; any other value takes the defence
                    // branch.
                    if ("1".equals(obj.getUtfString("param1").trim())) {
                        actionType = getTrimString(R.string.alliance_battle_report_at_label);
                    } else {
                        actionType = getTrimString(R.string.alliance_battle_report_de_label);
                    }
                    statusSb.append(actionType);
                    // A flag of 1 appends the fail text, and any other value appends the success
                    // text.
                    if (1 == param2s.getInt(2)) {
                        statusSb.append(getTrimString(R.string.war_report_status_fail)); // 攻击成功or失败
                    } else {
                        statusSb.append(getTrimString(R.string.war_report_status_success));
                    }
                    data.setStatus(statusSb.toString());
                    data.setAttacker(obj.getUtfString("att_name"));
                    long time = obj.getLong("datetime"); // 时间

                    data.setTime(DateUtil.TimeStampDate(Long.valueOf(time), "MM-dd HH:mm"));
                    data.setAttackX(param2s.getInt(0));
                    data.setAttackY(param2s.getInt(1));
                    // Only the y string is trimmed before formatting.
                    data.setAttackCoordinate(getPotionFormat(param2s.getInt(0).toString(), param2s.getInt(1).toString().trim()));

                    // param5 arrives as a string; a non-numeric value throws
                    // NumberFormatException, which the outer catch absorbs.
                    data.setMailId(Integer.parseInt(obj.getUtfString("param5")));

                    list.add(data);
                }
            }
        } catch (Exception e) {
            // Records added before the failure stay in the returned list, while the failing record
            // and all later ones are dropped.
            e.printStackTrace();
        }

        return list;
    }

    private static String getTrimString(int id) {
        String str;
        // The language setting must be an integer string; otherwise Integer.valueOf throws.
        int lanuageType = Integer.valueOf(CommonUtil.getLanguage()); // 语言
        if (0 == lanuageType || 4 == lanuageType || 11 == lanuageType) {
            str = CommonUtil.getStringName(id);
        } else {
            str = " " + CommonUtil.getStringName(id);
        }
        return str;
    }

    private static String getPotionFormat(String x, String y) {
        // Produces, for example, "( 12 , 34 )" from "12" and "34", with spaces inside the brackets
        // and around the comma.
        return "( " + x + " , " + y + " )";
    }

    public String getTime() {
        return time;
    }


    public void setTime(String time) {
        this.time = time;
    }


    public String getAttacker() {
        return attacker;
    }


    public void setAttacker(String attacker) {
        this.attacker = attacker;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    public String getStatus() {
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public String getWoodRes() {
        return woodRes;
    }


    public void setWoodRes(String woodRes) {
        this.woodRes = woodRes;
    }


    public String getIronRes() {
        return ironRes;
    }


    public void setIronRes(String ironRes) {
        this.ironRes = ironRes;
    }


    public String getStoneRes() {
        return stoneRes;
    }


    public void setStoneRes(String stoneRes) {
        this.stoneRes = stoneRes;
    }


    public String getCropRes() {
        return cropRes;
    }


    public void setCropRes(String cropRes) {
        this.cropRes = cropRes;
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

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public int getAttackX() {
        return attackX;
    }

    public void setAttackX(int attackX) {
        this.attackX = attackX;
    }

    public int getAttackY() {
        return attackY;
    }

    public void setAttackY(int attackY) {
        this.attackY = attackY;
    }

    public String getAttackCoordinate() {
        return attackCoordinate;
    }

    public void setAttackCoordinate(String attackCoordinate) {
        this.attackCoordinate = attackCoordinate;
    }

    public int getMailId() {
        return mailId;
    }

    public void setMailId(int mailId) {
        this.mailId = mailId;
    }

}
