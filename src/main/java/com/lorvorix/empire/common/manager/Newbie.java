/*
 * Runs the newcomer tutorial. It keeps one full-screen translucent NewbieLayer overlay, plus
 * registries of icon points and icon rectangles filled by the city screen, and it feeds guidance
 * states into NewbieAutomata. Static tables map task ids to stage names and start-action names,
 * and the two initTutorial methods use them to build chains that go from "START" through an info
 * state to an ask state. Ask states hand this singleton to the automaton together with a key, and
 * getRect turns that key into a registered icon rectangle. The shared static isFirstTutorial flag
 * picks which chain gets built, and the singleton needs GameContext's activity when it is first
 * created.
 */
package com.lorvorix.empire.common.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.NewbieLayer;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the automaton's rect callback so that states can ask for the clickable area of an
 * icon by a string key.
 */
public class Newbie implements NewbieAutomata.GetClickableRectCb
{
    // 进入新手所触发的起始任务
    @Deprecated
    public static final int                TASK_BASE         = 6000;

    // 新手引导章节一
    public static final int                TASK_CITYHALL     = 6005;

    public static final int                TASK_CROP         = 6004;

    public static final int                TASK_WAREHOUSE    = 6003;

    // 新手章节二
    public static final int                TASK_BARRACK      = 6000;

    public static final int                TASK_END          = 6005;

    // 需要的icon的int定义
    public static final int                ICON_TASK        = 1;

    /**
     * Icon ids are the keys of iconPointMap and iconRects, and getRect maps stage names onto them.
     */
    public static final int                ICON_CITYHALL     =2;

    public static final int                ICON_BARRACK     =3;

    public static final int                ICON_CROP        =4;

    public static final int                ICON_WAREHOUSE        =5;

    public static final int                ICON_PAGE        =6;

    public static final int                ICON_TOWER        =7;

    public static final int                ICON_LOTTERY        =8;
    
    // 强制新手引导章节一
    public static final int                TASK_TOWER      = 8000;

    public static final int                TASK_NEW_BARRACK      = 8001;

    /**
     * Task id to stage name; the initTutorial methods test membership with containsValue, so only
     * these five names are treated as stages.
     */
    public static Map<Integer, String>      stages                   = new HashMap<Integer, String>();

    /**
     * Start-action names keyed by the same task ids as stages, e.g. TASK_NEW_BARRACK maps to
     * "START_BARRACK".
     */
    public static Map<Integer, String >      startActions                   = new HashMap<Integer, String>();



    static
    {
        stages.put(TASK_CITYHALL, "NB_CITYHALL");
        startActions.put(TASK_CITYHALL,  "START_CITYHALL");
        stages.put(TASK_CROP, "NB_CROPLAND");
        startActions.put(TASK_CROP,  "START_CROPLAND");

        stages.put(TASK_WAREHOUSE, "NB_WAREHOUSE");
        startActions.put(TASK_WAREHOUSE,  "START_WAREHOUSE");
        
        stages.put(TASK_TOWER, "NB_TOWER");
        startActions.put(TASK_TOWER,  "START_TOWER");
        
        stages.put(TASK_NEW_BARRACK, "NB_BARRACK");
        
        startActions.put(TASK_NEW_BARRACK,  "START_BARRACK");

    }

    /**
     * The single overlay view, added to and removed from the WindowManager by setVisibility.
     */
    private NewbieLayer                    mLayer;

    private WindowManager.LayoutParams     layoutParams;

    private Rect                           clickableRect;

    private static Newbie                  mInstance;

    /**
     * Icon centre points registered by addPointForIcon; getPositionForIcon falls back to (0,0)
     * when a key is missing.
     */
    private Map<Integer, Point>              iconPointMap;
    /**
     * Icon bounds keyed by icon id; setIconRect stores copies, and getRect reads from this map.
     */
    private Map<Integer, Rect>              iconRects;
    

    private boolean                        isDoingTask              = false;

    private boolean                        isNewbieLogin            = false;

    private static final String            TAG                      = "Newbie";

