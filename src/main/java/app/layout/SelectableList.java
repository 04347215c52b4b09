/*
 * Lays out and draws a list of ListItem entries inside a Container, tracks which focusable entry
 * is selected, and frames the area with a tiled border. In HORIZONTALLY orientation every item is
 * stacked top to bottom and counted in contentSize. In any other orientation only the selected
 * item is drawn, hit-tested and measured. addItem, onStateChanged and clearItems keep contentSize
 * in step with the items, startPosition turns it into the first item's y, and paint and
 * onPointerEvent walk the same positions from there. initLayout must run once after the items are
 * in, because it alone fixes the height and the tile grid from contentSize.
 */
package app.layout;

import app.game.ViewContext;

import java.util.Enumeration;
import java.util.Vector;

import platforms.Android.Canvas;
import platforms.Android.GridPainter;
import platforms.common.ImageTable;
import platforms.common.Style;

public final class SelectableList extends app.layout.Container {

    /**
     * Shared by every instance: the image table entry whose dims give the tile size in initLayout
     * and whose tiles are drawn as the frame in paint.
     */
    public static int resourceId = 0;

    /**
     * These three values serve both as alignment, which chooses startPosition, and as orientation,
     * where HORIZONTALLY stacks all items and anything else shows only the selected one.
     */
    public static final int HORIZONTALLY = 1;
    public static final int HORIZONTALLY_SINGLE = 2;
    public static final int VERTICALLY = 3;

    /**
     * Built on the first laid-out paint with the grid size known then, and reused afterwards.
     */
    private GridPainter painter;

    /**
     * A third of Screen.getWidth(). It is the gap between stacked items, the strip clipped off the
     * top when painting, and half of the minimum padding in updateSize.
     */
    private final int margin;
    private final int doubleMargin;
    private int cellWidth;
    private int cellHeight;

    /**
     * Height of the content. In HORIZONTALLY orientation it is the sum of item measures plus one
     * margin between neighbours; otherwise it is the selected item's measure plus one margin, or 0
     * with no selection.
     */
    private int contentSize;
    private Vector items;
    /**
     * Count of focusable items added; getSelectedItem reports nothing while it is 0.
     */
    private int focusableCount;
    /**
     * -1 means no selection.
     */
    private int selectedIndex;
    /**
     * Set once by initLayout; paint draws the tiled frame only after that.
     */
    private boolean laidOut;
    private int rows;
    private int columns;
    private int alignment;
    private int orientation;

    public SelectableList(int posX, int posY, int width, int height,
            int alignment, int orientation, int border, ViewContext viewContext,
            Style style) {
        super(posX, posY, width, height, border, viewContext, style);
        this.margin = Screen.getWidth() / 3;
        this.doubleMargin = this.margin * 2;
        this.items = new Vector();
        this.selectedIndex = -1;
        this.laidOut = false;
        this.rows = 0;
        this.columns = 0;
        this.alignment = alignment;
        this.orientation = orientation;
        this.contentSize = 0;
    }

    /**
     * Vertical step from one item to the next: with margin 80 and an item measuring 30 it is 110,
     * whatever the alignment.
     */
    private int itemExtent(ListItem listItem) {
        switch (alignment) {
            case VERTICALLY: {
                return margin + listItem.measure(getWidth());
            }
            default: {
                return margin + listItem.measure(getWidth());
            }
        }
    }

    /**
     * Moves the selection, calling reset on the old item and onSelect on the new one. Passing the
     * current index does nothing, so onSelect is not repeated, and -1 just clears the selection.
     */
    private void setSelectedIndex(int index) {
        if (index == this.selectedIndex) {
            return;
        }
        if (getSelectedItem() != null) {
            getSelectedItem().reset();
        }
        this.selectedIndex = index;
        if (getSelectedItem() != null) {
            getSelectedItem().onSelect();
        }
    }

