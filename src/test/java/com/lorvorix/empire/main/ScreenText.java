package com.lorvorix.empire.main;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** Finds what the screen shows across all its windows (activity, dialogs, pop-up layers). */
public final class ScreenText {

	private ScreenText() {
	}

	/** The root views of the showing windows, latest last. */
	public static List<View> windows() {
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		return new ArrayList<View>(views);
	}

	/** A shown TextView whose text is the given text, or null. */
	public static TextView find(String text) {
		for (View root : windows()) {
			TextView found = find(root, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view of the id in the latest window that has one, or null. */
	public static View findById(int id) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = roots.get(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the game until a window shows a view of the id. */
	public static View waitForId(int id, String what, long seconds) throws InterruptedException {
		View[] found = new View[1];
		GameHarness.runUntil(what, seconds, () -> (found[0] = findById(id)) != null && found[0].isShown());
		return found[0];
	}

	/** Runs the game until the screen shows the text. */
	public static TextView waitFor(String text, long seconds) throws InterruptedException {
		TextView[] found = new TextView[1];
		GameHarness.runUntil("screen shows \"" + text + "\"", seconds, () -> (found[0] = find(text)) != null);
		return found[0];
	}

	/** The first view of the type under root (depth first) that passes the test, or null. */
	public static <T extends View> T find(View root, Class<T> type, Predicate<? super T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view of the type under root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		return find(root, type, v -> true);
	}

	/** The first shown view of the type under root, or null. */
	public static <T extends View> T shown(View root, Class<T> type) {
		return find(root, type, View::isShown);
	}

	/** The showing view of that id in the dialog (flipped-away pages keep theirs). */
	public static View shown(Dialog dialog, int id) {
		return find(dialog.getWindow().getDecorView(), View.class, v -> v.getId() == id && v.isShown());
	}

	/** The first view of the type among the showing windows, or null. */
	public static <T extends View> T windowView(Class<T> type) {
		for (View root : windows()) {
			T found = find(root, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** All the text a view shows, its children's included. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Where the view lies on the screen. */
	public static Rect onScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** Fails unless the shown views of the ids under root each read on their own: laid out with a
	 *  size, and no two of them touching or overlapping (a few px apart side by side). */
	public static void assertApart(View root, int... ids) {
		List<Rect> seen = new ArrayList<Rect>();
		for (int id : ids) {
			View v = root.findViewById(id);
			assertTrue(name(v, id) + " shown with a size", v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
			Rect r = onScreen(v);
			for (Rect other : seen) {
				Rect wide = new Rect(other.left - 3, other.top, other.right + 3, other.bottom);
				assertTrue(name(v, id) + " runs into the view beside it", !Rect.intersects(wide, r));
			}
			seen.add(r);
		}
	}

	/** Fails when the two shown views overlap on the screen. */
	public static void assertClear(View text, View cover) {
		assertTrue(name(cover, cover.getId()) + " covers " + name(text, text.getId()),
				!(text.isShown() && cover.isShown() && Rect.intersects(onScreen(text), onScreen(cover))));
	}

	/** Fails unless the view lies wholly on the screen (within the root view's bounds). */
	public static void assertOnScreen(View root, View v) {
		Rect r = onScreen(v);
		assertTrue(name(v, v.getId()) + " off the screen at " + r, r.left >= 0 && r.top >= 0 && r.right <= root.getWidth()
				&& r.bottom <= root.getHeight());
	}

	/** Fails unless the one-line word of the view, as drawn, lies within the part of it the text is drawn in
	 *  (a pixel to spare for the letters' smoothed edge). */
	public static void assertWordWhole(TextView v) {
		Rect ink = new Rect();
		v.getPaint().getTextBounds(v.getText().toString(), 0, v.getText().length(), ink);
		assertTrue(name(v, v.getId()) + " cut", v.getLayout().getLineLeft(0) + ink.right < v.getLayout().getWidth());
	}

	/** The bytes of the image file the drawable was made from: two states' art compared. */
	public static byte[] art(Drawable d) throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(Shadows.shadowOf(d).getCreatedFromResId())) {
			return in.readAllBytes();
		}
	}

	private static String name(View v, int id) {
		if (v instanceof TextView) {
			return "\"" + ((TextView) v).getText() + "\"";
		}
		return v == null || (id >>> 24) != 0x7f ? String.valueOf(v) : v.getResources().getResourceEntryName(id);
	}
}