    /**
     * True until one initTutorialEntrys call has run, and resetIsFirstTutorial sets it back; it
     * chooses between the opening chain and the per-building chain.
     */
    private static boolean                 isFirstTutorial          = true;

    /**
     * Last known stage; it changes only when initTutorialEntrys receives a name found in stages.
     */
    private static String curStage ;

    

    public static void resetIsFirstTutorial()
    {
        isFirstTutorial = true;
    }
    
    public static String getCurStage()
    {
        return curStage;
    }
    
    /**
     * 点击继续 或者点击icon 后 对收敛引导的设置；
     * 
     */
    public static void initTutorialEntrysToFinish(String stage, String startAction)
    {
        NewbieAutomata nba = NewbieAutomata.getInstance();
        // Unknown stages register nothing and leave isFirstTutorial untouched.
        if (stages.containsValue(stage))
        {
            if ("NB_CITYHALL".equals(stage))
            {
                // City hall gets an extra info state with an empty rect and no finger; tapping the
                // layer then moves on to the task prompt, whose rect comes from getRect("TASK"),
                // i.e. ICON_TASK.
                nba.addFollow(stage, "START", startAction,
                        new Rect(0, 0, 0, 0), "19_READ_INFO_2");
                nba.bindStateDescription(stage, "19_READ_INFO_2", R.string.new_newbie_text_cityhall_3);
                nba.setFingerType(stage, "19_READ_INFO_2", 0);
                nba.setStateFinger(stage, "19_READ_INFO_2", false);
                
                nba.addFollow(stage, "19_READ_INFO_2", "NEWBIE_LAYER_CLK",
                        Newbie.getInstance(), "TASK", "20_ASK_REE_T");

            }
            else
            {
                // Other stages jump from START straight to the task prompt.
                nba.addFollow(stage, "START", startAction,
                        Newbie.getInstance(), "TASK", "20_ASK_REE_T");
            } 

            nba.setMaskAlpha(stage, "20_ASK_REE_T", 160);
            
            setTaskFinger(nba, stage, "20_ASK_REE_T");
                
            isFirstTutorial = false;
        }
    }
    
    /**
     * 随后随后几个引导的出发系列
     * 
     */
    public static void initTutorialEntrys(String stage, String startAction)
    {
        NewbieAutomata nba = NewbieAutomata.getInstance();
        if (stages.containsValue(stage))
        {
            // A stage name not in stages leaves curStage at its previous value, yet the chains
            // below are still registered under the given stage.
            curStage = stage;
        }
    
        
        // Example: the first call with "NB_CITYHALL" builds START, then 00_READ_INFO_0 (text, no
        // finger), then 02_ASK_GET_TASK on a layer tap, with the task icon as the clickable area.
        if ("NB_CITYHALL".equals(curStage) && isFirstTutorial)
        {

            nba.addFollow(stage, "START", startAction,
                    new Rect(0, 0, 0, 0), "00_READ_INFO_0");
             
            nba.bindStateDescription(stage, "00_READ_INFO_0", R.string.new_newbie_text_cityhall_0);
            nba.setStateFinger(stage, "00_READ_INFO_0", false);
            nba.setFingerType(stage, "00_READ_INFO_0", 0);
            nba.addFollow(stage, "00_READ_INFO_0", "NEWBIE_LAYER_CLK",
                    Newbie.getInstance(), "TASK", "02_ASK_GET_TASK");

            nba.setMaskAlpha(stage, "02_ASK_GET_TASK", 160);

            setTaskFinger(nba, stage, "02_ASK_GET_TASK");
          
        }
        else if (isFirstTutorial)
        {
            nba.addFollow(stage, "START", startAction,
                    Newbie.getInstance(), "TASK", "02_ASK_GET_TASK");

            nba.setMaskAlpha(stage, "02_ASK_GET_TASK", 160);

            setTaskFinger(nba, stage, "02_ASK_GET_TASK");
            
        }
        else
        {
            // Later calls introduce the building: an info state with an empty rect, then a tap
            // leads to 09_ASK_CLICK_BUILDING.
            nba.addFollow(stage, "START", startAction, 
                    new Rect(0, 0, 0, 0), "07_INTRO_BUILDING");

            // Farmland text is the default, so a stage that matches none of the checks below also
            // shows it.
            int msgId = R.string.new_newbie_text_farmland_0;
            if ("NB_CROPLAND".equals(stage))
            {
                msgId = R.string.new_newbie_text_farmland_0;
            }
            else if ("NB_WAREHOUSE".equals(stage))
            {
                msgId = R.string.new_newbie_text_warehouse_0;
            }
            else if ("NB_TOWER".equals(stage))
            {
                msgId = R.string.new_newbie_text_tower_0;
            }
            else if ("NB_BARRACK".equals(stage))
            {
                msgId = R.string.new_newbie_text_barrack_0;
            }
            
            nba.bindStateDescription(stage, "07_INTRO_BUILDING", msgId);
            nba.setStateFinger(stage, "07_INTRO_BUILDING", false);
            nba.setFingerType(stage, "07_INTRO_BUILDING", 0);
            
            // The callback key here is the stage itself, so getRect picks that building's icon,
            // e.g. "NB_TOWER" maps to ICON_TOWER.
            nba.addFollow(stage, "07_INTRO_BUILDING", "NEWBIE_LAYER_CLK",
                    Newbie.getInstance(), stage, "09_ASK_CLICK_BUILDING");
            nba.setMaskAlpha(stage, "09_ASK_CLICK_BUILDING");
        }
        
        // Cleared in every branch, so only the very first call after a reset builds a
        // first-tutorial chain.
        isFirstTutorial = false;
    }