    private void updateSize() {
        // The height is the content plus two margins or one tile, whichever is larger: contentSize
        // 110, margin 80 and cellHeight 64 give 110 + 160 = 270.
        setHeight((this.contentSize + Math.max(this.margin * 2, this.cellHeight)));
    }

    /**
     * First item's y: one margin below the top for HORIZONTALLY, centred for HORIZONTALLY_SINGLE,
     * bottom-aligned for VERTICALLY. Any other alignment gives -1.
     */
    private int startPosition() {
        switch (alignment) {
            case HORIZONTALLY: {
                return getY() + this.margin;
            }
            case HORIZONTALLY_SINGLE: {
                return getY() + ((getHeight() - this.contentSize) / 2);
            }
            case VERTICALLY: {
                return (getY() + getHeight()) - this.contentSize;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Resets the counters and the selection but calls reset on no item. Height and tile grid keep
     * their values, since only initLayout sets those.
     */
    public final void clearItems() {
        this.items.removeAllElements();
        this.focusableCount = 0;
        this.contentSize = 0;
        this.selectedIndex = -1;
    }

    @Override
    protected final void onStateChanged(int flags) {
        ListItem selectedItem;
        // The mask is 4 | 32 | 256 = 292; other flags are ignored, as is any flag when nothing is
        // selected.
        if ((flags & (4 | 32 | 256)) != 0
                && (selectedItem = getSelectedItem()) != null) {
            // The selected item's old measure is taken out and its new one added after it handles
            // the flags, so contentSize follows a size change without remeasuring the other items.
            this.contentSize -= selectedItem.measure(getWidth());
            selectedItem.onStateChanged(flags);
            this.contentSize += selectedItem.measure(getWidth());
        }
    }

    @Override
    protected final void onPointerEvent(int x, int y, boolean pressed) {
        // A press only forwards to the selected item; the selection changes on release, and only
        // when the release falls inside the list's bounds.
        if (pressed) {
            if (getSelectedItem() != null) {
                getSelectedItem().press();
            }
        } else if (Container.contains(x, y, getX(), getY(), getWidth(),
                getHeight())) {
            int pos = startPosition();
            int width = getWidth();
            int height;
            int indexSelection = -1;
            if (orientation == HORIZONTALLY) {
                // Non-focusable items cannot be hit but still advance pos, so later hit boxes stay
                // where paint drew those items.
                for (int i = 0; i < this.items.size(); i++) {
                    ListItem item = (ListItem) this.items.elementAt(i);
                    // Hit boxes start at the list's x and span the item plus one margin.
                    height = this.margin + item.measure(width);
                    if (item.isFocusable()
                            && Container.contains(x, y, getX(), pos, width, height)) {
                        indexSelection = i;
                        break;
                    }
                    pos += itemExtent(item);
                }
            } else {
                // Outside HORIZONTALLY orientation only the drawn selected item can be hit, so a
                // release either keeps it or, on a miss, clears it.
                ListItem item = getSelectedItem();
                if (item != null && item.isFocusable() && Container.contains(x, y, getX(), pos, width, item.measure(width))) {
                   indexSelection = this.selectedIndex;
                }
            }
            // A release inside the bounds that hits no focusable item passes -1 and clears the
            // selection.
            setSelectedIndex(indexSelection);
        }
    }

    @Override
    public final void onTick(long elapsed) {
    }

    /**
     * Appends an item. In HORIZONTALLY_SINGLE orientation the first focusable item becomes
     * selected, and every other focusable item gets reset.
     */
    public final void addItem(ListItem listItem) {
        int height;
        this.items.addElement(listItem);
        if (listItem.isFocusable()) {
            this.focusableCount++;
            if (this.focusableCount != 1
                    || orientation != HORIZONTALLY_SINGLE) {
                listItem.reset();
            } else {
                setSelectedIndex(this.items.size() - 1);
            }
        }
        if (orientation == HORIZONTALLY) {
             // The margin goes only between items: measures 30 then 40 with margin 80 give
             // contentSize 30, then 30 + 80 + 40 = 150.
             height = this.contentSize != 0 ? this.contentSize + this.margin : this.contentSize;
            this.contentSize = height + listItem.measure(getWidth());
        } else {
            // Recomputed from the selected item alone, so items added while nothing is selected
            // leave it at 0.
            this.contentSize = getSelectedItem() != null ? getSelectedItem().measure(getWidth()) + this.margin : 0;
        }
    }

    @Override
    public final void paint(Canvas canvas) {
        if (this.laidOut) {
            if (this.painter == null) {
                this.painter = new GridPainter(resourceId, this.columns, this.rows);
            }
            // The frame uses the first entry of each of nine tile arrays: 0 to 3 are the
            // bottom-left, bottom-right, top-left and top-right corners, 4 and 5 the left and
            // right edges, 6 and 7 the top and bottom edges, and 8 the inside.
            int[][] intArr = ImageTable.getTiles(resourceId);
            this.painter.setOrigin(getX(), getY());
            for (int row = 0; row < this.rows; row++) {
                for (int col = 0; col < this.columns; col++) {
                    // Corners are tested before edges and bottom before top. With a single row,
                    // the corner columns get the bottom corner tiles and the middle columns get
                    // the top edge tile.
                    if (col == 0 && row == this.rows - 1) {
                        this.painter.setTile(col, row, intArr[0][0]);
                    } else if (col == this.columns - 1 && row == this.rows - 1) {
                        this.painter.setTile(col, row, intArr[1][0]);
                    } else if (col == 0 && row == 0) {
                        this.painter.setTile(col, row, intArr[2][0]);
                    } else if (col == this.columns - 1 && row == 0) {
                        this.painter.setTile(col, row, intArr[3][0]);
                    } else if (col == 0) {
                        this.painter.setTile(col, row, intArr[4][0]);
                    } else if (col == this.columns - 1) {
                        this.painter.setTile(col, row, intArr[5][0]);
                    } else if (row == 0) {
                        this.painter.setTile(col, row, intArr[6][0]);
                    } else if (row == this.rows - 1) {
                        this.painter.setTile(col, row, intArr[7][0]);
                    } else {
                        this.painter.setTile(col, row, intArr[8][0]);
                    }
                }
            }
            this.painter.paint();
        }
        super.paint(canvas);
        // The caller's clip is saved so it can be restored after the items are drawn under a
        // narrower clip.
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        // Items are clipped to the list's bounds minus a strip one margin high at the top.
        canvas.setClip(getX(), getY() + this.margin, getWidth(), getHeight() - this.margin);
        int pos = startPosition();
        if (orientation == HORIZONTALLY) {
            Enumeration items = this.items.elements();
            while (items.hasMoreElements()) {
                ListItem item = (ListItem) items.nextElement();
                item.paint(canvas, getX(), pos, getWidth());
                pos += itemExtent(item);
            }
        } else if (getSelectedItem() != null) {
            getSelectedItem().paint(canvas, getX(), pos, getWidth());
        }
        canvas.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final ListItem getSelectedItem() {
       // Null when no focusable item exists or the index is -1 or past the end, so callers get no
       // stale item after clearItems.
       return this.focusableCount > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()  ? (ListItem) this.items.elementAt(this.selectedIndex) : null;
    }

    /**
     * Runs only once; later calls, and items added afterwards, do not change the size.
     */
    public final void initLayout() {
        if (!this.laidOut) {
            this.laidOut = true;
            int[] dims = ImageTable.getDims(resourceId);
            this.cellWidth = dims[2];
            this.cellHeight = dims[3];
            updateSize();
            // Width and height are rounded up to whole tiles: a width of 250 with tiles 64 wide
            // gives (250 + 63) / 64 = 4 columns and a width of 256.
            this.columns = (getWidth() + this.cellWidth - 1) / this.cellWidth;
            this.rows = (getHeight() + this.cellHeight - 1) / this.cellHeight;
            setWidth(this.columns * this.cellWidth);
            setHeight(this.rows * this.cellHeight);
        }
    }
}
