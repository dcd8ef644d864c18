/*
 * Drives a gem ranking event with three groups of data, daily, rank and count100, each with an
 * info request and a reward request. Info replies are forwarded whole. Reward replies are split by
 * status: 0 forwards the params and records a success click in analytics, and certain failure
 * codes show a confirm dialog on the UI thread. The listener is registered in the constructor and
 * removed through removeEvent. Each reply name is the request name with an e prefix, so gagdr is
 * answered by egagdr.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class GemRankLogic extends CommonLogic implements IEventListener {

    @Override
    public void removeEvent() {
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }


    public GemRankLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }

    /**
     * The three info requests send empty objects, so the command name alone decides which data
     * comes back.
     */
    public void csGemEventDaily() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gagi", obj), true);

    }

    public void csGemEvnetRank() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gagt", obj), true);

    }

    public void csGemEventCount100() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gagc", obj), true);
    }

    /**
     * The day to claim is sent under the key daily, with no range check on the client.
     */
    public void csGemEventDailyReward(int day) {
        ISFSObject obj = new SFSObject();
        obj.putInt("daily", day);
        sfs.send(new ExtensionRequest("gagdr", obj), true);
    }

    /**
     * Rank and count100 reward claims carry no fields, only the command name.
     */
    public void csGemEventRankReward() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gatrr", obj), true);
    }

    public void csGemEventCount100Reward() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gagcr", obj), true);
    }


    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");
            if (cmd.equals("egagi")) {
                // Logging this prints the instance's identity, which tells apart several
                // GemRankLogic objects that receive the same reply.
                Log.d("devuser", "tab1 get" + this);

                sendDlgEvent(NotificationConst.N_GEM_EVENT_DAILY_INFO, param);
            } else if (cmd.equals("egagt")) {
                Log.d("devuser", "tab2 get" + this);

                sendDlgEvent(NotificationConst.N_GEM_EVENT_RANK_INFO, param);
            } else if (cmd.equals("egagc")) {
                Log.d("devuser", "tab3 get" + this);

                sendDlgEvent(NotificationConst.N_GEM_EVENT_COUNT100_INFO, param);
            } else if (cmd.equals("egagdr")) {
                int status = param.getInt("status");

                // Only status 0 sends the notification and the analytics event. Status 83 shows a
                // dialog, and any other code is dropped with no feedback.
                if (status == 0) {
                    sendDlgEvent(NotificationConst.N_GEM_EVENT_DAILY_REWARD, param);
                    CloudAnalysisUitl.trackClickEvent("UI_CityView",
                            "GemRank", "DailyRewardClick", "Success");
                } else if (status ==83){
                    // The dialog is posted through runOnUiThread so it runs on the activity's UI
                    // thread, whatever thread calls dispatch.
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConfrimAlertDlg(R.string.gem_rank_prize_err_4);
                        }
                    });
                }
            }else if(cmd.equals("egatrr")){
                int status = param.getInt("status");
                // Status codes map to messages as 85 to err_1, 86 to err_3 and 87 to err_2. Any
                // code other than these and 0 shows nothing.
                if(status == 0){
                    sendDlgEvent(NotificationConst.N_GEM_EVENT_RANK_REWARD, param);
                    CloudAnalysisUitl.trackClickEvent("UI_CityView",
                            "GemRank", "RankRewardClick", "Success");

                }else if (status == 85){
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConfrimAlertDlg(R.string.gem_rank_prize_err_1);
                        }
                    });

                }else if (status == 86){
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConfrimAlertDlg(R.string.gem_rank_prize_err_3);
                        }
                    });
                }else if (status == 87){
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConfrimAlertDlg(R.string.gem_rank_prize_err_2);
                        }
                    });
                }
            }else if (cmd.equals("egagcr")){
                int status = param.getInt("status");
                // Here 88 shows err_3 and 89 shows err_5, while 83 and any unlisted code produce
                // neither a notification nor a dialog.
                if(status == 0){
                    sendDlgEvent(NotificationConst.N_GEM_EVENT_COUNT100_REWARD, param);
                    CloudAnalysisUitl.trackClickEvent("UI_CityView",
                            "GemRank", "Count100RewardClick", "Success");
                }else if ( status == 83){
                    // status 83 shows no dialog here
                }else if (status == 88){
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConfrimAlertDlg(R.string.gem_rank_prize_err_3);
                        }
                    });
                }else if (status == 89){
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConfrimAlertDlg(R.string.gem_rank_prize_err_5);
                        }
                    });
                }
            }
        }
    }

}
