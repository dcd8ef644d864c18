/*
 * Builds and shows the game's alerts, toasts, reward boards and popups, mostly as static helpers
 * that attach their views to GameContext's current activity. Most alerts go through
 * CommonAlertDialog.Builder. Their button wrappers dismiss the dialog before calling the caller's
 * listener, and overloads chain down to one full version. Server status codes pass through switch
 * tables into string resources, then into toasts or alerts, some of which open the shop, market,
 * bag or city hall. Bag-dependent dialogs first ask GameDataLogic about items and build their UI
 * in the returned callback. Shared static state is one reused toast, the network-error guard and
 * builder, and the pending ad reward logic.
 */
package com.lorvorix.empire.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.CpbHelper;
import com.lorvorix.empire.ad.CpbPlayballDialog;
import com.lorvorix.empire.common.constant.BagItemConst;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.CityHallDialog;
import com.lorvorix.empire.common.dialog.buildings.MarketDialog;
import com.lorvorix.empire.common.dialog.tools.ItemBoard;
import com.lorvorix.empire.common.dialog.tools.ReinForceDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.scene.LoginScene;
import com.lorvorix.empire.common.scene.LogoScene;
import com.lorvorix.empire.core.manager.SceneManager;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.BagItemData;
import com.lorvorix.empire.data.ChestRewardData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.ICommonItem;
import com.lorvorix.empire.data.ReinforceData;
import com.lorvorix.empire.data.RewardData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.AdRewardLogic;
import com.lorvorix.empire.logic.GameDataLogic;
import com.lorvorix.empire.logic.SFSController;
import com.lorvorix.empire.publish.IPublishAD;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dialogs built here use GameContext.getActivityInstance(), so a live activity is needed. Methods
 * that post through runOnUiThread may be called from any thread. The others inflate and show views
 * on whatever thread calls them.
 */
public class DialogUtil {
    /**
     * Single toast shared by showToastWithImage. It is created once with the first caller's
     * context; later calls reuse that same Toast and only change its text.
     */
    private static Toast mToast;

    public static void showToastWithImage(final Context context, final String msg, int imgId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            // The text is set on the calling thread; only show() is posted to the UI thread, so
            // the shared toast must already exist when the runnable runs.
            mToast.setText(msg);
        }

