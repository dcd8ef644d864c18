/*
 * Sends world, alliance and whisper chat requests and turns the replies into chat lists and dialog
 * events. The outgoing calls build an SFSObject and send it. dispatch filters every extension
 * response by command, stores list replies through ChatItemData and appends single new messages to
 * the matching list on the city record. The two mode fields carry state from csChat to the next
 * list reply, so whether a send or a list fetch came first decides which notification is posted.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ChatItemData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * <p>Title：聊天逻辑</p> 
 */
public class ChatLogic extends CommonLogic implements IEventListener{
	/**
	 * Starts at 1, so the first egwc reply after construction posts N_CHAT_SEND; csChat with type
	 * 0 overwrites it, and the egwc handler resets it to 0.
	 */
	private int mSendType =1;
	/**
	 * Plays the same role as mSendType for alliance chat; the egac branch reads and resets it.
	 */
	private int mSendAnType =1;
	public ChatLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	/**
	 * 获取世界聊天信息
	 * Description:
	 */
	public void csChatWorldGet(int cid){
		ISFSObject obj = new SFSObject();
		obj.putInt("id", cid);
		obj.putBool("contain_whisper", true);
		obj.putBool("islang", AccountStorage.getInstance().getLanguageStatus());
		sfs.send(new ExtensionRequest("gwc", obj));
	}
	/**
	 * 获取联盟聊天信息
	 * Description:
	 */
	public void csChatAllianceGet(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gac", obj));
	}
	/**
	 * 
	 * Description:发送聊天消息
	 * @values:  type 0-world 1-alliance 2-whisper
	 */
	public void csChat(String msg,int type,int aid,int sendType){
		ISFSObject obj = new SFSObject();
		// Defaults to world chat, so a type outside 0 to 2 sends wc without touching either mode
		// field.
		String cmd = "wc";
		obj.putUtfString("m", msg);
		switch (type) {
		case 0:
			mSendType = sendType;
			cmd = "wc";
			break;
		case 1:
			mSendAnType =sendType;
			cmd = "ac";
			obj.putInt("aid", aid);
			break;
		case 2:
			cmd ="spm";
			// Whisper requests carry the player's own nickname and no aid.
			obj.putUtfString("u", AppData.getInstance().getCityInfo().getNickName());
			break;
		}	
		sfs.send(new ExtensionRequest(cmd, obj));
		AdTapjoy.onActionComplete("TAPJOY_CHAT_ACTION_ID");
	}
	/**
	 * 
	 * Description:获取悄悄信息
	 */
	public void csGetWhisperList(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gwl", obj));
	}
	/**
	 * 
	 * Description:发送悄悄消息
	 */
	public void csSendWhisperMsg(int receiptUid, String msg){
		ISFSObject obj = new SFSObject();
		obj.putInt("receipt_uid", receiptUid);
		obj.putUtfString("message", msg);
		sfs.send(new ExtensionRequest("uwc", obj));
	}
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject)event.getArguments().get("params");
			// euwc replies with status 61 skip this branch and reach the later euwc branch, which
			// shows the offline toast; every other euwc status goes through doSendMsgEvent.
			if("euwc".equals(cmd) && param.getInt("status") != 61){
				doSendMsgEvent(param,5208);
			}else if("eac".equals(cmd)){
				doSendMsgEvent(param,5205);
			}else if("ewc".equals(cmd)){
				doSendMsgEvent(param,5201);
			}else if("egwc".equals(cmd)){
				SFSArray ary = (SFSArray)param.getSFSArray("list");
				ChatItemData.setChatList(ary);
				// Example: csChat(msg, 0, aid, 1) sets mSendType to 1, so the next egwc posts
				// N_CHAT_SEND with 5201 and resets the field to 0; later replies post N_CHAT_READ
				// with 5200.
				if(mSendType == 0){
					sendDlgEvent(NotificationConst.N_CHAT_READ, 5200);
				}else{
					mSendType = 0;
					sendDlgEvent(NotificationConst.N_CHAT_SEND, 5201);
				}
			}else if("egac".equals(cmd)){
				SFSArray ary =(SFSArray)param.getSFSArray("list");
				if(mSendAnType == 0){
					sendDlgEvent(NotificationConst.N_CHAT_AN_READ, ChatItemData.setAnChatList(ary));
				}else{
					mSendAnType = 0;
					sendDlgEvent(NotificationConst.N_CHAT_AN_SEND_READ, ChatItemData.setAnChatList(ary));
				}
			}else if("egwl".equals(cmd)){
				SFSArray ary = (SFSArray)param.getSFSArray("list");		
				sendDlgEvent(NotificationConst.N_CHAT_GET_WHSIPER_LIST, ChatItemData.setWhisperList(ary));
			}else if("euwc".equals(cmd)){
				int status = param.getInt("status");
				if(status  != 0 ){//当聊天对象不在线的时候返回
					if(61 == status){
						DialogUtil.showToast(R.string.chat_not_online);
					}
				}
			}
		}
	}
	
	
	/**
	 * 
	 * Description:输出内容
	 */
	private void doSendMsgEvent(ISFSObject param,final int eventId){
		int status = param.getInt("status");
		// Status 1, 2 and 3 each show a toast; any other non-zero status is dropped silently.
		if(status == 0){
			SFSObject sfsobj = (SFSObject)param.getSFSObject("chat_item");
			// 数据解析
			ChatItemData item =ChatItemData.fromSFSObject(sfsobj);
			switch (item.getChatType()) {
			case 0:
				ChatItemData.addNewchatInList(item, AppData.getInstance().getCityInfo().getChatList());
				break;
			case 1:
				// Alliance items have their type set to 5 before being stored; world and whisper
				// items keep the parsed type.
				item.setType(5);
				ChatItemData.addNewchatInList(item, AppData.getInstance().getCityInfo().getChatAnlliaceList());
				break;
			case 2:
				ChatItemData.addNewchatInList(item, AppData.getInstance().getCityInfo().getChatwhpierList());
				break;
			}
			// The event id is sent both as the message code and as its object.
			sendDlgEvent(eventId, eventId);
		}else if(status == 1){
			DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
		}else if(status == 2){
			DialogUtil.showToast(R.string.chat_too_frequent);
		}else if(status == 3){
			DialogUtil.showToast(R.string.you_can_not_speek_now);
		}
	}
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
}
