/*
 * Drives gem exploration and gem merging against the server. The cs methods send the requests.
 * dispatch checks the status of each reply and, on success, updates the global gem list or posts
 * the reply to the dialog. Failures are ignored except for egsm, which shows an error dialog; egsq
 * and egsqb also log their status either way.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * 钻石探矿的Logic实现
 */
public class DiamondExplorerLogic extends CommonLogic implements IEventListener {

	public DiamondExplorerLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	// **************client -> server********************/

	/**
	 * 打开探矿申请
	 */
	public void csOpenExplorerRequest() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("goq", obj),
				true);
	}

	/**
	 * 获得宝石包里的东西
	 */
	public void csGemBagItemList() {
		// Sends the same goq request as csOpenExplorerRequest, so its reply is handled by the egoq
		// branch too.
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("goq",
				obj), true);
	}

	/**
	 * 使用金币探矿
	 */
	public void csExploreUseCoin() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gsqb",
				obj), true);
	}

	/**
	 * 开始开采矿宝石
	 */
	public void csGemStartExplorer(int scene) {
		ISFSObject obj = new SFSObject();
		// The scene number is sent under id and logged.
		obj.putInt("id", scene);
		sfs.send(new ExtensionRequest("gsq", obj),
				true);
		Log.d("GemExplorer", "explore scene: " + scene);
	}
	/**
	 * 开始宝石合成
	 */
	public void csGemMixture(int majorGemId, ISFSArray secondaryGemsArray) {
		ISFSObject obj = new SFSObject();
		// The main gem goes under gem_id, and the others go as an array under gem_ids.
		obj.putInt("gem_id", majorGemId);
		obj.putSFSArray("gem_ids", secondaryGemsArray);
		sfs.send(new ExtensionRequest("gsm", obj), true);
	}

	// ********************server-> client************************/

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			if ("egoq".equals(cmd)) {
				int status = param.getInt("status");
				if (status == 0) {
					// The global gem list is only replaced when usergems is present; the event is
					// posted either way, with the whole reply.
					if (param.containsKey("usergems")) {
						AppData.getInstance()
								.setGemList(
										GemItemData.fromSFSArray(param
												.getSFSArray("usergems")));
					}
					sendDlgEvent(
							18000,
							param);
				}

			} else if ("egsq".equals(cmd)) {
				int status = param.getInt("status");
				if (status == 0) {
					sendDlgEvent(NotificationConst.N_GEM_EXPLORER,
							param);
				}

				// Logged for every status, including failures that post nothing.
				Log.d("GemExplorer", "retrieve status: " + status);
			} else if ("egga".equals(cmd)) {
				int status = param.getInt("status");
				if (status == 0) {
					// Here the parsed list is posted instead of stored, and nothing is posted when
					// usergems is absent.
					if (param.containsKey("usergems")) {
						sendDlgEvent(
								19000,
								GemItemData.fromSFSArray(param
										.getSFSArray("usergems")));
					}
				}

			} else if ("egsqb"
					.equals(cmd)) {
				int status = param.getInt("status");
				if (status == 0) {
					sendDlgEvent(NotificationConst.N_GEM_EXPLORER_USE_COIN,
							param);
				}
				Log.d("GemExplorer", "status: " + status);
			}else if("egsm".equals(cmd)){
				// Only this branch reports a failure to the player, through an error dialog for
				// the status code.
				int status = param.getInt("status");
				if (status == 0) {
					sendDlgEvent(NotificationConst.N_GEM_MIXTURE_SUCCESS, param);
				}else{
					DialogUtil.showErrorMessageDialog(param.getInt("status"));
				}
			}
		}
	}

}
