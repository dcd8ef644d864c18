/*
 * Handles the friend list, friend removal, new-friend rewards, invite codes and exchange codes by
 * sending extension requests and turning the replies into dialog notifications. The constructor
 * registers for every extension response, and removeEvent unregisters it. Each request name comes
 * back with an e prefix, so gfl is answered by egfl and bic by ebic, and dispatch branches on
 * those names. Invite binding takes two calls: csSendInviteCode looks a code up, and its egici
 * reply carries an inviteeRegTime field of the same name that csBindInviteCode sends.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.data.FrdInviteCodeInfo;
import com.lorvorix.empire.data.FrdRewardData;
import com.lorvorix.empire.data.FrdRewardsData;
import com.lorvorix.empire.data.FriendsData;
import com.lorvorix.empire.data.ServerItemData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class FriendsLogic extends CommonLogic implements IEventListener {

    public FriendsLogic(Handler dlgHandler) {

        super(dlgHandler);
        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");

            if ("egfl".equals(cmd)) {
                // The list-loaded and friend-added events use the raw ids 11000 and 11001 rather
                // than NotificationConst names.
                sendDlgEvent(11000, FriendsData.fromSFSArray(param.getSFSArray("list")));
            }  else if ("eaf".equals(cmd)){
                // the friend added (its toast is GameDataLogic's): 1 is success, as there
                if (param.getInt("status") == 1) sendDlgEvent(11001, null);
            }  else if ("erf".equals(cmd)){
                sendDlgEvent(NotificationConst.N_FRIENDS_DELETE, null);
            }else if ("egnii".equals(cmd)){
                int count = param.getInt("count");
                // The count and the parsed result rewards are bundled into one FrdRewardsData so
                // they travel in a single notification.
                List<FrdRewardData> list = FrdRewardData.fromSFSObject(param.getSFSObject("result"));
                FrdRewardsData frdRewardsData = new FrdRewardsData(list,count);
                sendDlgEvent(NotificationConst.N_FRIENDS_REWARD_LIST, frdRewardsData);
            }else if ("egnir".equals(cmd)){
                sendDlgEvent(NotificationConst.N_FRIENDS_GET_REWARD,param.getInt("gold"));
            }else if ("egici".equals(cmd)){
                int status = param.getInt("status");
                FrdInviteCodeInfo frdInviteCodeInfo =null;
                // Status 0 builds the full invite info with the inviter id, server and
                // registration time. Any other status builds a status-only object, so receivers
                // should check status before reading the other fields.
                if (status == 0) {
                    int inviteId = param.getInt("inviterId");
                    ServerItemData serverItemData = ServerItemData.setServerItem(param.getSFSObject("inviterServerInfo"));
                    int inviteeRegTime = param.getInt("inviteeRegTime");
                    frdInviteCodeInfo = new FrdInviteCodeInfo(inviteId,inviteeRegTime,status,serverItemData);
                }else {
                    frdInviteCodeInfo = new FrdInviteCodeInfo(status);
                }
                sendDlgEvent(NotificationConst.N_FRIENDS_INVITE_CODE,frdInviteCodeInfo);
            }else if ("ebic".equals(cmd)){
                sendDlgEvent(NotificationConst.N_FRIENDS_BIND_INVITE_CODE, param.getInt("status"));
            }else if ("efbfr".equals(cmd)){
                sendDlgEvent(NotificationConst.N_FRIENDS_EXCHANGE_CODE,param);
            }else {
                // This listener sees every extension response, so replies to requests sent from
                // other classes also land here and are logged as unhandled.
                Log.w("FriendsLogic", "unhandled cmd "+cmd);
            }
        }
    }

    public void csFriendsList() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gfl", obj), true);
    }

    public void csFriendRemove(String name) {
        ISFSObject obj = new SFSObject();
        // The friend is identified by name under the key u; the erf reply sends its notification
        // without reading any status.
        obj.putUtfString("u", name);
        sfs.send(new ExtensionRequest("rf", obj), true);
    }

    public void csFriendsRewardList() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gnii", obj), true);
    }

    public void csFriendsGetReward(String key) {
        ISFSObject obj = new SFSObject();
        obj.putUtfString("key", key);
        sfs.send(new ExtensionRequest("gnir", obj), true);
    }

    public void csSendInviteCode(String inviteCode) {

        ISFSObject obj = new SFSObject();
        obj.putUtfString("code", inviteCode);
        sfs.send(new ExtensionRequest("gici", obj), true);
    }

    /**
     * inviteeRegTime matches the field read from the egici reply, while os and cv are passed
     * through as given.
     */
    public void csBindInviteCode(String invite_code, int inviteeRegTime, int os, String cv) {
        ISFSObject obj = new SFSObject();
        obj.putUtfString("code", invite_code);
        obj.putInt("inviteeRegTime", inviteeRegTime);
        obj.putInt("os", os);
        obj.putUtfString("cv", cv);
        sfs.send(new ExtensionRequest("bic", obj), true);
    }

    public void csSendExchangeCode(String exchangeCode) {
        ISFSObject obj = new SFSObject();
        // The exchange code is sent under the key fbc; its efbfr reply is forwarded whole, with no
        // status check.
        obj.putUtfString("fbc", exchangeCode);
        sfs.send(new ExtensionRequest("fbfr", obj), true);
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }

}
