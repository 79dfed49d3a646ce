/*
 * Starts the clock without extra resources and checks which keys end the MIDlet: key 1 leaves it
 * ticking in state 1, while the select key or key 5 return the emulator to its launcher and clear
 * the canvas's timer and app fields.
 */
package main;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ExitTest {
    @Test
    public void fireEndsTheMidletAndKeyOneDoesNot() {
        Object canvas = startClock();

        Emulator.press(Canvas.KEY_NUM1);
        int frame = Emulator.intField("frameCounter");
        // The + 50 and % 50 count ticks across a wrap of frameCounter to 0 after 49: from 48 to 1
        // gives (1 - 48 + 50) % 50 = 3.
        Emulator.waitFor("three ticks", () -> (Emulator.intField("frameCounter") - frame + 50) % 50 >= 3);
        assertSame(canvas, Emulator.canvas());
        assertEquals(1, Emulator.intField("state"));

        Emulator.press(-5); // the default device's select key
        assertEnded(canvas);
    }

    @Test
    public void keyFiveEndsTheMidlet() {
        Object canvas = startClock();
        Emulator.press(Canvas.KEY_NUM5);
        assertEnded(canvas);
    }

    private static Object startClock() {
        Emulator.start();
        Emulator.waitFor("the clock", () -> Emulator.intField("state") == 1);
        return Emulator.canvas();
    }

    /** notifyDestroyed hands the emulator back to its launcher, and the canvas is torn down. */
    private static void assertEnded(Object canvas) {
        Emulator.waitFor("the launcher", () -> Emulator.midlet().getClass().getName().endsWith(".Launcher"));
        assertNull(Emulator.get(canvas.getClass(), canvas, "timer"));
        assertNull(Emulator.get(canvas.getClass(), canvas, "app"));
    }
}
