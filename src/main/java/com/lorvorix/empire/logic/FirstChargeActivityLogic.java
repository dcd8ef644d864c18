/*
 * Fetches a first-purchase activity and claims its reward through the game server, turning replies
 * into dialog notifications. Registration happens in the constructor through addEvent and is
 * undone by removeEvent. csGetReward takes an activity id, and the efpa reply supplies that id
 * through MSG_FCA_ACTIVE_THE_BUTTON when the activity status is 1.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.ActivityRewardData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class FirstChargeActivityLogic extends CommonLogic implements IEventListener{

    public FirstChargeActivityLogic(Handler dlgHandler) {
        super(dlgHandler);
        addEvent();
    }

    public void addEvent(){
        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE,this);
    }

    public void csGetActivityInfos(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("fpa",obj),true);
    }
    public void csGetReward(int oa_id){
        // A negative id such as -1 returns at once, so no oac request is sent for it.
        if (oa_id < 0){
            return;
        }
        ISFSObject obj = new SFSObject();
        obj.putInt("oa_id",oa_id);
        sfs.send(new ExtensionRequest("oac",obj),true);
    }
    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject)event.getArguments().get("params");
            if ("efpa".equals(cmd)){
                int activity_status = param.getInt("activity_status");
                SFSArray tmp = (SFSArray) param.getSFSArray("activities");
                // Both branches read only the first entry of activities, so the reply must hold at
                // least one. Status 1 also sends that entry's id before the reward refresh, and
                // any other status sends only the refresh.
                if (activity_status == 1){
                    Integer oa_id = tmp.getSFSObject(0).getInt("id");
                    sendDlgEvent(NotificationConst.MSG_FCA_ACTIVE_THE_BUTTON,oa_id);

                    sendDlgEvent(NotificationConst.MSG_FCA_REFRESH_REWARDS,tmp.getSFSObject(0));
                }else {
                    sendDlgEvent(NotificationConst.MSG_FCA_REFRESH_REWARDS,tmp.getSFSObject(0));
                }
            }
            else if ("eoac".equals(cmd)){
                // On status 0 the type array is parsed into reward entries; any other status goes
                // to the error dialog with its code.
                if (param.getInt("status") == 0){
                    SFSArray sfsAry = (SFSArray)param.getSFSArray("type");
                    List<ActivityRewardData> ary = ActivityRewardData.setRewardData(sfsAry);
                    sendDlgEvent(NotificationConst.N_ACTIVITY_RECEIVE, ary);
                }else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            }
        }
    }

    @Override
    public void removeEvent(){
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE,this);
    }
}
