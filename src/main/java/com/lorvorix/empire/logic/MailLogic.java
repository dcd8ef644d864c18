/*
 * Sends mailbox requests to the SmartFox extension (list, read, send and delete) and posts the
 * replies to the dialog handler as notifications. The only state kept between a request and its
 * reply is listType. mailList records listType before sending, and dispatch reads it when the
 * "egl" reply arrives, so that reply is labelled with the type of the most recent mailList call.
 * The listener added in the constructor stays attached until removeEvent is called.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.MailData;
import com.lorvorix.empire.data.MailInfoData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * 邮箱的处理
 *
 */
public class MailLogic extends CommonLogic implements IEventListener {
	
	/**
	 * Type of the last requested mail list; it decides which notification the next "egl" reply is
	 * posted under.
	 */
	private int listType=1;
	
	public MailLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	
	/**
	 * 请求邮箱列表的cmd
	 * @param page 分页
	 * @param letterType 请求邮箱类型
	 */
	public void mailList(int page,int letterType){
		ISFSObject obj=new SFSObject();
		listType=letterType;
		obj.putInt("page", page);
		obj.putInt("type", letterType);
		sfs.send(new ExtensionRequest("gl",obj),true);
	}
	
	/**
	 * 删除某类型所有邮件
	 * @param type 
	 */
	public void delAllMail(int type){
		ISFSObject obj=new SFSObject();
		obj.putInt("type", type);
		sfs.send(new ExtensionRequest("dal",obj),true);
	}
	
	/**
	 * 删除一个邮件
	 * @param id
	 */
	public void delMail(int id){
		ISFSObject obj=new SFSObject();
		obj.putInt("id", id);
		sfs.send(new ExtensionRequest("dl",obj),true);
	}
	
	/**
	 * 删除多个邮件
	 * @param ids
	 */
	public void delMails(Object[] ids){
		ISFSObject obj=new SFSObject();
		SFSArray arr=new SFSArray();	
		for (int i = 0; i < ids.length; i++) {
			arr.addInt((Integer)ids[i]);
		}
		obj.putSFSArray("letter_ids",arr);
		DebugLog.i("cctest9", "send"+obj.getDump());
		sfs.send(new ExtensionRequest("dl",obj),true);
	}
	
	/**
	 *阅读邮件
	 * @param mailId 邮件记录id
	 */
	public void readMail(int mailId){
		ISFSObject obj=new SFSObject();
		obj.putInt("id", mailId);
		sfs.send(new ExtensionRequest("rl",obj),true);
	}
	
	public void readSystemMail(int mailId){
		ISFSObject obj=new SFSObject();
		obj.putInt("id", mailId);
		sfs.send(new ExtensionRequest("rsl",obj),true);
	}
	/**
	 * 发送普通邮件
	 * @param title 邮件标题
	 * @param content 邮件内容
	 * @param user 收件人
	 */
	public void sendMail(String title,String content,String user){
		ISFSObject obj=new SFSObject();
		obj.putUtfString("n", user);//收件人名
		obj.putUtfString("t", title);//标题
		obj.putUtfString("m", content);//正文
		sfs.send(new ExtensionRequest("sl",obj),true);
	}
	
	
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent evt) throws SFSException {
		if(evt.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd= evt.getArguments().get("cmd").toString();
			ISFSObject params=(SFSObject)evt.getArguments().get("params");
			// The d and u flags give the next-page and previous-page flags, and listType decides
			// how the list is parsed and which notification is posted.
			if("egl".equals(cmd)){
				MailInfoData mailList=new MailInfoData();
				mailList.setHasNextPage(params.getBool("d"));
				mailList.setHasPreviousPage(params.getBool("u"));
				SFSArray array=(SFSArray) params.getSFSArray("list");
				mailList.setMailListType(listType);
				mailList.setMailList(MailData.mailList(listType, array));
				// Only types 2-5 have a notification; a list of any other type, such as 1, is
				// parsed but nothing is posted.
				switch (listType) {
				case 2:
					sendDlgEvent(NotificationConst.N_MAIL_PROCLAMATION_LIST, mailList);
					break;
				case 3:
					sendDlgEvent(NotificationConst.N_MAIL_PRIVATE_LIST, mailList);
					break;
				case 4:
					sendDlgEvent(NotificationConst.N_MAIL_ALLIANCE_LIST, mailList);
					break;
				case 5:
					sendDlgEvent(NotificationConst.N_MAIL_REPORT_LIST, mailList);
					break;
				}
			}else if("esl".equals(cmd)){
				int status=params.getInt("status");
				sendDlgEvent(NotificationConst.N_MAIL_SEND, status);
			}else if("edl".equals(cmd)){
				int status=params.getInt("status");
				sendDlgEvent(NotificationConst.N_MAIL_DEL, status);
			}else if("edal".equals(cmd)){
				int status=params.getInt("status");
				sendDlgEvent(NotificationConst.N_MAIL_DELALL, status);
			}else if("erl".equals(cmd)){
				// The message is always read, but resource, facility and exp are copied only when
				// the letter contains those keys, so a plain letter leaves them unset in MailData.
				SFSObject letter=(SFSObject) params.getSFSObject("letter");
				
				MailData md=new MailData();
				String msg=letter.getUtfString("message");
				if(letter.containsKey("resource")){
					md.setResourceInfo((SFSObject)letter.getSFSObject("resource"));
				}
				if(letter.containsKey("facility")){
					md.setFacilityInfo((SFSObject)letter.getSFSObject("facility"));
				}
				if(letter.containsKey("exp")){
					md.setExp(letter.getInt("exp"));
				}				
				md.setContent(msg);
				sendDlgEvent(NotificationConst.N_MAIL_READ, md);
				
			}
		}
	}
	

}
