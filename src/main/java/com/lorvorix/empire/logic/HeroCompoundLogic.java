/*
 * Loads the hero list and combines heroes through the server, keeping AppData's hero list current.
 * Both replies replace the stored list. eghi also stores the size and price values. ech, on
 * success, stores the new list and sends the newly made hero. Registration happens in the
 * constructor, and removeEvent undoes it.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.HeroInfoData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class HeroCompoundLogic extends CommonLogic implements IEventListener {
    public HeroCompoundLogic(Handler dlgHandler) {
        super(dlgHandler);

        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }

    public void csHeroList() {
        ISFSObject sfso = new SFSObject();
        sfs.send(new ExtensionRequest("ghi", sfso), true);
    }

    public void csCompositionHero(int[] heroIds) {
        ISFSObject sfso = new SFSObject();
        SFSArray heroAry = new SFSArray();
        // Ids are added to hids in the given order; an empty array still sends the request, with
        // an empty list.
        for (int id : heroIds) {
            heroAry.addInt(id);
        }
        sfso.putSFSArray("hids", heroAry);
        sfs.send(new ExtensionRequest("ch", sfso), true);
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");
            if ("eghi".equals(cmd)) {
                HeroInfoData heroInfo = new HeroInfoData();
                heroInfo.setExpandSize(param.getInt("size"));
                heroInfo.setCostCoin(param.getInt("price"));
                SFSArray ary = (SFSArray) param.getSFSArray("list");

                // The list and the info are stored before the notification, whose payload is null,
                // so receivers read both from AppData.
                AppData.getInstance().setHeroList(HeroData.setHeroList(ary));
                Log.d("EVENT", "HERO LIST");
                AppData.getInstance().setHeroInfoData(heroInfo);
                sendDlgEvent(NotificationConst.N_GET_HERO_LIST,null);

            } else if ("ech".equals(cmd)) {
                int status = param.getInt("status");
                if (status == 0) {
                    SFSObject newHeroObj = (SFSObject) param.getSFSObject("new_hero");
                    HeroData newHero = new HeroData();
                    // The new hero is parsed into a fresh HeroData instance, and that instance
                    // becomes the notification payload.
                    HeroData.praseToHeroData(newHeroObj, newHero);
                    SFSArray ary = (SFSArray) param.getSFSArray("heros");

                    // The whole stored list is replaced by the heros array from the reply rather
                    // than merged with the old one.
                    AppData.getInstance().setHeroList(HeroData.setHeroList(ary));
                    sendDlgEvent(NotificationConst.N_HERO_COMPOUND_SUCESS, newHero);
                } else {
                    // Any nonzero status only shows a toast with that code, and the stored list
                    // stays as it was.
                    DialogUtil.showToastErrMsg(status);
                }
            }

        }
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }
}
