/*
 * Shows a fixed fan-wall layout whose enter button opens the game's Facebook page through an
 * ACTION_VIEW intent, started from the main game activity rather than the dialog's context. It
 * loads no data, so viewDidLoad is empty.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.manager.GameContext;

public class FBFansWallDialog extends AbsNewUIDialog {

	public FBFansWallDialog(Context context) {
		super(context);
	}

	@Override
	protected void viewDidLoad() {

	}

	@Override
	protected void setMainArea(FrameLayout container) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.fb_login_fans_wall_dlg, null);
		container.addView(view);

		Button btnEnter = (Button) view.findViewById(R.id.fb_enter_btn);
		// Each press launches the viewer while this dialog stays open, so a caller reacting to
		// onClose acts only once the player closes it.
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplegamepage?fref=ts"));
				GameContext.getActivityInstance().startActivity(it);
			}
		});
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.fb_fans_wall_title);
	}

}
