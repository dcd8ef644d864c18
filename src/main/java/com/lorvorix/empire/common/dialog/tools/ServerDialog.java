/*
 * Lists game servers and lets the player switch to one. viewDidLoad fetches the list either
 * through SFSController or, in remote mode, with a background task. Both results reach
 * ServerHandler, which builds or refreshes the adapter on the thread that created the dialog. Ids
 * of servers the player has visited are loaded from shared preferences into a list, saved back as
 * one comma-joined string, and used by the binder to style visited rows. Picking a server either
 * changes server directly or logs out first; the logout notification then triggers the change and
 * closes the dialog.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.scene.BanneScene;
import com.lorvorix.empire.common.scene.LogoScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ServerItemData;
import com.lorvorix.empire.logic.SFSController;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域对话框<br>
 * 
 */
public class ServerDialog extends AbstractGoeDialog
{
    /**
     * MODE_LOCAL_LIST asks SFSController for the list; MODE_REMOTE_LIST fetches it with
     * CommonUtil.getServerList on a background task.
     */
    public static final int MODE_LOCAL_LIST = 1;
    public static final int MODE_REMOTE_LIST = 2;
    
    /**
     * Name of the preferences file; the visited ids are stored in it under SHARED_PREFERENCE_KEY.
     */
    private static final String ACCESSED_SERVER_NAME = "accessed_server_name";
    private static final String SHARED_PREFERENCE_KEY = "servers";

    private ListView mServerListView;
    private ServerHandler mHandler;
    private ServerAdapter mAdapter;
    private List<ServerItemData> mServerList;
    /**
     * Set on item click and kept afterwards, so the logout handler knows which server to switch
     * to.
     */
    private ServerItemData mServerItem;  
    private List<String> mAccessedServerName;
    private View serverView;
    /**
     * Assigned after init in the two-argument constructor and read only in viewDidLoad, so init
     * itself never depends on the mode.
     */
    private int mMode = MODE_LOCAL_LIST;
    
    public ServerDialog(Context pContext)
    {
        super(pContext);
        init(pContext);
    }
    
    public ServerDialog(Context pContext, int mode)
    {
        super(pContext);
        init(pContext);
        mMode = mode;
    }
    
    private void init(Context pContext)
    {
        NotificationCenter.sharedNotifCenter().addObserver(this, "onReceiveServerList", "server_list", null);
        NotificationCenter.sharedNotifCenter().addObserver(this, "onLogout", "logout", null);
        mHandler = new ServerHandler();
        mAccessedServerName = new ArrayList<String>();
        SharedPreferences pre = pContext.getSharedPreferences(ACCESSED_SERVER_NAME, Context.MODE_PRIVATE);
        String servers = pre.getString(SHARED_PREFERENCE_KEY, "");
        // With no saved string the visited list stays empty; a stored "3,7" becomes the ids "3"
        // and "7".
        if (TextUtils.isEmpty(servers))
        {
             return;
        }

        String[] serverNameArray = servers.split(",");
        if ((serverNameArray != null) && (serverNameArray.length > 0))
        {
             for (String name : serverNameArray)
             {
                   mAccessedServerName.add(name);
             }
        }
    }
    
    @Override
    protected void onClose()
    {
    	super.onClose();
        NotificationCenter.sharedNotifCenter().removeObserver(this, "server_list");
        NotificationCenter.sharedNotifCenter().removeObserver(this, "logout");
    }
    
