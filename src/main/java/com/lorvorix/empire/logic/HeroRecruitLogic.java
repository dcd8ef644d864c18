/*
 * Requests hero recruit info and exchanges totems for a hero, then forwards the server's replies
 * as UI notifications. The constructor subscribes to all extension responses, and removeEvent ends
 * the subscription. dispatch picks out the two reply commands and hands the whole params object to
 * sendDlgEvent without checking any status. It ignores every other command.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class HeroRecruitLogic extends CommonLogic implements IEventListener {

    public HeroRecruitLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener("extensionResponse",this);
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener("extensionResponse",this);
    }

    @Override
    public void dispatch(BaseEvent arg0) throws SFSException {
        ISFSObject param;
        String cmd;
        if (arg0.getType().equalsIgnoreCase("extensionResponse")){
            cmd = arg0.getArguments().get("cmd").toString();
            param = (SFSObject) arg0.getArguments().get("params");
            if (cmd.equals("egti")){
                sendDlgEvent(NotificationConst.N_GET_HERO_RECRUIT_INFO,param);
            }else if (cmd.equals("eetfh")){
                sendDlgEvent(NotificationConst.N_TOTEM_REDEEM_HERO,param);
                Log.d("HeroRecruit","hero recruit get");
            }
        }

    }

    public void csGetHeroRecruitInfo(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gti",obj),true);
    }

    /**
     * The type is sent unchanged under "exchange_hero_type". The send and the matching reply are
     * both logged under the same tag, so the round trip can be traced.
     */
    public void csTotemRedeemHero(int type){
        ISFSObject obj = new SFSObject();
        obj.putInt("exchange_hero_type",type);
        sfs.send(new ExtensionRequest("etfh",obj),true);
        Log.d("HeroRecruit","hero recruit send");
    }

}
