/*
 * Shows a three-tab chat dialog (world, alliance, private) that polls the visible tab every five
 * seconds and redraws its list when results come back. ChatLogic is built around ChatHandler, so
 * fetch and send results arrive as handler messages; each branch re-reads the matching list stored
 * in AppData's city info and creates or refreshes that tab's adapter. Tab switches run
 * loadListData, which fetches once, may show a hint toast and restarts the ChatRun poll loop. Four
 * NotificationCenter observers, registered in the constructor and removed in onClose, bring in the
 * user pop-up, whisper target, copied text and language changes. Setting stop in onClose or
 * onDismiss ends polling.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsVerticalTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.dialog.alliance.AllianceDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.TickerMarqueeView;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ChatItemData;
import com.lorvorix.empire.data.ChatPopOptionData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.logic.ChatLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the footer's send and local-language buttons, both routed
 * to onClick below.
 */
public class ChatDialog2 extends AbsVerticalTabDialog implements OnClickListener{
	/**
	 * Serves two roles: the hint-toast threshold in loadListData, and the loop bound in
	 * configViews, which builds TAB_MAX_COUNT + 1 = 4 tab buttons.
	 */
	private static final int TAB_MAX_COUNT = 3;
	/**
	 * These three keys name each tab in AccountStorage, where loadListData reads and updates a
	 * per-tab open count.
	 */
	private static final String CHAT_TAB_WORLD = "chat_tab_world";
	private static final String CHAT_TAB_ALLIANCE = "chat_tab_alliance";
	private static final String CHAT_TAB_PRIVATE = "chat_tab_private";
	
	/**
	 * Checked at the start of each ChatRun pass; once onClose or onDismiss sets it, a pass that is
	 * already queued neither fetches nor reposts itself.
	 */
	private boolean stop = false;
	/**
	 * Holds the last text given to the ticker, so refurbishSystemContent resets the marquee only
	 * when the system text changes.
	 */
	private String systemText = "";
	/**
	 * Starts false and becomes true once the alliance or private tab has loaded; while it is
	 * false, the world tab's hint toast is suppressed.
	 */
	private boolean isFirstClickWorldTab = false;

	/**
	 * These indices follow the order of the specs in addTab and of the buttons in configViews, and
	 * are the values getCurrentIndex is compared against.
	 */
	private static final int TAB_INDEX_WORD = 0;
	private static final int TAB_INDEX_ALLIANCE = 1;
	private static final int TAB_INDEX_PRIVATE = 2;
	/**
	 * Created with the default Handler constructor, so it runs on the looper of the thread that
	 * builds the dialog; it both receives ChatLogic results and schedules ChatRun.
	 */
	private final ChatHandler mHandler ;
	private Context mContext ;
	//聊天客户端
	private ChatLogic mLogic ;
	//服务器返回聊天数据
	private List<ChatItemData> mChaList ;
	//同盟聊天列表
	private List<ChatItemData> mChaAnList;
	//私聊列表
	private List<ChatItemData> mWhisperList;
	//聊天
	private ListView mWorldChatListView ;
	//同盟聊天
	private ListView mAnChatListView;
	//私聊
	private ListView mWhisperListView;
	//系统公告
	private TickerMarqueeView tSystemContent;
	//打开时的同盟id
	private int mCachedAllianceId;
	//聊天界面
	private View mWorldChatItem;
	private View mAnChatItem;
	private View mWhisperItem;
	//发送默认界面
	private View footer;
	//发送输入框
	private EditText input ;
	/**
	 * Holds the "/name " prefix built by setWhisper; onClick compares the input length against it
	 * and passes it to CommonUtil.getChatMsg.
	 */
	private String whsiperName = "";
	private View mLocalLanguageView;

	//普通
	private static final int COLOR_TYPE_NORMAL = 0xff844550;  
	//系统
	private static final int COLOR_TYPE_SYSTEM = 0xffb6472d;  
	//GM
	private static final int COLOR_TYPE_GM = 0xffffff00;  
	//VIP
	private static final int COLOR_TYPE_VIP = 0xffa33db2;  
	//私聊
	private static final int COLOR_TYPE_WHISPER = 0xff7e6d1d;  
	//联盟
	private static final int COLOR_TYPE_ANLLIANCE = 0xff005521;  
	
	//存剪贴板内容
	public static String  copyMsg = "";
	
