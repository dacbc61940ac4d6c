package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API FullCanvas, which no registry serves: a MIDP 2 Canvas that runs
 * full screen.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // Commands can still be added here, whereas Nokia's FullCanvas throws on addCommand.
        setFullScreenMode(true);
    }
}
