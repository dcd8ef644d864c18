/*
 * Builds the alliance mail page. The footer's delete controls are hidden. The send button reads
 * the subject and body, shows an alert for whichever is empty, and otherwise passes both to the
 * dialog's logic.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;

public class Mail implements IContentModule {
	private View mainView;
	private View footerView;

	public Mail(final Context context, final AllianceDialog allianceDialog) {
		//init alliance_mail_main_view
		mainView = LayoutInflater.from(context).inflate(R.layout.alliance_mail_main_view, null);
		
		//init alliance_mail_footer_view
		footerView = LayoutInflater.from(context).inflate(R.layout.alliance_mail_footer_view, null);
		View view = footerView.findViewById(R.id.mail_delall_btn);
		// INVISIBLE hides the delete controls but keeps their layout space, so the other footer
		// controls stay where the layout places them.
		view.setVisibility(View.INVISIBLE);
		view = footerView.findViewById(R.id.mail_del_selected);
		view.setVisibility(View.INVISIBLE);
		
		Button sendBtn = (Button) footerView.findViewById(R.id.alliance_sendmail);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"SendMail");
				EditText subjectText = (EditText) mainView.findViewById(R.id.subject_text);
				String subjectStr = subjectText.getText().toString();
				EditText contentText = (EditText) mainView.findViewById(R.id.mail_content_text);
				String contentStr = contentText.getText().toString();
				
				// The subject is checked first, so when both fields are empty only the subject
				// alert appears.
				if (CommonUtil.isEmpty(subjectStr)) {
					DialogUtil.showConfrimAlertDlg(R.string.check_input_mail_subject);
				} else if (CommonUtil.isEmpty(contentStr)) {
					DialogUtil.showConfrimAlertDlg(R.string.check_input_mail_content);
				} else {
					// The subject and body fields are not cleared here after a send.
					allianceDialog.getLogic().csMailAllianceSend(subjectStr, contentStr);
				}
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
