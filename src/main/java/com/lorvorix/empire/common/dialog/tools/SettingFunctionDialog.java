/*
 * Builds the options panel whose checkboxes toggle the military and arena message switches, the UI
 * type, music, sound, building labels and building animations. setMainArea reads the current
 * values from AppData, MusicManager and AccountStorage to set each box, then attaches listeners
 * that apply each change. Military and arena changes go to the server together through
 * SFSController. The reply arrives as a modify_ma notification, handled by onModifyMASwitch, which
 * only then copies the pending values into the city info. The observer is registered in the
 * constructor and removed in onClose.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.MusicManager;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.logic.SFSController;

public class SettingFunctionDialog extends AbstractGoeDialog {
    
    /*
     * Data
     */
    private View dialogRootView;
    
    private int uiType;// 0 old  1 new
    private int militaryStatus;  // 0 close 1 open;
    /**
     * Uses the same 0/1 encoding as militaryStatus. Both fields hold pending values that reach the
     * city info only after the server confirms them in onModifyMASwitch.
     */
    private int arenaStatus;
    
    private Handler mUIHandler;
    public SettingFunctionDialog(Context context) {
	super(context);
	
	// Registers this dialog under the method name onModifyMASwitch for the modify_ma notification;
	// this call must stay paired with the removeObserver call in onClose.
	NotificationCenter.sharedNotifCenter().addObserver(this, "onModifyMASwitch", "modify_ma", null);
    }
    @Override
    protected void onClose() {
    	super.onClose();
    	mUIHandler = new Handler(GameContext.getActivityInstance().getMainLooper());
    	NotificationCenter.sharedNotifCenter().removeObserver(this, "modify_ma");
    }
    @Override
    protected String getTitle() {
	return getContext().getString(R.string.options);	
    }

    @Override
    protected void setMainArea(FrameLayout container) {
	final CityInfoData cityInfo = AppData.getInstance().getCityInfo();
        dialogRootView = LayoutInflater.from(getContext()).inflate(R.layout.setting_bind_view, null);
        
        final CheckBox militaryMsgCheck = (CheckBox)dialogRootView.findViewById(R.id.military_msg_check);
        final CheckBox arenaMsgCheck = (CheckBox)dialogRootView.findViewById(R.id.arena_msg_check); 
                
        // set the state
        militaryStatus = cityInfo.getMilitarySwitch();
        arenaStatus = cityInfo.getArenaSwitch();
        
        // The initial states are set before any listener is attached, so filling in the boxes does
        // not fire the listeners and send requests to the server.
        militaryMsgCheck.setChecked(militaryStatus == 1 ? true: false);
        arenaMsgCheck.setChecked(arenaStatus == 1? true:false);
        militaryMsgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		militaryStatus = isChecked ? 1:0;
        		// Each toggle sends both current values, so the server always receives the full
        		// pair; e.g. unchecking military while arena is on sends (0, 1).
        		changeMilitaryArenaSwitch();
        		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Setting", "receiveArena",
						isChecked ? "on" : "off");
        	}
        });
        
        arenaMsgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		arenaStatus = isChecked ? 1:0;
        		changeMilitaryArenaSwitch();
        		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Setting", "receiveMilitary",
						isChecked ? "on" : "off");
        	}
        });
        
        // The UI type row is used only when isGameAOE is true; otherwise the whole row is hidden
        // and uiType keeps its default of 0.
        if(!CommonUtil.isGameAOE()) {
        	dialogRootView.findViewById(R.id.account_ui_type_switch_area).setVisibility(View.GONE);
        } else {
        	CheckBox tuiType= (CheckBox)dialogRootView.findViewById(R.id.account_ui_type_switch);
        	uiType = AppData.getInstance().getSwitchData().getUiType();
        	// The box is checked only when the stored UI type is exactly 1; any other value shows
        	// it unchecked.
        	tuiType.setChecked(uiType == 1);
        	tuiType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        		@Override
        		public void onCheckedChanged(CompoundButton buttonView,
        				boolean isChecked) {
        			uiType = isChecked ? 1 : 0;
        			// Each toggle sends the new uiType right away, with false as the second
        			// argument of csChangeUiType.
        			chanageUiType();
        			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Setting","newUI", isChecked ? "on" : "off");
        		}
        	});
        }
        
        CheckBox musicPauseCX = (CheckBox)dialogRootView.findViewById(R.id.music_pause_switch);
        CheckBox soundPauseCX = (CheckBox)dialogRootView.findViewById(R.id.sound_pause_switch);
        
        // The music row is made visible here whatever its visibility is in the layout.
        dialogRootView.findViewById(R.id.setting_music_switch).setVisibility(View.VISIBLE);
	        
        musicPauseCX.setChecked(MusicManager.getInstance().isPlayingMusic());
        musicPauseCX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,
        								 boolean isChecked) {
        		if(isChecked) {
        			MusicManager.getInstance().startMusic();
        			GameMusic.getInstance().playBgMusic();
        		} else {
        			MusicManager.getInstance().pauseMusic();
        			GameMusic.getInstance().pauseBgMusic();
        		}
        		// Saves what MusicManager reports after the start or pause call rather than
        		// isChecked, so the stored flag follows the actual playing state.
        		AccountStorage.getInstance().setMusicStatus(MusicManager.getInstance().isPlayingMusic());
        	}
        });
        // The sound box starts from MusicManager.isPlaying() while its listener drives GameMusic.
        // The saved value is then read back from MusicManager.
        soundPauseCX.setChecked(MusicManager.getInstance().isPlaying());
        soundPauseCX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,
        								 boolean isChecked) {
        		if(isChecked) {
        			//sound
        			GameMusic.getInstance().playSound();
        		}else {
        			//pause sound
        			GameMusic.getInstance().pauseSound();
        		}
        		AccountStorage.getInstance().setSoundStatus(MusicManager.getInstance().isPlaying());
        	}
        });

    	CheckBox labelCB = (CheckBox) dialogRootView.findViewById(R.id.building_label_show);
    	labelCB.setChecked(AccountStorage.getInstance().getBuildingLabelShow());
    	labelCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AccountStorage.getInstance().setBuildingLabelShow(isChecked);
				// After saving, goMainScene is called; the animation box below saves its setting
				// without this call.
				GameScene.getInstance().goMainScene();

				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Setting", "buildingName", isChecked ? "on" : "off");
			}
		});

    	CheckBox labelBuildAni = (CheckBox) dialogRootView.findViewById(R.id.building_animation_show);
    	labelBuildAni.setChecked(AccountStorage.getInstance().getBuildingAniShow());
    	labelBuildAni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			AccountStorage.getInstance().setBuildingAniShow(isChecked);
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Setting", "buildingAni", isChecked ? "on" : "off");
    		}
    	});

    	// Clears the container first so that only this root view is shown in it.
    	container.removeAllViews();
        container.addView(dialogRootView);
    }
    
    private void changeMilitaryArenaSwitch() {
	// Sends both switches in one request; the outcome comes back through the modify_ma
	// notification.
	SFSController.getInstance().csChangeMilitaryArenaSwitch(militaryStatus, arenaStatus);
    }
    private void chanageUiType() {
    	SFSController.getInstance().csChangeUiType(uiType, false);
    }
    
    /**
     * Handles the modify_ma reply. A param that is not an Integer is ignored. Status 0 commits the
     * pending militaryStatus and arenaStatus to the city info. Any other status leaves the city
     * info unchanged and shows the error message dialog with code 4.
     */
    public void onModifyMASwitch(Object param) {
	if(param instanceof Integer) {
	    int status = (Integer) param;
	    // receive the response and modify the city info data
	    if(status == 0) {
		AppData.getInstance().getCityInfo().setMilitarySwith(militaryStatus);
		AppData.getInstance().getCityInfo().setArenaSwitch(arenaStatus);
		
	    } else {
		DialogUtil.showErrorMessageDialog(4); 
	    }
	}
    }
}
