package main;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.fail;

/**
 * Runs the clock MIDlet in MicroEmulator, headless, as the tests need it. The emulator loads the
 * MIDlet's classes in its own class loader, so its objects are reached by reflection.
 */
final class Emulator {
    private Emulator() {
    }

    /**
     * Starts GameApp on a 128x160 device; each folder given is searched for resources before the
     * project's own.
     */
    static void start(String... appClassPath) {
        final String[] args = new String[appClassPath.length * 2 + 4];
        int i = 0;
        args[i++] = "--resizableDevice";
        args[i++] = "128";
        args[i++] = "160";
        for (String dir : appClassPath) {
            args[i++] = "--appclasspath";
            args[i++] = dir;
        }
        args[i] = "main.GameApp";
        new Thread(() -> Headless.main(args)).start();
        waitFor("the clock canvas and the display image",
                () -> canvas() != null && DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null);
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** GameApp.canvas of the running MIDlet, or null when GameApp is not running. */
    static Object canvas() {
        MIDlet midlet = midlet();
        if (midlet == null || !midlet.getClass().getName().equals("main.GameApp"))
            return null;
        return get(midlet.getClass(), null, "canvas");
    }

    /** A field of the running MIDlet's canvas. */
    static Object field(String name) {
        Object canvas = canvas();
        return get(canvas.getClass(), canvas, name);
    }

    static int intField(String name) {
        return ((Integer) field(name)).intValue();
    }

    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static void call(Object owner, String name) {
        try {
            Method method = owner.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Waits, with a generous bound, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** Presses a key as the device does. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    /**
     * The emulator's display image, as 0xRRGGBB pixels, row by row. Read with getRGB: getData
     * grabs the pixels once and gives that copy ever after.
     */
    static int[] screen() {
        int[] pixels = new int[128 * 160];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 128, 0, 0, 128, 160);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    /** A new folder for a test's own resources, to hand to start. */
    static File folder() throws IOException {
        return Files.createTempDirectory("clock").toFile();
    }

    /** Opens the folder's properties.clk for writing, replacing what it held. */
    static DataOutputStream properties(File folder) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(folder, "properties.clk")));
    }

    /**
     * Writes the folder's properties.clk: the two colours, then each field's mode byte and, where
     * one is given, its short.
     */
    static void properties(File folder, int hand, int outline, int[]... fields) throws IOException {
        try (DataOutputStream out = properties(folder)) {
            out.writeInt(hand);
            out.writeInt(outline);
            for (int[] field : fields) {
                out.writeByte(field[0]);
                if (field.length > 1)
                    out.writeShort(field[1]);
            }
        }
    }

    /** Writes a 128x160 logo.png of one colour into the folder. */
    static void logo(File folder, int rgb) throws IOException {
        BufferedImage logo = new BufferedImage(128, 160, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[128 * 160];
        Arrays.fill(pixels, rgb);
        logo.setRGB(0, 0, 128, 160, pixels, 0, 128);
        ImageIO.write(logo, "png", new File(folder, "logo.png"));
    }
}