        /* 在UI线程刷新界面显示的内容 */
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.show();
            }
        });
    }

    /**
     * show toast in main thread.
     */
    public static void showToast(int id) {
        // Resolves the string on the calling thread, then hands it to the String overload, which
        // does the posting.
        String alertText = GameContext.getActivityInstance().getResources().getString(id);
        showToast(alertText);
    }

    /**
     * show toast in main thread.
     */
    public static void showToast(final String tip) {
        /* 在UI线程刷新界面显示的内容 */
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new toast is made on each call here, unlike showToastWithImage. tip is final
                // because the runnable reads it later on the UI thread.
                Toast.makeText(GameContext.getActivityInstance(), tip, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /***
     * Show alert dialog with the message
     */
    public static void showConfrimAlertDlg(int id) {
        // Every showConfrimAlertDlg overload funnels into the three-argument version: resource ids
        // become strings, a missing listener becomes null, and a missing label becomes the confirm
        // string.
        showConfrimAlertDlg(GameContext.getActivityInstance().getResources().getString(id), null);
    }

    /***
     * Show alert dialog with the message
     */
    public static void showConfrimAlertDlg(final String msg) {
        showConfrimAlertDlg(msg, null);
    }

    /***
     * Show alert dialog with the message.
     * and set the confirmListener.
     */
    public static void showConfrimAlertDlg(int id,
            DialogInterface.OnClickListener confirmListener) {
        String msg = GameContext.getActivityInstance().getResources().getString(id);
        showConfrimAlertDlg(msg, confirmListener);
    }

    /***
     * Show alert dialog with the message.
     * and set the confirmListener.
     */
    public static void showConfrimAlertDlg(final String msg,
            final DialogInterface.OnClickListener confirmListener) {
        String btnText =
                GameContext.getActivityInstance().getResources().getString(R.string.confirm);
        showConfrimAlertDlg(msg, confirmListener, btnText);
    }

    /***
     * Show alert dialog with the message.
     * set the confirmListener and the button text.
     */
    public static void showConfrimAlertDlg(final String msg,
            final DialogInterface.OnClickListener confirmListener,
            final String btnText) {

        // Single-button alert. The wrapper dismisses first and then calls confirmListener, so the
        // listener receives an already dismissed dialog; a null listener just closes it.
        CommonAlertDialog.Builder alert =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        alert.setMessage(msg);

        alert.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, whichButton);
                }
            }
        });
        alert.show();
    }

    /**
     * Uses literal English title, button and message instead of resources. The OK button only
     * dismisses.
     */
    public static void showCashNoEnough() {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        builder.setTitle("Notice");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage("coin is not enough");
        builder.show();
    }

    /**
     * Guard for showNetworkError, true while its alert is up. Only the confirm button resets it;
     * the other two buttons end the process, so the flag never needs clearing on those paths.
     */
    public static AtomicBoolean sIsNetWorkErrorDlgShowing = new AtomicBoolean();
    /**
     * Builder of the most recently shown network-error alert, assigned only after show() returns.
     */
    public static CommonAlertDialog.Builder sNetWorkErrorDialogBuilder;

    /**
     * Shows at most one non-cancelable network-error alert at a time. sfsEventCode is kept only
     * for the report button.
     */
    public static void showNetworkError(final String sfsEventCode) {
        // A call while the alert is showing, or while SystemData reports a scene change, returns
        // here and leaves the flag untouched.
        if (sIsNetWorkErrorDlgShowing.get()
                || AppData.getInstance().getSystemData().isChangeScene()) {
            return;
        }
        sIsNetWorkErrorDlgShowing.set(true);
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        builder.setCancelable(false);
        String message = GameContext.getActivityInstance().getString(R.string.network_err);
        // A nonzero connect error code is appended after two spaces, e.g. code 7 gives the
        // network_err text followed by "  [7]".
        if (AppData.sConnectErrorCode != 0) {
            message += "  [" + AppData.sConnectErrorCode + "]";
        }
        builder.setMessage(message);
        // Confirm is the only button that keeps the app running.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reconnects only when the SFS client reports it is not connected. Either way the
                // guard is then cleared, so a later failure can show the alert again.
                if (!AppData.sfsClient.isConnected()) {
                    SFSController.getInstance().reconnect();
                }
                sIsNetWorkErrorDlgShowing.set(false);
                dialog.dismiss();
            }
        });

        // Cancel releases GameContext, finishes the activity and kills the process, in that order.
        // The guard stays set because the process ends.
        builder.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // release the resource
                GameContext.release();
                GameContext.getActivityInstance().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // Same teardown as cancel, preceded by reporting the SFS event code that led to this
        // alert.
        builder.setNeutralButton(R.string.reoprt_login_error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.reportLoginError(sfsEventCode);
                // release the resource
                GameContext.release();
                GameContext.getActivityInstance().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                
            }
        });
        builder.show();
        sNetWorkErrorDialogBuilder = builder;
    }

    /***
     * Show alert dialog with the message.
     * and set the confirmListener and the cancelListener.
     */
    public static void showConfrimAlert(int messageResId,
            DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener) {
        // The message overloads of showConfrimAlert chain down: resource id to text, then default
        // gravity TOP|LEFT, then the confirm and cancel_btn_label labels.
        String message = GameContext.getActivityInstance().getResources().getString(messageResId);
        showConfrimAlert(message, confirmListener, cancelListener);
    }

    /***
     * Show alert dialog with the message.
     * and set the confirmListener and the cancelListener.
     */
    public static void showConfrimAlert(final String message,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener) {
        showConfrimAlert(message, Gravity.TOP | Gravity.LEFT, confirmListener, cancelListener);
    }

    /***
     * Show alert dialog with the message.
     * and set the confirmListener and the cancelListener.
     */
    public static void showConfrimAlert(final String message,
            int msgGravity, final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener) {
        showConfrimAlert(message, msgGravity, confirmListener, cancelListener, R.string.confirm,
                R.string.cancel_btn_label);
    }

    /**
     * Two-button alert with caller-chosen labels and message gravity. Both wrappers dismiss before
     * calling their listener, and either listener may be null.
     */
    public static void showConfrimAlert(final String message,
            int msgGravity, final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener, int confrmeLabelId, int cancelLabelId) {
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        // confrmeLabelId and cancelLabelId are string resource ids, not text.
        builder.setPositiveButton(confrmeLabelId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(cancelLabelId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // During the forced tutorial, cancelling advances the tutorial state
                        // machine. This happens before the dialog is dismissed and before
                        // cancelListener runs.
                        if (CommonUtil.isForceNewBie() && Newbie.getInstance().isNewbie()) {
                            NewbieAutomata.getInstance().triggerNext();
                        }
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                });
        // Cancelable is turned off, so the two buttons are the intended way out.
        builder.setCancelable(false);
        builder.setMessage(message, msgGravity);
        builder.show();
    }

    /***
     * Show alert dialog with the custom dialog.
     * and set the confirmListener and the cancelListener.
     */
    public static void showConfrimAlert(final View dlgView,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnClickListener cancelListener) {
        // Same two buttons and wrappers as the message version, but the content is the caller's
        // view and cancel has no tutorial step.
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_btn_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                });
        builder.setCancelable(false);
        builder.setContentView(dlgView);
        builder.show();
    }

    /**
     * Picks buttons by error id: 2 and 16 offer the shop, 3 the market, and 1 the bag. Any other
     * id gets a single confirm button. showErrorMessageDialog(int) returns early for id 1, so the
     * bag branch is reached only by direct callers of this overload.
     */
    public static void showErrorMessageDialog(String errMsg, final int errId) {
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        if (errId == 2 || errId == 16) {
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            ShopDialog d = new ShopDialog(GameContext.getActivityInstance());
                            // The tab and caller tag are set after show(). Id 2 opens tab 1; id 16
                            // opens tab 0 and tags the caller as "FromLackGoldBoard".
                            d.show();
                            if (errId == 2) {
                                d.setCurrentTab(1);
                            } else {
                                d.setCurrentTab(0);
                                d.setCaller("FromLackGoldBoard");
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else if (errId == 3) {
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The market opens only when UnlockManager.isUnlock(11, 5) holds.
                            // dismiss() is inside the same check, so otherwise the click leaves
                            // this alert open.
                            if (UnlockManager.isUnlock(11, 5)) {
                                MarketDialog dlg =
                                        new MarketDialog(GameContext.getActivityInstance());
                                dlg.show();
                                dlg.setCurrentTab(1);
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else if (errId == 1) {
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Here the alert is dismissed before the bag dialog is built, the
                            // reverse of the shop branch.
                            BagDialog dlg =
                                    new BagDialog(GameContext.getActivityInstance(), 1);
                            dlg.show();
                        }
                    });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else {
            // Ids without a special branch, such as 4 or 23, get only this confirm button.
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // A null message leaves the message unset; the buttons are still added and the alert still
        // shows.
        if (errMsg != null) {
            builder.setMessage(errMsg);
        }
        builder.show();
    }

    /**
     * Maps a status id to a string and toasts it. Ids outside the table, e.g. 99, fall back to
     * STATUS_ERROR_OP_FAILURE. This table is separate from showErrorMessageDialog(int), so one id
     * can map differently: 7 gives EX_STATUS_EXPIRE_CAN_NOT_FOUND_ITEM here but
     * STATUS_ERROR_EXPIRE there.
     */
    public static void showToastErrMsg(int errorId) {
        int stringId = 0;
        switch (errorId) {

            case 1:
                stringId = R.string.EX_STATUS_LIMIT_EXCEED;
                break;
            case 14:
                stringId = R.string.EX_STATUS_BUYER_SELLER;
                break;

            case 15:
                stringId = R.string.EX_STATUS_CAPACITY_EXCEED;
                break;
            case 16:
                stringId = R.string.EX_STATUS_LACK_COIN_BUY_HERO_POS;
                break;

            case 18:
                stringId = R.string.EX_STATUS_LEADERSHIP_LIMIT;
                break;

            case 24:
                stringId = R.string.EX_STATUS_MULTE_ALLIANCE_CHIEf;
                break;
            case 25:
                stringId = R.string.EX_STATUS_ALLIANCE_NOT_CHIEF;
                break;
            case 26:
                stringId = R.string.EX_STATUS_NOT_FIND_ALLIANCE;
                break;
            case 27:
                stringId = R.string.EX_STATUS_NOT_FIND_SENDER;
                break;
            case 28:
                stringId = R.string.EX_STATUS_ALLIANCE_IS_FULL;
                break;
            case 29:
                stringId = R.string.EX_STATUS_SENDER_HAS_ALLIANCE;
                break;

            case 30:
                stringId = R.string.EX_STATUS_HERO_IS_BUSY;
                break;

            // 驻军
            case 31:
                stringId = R.string.EX_STATUS_NOT_FIND_STATION_INFO;
                break;
            case 32:
                stringId = R.string.EX_STATUS_SOLDIER_TYPE_ERROR;
                break;
            case 33:
                stringId = R.string.EX_STATUS_NOT_FIND_HERO_INFO;
                break;
            case 34:
                stringId = R.string.EX_STATUS_HERO_IS_OUT;
                break;

            // 联盟增援
            case 35:
                stringId = R.string.EX_STATUS_UID_NOT_MATCH;
                break;
            case 36:
                stringId = R.string.EX_STATUS_LACK_OF_HERO;
                break;
            case 37:
                stringId = R.string.EX_STATUS_TYPE_ERROR;
                break;
            case 38:
                stringId = R.string.EX_STATUS_COUNT_LESS_THAN_ZERO;
                break;

            // Case order does not affect matching; 0 and 7 sit after 38 but match like any other
            // label.
            case 0:
                stringId = R.string.EX_STATUS_OK_CITY_WALL_GIVE_HERO;
                break;
            case 7:
                stringId = R.string.EX_STATUS_EXPIRE_CAN_NOT_FOUND_ITEM;
                break;
            case 101:
                stringId = R.string.EX_STATUS_AN_AGREE_SUCCEED;
                break;
            case 107:
                stringId = R.string.EX_STATUS_EXPIRE_GOT_REWARD;
                break;

            default:
                stringId = R.string.STATUS_ERROR_OP_FAILURE;
                break;
        }
        // showToast(int) resolves the id and posts the toast to the UI thread.
        showToast(stringId);
    }

    /**
     * Shows how many coins are missing through the HTML string lack_money_tip_with_number, e.g.
     * lackCoin 40 fills its number argument with 40. Yes opens the shop with reason as the caller
     * tag.
     */
    public static void showLackCoinDialog(int lackCoin, final String reason) {
        CommonAlertDialog.Builder alert =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        // Yes dismisses this alert first, then shows the shop and switches it to tab 0 after
        // show().
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                ShopDialog dia = new ShopDialog(GameContext.getActivityInstance());
                dia.setCaller(reason);
                dia.show();
                dia.setCurrentTab(0);
            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        View content =
                LayoutInflater.from(GameContext.getActivityInstance()).inflate(
                        R.layout.lack_coin_view, null);
        TextView lackCoinNum = (TextView) content.findViewById(R.id.lack_coin_num);
        // Html.fromHtml lets the resource string carry markup around the formatted number.
        lackCoinNum.setText(Html.fromHtml(GameContext.getActivityInstance().getString(
                R.string.lack_money_tip_with_number, lackCoin)));
        alert.setContentView(content);
        alert.show();
    }

    /**
     * Maps a general status id to a string and shows it as an alert through
     * showErrorMessageDialog(String, int). That overload also adds shop or market buttons for ids
     * 2, 3 and 16. Ids 1 and 22 take their own paths, and unknown ids get STATUS_ERROR_OP_FAILURE.
     */
    public static void showErrorMessageDialog(int errorId) {

        int stringId = 0;
        switch (errorId) {
            case 1:
                // A/B test decides between the item board and the limit dialog
                if (CommonUtil.checkAB("improve_items_use_A")) {
                    showItemBoardForBuildSlot();
                    return;
                }
                // Both branches of case 1 return, so id 1 never reaches the string-based alert
                // below.
                showLimitExceedDialog();
                return;

            case 2:
                stringId = R.string.STATUS_ERROR_LACK_RESOURCE;
                break;

            case 3:
                stringId = R.string.STATUS_ERROR_LACK_MONEY;
                break;

            case 4:
                stringId = R.string.STATUS_ERROR_OP_FAILURE;
                break;

            case 5:
                stringId = R.string.STATUS_ERROR_ALREADY_EXIST;
                break;

            case 6:
                stringId = R.string.STATUS_ERROR_LEVEL_LIMIT;
                break;

            case 7:
                stringId = R.string.STATUS_ERROR_EXPIRE;
                break;

            case 8:
                stringId = R.string.STATUS_ERROR_PROTECT_ATT;
                break;

            case 9:
                stringId = R.string.STATUS_ERROR_PROTECT_DEF;
                break;

            case 10:
                stringId = R.string.STATUS_ERROR_LEVEL_GENERAL;
                break;

            case 11:
                stringId = R.string.STATUS_ERROR_BETTLE_NOW;
                break;
            case 14:
                stringId = R.string.can_not_buy_yourself_item;
                break;
            case 100:
                stringId = R.string.STATUS_ERROR_MAXIMUM_NUMBER;
                break;

            case 15:
                stringId = R.string.STATUS_ERROR_BARRACK_CAPACITY;
                break;

            case 16:
                stringId = R.string.STATUS_ERROR_LACK_COIN;
                break;

            case 17:
                stringId = R.string.STATUS_ERROR_OCCUPY_LIMIT;
                break;

            case 18:
                stringId = R.string.STATUS_ERROR_DISPATCH_HERO;
                break;

            case 19:
                stringId = R.string.STATUS_ERROR_EXCEED_HERO;
                break;

            case 20:
                stringId = R.string.STATUS_ERROR_NOT_F;
                break;

            case 21:
                stringId = R.string.STATUS_ERROR_IN_SAME_ALLIANCW;
                break;

            case 22:
                stringId = R.string.STATUS_ERROR_FREE_PEOPLE_NO_ENOUGH;
                break;

            case 23:
                stringId = R.string.STATUS_ERROR_BAD_WORD;
                break;

            // 使用道具状态：39~
            case 39:
                stringId = R.string.STATUS_BUFF_IN_COOLING;
                break;
            case 40:
                stringId = R.string.STATUS_CANNOT_USE_IN_PACK;
                break;
            case 41:
                stringId = R.string.STATUS_NO_SPEED_UP_MARCHING_CARD;
                break;
            case 42:
                stringId = R.string.STATUS_HERO_STRENGTHEN_GENERAL_LEVEL_LIMIT;
                break;
            case 43:
                stringId = R.string.STATUS_HERO_STRENGTHEN_NOT_FIND_ADDITION_DATA;
                break;
            case 44:
                stringId = R.string.STATUS_HERO_STRENGTHEN_TYPE_ERROE;
                break;
            case 45:
                stringId = R.string.STATUS_HERO_STRENGTHEN_TIMES_LIMIT;
                break;
            case 47:
                stringId = R.string.STATUS_LACK_CONDITION;
                break;
            case 46:
                stringId = R.string.STATUS_SOLDIER_TRAINING;
                break;
            case 64:
                stringId = R.string.STATUS_GENERAL_LEVEL_LIMIT;
                break;
            case 65:
                stringId = R.string.STATUS_LACK_OF_CAST_IRON;
                break;
            case 70:
                stringId = R.string.wall_fort_capacity_exceeded;
                break;
            case 73:
                stringId = R.string.equip_status_err_1;
                break;                
            // 1404 gets the bag-space text. Unlisted ids in the gaps, e.g. 12 or 13, fall to the
            // default.
            case 1404: 
                stringId = R.string.bag_has_no_enough_space_desc;
                break;              
            default:
                stringId = R.string.STATUS_ERROR_OP_FAILURE;
                break;
        }

        // Id 22 replaces the plain error alert with a confirm alert whose OK opens CityHallDialog;
        // its cancel only dismisses.
        if (errorId == 22) {
            showConfrimAlert(R.string.FREE_PEOPLE_NOT_ENOUGH_AND_UPGRADE_CITY_HALL,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // open City Hall
                            CityHallDialog cityHallDialog =
                                    new CityHallDialog(GameContext.getActivityInstance());
                            cityHallDialog.show();
                            dialog.dismiss();
                        }
                    }, null);
        } else {
            // CommonUtil.getStringName turns the id into text. errorId is passed on so that the
            // button set matches the id.
            showErrorMessageDialog(CommonUtil.getStringName(stringId), errorId);
        }

    }

    /**
     * Footer buttons depend on cost. Above 0, the buy button shows a price label and confirm is
     * hidden; at 0 or less, only confirm shows and runs callback directly. Cancel always just
     * dismisses.
     */
    public static void showPurchaseDialog(View view, final int cost,
            final int type, final Runnable callback) {
        final Context context = GameContext.getActivityInstance();
        final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);
        builder.setContentView(view);

        // The footer layout holds all three buttons; visibility below decides which two the player
        // sees.
        View footer = LayoutInflater.from(context).inflate(R.layout.purchase_dialog_footer, null);
        builder.setFooterView(footer);

        final Button confirmBtn = (Button) footer.findViewById(R.id.confirm);
        Button buyBtn = (Button) footer.findViewById(R.id.buy);
        Button cancelBtn = (Button) footer.findViewById(R.id.cancel);

        if (cost > 0) {
            confirmBtn.setVisibility(View.GONE);

            String text = context.getString(R.string.confirm);
            // Type 0 labels the buy button with unlock_text; type 1 and any other type keep the
            // confirm text. E.g. cost 50 with type 0 gives "50 " followed by the unlock text.
            switch (type) {
                case 0:
                    text = context.getString(R.string.unlock_text);
                    break;
                case 1:
                    text = context.getString(R.string.confirm);
                    break;
            }
            buyBtn.setText(String.valueOf(cost) + " " + text);
            buyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    // Gold is read when the button is clicked, not when the dialog was built. E.g.
                    // cost 50 with 30 gold gives lackCoin 20, which opens the lack-coin dialog
                    // tagged "HeroSlot" and skips callback. With 50 gold or more, callback runs.
                    final int lackCoin = cost - AppData.getInstance().getCityInfo().getGold();
                    if (lackCoin > 0) {
                        DialogUtil.showLackCoinDialog(lackCoin, "HeroSlot");
                    } else if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else {
            buyBtn.setVisibility(View.GONE);
            // The free path has no gold check: dismiss, then run callback if present.
            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts to the UI thread, then opens an ItemBoard filtered to the single value 1 with the
     * build_queue_full text, and records a click event with source FromBuildQueue.
     */
    public static void showItemBoardForBuildSlot() {
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ItemBoard board = new ItemBoard(GameContext.getActivityInstance());
                board.setText(GameContext.getActivityInstance().getResources()
                        .getString(R.string.build_queue_full));
                List<Integer> list = new ArrayList<Integer>();
                list.add(1);
                board.setFilter(list);
                board.show();
                CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "FromBuildQueue");
            }
        });
    }

    /**
     * Same as showItemBoardForBuildSlot but filters on 26, uses train_queue_full and records
     * FromTrainSlot.
     */
    public static void showItemBoardForTrainSlot() {
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ItemBoard board = new ItemBoard(GameContext.getActivityInstance());
                board.setText(GameContext.getActivityInstance().getResources()
                        .getString(R.string.train_queue_full));
                List<Integer> list = new ArrayList<Integer>();
                list.add(26);
                board.setFilter(list);
                board.show();
                CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "FromTrainSlot");
            }
        });
    }

    /**
     * Asks GameDataLogic about bag type 5 and builds the dialog inside the callback, so nothing
     * shows until checkBagHasItems invokes it.
     */
    public static void showLimitExceedDialog() {
        final SFSArray itemArray = new SFSArray();
        itemArray.addInt(5);
        GameDataLogic.DataRunnable callback = new GameDataLogic.DataRunnable() {

            @Override
            public void run(Object itemInfo) {
                final Context context = GameContext.getActivityInstance();
                final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);

                SFSArray array = (SFSArray) itemInfo;
                // item stays as constructed unless the first returned entry is an in-pack type 5
                // item; only index 0 of the reply is inspected.
                final BagItemData item = new BagItemData();
                if (array != null && array.size() > 0) {
                    SFSObject itemData = (SFSObject) array.getSFSObject(0);
                    if (itemData.getBool("in_pack") && itemData.getInt("type") == 5) {
                        int id = itemData.getInt("id");
                        // A missing count key reads as 0, which sends the dialog down the buy path
                        // below.
                        int count = itemData.containsKey("count") ? itemData.getInt("count") : 0;
                        item.setCount(count);
                        item.setId(id);
                        item.setItemType(5);
                    }
                }

                View view = LayoutInflater.from(context).inflate(R.layout.alert_with_item_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                // The same count test chooses both this text and which footer button is visible,
                // so the two always agree.
                textView.setText(item.getCount() > 0 ? R.string.STATUS_ERROR_LIMIT_EXCEED_USE_ITEM
                        : R.string.STATUS_ERROR_LIMIT_EXCEED_BUY_ITEM);
                builder.setContentView(view);

                View footer = LayoutInflater.from(context).inflate(R.layout.purchase_dialog_footer, null);
                builder.setFooterView(footer);
                Button confirmBtn = (Button) footer.findViewById(R.id.confirm);
                Button buyBtn = (Button) footer.findViewById(R.id.buy);
                Button cancelBtn = (Button) footer.findViewById(R.id.cancel);

                if (item.getCount() > 0) {
                    buyBtn.setVisibility(View.GONE);
                } else {
                    confirmBtn.setVisibility(View.GONE);
                    // The buy label is the literal "25 " followed by the confirm text; it is not
                    // read from the returned data.
                    buyBtn.setText("25 " + context.getString(R.string.confirm));
                }

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses one of the item whose id and count were set from the reply.
                        TickManager.getInstance().getGameDataLogic()
                                .csUsePacketWithAmount(item, 1);
                        builder.dismiss();
                    }
                });
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Buys with buff type 1 whatever the bag held.
                        TickManager.getInstance().getGameDataLogic()
                                .csPurchaseBuffWithType(1);
                        builder.dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.show();
            }
        };
        TickManager.getInstance().getGameDataLogic().checkBagHasItems(itemArray, callback);
    }

    /**
     * True when any entry has "type" equal to itemId and in_pack set. A null or empty array gives
     * false. The match is on the type key, not the "id" key.
     */
    static boolean isExistItem(SFSArray array, int itemId) {
        boolean isExisit = false;
        if (array == null || array.size() == 0) {
            return isExisit;
        }

        int len = array.size();
        for (int i = 0; i < len; i++) {
            SFSObject itemData = (SFSObject) array.getSFSObject(i);
            if (itemData.getInt("type") == itemId && itemData.getBool("in_pack")) {
                isExisit = true;
                break;
            }
        }
        return isExisit;
    }

    /**
     * Returns the price of the first entry whose type matches, in the pack or not. Gives 0 for a
     * null or empty array or no match.
     */
    static int getBuffItemPrice(SFSArray array, int itemId) {
        int price = 0;
        if (array == null || array.size() == 0) {
            return price;
        }

        int len = array.size();
        for (int i = 0; i < len; i++) {
            SFSObject itemData = (SFSObject) array.getSFSObject(i);
            int type = itemData.getInt("type");
            if (type == itemId) {
                price = itemData.getInt("price");
                break;
            }
        }
        return price;
    }

    /**
     * Queries the bag for types 47, 48 and 49 and lets the player pick one of three cards to use
     * or buy. item is filled by the card click listener, which is run once for the type 47 card
     * before the dialog shows.
     */
    public static void showSoldierSupplyDialog() {
        final SFSArray itemArray = new SFSArray();
        itemArray.addInt(47);
        itemArray.addInt(48);
        itemArray.addInt(49);
        // Everything below runs in the bag-check callback. item is one shared BagItemData that
        // each card click overwrites, and the footer buttons read it when pressed.
        GameDataLogic.DataRunnable callback = new GameDataLogic.DataRunnable() {

            @Override
            public void run(Object itemInfo) {
                final Context context = GameContext.getActivityInstance();
                final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);

                final SFSArray array = (SFSArray) itemInfo;
                final BagItemData item = new BagItemData();

                final View view = LayoutInflater.from(context).inflate(R.layout.alert_with_supplyment_card, null);

                final TextView textView = (TextView) view.findViewById(R.id.text);
                // The heading depends only on whether an in-pack type 47 entry exists, whichever
                // card is selected later.
                textView.setText(isExistItem(array, 47) 
                        ? R.string.alert_text_use_supply_card 
                        : R.string.alert_text_buy_supply_card);

                final TextView contentText = (TextView) view.findViewById(R.id.content);
                builder.setContentView(view);

                View footer = LayoutInflater.from(context).inflate(R.layout.purchase_dialog_footer, null);
                builder.setFooterView(footer);
                final Button confirmBtn = (Button) footer.findViewById(R.id.confirm);
                final Button buyBtn = (Button) footer.findViewById(R.id.buy);
                Button cancelBtn = (Button) footer.findViewById(R.id.cancel);

                View.OnClickListener listener = new View.OnClickListener() {

                    // Copies the first entry of the given type into item. A missing id or count
                    // becomes 0, but a missing price keeps the price from the previously selected
                    // card. If no entry has that type, only the item type changes and id, count
                    // and price keep their old values.
                    private void setBagItemData(int type) {
                        item.setItemType(type);
                        for (int i = 0, size = array.size(); i < size; i++) {
                            SFSObject obj = (SFSObject) array.getSFSObject(i);
                            if (obj.getInt("type") != type) {
                                continue;
                            }
                            if (obj.containsKey("id")) {
                                item.setId(obj.getInt("id"));
                            } else {
                                item.setId(0);
                            }
                            if (obj.containsKey("price")) {
                                item.setPrice(obj.getInt("price"));
                            }
                            if (obj.containsKey("count")) {
                                item.setCount(obj.getInt("count"));
                            } else {
                                item.setCount(0);
                            }
                            break;
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        // Shows the arrow beside the clicked card and hides the other two.
                        view.findViewById(R.id.item_arrow_big).setVisibility(
                                v.getId() == R.id.big_card ? View.VISIBLE : View.INVISIBLE);
                        view.findViewById(R.id.item_arrow_mid).setVisibility(
                                v.getId() == R.id.mid_card ? View.VISIBLE : View.INVISIBLE);
                        view.findViewById(R.id.item_arrow_small).setVisibility(
                                v.getId() == R.id.small_card ? View.VISIBLE : View.INVISIBLE);

                        // Big, mid and small cards map to types 47, 48 and 49. Each sets the
                        // description, copies bag data, and stores the buff type from BagItemConst
                        // that the buy button sends.
                        if (v.getId() == R.id.big_card) {
                            String desp = BagDataHelper.getBagItemDesc(47);
                            contentText.setText(desp);
                            setBagItemData(47);
                            item.setSecondaryType(BagItemConst.getBuffTypeByItemType(47));
                        } else if (v.getId() == R.id.mid_card) {
                            String desp = BagDataHelper.getBagItemDesc(48);
                            contentText.setText(desp);
                            setBagItemData(48);
                            item.setSecondaryType(BagItemConst.getBuffTypeByItemType(48));
                        } else if (v.getId() == R.id.small_card) {
                            String desp = BagDataHelper.getBagItemDesc(49);
                            contentText.setText(desp);
                            setBagItemData(49);
                            item.setSecondaryType(BagItemConst.getBuffTypeByItemType(49));
                        }
                        // Buy and confirm are exclusive on item count: a count of 0 shows buy. Its
                        // label is the price directly followed by the confirm text, e.g. price 30
                        // gives "30" then the text with no space.
                        buyBtn.setVisibility(item.getCount() > 0 ? View.GONE : View.VISIBLE);
                        buyBtn.setText(item.getPrice() + context.getString(R.string.confirm));
                        confirmBtn.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.GONE);
                        textView.setText(isExistItem(array, 47) 
                                ? R.string.alert_text_use_supply_card 
                                : R.string.alert_text_buy_supply_card);
                    }
                };
                view.findViewById(R.id.big_card).setOnClickListener(listener);
                view.findViewById(R.id.mid_card).setOnClickListener(listener);
                view.findViewById(R.id.small_card).setOnClickListener(listener);

                // Pre-selects the big card by calling the listener directly, so item starts as
                // type 47 with its description shown. A null array skips this and item stays
                // unfilled.
                if (array != null) {
                    listener.onClick(view.findViewById(R.id.big_card));
                }
                // The initial buttons reflect type 47 through
                // isExistItem.
                if (isExistItem(array, 47)) {
                    buyBtn.setVisibility(View.GONE);
                    confirmBtn.setVisibility(View.VISIBLE);
                } else {
                    buyBtn.setVisibility(View.VISIBLE);
                    confirmBtn.setVisibility(View.GONE);
                    // getBuffItemPrice ignores in_pack, so a type 47 entry not in the pack still
                    // supplies its price here. With a null array the label starts with "0".
                    buyBtn.setText(getBuffItemPrice(array, 47) + context.getString(R.string.confirm));
                }

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TickManager.getInstance().getGameDataLogic()
                                .csUsePacketWithAmount(item, 1);
                        builder.dismiss();
                    }
                });
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Buys by the secondary type of the card currently selected, not by its
                        // item type.
                        TickManager.getInstance().getGameDataLogic()
                                .csPurchaseBuffWithType(item.getSecondaryType());
                        builder.dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.show();
            }
        };
        TickManager.getInstance().getGameDataLogic().checkBagHasItems(itemArray, callback);
    }

    /**
     * Lists the missing resources as tiles and puts costGold into the header text. Confirm
     * dismisses, then runs onClickCallback if one was given; cancel only dismisses.
     */
    public static void showUpgradeNotEnoughRes(List<ActivityRewardData> list, int costGold, final Runnable onClickCallback) {
        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.resource_not_enough_content, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.upgrade_not_enough_layout);
        // The layout is emptied before tiles are added, so only the list's entries appear.
        layout.removeAllViews();
        TextView costText = (TextView) view.findViewById(R.id.cost_gold_text);
        String msg = GameContext.getActivityInstance().getString(R.string.upgrade_res_not_enough, costGold);
        costText.setText(msg);
        for (ActivityRewardData data : list) {
            View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.activity_reward_item_view, null);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView text = (TextView) itemView.findViewById(R.id.text);
            icon.setImageResource(data.getImageId());
            text.setText(String.valueOf(data.getCount()));
            // Width 0 with weight 1 splits the row evenly, e.g. four entries each take a quarter
            // of it.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layout.addView(itemView, params);
        }
        final CommonAlertDialog.Builder alert =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        alert.setContentView(view);
        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onClickCallback != null) {
                    onClickCallback.run();
                }
            }
        });
        alert.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Turns a login error code string into a forced update, the server list, or a message alert
     * through showLoginEro. Codes are compared as exact strings, so "05" falls to the unknown
     * branch.
     */
    public static void showLoginError(String err) {
        AppData.getInstance().getSystemData().getChannel();
        Resources res = GameContext.getActivityInstance().getResources();
        String msg = null;
        DialogInterface.OnClickListener listener = null;
        if ("1".equals(err)) {
            // Region "360" first runs DownLoadFromTask and shows the update prompt only from its
            // response; other regions show the prompt at once. Both return without an alert here.
            if (GameContext.getGamePublisher().getPublish_Region().equals(("360"))) { // 360版本单独处理
                DownLoadFromTask task = new DownLoadFromTask();
                task.setListener(new DownLoadFromTask.TaskResponseListener() {

                    @Override
                    public void onResponse() { // 此时得到服务器返回的url，进行弹框更新提示
                        showForceUpdate();
                    }

                });
                task.execute();
                return;
            } else { // 其他渠道
                showForceUpdate();
                return;
            }
        } else if ("2".equals(err)) {
            msg = res.getString(R.string.login_error_server_ver);
        } else if ("3".equals(err)) {
            // Codes 3 and 7 log and open the server list with no alert; they differ only in the
            // log text.
            CommonUtil.umengLogLogin("login_error_other", "打开服务器列表-3");
            CommonUtil.showServerDlg();
            return;
        } else if ("4".equals(err)) {
            msg = res.getString(R.string.login_error_system);
        } else if ("5".equals(err)) {
            LoginScene.logLoginErr_badPwdOrUsername();
            msg = res.getString(R.string.login_error_bad_username);
            // The remaining try count is read after this failure is logged, e.g. 2 left appends
            // the tip formatted with 2 on a new line. With none left, confirming the alert ends
            // the process.
            int surplusCount = LoginScene.getSurplusTryLoginCount();
            String errTips = res.getString(R.string.dialog_message_bad_pwd_or_username_tips,
                    surplusCount);
            msg += "\n" + errTips;
            if (surplusCount < 1) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // release the resource
                        GameContext.release();
                        GameContext.getActivityInstance().finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };
            }
        } else if ("6".equals(err)) {
            msg = res.getString(R.string.login_error_bad_password);
            LoginScene.logLoginErr_badPwdOrUsername();
            int surplusCount = LoginScene.getSurplusTryLoginCount();
            String errTips = res.getString(R.string.dialog_message_bad_pwd_or_username_tips,
                    surplusCount);
            msg += "\n" + errTips;
            // Code 6 always attaches a listener that rechecks the count when pressed. With none
            // left, it ends the process; otherwise it goes to the login scene only when the
            // current scene is exactly LogoScene.
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (LoginScene.getSurplusTryLoginCount() < 1) {
                        // release the resource
                        GameContext.release();
                        GameContext.getActivityInstance().finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (SceneManager.getInstance().getCurrentScene().getClass() == LogoScene.class) {
                        // 返回登录界面
                        GameScene.getInstance().goLoginScene();
                    }
                }
            };

        } else if ("7".equals(err)) {
            CommonUtil.umengLogLogin("login_error_other", "打开服务器列表7");
            CommonUtil.showServerDlg();
            return;
        } else if ("8".equals(err)) {
            msg = res.getString(R.string.login_error_exist);
        } else if ("12".equals(err)) {
            msg = res.getString(R.string.invalid_mail_addr);
        } else if ("15".equals(err)) {
            msg = res.getString(R.string.reg_err_exceed_account_limit);
        } else {
            // Any other code, including null, shows "unknow error:" followed by the code.
            msg = "unknow error:" + err;
        }
        // Only branches that reach here are logged with their final message; the returning
        // branches above skip this.
        CommonUtil.umengLogLogin("login_error_other", "其他错误-" + msg);
        showLoginEro(msg, listener);
    }

    /**
     * Panel-themed dialog with the given layout, returned unshown for the caller to configure.
     */
    public static Dialog createDialogByThemePanel(int layoutId) {
        Dialog dlg = new Dialog(GameContext.getActivityInstance(), android.R.style.Theme_Panel);
        dlg.setContentView(layoutId);
        return dlg;
    }

    @SuppressWarnings("unused")
    private static int getRandomFlashId() {
        int rand = new Random().nextInt(4);
        return rand == 0 ? R.anim.troop1_anim : (rand == 1 ? R.anim.troop2_anim
                : (rand == 2 ? R.anim.troop3_anim : R.anim.troop4_anim));
    }

    /**
     * Fills the four resource counts and reveals the prestige row only when prestige is above 0.
     * The board shows for 1500 ms, and onClickCallback runs when it times out.
     */
    public static void showRewardBoard(RewardData data, final Runnable onClickCallback) {
        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.reward_content, null);

        TextView wood = (TextView) view.findViewById(R.id.wood);
        TextView stone = (TextView) view.findViewById(R.id.stone);
        TextView iron = (TextView) view.findViewById(R.id.iron);
        TextView crop = (TextView) view.findViewById(R.id.crop);

        wood.setText(String.valueOf(data.getWood()));
        stone.setText(String.valueOf(data.getStone()));
        iron.setText(String.valueOf(data.getIron()));
        crop.setText(String.valueOf(data.getCrop()));
        if (data.getPrestige() > 0) {
            view.findViewById(R.id.reward_board_prestige).setVisibility(View.VISIBLE);
            TextView prestige = (TextView) view.findViewById(R.id.prestige);
            prestige.setText(String.valueOf(data.getPrestige()));
        }

        showDialogAutoDisappear(view, 1500, onClickCallback);
    }

    /**
     * Builds the same board as showRewardBoard(RewardData, Runnable), with the callback run on
     * timeout.
     */
    public static void showRewardBoardAndGone(RewardData data, Runnable onTimeoutCallback) {

        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.reward_content, null);
        TextView wood = (TextView) view.findViewById(R.id.wood);
        TextView stone = (TextView) view.findViewById(R.id.stone);
        TextView iron = (TextView) view.findViewById(R.id.iron);
        TextView crop = (TextView) view.findViewById(R.id.crop);

        wood.setText(String.valueOf(data.getWood()));
        stone.setText(String.valueOf(data.getStone()));
        iron.setText(String.valueOf(data.getIron()));
        crop.setText(String.valueOf(data.getCrop()));
        if (data.getPrestige() > 0) {
            view.findViewById(R.id.reward_board_prestige).setVisibility(View.VISIBLE);
            TextView prestige = (TextView) view.findViewById(R.id.prestige);
            prestige.setText(String.valueOf(data.getPrestige()));
        }
        showDialogAutoDisappear(view, 1500, onTimeoutCallback);
    }

    /**
     * One equal-width tile per chest item with its drawable and count, shown for 1500 ms with no
     * callback.
     */
    public static void showRewardBoard_Chest(ChestRewardData rewardData) {
        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.treasure_chest_reward_content, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.reward_layout_list);
        for (BagItemData item : rewardData.getItemList()) {
            View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.treasure_chest_reward_item, null);
            ImageView icon = (ImageView) itemView.findViewById(R.id.prize_item_icon);
            TextView text = (TextView) itemView.findViewById(R.id.prize_item_count);

            icon.setImageResource(item.getItemDrawableId());
            text.setText(String.valueOf(item.getCount()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layout.addView(itemView, params);
        }
        showDialogAutoDisappear(view, 1500, null);
    }

    public static void showRewardBoardAndGone(List<ActivityRewardData> list,
            Runnable runnable) {
        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.reward_content, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.reward_layout);
        layout.removeAllViews();
        for (ActivityRewardData data : list) {
            View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.activity_reward_item_view, null);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView text = (TextView) itemView.findViewById(R.id.text);

            int resId = 0;
            // Gem types take their icon from GemItemDataHelper; all other types take it from
            // BagDataHelper.
            if (GemItemDataHelper.isGem(data.getType())) {
                resId = GemItemDataHelper.getGemDrawableIdByItemid(data.getType());
            } else {
                resId = BagDataHelper.getBagItemDrawableId(data.getType());
            }
            icon.setImageResource(resId);
            text.setText(String.valueOf(data.getCount()));
            // 0xFFFFFFFF is opaque white for the count text.
            text.setTextColor(0xFFFFFFFF);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layout.addView(itemView, params);
        }
        showDialogAutoDisappear(view, 1500, runnable);
    }

    /**
     * Builds and shows the dialog on the UI thread, then a java.util.Timer dismisses it after
     * millisecond ms. The task runs on the Timer's own thread, so onTimeoutCallback does too; a
     * callback that touches views has to post to the UI thread itself.
     */
    private static void showDialogAutoDisappear(final View view,
            final int millisecond, final Runnable onTimeoutCallback) {
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog alert = new Dialog(GameContext.getActivityInstance(), R.style.reward_dialog);
                alert.setContentView(view);
                alert.show();
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the timer inside its only task ends the Timer's thread. A new
                        // Timer is created for every dialog.
                        timer.cancel();
                        alert.dismiss();
                        if (onTimeoutCallback != null) {
                            onTimeoutCallback.run();
                        }
                    }
                };
                timer.schedule(task, millisecond);
            }
        });
    }

    /**
     * Builds the reward view without showing it; title is a string resource id. A count of 1 or
     * less hides the number, so a single item shows just its icon. A null list gives a view with
     * only the title.
     */
    public static View getRewardBoardView(List<ActivityRewardData> list, int title) {
        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.reward_content, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.reward_layout);
        layout.removeAllViews();
        TextView titieTV = (TextView) view.findViewById(R.id.title);
        titieTV.setText(title);
        if (list != null) {
            for (ActivityRewardData data : list) {
                View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                        .inflate(R.layout.activity_reward_item_view, null);
                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                TextView text = (TextView) itemView.findViewById(R.id.text);

                icon.setImageResource(BagDataHelper.getBagItemDrawableId(data.getType()));
                if (data.getCount() <= 1) {
                    text.setVisibility(View.GONE);
                } else {
                    // set the text
                    text.setText(String.valueOf(data.getCount()));
                }

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                layout.addView(itemView, params);
            }
        }
        return view;
    }

    /**
     * Same tile layout for any ICommonItem list: icons come by type through BagDataHelper, the
     * number is always shown, and the board closes after 1500 ms.
     */
    public static void showRewardBoard(List<? extends ICommonItem> list, final Runnable onClickCallback) {
        View view = LayoutInflater.from(GameContext.getActivityInstance()).
                inflate(R.layout.reward_content, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.reward_layout);
        layout.removeAllViews();
        for (ICommonItem data : list) {
            View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.activity_reward_item_view, null);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView text = (TextView) itemView.findViewById(R.id.text);
            icon.setImageResource(BagDataHelper.getBagItemDrawableId(data.getType()));
            text.setText(String.valueOf(data.getCount()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layout.addView(itemView, params);
        }
        showDialogAutoDisappear(view, 1500, onClickCallback);
    }

    public static void showRewardBoard(ISFSArray rewardItems,
            int gold,
            int money,
            int prestige) {
        showRewardBoard(rewardItems, gold, money, prestige, null);
    }

    /**
     * Tiles go in a fixed order: prestige, gold, money, each reward item, then each positive
     * resource count. The board is shown only if at least one tile was added.
     */
    public static void showRewardBoard(ISFSArray rewardItems,
            int gold,
            int money,
            int prestige,
            ISFSArray rewardRes) {
        // show the view.
        boolean isGetReward = false;
        View view = LayoutInflater.from(GameContext.getActivityInstance())
                .inflate(R.layout.reward_content, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.reward_layout);
        layout.removeAllViews();

        // show the prestige
        int itemMarginLeft = 2;
        int itemMarginRight = 2;
        if (prestige > 0) {
            isGetReward = true;

            View presView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.activity_reward_item_view, null);
            ImageView presIcon = (ImageView) presView.findViewById(R.id.icon);
            TextView presText = (TextView) presView.findViewById(R.id.text);

            presIcon.setImageResource(R.drawable.icon_prestige);
            presText.setText(String.valueOf(prestige));
            presText.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams preParam =
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            preParam.setMargins(itemMarginLeft, 0, itemMarginRight, 0);
            layout.addView(presView, preParam);
        }

        if (gold > 0) {
            isGetReward = true;

            View goldView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.activity_reward_item_view, null);
            ImageView goldIcon = (ImageView) goldView.findViewById(R.id.icon);
            TextView goldText = (TextView) goldView.findViewById(R.id.text);

            goldIcon.setImageResource(R.drawable.res_coin);
            goldText.setText(String.valueOf(gold));
            goldText.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams goldParam =
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            goldParam.setMargins(itemMarginLeft, 0, itemMarginRight, 0);
            layout.addView(goldView, goldParam);            
        }
        
        if (money > 0) {
            isGetReward = true;

            View moneyView = LayoutInflater.from(GameContext.getActivityInstance())
                    .inflate(R.layout.activity_reward_item_view, null);
            ImageView moneyIcon = (ImageView) moneyView.findViewById(R.id.icon);
            TextView moneyText = (TextView) moneyView.findViewById(R.id.text);

            moneyIcon.setImageResource(R.drawable.res_money);
            moneyText.setTextColor(Color.WHITE);
            moneyText.setText(String.valueOf(money));
            LinearLayout.LayoutParams moneyParam =
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            moneyParam.setMargins(itemMarginLeft, 0, itemMarginRight, 0);
            layout.addView(moneyView, moneyParam);
        }

        if (rewardItems != null) {
            for (int i = 0, len = rewardItems.size(); i < len; i++) {
                // Every item entry counts as a reward, even with item_count 0, unlike the resource
                // counts below.
                isGetReward = true;
                SFSObject o = (SFSObject) rewardItems.getSFSObject(i);
                final int id = o.getInt("item_id");
                int count = o.getInt("item_count");

                View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                        .inflate(R.layout.activity_reward_item_view, null);
                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setTextColor(Color.WHITE);
                icon.setImageResource(BagDataHelper.getBagItemDrawableId(id));
                text.setText(String.valueOf(count));
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(itemMarginLeft, 0, itemMarginRight, 0);
                layout.addView(itemView, params);
            }
        }
        
        if (rewardRes != null) {
            for (int i = 0, len = rewardRes.size(); i < len; i++) {
                // The array index picks the resource type: indices 0 to 3 map to types 1 to 4, and
                // any later index gets icon_unkown. E.g. [100, 0, 50] adds two tiles, for types 1
                // and 3; the zero is skipped.
                int rewardRes_count = rewardRes.getInt(i);
                if (rewardRes_count > 0) {
                    isGetReward = true;
                    View itemView = LayoutInflater.from(GameContext.getActivityInstance())
                            .inflate(R.layout.activity_reward_item_view, null);
                    ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                    TextView text = (TextView) itemView.findViewById(R.id.text);
                    int resIcon = 0;
                    if (i == 0) {
                        resIcon = CommonUtil.getResTypeIcon(1);
                    } else if (i == 1) {
                        resIcon = CommonUtil.getResTypeIcon(2);
                    } else if (i == 2) {
                        resIcon = CommonUtil.getResTypeIcon(3);
                    } else if (i == 3) {
                        resIcon = CommonUtil.getResTypeIcon(4);
                    } else {
                        resIcon = R.drawable.icon_unkown;
                    }
                    icon.setImageResource(resIcon);
                    text.setText(String.valueOf(rewardRes_count));
                    text.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(itemMarginLeft, 0, itemMarginRight, 0);
                    layout.addView(itemView, params);
                }
            }
        }

        // All-zero amounts with null arrays show nothing at all.
        if (isGetReward) {
            showDialogAutoDisappear(view, 1500, null);

        }
    }

    public void showAnMsg(int err_id) {
    }

    public void showAnOpMsg(int stringId) {
    }

    // msg:登陆失败信息，confirmListener：点击确定是执行的事件，设置为空即可
    public static void showLoginEro(final String msg, final DialogInterface.OnClickListener confirmListener) {
        // Closes any progress dialog first. Confirm dismisses and then calls confirmListener; the
        // second button passes msg to CommonUtil.reportLoginError.
        CommonProgressDialog.clseProgresss();
        String btnText =
                GameContext.getActivityInstance().getResources().getString(R.string.confirm);
        String btnReportError = GameContext.getActivityInstance().getResources().getString(R.string.reoprt_login_error);
        CommonAlertDialog.Builder alert =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        alert.setMessage(msg);

        alert.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, whichButton);
                }
            }
        });
        alert.setNegativeButton(btnReportError, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.reportLoginError(msg);
            }
        });
        alert.show();
    }

    /**
     * Forced update prompt with the channel name formatted into its text. Confirm downloads from
     * the stored URL for region "360" or opens the market otherwise, after showLoginEro has
     * dismissed the alert.
     */
    public static void showForceUpdate() {
        CommonUtil.umengLogLogin("login_rate_step3_2_b", "强制更新提示");
        String channel = AppData.getInstance().getSystemData().getChannel();
        Resources res = GameContext.getActivityInstance().getResources();
        String msg = res.getString(R.string.login_error_client_ver_must, channel);
        
        showLoginEro(msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (GameContext.getGamePublisher().getPublish_Region().equals("360")) {
                    // downLoadFrom ends the process after launching the URL.
                    downLoadFrom(AccountStorage.getInstance().getDownloadUrl());
                } else {
                    MarketUtil.downLoadFromMarket(GameContext.getActivityInstance());
                }
            }
        });
    }

    /**
     * Optional update through showConfrimAlert: confirm downloads from url for region "360" or
     * opens the market, and cancel closes. Unlike showForceUpdate, the URL here comes from the
     * caller.
     */
    public static void showTipUpdate(final String url) {
        Resources res = GameContext.getActivityInstance().getResources();
        String msg = res.getString(R.string.client_update_msg);
        showConfrimAlert(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GameContext.getGamePublisher().getPublish_Region().equals("360")) {
                    downLoadFrom(url);
                } else {
                    MarketUtil.downLoadFromMarket(GameContext.getActivityInstance());
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Launches the view intent first, then releases GameContext, finishes the activity and kills
     * the process, so nothing after a call to this method runs.
     */
    public static void downLoadFrom(final String url) {
        Uri localUri = Uri.parse(url);
        Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
        GameContext.getActivityInstance().startActivity(localIntent);
        // release the resource
        GameContext.release();
        GameContext.getActivityInstance().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Clears the code field and shows it in a confirm alert. The code is read when confirm is
     * pressed, after the wrapper has dismissed the dialog. listener is called by both buttons, so
     * it must be non-null.
     */
    public static void showLogin_by_invite_dlg(final LogoScene.ICallBackListener listener) {
        View login_by_invite_dlg =
                View.inflate(GameContext.getActivityInstance(), R.layout.login_by_invite_dlg, null);
        final TextView invitation_code_login = (TextView) login_by_invite_dlg.findViewById(R.id.invite_code);
        invitation_code_login.setText(null);
        showConfrimAlert(login_by_invite_dlg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String code = invitation_code_login.getText().toString();
                listener.onConfirm_InviationCode(code);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
    }

    /**
     * Non-cancelable alert around a caller view, with a single confirm button that only dismisses.
     */
    public static void showAlertWithView(final View dlgView) {
        final CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GameContext.getActivityInstance());
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.setContentView(dlgView);
        builder.show();
    }

    /**
     * Type 1 is labelled "Auto" in analytics, every other type "Manual". Type 1 text names both
     * ally and attacker, type 0 names only the ally, and any other type leaves the text empty.
     */
    public static void showReinForceAlert(final ReinforceData data) {
        final boolean isAuto =  1 == data.getReinForceType();
        final View reinforceView = View.inflate(GameContext.getActivityInstance(), R.layout.reinforce_alert_dlg, null);
        TextView reinforceT = (TextView) reinforceView.findViewById(R.id.reinforce_msg);
        CheckBox msgCheck = (CheckBox) reinforceView.findViewById(R.id.reinforce_msg_check);
        msgCheck.setChecked(false);
        msgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle sends a status to the server: checked sends 0 and unchecked sends
                // 1.
                int checkStatus = 0;
                if (isChecked) {
                    checkStatus = 0;
                } else {
                    checkStatus = 1;
                }

                // The key is alliance_tip_switch for type 0 and rein_tip_switch for every other
                // type.
                String key = "rein_tip_switch";
                if (data.getReinForceType() == 0) {
                    key = "alliance_tip_switch";
                }
                
                if (isChecked) {
                    CloudAnalysisUitl.trackClickEvent("UI_Other", "AlertReinforce", isAuto ? "Auto" : "Manual", "On");
                } else {
                    CloudAnalysisUitl.trackClickEvent("UI_Other", "AlertReinforce", isAuto ? "Auto" : "Manual", "Off");
                }
                TickManager.getInstance().getGameDataLogic().csReinForceMsgShowStatus(key, checkStatus);
            }
        });
        String tipText = "";
        if (1 == data.getReinForceType()) {
            tipText = CommonUtil.getStringName(R.string.reinforce_system_msg, data.getAllyer(), data.getAttacker());
        } else if (data.getReinForceType() == 0) {
            tipText = CommonUtil.getStringName(R.string.reinforce_ally_msg, data.getAllyer());
        }
        reinforceT.setText(tipText);
        showConfrimAlert(reinforceView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudAnalysisUitl.trackClickEvent("UI_Other", "AlertReinforce", isAuto ? "Auto" : "Manual", "Yes");
                // The reinforcement dialog gets the same ReinforceData and is shown after this
                // alert is dismissed.
                ReinForceDialog reinDlg = new ReinForceDialog(GameContext.getActivityInstance());
                reinDlg.setReinForceData(data);
                dialog.dismiss();
                reinDlg.show();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudAnalysisUitl.trackClickEvent("UI_Other", "AlertReinforce", isAuto ? "Auto" : "Manual", "No");
                dialog.dismiss();
            }
        });
    }

    private static void sendReinForceMsg() {
        Message reinforce = new Message();
        reinforce.what = 107;
        GameScene.getInstance().getCurrentScene().sendMessage(reinforce);
    }
    
    /**
     * Holds the pending ad reward request so that its handler can unregister it. Each successful
     * offer replaces it, and the handler clears it on message code 151010.
     */
    static AdRewardLogic mTempAdRewardMoneyLogic;
    public static void showThridPartyOffersAd() {
        // On each reported gain, logs value with the device country, builds an AdRewardLogic, then
        // sends the reward request.
        GameContext.getGamePublisher().getPublishAD().showPublishOffersAd(new IPublishAD.OnSucessGetPointListener() {
            @Override
            public void onSucessGetPoint(final int value, final String tag) {
                UMLogger.generalEventCountLog("adOffers", "get_sucess_money", String.valueOf(value), Locale.getDefault().getCountry());
                // A Handler on the main looper makes handleMessage run on the UI thread whichever
                // thread delivered the offer callback.
                mTempAdRewardMoneyLogic = new AdRewardLogic(new Handler(GameContext.getActivityInstance().getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 151010:
                                if (mTempAdRewardMoneyLogic != null) {
                                    mTempAdRewardMoneyLogic.removeEvent();
                                    mTempAdRewardMoneyLogic = null;
                                }
                                // Values of 10 or less use the gold description text; above 10 use
                                // the money text. The chosen string must hold one format
                                // placeholder for value.
                                String tip = String.format(CommonUtil.getStringName(value <= 10 ? R.string.pack_type_gold_desc_label : R.string.sell_item_get_money_tip), value);
                                DialogUtil.showToast(tip);
                                break;
                            default:
                                // Any other message code shows the reward failure toast.
                                DialogUtil.showToast(R.string.task_get_reward_failure);
                                break;
                        }
                    } 
                });
                // This threshold matches the toast's. Value 11 goes in the fifth
                // argument, and 10 or less goes in the fourth.
                if (value > 10) {
                    mTempAdRewardMoneyLogic.csExternalEventReward(tag, null, tag, 0, value, CommonUtil.getUid());
                } else {
                    mTempAdRewardMoneyLogic.csExternalEventReward(tag, null, tag, value, 0, CommonUtil.getUid());
                }
            }
        });
    }
    
    /**
     * Optionally shows a progress dialog, asks CpbHelper for gift data, and closes the progress
     * dialog on every response.
     */
    public static void showCpbPlaballAD(final boolean isShowLoading) {
        if (isShowLoading) {
            CommonProgressDialog.showProgess();
        }
        CpbHelper.checkActivityGifts_CPB(new CpbHelper.CpbResponseListener() {
            @Override
            public void onResponse(final int status, final JSONObject json) {
                CommonProgressDialog.clseProgresss();
                // Any status other than 400 opens the playball dialog on the UI thread with the
                // raw status, JSON and loading flag.
                if (400 != status) {
                    GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CpbPlayballDialog dlg = new CpbPlayballDialog(GameContext.getActivityInstance());
                            dlg.setCpbData(status, json);
                            dlg.setShowLoading(isShowLoading);
                            dlg.show();
                        }
                    });
                } else {
                    if (isShowLoading) {
                        DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
                    } else {
                        // Without the loading UI, the failure goes to the current scene as message
                        // 101 instead of a toast: the scene current on the UI thread, as at login
                        // the answer can come before the main scene has replaced the login one.
                        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 101;
                                GameScene.getInstance().getCurrentScene().sendMessage(msg);
                            }
                        });
                    }
                }
                
            }
        });
    }
    
    /**
     * Popup as wide as parentView, anchored top-center with a y offset of offSetHeight minus 5,
     * e.g. 120 gives 115. It is created non-focusable and touchable outside, with an empty
     * BitmapDrawable as background.
     */
    public static void showResInfoPop(View parentView, View view, int offSetHeight) {
        PopupWindow mPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);
        mPop.setWidth(parentView.getWidth());
        mPop.showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offSetHeight - 5);
    }
    
    /**
     * Shows the text resource id in a popup offset by the header height of dialogLayoutRoot. The
     * header must already be laid out: an unmeasured header has height 0, giving an offset of -5.
     */
    public static void showBuildingPopTextInfo(View parent, View dialogLayoutRoot, int id) {
        View descriptionPopView = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.basic_building_pop, null);
        TextView discription = (TextView) descriptionPopView.findViewById(R.id.discription);
        discription.setText(id);
        View topHeadView = dialogLayoutRoot.findViewById(R.id.dialog_root_header_layout);
        showResInfoPop(parent, descriptionPopView, topHeadView.getHeight());
    }
}