	/**
	 * Refers to the runnable created by the latest initRun call; onClose and onDismiss pass it to
	 * removeCallbacks.
	 */
	private ChatRun mRunAble;
	
	private ChatPrivateAdapter mPrivateAdapter;
	private ChatWorldListAdapter mWroldAdapter;
	private ChatAnListAdapter mAnAdapter;
	/**
	 * Stays null until onWhisperTo stores a payload; it supplies the nickname for the prefix and
	 * the target uid for private sends.
	 */
	private ChatPopOptionData mPopData = null;
	
	/**
	 * Fetches the current tab's data, then reposts itself on mHandler 5000 ms later, which keeps a
	 * poll loop going until stop turns true.
	 */
	class ChatRun implements Runnable{

		@Override
		public void run() {
			if(!stop){
				switch (getCurrentIndex()) {
				case TAB_INDEX_WORD:
					mLogic.csChatWorldGet(AppData.getInstance().getChatId());
					break;
				case TAB_INDEX_ALLIANCE:
					// Goes through getAllianceChatData, so no alliance request is made when the
					// player had no alliance when the dialog opened.
					getAllianceChatData();
					break;
				case TAB_INDEX_PRIVATE:
					mLogic.csGetWhisperList();
					break;
				default:
					break;
				}
				mHandler.postDelayed(this, 5*1000);
			}
		}
		
	}

	/**
	 * Caches the alliance id at open time; setCurrentTab and getAllianceChatData read only this
	 * copy, so a later change to the live id does not affect them. It then resets the chat id to
	 * 0, empties the stored world list and registers the observers.
	 */
	public ChatDialog2(Context context) {
		super(context);
		mContext = context;
		mHandler = new ChatHandler();
		// Passing mHandler here is what routes every fetch and send result to
		// ChatHandler.handleMessage.
		mLogic = new ChatLogic(mHandler);
		mCachedAllianceId = AppData.getInstance().getCityInfo().getAllianceId();
		AppData.getInstance().setChatId(0);
		AppData.getInstance().getCityInfo().getChatList().clear();
		addObserver();
	}
	
