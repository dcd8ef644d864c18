package com.lorvorix.empire;

import com.lorvorix.empire.publish.GlobalPublishChannel;
import com.lorvorix.empire.publish.IPublishChannel;

/**
 * The host's part of the cocos2d-x build, as a short example: Main with the plain global publish
 * channel. The engine and the native library ("game") then call Main and the cocos2dx.ext classes.
 */
public class MainHostExample extends Main {
	private final IPublishChannel publish = new GlobalPublishChannel(this);

	@Override
	public IPublishChannel getPublishImpl() {
		return publish;
	}
}
