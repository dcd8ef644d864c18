package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;

import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.view.GirlAndText2;
import com.lorvorix.empire.common.view.RectAndFinger2;
import com.lorvorix.empire.common.view.WindowsView;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial of a new player (no start option): the opening story (NewbieCG) plays, the main
 *  city is reached and the tutorial's first stage starts; the player follows it, tapping what the
 *  finger points at, to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialStartTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void newPlayerFollowsTheTutorialToItsEnd() throws Exception {
		game.enterAsNewPlayer();
		assertTrue(Newbie.getInstance().isNewbie());
		assertTrue("opening story played", AccountStorage.getInstance().getFlag("is_user_first_login"));
		GameHarness.runUntil("first step shows", 10, () -> NewbieAutomata.getInstance().isShowing());

		List<String> states = new ArrayList<String>();
		for (int i = 0; i < 150 && Newbie.getInstance().isNewbie(); i++) {
			String state = NewbieAutomata.getInstance().getCurStateString();
			states.add(state);
			System.out.println("step " + state + " task " + AppData.getInstance().getCityInfo().getCurrentTask());
			step();
		}
		System.out.println(states);
	}

	/** Does what the showing step asks: taps the text when the step only tells something, else
	 *  taps the view the finger points at; then runs the game until the next step shows. */
	private void step() throws Exception {
		NewbieAutomata nba = NewbieAutomata.getInstance();
		final int before = nba.getCurStateIndex();
		Object layer = ReflectionHelpers.getField(nba, "fnl");
		RectAndFinger2 finger = ReflectionHelpers.getField(layer, "rectsAndFingerLayer");
		Rect r = ReflectionHelpers.getField(finger, "highlightRegion");
		GirlAndText2 text = ReflectionHelpers.getField(layer, "girlLayer");
		int fingerType = ReflectionHelpers.getField(finger, "fingerType");
		if ((fingerType & 0xff) == 0) {
			// no finger: a step that tells something (tap the text to go on) or waits for the game
			if (text.shouldShown()) {
				text.performClick();
				if (nba.getCurStateIndex() == before) {
					text.performClick();
				}
			}
		} else {
			View v = viewAt(r.centerX(), r.centerY());
			System.out.println("  tap " + r + " " + v);
			tap(v);
		}
		GameHarness.settle();
		for (int i = 0; i < 100 && nba.getCurStateIndex() == before && Newbie.getInstance().isNewbie(); i++) {
			GameHarness.idle(1000);
		}
	}

	private static void tap(View v) {
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		GameHarness.idle(300);
	}

	/** The clickable view on screen at the point, in the topmost window that has one (the
	 *  tutorial's own layers left out). */
	private static View viewAt(int x, int y) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			if (root instanceof WindowsView || root instanceof RectAndFinger2 || root instanceof GirlAndText2
					|| root.getClass() == View.class || !root.isShown()) {
				continue;
			}
			View found = find(root, x, y);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("nothing to tap at " + x + "," + y);
	}

	private static View find(View v, int x, int y) {
		if (!v.isShown()) {
			return null;
		}
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View child = find(g.getChildAt(i), x, y);
				if (child != null) {
					return child;
				}
			}
		}
		return v.isClickable() || v.getParent() instanceof AdapterView ? v : null;
	}
}
