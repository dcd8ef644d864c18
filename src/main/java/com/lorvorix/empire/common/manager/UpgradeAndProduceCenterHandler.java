/*
 * Singleton Handler on the main looper that takes numbered messages about upgrades, training,
 * attacks, battles, tasks and prestige, and applies each one to shared game state. It adds,
 * finishes or cancels timers in TickManager, updates AppData's city info, shows toasts and
 * dialogs, and relays some messages to the current GameScene. Because it runs on the main looper,
 * handleMessage runs on the UI thread, where dialogs and toasts can be built directly.
 * removeAllMessages drops queued messages for each code that handleMessage handles.
 */
package com.lorvorix.empire.common.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.tools.TaskDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.data.UpgradeData;

/**
 * 所有的关于Upgrade和Produce的计划安排都通过本Handler，
 */
public class UpgradeAndProduceCenterHandler extends Handler {
    private final static String TAG = "UpgradeAndProduceCenterHandler";
    private static UpgradeAndProduceCenterHandler sInstance;

    private UpgradeAndProduceCenterHandler(Looper looper) {
        super(looper);
    }

    /**
     * The first call needs GameContext to hold an activity, because the looper is taken from it.
     * The method is synchronized so that concurrent first calls can't build two handlers.
     */
    public static synchronized UpgradeAndProduceCenterHandler getInstance() {
        if (null == sInstance) {
            sInstance = new UpgradeAndProduceCenterHandler(GameContext.getActivityInstance()
                    .getMainLooper());
        }
        return sInstance;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d(TAG, "on received message from UpgradeLogic, msg.what=" + msg.what);
        // Each case casts msg.obj to the type its code expects, so a sender must pair each what
        // value with the matching payload: UpgradeData, ISFSObject, SFSObject or String.
        switch (msg.what) {
            case 2002:
            case 2005:
                // The instanceof test rejects both null and wrong payload types, so these are
                // logged and dropped rather than cast.
                if (null == msg.obj || !(msg.obj instanceof UpgradeData)) {
                    Log.e(TAG, "in handleMessage, upgradedata from msg object is null");
                    break;
                }
                // 发现升级、建造或操作错误
                UpgradeData upgradeData = (UpgradeData) msg.obj;
                if (upgradeData.getStatus() > 0) {// status>0错误
                    // 只要状态值大于0，说明操作失败
                    DialogUtil.showConfrimAlertDlg(upgradeData.getErrMsg());
                    break;
                }
                // Only a successful result starts a timer; a failed one stops at the alert and
                // leaves TickManager untouched.
                TickManager.getInstance().addNewTick(upgradeData);
                break;

            case 2003:
            case 2006:
                if (null == msg.obj || !(msg.obj instanceof ISFSObject)) {
                    break;
                }
                ISFSObject param = (ISFSObject) msg.obj;
                // arg1 is the fallback type when the payload has no "y" field, and arg2 goes to
                // increaseLevel as fastCoin.
                int fastId = msg.arg1;
                int fastCoin = msg.arg2;
                UpgradeData temp = UpgradeData.fromUpgradeOrTrain(param);
                if (param.containsKey("y")) {
                    int type = param.getInt("y");
                    temp.setType(type);
                } else {
                    temp.setType(fastId);
                }

                // Resources are charged for the type and amount first, then the level is raised,
                // then the running timer for this type and id is ended.
                FormulaUtil.deductResourceFromUpdateOrProduce(temp.getType(), temp.getAmount());
                FormulaUtil.increaseLevel(temp.getType(), fastCoin, temp.getAmount());
                TickManager.getInstance().notifyTickFinish(temp.getType(), temp.getId());

                // 取消该类型已安排的完成提醒
                Intent intent = new Intent(GameContext.getActivityInstance(),
                        NotificationReceiver.class);
                intent.putExtra("type", temp.getType());
                // PendingIntent matching ignores extras, so this matches a broadcast to
                // NotificationReceiver created with the same request code (the type). Cancelling
                // it removes any reminder scheduled that way for this type.
                PendingIntent sender = PendingIntent.getBroadcast(
                        GameContext.getActivityInstance(), temp.getType(), intent, 0);
                AlarmManager am = (AlarmManager) GameContext.getActivityInstance()
                        .getSystemService(Activity.ALARM_SERVICE);
                am.cancel(sender);
                break;
            case 8006:
                UpgradeData data = UpgradeData.fromAttackedNotification((ISFSObject) msg.obj);
                TickManager.getInstance().addNewTick(data);
                break;
            case 80061:
                // Robber attacks are timed like other attack notifications, through their own
                // parser.
                UpgradeData dataRobber = UpgradeData
                        .fromAttackedNotificationByRobber((ISFSObject) msg.obj);
                TickManager.getInstance().addNewTick(dataRobber);
                break;
            case 8007:
                // Field "i" gives the id of the timer to cancel; the canceled_attack toast is
                // shown after cancelTick in every case.
                int tipId = ((ISFSObject) msg.obj).getInt("i");
                TickManager.getInstance().cancelTick(tipId);
                Toast.makeText(GameContext.getActivityInstance(), R.string.canceled_attack,
                        2000).show();
                break;
            case 8001:
                if (null == msg.obj || !(msg.obj instanceof UpgradeData)) {
                    break;
                }
                UpgradeData attackedBuilding = (UpgradeData) msg.obj;
                TickManager.getInstance().notifyTickFinish(attackedBuilding.getType(),
                        attackedBuilding.getId());
                break;

            case 100000:
                // A new Message is built instead of resending msg, because the Looper recycles msg
                // once handleMessage returns.
                Message message = new Message();
                message.what = 100000;
                message.obj = msg.obj;
                GameScene.getInstance().getCurrentScene().sendMessage(message);
                break;
            case 100001: {
                // The raw string is kept because FightActivity receives it unparsed through the
                // battle_result extra once the user confirms.
                final String str = (String) msg.obj;
                BattleData bd = BattleData.parseJson(str);
                DialogUtil.showConfrimAlert(R.string.map_battle_start_notification,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(GameContext.getActivityInstance(),
                                        FightActivity.class);
                                intent.putExtra("battle_result", str);
                                GameContext.getActivityInstance().startActivity(intent);
                                dialog.dismiss();

                            }
                        }, null);

                // The reward toast appears only in the foreground and only for a non-empty item
                // list, and it shows just the first item. A count of 3 gives "x3", with the bag
                // icon inserted at index 0 of the toast's layout so it sits left of the text.
                if (FormulaUtil.isAppOnForeground(GameContext.getActivityInstance())) {
                    if (null != bd.getItemList() && !bd.getItemList().isEmpty()) {
                        Toast toast = Toast.makeText(GameContext.getActivityInstance(), "x"
                                + bd.getItemList().get(0).getCount(), 1500);
                        ImageView icon = new ImageView(GameContext.getActivityInstance());
                        icon.setImageResource(
                                BagDataHelper.getBagItemDrawableId(
                                        bd.getItemList().get(0).getBagItemType()));
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        toastView.setOrientation(LinearLayout.HORIZONTAL);
                        toastView.addView(icon, 0);
                        toast.show();
                    }
                }
                break;
            }
            case 100003: {

                // Field "t" is the task status. A value of 1 also stores the task count from "n".
                // Any other value, for a newbie, sets the current task status to 1, clears the
                // doing-task flag and advances the newbie automaton.
                int taskTip = ((SFSObject) msg.obj).getInt("t");
                AppData.getInstance().getCityInfo().setTaskStatus(taskTip);
                if (1 == taskTip) {
                    AppData.getInstance().getCityInfo().setTaskNum(((SFSObject) msg.obj).getInt("n"));
                } else {
                    if (Newbie.getInstance().isNewbie()) {
                        AppData.getInstance().getCityInfo().setCurrentTaskStatus(1);
                        Newbie.getInstance().setDoingTask(false);
                        // the server's word that the task is done, which the barracks step 12_WAIT4SVR waits for
                        NewbieAutomata.getInstance().consumeActionAndTriggerNext("UPGRADE_FINISHED");
                    }
                }

                // The task dialog opens on its own only when the AB check passes, t is 0, no
                // newbie mission or newbie state is active and no task dialog is open. It needs a
                // task_id field; without one it only logs.
                if (CommonUtil.checkAB("task_reward_auto_show_A") && 0 == taskTip  && 
                		!NewbieAutomata.getInstance().inMissions() && 
                			!Newbie.getInstance().isNewbie()
                				&& !AppData.getInstance().isTaskDialogOpened()) {
                	if (((SFSObject) msg.obj).containsKey("task_id")) {
	            		int id = ((SFSObject) msg.obj).getInt("task_id");
	        			TaskDialog taskDialog = new TaskDialog(GameContext.getActivityInstance());
	        			taskDialog.setCurTaskId(id);
	                    taskDialog.show();	                		  
	            	} else {
	            		Log.e("tasktrace", "no task_id or task_type");
	            	}
                }

                // The scene gets an empty 100003 message after whichever branch above ran.
                Message tempMessageTask = new Message();
                tempMessageTask.what = 100003;
                GameScene.getInstance().getCurrentScene().sendMessage(tempMessageTask);
                break;
            }
            case 100004: {

                int prestige = ((SFSObject) msg.obj).getInt("prestige");

                GameContext.getActivityInstance().getApplication().isRestricted();
                if (FormulaUtil.isAppOnForeground(GameContext.getActivityInstance())) {
                    Toast toast = Toast.makeText(GameContext.getActivityInstance(), "+" + prestige
                            + " "
                            + GameContext.getActivityInstance().getString(R.string.prestige), 1500);
                    ImageView icon = new ImageView(GameContext.getActivityInstance());
                    icon.setImageResource(R.drawable.icon_prestige);
                    LinearLayout toastView = (LinearLayout) toast.getView();
                    toastView.setOrientation(LinearLayout.HORIZONTAL);
                    toastView.addView(icon, 0);
                    toast.show();
                }

                int currentPrestige = AppData.getInstance().getCityInfo().getPrestige();
                // The prestige is added whether or not the toast was shown; 40 on top of 1000
                // gives 1040.
                AppData.getInstance().getCityInfo().setPrestige(currentPrestige + prestige);
                break;
            }
            case 100005: {
                Message chatMessage = new Message();
                chatMessage.what = 100005;
                chatMessage.obj = msg.obj;
                GameScene.getInstance().getCurrentScene().sendMessage(chatMessage);
                break;
            }

            case 200201001: {
                // Adds the timer without the null, type or status checks that 2002 and 2005 apply.
                TickManager.getInstance().addNewTick((UpgradeData) msg.obj);
                break;
            }
            case 19001: {
                Toast.makeText(GameContext.getActivityInstance(), (String) msg.obj,
                        Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops pending messages for every handled code, plus 2004; a message already being handled is
     * not affected.
     */
    public void removeAllMessages() {
        removeMessages(200201001);
        removeMessages(2002);
        removeMessages(2005);
        removeMessages(2003);
        removeMessages(2006);
        removeMessages(8001);
        removeMessages(2004);

        removeMessages(8006);
        removeMessages(80061);
        removeMessages(8007);

        removeMessages(100000);

        removeMessages(19001);
        removeMessages(100001);
        removeMessages(100003);
        removeMessages(100004);
        removeMessages(100005);
    }

}
