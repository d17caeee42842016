/*
 * Starts the app: makes the main canvas the current display and runs its loop on a new thread.
 * When that loop ends it calls quit, which reports the MIDlet destroyed.
 */
package com.jalrero;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;

public class Main extends MIDlet {

    public Main() {

        MainCanvas canvas = new MainCanvas(this);

        Display.getDisplay(this).setCurrent(canvas);

        new Thread(canvas).start();
    }

    protected final void startApp() throws MIDletStateChangeException {
    }

    protected final void pauseApp() {

        notifyPaused();
    }

    protected final void destroyApp(boolean unconditional) {

        notifyDestroyed();
    }

    public final void quit() {

        destroyApp(true);
    }
}
