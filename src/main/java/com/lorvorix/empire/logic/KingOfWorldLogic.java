/*
 * Fetches world-king rankings, daily info and redeemable rewards, and claims rank or redeem
 * rewards from the server. Each cs* method sends one request. dispatch forwards the raw params of
 * the four known reply commands to sendDlgEvent with no status check and ignores all other
 * commands. The listener lives from construction until removeEvent.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class KingOfWorldLogic extends CommonLogic implements IEventListener {

    public KingOfWorldLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener("extensionResponse", this);
    }


    @Override
    public void dispatch(BaseEvent arg0) throws SFSException {
        ISFSObject param;
        String cmd;
        if (arg0.getType().equalsIgnoreCase("extensionResponse")) {
            cmd = arg0.getArguments().get("cmd").toString();
            param = (SFSObject) arg0.getArguments().get("params");
            if (cmd.equals("egpar")) {
                sendDlgEvent(NotificationConst.N_WOK_GET_RANK_INFO,param);
            } else if (cmd.equals("epadw")) {
                // Rank claims and redeem claims share the "padw" request, so both answers arrive
                // here. The event id alone does not say which kind of claim was answered.
                sendDlgEvent(NotificationConst.N_WOK_GET_REWARD,param);
            } else if (cmd.equals("egpei")) {
                sendDlgEvent(NotificationConst.N_WOK_GET_REDEEM_REWARD_INFO,param);
            } else if (cmd.equals("egpai")) {
                sendDlgEvent(NotificationConst.N_WOK_GET_DAILY_INFO,param);
            }

        }
    }


    @Override
    public void removeEvent() {
        sfs.removeEventListener("extensionResponse", this);
    }
    //获取世界之王的排名
    public void csGetRankInfo(int page){
        ISFSObject obj = new SFSObject();
        obj.putInt("page", page);
        sfs.send(new ExtensionRequest("gpar", obj), true);
    }
    /**
     * 获取排名奖励
     */
    public void csGetRankReward(int rank)	{
        ISFSObject obj = new SFSObject();
        // reward_type "sys" with the rank as index marks a ranking reward. csRedeemReward sends
        // the same "padw" request with "convert" instead.
        obj.putUtfString("reward_type", "sys");
        obj.putInt("index", rank);
        sfs.send(new ExtensionRequest("padw", obj), true);
    }
    //兑换奖励
    public void csGetRedeemRewardInfo(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gpei", obj), true);
    }
    public void csRedeemReward(int index){
        ISFSObject obj = new SFSObject();
        obj.putUtfString("reward_type", "convert");
        obj.putInt("index", index);
        sfs.send(new ExtensionRequest("padw", obj), true);
    }
    public void csGetDailyInfo(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gpai", obj), true);
    }
}
