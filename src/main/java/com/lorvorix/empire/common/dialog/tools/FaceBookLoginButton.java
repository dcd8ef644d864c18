/*
 * Restyles the Facebook SDK login button with the game's own background, size, padding and text,
 * and logs an analytics click event before the parent button handles each click.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.facebook.widget.LoginButton;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;

public class FaceBookLoginButton extends LoginButton {
	public FaceBookLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = getResources();
		Drawable background = res.getDrawable(R.drawable.fb_login_btn);
		setBackgroundDrawable(background);
		// Size follows the background drawable's minimum plus 18 px of width and 4 px of height; a
		// 200×40 drawable gives a 218×44 button.
		setWidth(background.getMinimumWidth() + 18);
		setHeight(background.getMinimumHeight() + 4);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// With left gravity, the 56 px left padding starts the label 56 px in from the left edge.
		setPadding(56, 0, 2, 0);
		setTextSize(14F);
		setLoginText(context.getString(R.string.fb_login_text));
		setLogoutText(context.getString(R.string.fb_logout_text));

	}

	@Override
	public boolean performClick() {
		// This event is tracked every time the button is clicked.
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "Facebook", "Login");
		return super.performClick();
	}
}
