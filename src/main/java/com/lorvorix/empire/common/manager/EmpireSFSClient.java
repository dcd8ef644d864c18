/*
 * Extends the SmartFox client so that a send made while disconnected starts a reconnect and keeps
 * the request, which is resent with a progress dialog when the next login event arrives. A send
 * with progress records the ExtensionRequest's "c" command and shows a progress dialog, and
 * dispatchEvent closes that dialog when an extensionResponse carries the same command prefixed
 * with "e".
 */
package com.lorvorix.empire.common.manager;

import android.text.TextUtils;
import android.util.Log;

import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.logic.SFSController;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ConfigData;

public class EmpireSFSClient extends SmartFox {
	private IRequest mBadNetstateRequest;
	private String mCurrentCmd;

	public EmpireSFSClient(boolean debug) {
		super(debug);
	}
	private void onLoadConfigSuccess() {
		ConfigData config = getConfig();
		config.setUseBBox(true);
		config.setHttpPort(8088);
		config.setBboxPollingRate(500);
	}
	public void setConfig_connect(String host, int port, String zone){
		ConfigData config = getConfig();
    	config.setHost(host);
    	config.setZone(zone);
		config.setPort(port);
		config.setDebug(false);
	}
	public EmpireSFSClient() {
	}
	@Override
	public void send(IRequest request) {
		send(request, false);
	}
	@Override
	public void dispatchEvent(BaseEvent event) {
		if(event.getType().equalsIgnoreCase("extensionResponse")){
			String cmd = event.getArguments().get("cmd").toString();			
			// For example, a request sent with c = "build" is matched by a response cmd of
			// "ebuild"; any other response leaves the dialog open.
			if(TextUtils.equals("e"+mCurrentCmd, cmd)){
				CommonProgressDialog.clseProgresss();
			}
		}else if(event.getType().equalsIgnoreCase("login")
				&& mBadNetstateRequest != null){
			Log.d("Empire", "begin to send old sfs request");
			send(mBadNetstateRequest, true);
			mBadNetstateRequest = null;
		}
		super.dispatchEvent(event);
	}
	public void send(IRequest request, boolean progress){
		if(isConnected()){
			if(progress){
				if(request instanceof ExtensionRequest){
					ExtensionRequest eRequest = (ExtensionRequest)request;
					mCurrentCmd = eRequest.getMessage().getContent().getUtfString("c");				
				}
				CommonProgressDialog.showProgess();
			}
			super.send(request);
		}else{
			SFSController.getInstance().reconnect();
			// Only one pending request is held, so a second send before login replaces the first.
			mBadNetstateRequest = request;
		}
	}
}
