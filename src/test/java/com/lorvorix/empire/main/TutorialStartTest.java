package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.tools.BattleResultDialog;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.GirlAndText2;
import com.lorvorix.empire.common.view.GirlAndTextBase;
import com.lorvorix.empire.common.view.NewbieSkipLayer;
import com.lorvorix.empire.common.view.RectAndFinger2;
import com.lorvorix.empire.common.view.WindowsView;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial of a new player (no start option): the opening story (NewbieCG) plays, the main
 *  city is reached and the tutorial's first stage starts; the player follows it, tapping what the
 *  finger points at, to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width, so a cut button shows
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialStartTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void newPlayerFollowsTheTutorialToItsEnd() throws Exception {
		game.enterAsNewPlayer();
		assertTrue(Newbie.getInstance().isNewbie());
		assertTrue("opening story played", AccountStorage.getInstance().getFlag("is_user_first_login"));
		final NewbieAutomata nba = NewbieAutomata.getInstance();
		GameHarness.runUntil("first step shows", 10, () -> nba.isShowing());

		List<String> states = new ArrayList<String>();
		List<String> stages = new ArrayList<String>();
		for (int i = 0; i < 150 && (nba.inMissions() || nba.isShowing()); i++) {
			String state = nba.getCurStateString();
			if (states.isEmpty() || !state.equals(states.get(states.size() - 1))) {
				states.add(state);
			}
			String stage = state.substring(0, state.indexOf('_', 3));
			if (!stages.contains(stage)) {
				stages.add(stage);
			}
			step();
		}
		assertEquals("NB_CITYHALL_00_READ_INFO_0", states.get(0));
		assertEquals(Arrays.asList("NB_CITYHALL", "NB_CROPLAND", "NB_WAREHOUSE", "NB_BARRACK", "NB_TOWER"), stages);
		for (String stage : stages) {
			assertTrue(stage + " upgrades, trains or fights", states.contains(stage + (stage.equals("NB_TOWER") ? "_16_FIGHTING"
					: stage.equals("NB_BARRACK") ? "_12_0TRAINING" : "_11_UPGRADING")));
			assertTrue(stage + " reward", states.contains(stage + "_22_GETTING_REWARD"));
		}
		assertEquals("NB_TOWER_28_LOTTERY_FINISHED", states.get(states.size() - 1));
		assertFalse("tutorial over", nba.inMissions() || nba.isShowing());
		// the stand-in moved the city past the tutorial's tasks (to the task list, whose last listed task the
		// client keeps), and the barracks task gave the tower's two heroes
		int task = AppData.getInstance().getCityInfo().getCurrentTask();
		assertTrue("past the tutorial's tasks: " + task, task >= 1001 && task < 6000);
		assertFalse(Newbie.getInstance().isNewbie());
		assertEquals(2, AppData.getInstance().getHeroList().size());
		assertEquals("ABCD CABD", HeroJobsTest.grades(AppData.getInstance().getHeroList().get(0)) + " "
				+ HeroJobsTest.grades(AppData.getInstance().getHeroList().get(1)));
	}

	/** In the A/B group that offers it (newbie_skip_A), the skip button stops the tutorial. */
	@Test
	public void newPlayerSkipsTheTutorial() throws Exception {
		System.setProperty("gameserver.start", "tutorial_skip");
		game.enterAsNewPlayer();
		final NewbieAutomata nba = NewbieAutomata.getInstance();
		GameHarness.runUntil("first step shows", 10, () -> nba.isShowing());
		NewbieSkipLayer skip = ReflectionHelpers.getField(ReflectionHelpers.getField(nba, "fnl"), "skipBtnLayer");
		assertTrue(skip.isShown());
		long t = SystemClock.uptimeMillis();
		skip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		GameHarness.confirm();
		GameHarness.idle(300);
		assertFalse(nba.isShowing());
		assertFalse(skip.isShown());
		assertFalse(CommonUtil.isForceNewBie());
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
		Intent started = shadowOf(GameHarness.activity()).getNextStartedActivity();
		if (started != null) {
			// the tower's fight plays in a battle of its own: watch it to its result and close that
			final ActivityController<FightActivity> fight = Robolectric.buildActivity(FightActivity.class, started).setup();
			GameHarness.runUntil("battle result", 60, () -> ShadowDialog.getLatestDialog() instanceof BattleResultDialog
					&& ShadowDialog.getLatestDialog().isShowing()
					&& ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == fight.get());
			ShadowDialog.getLatestDialog().dismiss();
			GameHarness.idle(100);
			assertTrue(fight.get().isFinishing());
			fight.pause().stop().destroy();
		} else if (!nba.isShowing()) {
			// nothing shows: the game is at work (a lottery turning)
		} else if ((fingerType & 0xff) == 0) {
			// no finger: a step that tells something (tap the text, or its play button, to go on)
			// or waits for the game
			if (text.shouldShown() && (Integer) ReflectionHelpers.getField(text, "style_2") == GirlAndTextBase.Style.PLAYBTN) {
				TextView play = ReflectionHelpers.getField(text, "playBtn");
				assertTrue("play button's words fit it", Layout.getDesiredWidth(play.getText(), play.getPaint())
						<= play.getWidth() - play.getTotalPaddingLeft() - play.getTotalPaddingRight());
				tap(play);
			} else if (text.shouldShown()) {
				text.performClick();
				if (nba.getCurStateIndex() == before) {
					text.performClick();
				}
			}
		} else {
			// tap the middle of what the finger points at, or of its part on show
			View v = null;
			int[][] points = { { r.centerX(), r.centerY() }, { r.centerX(), r.top + r.height() / 4 },
					{ r.centerX(), r.bottom - r.height() / 4 }, { r.left + r.width() / 4, r.centerY() } };
			for (int i = 0; v == null && i < points.length; i++) {
				v = viewAt(points[i][0], points[i][1]);
			}
			assertTrue("nothing to tap in " + r + " at step " + nba.getCurStateString(), v != null);
			tap(v);
		}
		GameHarness.settle();
		for (int i = 0; i < 100 && nba.getCurStateIndex() == before; i++) {
			GameHarness.idle(1000);
		}
	}

	private static void tap(View v) {
		if (v instanceof SeekBar) {
			// the finger slides: drag the bar from its start to its middle
			long t = SystemClock.uptimeMillis();
			float y = v.getHeight() / 2f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getPaddingLeft(), y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
		} else if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		GameHarness.idle(300);
	}

	/** The view on screen at the point that takes a tap there, in the topmost window there (the
	 *  tutorial's own layers left out), or null. */
	private static View viewAt(int x, int y) {
		List<View> roots = ScreenText.windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			if (root instanceof WindowsView || root instanceof RectAndFinger2 || root instanceof GirlAndText2
					|| root.getClass() == View.class || !root.isShown() || !contains(root, x, y)) {
				continue;
			}
			return find(root, x, y);
		}
		return null;
	}

	private static boolean contains(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return x >= at[0] && y >= at[1] && x < at[0] + v.getWidth() && y < at[1] + v.getHeight();
	}

	private static View find(View v, int x, int y) {
		if (!v.isShown() || !contains(v, x, y)) {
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
		// as a touch goes: the innermost view there that takes the tap
		return v.isClickable() || v instanceof SeekBar || v.getParent() instanceof AdapterView ? v : null;
	}
}
