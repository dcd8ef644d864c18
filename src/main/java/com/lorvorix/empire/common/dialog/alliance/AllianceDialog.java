/*
 * Hosts the alliance screens in an AbstractGoeDialog and swaps its content module based on server
 * replies. viewDidLoad requests alliance info. The handler then shows Introduction on 9021, or
 * Main2 on 9022 with the back button hidden. It also reports the results of alliance creation
 * (9002), donation (9010) and mail sending (9020). mCurrentContent holds the shown module: it gets
 * onRemove when the view flips back, and onRemove then onClose when the dialog closes.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.logic.AllianceLogic;

public class AllianceDialog extends AbstractGoeDialog {

	/**
	 * Null until a 9002 success, 9021 or 9022 reply installs a module, so every use checks for
	 * null.
	 */
	private IContentModule mCurrentContent;// 当前内容

	public AllianceDialog(Context context) {
		super(context);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9002:
				// Creation result codes: 1 replaces the content with Main2 and shows a toast, 0
				// opens error dialog 3, 2 means the name exists, and -1 is a create error. Any
				// other value does nothing.
				int status = (Integer) msg.obj;
				if (status == 1) {
					AllianceDialog.this.clearAll();
					mCurrentContent = new Main2(mContext,
							AllianceDialog.this);
					AllianceDialog.this.setDialogContentView(
							mCurrentContent.getMainView(),
							mCurrentContent.getFooterView());
					Toast.makeText(mContext,
							R.string.alliance_toast_create_success,
							Toast.LENGTH_SHORT).show();
				} else if (status == 0) {
					DialogUtil.showErrorMessageDialog(3);
				} else if (status == 2) {
					Toast.makeText(mContext,
							R.string.alliance_toast_name_existed,
							Toast.LENGTH_SHORT).show();
				} else if (status == -1) {
					Toast.makeText(mContext,
							R.string.alliance_toast_create_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 9010:
				AllianceData data = (AllianceData) msg.obj;
				if (data.getStatus() == 0) {
					// After a successful donation the view flips back, and if Main2 is showing,
					// its own logic asks for alliance info again so it can refresh.
					flipperBackAll();
					if (mCurrentContent != null
							&& mCurrentContent instanceof Main2) {
						((Main2) mCurrentContent).getMainLogic()
								.csAllianceInfo();
					}
					Toast.makeText(getContext(),
							R.string.alliance_dialog_message_donate_success,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(),
							R.string.alliance_dialog_message_donate_failed,Toast.LENGTH_SHORT).show(); 
				}
				break;
			case 9021:
				AllianceDialog.this.clearAll();
				mCurrentContent = new Introduction(mContext,
						AllianceDialog.this);
				AllianceDialog.this.setDialogContentView(
						mCurrentContent.getMainView(),
						mCurrentContent.getFooterView());
				break;
			case 9022:
				AllianceDialog.this.clearAll();
				AllianceDialog.this.getBackButton().setVisibility(
						View.INVISIBLE);
				mCurrentContent = new Main2(mContext,
						AllianceDialog.this);
				AllianceDialog.this.setDialogContentView(
						mCurrentContent.getMainView(),
						mCurrentContent.getFooterView());
				break;
			case 9020:
				// A toast is shown only for status 1, but the flip back happens for every status.
				if ((Integer) msg.obj == 1) {
					Toast.makeText(GameContext.getActivityInstance(),
							R.string.alliance_send_mail_success, Toast.LENGTH_SHORT)
							.show();
				}
				flipperBackAll();
				break;
			}
		}

	};
	/**
	 * Bound to handler, so replies to the requests sent here arrive in handleMessage.
	 */
	private AllianceLogic logic = new AllianceLogic(handler);

	public AllianceLogic getLogic() {
		return logic;
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		logic.csAllianceInfo();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.alliance_title);
	}

	@Override
	protected void setMainArea(FrameLayout container) {

	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		flipperBackAll();
	}

	@Override
	protected View getFooterView() {
		// The dialog's own footer is an empty View; module footers are installed through
		// setDialogContentView.
		return new View(mContext);
	}

	@Override
	protected void onFlipperBack(View lastView) {
		super.onFlipperBack(lastView);
		if (mCurrentContent != null) {
			mCurrentContent.onRemove();
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Event removal runs before the current module is told it is removed and then closed.
		logic.removeEvent();
		if (mCurrentContent != null) {
			mCurrentContent.onRemove();
		}
		if (mCurrentContent != null) {
			mCurrentContent.onClose();
		}
	}
}
