/*
 * Holds one map layer's tile grid, indexed data[row][col], plus size, opacity and visibility.
 */
package com.pelronix.storyofredfree;

import java.util.HashMap;

class MapLayer {
    public String layerName;
    public long[][] data;
    public int width;
    public int height;
    public double opacity;
    public int visible;
    HashMap properties;
}
