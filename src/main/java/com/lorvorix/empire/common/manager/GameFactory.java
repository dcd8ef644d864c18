/*
 * Builds the map scroll view and control view from a Context; GameContext holds one through
 * setGameFactory, so a subclass can supply other views.
 */
package com.lorvorix.empire.common.manager;

import android.content.Context;

import com.lorvorix.empire.common.view.ControlView;
import com.lorvorix.empire.common.view.MapScrollView;

public class GameFactory {
	public MapScrollView createMapViewClass(Context context){
		return new MapScrollView(context);
	}
	
	public ControlView createGoeControlViewClass(Context context){
		return new ControlView(context);
	}
	
}
