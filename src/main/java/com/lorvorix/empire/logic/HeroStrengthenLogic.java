/*
 * Drives hero strengthening on the server through two parallel sets of requests, an original set
 * and a V2 set, each with open, start and save calls. dispatch handles the replies of both sets
 * the same way. Status 0 passes the full reply to sendDlgEvent, and any other status opens an
 * error dialog for that status. As a result, receivers cannot tell from the event which set a
 * reply came from. The listener is registered in the constructor and stays until removeEvent.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class HeroStrengthenLogic extends CommonLogic implements IEventListener {

    public HeroStrengthenLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener("extensionResponse", this);
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener("extensionResponse", this);
    }

    @Override
    public void dispatch(BaseEvent arg0) throws SFSException {
        if (arg0.getType().equalsIgnoreCase("extensionResponse")) {
            String cmd = arg0.getArguments().get("cmd").toString();
            // Every reply handled below must contain "status". On success the params object is
            // forwarded whole, so receivers read the strengthen details from it.
            ISFSObject param = (SFSObject) arg0.getArguments().get("params");
            if ("eohs".equals(cmd)) {
                // open hero strengthen info
                int status = param.getInt("status");
                if (status == 0) {
                    // Open replies from both request sets use event id 3000, while start and save
                    // replies use named notification constants.
                    sendDlgEvent(3000, param);
                } else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            } else if ("esrhs".equals(cmd)) {
                int status =param.getInt("status");
                if (status == 0){
                    sendDlgEvent(NotificationConst.N_HERO_STRENGTHEN_SUCCESS, param);
                }else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            } else if ("esvhs".equals(cmd)) {
                int status =param.getInt("status");
                if (status == 0){
                    sendDlgEvent(NotificationConst.N_HERO_STRENGTHEN_SAVE, param);
                }else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            }else if ("enohs".equals(cmd)) {
                // open hero strengthen info
                int status = param.getInt("status");
                // The "en" branches repeat the three branches above for the V2 requests and map to
                // the same event ids, so V1 and V2 receivers are interchangeable.
                if (status == 0) {
                    sendDlgEvent(3000, param);
                } else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            } else if ("ensrhs".equals(cmd)) {
                int status =param.getInt("status");
                if (status == 0){
                    sendDlgEvent(NotificationConst.N_HERO_STRENGTHEN_SUCCESS, param);
                }else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            } else if ("ensvhs".equals(cmd)) {
                int status =param.getInt("status");
                if (status == 0){
                    sendDlgEvent(NotificationConst.N_HERO_STRENGTHEN_SAVE, param);
                }else {
                    DialogUtil.showErrorMessageDialog(param.getInt("status"));
                }
            }

        }
    }

    public void csOpenHeroStrengthen(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("ohs",obj),true);
    }
    public void csStartStrengthen(int heroId,int type){
        ISFSObject obj = new SFSObject();
        obj.putInt("hero_id",heroId);
        obj.putInt("strength_type",type);
        sfs.send(new ExtensionRequest("srhs",obj),true);
        // The click label includes the type, so type 2 is tracked as "strengthen_2". Tracking runs
        // right after the send, whatever the server later answers.
        CloudAnalysisUitl.trackClickEvent("UI_Menu","HeroStrengthen","strengthen_" + type);
    }
    public void csSaveStrengthen(int heroId){
        ISFSObject obj = new SFSObject();
        obj.putInt("hero_id",heroId);
        sfs.send(new ExtensionRequest("svhs",obj),true);
        // Only these two original-set requests record analytics; the V2 requests send the same
        // payloads without tracking.
        CloudAnalysisUitl.trackClickEvent("UI_Menu","HeroStrengthen","save");
    }
    public void csOpenHeroStrengthenV2(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("nohs",obj),true);
    }
    public void csStartStrengthenV2(int heroId,int type){
        ISFSObject obj = new SFSObject();
        obj.putInt("hero_id",heroId);
        obj.putInt("strength_type",type);
        sfs.send(new ExtensionRequest("nsrhs",obj),true);
    }
    public void csSaveStrengthenV2(int heroId){
        ISFSObject obj = new SFSObject();
        obj.putInt("hero_id",heroId);
        sfs.send(new ExtensionRequest("nsvhs",obj),true);
    }

}
