/*
 * Keeps a grid of tile indices and an origin, and draws the grid from a tile set image. It must
 * run while Canvas.current is set, as it is during the Display's draw.
 */
package platforms.Android;

import platforms.common.ImageTable;

/**
 * Paints a columns x rows grid of tiles from one tile set onto Canvas.current.
 */
public final class GridPainter {

    private final int resourceId;
    private final int columns;
    private final int rows;
    /**
     * Tile of each cell, row by row.
     */
    private final int[] tiles;
    private int originX;
    private int originY;

    public GridPainter(int resourceId, int columns, int rows) {
        this.resourceId = resourceId;
        this.columns = columns;
        this.rows = rows;
        // Every cell starts at tile 0 until setTile changes it.
        this.tiles = new int[columns * rows];
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public void setTile(int col, int row, int tile) {
        this.tiles[row * this.columns + col] = tile;
    }

    /**
     * Draws every cell at origin + (col * cellW, row * cellH). Tile t is the cell at
     * (t % perRow * cellW, t / perRow * cellH) of the tile set image. Nothing is drawn when the
     * tile set image is missing.
     */
    public void paint() {
        Image img = ImageTable.getTileImage(this.resourceId);
        if (img == null) {
            return;
        }
        int[] dims = ImageTable.getDims(this.resourceId);
        int cellW = dims[2];
        int cellH = dims[3];
        // Example: dims[0] 128 and cellW 32 give perRow 4, so tile 6 is read from (64, 32).
        int perRow = dims[0] / cellW;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                int t = this.tiles[row * this.columns + col];
                // Source and destination cells are the same size, so tiles are drawn unscaled.
                Canvas.current.drawRegion(img, t % perRow * cellW, t / perRow * cellH, cellW, cellH,
                        this.originX + col * cellW, this.originY + row * cellH);
            }
        }
    }
}
