/*
 * A context-menu listener that adds a "copy name" item and, only when a message was given, a "copy
 * message" item. Each item puts its string on the clipboard through the legacy text
 * ClipboardManager of the current game activity.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;

public class MenuForClipboardListener implements View.OnCreateContextMenuListener{

	private String nickname;
	private String message;
	
	/**
	 * Both strings are captured when the listener is built, so the menu copies these values even
	 * if the shown text changes later.
	 */
	public MenuForClipboardListener(String n, String m){
		super();
		nickname = n;
		message = m;
	}
	
	/**
	 * message stays null here, so the "copy message" item is not added.
	 */
	public MenuForClipboardListener(String n){
		super();
		nickname = n;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(R.string.common_copy_name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ClipboardManager clip = (ClipboardManager) GameContext.getActivityInstance().getSystemService(Context.CLIPBOARD_SERVICE); 
				clip.setText(nickname);
				// Returning false leaves the click unconsumed, so normal menu handling continues
				// after the copy.
				return false;
			}
		});
		
		// Only a null message skips the item; an empty string still adds it.
		if (message != null)
		menu.add(R.string.common_copy_message).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ClipboardManager clip = (ClipboardManager) GameContext.getActivityInstance().getSystemService(Context.CLIPBOARD_SERVICE); 
				clip.setText(message);
				return false;
			}
		});
	}

}
