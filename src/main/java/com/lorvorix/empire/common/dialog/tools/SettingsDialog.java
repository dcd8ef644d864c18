/*
 * Shows the main settings menu as a scrollable list of entries, each using this dialog as its
 * click listener. onClick logs the tap to both CloudAnalysisUitl and UMLogger. It then opens the
 * matching dialog (account, help, news, ranking, friends, invite or options) and dismisses this
 * one. For the more-game entry it instead asks DialogUtil to show an ad without dismissing. The
 * more-game entry is visible and clickable only when the switch data's isShowCpb flag is set.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.debug.UMLogger;

public class SettingsDialog extends AbstractGoeDialog implements View.OnClickListener {

	public SettingsDialog(Context context) {
		super(context);
	}

	@Override
    protected void setMainArea(FrameLayout container) {
		ScrollView view = (ScrollView) LayoutInflater.from(mContext).inflate(R.layout.setting_content, null);
		view.findViewById(R.id.setting_account).setOnClickListener(this);
		view.findViewById(R.id.setting_help).setOnClickListener(this);
		view.findViewById(R.id.setting_news).setOnClickListener(this);
		view.findViewById(R.id.setting_rank).setOnClickListener(this);
		view.findViewById(R.id.setting_friends).setOnClickListener(this);
		view.findViewById(R.id.setting_invite).setOnClickListener(this);
		view.findViewById(R.id.setting_options).setOnClickListener(this);

            // setting_more_game gets its listener only inside this branch, so its onClick case can
            // be reached only when the flag is on.
            if(AppData.getInstance().getSwitchData().isShowCpb()) {
                View setting_more_game = view.findViewById(R.id.setting_more_game);
                setting_more_game.setVisibility(View.VISIBLE);
                setting_more_game.setOnClickListener(this);
            }

		container.addView(view);
    }

	@Override
    protected String getTitle() {
		return mContext.getString(R.string.setting_title);
    }

	@Override
	public void onClick(View v) {
		// Entries are matched by comparing R.id values in order; an id that matches no case does
		// nothing.
		final int id = v.getId();
		if(R.id.setting_account == id){
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "System");
                    UMLogger.generalEventCountLog("main","menu","account");

			Dialog dialog = new AccountDialog(mContext);
			// Dismisses before showing, so the menu closes and the next dialog takes its place.
			dismiss();
			dialog.show();
		} else if(R.id.setting_help == id){
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "Help");
                    UMLogger.generalEventCountLog("main","menu","help");
			Dialog dialog = new HelpDialog(mContext, 0);
			dismiss();
			dialog.show();
		} else if(R.id.setting_news == id){
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "News");
                    UMLogger.generalEventCountLog("main","menu","news");
			Dialog dialog = new NewsDialog(mContext);
			dismiss();
			dialog.show();
		} else if(R.id.setting_rank == id){
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "Leaderboard");
                    UMLogger.generalEventCountLog("main","menu","leaderboard");

			Dialog dialog = new RankingDialog(mContext);
			dismiss();
			dialog.show();
		} else if(R.id.setting_friends == id){
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends");
                    UMLogger.generalEventCountLog("main","menu","friend");
			// The friends and invite entries open the same FriendsTabDialogV2 and differ only in
			// the int argument, 0 or 1.
			Dialog dialog = new FriendsTabDialogV2(mContext,0);
			dismiss();
			dialog.show();
		} else if(R.id.setting_invite == id) {
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite");
                    UMLogger.generalEventCountLog("main","menu","invite");
		    Dialog dialog = new FriendsTabDialogV2(mContext,1) ;
			dismiss();
			dialog.show();
		} else if(R.id.setting_options == id) {
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "Setting");
                    UMLogger.generalEventCountLog("main","menu","options");

			// Unlike the other branches, this one shows the new dialog before dismissing the menu.
			Dialog dialog = new SettingFunctionDialog(mContext);
			dialog.show();
			dismiss();
		} else if(R.id.setting_more_game == id) {
                UMLogger.generalEventCountLog("main","menu","moregame");
                CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "Moregame", "Settings");
                // This entry leaves the menu open, unlike every other entry.
                DialogUtil.showCpbPlaballAD(true);
            }
	}
}
