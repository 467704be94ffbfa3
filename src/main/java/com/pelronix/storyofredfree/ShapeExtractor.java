/*
 * Merges runs of equal nonzero tile ids in a grid into rectangles and files each under a list
 * chosen by its id. extractShapes scans cells row by row; from each nonzero cell, traceRegion
 * grows the rectangle down and right together while both new edges match, then hands off to
 * traceVertical to keep adding columns or traceHorizontal to keep adding rows. The min and max
 * bounds fields carry the current rectangle through these recursive calls, and clearRegion zeroes
 * it in the caller's grid once recorded, so the scan skips those cells later.
 */
package com.pelronix.storyofredfree;

import java.util.ArrayList;

public class ShapeExtractor {

    /**
     * Shared by all instances; each construction replaces them, so the getters return only the
     * latest extraction.
     */
    static ArrayList shapes, blocks, pits, bridges, ramps, spikes;
    /**
     * Inclusive bounds of the rectangle being traced; extractShapes resets all four to the start
     * cell.
     */
    int minRow = 0;
    int minCol = 0;

    int maxRow = 0;
    int maxCol = 0;

    int rowCount = 0;
    int colCount = 0;

    int[][] grid;

    /**
     * Takes the column count before the row count; the grid is read and zeroed in place.
     */
    public ShapeExtractor(int[][] grid, int colCount, int rowCount) {
        this.grid = grid;
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.minRow = 0;
        this.minCol = 0;

        this.maxRow = 0;
        this.maxCol = 0;
        shapes = new ArrayList();
        blocks = new ArrayList();
        bridges = new ArrayList();
        pits = new ArrayList();
        spikes = new ArrayList();
        ramps = new ArrayList();
    }

    /**
     * Expects a non-empty ascending array; here it always gets {min, max}, so it returns their
     * midpoint, e.g. columns 2 and 5 give 3.5.
     */
    public static double median(double[] m) {
        int middle = m.length/2;
        if (m.length%2 == 1) {
            return m[middle];
        } else {
            return (m[middle-1] + m[middle]) / 2.0;
        }
    }

    public static ArrayList getBlocks() {
        return blocks;
    }

    public static ArrayList getPits() {
        return pits;
    }

    public static ArrayList getBridges() {
        return bridges;
    }

    public static ArrayList getRamps() {
        return ramps;
    }

    public static ArrayList getSpikes() {
        return spikes;
    }

    /**
     * Cells already merged are zero when the scan reaches them, so each cell joins at most one
     * rectangle.
     */
    public void extractShapes() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                minRow = row;
                minCol = col;
                maxRow = row;
                maxCol = col;
                traceRegion(minRow, minCol, getCell(row,col));
            }
        }
    }

    public void clearRegion(int endRow, int endCol) {
        for (int row = minRow; row <= endRow; row++) {
            for (int col = minCol; col <= endCol; col++) {
                grid[row][col] = 0;
            }
        }
    }

    /**
     * Returns false past the last row or column, which is what stops growth at the grid edge.
     */
    public boolean isColumnUniform(int endRow, int col, int val) {
        if (endRow >= rowCount || col >= colCount) return false;
        for (int row = minRow; row <= endRow; row++) {
            if (grid[row][col] != val) {
                return false;
            }
        }
        return true;
    }

    public int getCell(int row, int col) {
        return grid[row][col];
    }

    public boolean isRowUniform(int row, int endCol, int val) {
        if (row >= rowCount || endCol >= colCount) return false;
        for (int col = minCol; col <= endCol; col++) {
            if (grid[row][col] != val) {
                return false;
            }
        }
        return true;
    }

    public boolean isCell(int row, int col, int val) {
        if (row >= rowCount || col >= colCount) return false;
        if (grid[row][col] == val){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests the column right of maxCol over minRow..maxRow and recurses once per added column, so
     * stack depth grows with the rectangle's width.
     */
    public void traceVertical(int row, int col, int val) {
        if (isColumnUniform(row, col + 1, val)) {
            maxCol++;
            traceVertical(maxRow, maxCol, val);
        } else {
            // Sizes count cells inclusively: rows 1 to 2 and columns 2 to 5 give height 2 and
            // width 4, centred at row 1.5, column 3.5.
            float blockHeight = maxRow - minRow + 1;
            float blockWidth = maxCol - minCol + 1;
            float posX = (float) median(new double[]{minCol, maxCol});
            float posY = (float) median(new double[]{minRow, maxRow});
            TileMarker block = new TileMarker(posY, posX, blockWidth, blockHeight);
            // Ids outside 75 to 79 build a marker that no list keeps, yet their cells are still
            // cleared.
            if (val == 77) blocks.add(block);
            else if (val == 75) pits.add(block);
            else if (val == 76) bridges.add(block);
            else if (val == 78) ramps.add(block);
            else if (val == 79) spikes.add(block);
            clearRegion(maxRow, maxCol);
        }
    }

    /**
     * Grows down one row at a time while the next row matches from minCol to maxCol.
     */
    public void traceHorizontal(int row, int col, int val) {
        if (isRowUniform(row + 1, col, val)) {
            maxRow++;
            traceHorizontal(maxRow, maxCol, val);
        } else {
            float blockHeight = maxRow - minRow + 1;
            float blockWidth = maxCol - minCol + 1;
            float posX = (float) median(new double[]{minCol, maxCol});
            float posY = (float) median(new double[]{minRow, maxRow});
            TileMarker block = new TileMarker(posY, posX, blockWidth, blockHeight);
            if (val == 77) blocks.add(block);
            else if (val == 75) pits.add(block);
            else if (val == 76) bridges.add(block);
            else if (val == 78) ramps.add(block);
            else if (val == 79) spikes.add(block);
            clearRegion(maxRow, maxCol);
        }
    }

    public void traceRegion(int row, int col, int val) {
        if (grid[minRow][minCol] == 0) return;
        // Non-short-circuit & evaluates all three tests; together they require the new row below
        // and the new column to the right, corner included, to match before the square grows by
        // one.
        if ((isCell(row + 1, col+1, val)) & isColumnUniform(row+1, col+1, val) & isRowUniform(row+1, col+1, val)){
            maxCol++;
            maxRow++;
            traceRegion(maxRow, maxCol, val);
        } else if (isColumnUniform(row, col+1, val)) {
            maxCol++;
            traceVertical(maxRow, maxCol, val);
        } else if (isRowUniform(row+1, col, val)) {
            maxRow++;
            traceHorizontal(maxRow, maxCol, val);
        } else {
            float blockHeight = maxRow - minRow + 1;
            float blockWidth = maxCol - minCol + 1;
            float posX = (float) median(new double[]{minCol, maxCol});
            float posY = (float) median(new double[]{minRow, maxRow});
            TileMarker block = new TileMarker(posY, posX, blockWidth, blockHeight);
            if (val == 77) blocks.add(block);
            else if (val == 75) pits.add(block);
            else if (val == 76) bridges.add(block);
            else if (val == 78) ramps.add(block);
            else if (val == 79) spikes.add(block);
            clearRegion(maxRow, maxCol);
        }
    }
}
