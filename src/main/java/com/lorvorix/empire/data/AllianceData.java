/*
 * Holds one page of an alliance listing built from a server object. setAnData converts the "list"
 * array through AllianceInfoData.setAnList, copies the paging flags "d" and "u", and copies the
 * "m" rank only when it is present. setAnData never sets status.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.Serializable;
import java.util.List;

public class AllianceData implements Serializable {
    private static final long serialVersionUID = -6496589183163123279L;
    private List<AllianceInfoData> anList;
    private int status;
    private int myAnRank;
    private Boolean hasUpPage;
    private Boolean hasNextPage;


    public static AllianceData setAnData(ISFSObject param) {
        AllianceData  data = new AllianceData();
        SFSArray list = (SFSArray)param.getSFSArray("list");
        data.setAnList(AllianceInfoData.setAnList(list));
        // "d" fills hasNextPage and "u" fills hasUpPage. Both Boolean fields stay null until
        // setAnData or a setter assigns them.
        data.setHasNextPage(param.getBool("d"));
        data.setHasUpPage(param.getBool("u"));
        // myAnRank stays 0 when "m" is absent.
        if (param.containsKey("m")) {
            data.setMyAnRank(param.getInt("m"));
        }
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMyAnRank() {
        return myAnRank;
    }

    public void setMyAnRank(int myAnRank) {
        this.myAnRank = myAnRank;
    }

    public Boolean getHasUpPage() {
        return hasUpPage;
    }

    public void setHasUpPage(Boolean hasUpPage) {
        this.hasUpPage = hasUpPage;
    }

    public Boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(Boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<AllianceInfoData> getAnList() {
        return anList;
    }
    public void setAnList(List<AllianceInfoData> anList) {
        this.anList = anList;
    }


}
