package com.pelronix.storyofredfree;

import java.util.ArrayList;

public class TileMap {

    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    public String orientation;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public ArrayList tilesets = new ArrayList();
    public ArrayList objects = new ArrayList();
    public ArrayList layers = new ArrayList();


    /**
     * Data is indexed row first, so x picks the column. The mask keeps the low 30 bits, clearing
     * the top two bits of the stored id.
     */
    public long getTile(int x, int y, int layer) {
        return ((MapLayer)layers.get(layer)).data[y][x] & 0x3FFFFFFFL;
    }

    /**
     * Needs tilesets in ascending firstGid order. With firstGids 1 and 101, id 150 gives local id
     * 49 in tileset 1, and an id below the first firstGid gives null.
     */
    public Long toLocalId(long globalId) {

        // search the tilesets from the last one for the first whose firstGid is not above the id
        for (int i = tilesets.size() - 1; i >= 0; i--) {
            long firstGid = ((Tileset)tilesets.get(i)).firstGid;
            if (firstGid <= globalId) {
                return globalId - firstGid;
            }
        }
        return null;
    }

    public Integer tilesetIndexOf(long globalId) {

        // search the tilesets from the last one for the first whose firstGid is not above the id
        for (int i = tilesets.size() - 1; i >= 0; i--) {
            if (((Tileset)tilesets.get(i)).firstGid <= globalId) {
                return i;
            }
        }
        return null;
    }

}
