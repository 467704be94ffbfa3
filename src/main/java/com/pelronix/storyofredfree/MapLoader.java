/*
 * Turns a map asset into game data: loadMap parses the XML with a SAX reader into a TileMap, and
 * renderMap draws a range of its layers onto one bitmap while collecting level data into static
 * fields. Rendering copies the tile ids of a layer named solids into two grids and sorts those of
 * a layer named collectables into item lists. It then hands the solids grid to ShapeExtractor,
 * whose merged rectangles become the blocks, pits, bridges, ramps and spikes lists. The static
 * getters return only what the latest successful renderMap stored, and null before one has run.
 */
package com.pelronix.storyofredfree;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MapLoader {

    /**
     * Solid-layer tile ids by [row][col]; ShapeExtractor zeroes each cell it merges into a shape,
     * so after renderMap this grid no longer holds the ids.
     */
    static int solids[][];
    /**
     * Second copy of the solid-layer ids, left untouched by shape extraction so getTileIds still
     * returns the full grid.
     */
    static int tileIds[][];
    /**
     * Map margins from the TileMap in the order left, top, right, bottom.
     */
    static int tileBounds[];
    static ArrayList gems;
    static ArrayList blocks;
    static ArrayList pits;
    static ArrayList bridges;
    static ArrayList ramps;
    static ArrayList spikes;
    static ArrayList items;
    static ArrayList coins;
    static ArrayList keys;
    static ArrayList potions;
    static ArrayList scrolls;
    static ArrayList tokens;
    static ArrayList orbs;
    static ArrayList relics;


    // render a map to a bitmap
    public static Bitmap renderMap(TileMap tileMap, Context context,  int firstLayerIndex, int lastLayerIndexPlusOne){
        // IOException can only come from opening or closing a tileset asset, which happens before
        // any static field is reset, so on failure it is logged, null is returned and the earlier
        // results stay in place.
        try {
            //we operate on cells to draw bitmap
            //asset manager is used to retrieve bitmaps from base package
            AssetManager assets = context.getAssets();

            //here we create a bitmap with size as indicated in tmx map
            Bitmap tmx = Bitmap.createBitmap(tileMap.mapWidth * tileMap.tileWidth, tileMap.mapHeight * tileMap.tileHeight, Bitmap.Config.RGB_565);

            // we create bitmap for each tileSet
            Bitmap tileSets[] = new Bitmap[tileMap.tilesets.size()];
            // Each tileset image is decoded once, indexed like tileMap.tilesets, so the index from
            // tilesetIndexOf picks the source bitmap directly.
            for(int i=0;i<tileSets.length;i++) {
                InputStream tileSetStream = assets.open(((Tileset) tileMap.tilesets.get(i)).imageSource);
                tileSets[i] = BitmapFactory.decodeStream(tileSetStream);
                tileSetStream.close();
            }

            // create a canvas to draw tmx bitmap
            Canvas canvas = new Canvas(tmx);

            //to be used to set cell transparency based on layer opacity
            Paint alphaPaint = new Paint();

            ///Create a temp ArrayList to hold block positions
            gems = new ArrayList();
            blocks = new ArrayList();
            bridges = new ArrayList();
            pits = new ArrayList();
            spikes = new ArrayList();
            ramps = new ArrayList();

            items = new ArrayList();
            coins = new ArrayList();
            keys = new ArrayList();
            potions = new ArrayList();
            scrolls = new ArrayList();
            tokens = new ArrayList();
            orbs = new ArrayList();
            relics = new ArrayList();

            // Reused for every tile instead of allocating per cell; all four edges are overwritten
            // before each draw.
            Rect src = new Rect(0, 0, 0, 0);
            Rect dest = new Rect(0, 0, 0, 0);

            //iterate over the layers
            solids = new int[((MapLayer) tileMap.layers.get(firstLayerIndex)).height][((MapLayer) tileMap.layers.get(firstLayerIndex)).width];
            // Both grids are sized from the first layer in range, so the solids layer must be no
            // larger than it; cells that receive no tile stay 0, which ShapeExtractor treats as
            // empty.
            tileIds = new int[((MapLayer) tileMap.layers.get(firstLayerIndex)).height][((MapLayer) tileMap.layers.get(firstLayerIndex)).width];
            tileBounds = new int[4];
            tileBounds[0] = tileMap.marginLeft;
            tileBounds[1] = tileMap.marginTop;
            tileBounds[2] = tileMap.marginRight;
            tileBounds[3] = tileMap.marginBottom;
            // Layers are drawn in index order, so later layers paint over earlier ones; the upper
            // bound is exclusive.
            for(int iLayer = firstLayerIndex; iLayer< lastLayerIndexPlusOne; iLayer++){
                //set the alpha according to the layer opacity
                int layerAlpha = (int) (255D * ((MapLayer)tileMap.layers.get(iLayer)).opacity);
                // Opacity 1.0 gives 255 and 0.5 gives 127 after truncation; the RGB_565 bitmap has
                // no alpha channel, so a partly transparent tile only blends over what earlier
                // layers drew.
                alphaPaint.setAlpha(layerAlpha);
                //iterate over the tiles in the layer
                for(int row=0; row<((MapLayer) tileMap.layers.get(iLayer)).height; row++){
                    for(int col=0; col<((MapLayer) tileMap.layers.get(iLayer)).width; col++){
                        // getTile masks off the top two bits, so the id fits in an int for the
                        // casts below.
                        long tileId = tileMap.getTile(col, row, iLayer);
                        Long localTileId = tileMap.toLocalId(tileId);
                        Integer tilesetIndex = tileMap.tilesetIndexOf(tileId);
                        // Null means the id is below every tileset's firstGid, for example an
                        // empty cell 0 when the lowest firstGid is 1; such cells are neither drawn
                        // nor recorded.
                        if (localTileId != null) {
                            // Tiles sit row by row in the tileset image, imageWidth / tileWidth
                            // per row; with imageWidth 256 and tileWidth 32 there are 8 per row,
                            // so local id 19 is at row 2, column 3, giving src.top = 2 *
                            // tileHeight and src.left = 96.
                            src.top = localTileId.intValue() / (((Tileset)tileMap.tilesets.get(tilesetIndex)).imageWidth / tileMap.tileWidth) * tileMap.tileHeight;
                            src.left = localTileId.intValue() % (((Tileset)tileMap.tilesets.get(tilesetIndex)).imageWidth / tileMap.tileWidth) * tileMap.tileWidth;
                            src.bottom = src.top + tileMap.tileHeight;
                            src.right = src.left + tileMap.tileWidth;

                            dest.top = row * tileMap.tileHeight;
                            dest.left = col * tileMap.tileWidth;
                            dest.bottom = dest.top + tileMap.tileHeight;
                            dest.right = dest.left + tileMap.tileWidth;

                            // Only drawing depends on visibility; a hidden solids or collectables
                            // layer still fills the grids and lists below.
                            if(((MapLayer) tileMap.layers.get(iLayer)).visible == 1)
                                canvas.drawBitmap(tileSets[tilesetIndex], src, dest, alphaPaint);
                            // Names are matched ignoring case; a later layer with the same name
                            // overwrites the grids cell by cell.
                            if(((MapLayer) tileMap.layers.get(iLayer)).layerName.equalsIgnoreCase("solids")) {
                                solids[row][col] = (int)tileId;
                                tileIds[row][col] = (int)tileId;
                            }

                            if(((MapLayer) tileMap.layers.get(iLayer)).layerName.equalsIgnoreCase("collectables")) {
                                TileMarker itemMarker = new TileMarker(row, col, (int)tileId);
                                // Ids 167 to 176 all go to relics, the other listed ids each have
                                // their own list, and any other id falls into items.
                                switch ((int)tileId) {
                                    case 150:
                                        coins.add(itemMarker);
                                        break;
                                    case 151:
                                        tokens.add(itemMarker);
                                        break;
                                    case 152:
                                        orbs.add(itemMarker);
                                        break;
                                    case 154:
                                        keys.add(itemMarker);
                                        break;
                                    case 158:
                                        potions.add(itemMarker);
                                        break;
                                    case 162:
                                        scrolls.add(itemMarker);
                                        break;
                                    case 166:
                                        gems.add(itemMarker);
                                        break;
                                    case 167:
                                        relics.add(itemMarker);
                                        break;
                                    case 168:
                                        relics.add(itemMarker);
                                        break;
                                    case 169:
                                        relics.add(itemMarker);
                                        break;
                                    case 170:
                                        relics.add(itemMarker);
                                        break;
                                    case 171:
                                        relics.add(itemMarker);
                                        break;
                                    case 172:
                                        relics.add(itemMarker);
                                        break;
                                    case 173:
                                        relics.add(itemMarker);
                                        break;
                                    case 174:
                                        relics.add(itemMarker);
                                        break;
                                    case 175:
                                        relics.add(itemMarker);
                                        break;
                                    case 176:
                                        relics.add(itemMarker);
                                        break;
                                    default:
                                        items.add(itemMarker);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // Runs once all layers are read so the solids grid is complete; width is passed before
            // height, both from the first layer to match the grid size.
            ShapeExtractor shapeExtractor = new ShapeExtractor(solids, ((MapLayer) tileMap.layers.get(firstLayerIndex)).width, ((MapLayer) tileMap.layers.get(firstLayerIndex)).height);
            // This zeroes cells of solids as it merges them, which is why tileIds is kept as a
            // separate copy.
            shapeExtractor.extractShapes();

            // These replace the empty lists made above with the static lists ShapeExtractor
            // filled; a later ShapeExtractor swaps in new lists rather than clearing these, so the
            // ones kept here stay unchanged.
            blocks = shapeExtractor.getBlocks();
            bridges = shapeExtractor.getBridges();
            pits = shapeExtractor.getPits();
            spikes = shapeExtractor.getSpikes();
            ramps = shapeExtractor.getRamps();

            return tmx;
        }catch (IOException io){
            Log.d("IOException", io.toString());
            return null;
        }
    }

    //load a tilemap
    public static TileMap loadMap(String fileName, Context context){
        // Stays null if the parser cannot be created, the asset cannot be read or the XML is
        // malformed; each case is logged.
        TileMap retVal = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            TileMapParser parser = new TileMapParser();
            xr.setContentHandler(parser);
            AssetManager assets = context.getAssets();
            InputStream mapStream = assets.open(fileName);
            try {
                xr.parse(new InputSource(mapStream));
            } finally {
                mapStream.close();
            }
            retVal = parser.getTileMap();
        } catch (ParserConfigurationException pce) {
            Log.e("SAX XML", "sax parse error", pce);
        } catch (SAXException se) {
            Log.e("SAX XML", "sax error", se);
        } catch (IOException ioe) {
            Log.e("SAX XML", "sax parse io error", ioe);
        }
        return retVal;
    }

    public static int[][] getTileIds() {
        return tileIds;
    }

    public static int[] getTileBounds() {
        return tileBounds;
    }

    public static ArrayList getGems() {
        return gems;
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

    public static ArrayList getItems() {
        return items;
    }

    public static ArrayList getCoins() {
        return coins;
    }

    public static ArrayList getKeys() {
        return keys;
    }

    public static ArrayList getPotions() {
        return potions;
    }

    public static ArrayList getScrolls() {
        return scrolls;
    }

    public static ArrayList getTokens() {
        return tokens;
    }

    public static ArrayList getOrbs() {
        return orbs;
    }

    public static ArrayList getRelics() {
        return relics;
    }

}
