package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's UI API DirectGraphics, which no registry serves: only the members the game
 * calls. Manipulations are 0, ROTATE_90, 180 and 270 (counter-clockwise degrees), 8192 to flip
 * horizontally and 16384 to flip vertically.
 */
public interface DirectGraphics {

    /**
     * Only ROTATE_90 is named here; Nokia's interface also declares the other rotation and flip
     * constants and more methods.
     */
    int ROTATE_90 = 90;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