	private void addObserver(){
		// Each second argument names one of the public one-argument methods below; these strings
		// and those method names must stay in step.
		NotificationCenter.sharedNotifCenter().addObserver(this, "onOpenOptionDlg", "msg_chat_pop_option_info", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onWhisperTo", "msg_chat_to_whsiper",  null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onCopyMsg", "msg_chat_copymsg",  null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onChangeLanguge", "msg_chat_change_language", null);
	}

	/**
	 * Removes the same four message keys that addObserver registered; it is called from onClose.
	 */
	private void removeObserver(){
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_chat_pop_option_info");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_chat_to_whsiper");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_chat_copymsg");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_chat_change_language");
	}
	
	
	/**
	 * The first pass runs synchronously, so the current tab fetches at once; later passes come
	 * from the reposting inside ChatRun.
	 */
	private void initRun(){
		mRunAble = new ChatRun();
		mRunAble.run();
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		// The flag is set before the callbacks are removed, so a pass already running cannot post
		// itself again.
		stop = true;
		if(mRunAble != null){
			mHandler.removeCallbacks(mRunAble);
		}
		clearList();
		removeObserver();
	}
	
	/**
	 * Empties the world, alliance and whisper lists held in AppData, so none of them keeps
	 * messages after the dialog closes.
	 */
	private void clearList(){
		AppData.getInstance().getCityInfo().getChatList().clear();
		AppData.getInstance().getCityInfo().getChatAnlliaceList().clear();
		AppData.getInstance().getCityInfo().getChatwhpierList().clear();
	}
	//私聊时按发送者显示 To/From
	private void setUserNameByData(TextView username,ChatItemData data) {
		// If the current user sent the message, the label reads "To: " plus the receiver's
		// nickname; otherwise "From: " plus the sender. For example, with my id 7 and sender 7,
		// the label is "To: <receiver>".
		int myId = AppData.getInstance().getCityInfo().getUserId();
		int senderId = data.getUserId();
		if (myId == senderId)
			username.setText("To: " + data.getReceiverNickName());
		else
			username.setText("From: " + data.getUserName());
	}
	
	/**
	 * Joins the distinct system messages, five spaces apart. A message is skipped when its text
	 * already occurs anywhere in the builder: after "AB", a later "A" is skipped, but "AB" after
	 * "A" is still appended.
	 */
	private String getSystemContent(){
		String lf = "     ";
		StringBuilder bf = new StringBuilder();
		List<ChatItemData> chatSystemList = AppData.getInstance().getCityInfo().getChatSystemList();
		if(chatSystemList!=null){
			for(int i=0 ; i<chatSystemList.size() ; i++){
				ChatItemData data = new ChatItemData();
				data = chatSystemList.get(i);
				if(bf.indexOf(data.getContent())==-1){
					bf.append(data.getContent());
					bf.append(lf);
				}
			}
		}
		return bf.toString();
	}
	/**
	 * 用聊天数据填充列表项
	 * @param data 聊天数据
	 * @param view 列表项视图
	 */
	private void praseChatItem(ChatItemData data , View view){
		// chatType picks the row icon (0 world, 1 alliance, 2 private; others leave it unchanged),
		// and getType picks one colour that is applied to the content, the name and the time.
		int chatType = data.getChatType();
		//聊天类型
		ImageView chatTypeImage = (ImageView)view.findViewById(R.id.chat_type_icon);
		switch (chatType) {
		case 0:
			chatTypeImage.setBackgroundResource(R.drawable.chat_btn_world_img);
			break;
		case 1:
			chatTypeImage.setBackgroundResource(R.drawable.chat_btn_alliance_img);
			break;
		case 2:
			chatTypeImage.setBackgroundResource(R.drawable.chat_btn_private_img);
			break;
		default:
			break;
		}
		//Vip图标
		ImageView vipImage = (ImageView)view.findViewById(R.id.chat_vip_icon);
		if(data.isVip()){
			vipImage.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a
			// row has VIP.
			vipImage.setVisibility(View.INVISIBLE);
		}
		//玩家昵称
		TextView userName = (TextView)view.findViewById(R.id.chat_user);
		userName.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		// Only private rows (chatType 2) get the To/From label from setUserNameByData; the other
		// types show the sender name as is.
		if (chatType == 2) {
			setUserNameByData(userName,data);
		} else {
			userName.setText(data.getUserName());
		}
		//同盟名称
		TextView alliace = (TextView)view.findViewById(R.id.chat_alliance);
		
		//时间
		TextView time = (TextView)view.findViewById(R.id.chat_time);
		time.setText(data.getChatTime());
		TextView chatContent = (TextView)view.findViewById(R.id.chat_content);
		Spanned str = CommonUtil.getChatHTML(data.getContent());
		chatContent.setText(str);
		//按消息类型设置文字颜色
		int textColor;
		// Types 0 to 5 map to the six colour constants; any other value falls back to the normal
		// colour.
		switch(data.getType()){
		case 0:
			textColor = COLOR_TYPE_NORMAL;
			break;
		case 1:
			textColor = COLOR_TYPE_SYSTEM;
			break;
		case 2:
			textColor = COLOR_TYPE_GM;
			break;
		case 3:
			textColor = COLOR_TYPE_VIP;
			break;
		case 4:
			textColor = COLOR_TYPE_WHISPER;
			break;
		case 5:
			textColor = COLOR_TYPE_ANLLIANCE;
			break;
		default:
			textColor = COLOR_TYPE_NORMAL;
			break;
		}
		chatContent.setTextColor(textColor);
		
		userName.setTextColor(textColor);
		time.setTextColor(textColor);
	}
	
	/**
	 * Underlines the text by wrapping it in a u tag before Html.fromHtml parses it.
	 */
	private Spanned textToLink(final String content){
		return Html.fromHtml("<u>" + content + "</u>");
	}

	private void doShowLinkContent(final ChatItemData data) {
		// Link types 0 and 3 both carry hero JSON, which is parsed and shown in a
		// ShareHeroPopDialog; every other link type is ignored.
		switch (data.getLinkType()) {
		case 0:
		case 3:
			// hero link
			String json = data.getLinkContent();
			HeroData linkHeroData = CommonUtil.jsonToHerData(json);
			ShareHeroPopDialog heroDlg = new ShareHeroPopDialog(mContext,
					linkHeroData);
			heroDlg.show();
			break;
		default:
			break;
		}
	}	
		
	@Override
	protected boolean shouldShowEmpty() {
		// Returns true only while the alliance tab is current, where the 5202 branch sets empty
		// content for players without an alliance.
		return getCurrentIndex() == TAB_INDEX_ALLIANCE;
	}
	
   /**
    * Builds the adapter and wires the list on the first call. Later calls ignore chaList and only
    * notify, so the adapter keeps the list it was created with.
    */
   private void doRefreshWorldAdapter(List<ChatItemData> chaList){
	   if(mWroldAdapter == null){
		   mWroldAdapter = new ChatWorldListAdapter(R.layout.chat_list_item_2,
					new ChatWorldListAdapterDataBinder(), chaList);
			mWorldChatListView.setSelector(R.drawable.chat_item_select);
			mWorldChatListView.setOnItemClickListener(mWroldAdapter);
			mWorldChatListView.setAdapter(mWroldAdapter);
			mWorldChatListView.setDividerHeight(0);
	   }else{
		   mWroldAdapter.notifyDataSetChanged();
	   }
   }
   private void doRefreshAllianceAdapter(List<ChatItemData> chatAnList){
	   if(mAnAdapter == null){
		   mAnAdapter = new ChatAnListAdapter(R.layout.chat_list_item_2,
			   new ChatAnListAdapterDataBinder(), chatAnList);
		   mAnChatListView.setSelector(R.drawable.chat_item_select);
		   mAnChatListView.setOnItemClickListener(mAnAdapter);
		   mAnChatListView.setAdapter(mAnAdapter);
		   mAnChatListView.setDividerHeight(0);
	   }else{
		   mAnAdapter.notifyDataSetChanged();
	   }
   }
   private void doRefreshWhiperAdapter(List<ChatItemData> whisperList){
	   if(mPrivateAdapter == null){
		   mPrivateAdapter = new ChatPrivateAdapter(R.layout.chat_list_item_2,
			    new ChatPrivateDataBinder(), whisperList);
		   mWhisperListView.setSelector(R.drawable.chat_item_select);
		   mWhisperListView.setOnItemClickListener(mPrivateAdapter);
		   mWhisperListView.setAdapter(mPrivateAdapter);
		   mWhisperListView.setDividerHeight(0);
	   }else{
		   mPrivateAdapter.notifyDataSetChanged();
	   }
	   // Jumps to the last whisper after every refresh; it reads the mWhisperList field, which the
	   // handler assigns just before calling this method.
	   mWhisperListView.setSelection(mWhisperList.size()-1);
   }
	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		// Each tab switch reloads that tab and restarts polling through loadListData.
		loadListData();
	}

	@Override
	public void setCurrentTab(int index) {
		// The footer is hidden only on the alliance tab when the alliance id cached at open is 0
		// or less; on any other tab it is created on demand and shown.
		if (index == TAB_INDEX_ALLIANCE && mCachedAllianceId <= 0) {
			if (footer != null)
				footer.setVisibility(View.GONE);
		} else {
			if (footer == null)
				getFooterView();
			footer.setVisibility(View.VISIBLE);
		}
		super.setCurrentTab(index);
	}

	private void getAllianceChatData() {
		// Uses the id cached at open, not the live one, so alliance polling depends on the state
		// when the dialog was created.
		if (mCachedAllianceId > 0)
			mLogic.csChatAllianceGet();
	}

	/**
	 * The hint toast shows while this tab's stored open count is at most TAB_MAX_COUNT (3). On the
	 * world tab it is held back until another tab has been loaded once. Polling still starts and
	 * the count is still updated.
	 */
	private void loadListData() {
		if (footer == null)
			getFooterView();
		
		String tabName = "";
		((EditText) footer.findViewById(R.id.send_chat_text)).setText("");
		int resId = R.string.chat_type_world;
		switch (getCurrentIndex()) {
		// 世界Tab的信息获取和刷新
		case TAB_INDEX_WORD:
			tabName = CHAT_TAB_WORLD;
			resId = R.string.chat_type_world;
			mLogic.csChatWorldGet(AppData.getInstance().getChatId());
			mWorldChatItem.findViewById(R.id.chat_system_layout).setVisibility(View.VISIBLE);
			break;
		case TAB_INDEX_ALLIANCE:
			isFirstClickWorldTab = true;
			tabName = CHAT_TAB_ALLIANCE;
			resId = R.string.chat_type_alliance;
			getAllianceChatData();
			// Unlike getAllianceChatData, this check reads the live alliance id.
			if (AppData.getInstance().getCityInfo().getAllianceId() > 0)
				mAnChatItem.findViewById(R.id.chat_system_layout).setVisibility(View.GONE);
			break;
		case TAB_INDEX_PRIVATE:
			isFirstClickWorldTab = true;
			tabName = CHAT_TAB_PRIVATE;
			resId = R.string.chat_type_private;
			if(mPopData!=null){
				setWhisper(mPopData.getNickName());
			}
			mLogic.csGetWhisperList();
			mWhisperItem.findViewById(R.id.chat_system_layout).setVisibility(View.GONE);
			break;

		default:
			break;
		}

		// The count is read before setChatTabCount updates it, so the toast decision uses the
		// stored value; for example, 3 shows the toast (3 <= 3) and 4 does not.
		int count = AccountStorage.getInstance().getChatTabCount(tabName);
		if (TAB_MAX_COUNT >= count) {
			if (!(getCurrentIndex() == TAB_INDEX_WORD && !isFirstClickWorldTab))
				DialogUtil.showToast(resId);
		}
		// Each call creates and runs a new ChatRun for the tab that is now current.
		initRun();
		AccountStorage.getInstance().setChatTabCount(tabName);
		
	}
	
	@Override
	protected void addTab(GoeTabHost host) {
		// Adds the specs in the order world, alliance, private, matching the TAB_INDEX constants.
		host.addTabSpec(newTabSpec("tag1").setTitle(mContext.getString(R.string.chat_world_tab_title)).setContent(worldCharView()));
		host.addTabSpec(newTabSpec("tag2").setTitle(mContext.getString(R.string.alliance_title)).setContent(anCharView()));
		host.addTabSpec(newTabSpec("tag3").setTitle(mContext.getString(R.string.alliance_title)).setContent(whisperCharView()));
	}

	/**
	 * Inflates the shared list layout, keeps its ListView and the system-message ticker, and
	 * starts the ticker with empty text.
	 */
	private View worldCharView() {
		mWorldChatItem = LayoutInflater.from(mContext).inflate(R.layout.chat_list_content, null);
		mWorldChatListView = (ListView)mWorldChatItem.findViewById(R.id.list);
		tSystemContent = (TickerMarqueeView)mWorldChatItem.findViewById(R.id.chat_system_id);
		tSystemContent.setString("");
		return mWorldChatItem;
	}
	
	/**
	 * Compares the freshly built text with systemText, resets the ticker only on a change, stores
	 * the new text and always restarts the scroll.
	 */
	private void refurbishSystemContent(){
		if(!systemText.equals(getSystemContent())){
			tSystemContent.setString(getSystemContent());
		}
		systemText = getSystemContent();
		tSystemContent.startScroll();
	}
	
	private View anCharView() {
		//显示无同盟
		if (AppData.getInstance().getCityInfo().getAllianceId() <= 0) {
			mAnChatItem = LayoutInflater.from(mContext).inflate(R.layout.alliance_chat_hint, null);
			Button btnConfirm = (Button) mAnChatItem.findViewById(R.id.btn_ch_hint_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The chat dialog is dismissed before the AllianceDialog is shown, so only one
					// of the two is open.
					ChatDialog2.this.dismiss();
					Dialog dlg = new AllianceDialog(mContext);
					dlg.show();
				}
			});
		} else {
			mAnChatItem = LayoutInflater.from(mContext).inflate(R.layout.chat_list_content, null);
			mAnChatListView = (ListView)mAnChatItem.findViewById(R.id.list);
		}
		
		return mAnChatItem;
	}
	private View whisperCharView() {
		mWhisperItem = LayoutInflater.from(mContext).inflate(R.layout.chat_list_content, null);
		mWhisperListView = (ListView)mWhisperItem.findViewById(R.id.list);
		return mWhisperItem;
	}
	@Override
	protected View getFooterView() {
		// Inflated only once; setCurrentTab and loadListData also call this method to create the
		// footer before they touch it.
		if (footer == null) {
			footer = LayoutInflater.from(mContext).inflate(R.layout.chat_send_footer, null);
			footer.findViewById(R.id.send_chat_btn).setOnClickListener(this);
			footer.findViewById(R.id.show_local_language_btn).setOnClickListener(this);
		}
		
		return footer;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.send_chat_btn){
			input = (EditText) footer.findViewById(R.id.send_chat_text);
		    String  msg = input.getText().toString();
		    // On the private tab, the input counts as empty when its length equals the whisper
		    // prefix. For "/bob " (5 chars), sending only the prefix is refused. While the prefix is
		    // still "", length 0 is refused too.
		    if(CommonUtil.isEmpty(msg) || (getCurrentIndex() == TAB_INDEX_PRIVATE && msg.length() == whsiperName.length())){
		    	DialogUtil.showToast(R.string.chat_input_alert);
		    	return;
		    }
		    
		    switch (getCurrentIndex()) {
			case TAB_INDEX_WORD:
				// World sends use chat type 0 with id 0, and alliance sends use type 1 with the
				// live alliance id. The input is cleared later, by handler branches 5201 and 5205.
				mLogic.csChat(msg, 0, 0, 1);
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Chat", "World", "Send");
				break;
			case TAB_INDEX_ALLIANCE:
				mLogic.csChat(msg, 1, AppData.getInstance().getCityInfo().getAllianceId(), 1);
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Chat", "Alliance", "Send");
				break;
			case TAB_INDEX_PRIVATE:
				// whsiperName becomes non-empty only through setWhisper, which is always called
				// with mPopData's nickname, so mPopData is non-null once this check passes.
				if (CommonUtil.isEmpty(whsiperName)) {
					DialogUtil.showToast(R.string.dialog_message_please_input_nickname);
					break;
				}
				msg = CommonUtil.getChatMsg(whsiperName, msg);
				mLogic.csSendWhisperMsg(mPopData.getTargetUid(),msg);
				// Writes the prefix back into the input after sending, so the next message goes to
				// the same target.
				setWhisper(mPopData.getNickName());
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Chat", "Whsiper", "Send");
				break;
			default:
				break;
			}
		} else if (v.getId() == R.id.show_local_language_btn) {
			// The local-language picker opens only from the world tab; on other tabs the button
			// does nothing.
			if (getCurrentIndex() == TAB_INDEX_WORD)
				ItemInfoLayerHelper.showSettingLocalLanguage(footer.findViewById(R.id.show_local_language_btn), 2003);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Mirrors onClose's shutdown and also detaches ChatLogic's events through removeEvent.
		stop = true;
		mHandler.removeCallbacks(mRunAble);
		mLogic.removeEvent();
	}
	
	public void onOpenOptionDlg(Object obj){
		final ChatPopOptionData data = (ChatPopOptionData)obj;
		// Switches to the activity's UI thread before building the user pop-up from the
		// notification payload.
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ChatUserPopDialog dlg = new ChatUserPopDialog(mContext, data);
				dlg.show();
			}
		});
	}
	

	private void setWhisper(String name){
		// For the name "bob", this builds "/bob " (length 5) and puts the cursor after the space.
		whsiperName = "/"+name+ " ";
		input = (EditText) footer.findViewById(R.id.send_chat_text);
		input.setText(whsiperName);
		input.setSelection(whsiperName.length());
	}
	public void onWhisperTo(Object obj){
		// The payload is stored at once; the UI work runs later on the UI thread, which fills the
		// prefix and selects tab 2, the private tab.
		mPopData = (ChatPopOptionData)obj;
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mPopData!=null){
					setWhisper(mPopData.getNickName());
					setCurrentTab(2);
				}
			}
		});
		
	}
	
	public void onCopyMsg(Object obj){
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Fills the input with copyMsg, the static text that the last list-item click
				// stored.
				input = (EditText) footer.findViewById(R.id.send_chat_text);
				input.setText(copyMsg);
				input.setSelection(copyMsg.length());
			}
		});
	}
	
	public void onChangeLanguge(Object obj){
		((Boolean) obj).booleanValue();
		// Fetches the world list again using the current chat id; the payload's Boolean value is
		// not used.
		mLogic.csChatWorldGet(AppData.getInstance().getChatId());
	}
	
	@Override
	protected void configViews() {
		int useTabCount = mTabHost.getTabSpecList().size();
		// Creates four buttons: index 0 gets the world icon, 1 the alliance icon, and 2 and 3 the
		// private icon. Any index at or beyond the three added tab specs is made INVISIBLE, so the
		// fourth button still takes space.
		for(int i=0;i<TAB_MAX_COUNT+1;i++ ) {
			final int index = i;
			ImageButton btn = new ImageButton(mContext);
			btn.setBackgroundResource(R.drawable.ui_vertical_btn_black);
			if (i == 0) {
				btn.setImageResource(R.drawable.chat_btn_world_img);
			} else if (1 == i) {
				btn.setImageResource(R.drawable.chat_btn_alliance_img);
			} else {
				btn.setImageResource(R.drawable.chat_btn_private_img);
			}
			
			if (i < useTabCount) {
				GoeTabSpec spec = (GoeTabSpec) mTabHost.getTabSpecList().get(i);
			} else {
				btn.setVisibility(View.INVISIBLE);
			}

			// The button size comes from the minimum width and height of the ui_vertical_btn
			// drawable; the -2 top margin makes neighbouring buttons overlap slightly.
			Drawable btnDrawable = mContext.getResources().getDrawable(R.drawable.ui_vertical_btn);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			p.setMargins(2, -2, 0, 0);
			btn.setLayoutParams(p);
			btn.setPadding(6, 0, 6, 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatDialog2.this.setCurrentTab(index);
				}
			});
			btnMap.put(index, btn);
			mTabWidget.addView(btn);
		}
	}

	/**
	 * Holds the tab buttons keyed by tab index; configViews fills it.
	 */
	final Map<Integer, ImageButton> btnMap = new HashMap<Integer, ImageButton>();

	private class ChatHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 5200:
				mChaList = AppData.getInstance().getCityInfo().getChatList();
				// Checks before the refresh whether the last row was visible, because the refresh
				// changes getCount. For example, with 20 rows and row 19 visible, the list follows
				// new messages; if the user scrolled up to row 12, the position is kept.
				boolean worldAtEnd = mWorldChatListView!=null && mWorldChatListView.getLastVisiblePosition() == mWorldChatListView.getCount()-1;
				doRefreshWorldAdapter(mChaList);
				if(worldAtEnd)
					mWorldChatListView.setSelection(mChaList.size()-1);
				refurbishSystemContent();
				break;
				//发送聊天界面刷新
			case 5201:
				//清除聊天输入内容
				((EditText) footer.findViewById(R.id.send_chat_text)).setText("");
				mChaList = AppData.getInstance().getCityInfo().getChatList();
				doRefreshWorldAdapter(mChaList);
				refurbishSystemContent();
				// After this branch, the list always jumps to the newest message, wherever the
				// user had scrolled.
				mWorldChatListView.setSelection(mChaList.size()-1);
				break;
			case 5202:
				mChaAnList = AppData.getInstance().getCityInfo().getChatAnlliaceList();
				// The list is shown only with data and a live alliance id above 0; otherwise the
				// empty content appears with a button that closes chat and opens AllianceDialog.
				if (mChaAnList != null && AppData.getInstance().getCityInfo().getAllianceId() > 0) {
					boolean anAtEnd = mAnChatListView!=null && mAnChatListView.getLastVisiblePosition() == mAnChatListView.getCount()-1;
					doRefreshAllianceAdapter(mChaAnList);
					if(anAtEnd)
						mAnChatListView.setSelection(mChaAnList.size()-1);
				} else {
					setEmptyContent(mContext.getString(R.string.chat_alliance_ask), mContext.getString(R.string.alliance_join), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ChatDialog2.this.dismiss();
							AllianceDialog dialog = new AllianceDialog(ChatDialog2.this.mContext);
							dialog.show();
						}
					});
				}
				break;
			case 5205:
				//清除聊天输入内容
				((EditText) footer.findViewById(R.id.send_chat_text)).setText("");
				mChaAnList = AppData.getInstance().getCityInfo().getChatAnlliaceList();
				doRefreshAllianceAdapter(mChaAnList);
				// As in 5201, the input is cleared and the list always jumps to its end.
				mAnChatListView.setSelection(mChaAnList.size()-1);
				break;
			case 5206:
				mWhisperList = AppData.getInstance().getCityInfo().getChatwhpierList();
				doRefreshWhiperAdapter(mWhisperList);
				break;
			case 5208:
				mWhisperList = AppData.getInstance().getCityInfo().getChatwhpierList();
				doRefreshWhiperAdapter(mWhisperList);
				// The scroll here repeats the scroll already done inside doRefreshWhiperAdapter.
				mWhisperListView.setSelection(mWhisperList.size()-1);
				break;
			default:
				break;
			}
		}
		
	}
	
	
	
	@Override
	protected void setWinSize() {
		// The 651 x 425 size is given in hdpi pixels and is converted to the current screen's
		// density before the window layout is set.
		int sw_hdpi = 651;
		int sh_hdpi = 425;
		int sw1 = DeviceUtil.hdpiPixelsToScreenDpiPixels(sw_hdpi);
		int sh1 = DeviceUtil.hdpiPixelsToScreenDpiPixels(sh_hdpi);
		getWindow().setLayout(sw1,sh1);
	}
	
	
	/**
	 * A click on a row requests that user's info and stores the row text in copyMsg.
	 */
	private class ChatAnListAdapter extends CommonListAdapter<ChatItemData> implements android.widget.AdapterView.OnItemClickListener{

		public ChatAnListAdapter(int cellResId,
				CommonAdapterDataBinder dataBinder, List<ChatItemData> dataList) {
			super(cellResId, dataBinder, dataList);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChatItemData anData = new ChatItemData();
			if(mChaAnList==null || mChaAnList.size()<position){
				return;
			}
			anData = mChaAnList.get(position);
			// For your own message, no user info is requested unless it is private, in which case
			// the receiver's id is used. For example, with my id 7, a row from 7 with chatType 2
			// and receiver 9 requests user 9; with chatType 0 it requests nothing.
			int uid = anData.getUserId();
			if(AppData.getInstance().getCityInfo().getUserId() == anData.getUserId()){
				uid = 0;
				if(anData.getChatType() == 2){
					uid = anData.getReceiverId();
				}
			}
			if(uid!=0){
				TickManager.getInstance().getGameDataLogic().csGetChatUserInfo(uid);
			}
			copyMsg = anData.getChatText();
		}
		
	}
	
	private class ChatAnListAdapterDataBinder implements CommonAdapterDataBinder{

		@Override
		public void bindView(View view, int position, Object obj) {
			ChatItemData data = (ChatItemData)obj;
			// Every bound alliance item is set to chatType 1, which changes the stored item so
			// that it gets the alliance icon and the plain name label.
			data.setChatType(1);
			praseChatItem(data, view);
		}
		
	}
	/**
	 * Uses the same uid selection as the alliance adapter, but reads its rows from mWhisperList.
	 */
	private class ChatPrivateAdapter extends CommonListAdapter<ChatItemData> implements android.widget.AdapterView.OnItemClickListener{

		public ChatPrivateAdapter(int cellResId,
				CommonAdapterDataBinder dataBinder, List<ChatItemData> dataList) {
			super(cellResId, dataBinder, dataList);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChatItemData data = new ChatItemData();
			if(mWhisperList==null || mWhisperList.size()<position){
				return;
			}
			data = mWhisperList.get(position);
			int uid = data.getUserId();
			if(AppData.getInstance().getCityInfo().getUserId() == data.getUserId()){
				uid = 0;
				if(data.getChatType() == 2){
					uid = data.getReceiverId();
				}
			}
			if(uid!=0){
				TickManager.getInstance().getGameDataLogic().csGetChatUserInfo(uid);
			}
			copyMsg = data.getChatText();
		}
	}
	/**
	 * Binds private rows without changing their chat type, so each row keeps its own icon and the
	 * To/From label.
	 */
	private class ChatPrivateDataBinder implements CommonAdapterDataBinder{

		@Override
		public void bindView(View view, int position, Object obj) {
			ChatItemData data = (ChatItemData)obj;
			praseChatItem(data, view);
		}
		
	}
	
	/**
	 * Uses the same uid selection as the alliance adapter, but reads its rows from mChaList.
	 */
	private class ChatWorldListAdapter extends CommonListAdapter<ChatItemData> implements android.widget.AdapterView.OnItemClickListener{

		public ChatWorldListAdapter(int cellResId,
				CommonAdapterDataBinder dataBinder, List<ChatItemData> dataList) {
			super(cellResId, dataBinder, dataList);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChatItemData worldData = new ChatItemData();
			if(mChaList==null || mChaList.size()<position){
				return;
			}
			worldData = mChaList.get(position);
			int uid = worldData.getUserId();
			if(AppData.getInstance().getCityInfo().getUserId() == worldData.getUserId()){
				uid = 0;
				if(worldData.getChatType() == 2){
					uid = worldData.getReceiverId();
				}
			}
			if(uid!=0){
				TickManager.getInstance().getGameDataLogic().csGetChatUserInfo(uid);
			}
			copyMsg = worldData.getChatText();
		}
		
	}
	
	
	/**
	 * Binds world rows unchanged, so each row's chatType and type still decide its icon and
	 * colour.
	 */
	private class ChatWorldListAdapterDataBinder implements CommonAdapterDataBinder{
		@Override
		public void bindView(View view, int position, Object obj) {
			ChatItemData data = (ChatItemData)obj;
			praseChatItem(data, view);
		}
		
	}
}