    /**
     * 
     * @return Newbie 的实例
     */
    public final static Newbie getInstance()
    {
        // Created on first use; the constructor builds the layer, which is why the activity must
        // already exist.
        if (mInstance == null)
        {
            mInstance = new Newbie();
        }
        return mInstance;
    }
    
    private Newbie()
    {
        init();
    }

    /*
     * 初始化
     * */
    private void init()
    {
        // The layer is built from the current activity, so the singleton must not be created
        // before GameContext has one.
        Context context = GameContext.getActivityInstance();
        clickableRect = new Rect();
        mLayer = new NewbieLayer(context);
       
        layoutParams = new WindowManager.LayoutParams();
        // The layer covers the whole window.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key focus reach the game
        // window underneath, while the overlay only draws.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        
        iconPointMap = new HashMap<Integer, Point>();
        iconRects = new HashMap<Integer, Rect>();
    }

    /*
     * 移除层
     * */
    private void removeViews()
    {
        
        WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(mLayer);
    }
    

    /*
     * 添加层
     * */
    private void setAndAddViews()
    {
        
        WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.addView(mLayer, layoutParams);
    }

    /**
     * 将仅有的一个 mLayer 返回
     * 
     * @return NewbieLayer 的实例
     */
    public NewbieLayer getNewbieLayer()
    {
        return mLayer;

    }

    /**
     * 获得当前任务是否为新手任务
     * 
     * @return 是否是新手
     */
    public boolean isNewbie()
    {
        int curTask = AppData.getInstance().getCityInfo().getCurrentTask();

        // True for tasks 6000 to 6005, or for 8000/8001 when forced guidance is on, and in both
        // cases only if the switch data does not hide the tutorial. Example: task 6003 gives true;
        // task 8000 gives false without forced guidance.
        return (((curTask >= TASK_BASE
                && curTask <= TASK_CITYHALL)
                ||(CommonUtil.isForceNewBie() && (curTask == TASK_TOWER || curTask == TASK_NEW_BARRACK)))
                && !AppData.getInstance().getSwitchData().isNotShowNewbie());
    }
    /**
     * 设置层的可见性
     * @param isvisible 是否可见
     */
    private void setVisibility(boolean isvisible)
    {
        // The layer is always removed first, so a second add can never attach the same view twice;
        // showing it means removing and re-adding it.
        if (mLayer.getParent() != null)
        {
            removeViews();
        }
        if (isvisible)
        {
            setAndAddViews();
        }
    }
    
