/*
 * Writes a properties.clk that sizes, places and colours the face, starts the clock on it and
 * checks the centre fields and the drawn hands against the current time.
 */
package main;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClockTest {
    private static final int HAND = 0x0000ff;

    private static final int OUTLINE = 0x00ff00;

    @Test
    public void drawsTheCurrentTimeInTheColoursAndPlaceOfPropertiesClk() throws Exception {
        File folder = Emulator.folder();
        // A 100 px face, 4 px from the left and 8 px above the bottom
        Emulator.properties(folder, HAND, OUTLINE, new int[] {1, 100}, new int[] {1, 4}, new int[] {2, 8});
        Emulator.start(folder.getPath());
        Emulator.waitFor("the clock", () -> Emulator.intField("state") == 1);

        // Width mode 1 gives 100 px and x mode 1 sits the face 4 px in, so the centre is 4 + 50 =
        // 54.
        assertEquals(54, Emulator.intField("centerX"));
        // Y mode 2 counts up from the 160 px bottom: top 160 - 8 - 100 = 52, centre 52 + 50 = 102.
        assertEquals(102, Emulator.intField("centerY"));
        Emulator.waitFor("the hands of the current time on the screen", () -> {
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.MINUTE);
            // Hour ticks share the 60-tick scale: at 3:30 this is 3 * 5 + 30 / 12 = 17.
            int hour = now.get(Calendar.HOUR) * 5 + minute / 12;
            int[] screen = Emulator.screen();
            boolean handColour = false;
            for (int i = 0; i < screen.length; i++) {
                int x = i % 128;
                int y = i / 128;
                // Any non-white pixel outside x 4..103, y 52..151 fails this poll.
                if (screen[i] != 0xffffff && (x < 4 || x >= 104 || y < 52 || y >= 152))
                    return false;
                handColour |= screen[i] == HAND;
            }
            return handColour && tip(screen, "hourTick", hour) == OUTLINE
                    && tip(screen, "minuteTick", minute) == OUTLINE;
        });
    }

    /** The screen's pixel at the tick that a hand points to. */
    private static int tip(int[] screen, String ticks, int index) {
        int x = ((int[]) Emulator.field(ticks + "X"))[index];
        int y = ((int[]) Emulator.field(ticks + "Y"))[index];
        return screen[y * 128 + x];
    }
}
