/*
 * Pauses the running clock through the emulator's MIDlet access, checks that frameCounter stays
 * put, then resumes and checks that ticks advance on the same canvas object.
 */
package main;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PauseTest {
    @Test
    public void pauseStopsTheTicksAndStartAppResumesTheSameCanvas() throws Exception {
        Emulator.start();
        Object canvas = Emulator.canvas();
        MIDletAccess access = MIDletBridge.getMIDletAccess();

        access.pauseApp();
        Thread.sleep(120); // lets a tick already under way finish
        int frame = Emulator.intField("frameCounter");
        Thread.sleep(600); // ten ticks of the timer
        // With any tick under way allowed to finish first, a change here could only come from a
        // tick that ran while paused.
        assertEquals(frame, Emulator.intField("frameCounter"));

        access.startApp();
        Emulator.waitFor("the ticks' work again", () -> Emulator.intField("frameCounter") != frame);
        assertSame(canvas, Emulator.canvas());
    }
}
