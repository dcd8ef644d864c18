/*
 * Runs every in-game countdown as a one-second CountDownTimer keyed by server id, and sends its
 * start, tick and finish events to observers registered per task type. addNewTick is the entry
 * point: timerStart creates and starts the timer, hands the data to the list view and sets a
 * wake-up alarm, then notifyStart and a "msg_tick_start" notification follow. Each TickTimer calls
 * notifyTick every second and, when it runs out, calls GameDataLogic and then notifyTickFinish,
 * which informs observers and cancels the finished timers. Types 150–199 count as fights, whose
 * observers must be UnionKeyObserver and are matched by id as well as type. The timers map,
 * observers map and running count are shared by all these paths.
 */
package com.lorvorix.empire.common.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.MarchData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.logic.GameDataLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 倒计时管理器
 * 所有的倒计时统一由倒计时管理器管理和分发,期间处理倒计时逻辑
 * 和一些状态更新
 */
public class TickManager {
    private static final String TAG = "TickManager";
    /**
     * Lazily created singleton; see getInstance.
     */
    private static TickManager sMe;
    /**
     * Tick period in milliseconds; a 90-second task gets roughly 90 onTick calls before onFinish.
     */
    private static final int sCountDownInterval = 1000; //倒计时间隔

    /**
     * Taken from its own singleton in init and passed to GameDataLogic.
     */
    private UpgradeAndProduceCenterHandler mHandler; //兄弟方法调用者
    /**
     * Receives the completion work from TickTimer.onFinish.
     */
    private GameDataLogic gameDataLogic;	//升级处理逻辑类
    /**
     * Optional view; it gets each new task except type 163 and is cleared when replaced.
     */
    private TickListViewInterface tickListView; //需要更新tick的实现接口
    /**
     * Created on the first timerStart, so every reader checks for null. The key is
     * UpgradeData.getId(), so there is at most one timer per id, while several timers may share a
     * type.
     */
    private Map<Integer, TickTimer> timers; //以 serverId 为键的倒计时器

    /**
     * Observer lists keyed by task type, created on the first registerObserver; one observer may
     * appear under several types.
     */
    private Map<Integer, List<TickObserver>> observers;
    /**
     * Running timers: raised in timerStart and lowered in TickTimer.onFinish, cancelTick and
     * cancelAllTicks; hasTimerTick reads it.
     */
    private AtomicInteger timerCount;

    private TickManager() {
    }

    /**
     * The class-level lock makes creation happen once, and init runs before the instance is
     * returned, so callers always see the handler and logic already set.
     */
    public static synchronized TickManager getInstance() {
        if (sMe == null) {
            sMe = new TickManager();
            sMe.init();
        }
        return sMe;
    }

    private void init() {
        timerCount = new AtomicInteger(0);
        mHandler = UpgradeAndProduceCenterHandler.getInstance();
        gameDataLogic = new GameDataLogic(mHandler);
    }

    public GameDataLogic getGameDataLogic() {
        return gameDataLogic;
    }

    /**
     * True while at least one started timer has not yet been counted down by onFinish or by one of
     * the cancel methods.
     */
    public boolean hasTimerTick() {
        return timerCount.get() > 0;
    }

    /**
     * The old view receives onClear before it is replaced, so it can drop its rows.
     */
    public void setTickListView(TickListViewInterface view) {
        if (tickListView != null) {
            removeTickListView(tickListView);
        }
        tickListView = view;
    }

    /**
     * Only calls onClear; the field is not reset, so a view removed this way still receives
     * onTickRequest until setTickListView replaces it.
     */
    public void removeTickListView(TickListViewInterface view) {
        view.onClear();
    }