    public void addPointForIcon(int key , Point value)
    {
        iconPointMap.put(key, value);
    }
    
    public Point getPositionForIcon(int key)
    {
        // Missing keys yield a new (0,0) point rather than null.
        return iconPointMap != null?
                (iconPointMap.containsKey(key)?iconPointMap.get(key) : new Point(0,0)):new Point(0,0);
    }

    /**
     * @param taskId 表示当前任务
     * @param fingerPoint 表示显示的手指的头部的点
     * @param targetView 可点击内容的View
     * @param newbieText 对话框内容文本
     */
    @Deprecated
    public void triggerNewbie(int taskId, Point fingerPoint, View targetView, String newbieText)
    {
    }
    
    /**
     * 用于从城市页面点击某个icon 强制获取该icon的 poition
     * 
     * @param taskId 表示当前任务
     * @param iconPoint icon的编号
     * @param newbieText 对话框内容文本
     */
    public void triggerNewbie(int taskId, int iconPoint, String newbieText)
    {
        //如果是强制新手引导 则不处理
        if (!CommonUtil.isForceNewBie())
        {
            // The point may be null for an unregistered icon, and the four-argument overload has
            // an empty body, so this path only logs.
            DebugLog.i("cctest", "here! " + iconPoint);
            triggerNewbie(taskId, iconPointMap.get(iconPoint), null, newbieText);
        }
    }

    public void triggerNewbie()
    {
    }

    /**
     * 移除新手引导
     */
    public void dismissNewbie()
    {
        // Removes the overlay if it is attached; when it is not attached, nothing happens.
        setVisibility(false);
    }

    public void completeNewbie()
    {
    }

    /**
     * 该变量用于标记是否响应任务
     * 
     * @return 是否正在响应任务
     */
    public boolean isDoingTask()
    {
        return isDoingTask;
    }

    /**
     * 设置任务响应
     * 
     * @param isDoingTask 相应与否
     */
    public void setDoingTask(boolean isDoingTask)
    {
        this.isDoingTask = isDoingTask;
    }

    /**
     * 该变量用于标记是否刚进新手的登陆
     * 
     * @return 是否是新手的登陆
     */
    public boolean isNewbieLogin()
    {
        return isNewbieLogin;
    }

    /**
     * 设置是否是新手的登陆类型
     * 
     * @param isNewbieLogin 设置值
     */
    public void setNewbieLogin(boolean isNewbieLogin)
    {
        this.isNewbieLogin = isNewbieLogin;
    }

    /**
     * 清除坐标信息
     */
    public void clearPoints()
    {
        if (iconPointMap != null)
        {
            iconPointMap.clear();
        }
        
        // Both registries are emptied, so the city screen has to register points and rects again
        // before getRect can return non-null.
        iconRects.clear();
        
    }
    
    public void setIconRect(int iconId, Rect rect)
    {

        // Stores a copy, so callers may keep reusing or mutating their own Rect.
        iconRects.put(iconId, new Rect(rect));
        
    }

    @Override
    public Rect getRect(String key)
    {
        // Maps a stage name, "LOTTERY" or "TASK" to the matching icon rect; any other key, or an
        // icon that was never registered, gives null.
        return  key.equals("NB_CITYHALL")? iconRects.get(ICON_CITYHALL):
        		key.equals("NB_CROPLAND")? iconRects.get(ICON_CROP):
        		key.equals("NB_WAREHOUSE")? iconRects.get(ICON_WAREHOUSE):
        		key.equals("NB_TOWER")? iconRects.get(ICON_TOWER):
        		key.equals("LOTTERY")? iconRects.get(ICON_LOTTERY):
        		key.equals("TASK")? iconRects.get(ICON_TASK):
        		key.equals("NB_BARRACK")? iconRects.get(ICON_BARRACK):null;
       
    }
    
    public static void setTaskFinger(NewbieAutomata nba, String stage, String state)
    {
    	// Finger type 1 is used for task prompts, while the info states set type 0.
    	nba.setFingerType(stage, state, 1);
    }
    
    
}
