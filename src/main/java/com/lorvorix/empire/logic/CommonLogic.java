/*
 * Base for the logic classes. It holds the shared SmartFox client from AppData and the Handler
 * that delivers results to a dialog. Subclasses post results through sendDlgEvent and must
 * implement removeEvent to detach their listeners.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.os.Message;

import com.lorvorix.empire.common.dialog.AoeProgressDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.EmpireSFSClient;
import com.lorvorix.empire.data.AppData;

/**
 * 
 * <p>Title：业务逻辑接口</p> 
 */
public abstract class CommonLogic {
	
	protected EmpireSFSClient sfs ;
	protected AoeProgressDialog progressDialog;
	protected Handler dlgHandler;
	
	public CommonLogic(Handler dlgHandler){
		this.sfs = AppData.sfsClient;
		this.dlgHandler = dlgHandler;
	}
	/**
	 * 向Dialog 发送Event
	 * Description:
	 */
	protected void sendDlgEvent(int dialogEvent, Object obj){
		// With no Handler the event is dropped silently. Message.obtain sets what to dialogEvent
		// and obj to the payload, and the message is handled on the Handler's looper thread.
		if(dlgHandler != null){
			dlgHandler.sendMessage(Message.obtain(dlgHandler, dialogEvent, obj));
		}
	}
	/**
	 * 向Dialog 发送Event
	 * Description:
	 */
	protected void sendDlgEvent(int dialogEvent, Object obj,int arg1,int arg2){
		if(dlgHandler != null){
			Message msg = Message.obtain(dlgHandler, dialogEvent, obj);
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			dlgHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 
	 * Description:显示背加载
	 */
	protected void showProgress(){
		CommonProgressDialog.showProgess();
	}

	/**
	 * 取消事件监听者
	 * Description:
	 */
	public abstract void removeEvent();
	
	/**
	 * 关闭加载
	 * Description:
	 */
	public void clseProgresss(){
		CommonProgressDialog.clseProgresss();
	}
}
