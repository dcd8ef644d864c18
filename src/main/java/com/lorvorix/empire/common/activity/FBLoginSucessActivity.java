/*
 * Shown after a successful Facebook login. Creating it reports the "islogin" task to the game
 * logic and builds a FaceBookLogic bound to this activity's handler. Pressing the reward button
 * asks that logic for the login reward. The result arrives as a message on the handler, which
 * shows a toast for the status, then opens the invite-friends screen and finishes this one.
 * onDestroy calls removeEvent on the logic.
 */
package com.lorvorix.empire.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.logic.FaceBookLogic;

public class FBLoginSucessActivity extends FBCommonActivity implements View.OnClickListener {

    public static String TAG = FBLoginSucessActivity.class.getSimpleName();
    /**
     * Status values compared against msg.obj in the handler; any value other than these three
     * shows the generic failure toast.
     */
    private static int FB_REWARD_SUCESS = 0;
    private static int FB_REWARD_AGAIN = 48;
    private static int FB_REWARD_TIME_OUT = 49;

    private FaceBookLogic logic;

    View mMainView;

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.fb_receive_reward) {
            // The result does not come back here; it arrives later as a message on the handler.
            logic.csLoginReward();
            CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","GetLoginReward");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler field is initialized when the object is constructed, before onCreate, so it
        // is not null here.
        logic = new FaceBookLogic(handler);
        TickManager.getInstance().getGameDataLogic().csOnCompleteFBTask("islogin");
    }

    @Override
    protected void setMainArea(FrameLayout container) {
        mMainView = LayoutInflater.from(this).inflate(R.layout.fb_loginsucess_dlg, null);
        container.addView(mMainView);
        Button receiveReward = (Button) mMainView.findViewById(R.id.fb_receive_reward);
        receiveReward.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The logic is released before the activity itself is torn down.
        logic.removeEvent();
        super.onDestroy();
    }

    @Override
    protected String getMyTitle() {
        return getString(R.string.fb_login_sucess_title);
    }

    @Override
    protected void viewDidLoad() {

    }

    /**
     * Created during construction on the main thread, so messages are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	// login reward result
            	case 18003: {
            		// msg.obj must be an Integer; any other type throws ClassCastException, and
            		// null throws NullPointerException on unboxing.
            		int status = (Integer) msg.obj;
            		if (status == FB_REWARD_SUCESS) {
            			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","GetLoginReward_Success");
            			DialogUtil.showToast(R.string.fb_receive_sucess);
            		} else {
            			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","GetLoginReward_Failed");
            			if (status == FB_REWARD_AGAIN) {
            				DialogUtil.showToast(R.string.fb_receive_again);
            			} else if (status == FB_REWARD_TIME_OUT) {
            				DialogUtil.showToast(R.string.fb_receive_out_limit);
            			} else {
            				DialogUtil.showToast(R.string.fb_receive_fail);
            			}
            		}

            		// Whatever the status, the user moves on to the invite screen and this
            		// activity closes.
            		Intent intent = new Intent(FBLoginSucessActivity.this, FBInviteFriendsActivity.class);
            		startActivity(intent);
            		finish();
            		break;
            	}
            default:
                break;
            }
        };
    };
}
