package com.pelronix.storyofredfree;

/**
 * A place on the tile map in tile units: x is the column and y the row, both counted from the top
 * left. A collectable tile marks one cell and keeps its tile id as its type; a solid rectangle
 * keeps its centre and its size in tiles.
 */
class TileMarker {

    private float x;
    private float y;
    private float width;
    private float height;
    private int type;

    TileMarker(int row, int col, int tileId) {
        this.x = col;
        this.y = row;
        this.width = 1;
        this.height = 1;
        this.type = tileId;
    }

    TileMarker(float rowCentre, float colCentre, float width, float height) {
        this.x = colCentre;
        this.y = rowCentre;
        this.width = width;
        this.height = height;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }

    int getType() {
        return type;
    }
}