    /**
     * Expects getTime() in seconds and getId() as the server id. An id that is already in the map
     * only logs and returns, and the running timer and its alarm stay untouched.
     */
    private void timerStart(UpgradeData data) {
        if (timers == null) {
            timers = new HashMap<Integer, TickTimer>();
        } else if (timers.containsKey(data.getId())) {
            Log.e(TAG, "The timer has already start : " + data.toString());
            return;
        }

        // Seconds become milliseconds, e.g. 90 becomes 90000, counted down in 1000 ms steps.
        TickTimer timer = new TickTimer(data.getType(), data.getTime() * 1000, sCountDownInterval);
        timers.put(data.getId(), timer);

        timer.setTipData(data);
        timer.setCount(data.getAmount());
        timer.setServerId(data.getId());
        timer.start();
        // Counted after start, so hasTimerTick turns true only for a timer that is actually
        // running.
        int i = timerCount.incrementAndGet();
        Log.d(TAG, "add new timer, serverid=" + data.getId() + ",current timer count is " + i);

        // Type 163 stays out of the list view and gets no alarm below; when it runs out, onFinish
        // clears the resource-decrease buff.
        if (tickListView != null && data.getType() != 163) {
            tickListView.onTickRequest(data);
        }

        /**除 163 类型外，为任务设置到点时的通知提醒*/
        if (data.getType() != 163){
            Intent intent = new Intent(GameContext.getActivityInstance(), NotificationReceiver.class);
            intent.putExtra("type", data.getType());
            intent.putExtra("serverid", AppData.getInstance().getCityInfo().getServerName());
            // The request code is the task type and the intents differ only in extras, so two
            // tasks of one type share one PendingIntent and the later set call replaces the
            // earlier alarm.
            PendingIntent sender=PendingIntent.getBroadcast(GameContext.getActivityInstance(), data.getType(), intent, 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            //计算消息结束的时间
            calendar.add(Calendar.SECOND, data.getTime());
            AlarmManager am=(AlarmManager) GameContext.getActivityInstance().getSystemService(
                    Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    /**
     * 获取所有的升级提示
     * @return
     */
    public List<UpgradeData> getAllTipData() {
        // Returns null rather than an empty list when there are no timers, so callers must check
        // for null; the order follows the HashMap, not the start time.
        if (timers != null && !timers.isEmpty()) {
            List<UpgradeData> list = new ArrayList<UpgradeData>();
            synchronized (timers) {
                Set<Integer> set = timers.keySet();
                Iterator<Integer> it = set.iterator();
                while (it.hasNext()) {
                    TickTimer timer = timers.get(it.next());
                    list.add(timer.getTipData());
                }
                return list;
            }
        }
        return null;
    }

    /**
     *  根据类型获取正在升级的建筑信息
     * @param type
     * @return
     */
    public UpgradeData getTipData(int type) {
        // Returns the tip data of the first timer of this type, or null; with several timers of
        // one type, HashMap order decides which one is returned.
        UpgradeData data = null;
        if (timers != null && !timers.isEmpty()) {
            synchronized (timers) {
                Set<Integer> set = timers.keySet();
                Iterator<Integer> it = set.iterator();
                while (it.hasNext()) {
                    TickTimer timer = timers.get(it.next());
                    if (timer.getType() == type) {
                        data = timer.getTipData();
                        break;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Posts to the UI thread and re-adds each tip stored in the city info through addNewTick; tips
     * whose id already has a timer are not restarted by timerStart.
     */
    public void refreshTipsOnUIThread(){
        GameContext.getActivityInstance().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                List<UpgradeData> list = AppData.getInstance().getCityInfo().getTips();
                if(list != null  && list.size() > 0){
                    for (UpgradeData data : list) {
                        addNewTick(data);
                    }
                }
            }
        });

    }

    /**********************Service********************/
    public synchronized void registerObserver(TickObserver observer, int type) {
        // A duplicate under the same type, found by equals through contains, throws
        // IllegalStateException, so callers must unregister before they register again.
        if (observers == null) {
            observers = new HashMap<Integer, List<TickObserver>>();
        }
        List<TickObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<TickObserver>();
            list.add(observer);
            observers.put(type, list);
        } else {
            if (list.contains(observer)) {
                throw new IllegalStateException("the observer has exists in list");
            } else {
                list.add(observer);
            }
        }
        Log.d(TAG, "registerObserver, type=" + type + ", observer's count=" + list.size());
    }

    /**
     * For fight types only the observer whose id equals the task id gets onStart; for other types
     * every observer of the type does. The argument is the full task length in seconds, not the
     * remaining time.
     */
    private synchronized void notifyStart(UpgradeData data) {
        if (observers == null) {
            Log.e(TAG, "The observers is null");
        } else {
            synchronized (observers) {
                if (observers.isEmpty()) {
                    Log.e(TAG, "The observers is empty, cannot notify any observers in it.");
                } else {
                    List<TickObserver> list = observers.get(data.getType());
                    if (list == null) {
                        Log.e(TAG, "the list associate with key(" + data.getType() + ") is null, cannot nitify the observers in it.");
                        return;
                    }

                    for (TickObserver ob : list) {
                        if (ob != null) {
                            if (isFight(data.getType())) {
                                // The cast assumes every observer registered under a fight type
                                // implements UnionKeyObserver; any other kind throws
                                // ClassCastException here.
                                UnionKeyObserver unionOb = (UnionKeyObserver) ob;
                                if (unionOb.getId() == data.getId()) {
                                    unionOb.onStart(data.getTime());
                                }
                            } else {
                                ob.onStart(data.getTime());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Covers 150 to 199 inclusive; e.g. 161 and 163 count as fights and 200 does not.
     */
    private boolean isFight(int type) {
        return (type >= 150 && type < 200);
    }


    /**
     * 通知观察者倒计时结束
     * @param: int type
     */
    public synchronized void notifyTickFinish(int type, int id) {
        // The global "tick_finish" notification goes out first, even when no observer is
        // registered.
        NotificationCenter.sharedNotifCenter().postNotification(
                "tick_finish", type);

        Log.d(TAG, "notifyTickFinish, type=" + type + ", id=" + id);
        //1、先回调所有的监听者，告知任务时间已到
        if (observers != null && !observers.isEmpty()) {
            synchronized (observers) {
                List<TickObserver> list = observers.get(type);
                // With no list for this type, only the timer with this id is stopped, and the
                // march data removal below is skipped.
                if (list == null) {
                    Log.e(TAG, "the list associate with key(" + type + ") is null, cannot nitify the observers in it.");
                    cancelTimerById(id);
                    return;
                }
                synchronized (list) {
                    //对于战斗而言由于其ID具有唯一性，所以需要对ID进行过滤
                    if (isFight(type)) {
                        // Only the observer bound to this id gets onFinish and is removed, and
                        // only the timer with that id is cancelled, so parallel fights of one type
                        // keep running.
                        Iterator<TickObserver> it = list.iterator();
                        while (it.hasNext()) {
                            UnionKeyObserver unionOb = (UnionKeyObserver) it.next();
                            if (unionOb.getId() == id) {
                                unionOb.onFinish();
                                //将对应 id 的观察者从列表中移除
                                it.remove();
                                if (timers != null && timers.size() != 0) {
                                    cancelTimerById(id);
                                }
                            }
                        }
                    } else {
                        //首先进行的是事件完成的回调
                        for (TickObserver ob : list) {
                            // Every observer of the type gets onFinish and stays registered for
                            // later tasks.
                            if (ob != null) {
                                ob.onFinish();
                            }
                        }
                        // Returning here also skips the march data removal below.
                        if (timers == null || timers.size() == 0) {
                            return;
                        } else {
                            // Cancels every timer of this type, not only the finished id, so
                            // concurrent non-fight tasks that share a type end together.
                            cancelTimer(type);
                        }
                    }
                }
            }

            //2.行军结束后移除专门用来显示倒计时的行军数据
            Map<Integer, MarchData> marchDataMap = AppData.getInstance().getCityInfo().getMarchDataMap();
            // The march entry keyed by this id is dropped so the march list no longer shows its
            // countdown.
            if(marchDataMap.containsKey(id)){
                marchDataMap.remove(id);
            }

        } else {
            Log.e(TAG, "The observers is null or empty, cannot notify any observers in it.");
            // Without any observers, only the timer with this id is removed from the map.
            cancelTimerById(id);
        }
    }

    /**
     * Called every second from TickTimer.onTick; for fight types only the observer whose id
     * matches receives it, for others every observer of the type does. A type with no key gets no
     * callback.
     */
    private synchronized void notifyTick(int gbtType, int id, long millisUntilFinished) {
        if (observers != null) {
            synchronized (observers) {
                if (observers.containsKey(gbtType)) {
                    List<TickObserver> list = observers.get(gbtType);
                    if (list != null) {
                        for (TickObserver ob : list) {
                            if (ob != null) {
                                //判定是否是战斗，当ob是战斗数据，并且id是当前TIMER的id相等，那么就Tick
                                if (!isFight(gbtType) || ((UnionKeyObserver) ob).getId() == id) {
                                    ob.onTick(millisUntilFinished);
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "List<TickObserver is null");
                    }
                }
            }
        }
    }

    /* *
     * 根据任务类别取消任务
     */
    private synchronized void cancelTimer(int type) {
        // Cancels and removes each timer of the type through the key iterator, which avoids a
        // ConcurrentModificationException from removing while iterating.
        if(timers != null && !timers.isEmpty()){
            synchronized (timers) {
                Set<Integer> set = timers.keySet();
                Iterator<Integer> it = set.iterator();
                while (it.hasNext()) {
                    TickTimer t = timers.get(it.next());
                    if (t.getType() == type) {
                        t.cancel();
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 根据任务 serverID 取消对应的倒计时
     * @param id
     */
    private synchronized void cancelTimerById(int id) {
        // Walks the whole key set and removes through the iterator; at most one entry can match
        // because keys are unique.
        if(timers != null && !timers.isEmpty()){
            synchronized (timers) {
                Set<Integer> set = timers.keySet();
                Iterator<Integer> it = set.iterator();
                while(it.hasNext()){
                    int key = it.next();
                    TickTimer t = timers.get(key);
                    if(key == id){
                        t.cancel();
                        it.remove();
                    }
                }
            }
        }
    }


    /**
     * 清空EVENT队列中对应某个事件类别的所有观察者集合
     * @param type
     */
    public synchronized void unregisterObserver(int type) {
        // Expects registerObserver to have run first, since the observers map is only created
        // there.
        Log.d(TAG, "unregister all observer for type=" + type);
        observers.remove(type);
    }

    /*
     * 实现非战斗事件观察者在 EVENT 队列中 观察者列表的删除操作
     */
    public synchronized void unregisterObserver(int type, TickObserver ob) {
        // Removes by equals and has the same precondition: observers must already exist.
        Log.d(TAG, "unregister observer ,type=" + type);
        List<TickObserver> list = observers.get(type);
        if (list == null) {
            Log.e(TAG, "the observer for key:" + type + " is empty, cannot unregister it");
        } else {
            if (list.contains(ob)) {
                list.remove(ob);
            } else {
                Log.w(TAG, "the observer list does not contain value " + ob + ", cannot remove it");
            }
        }
    }

    /**
     * 取消 EVENT 事件队列中，所有与 observer 匹配的观察者，由此证明一个观察者有可能观察的 是多种事件
     */
    public synchronized void unregisterObserver(TickObserver observer) {
        // Compares by identity, not equals, and removes the observer from every type's list,
        // leaving empty lists in the map.
        if (observers != null) {
            synchronized (observers) {
                Set<Integer> set = observers.keySet();
                Iterator<Integer> it = set.iterator();
                while (it.hasNext()) {
                    List<TickObserver> list = observers.get(it.next());
                    if (list != null) {
                        Iterator<TickObserver> obIt = list.iterator();
                        while (obIt.hasNext()) {
                            if (observer == obIt.next()) {
                                obIt.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**********************Service********************/


    /***********************Tip Timer = 信息提示倒计时**********************/
    public synchronized void cancelTick(int id) {
        // forceFinish cancels the countdown and runs notifyTickFinish, which may already remove
        // the entry, and then the remove below changes nothing. onFinish does not run, so no
        // GameDataLogic completion happens for a cancelled task.
        if (timers != null && timers.containsKey(id)) {
            TickTimer timer = timers.get(id);
            timer.forceFinish();
            timers.remove(id);
            int i = timerCount.decrementAndGet();
            Log.d(TAG, "a timer has been canceled, current timer count is " + i);
        }
    }

    /**
     * Seconds left on the first timer of the type, truncated, e.g. 4500 ms left gives 4; the
     * result is 0 when no timer of that type exists.
     */
    public int getFinishSeconds(int type) {
        //没有找到对应类型的倒计时时返回 0
        int i = 0;
        if (timers == null) {
            return i;
        }
        synchronized (timers) {
            Set<Integer> set = timers.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()) {
                TickTimer ti = timers.get(it.next());
                if (ti.getType() == type) {
                    i = (int) ((ti.getFinishTime() - System.currentTimeMillis()) / 1000);
                    break;
                }
            }
        }
        return i;
    }

    /**
     * 取消当前所有的倒计时
     */
    public synchronized void cancelAllTicks() {
        // Timers are copied into a list first because forceFinish reaches notifyTickFinish, which
        // removes map entries and would break iteration over the key set. The count drops once per
        // timer here, and no completion logic from onFinish runs.
        if (timers != null && !timers.isEmpty()) {
            Set<Integer> set = timers.keySet();
            Iterator<Integer> it = set.iterator();
            List<TickTimer> listForFinish = new ArrayList<TickTimer>();
            while (it.hasNext()) {
                TickTimer timer = timers.get(it.next());
                listForFinish.add(timer);
                timerCount.decrementAndGet();
            }
            for (TickTimer timer : listForFinish) {
                timer.forceFinish();
            }
        }
    }

    /**
     * 判断指定类型的计时提示是否已经存在
     * @param type
     * @return true 
     */
    public synchronized boolean isExistTick(int type) {
        // Lets callers check for a running task of a type before they start another; false until
        // the first timer has been created.
        if (timers == null) {
            return false;
        } else {
            return isTimerContainType(type);
        }
    }

    /**
     * Timer中是否包含有指定的task type 
     */
    private boolean isTimerContainType(int type) {
        // Does not lock timers itself; isExistTick reaches it while holding the manager lock.
        boolean b = false;
        if (timers != null) {
            Set<Integer> set = timers.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()){
                TickTimer timer = timers.get(it.next());
                if(timer.getType() == type){
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * 获取指定 TYPE 的倒计时所带的数量
     *
     * @param type
     * @return
     */
    public int getCountByType(int type) {
        // The amount stored with the first timer of the type, such as the units in training; 0 if
        // no timer of that type exists.
        int i = 0;
        if (timers != null) {
            Set<Integer> set = timers.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()) {
                TickTimer timer = timers.get(it.next());
                if (timer.getType() == type) {
                    i = timer.getCount();
                    break;
                }
            }
        }
        return i;
    }

    /**
     * The order matters: the timer is in the map before observers get onStart, so an observer can
     * call getFinishSeconds or isExistTick from onStart and see it. notifyStart and the broadcast
     * still run when timerStart skipped an id it already had.
     */
    public synchronized void addNewTick(UpgradeData data) {
        Log.d(TAG, "add a new tick information : " + data.toString());
        timerStart(data);
        notifyStart(data);
        NotificationCenter.sharedNotifCenter().postNotification("msg_tick_start", data.getType());
    }

    /**
     * 同步服务端的倒计时信息
     *
     * @param tickList
     */
    public synchronized void syncTicks(List<UpgradeData> tickList) {
        // Empties both maps and drops every registration, so observers must register again
        // afterwards.
        if (timers != null) {
            timers.clear();
        }
        if (observers != null) {
            observers.clear();
        }
    }

    /**********************Tip Timer********************/

    /**
     * 升级TICK界面添加数据的相关逻辑操作接口 
     */
    public static interface TickListViewInterface {
        /**
         * Receives each newly started task except type 163.
         */
        public void onTickRequest(UpgradeData data);
        /**
         * Called when the view is replaced or removed.
         */
        public void onClear();
    }

    /**
     * 观察者接口
     */
    public static interface TickObserver {
        /**
         * Receives the full task length in seconds.
         */
        public void onStart(int second);
        /**
         * Receives the remaining milliseconds once per tick interval.
         */
        public void onTick(long millisUntilFinished);
        public void onFinish();
    }

    /**
     * 联合主键的观察者接口
     */
    public static interface UnionKeyObserver extends TickObserver {
        /**
         * Matched against the task's server id for fight types 150–199.
         */
        public int getId();
    }

    //=======================倒计时对象============================

    private class TickTimer extends CountDownTimer {
        /**
         * The UpgradeData the timer was started from, returned by getAllTipData and getTipData.
         */
        private UpgradeData tipData;
        private int level;
        private int type;
        private long totalTime;
        private long finishTime;
        /**
         * Amount passed to trainingComplete and read by getCountByType.
         */
        private int count;
        /**
         * Key of this timer in timers and in the city's march map.
         */
        private int serverId;

        public TickTimer(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.type = type;
            this.totalTime = millisInFuture;
            // Wall-clock end time used by getFinishSeconds; e.g. a 90000 ms timer started now ends
            // 90000 ms from now.
            this.finishTime = System.currentTimeMillis() + millisInFuture;
        }

        public UpgradeData getTipData() {
            return tipData;
        }

        public void setTipData(UpgradeData tipData) {
            this.tipData = tipData;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLevel() {
            return level;
        }

        public int getCount() {
            return count;
        }

        /**
         * Runs only when the countdown runs out, never after forceFinish; it lowers the count
         * first, then runs the type's completion logic, then notifyTickFinish.
         */
        @Override
        public void onFinish() {
            Log.d(TAG, "timer onFinish, detail : "
                    + tipData.toString());
            //正在运行的倒计时数量减一
            int i = timerCount.decrementAndGet();
            Log.d(TAG, " a timer has finished, current timer count is " + i);
            /**训练完成类型的消息任务*/
            if(type == 100 ||
                    type == 101 ||
                    type == 102 ||
                    type == 103 ||
                    type == 104 ||
                    type == 107 ||
                    type == 105 ||
                    type == 106){
                // Types 100 to 107 are training tasks, completed together with their amount.
                gameDataLogic.trainingComplete(serverId, type, count);
            }
            else if(type == 150 ||
                    type == 151 ||
                    type == 152 ||
                    type == 153 ||
                    type == 161){
                // Fight types 150–153 and 161 get the finish tip, but other fight types do not.
                gameDataLogic.csFinishTip(serverId, type);
            }
            else if(type == 32
                    || type == 33
                    || type == 34
                    || type == 35
                    || type == 36
                    || type == 37
                    || type == 38
                    || type == 39){
                // Types 32–39 also lie within 0–99, so this branch and the next call the same
                // method.
                gameDataLogic.csFinishTip(serverId, type);
            }
            else if (type >= 0 && type < 100){
                gameDataLogic.csFinishTip(serverId, type);
            }
            /**其他类型的消息任务*/
            else{
                // Other types, such as 108 or 162, only reach the observers; type 163 also clears
                // the buff.
                if(type == 163){
                    AppData.getInstance().getCityInfo().setResDecreaseBuff(false);
                }
            }

            // Called last, so observers are told only after GameDataLogic has handled the task.
            notifyTickFinish(type, serverId);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Observers are told first; then the march entry keyed by serverId takes the remaining
            // milliseconds for display.
            notifyTick(type, serverId, millisUntilFinished);
            /**行军数据 计时过程中的 倒计时时间更新*/
            Map<Integer, MarchData> marchDataMap = AppData.getInstance().getCityInfo().getMarchDataMap();
            if(marchDataMap.containsKey(serverId)){
                MarchData marchData = marchDataMap.get(serverId);
                marchData.setLeftTime(millisUntilFinished);
            }
        }

        /**
         * Stops the countdown without onFinish, so no completion logic runs and the count does not
         * drop here; observers still get onFinish through notifyTickFinish.
         */
        public void forceFinish() {
            this.cancel();
            notifyTickFinish(type, serverId);
        }

    }
}
