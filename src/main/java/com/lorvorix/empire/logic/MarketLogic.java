/*
 * Sends market requests to the SmartFox extension (browse, list own trades, list sellable items,
 * sell, buy and cancel) and posts each reply as a notification through sendDlgEvent. Sell, buy and
 * cancel requests also record an analytics click event after the request is sent. The listener is
 * added in the constructor and stays attached until removeEvent is called.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.data.MarketData;
import com.lorvorix.empire.data.MarketItemData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class MarketLogic extends CommonLogic implements IEventListener{
	
	public MarketLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE,this);
	}
	
	/*
	 * 市场列表
	 * */
	public void marketList(int type,int idx){
		ISFSObject obj=new SFSObject();
		obj.putInt("type", type);
		obj.putInt("page", idx);
		sfs.send(new ExtensionRequest("gm",obj),true);
	}
	
	/*
	 * 我的交易列表
	 * */
	public void marketTransactionList(){
		ISFSObject obj=new SFSObject();
		sfs.send(new ExtensionRequest("gsi",obj),true);
	}
	
	/*
	 * 出售资源
	 * */
	public void marketSell(int type,float price,int num){
		ISFSObject obj=new SFSObject();
		obj.putInt("itemtype", type);
		obj.putFloat("unitprice", price);
		obj.putInt("amount", num);
		sfs.send(new ExtensionRequest("si",obj),true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Sell", "type_" + type);
	}
	
	/*
	 * 购买
	 * */
	public void marketBuy(int market_type,int transid){
		ISFSObject obj=new SFSObject();
		obj.putInt("tradeid", transid);
		obj.putInt("type", market_type);
		sfs.send(new ExtensionRequest("tr",obj),true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Buy", "type_" + market_type);
	}
	
	/*
	 * 取消出售
	 * */
	public void marketCancel(int tradeid){
		ISFSObject obj=new SFSObject();
		obj.putInt("tradeid", tradeid);
		sfs.send(new ExtensionRequest("ct",obj),true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Trade", "Cancel");
	}
	
	public void csMarketSellList(){
		ISFSObject obj=new SFSObject();
		sfs.send(new ExtensionRequest("gs",obj),true);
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
			// The d flag means a next page exists and the u flag means a previous page exists; the
			// listing array is parsed into the buy list.
			if("egm".equals(cmd)){
				MarketData data=new MarketData();
				data.setIsHaveNextPage(params.getBool("d"));
				data.setIsHaveUpPage(params.getBool("u"));
				SFSArray markets=(SFSArray) params.getSFSArray("list");//购买列表
				data.setMarketBuyList(MarketItemData.setMarketList(markets));	
				sendDlgEvent(NotificationConst.N_MARKETLIST, data);
				
			}else if("egs".equals(cmd)){
				//获得交易所内可出售的物品信息
				SFSArray list = (SFSArray) params.getSFSArray("list");
				// The "a" and "c" values are passed with the parsed list as extra event arguments,
				// in that order.
				int amount = params.getInt("a");
				int total = params.getInt("c");
				List<MarketItemData> infos = MarketItemData.setSellList(list);
				sendDlgEvent(NotificationConst.N_SELLLIST, infos, amount, total);
								
			}else if("egsi".equals(cmd)){
				//我的交易列表
				SFSArray array=(SFSArray) params.getSFSArray("list");
				List<MarketItemData> markets = MarketItemData.setMyTransactionList(array);
				sendDlgEvent(NotificationConst.N_SELLINGLIST, markets);
			}else if("esi".equals(cmd)){
				int status=params.getInt("status");
				// Status 7 is posted as 100; every other status is posted unchanged.
				if(status==7){
					status=100;
				}
				sendDlgEvent(NotificationConst.N_MARKET_SELL_RESPONSE, status);
			}else if("ect".equals(cmd)){
				//取消返回
				sendDlgEvent(NotificationConst.N_MARKET_CANCEL_RESPONSE, params.getInt("status"));
			}else if("etr".equals(cmd)){
				//购买返回
				sendDlgEvent(NotificationConst.N_MARKET_BUY_RESPONSE, params.getInt("status"));
			}
		}		
	}
	

}
