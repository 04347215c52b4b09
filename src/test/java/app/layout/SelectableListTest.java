/*
 * item builds ListItems that count onSelect calls in selections and listener calls in fired; list
 * fixes an 800x480 screen and lays the items out at 100,100. The tests feed pointer releases
 * (false) and presses (true) and check the selection and the counts.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.engine.Numbers;

import org.junit.Test;

import platforms.common.Style;

public class SelectableListTest {

	private int selections;
	private int fired;

	private ListItem item(String label) {
		ListItem item = new ListItem(label, Style.presets[0]) {
			@Override
			public void onSelect() {
				super.onSelect();
				SelectableListTest.this.selections++;
			}
		};
		item.setListener((which, event) -> SelectableListTest.this.fired++);
		return item;
	}

	/** Three 40-pixel items with 20 between on an 800x480 screen, laid out from x 100, y 100. */
	private SelectableList list(int alignment, ListItem... items) {
		Numbers.screenWidth = 800;
		Numbers.screenHeight = 480;
		SelectableList list = new SelectableList(100, 100, 300, 100, alignment, 1, 7, null, Style.presets[0]);
		for (ListItem item : items)
			list.addItem(item);
		list.initLayout();
		return list;
	}

	@Test
	public void theLayoutFitsTheItemsAndTwoGapsInWholeCells() {
		SelectableList list = list(SelectableList.HORIZONTALLY_SINGLE, item("a"), item("b"), item("c"));
		// Items and gaps take 3×40 + 2×20 = 160, and 40 more make 200; the asserted 208 and 304
		// are the next multiples of 16 above 200 and 300.
		assertEquals(160 + 40 + 8, list.getHeight());
		assertEquals(304, list.getWidth());
	}

	@Test
	public void aReleaseSelectsTheItemUnderItAndAPressFiresIt() {
		ListItem second = item("b");
		SelectableList list = list(SelectableList.HORIZONTALLY_SINGLE, item("a"), second, item("c"));
		// The items are centred: top = 100 + (208 - 160) / 2 = 124, so the second item spans 184
		// to 224 and y 194 hits it.
		int top = 100 + (208 - 160) / 2;
		list.pointer(150, top + 60 + 10, false);
		assertSame(second, list.getSelectedItem());
		list.pointer(150, top + 60 + 10, true);
		assertEquals(1, this.fired);
		// y 214 is still in the second item, so selecting it again leaves onSelect at one call.
		list.pointer(150, top + 60 + 30, false);
		assertEquals(1, this.selections);
		// y 101 is above the first item at 124, so the release clears the selection and a press
		// there fires nothing.
		list.pointer(150, 101, false);
		assertNull(list.getSelectedItem());
		list.pointer(150, 101, true);
		assertEquals(1, this.fired);
	}

	/**
	 * Top-aligned items start below the top band that paint clips, bottom-aligned ones end at the
	 * bottom, and an item is hit across the list's whole width.
	 */
	@Test
	public void itemsAreHitWhereTheyAreDrawn() {
		ListItem first = item("a");
		SelectableList top = list(SelectableList.HORIZONTALLY, first, item("b"), item("c"));
		// y 110 lies in the band above the first item, which starts at 120, and hits nothing; y
		// 130 is in the first item, and x 390 is still inside the 304-wide list.
		top.pointer(150, 100 + 10, false);
		assertNull(top.getSelectedItem());
		top.pointer(390, 100 + 20 + 10, false);
		assertSame(first, top.getSelectedItem());
		ListItem last = item("c");
		SelectableList bottom = list(SelectableList.VERTICALLY, item("a"), item("b"), last);
		bottom.pointer(150, 100 + bottom.getHeight() - 10, false);
		assertSame(last, bottom.getSelectedItem());
	}

	@Test
	public void clearItemsEmptiesTheListAndItsSelection() {
		ListItem first = item("a");
		SelectableList list = list(SelectableList.HORIZONTALLY_SINGLE, first);
		int middle = 100 + list.getHeight() / 2;
		list.pointer(150, middle, false);
		assertSame(first, list.getSelectedItem());
		list.clearItems();
		assertNull(list.getSelectedItem());
		list.addItem(item("b"));
		list.pointer(150, middle, false);
		assertEquals("b", list.getSelectedItem().label);
	}
}
