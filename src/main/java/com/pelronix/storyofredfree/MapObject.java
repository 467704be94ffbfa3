package com.pelronix.storyofredfree;

/**
 * Plain data holder with no behaviour; all fields are package-private.
 */
class MapObject {

    String type;
    String title;
    int x;
    int y;
    int objectHeight;
    int objectWidth;
    String text;

}
