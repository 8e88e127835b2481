/*
 * Stand-in for the device's full-screen canvas of the Nokia UI API, which no registry serves.
 * It is a plain MIDP Canvas switched to full-screen mode, so the soft keys reach keyPressed as
 * key codes -6 and -7. Only what GameCanvas uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
