package com.pelronix.storyofredfree;

import java.util.HashMap;

/*
 * Tileset data read from a tmx map
 */

class Tileset {

    public String name;
    /**
     * Global id of local tile 0; tiles per image row is imageWidth divided by tile width.
     */
    public int firstGid;
    public int tileCount;
    public int columns;
    public String imageSource;
    public int imageWidth;
    public int spacing;
    public HashMap properties;

}
