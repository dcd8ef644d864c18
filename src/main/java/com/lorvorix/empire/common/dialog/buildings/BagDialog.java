/*
 * Hosts two tab panels, a bag panel and a growth-buff panel, each created lazily the first time
 * addTab asks for its view. Selecting a tab calls onOpen on the panel at the current index, and
 * closing the dialog calls onClose on every panel that was created. show() selects the tab passed
 * to the constructor (TAB_INDEX_BAG by default), and when setShowAfterLogin was called, closing
 * also sends message 103 to the current game scene.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.manager.GameScene;

/**
 * One dialog to show(:D) 
 * show buff data and bag data
 *
 */
public class BagDialog extends AbsTabDialog {
	/**
	 * Tab indexes in the order addTab adds the tabs; used for the constructor's start tab and in
	 * loadListData.
	 */
	public static final int TAB_INDEX_BAG = 0;
	public static final int TAB_INDEX_BUFF = 1;
	private BagView mBagView;
	private GrowUpBuffView mGrowUpBuffView;
	private int mCurrentTab;
	private boolean isShowAfterLogin;
	
	@Override
	protected boolean shouldDismissNewbie() {
		return false;
	}

	public BagDialog(Context context, int tab) {
		super(context);
		mCurrentTab = tab;
	}
	
	public BagDialog(Context context) {
		this(context, TAB_INDEX_BAG);
	}
	
	@Override
	public void show() {
		super.show();
		// The tab passed to the constructor is selected only after super.show() returns.
		setCurrentTab(mCurrentTab);
	}
	
	public void setShowAfterLogin() {
		isShowAfterLogin = true;
	}
	
	@Override
	protected View getFooterView() {
		return null;
	}

	private static final String TAG = "Bag";
	
	@Override
	protected void onClose() {
		super.onClose();
		if (mBagView != null) {
			mBagView.onClose();
		}
		if (mGrowUpBuffView != null) {
			mGrowUpBuffView.onClose();
		}
		if (isShowAfterLogin) {
			Message msg = new Message();
			msg.what = 103;
			GameScene.getInstance().getCurrentScene().sendMessage(msg);
		}
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.lottery_bag_title);
	}
	
	private View getBagView() {
		if (mBagView == null) {
			mBagView = new BagView(mContext);
		}
		return mBagView.getMainView();
	}
	
	private View getBuffView() {
		if (mGrowUpBuffView == null) {
			mGrowUpBuffView = new GrowUpBuffView(mContext);
		}
		return mGrowUpBuffView.getMainView();
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		loadListData();
	}

	@Override
	protected void addTab(AbsTabDialog.GoeTabHost host) {
		host.addTabSpec(newTabSpec("tag1").setTitle(mContext.getString(R.string.lottery_bag_title))
				.setContent(getBagView()));
		host.addTabSpec(newTabSpec("tag2").setTitle(mContext.getString(R.string.growup_buf_dlg_title))
				.setContent(getBuffView()));
	}
	
	/**
	 * Relies on addTab having created both panels; any index other than the two tabs does nothing.
	 */
	private void loadListData() {
		switch (getCurrentIndex()) {
		case TAB_INDEX_BAG: {
			mBagView.onOpen();
			break;
		}
		case TAB_INDEX_BUFF: {
			mGrowUpBuffView.onOpen();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Needs the buff panel to exist, that is, addTab must have run, or mGrowUpBuffView is null.
	 */
	public void setSelectedBuffWithType(int buffType) {
		mGrowUpBuffView.setSelectedBuffWithType(buffType);
	}
	
	/**
	 * The three calls this dialog makes on a tab panel: get its view, open it when its tab is
	 * selected, and close it with the dialog.
	 */
	public interface IBagPanel {
		public View getMainView();
		public void onOpen();
		public void onClose();
	}
}
