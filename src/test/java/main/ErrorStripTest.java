/*
 * Gives the clock a blue logo and an empty mid.png so loading fails, then checks that a red
 * message appears in the top 12 rows while the logo stays visible, and that ticks go on with the
 * same canvas.
 */
package main;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ErrorStripTest {
    @Test
    public void aFaultInATickPaintsTheStripAndTheMidletRunsOn() throws Exception {
        File folder = Emulator.folder();
        Emulator.logo(folder, 0x0000ff);
        new File(folder, "mid.png").createNewFile(); // an empty hub image fails the load
        Emulator.start(folder.getPath());

        Emulator.waitFor("the red message at the top", () -> {
            int[] screen = Emulator.screen();
            for (int x = 0; x < 128 * 12; x++)
                if (screen[x] == 0xff0000)
                    return true;
            return false;
        });
        int[] screen = Emulator.screen();
        assertEquals(0xffffff, screen[0]);
        // Pixel (0, 80), mid-height on the left edge, still shows the logo's blue.
        assertEquals(0x0000ff, screen[128 * 80]);

        Object canvas = Emulator.canvas();
        int frame = Emulator.intField("frameCounter");
        Emulator.waitFor("more ticks", () -> Emulator.intField("frameCounter") != frame);
        assertSame(canvas, Emulator.canvas());
    }
}
