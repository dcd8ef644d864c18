/*
 * Builds and runs a tutorial state machine. States are integer indices into a list of
 * action-to-next-state maps, and string aliases (normally stage + "_" + state) map to those
 * indices in both directions. Setup calls the addFollow overloads to grow the graph from state 0,
 * which is bound to "START". Each state then gets a tap rectangle or rectangle callback, plus
 * description, style, mask alpha and finger settings keyed by alias. At run time consumeAction
 * moves curStateIndex along a matching action, and triggerNext reads the new state's settings to
 * show or dismiss the ForceNewbieLayer. Reaching the state bound to "FINISH" ends the task and
 * returns to state 0.
 */
package com.lorvorix.empire.common.manager;

import android.graphics.Rect;
import android.os.Handler;

import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewbieAutomata {
	/**
	 * Supplies a tap rectangle at display time, given the string parameter stored with it; used
	 * for states registered without a fixed Rect.
	 */
	public static interface GetClickableRectCb {
		public Rect getRect(String param);
	}

	/**
	 * Created on the first getInstance call; init then builds a ForceNewbieLayer from the current
	 * activity, so GameContext must hold an activity by then.
	 */
	private static NewbieAutomata mInstance = null;

	// forced newbie layer
	private ForceNewbieLayer fnl;
	// the automata
	private ArrayList<Map<String, Integer>> entrys;

	// retrieval caches
	private Map<String, Integer> alias2State;
	/**
	 * Must stay the inverse of alias2State; addBinding and removeBindingByState update both maps
	 * together.
	 */
	private Map<Integer, String> state2Alias;

	// where to tap after enter next state?
	private Map<Integer, Rect> state2Rects;
	/**
	 * Main callback per state, used only when the state has no fixed rect; its argument is stored
	 * under the same index in state2CbParam.
	 */
	private Map<Integer, GetClickableRectCb> state2Cb;
	private Map<Integer, String> state2CbParam;
	/**
	 * Extra highlight areas per state; the callback and parameter lists are kept the same length
	 * and are paired by position.
	 */
	private Map<Integer, ArrayList<Rect>> state2MoreRects;
	private Map<Integer, ArrayList<GetClickableRectCb>> state2MoreRectsCb;
	private Map<Integer, ArrayList<String>> state2MoreRectsParam;

	// what's the description of each state?
	private Map<String, String> description;
	// what's the style of the description?
	private Map<String, Integer> styles;
	// what's the transparency of the mask?
	private Map<String, Integer> maskAlpha;
	// how to tap?
	private Map<String, Integer> fingerType;
	// is this state popped to the up most?
	private Map<Integer, Boolean> state2BringToFront;
	// action that started the current task
	private String lastAction = null;

	/**
	 * Last allocated state index; the next new state gets nextStateIndex + 1.
	 */
	private int nextStateIndex;
	/**
	 * Current position in the graph; 0 means no task is running.
	 */
	private int curStateIndex;

	private NewbieAutomata() {
		init();
	}

	public void reset() {
		init();
	}

	/**
	 * Rebuilds every map and the graph from scratch, leaving only state 0 bound to "START". Any
	 * existing layer is dismissed before it is replaced.
	 */
	private void init() {
		state2Rects = new HashMap<Integer, Rect>();
		state2Cb = new HashMap<Integer, NewbieAutomata.GetClickableRectCb>();
		state2CbParam = new HashMap<Integer, String>();
		state2MoreRects = new HashMap<Integer, ArrayList<Rect>>();
		state2MoreRectsCb = new HashMap<Integer, ArrayList<NewbieAutomata.GetClickableRectCb>>();
		state2MoreRectsParam = new HashMap<Integer, ArrayList<String>>();
		alias2State = new HashMap<String, Integer>();
		state2Alias = new HashMap<Integer, String>();
		description = new HashMap<String, String>();
		fingerType = new HashMap<String, Integer>();
		state2BringToFront = new HashMap<Integer, Boolean>();
		styles = new HashMap<String, Integer>();
		maskAlpha = new HashMap<String, Integer>();

		if (fnl != null) {
			fnl.dismiss();
		}
		fnl = new ForceNewbieLayer(GameContext.getActivityInstance());

		nextStateIndex = 0;
		curStateIndex = 0;

		entrys = new ArrayList<Map<String, Integer>>(16);

		Map<String, Integer> startState = new HashMap<String, Integer>();
		entrys.add(startState);

		// A null rect for state 0 makes triggerNext dismiss the layer there, because the callback
		// lookup only runs for states above 0.
		state2Rects.put(0, null);
		addBinding("START", 0);
	}

	private void addBinding(String alias, int state) {
		alias2State.put(alias, state);
		state2Alias.put(state, alias);
		DebugLog.i("cctest", "add binding " + state + "->" + alias);
	}

	private void removeBindingByState(int state) {
		String alias = state2Alias.get(state);
		alias2State.remove(alias);
		state2Alias.remove(state);
	}

	public static final NewbieAutomata getInstance() {
		if (mInstance == null) {
			mInstance = new NewbieAutomata();
		}
		return mInstance;
	}

	/**
	 * Allocates a new state reached from prevState by actionKey and returns its index, or -1 if
	 * prevState does not exist. The rect is copied, so later changes to the caller's Rect don't
	 * move the target. Example: with states 0..3, addFollow(2, "tap", r) creates state 4, sets
	 * entrys[2]["tap"] = 4 and appends an empty map at index 4. An existing edge for the same key
	 * is overwritten.
	 */
	public int addFollow(int prevState, String actionKey, Rect nextClickRect) {
		DebugLog.i("cctest", "add follow " + actionKey);
		if (prevState >= entrys.size()) {
			DebugLog.i("cctest", "add follow return -1 with" + prevState);
			DebugLog.i("cctest", "sz: " + entrys.size());
			return -1;
		}

		nextStateIndex++;

		if (nextClickRect != null) {
			Rect nR = new Rect(nextClickRect);
			state2Rects.put(nextStateIndex, nR);

		}

		Map<String, Integer> entry = entrys.get(prevState);
		entry.put(actionKey, nextStateIndex);

		Map<String, Integer> nextEntry = new HashMap<String, Integer>();
		entrys.add(nextEntry);

		assert (entrys.size() == nextStateIndex + 1);

		DebugLog.i("cctest", "af entrys: " + entrys.toString());

		return nextStateIndex;
	}

	/**
	 * Looks up both aliases; returns -1 when prevState is unbound. If nextState is already bound,
	 * only an edge to it is added and nextClickRect is ignored. Otherwise a new state is created
	 * and the alias is bound to it. Returns the target index.
	 */
	public int addFollow(String prevState, String actionKey,
			Rect nextClickRect, String nextState) {
		DebugLog.i("cctest", "afssrs " + prevState + "-(" + actionKey + ")->"
				+ nextState);
		int tmp;
		Integer ps = alias2State.get(prevState);
		Integer ns = alias2State.get(nextState);
		if (ps == null) {
			return -1;
		}
		if (ns != null) {
			tmp = ns;
			addFollow(ps, actionKey, tmp);
		} else {
			tmp = addFollow(ps, actionKey, nextClickRect);
			addBinding(nextState, tmp);
		}

		return tmp;
	}

	public int addFollow(String stage, String prevState, String actionKey,
			String nextState) {
		return addFollow(stage, prevState, actionKey, null, nextState);
	}

	/**
	 * Prefixes both aliases with the stage, except "START" and "FINISH". That keeps each stage's
	 * states distinct while all stages begin at state 0 and share the first state bound to
	 * "FINISH". Example: stage "S1", prev "A", next "B" gives "S1_A" -> "S1_B".
	 */
	public int addFollow(String stage, String prevState, String actionKey,
			Rect nextClickRect, String nextState) {
		if (!prevState.equals("START")) {
			prevState = stage + "_" + prevState;
		}
		if (!nextState.equals("FINISH")) {
			nextState = stage + "_" + nextState;
		}
		return addFollow(prevState, actionKey, nextClickRect, nextState);
	}

	/**
	 * The new state is stored with no rect, so triggerNext calls cb with cbParam to find where to
	 * tap. When nextState is already bound, cb and cbParam are ignored.
	 */
	public int addFollow(String prevState, String actionKey,
			GetClickableRectCb cb, String cbParam, String nextState) {
		DebugLog.i("cctest", "afsgss " + prevState + "-(" + actionKey + ")->"
				+ nextState);
		int tmp;
		Integer ps = alias2State.get(prevState);
		Integer ns = alias2State.get(nextState);
		if (ps == null) {
			return -1;
		}
		if (ns != null) {
			tmp = ns;
			addFollow(ps, actionKey, tmp);
		} else {
			tmp = addFollow(ps, actionKey, (Rect) null);
			state2Cb.put(tmp, cb);
			state2CbParam.put(tmp, cbParam);
			DebugLog.i("cctest", "add cb done");
			addBinding(nextState, tmp);
		}

		return tmp;
	}

	public int addFollow(String stage, String prevState, String actionKey,
			GetClickableRectCb cb, String cbParam, String nextState) {
		if (!prevState.equals("START")) {
			prevState = stage + "_" + prevState;
		}
		if (!nextState.equals("FINISH")) {
			nextState = stage + "_" + nextState;
		}
		return addFollow(prevState, actionKey, cb, cbParam, nextState);
	}

	public int addFollow(String actionKey, Rect nextClickRect) {
		return addFollow(curStateIndex, actionKey, nextClickRect);
	}

	/**
	 * Adds or replaces an edge between existing states without allocating one; prevState must be
	 * below entrys.size(), since List.get throws beyond the end.
	 */
	public boolean addFollow(int prevState, String actionKey, int nextState) {
		if (entrys.get(prevState) == null) {
			return false;
		}

		Map<String, Integer> entry = entrys.get(prevState);
		entry.put(actionKey, nextState);

		return true;
	}

	/**
	 * Sets the current state directly, without touching lastAction or showing anything.
	 */
	public void gotoState(int dest) {
		curStateIndex = dest;
	}

	private Integer remove(int prevState, String actionKey) {
		Map<String, Integer> entry = entrys.get(prevState);
		return entry.remove(actionKey);
	}

	/**
	 * Removes the task's starting edge out of state 0, so that action no longer starts it, and
	 * unbinds the alias of the state it led to. A repeat call for the same key only logs. Only
	 * "START_TOWER" also posts "force_newbie_finished" and resets the whole automaton, including
	 * the layer.
	 */
	private void finish(String tutorialKey) {
		DebugLog.i("cctest", "finish " + tutorialKey);
		Integer tutorEntry = remove(0, tutorialKey);

		if (tutorEntry == null) {
			DebugLog.i("cctest", "the tutor has been removed already");
		} else {
			removeBindingByState(tutorEntry);
			CloudAnalysisUitl.trackClickEvent("UI_Other", "Newbie", "Finish",
					"" + tutorialKey);
		}

		if ("START_TOWER".equals(tutorialKey)) {
			NotificationCenter.sharedNotifCenter().postNotification(
					"force_newbie_finished", null);
			AccountStorage.getInstance().setBuildingAniShow(true); // 显示建筑建造动画
			
			free();
		}

		curStateIndex = 0;
	}

	private void free() {
		reset();
	}

	/**
	 * Follows the current state's edge for actionKey; returns false and leaves the state unchanged
	 * when there is none. The first successful action while no task is active becomes lastAction,
	 * the key finish later removes from state 0. Arriving at the state aliased "FINISH" finishes
	 * that task and returns to state 0. Example: START -(t1)-> S_A -(tap)-> FINISH; consuming "t1"
	 * sets lastAction to "t1", then consuming "tap" calls finish("t1").
	 */
	public boolean consumeAction(String actionKey) {
		DebugLog.i("cctest8", "ca cur: " + state2Alias.get(curStateIndex));
		Map<String, Integer> entry = entrys.get(curStateIndex);
		if (entry == null) {
			return false;
		}
		Integer next = entry.get(actionKey);
		if (next == null) {
			return false;
		}
		curStateIndex = next;

		if ("FINISH".equals(state2Alias.get(curStateIndex)) && lastAction != null) {
			DebugLog.i("cctest", "task " + lastAction + " ends!");
			finish(lastAction);
			lastAction = null;
			curStateIndex = 0;
		} else if (lastAction == null) {
			lastAction = actionKey;
			DebugLog.i("cctest", "task " + lastAction + " starts!");
		}

		return true;
	}

	/**
	 * Acts only in forced tutorial mode and only when the action matched. Once back at state 0
	 * with no task, it reads the city's current task. If that task maps to a stage other than the
	 * current one, it builds that stage's entries and posts its start action to the main looper.
	 * Otherwise it hides the layer.
	 */
	public void consumeActionAndTriggerNext(final String actionKey) {
		DebugLog.i("cctest8", actionKey);
		DebugLog.i("cctest8", "entrys: " + entrys.toString());

		if (CommonUtil.isForceNewBie() && consumeAction(actionKey)) {
			// triggerNext always returns true, so this branch runs whenever the action was
			// consumed.
			if (triggerNext()) {
				// 最后一个提示消失后
				if (curStateIndex == 0 && lastAction == null) {
					// 这里推迟弹出
					int nextTask = AppData.getInstance().getCityInfo()
							.getCurrentTask();
					String stage = Newbie.stages.get(nextTask);
					final String startAction = Newbie.startActions
							.get(nextTask);
					if (Newbie.getInstance().isNewbie() && stage != null
							&& startAction != null
							&& !stage.equals(Newbie.getCurStage())) {
						DebugLog.i("cctest", "TRIGGER NEW TASK" + stage + "-"
								+ startAction);
						Newbie.initTutorialEntrys(stage, startAction);
						(new Handler(GameContext.getActivityInstance()
								.getMainLooper())).post(new Runnable() {
							@Override
							public void run() {
								consumeActionAndTriggerNext(startAction);
							}
						});
					} else {
						fnl.dismiss();
					}
				}
			}
		}

	}

	/**
	 * Appends the state's extra fixed rects, then one rect per extra callback, each called with
	 * the parameter at the same index.
	 */
	private void getMoreRects(ArrayList<Rect> al, String stateAlias) {
		Integer st = alias2State.get(stateAlias);
		if (st == null) {
			return;
		}
		if (state2MoreRects.containsKey(st)) {
			al.addAll(state2MoreRects.get(st));
		}
		if (state2MoreRectsCb.containsKey(st)) {
			ArrayList<GetClickableRectCb> cbs = state2MoreRectsCb.get(st);
			ArrayList<String> params = state2MoreRectsParam.get(st);
			for (int i = 0; i < cbs.size(); i++) {
				GetClickableRectCb cb = cbs.get(i);
				al.add(cb.getRect(params.get(i)));
			}
		}
	}

	/**
	 * Only takes effect if the alias is already bound, so call it after the state has been added.
	 */
	public void setStateBringToFront(String stage, String state, boolean btf) {
		String stateAlias = stage + "_" + state;
		Integer st = alias2State.get(stateAlias);
		if (st != null) {
			state2BringToFront.put(st, btf);
		}
	}

	@Deprecated
	public void setSpecialFinger(String stage, String state, boolean spf) {
	}

	public void black(boolean bring2Front) {
		fnl.black(bring2Front);
	}

	/**
	 * A fixed rect is used first; for states above 0 the callback is asked if there is none, and
	 * having no rect dismisses the layer. Missing settings default to finger type -1, no
	 * bring-to-front, style 0 and mask alpha 0. The description may be null. The state is reported
	 * to analytics either way.
	 */
	public boolean triggerNext() {
		DebugLog.i("cctest8", "tn cur: " + state2Alias.get(curStateIndex));
		Rect r = state2Rects.get(curStateIndex);
		if (curStateIndex > 0 && r == null) {
			DebugLog.i("cctest",
					"use callback to get rect of "
							+ state2Alias.get(curStateIndex));
			GetClickableRectCb cb = state2Cb.get(curStateIndex);
			if (cb != null) {
				r = cb.getRect(state2CbParam.get(curStateIndex));
			}
		}

		String stateAlias = state2Alias.get(curStateIndex);
		String des = description.get(stateAlias);
		Integer ft = fingerType.get(stateAlias);
		if (ft == null) {
			ft = -1;
		}
		Boolean btf = state2BringToFront.get(curStateIndex);
		if (btf == null) {
			btf = false;
		}

		Integer style = styles.get(stateAlias);
		if (style == null) {
			style = 0;
		}
		Integer ma = maskAlpha.get(stateAlias);
		if (ma == null) {
			ma = 0;
		}

		if (r == null) {
			fnl.dismiss();
		} else {
			ArrayList<Rect> rects = new ArrayList<Rect>();
			rects.add(r);
			getMoreRects(rects, stateAlias);
			DebugLog.i("cctest6", stateAlias + "get rects: " + rects.toString());
			DebugLog.i("cctest11", "ma: " + ma);
			fnl.setMaskAlpha(ma);
			fnl.show(ft, des, rects, btf,
					style);
		}

		CloudAnalysisUitl.trackClickEvent("UI_Other", "Newbie", stateAlias);

		return true;
	}

	/**
	 * Keyed by alias, not by index, so it can be set before the state exists; init clears it.
	 */
	public void bindStateDescription(String stage, String state, String msg) {
		description.put(stage + "_" + state, msg);
	}

	public void bindStateDescription(String stage, String state, int msgId) {
		description.put(stage + "_" + state, CommonUtil.getStringName(msgId));
	}

	public void setStateMessageStyle(String stage, String state, int _style) {
		styles.put(stage + "_" + state, _style);
	}

	/**
	 * The first rect for a state becomes its main rect, and later ones go to the extra list.
	 * Ignored while the alias is unbound. The rect is stored as passed, unlike addFollow, which
	 * copies it.
	 */
	public void addStateMoreRects(String stage, String state, Rect rect) {
		String stateAlias = stage + "_" + state;
		Integer st = alias2State.get(stateAlias);
		if (st == null) {
			return;
		}
		Rect tmp = state2Rects.get(st);
		if (tmp == null) {
			state2Rects.put(st, rect);
		} else {
			if (state2MoreRects.get(st) == null) {
				state2MoreRects.put(st, new ArrayList<Rect>());
			}
			state2MoreRects.get(st).add(rect);
		}
	}

	/**
	 * Same as the rect version: the first callback becomes the main one, and later ones are
	 * appended to the extra lists together with their parameters.
	 */
	public void addStateMoreRects(String stage, String state,
			GetClickableRectCb cb, String cbParam) {
		String stateAlias = stage + "_" + state;
		Integer st = alias2State.get(stateAlias);
		if (st == null) {
			return;
		}
		if (state2Cb.get(st) == null) {
			state2Cb.put(st, cb);
			state2CbParam.put(st, cbParam);
		} else {
			if (state2MoreRectsCb.get(st) == null) {
				state2MoreRectsCb.put(st,
						new ArrayList<NewbieAutomata.GetClickableRectCb>());
				state2MoreRectsParam.put(st, new ArrayList<String>());
			}
			state2MoreRectsCb.get(st).add(cb);
			state2MoreRectsParam.get(st).add(cbParam);
		}
	}

	/**
	 * Clears only the extra callbacks; extra fixed rects and the main rect or callback stay.
	 */
	public void cleanStateMoreRects(String stage, String state) {
		String stateAlias = stage + "_" + state;
		Integer st = alias2State.get(stateAlias);
		if (st == null) {
			return;
		}
		state2MoreRectsCb.remove(st);
		state2MoreRectsParam.remove(st);
	}

	@Deprecated
	public void setStateFinger(String stage, String state, boolean shown) {
	}

	/**
	 * Keyed by alias without checking the binding, so it may be set before the state is added.
	 */
	public void setFingerType(String stage, String state, int ft) {
		String stateAlias = stage + "_" + state;
		fingerType.put(stateAlias, ft);
	}

	/**
	 * 背景透明度
	 * 
	 * @param stage
	 * @param state
	 */
	public void setMaskAlpha(String stage, String state) {
		String stateAlias = stage + "_" + state;
		maskAlpha.put(stateAlias, 80);
	}

	/**
	 * 背景透明度
	 * 
	 * @param stage
	 * @param state
	 * @param alpha
	 */
	public void setMaskAlpha(String stage, String state, int alpha) {
		String stateAlias = stage + "_" + state;
		maskAlpha.put(stateAlias, alpha);
	}

	/**
	 * Compares the full stage-prefixed alias with the current state's alias, so it is false for an
	 * unbound current state.
	 */
	public boolean isState(String stage, String state) {
		return (stage + "_" + state).equals(state2Alias.get(curStateIndex));
	}

	/**
	 * Logs each state's alias with its outgoing edges, then a plain list of aliases in index
	 * order; unbound states show as null.
	 */
	public void dump() {
		DebugLog.i("newbiedump", "---------");
		String tmp;
		for (int i = 0; i < entrys.size(); i++) {
			tmp = state2Alias.get(i) + "\n";
			for (String key : entrys.get(i).keySet()) {
				tmp += "\t" + "-(" + key + ")->"
						+ state2Alias.get(entrys.get(i).get(key)) + "\n";
			}
			tmp += "\n";
			DebugLog.i("newbiedump", tmp);
		}
		tmp = "";
		for (int i = 0; i < entrys.size(); i++) {
			tmp += "" + state2Alias.get(i) + "\n";
		}
		DebugLog.i("newbiedump", tmp);
	}

	public boolean inMissions() {
		return curStateIndex != 0;
	}

	public int getCurStateIndex() {
		return curStateIndex;
	}

	public String getCurStateString() {
		return state2Alias.get(curStateIndex);
	}

	/**
	 * Hides the layer and records the don't-show flag but leaves the automaton's state as it is.
	 */
	public void skipNewbie() {
		fnl.dismiss();
		CommonUtil.setDontShowNewbie();
	}

	public boolean isShowing() {
		return fnl.isShowing();
	}

}
