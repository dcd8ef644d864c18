/*
 * Sends lottery, bag, chest and bag-slot requests to the SmartFox server extension, and turns the
 * server's replies into dialog events and popups. Each cs... method builds an SFSObject and sends
 * it under a short command name. The reply arrives later in dispatch under that name with an "e"
 * prefix ("nsl" comes back as "ensl"). dispatch reads the reply and either calls sendDlgEvent or
 * shows a dialog through DialogUtil. The listener is added in the constructor and stays attached
 * until removeEvent is called.
 */
package com.lorvorix.empire.logic;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.tools.SoldierSelectView;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.BagItemData;
import com.lorvorix.empire.data.ChestRewardData;

import java.util.Date;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class LotteryLogic extends CommonLogic implements IEventListener{

	/**
	 * Adds this object as an extension-response listener on the shared sfs client, so dispatch
	 * sees every extension reply, including replies meant for other logic classes; removeEvent
	 * must be called when the owner is done with it.
	 */
	public LotteryLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE,this);
	}
	
	public void csOpenLotter(){
		ISFSObject obj=new SFSObject();
		sfs.send(new ExtensionRequest("ol",obj),true);		
	}
	
	public void csBuyOneSlot_Bag(){
		ISFSObject obj=new SFSObject();
		sfs.send(new ExtensionRequest("bps",obj),true);		
	}
	
	/**
	 * The caller's index starts at 0 and the server's starts at 1, so index 0 is sent as 1; a
	 * number of 0 is sent as 1 and any other number is sent unchanged.
	 */
	public void csLotteryWithindex(int index,int number){
		ISFSObject obj=new SFSObject();
		obj.putInt("index", index+1);
		obj.putInt("number", number!=0?number:number+1);
		sfs.send(new ExtensionRequest("slo",obj),true);		
	}
	
	public void csPacket_New(){
		ISFSObject obj=new SFSObject();
		sfs.send(new ExtensionRequest("nop",obj),true);	
	}
	
	public void csOpenChesPacketWithPid(int cid){
		ISFSObject obj=new SFSObject();
		obj.putInt("cid", cid);
		sfs.send(new ExtensionRequest("oc",obj),true);
	}
	
	public void csPacket(){
		ISFSObject obj=new SFSObject();
		sfs.send(new ExtensionRequest("opp",obj),true);
	}
	
	/**
	 * Items of other types send "upa" right away with pid and amount. Types 47-49 first open a
	 * troop picker, and "upa" is sent only after a troop is chosen, with troop_type also set.
	 */
	public void csUsePacketWithAmount(BagItemData data, final int amount){
		final ISFSObject obj = new SFSObject();
		obj.putInt("pid", data.getId());
		obj.putInt("amount", amount);
		final int buffType = data.getItemType();
		
		// buff items (types 47-49) need a troop type chosen first
		if (buffType != 47 && 
				buffType != 48 &&
				buffType != 49) {
			sfs.send(new ExtensionRequest("upa", obj), true);
		} else {			
			final SoldierSelectView.OnSelectListener listener = new SoldierSelectView.OnSelectListener() {				
				@Override
				public void onSelect(int troopType) {					
					// The picker returns 0-3 and the server expects 1-4, so a choice of 2 is sent
					// as troop_type 3; any other value is logged and no request is sent.
					if (troopType >= 0 && troopType <= 3) {
						obj.putInt("troop_type", (troopType + 1));
						sfs.send(new ExtensionRequest("upa", obj), true);
					} else {
						Log.e("Empire", "GrowUpLogic::csActiveBuff troop type should be at range of [0, 3]");
					}
				}
			};
			
			Runnable r = new Runnable() {					
				@Override
				public void run() {
					SoldierSelectView troopDlg = new SoldierSelectView(GameContext.getActivityInstance(), buffType);
					troopDlg.addOnSelectListener(listener);
					troopDlg.show();
				}
			};
			
			// The picker is a view, so it is created and shown on the activity's UI thread; this
			// method returns before the user makes a choice.
			GameContext.getActivityInstance().runOnUiThread(r);	
		}	
	}
	
	public void csUsePacketWithPid(int pid){
		ISFSObject obj=new SFSObject();
		obj.putInt("pid", pid);
		sfs.send(new ExtensionRequest("up",obj),true);
	}
	
	
	public void csSellPacketWithPid(int pid){
		ISFSObject obj=new SFSObject();
		obj.putInt("pid", pid);
		sfs.send(new ExtensionRequest("sp",obj),true);
	}
	
	public void csOpenNewLottery(){
		ISFSObject obj=new SFSObject();
		// The flag is computed on the client from the device clock and the cached city info, and
		// is then sent with the request.
		boolean hasFreeDraw = checkCanRequestFreeDraw();
		obj.putBool("has_noon_free_lottery", hasFreeDraw);
		sfs.send(new ExtensionRequest("nol",obj),true);
	}
	
	private boolean checkCanRequestFreeDraw()
	{
		    Date now = new Date();
	        // Seconds since local midnight; for example 12:00:00 gives 43200, which lies inside
	        // the window [41400, 48600), from 11:30 up to but not including 13:30.
	        int currentSecond = (now.getHours() * 60 + now.getMinutes()) * 60 + now.getSeconds();
	        int startSecond = 11 * 3600 + 30 * 60;
	        int endSecond = 13 * 3600 + 30 * 60;
	        boolean isTimeMatch = currentSecond >= startSecond && currentSecond < endSecond;
			// The result is true only when the clock is inside the window and the city info also
			// reports an unused noon draw.
			boolean hasFreeDraw = isTimeMatch && AppData.getInstance().getCityInfo().hasFreeNoonDraw();
			return hasFreeDraw;
	}
		
	
	public void csStartNewLottery(int tabIndex,int type){
		ISFSObject obj=new SFSObject();
		// When tabIndex is out of range, the method returns before sending the request and before
		// recording the analytics event.
		if (tabIndex < 1 || tabIndex > 3) {//tabIndex should be in range [1, 3]
			Log.e("LotteryLogic", "Cannot perform new lottery, param 'tabIndex' isn't in range [1,3]");
			return;
		}
		
		obj.putInt("tab", tabIndex);
		obj.putInt("type", type);
		sfs.send(new ExtensionRequest("nsl",obj),true);
		// Type 1 is recorded as "daily_free"; any other type is recorded by its tab, so tab 2 with
		// type 0 gives "type_2".
		String eventName = type == 1 ? "daily_free" : "type_" + tabIndex;
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Draw", eventName);
	}	
	
	/**
	 * Detaches the listener that the constructor added; after this call dispatch gets no more
	 * replies.
	 */
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	
	@Override
	public void dispatch(BaseEvent evt) throws SFSException {
		if(evt.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd= evt.getArguments().get("cmd").toString();
			ISFSObject params=(SFSObject)evt.getArguments().get("params");
			// Both bag-list replies, "eopp" and "enop", are parsed the same way and posted as one
			// notification.
			if("eopp".equals(cmd)||"enop".equals(cmd)){
				BagData bagData=BagData.praseBagData(params);
				sendDlgEvent(NotificationConst.N_LOTTERY_BAG_LIST, bagData);
			}else if("esp".equals(cmd)){
				int status=params.getInt("status");
				int money=params.getInt("money");
				BagData bagData=BagData.praseBagData(params);
				sendDlgEvent(NotificationConst.N_SELL_BAG_ITEM_RESPONSE, new Object[]{status,money,bagData});
			}else if("eoc".equals(cmd)){
				int status=params.getInt("status");
				if(status==0){
					BagData data1=BagData.praseBagData(params);
					SFSArray list=(SFSArray)params.getSFSArray("item");
					ChestRewardData data2=new ChestRewardData();
					data2.setItemList(ChestRewardData.praseRewardItemList(list));
					sendDlgEvent(NotificationConst.N_OPEN_TREASURE_CHEST_RESPONSE_OK,new Object[]{data1,data2});
				}else{
					sendDlgEvent(NotificationConst.N_OPEN_TREASURE_CHEST_RESPONSE_FAILED,status);
				}
			}else if("enol".equals(cmd)){
				sendDlgEvent(20007, params);				
			}else if("ensl".equals(cmd)){
				int status = params.getInt("status");
				if(status==0){
					SFSArray rewardItemList = (SFSArray) params.getSFSArray("result");	
					sendDlgEvent(20008, rewardItemList);
				}else if(params.getInt("status") ==  16){
					DialogUtil.showErrorMessageDialog(16);
				}else if(params.getInt("status")==15){//抽完没地方放
					DialogUtil.showConfrimAlertDlg(R.string.lottery_alert_package_full);
				}
				// Any nonzero status, whether or not a dialog was shown above, is also posted so
				// the dialog side can react to the failure.
				if(status!=0){
					sendDlgEvent(20010, status);
				}
			//=============购买背包栏位的响应
			}else if("ebps".equals(cmd)){
				//请求的状态
				int status = params.getInt("status");
				//操作成功
				if(status==0){
					//刷新玩家金钱
					int gold=params.getInt("gold");
					// The gold value in the reply replaces the cached gold before the UI is
					// notified, so the UI reads the updated amount when it handles the event.
					AppData.getInstance().getCityInfo().setGold(gold);
					
					//解锁的格子数量
					int num = params.getInt("unlock_capacity");
					//刷新数据并更新UI
					sendDlgEvent(NotificationConst.N_BUY_ONE_SLOT_PACKET_OK, num);
				}else if(status == 16){
					DialogUtil.showErrorMessageDialog(status);
				}else{
					// Any failure other than 16 shows error message 4, not the server's own
					// status.
					DialogUtil.showErrorMessageDialog(4);
				}
				
			}
		}
		
	}
	
	/**
	 * Shows nothing when "gift_item_array" is missing or empty; otherwise it shows one alert that
	 * lists each gift's icon and count.
	 */
	private void showChristmasGiftItems(ISFSObject params){
		SFSArray giftArray = (SFSArray)params.getSFSArray("gift_item_array");
		
		if(giftArray==null||giftArray.size()==0){
			return;
		}
		
		View v =LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.reward_content, null);
		 LinearLayout mdialogRewardLayout=(LinearLayout) v.findViewById(R.id.reward_layout);
		 mdialogRewardLayout.removeAllViews();
		 View view;
		 ImageView image;
		 TextView text;
		 int length = giftArray.size();
		 for(int i = 0;i<length;i++){
			 SFSObject object = (SFSObject) giftArray.getSFSObject(i);
			 int itemId = object.getInt("item_id");
			 int itemCount = object.getInt("item_count");
			 view=LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.activity_reward_item_view, null);
			 image=(ImageView)view.findViewById(R.id.icon);
			 text=(TextView)view.findViewById(R.id.text);
			 image.setImageResource(BagDataHelper.getBagItemDrawableId(itemId));
			 text.setText(String.valueOf(itemCount));
			 // Width 0 with weight 1 gives every gift the same share of the row's width.
			 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
					 LinearLayout.LayoutParams.WRAP_CONTENT,1);
			 mdialogRewardLayout.addView(view, layoutParams);
		 }
		 
		CommonAlertDialog.Builder builder=new CommonAlertDialog.Builder(GameContext.getActivityInstance());	
		builder.setContentView(v);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();		
			}
		});
		
		builder.show();
	}
	
	/**
	 * Hands the request to the GameDataLogic held by TickManager, not to this class's
	 * csUsePacketWithAmount, so that object's listener receives the reply.
	 */
	public void useItem(BagItemData item, int amount) {
		GameDataLogic blogic = TickManager.getInstance().getGameDataLogic();
		blogic.csUsePacketWithAmount(item, amount);
	}
	
	/**
	 * sellItem, openTreasureChest and buyOneSlot_Bag each just forward to the matching cs...
	 * request method.
	 */
	public void sellItem(int itemId)
	{
		csSellPacketWithPid(itemId);
	}
	
	public void openTreasureChest(int cid)
	{
		csOpenChesPacketWithPid(cid);
	}
	
	public void buyOneSlot_Bag() {
		csBuyOneSlot_Bag();
	}
}
