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

	/** Three 40-pixel items with 20 between on an 800x480 screen, laid out from y 100. */
	private SelectableList list(ListItem... items) {
		Numbers.screenWidth = 800;
		Numbers.screenHeight = 480;
		SelectableList list = new SelectableList(100, 100, 300, 100, 2, 1, 7, null, Style.presets[0]);
		for (ListItem item : items)
			list.addItem(item);
		list.initLayout();
		return list;
	}

	@Test
	public void theLayoutFitsTheItemsAndTwoGapsInWholeCells() {
		SelectableList list = list(item("a"), item("b"), item("c"));
		assertEquals(160 + 40 + 8, list.getHeight());
		assertEquals(304, list.getWidth());
	}

	@Test
	public void aReleaseSelectsTheItemUnderItAndAPressFiresIt() {
		ListItem second = item("b");
		SelectableList list = list(item("a"), second, item("c"));
		int top = 100 + (208 - 160) / 2;
		list.pointer(150, top + 60 + 10, false);
		assertSame(second, list.getSelectedItem());
		list.pointer(150, top + 60 + 10, true);
		assertEquals(1, this.fired);
		list.pointer(150, top + 60 + 30, false);
		assertEquals(1, this.selections);
		list.pointer(150, 101, false);
		assertNull(list.getSelectedItem());
		list.pointer(150, 101, true);
		assertEquals(1, this.fired);
	}

	@Test
	public void clearItemsEmptiesTheListAndItsSelection() {
		ListItem first = item("a");
		SelectableList list = list(first);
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
