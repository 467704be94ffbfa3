/*
 * Builds a TileMap from the SAX events of a TMX file. startElement opens the current tileset,
 * layer or data buffer, and characters gathers text only while a data element is open. endElement
 * turns the gathered text into the layer's tile array and clears whatever element has closed. The
 * three fields hold the element now open, so the handler expects the nesting map, tileset, image,
 * layer, properties, data.
 */
package com.pelronix.storyofredfree;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a TMX map: the map and tile sizes, each tileset with its image, and each layer with its
 * properties and its CSV tile data, row first. Properties inside a layer belong to that layer.
 */
class TileMapParser extends DefaultHandler {

    private final TileMap tileMap = new TileMap();
    /**
     * Non-null only between a tileset's start and end tags, so an image outside a tileset is
     * skipped.
     */
    private Tileset tileset;
    private MapLayer layer;
    /**
     * Non-null only inside a data element; characters uses this to ignore all other text.
     */
    private StringBuilder data;

    public TileMap getTileMap() {
        return tileMap;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A missing or non-numeric size attribute makes parseInt throw, which stops the parse.
        if (qName.equals("map")) {
            tileMap.mapWidth = Integer.parseInt(attributes.getValue("width"));
            tileMap.mapHeight = Integer.parseInt(attributes.getValue("height"));
            tileMap.tileWidth = Integer.parseInt(attributes.getValue("tilewidth"));
            tileMap.tileHeight = Integer.parseInt(attributes.getValue("tileheight"));
            tileMap.orientation = attributes.getValue("orientation");
        } else if (qName.equals("tileset")) {
            tileset = new Tileset();
            tileset.name = attributes.getValue("name");
            tileset.firstGid = Integer.parseInt(attributes.getValue("firstgid"));
            tileMap.tilesets.add(tileset);
        } else if (qName.equals("image") && tileset != null) {
            // Only the image of the tileset now open is recorded.
            tileset.imageSource = attributes.getValue("source");
            tileset.imageWidth = Integer.parseInt(attributes.getValue("width"));
        } else if (qName.equals("layer")) {
            layer = new MapLayer();
            layer.layerName = attributes.getValue("name");
            layer.width = Integer.parseInt(attributes.getValue("width"));
            layer.height = Integer.parseInt(attributes.getValue("height"));
            String opacity = attributes.getValue("opacity");
            // A layer with no opacity attribute is fully opaque, 1.0.
            layer.opacity = (opacity == null) ? 1.0 : Double.parseDouble(opacity);
            String visible = attributes.getValue("visible");
            // A layer with no visible attribute counts as visible, 1.
            layer.visible = (visible == null) ? 1 : Integer.parseInt(visible);
            layer.properties = new HashMap();
            tileMap.layers.add(layer);
        } else if (qName.equals("property") && layer != null) {
            // Properties outside a layer, such as map properties, are dropped; a repeated name
            // keeps its last value.
            layer.properties.put(attributes.getValue("name"), attributes.getValue("value"));
        } else if (qName.equals("data")) {
            data = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may hand one text run over in several chunks, so each is appended.
        if (data != null) data.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("tileset")) {
            tileset = null;
        } else if (qName.equals("data")) {
            // Trimming drops the newlines around the CSV, and the pattern also eats spaces around
            // each comma.
            String[] cells = data.toString().trim().split("\\s*,\\s*");
            layer.data = new long[layer.height][layer.width];
            // Cells fill row by row: with width 3, cell 4 goes to row 1, column 1. Fewer cells
            // than width times height makes cells[i] throw, and extra cells are ignored.
            for (int i = 0; i < layer.width * layer.height; i++) {
                layer.data[i / layer.width][i % layer.width] = Long.parseLong(cells[i]);
            }
            // Cleared so text after the data element is not gathered.
            data = null;
        } else if (qName.equals("layer")) {
            layer = null;
        }
    }
}
