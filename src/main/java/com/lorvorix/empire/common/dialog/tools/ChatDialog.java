/*
 * Shows a two-tab chat dialog with a world tab and an alliance tab, and sends typed messages from
 * a shared footer. Each fetch goes through ChatLogic, which is built with this dialog's
 * ChatHandler. The handler reacts to messages 5200, 5201, 5202 and 5205 by creating each tab's
 * list adapter on first data and refreshing it afterwards. When 5201 first creates the world
 * adapter, a ChatRun starts and re-posts itself every 5 seconds to fetch the current tab. Closing
 * or dismissing sets the stop flag, and dismissing also removes the pending runnable, so polling
 * ends.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.dialog.alliance.AllianceDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.MenuForClipboardListener;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ChatItemData;
import com.lorvorix.empire.logic.ChatLogic;

import java.util.List;

public class ChatDialog extends AbsTabDialog implements View.OnClickListener {
    /**
     * Tab indexes follow the order in which addTab registers the tabs: world first, then alliance.
     */
    private final static int TAB_INDEX_WORD = 0;
    private final static int TAB_INDEX_ALLIANCE = 1;

    /**
     * Opaque ARGB colors for chat text; praseChatItem maps type 0 to normal, 1 to system, 2 to GM
     * and 3 to VIP.
     */
    private static final int COLOR_TYPE_NORMAL = 0xffe89300;
    private static final int COLOR_TYPE_VIP = 0xffcc00cc;
    private static final int COLOR_TYPE_GM = 0xffffff00;
    private static final int COLOR_TYPE_SYSTEM = 0xffcc3300;

    /**
     * Inflated once by getFooterView and reused; it holds the send button and the text field that
     * onClick reads.
     */
    private View footer;
    private List<ChatItemData> mChaList;
    private ListView mWorldChatListView;
    private View mWorldChatItem;

    private ListView mAnChatListView;
    private View mAnChatItem;

    private List<ChatItemData> mChaAnList;

    /**
     * Both adapters stay null until the first data message for their tab arrives; after that the
     * handler only notifies them.
     */
    private ChatWorldListAdapter mWroldAdapter;
    private ChatAnListAdapter mAnAdapter;

    /**
     * Checked by ChatRun before each fetch, so once it is set the polling chain stops even if a
     * runnable is already queued.
     */
    private boolean stop = false;

    private class ChatWorldListAdapterDataBinder implements CommonAdapterDataBinder {

        @Override
        public void bindView(View view, int position, Object obj) {
            ChatItemData data = (ChatItemData) obj;
            // Both tabs share the same row layout, so both binders delegate to praseChatItem.
            praseChatItem(data, view);
        }
    }

    private class ChatAnListAdapterDataBinder implements CommonAdapterDataBinder {

        @Override
        public void bindView(View view, int position, Object obj) {
            ChatItemData data = (ChatItemData) obj;
            praseChatItem(data, view);
        }
    }

    private class ChatAnListAdapter extends CommonListAdapter<ChatItemData> {

        public ChatAnListAdapter(int resource, ChatAnListAdapterDataBinder dataBinder, List<ChatItemData> dataList) {
            super(resource, dataBinder, dataList);
        }
    }

    private class ChatWorldListAdapter extends CommonListAdapter<ChatItemData> {

        public ChatWorldListAdapter(int resource, CommonAdapterDataBinder dataBinder, List<ChatItemData> dataList) {
            super(resource, dataBinder, dataList);
        }
    }

    private class ChatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5200: {
                    // Builds the world adapter on first data without starting polling or
                    // scrolling; later messages just refresh the bound list.
                    mChaList = AppData.getInstance().getCityInfo().getChatList();
                    if (mWroldAdapter == null) {
                        mWroldAdapter = new ChatWorldListAdapter(R.layout.chat_list_item,
                                new ChatWorldListAdapterDataBinder(), mChaList);
                        mWorldChatListView.setAdapter(mWroldAdapter);
                        mWorldChatListView.setDividerHeight(0);
                    } else {
                        mWroldAdapter.notifyDataSetChanged();
                    }
                }
                    break;
                case 5201: {
                    mChaList = AppData.getInstance().getCityInfo().getChatList();
                    if (mWroldAdapter == null) {
                        mWroldAdapter = new ChatWorldListAdapter(R.layout.chat_list_item,
                                new ChatWorldListAdapterDataBinder(), mChaList);
                        mWorldChatListView.setAdapter(mWroldAdapter);
                        // Start polling for new messages
                        run = new ChatRun();
                        // Polling is only set up here, the first time the world adapter is created
                        // from message 5201. ChatRun then keeps rescheduling itself.
                        mHandler.postDelayed(run, 5 * 1000);
                        mWorldChatListView.setDividerHeight(0);
                    } else {
                        mWroldAdapter.notifyDataSetChanged();
                    }
                    // Scrolls to the last row so the newest message is visible after each update.
                    mWorldChatListView.setSelection(mChaList.size() - 1);
                }
                    break;
                case 5202: {
                    mChaAnList = (List<ChatItemData>) msg.obj;
                    // With no alliance messages, the tab shows an empty prompt whose button closes
                    // this dialog and opens AllianceDialog. The return skips adapter setup, so
                    // mAnAdapter stays null until a non-empty list arrives.
                    if (mChaAnList == null || mChaAnList.isEmpty()) {
                        setEmptyContent(mContext.getString(R.string.chat_alliance_ask),
                                mContext.getString(R.string.alliance_join), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                        AllianceDialog dialog = new AllianceDialog(mContext);
                                        dialog.show();
                                    }
                                });
                        return;
                    }
                    if (mAnAdapter == null) {
                        mAnAdapter = new ChatAnListAdapter(R.layout.chat_list_item, new ChatAnListAdapterDataBinder(),
                                mChaAnList);
                        mAnChatListView.setAdapter(mAnAdapter);
                        mAnChatListView.setDividerHeight(0);
                    } else {
                        // The overload that takes the new list is used because mChaAnList was just
                        // replaced with the object from msg.obj, and the adapter was built with
                        // the earlier list.
                        mAnAdapter.notifyDataSetChanged(mChaAnList);
                    }
                }
                    break;
                case 5205: {
                    mChaAnList = (List<ChatItemData>) msg.obj;
                    if (mAnAdapter == null) {
                        mAnAdapter = new ChatAnListAdapter(R.layout.chat_list_item, new ChatAnListAdapterDataBinder(),
                                mChaAnList);
                        mAnChatListView.setAdapter(mAnAdapter);
                        mAnChatListView.setDividerHeight(0);
                    } else {
                        mAnAdapter.notifyDataSetChanged(mChaAnList);
                    }
                    // Like 5201 for the world tab, this scrolls the alliance list to its last row.
                    mAnChatListView.setSelection(mChaAnList.size() - 1);
                }
                    break;
                default:
                    break;
            }
        }
    }

    class ChatRun implements Runnable {

        @Override
        public void run() {
            if (stop) {
                return;
            }
            // Fetches only the tab shown when the timer fires. The world fetch passes the chat id
            // kept in AppData.
            switch (getCurrentIndex()) {
                case TAB_INDEX_WORD:
                    mLogic.csChatWorldGet(AppData.getInstance().getChatId());
                    break;
                case TAB_INDEX_ALLIANCE:
                    mLogic.csChatAllianceGet();
                    break;
            }
            // Re-posts the same runnable every 5000 ms. onDismiss removes it by this reference.
            mHandler.postDelayed(run, 5 * 1000);
        }
    }

    /**
     * Must be declared before mLogic: field initializers run in textual order, so mLogic would
     * otherwise receive a null handler.
     */
    private final ChatHandler mHandler = new ChatHandler();
    private ChatRun run;

    private ChatLogic mLogic = new ChatLogic(mHandler);

    public ChatDialog(Context context) {
        super(context);
        // Resets the stored chat id to 0 and empties the shared world chat list, so each new
        // dialog starts with an empty list and fetches with id 0.
        AppData.getInstance().setChatId(0);
        AppData.getInstance().getCityInfo().getChatList().clear();
    }

    @Override
    protected void onClose() {
        super.onClose();
        stop = true;
    }

    /**
     * Binds one chat row. VIP senders get an icon to the right of their name, and the time is
     * wrapped in square brackets. A long press opens a clipboard context menu built from the user
     * name. Types other than 0–3 leave the content color as it was.
     */
    private void praseChatItem(ChatItemData data, View view) {
        TextView user = (TextView) view.findViewById(R.id.chat_username);
        user.setText(data.getUserName());
        if (data.isVip()) {
            user.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_on, 0);
        } else {
            user.setCompoundDrawables(null, null, null, null);
        }
        TextView time = (TextView) view.findViewById(R.id.chat_time);
        time.setText("[" + data.getChatTime() + "]");
        TextView content = (TextView) view.findViewById(R.id.chat_content);
        content.setText(data.getChatText());
        view.setOnCreateContextMenuListener(new MenuForClipboardListener(data.getUserName()));

        switch (data.getType()) {
            case 0:
                content.setTextColor(COLOR_TYPE_NORMAL);
                break;
            case 1:
                content.setTextColor(COLOR_TYPE_SYSTEM);
                break;
            case 2:
                content.setTextColor(COLOR_TYPE_GM);
                break;
            case 3:
                content.setTextColor(COLOR_TYPE_VIP);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean shouldShowEmpty() {
        // The empty view is enabled only on the alliance tab, matching the prompt set in case
        // 5202.
        return getCurrentIndex() == TAB_INDEX_ALLIANCE;
    }

    @Override
    protected void onTabChanged(int index) {
        super.onTabChanged(index);
        // Every tab switch triggers a fresh fetch for the newly selected tab.
        loadListData();
    }

    @Override
    public void setCurrentTab(int index) {
        // The alliance tab opens only when the city's alliance id is positive. Otherwise a toast
        // is shown and the current tab stays.
        if (index == TAB_INDEX_ALLIANCE && AppData.getInstance().getCityInfo().getAllianceId() <= 0) {
            DialogUtil.showToast(R.string.alert_chat_no_an);
            return;
        }
        super.setCurrentTab(index);
    }

    private void loadListData() {
        // Makes sure the footer and its click listener exist before the first fetch.
        if (footer == null) {
            getFooterView();
        }
        switch (getCurrentIndex()) {
            case TAB_INDEX_WORD:
                mLogic.csChatWorldGet(AppData.getInstance().getChatId());
                break;
            case TAB_INDEX_ALLIANCE:
                mLogic.csChatAllianceGet();
                break;
        }
    }

    @Override
    protected void addTab(GoeTabHost tabHost) {
        tabHost.addTabSpec(newTabSpec("tag1").setTitle(mContext.getString(R.string.chat_world_tab_title)).setContent(
                worldCharView()));
        tabHost.addTabSpec(newTabSpec("tag2").setTitle(mContext.getString(R.string.alliance_title)).setContent(
                anCharView()));
    }

    private View worldCharView() {
        mWorldChatItem = LayoutInflater.from(mContext).inflate(R.layout.chat_list_content, null);
        mWorldChatListView = (ListView) mWorldChatItem.findViewById(R.id.list);
        return mWorldChatItem;
    }

    private View anCharView() {
        mAnChatItem = LayoutInflater.from(mContext).inflate(R.layout.chat_list_content, null);
        mAnChatListView = (ListView) mAnChatItem.findViewById(R.id.list);
        return mAnChatItem;
    }

    @Override
    protected View getFooterView() {
        // Lazy creation means the button listener is attached only once, however often the base
        // class asks for the footer.
        if (footer == null) {
            footer = LayoutInflater.from(mContext).inflate(R.layout.chat_send_footer, null);
            footer.findViewById(R.id.send_chat_btn).setOnClickListener(this);
        }
        return footer;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_chat_btn) {
            EditText etChatWord = (EditText) footer.findViewById(R.id.send_chat_text);
            String word = etChatWord.getText().toString();
            // Empty input only shows a toast. Non-empty text is sent with tab-specific arguments:
            // 0 as the alliance id on the world tab, the city's alliance id on the alliance tab.
            if (CommonUtil.isEmpty(word)) {
                DialogUtil.showToast(R.string.chat_input_alert);
            } else {
                switch (getCurrentIndex()) {
                    case TAB_INDEX_WORD:
                        mLogic.csChat(word, 2, 0, 1);
                        break;
                    case TAB_INDEX_ALLIANCE:
                        mLogic.csChat(word, 1, AppData.getInstance().getCityInfo()
                                .getAllianceId(), 1);
                        break;
                }
            }
            // The field is cleared in both cases, including after the empty-input toast.
            etChatWord.setText("");
        }
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.chat_title);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Besides stopping the chain through the flag, this removes the queued ChatRun and calls
        // removeEvent on the logic object.
        stop = true;
        mHandler.removeCallbacks(run);
        mLogic.removeEvent();
    }

    @Override
    protected void onBackPress() {
        super.onBackPress();
        // After the base back handling, flipperBack is called.
        flipperBack();
    }
}
