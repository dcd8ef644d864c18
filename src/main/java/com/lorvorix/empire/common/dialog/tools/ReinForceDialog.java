/*
 * Dialog for sending money and gold reinforcements to an ally, built from a ReinForceView plus a
 * footer whose confirm button sends the request. setReinForceData must be called before confirm is
 * pressed, because the click handler reads the ally id from that data. The dialog observes the
 * close_reinforce_dlg notification from construction until onClose, and dismisses itself on the UI
 * thread when that notification arrives.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.view.ReinForceView;
import com.lorvorix.empire.data.ReinforceData;

/**
 * 加援兵
 *
 */
public class ReinForceDialog extends AbstractGoeDialog
{
	private ReinForceView mReinForceView = null;
	private View footer;
	private ReinforceData reinForceData;

	public ReinForceDialog(Context context)
	{
		super(context);
		mReinForceView = new ReinForceView(mContext);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onCloseReinforceDlg", "close_reinforce_dlg", null);
	}

	@Override
	protected void setMainArea(FrameLayout pLayout)
	{
		pLayout.addView(mReinForceView.getContentView());
	}

	@Override
	protected View getFooterView()
	{
		// The footer is inflated once and cached, so the confirm listener is attached only on the
		// first call.
		if(footer == null)
		{
			footer = LayoutInflater.from(mContext).inflate(R.layout.footer_wall, null);
			View view = footer.findViewById(R.id.retreat_hero_btn);
			// The shared footer layout also holds a retreat button, which has no use here.
			view.setVisibility(View.INVISIBLE);
			footer.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CloudAnalysisUitl.trackClickEvent("UI_Other", "Reinforce", "Reinforce");
					// The request is sent only for a positive ally uid; with 0 or less, the click
					// is tracked and nothing else happens.
					if(reinForceData.getAllyUid() > 0)
					{
						TickManager.getInstance().getGameDataLogic().csReinforceToTarget(reinForceData.getAllyUid(), mReinForceView.getrMoney(), mReinForceView.getrGold());
					}
				}
			});
		
		}
		return footer;
	}

	@Override
	protected String getTitle()
	{
		return mContext.getString(R.string.map_reinforce);
	}
	
	public void setReinForceData(ReinforceData reinForceData) {
		this.reinForceData = reinForceData;
	}
	
	public void onCloseReinforceDlg(Object obj)
	{
		// Dismissal is posted to the activity's UI thread, whichever thread sends the
		// notification.
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				onDissim();
			}
		});
	}
	
	protected void onDissim()
	{
		this.dismiss();
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		// Removes the observer added in the constructor, so a closed dialog no longer reacts to
		// close notices.
		NotificationCenter.sharedNotifCenter().removeObserver(this, "close_reinforce_dlg");
	}
}
