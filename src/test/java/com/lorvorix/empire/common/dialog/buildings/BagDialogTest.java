/*
 * Drives the bag dialog end to end through GameHarness. The menu bar's pack button opens the
 * dialog, a scripted "enop" reply fills its paged grid, and a scripted "egb" reply fills the
 * boosts tab's list. Cells and rows are read by asking the adapters for fresh views, so they need
 * not be laid out on screen. The order of steps matters: each reply is scripted only after the
 * dialog or tab that asks for it is open and settled.
 */
package com.lorvorix.empire.common.dialog.buildings;

import static com.lorvorix.empire.main.GameHarness.reply;
import static com.lorvorix.empire.main.GameHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.main.GameHarness;
import com.lorvorix.empire.main.ScreenText;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bag a player opens from the menu bar: its paged grid turning a page, and the boosts tab's
 * list (a CommonListAdapter), each showing what the server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BagDialogTest {

	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Builds a fresh cell view for the position from the grid's own adapter and returns its count
	 * text, so cells off screen can be read too. An empty string means the cell shows no item.
	 */
	private static String cellCount(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.bag_item_count)).getText().toString();
	}

	@Test
	public void bagTurnsToItsSecondPageAndBoostsListShowsTheServersRows() throws Exception {
		game.enterMainCity();
		View packButton = game.controller.get().findViewById(MenuBarView.ID_PACK);
		assertEquals(View.VISIBLE, packButton.getVisibility());
		packButton.performClick();
		// Waits up to 10 for the dialog to open. settle then lets its bag request go out before
		// the reply below is scripted.
		BagDialog dialog = GameHarness.waitForDialog(BagDialog.class, 10);
		settle();

		SFSArray pack = new SFSArray();
		// Gives 25 items with counts 1 to 25, so a cell's count text tells which item index it
		// shows. unlock_capacity 30 marks where locked cells begin.
		for (int i = 0; i < 25; i++) {
			SFSObject item = new SFSObject();
			item.putInt("index", i);
			item.putInt("id", 100 + i);
			item.putInt("count", i + 1);
			item.putInt("type", 13);
			item.putInt("uid", 1);
			pack.addSFSObject(item);
		}
		SFSObject bag = new SFSObject();
		bag.putSFSArray("pack", pack);
		bag.putInt("unlock_capacity", 30);
		reply("enop", bag);

		View root = dialog.getWindow().getDecorView();
		ViewPager pager = root.findViewById(R.id.lottery_bag_pager);
		// a tapped item's cell stands out from the others
		GridView first = (GridView) pager.getChildAt(0).findViewById(R.id.bag_grid_view);
		// Taps position 1 so that its cell is the chosen one. The backgrounds of cells 0 and 1 are
		// then compared by their rendered pixels.
		first.performItemClick(first.getAdapter().getView(1, null, first), 1, 1);
		assertFalse(Arrays.equals(ScreenText.art(first.getAdapter().getView(0, null, first).getBackground()),
				ScreenText.art(first.getAdapter().getView(1, null, first).getBackground())));
		LinearLayout dots = root.findViewById(R.id.bag_page_indicator);
		// Moves to page index 1 and idles 500 ms for the page change to finish. The indicator then
		// has an image only on the current page's dot.
		pager.setCurrentItem(1);
		GameHarness.idle(500);
		assertNull(((ImageView) dots.getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) dots.getChildAt(1)).getDrawable());
		// page two holds items 21 to 25, then free cells, then locked ones from cell 30 on
		GridView second = (GridView) pager.getChildAt(1).findViewById(R.id.bag_grid_view);
		// Counts 21 and 25 at positions 0 and 4 mean page two starts at item index 20, so a page
		// holds 20 cells. Position 5 is index 25, past the 25 items sent, so it shows an empty
		// count. Position 9 is cell 29, free with no icon. Position 10 is cell 30, the first at
		// unlock_capacity, and is locked with an icon.
		assertEquals("21", cellCount(second, 0));
		assertEquals("25", cellCount(second, 4));
		assertEquals("", cellCount(second, 5));
		View free = second.getAdapter().getView(9, null, second);
		assertNull(((ImageView) free.findViewById(R.id.bag_item_icon)).getDrawable());
		View locked = second.getAdapter().getView(10, null, second);
		assertNotNull(((ImageView) locked.findViewById(R.id.bag_item_icon)).getDrawable());

		String boosts = game.controller.get().getString(R.string.growup_buf_dlg_title);
		// Finds the boosts tab by its button label from the string resources, since the tab has no
		// id used here.
		ScreenText.find(root, Button.class, b -> boosts.equals(b.getText().toString())).performClick();
		settle();
		SFSArray buffs = new SFSArray();
		// Builds two boosts with inpack 3 and 4, so row 1 must show "4" as its own count and the
		// second description.
		for (int i = 0; i < 2; i++) {
			SFSObject buff = new SFSObject();
			buff.putInt("type", i + 1);
			buff.putInt("price", 10);
			buff.putDouble("discount", 0.0);
			buff.putInt("inpack", 3 + i);
			buff.putInt("left_time", 0);
			buff.putInt("cold_time", 0);
			buff.putUtfString("desc", i == 0 ? "Wood +25%" : "Stone +25%");
			buffs.addSFSObject(buff);
		}
		SFSObject gb = new SFSObject();
		gb.putSFSArray("c", buffs);
		reply("egb", gb);

		ListView list = ScreenText.find(root, ListView.class);
		// The list holds exactly the rows the server sent, one per boost.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Stone +25%", ((TextView) row.findViewById(R.id.buf_growup_desc)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.own_count)).getText().toString());
	}
}
