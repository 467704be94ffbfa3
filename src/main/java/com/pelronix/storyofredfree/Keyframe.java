/*
 * Holds a frame index with an x and y position; the private fields have no setters, so values are
 * fixed at construction.
 */
package com.pelronix.storyofredfree;

public class Keyframe {

    private int frame;
    private float x;
    private float y;

    Keyframe(int frame, float x, float y) {
        this.frame = frame;
        this.x = x;
        this.y = y;
    }

    int getFrame() {
        return frame;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }

}
