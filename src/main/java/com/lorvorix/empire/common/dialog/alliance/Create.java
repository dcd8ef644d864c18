/*
 * Collects a new alliance name and sends it to the server through the host dialog's AllianceLogic
 * after local checks. The reply comes back to AllianceDialog's handler as message 9002, which
 * swaps in Main2 on success or shows an error.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;

import java.util.regex.Pattern;

public class Create implements IContentModule {

	private View mainView;
	private View footerView;

	public Create(Context context, final AllianceDialog allianceDialog) {
		this.mainView = LayoutInflater.from(context).inflate(
				R.layout.alliance_create_main_view, null);
		this.footerView = LayoutInflater.from(context).inflate(
				R.layout.alliance_create_footer_view, null);

		Button createBtn = (Button) footerView
				.findViewById(R.id.alliance_create);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is tracked before validation, so rejected attempts are counted too.
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance","Create", "DoCreate");
				EditText nameText = (EditText) mainView.findViewById(R.id.name);
				String name = nameText.getText().toString();
				if (name.length() <= 0) {
					DialogUtil
							.showConfrimAlertDlg(R.string.alliance_dialog_message_please_input_name);
				} else if (!Pattern.matches("^[\\w]{4,12}$", name)) {
					DialogUtil
							.showConfrimAlertDlg(R.string.alliance_dialog_message_name_format_error);
				} else {
					allianceDialog.getLogic().csAllianceCreate(name);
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

	@Override
	public void onRemove() {

	}

	@Override
	public void onClose() {

	}
}
