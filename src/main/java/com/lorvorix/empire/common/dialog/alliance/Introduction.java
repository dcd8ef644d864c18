/*
 * Builds the alliance landing page, whose footer offers two choices: create an alliance or join
 * one. Each button builds a new page module on click and passes its main and footer views to the
 * dialog's flipperNext. The dialog then moves forward to that page.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;

public class Introduction implements IContentModule {	
	private View mainView;
	private View footerView;

	public Introduction(final Context context, 
			final AllianceDialog allianceDialog) {
		//init alliance_introduction_main_view
		mainView = LayoutInflater.from(context).inflate(R.layout.alliance_introduction_main_view, null);
		
		//init alliance_introduction_footer_view
		footerView = LayoutInflater.from(context).inflate(R.layout.alliance_introduction_footer_view, null);
		//create
		Button createBtn = (Button) footerView.findViewById(R.id.alliance_create);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"Introduction", "Create");
				// The create page opens only when isUnlockByGeneralLv(7, 0) returns true.
				// Otherwise the click is tracked but the page does not change.
				if (UnlockManager.isUnlockByGeneralLv(7, 0)) {
					Create createModule = new Create(context, allianceDialog);
					allianceDialog.flipperNext(
							createModule.getMainView(), 
							createModule.getFooterView());
				}
			}
		});
		
		//join
		Button joinBtn = (Button) footerView.findViewById(R.id.alliance_join);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", 
						"Introduction", "Join");
				// The join page is built with canApply true, so each row shows an apply button
				// rather than the leader's name.
				Join joinModule = new Join(context, true);
				allianceDialog.flipperNext(
						joinModule.getMainView(), 
						joinModule.getFooterView());
			}
		});
	}

	@Override
	public View getMainView() {
		return mainView;
	}

	@Override
	public View getFooterView() {
		return footerView;
	}

	/**
	 * Both lifecycle hooks are empty for this page.
	 */
	@Override
	public void onRemove() {
	}

	@Override
	public void onClose() {
	}
}
