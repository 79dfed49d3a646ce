package main;

import java.io.DataOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

/**
 * The rules by which loadResources reads properties.clk, on the 128x160 layout. The file is
 * rewritten and read again by the paused clock.
 */
public class PropertiesTest {
    private static File folder;

    @BeforeClass
    public static void startClock() throws Exception {
        folder = Emulator.folder();
        Emulator.properties(folder).close();
        Emulator.start(folder.getPath());
        MIDletBridge.getMIDletAccess().pauseApp();
    }

    @Test
    public void sizeModeOneReadsTheWidthAndModesOneAndTwoPlaceIt() throws Exception {
        // 60 px, 10 px from the left, 20 px above the bottom
        Emulator.properties(folder, 0x123456, 0x654321, new int[] {1, 60}, new int[] {1, 10}, new int[] {2, 20});
        assertLayout(60, 10, 80);
        assertEquals(0x123456, Emulator.intField("handColor"));
        assertEquals(0x654321, Emulator.intField("outlineColor"));

        // The smaller side, 8 px from the right, 5 px from the top
        Emulator.properties(folder, 0, 0, new int[] {0}, new int[] {2, 8}, new int[] {1, 5});
        assertLayout(128, -8, 5);
    }

    @Test
    public void anyOtherModeCentres() throws Exception {
        Emulator.properties(folder, 0, 0, new int[] {1, 60}, new int[] {7}, new int[] {0});
        assertLayout(60, 34, 50);
    }

    @Test
    public void aFileThatEndsEarlyKeepsWhatItReadAndCentresTheRest() throws Exception {
        Emulator.properties(folder, 0, 0, new int[] {1, 60});
        assertLayout(60, 34, 50);

        try (DataOutputStream out = Emulator.properties(folder)) {
            out.writeInt(0x123456);
        }
        assertLayout(128, 0, 16);
        assertEquals(0x123456, Emulator.intField("handColor"));
    }

    /** Reads the file again and checks the face's size and place, and the centre drawn from them. */
    private static void assertLayout(int size, int x, int y) {
        Emulator.call(Emulator.canvas(), "loadResources");
        assertEquals(size, Emulator.intField("faceWidth"));
        assertEquals(x, Emulator.intField("originX"));
        assertEquals(y, Emulator.intField("originY"));
        assertEquals(x + size / 2, Emulator.intField("centerX"));
        assertEquals(y + size / 2, Emulator.intField("centerY"));
    }
}