    protected void viewDidLoad()
    {
    	// The remote task sends MSG_SHOW_LIST when it finishes, while the local request is
    	// answered through the server_list notification.
    	if (mMode == MODE_REMOTE_LIST)
    	    new RemoteServerListTask().execute();
    	else
    	    
    	  SFSController.getInstance().csGetServerList();
        
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    protected void setMainArea(FrameLayout pLayout)
    {
    	LayoutInflater inflater = LayoutInflater.from(mContext);
    	mServerListView = (ListView)inflater.inflate(R.layout.common_dialog_list_content, null);
    	pLayout.addView(mServerListView);
    }

    @Override
    protected String getTitle()
    {
    	return mContext.getString(R.string.title_change_server);
    }

    class ServerAdapter extends CommonListAdapter<ServerItemData> implements AdapterView.OnItemClickListener
    {

        public ServerAdapter(int itemRes, ServerAdapterDataBinder binder, List<ServerItemData> dataList)
        {
            super(itemRes, binder, dataList);
        }

        public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long id)
        {
            mServerItem = new ServerItemData();
            // The object created on the line above is replaced at once by the list entry at the
            // clicked position.
            mServerItem = mServerList.get(pPosition);
            boolean isBannedScene = BanneScene.class.isInstance(GameScene.getInstance().getCurrentScene());
            
            // Picking the current server is refused with a toast, except in the banned scene,
            // where the same server may be chosen again.
            if (!isBannedScene && (AppData.getInstance().getCityInfo().getServerId() == mServerItem.getId()))
            {
                DialogUtil.showToast(R.string.alert_server_haved);
            }
            else if(LogoScene.class.isInstance(GameScene.getInstance().getCurrentScene()))
            {
                SFSController.getInstance().changeServer(mServerItem, false);
            } 
            
            else if (isBannedScene)
            {
                SFSController.getInstance().changeServer(mServerItem, false);
                dismiss();
            }
            else
            {
                // In game, the switch goes through a logout; onLogout then changes to mServerItem
                // and dismisses the dialog.
                SFSController.getInstance().setChangingAccountOrServer(true);
                SFSController.getInstance().logout();
            }

            // The server is recorded as visited whichever branch ran, even when the toast refused
            // the choice.
            if (mServerItem != null)
            {
            	saveAccessedServerName(String.valueOf(mServerItem.getId()));
            	
            }
            
            CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "Server", "Item");
        }

    }

    private class ServerAdapterDataBinder implements CommonAdapterDataBinder
    {

        public void bindView(View pItemView, int pPosition, Object pData)
        {
            ServerItemData serverItem = (ServerItemData)pData;
            TextView contentText = (TextView)pItemView.findViewById(R.id.server_name);
            // The default style is applied on every bind; only a visited row that is not the
            // current server overrides it below.
            contentText.setTextAppearance(mContext, R.style.DialogTextH1);
            if (AppData.getInstance().getCityInfo().getServerId() == serverItem.getId())
            {
            	pItemView.setBackgroundResource(R.drawable.ui_item_bg_h1);
            	// Binding the current server's row also records that server as visited.
            	saveAccessedServerName(String.valueOf(serverItem.getId()));
            }
            else
            {
            	pItemView.setBackgroundResource(R.drawable.ui_item_bg_1);
            	if( mAccessedServerName.contains(String.valueOf(serverItem.getId())))
            	{
            		contentText.setTextAppearance(mContext, R.style.DialogTextH1_white);
            	}
            }
            contentText.setText(serverItem.getName());
            ImageView imgStatus = (ImageView)pItemView.findViewById(R.id.server_status);
            // Statuses 1 to 3 pick an icon; any other value leaves the image view's background
            // unchanged.
            switch (serverItem.getStatus())
            {
            case 1:
                imgStatus.setBackgroundResource(R.drawable.net_status1);
                break;
            case 2:
                imgStatus.setBackgroundResource(R.drawable.net_status2);
                break;
            case 3:
                imgStatus.setBackgroundResource(R.drawable.net_status3);
                break;
            }
            ImageView serverNewImage = (ImageView)pItemView.findViewById(R.id.server_new);
            if (serverItem.isNewServerFlag())
            {
                serverNewImage.setVisibility(View.VISIBLE);
                serverNewImage.setImageResource(R.drawable.net_new);
            }
            else
            {
                serverNewImage.setVisibility(View.INVISIBLE);
            }
        }

    }
    
    public void onReceiveServerList(Object obj)
    {
    	// The notification is turned into message 1007 for mHandler, so the list is applied on the
    	// handler's thread.
    	Message msg = new Message();
    	msg.what = 1007;
    	msg.obj = obj;
    	mHandler.sendMessage(msg);
    }
    
    public void onLogout(Object obj)
    {
    	// Relayed as message 1006 so the server change and dismissal run on the handler's thread.
    	Message msg = new Message();
    	msg.what = 1006;
    	mHandler.sendMessage(msg);
    }

    private class ServerHandler extends Handler
    {
        /**
         * Sent only by RemoteServerListTask; the notification path uses 1007 instead.
         */
        public static final int MSG_SHOW_LIST = 100;

        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1007:
                // The notification payload is taken to be the server list; later clicks index this
                // list by position.
                mServerList = (List<ServerItemData>)msg.obj;
                if (mAdapter == null)
                {
                    mAdapter = new ServerAdapter(R.layout.server_list_item, new ServerAdapterDataBinder(), mServerList);
                    mServerListView.setOnItemClickListener(mAdapter);
                    mServerListView.setAdapter(mAdapter);
                }
                else
                {
                    // An adapter that already exists is handed the new list, so the click listener
                    // and list view setup are not repeated.
                    mAdapter.notifyDataSetChanged(mServerList);
                }
                mServerListView.setDividerHeight(0);
                break;
            case MSG_SHOW_LIST:
                if (mAdapter == null)
                {
                    mAdapter = new ServerAdapter(R.layout.server_list_item, new ServerAdapterDataBinder(), mServerList);
                    mServerListView.setOnItemClickListener(mAdapter);
                    mServerListView.setAdapter(mAdapter);
                }
                else
                {
                    mAdapter.notifyDataSetChanged(mServerList);
                }
                mServerListView.setDividerHeight(0);
                // Only in the banned scene is a progress dialog force-closed once the remote list
                // is shown.
                if (BanneScene.class.isInstance(GameScene.getInstance().getCurrentScene()))
                {
                	CommonProgressDialog.forceCloseProgress();
                }
                break;
            case 1006:
            {
                // mServerItem is null when the logout came without a pick in this dialog, so a
                // plain reconnect is done instead.
                if (mServerItem != null) 
                {
                	SFSController.getInstance().changeServer(mServerItem, false);
                }
                else
                {
                    SFSController.getInstance().connect();
                }
                ServerDialog.this.dismiss();
                break;
            }
            }
        }
    }
    
    private void saveAccessedServerName(String serverName)
    {
    	// Duplicates are skipped, so each id is saved once; every new id rewrites the whole
    	// string, so visiting 5 after "3,7" stores "3,7,5".
    	if (!mAccessedServerName.contains(serverName))
    	{
    		mAccessedServerName.add(serverName);
    		SharedPreferences pre = getContext().getSharedPreferences(ACCESSED_SERVER_NAME, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = pre.edit();
    		String servers = "";
    		for (int i = 0; i < mAccessedServerName.size(); i++)
    		{
    			servers = servers + mAccessedServerName.get(i);
    			if (i != mAccessedServerName.size() - 1)
    			{
    				servers += ",";
    			}
    		}

    		editor.putString(SHARED_PREFERENCE_KEY, servers);
    		// commit writes synchronously on the calling thread before returning.
    		editor.commit();
    	}
    }
    
    private class RemoteServerListTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object... params)
        {
            // Runs off the UI thread; the list is assigned here, and the handler reads it when it
            // handles MSG_SHOW_LIST.
            mServerList = CommonUtil.getServerList();
            Message msg = mHandler.obtainMessage(ServerHandler.MSG_SHOW_LIST);
            mHandler.sendMessage(msg);
            return null;
        }
        
    }
}
