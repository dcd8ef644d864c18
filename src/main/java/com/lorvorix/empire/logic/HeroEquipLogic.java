/*
 * Requests the hero list and gem equipping from the game server and turns the replies into app
 * state and UI notifications. The constructor registers the object for every "extensionResponse"
 * event and removeEvent unregisters it, so each instance keeps receiving replies until removeEvent
 * is called. The cs* methods only send requests. dispatch later picks replies out by command name,
 * stores hero data in the AppData singleton and passes results on through sendDlgEvent.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.HeroInfoData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class HeroEquipLogic extends CommonLogic implements IEventListener {

    private int costCoin;

    public HeroEquipLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener("extensionResponse",this);
    }
    // hero list
    public void csHeroList(){
        ISFSObject sfso = new SFSObject();
        sfs.send(new ExtensionRequest("ghi", sfso), true);
    }
    /*装备宝石*/
    public void csHeroEquipGems(int heroId,SFSArray gems){
        ISFSObject obj = new SFSObject();
        obj.putInt("heroId",heroId);
        obj.putSFSArray("gems",gems);
        sfs.send(new ExtensionRequest("eqg",obj),true);
    }


    @Override
    public void dispatch(BaseEvent arg0) throws SFSException {
        ISFSObject param;
        if (arg0.getType().equalsIgnoreCase("extensionResponse")) {

            // Each reply handled here must carry "cmd" and "params", and the cast expects params
            // to be an SFSObject.
            String cmd = arg0.getArguments().get("cmd").toString();
            param = (SFSObject) arg0.getArguments().get("params");
            if ("eghi".equals(cmd)) {
                //heroinfo
                HeroInfoData heroInfo = new HeroInfoData();
                heroInfo.setExpandSize(param.getInt("size"));
                heroInfo.setCostCoin(param.getInt("price"));
                if (param.containsKey("hero_max_slot")){
                    //刷新主城信息
                    AppData.getInstance().setHeroMaximum(param.getInt("hero_max_slot"));
                }
                SFSArray ary = (SFSArray) param.getSFSArray("list");
                AppData.getInstance().setHeroList(HeroData.setHeroList(ary));
                Log.d("EVENT","HERO LIST");
                // The notification sent next carries null, so receivers must read the list and
                // slot data from AppData. That is why both are stored before the event goes out.
                AppData.getInstance().setHeroInfoData(heroInfo);
                sendDlgEvent(NotificationConst.N_GET_HERO_LIST, null);
            } else if ("eeqg".equals(cmd)) {
                int status = param.getInt("status");
                // Status 0 means success: a toast, then event 3100 with the hero id taken from the
                // reply. Any other status is shown in an error dialog keyed by that status.
                if (status ==0){
                    int heroId = param.getInt("heroId");
                    DialogUtil.showToast(R.string.equip_status_ok);
                    sendDlgEvent(3100, heroId);
                }else {
                    //error
                    DialogUtil.showErrorMessageDialog(status);
                }

            }
        }
    }

    @Override
    public void removeEvent(){
        sfs.removeEventListener("extensionResponse", this);
    }
}
