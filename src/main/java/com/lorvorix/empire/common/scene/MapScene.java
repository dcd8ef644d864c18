/*
 * Shows the world map through a MapControlView, optionally opened at given x and y values, and
 * keeps its menu bar's mail count and chat line current from scene messages. onStop unhooks the
 * control view's observers, and the back key returns to the main scene.
 */
package com.lorvorix.empire.common.scene;

import android.os.Message;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.MapControlView;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.data.AppData;

public class MapScene extends AbstractScene{
	private MapControlView mapControlView;
	
	public MapScene(FrameLayout root) {
		super(root);
		mapControlView = new MapControlView(GameContext.getActivityInstance());	
		addView(mapControlView.getView());		
	}
	
	public MapScene(FrameLayout root, int x, int y) {
		super(root);
		
		mapControlView = new MapControlView(GameContext.getActivityInstance(), x, y);
		addView(mapControlView.getView());
	}

	@Override
	public void onStop() {
		mapControlView.unrigisterAllObservers();
		mapControlView.onViewRemoved();
	}
	

	public void setMailNumber(int number){
		mapControlView.getMenuBarView().setMailNumber(number);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// Same new-mail handling as the main scene, without the alliance id. "letter" updates the
		// badge and the cached count, and "t" joins the toast, which shows only while the app is
		// in the foreground; other codes are ignored.
		case 100000: {
			ISFSObject obj = (ISFSObject) msg.obj;
			setMailNumber(obj.getInt("letter"));
			AppData.getInstance().getCityInfo().setNewLetterCount(obj.getInt("letter"));
			
			String str = new StringBuilder(GameContext.getActivityInstance().getString(R.string.mail_new_come)).append(":").append(obj.getUtfString("t")).toString();
			
			if (FormulaUtil.isAppOnForeground(GameContext.getActivityInstance()))
				Toast.makeText(GameContext.getActivityInstance(), str, 2000).show();
		}
			break;
		case 100002:
			setMailNumber(AppData.getInstance().getCityInfo().getNewLetterCount());
			break;
		case 100005:
			mapControlView.updateNewChatText((String)msg.obj);
			break;
		}
		
		return false;
	}

	@Override
	public boolean onBackKey() {
		// Returning true marks the back key as handled after the switch to the main scene.
		GameScene.getInstance().goMainScene();
		return true;
	}
}
