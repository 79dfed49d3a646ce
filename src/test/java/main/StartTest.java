/*
 * Starts the clock with a blue logo and follows the start-up: the canvas becomes current and shows
 * the logo in state 0, then state 1 brings the white clock face.
 */
package main;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void showsTheLogoThenTheClock() throws Exception {
        File folder = Emulator.folder();
        Emulator.logo(folder, 0x0000ff);
        Emulator.start(folder.getPath());

        Emulator.waitFor("the canvas on the display",
                () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == Emulator.canvas());
        // Pixel (64, 80) is the screen's centre, 128 * 80 + 64 in the row-by-row array.
        Emulator.waitFor("the logo on the screen", () -> Emulator.screen()[128 * 80 + 64] == 0x0000ff);
        assertEquals(0, Emulator.intField("state"));

        // The clock face, a white placeholder, replaces the logo
        Emulator.waitFor("the clock", () -> Emulator.intField("state") == 1);
        Emulator.waitFor("the clock face on the screen", () -> Emulator.screen()[0] == 0xffffff);
    }
}
