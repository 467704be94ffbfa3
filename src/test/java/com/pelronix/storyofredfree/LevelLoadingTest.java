/*
 * Loads level 3 into an activity and checks each marker list, the item and element counts, the
 * tile grid, the map size and pixels of the rendered map. A second test runs ShapeExtractor on a
 * small grid to show how rectangles are merged.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelLoadingTest {

    private static String describe(ArrayList<TileMarker> list) {
        StringBuilder s = new StringBuilder();
        for (TileMarker t : list) {
            s.append(String.format("[%s,%s %sx%s %d]", t.getX(), t.getY(), t.getWidth(), t.getHeight(), t.getType()));
        }
        return s.toString();
    }

    @Test
    public void loadLevelFillsListsCountsAndMap() {
        // setup already loads level 1 in onCreate; level 3 is then loaded over it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.setLevel(3);
        a.loadLevel();
        // ShapeExtractor's rectangles: centre column, centre row, width, height in tiles.
        assertEquals("[0.5,14.0 2.0x3.0 0][39.5,14.0 60.0x3.0 0][5.5,15.0 8.0x1.0 0]", describe(a.groundBoxMarkers));
        assertEquals("[11.0,12.0 1.0x1.0 0]", describe(a.slopeAMarkers));
        assertEquals("[15.0,4.0 1.0x1.0 0]", describe(a.slopeCMarkers));
        assertEquals("[13.0,4.0 1.0x1.0 0]", describe(a.slopeBMarkers));
        assertEquals("[13.0,12.0 1.0x1.0 0]", describe(a.slopeDMarkers));
        // MapLoader sorts the collectables by tile id, row by row.
        assertEquals("[56.0,11.0 1.0x1.0 150][60.0,11.0 1.0x1.0 150]", describe(a.cogMarkers));
        assertEquals("[66.0,12.0 1.0x1.0 151]", describe(a.exitDoorMarkers));
        assertEquals("[52.0,10.0 1.0x1.0 166]", describe(a.heroMarkers));
        assertEquals("[34.0,5.0 1.0x1.0 152]", describe(a.airMarkers));
        assertEquals("[45.0,6.0 1.0x1.0 154]", describe(a.earthMarkers));
        assertEquals("[32.0,8.0 1.0x1.0 158]", describe(a.fireMarkers));
        assertEquals("[9.0,8.0 1.0x1.0 162]", describe(a.waterMarkers));
        assertEquals(10, a.hazardMarkers.size());
        assertEquals(8, a.seaMarkers.size());
        // Equals the two cog markers above.
        assertEquals(2, MainActivity.totalItemCount);
        // The grid is indexed row first: row 13, column 0 holds tile 77.
        assertEquals(77, a.tileGrid[13][0]);
        assertEquals(0, a.tileGrid[14][2]);
        // TileMap's id lookups pick each tile's picture: sky, ground, and the slope's two halves.
        assertColour(166, 222, 215, a.mapBitmap.getPixel(5, 5));
        // Tiles are 32 pixels, so (5, 13 * 32 + 5) lies inside row 13, column 0.
        assertColour(120, 85, 50, a.mapBitmap.getPixel(5, 13 * 32 + 5));
        // Tile column 11, row 12 is split: its lower left corner is ground and its upper right is
        // sky.
        assertColour(120, 85, 50, a.mapBitmap.getPixel(11 * 32 + 2, 12 * 32 + 29));
        assertColour(166, 222, 215, a.mapBitmap.getPixel(11 * 32 + 29, 12 * 32 + 2));
        assertArrayEquals(new int[] {4, 3, 3, 3}, a.mapSize);
        // 16 rows of 32-pixel tiles.
        assertEquals(16 * 32, a.mapHeight);
    }

    @Test
    public void aRectangleGrowsDownOnlyOverRowsThatMatchAcrossItsWidth() {
        // Three rows of box tiles over a row where only the right column is box and the left slope.
        int[][] grid = {{77, 77}, {77, 77}, {77, 77}, {75, 77}};
        // Rows 0 to 2 merge into one 2 by 3 block centred at (0.5, 1.0). Row 3 leaves column 1 as
        // a 1 by 1 block and puts the 75 in column 0 among the pits.
        new ShapeExtractor(grid, 2, 4).extractShapes();
        assertEquals("[0.5,1.0 2.0x3.0 0][1.0,3.0 1.0x1.0 0]", describe(ShapeExtractor.getBlocks()));
        assertEquals("[0.0,3.0 1.0x1.0 0]", describe(ShapeExtractor.getPits()));
    }

    private static void assertColour(int r, int g, int b, int pixel) {
        // The map is RGB 565, so each channel keeps its top 5 or 6 bits.
        assertEquals(r, Color.red(pixel), 8);
        // Each channel may differ by up to 8 from the expected value.
        assertEquals(g, Color.green(pixel), 8);
        assertEquals(b, Color.blue(pixel), 8);
    }
}
