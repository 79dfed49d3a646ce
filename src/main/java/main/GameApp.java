/*
 * Ties the MIDlet lifecycle to a single ClockCanvas. The first start creates the canvas and makes
 * it current, later starts resume it, and pause and destroy are forwarded to it. exitApp lets the
 * canvas end the application by running the destroy path itself and then calling notifyDestroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameApp extends MIDlet {
    /**
     * Shared static reference, set in startApp and cleared on destroy and on exit.
     */
    public static ClockCanvas canvas = null;

    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);

        // No current displayable means this is the first start; later starts after a pause only
        // resume the existing canvas.
        if (display.getCurrent() == null) {
            loadAppProperties();

            canvas = new ClockCanvas(this);
            showDisplayable(canvas);
        } else
            canvas.resume();
    }

    protected void pauseApp() {
        // Stops the canvas drawing; its timer keeps firing, but run() returns early.
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional)
        throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);

        if (display != null)
            display.setCurrent(null);

        if (canvas != null)
            canvas.destroy();

        canvas = null;

        System.gc();
    }

    protected final void showDisplayable(Displayable nextDisplayable) {
        try {
            Display.getDisplay(this).setCurrent(nextDisplayable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void exitApp() {
        try {
            // Called directly because the platform does not call destroyApp when the MIDlet itself
            // calls notifyDestroyed.
            destroyApp(true);
            notifyDestroyed();

            canvas = null;
            System.gc();
            Thread.yield();
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // The "debug" and "sound" properties are read but not used
    protected final void loadAppProperties() {
        "true".equals(getAppProperty("debug"));

        "true".equals(getAppProperty("sound"));
    }
}
