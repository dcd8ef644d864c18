package com.lorvorix.empire.common.activity;

import android.app.Activity;

import com.lorvorix.empire.publish.IPublishChannel;

/**
 * The activity GameContext.init is given: each build's launcher names its publishing channel.
 */
public abstract class CommonActivity extends Activity {

	public abstract IPublishChannel getPublishImpl();
}
