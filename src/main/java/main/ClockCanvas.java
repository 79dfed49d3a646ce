/*
 * Runs an analog clock on a MIDP game canvas, driven by a java.util.Timer that calls run() every
 * 60 ms while the canvas is running. Each tick advances a small state machine, then draws into the
 * off-screen buffer and flushes it. State 0 shows a logo and loads the images and face layout,
 * state 1 draws the clock until fire or the 5 key is pressed, and state 2 exits the application.
 * Key callbacks on the event thread set bits in keyMask, which the timer thread reads and clears
 * through the synchronized consumeKey. Layout arrays are computed once in loadResources and are
 * indexed by the current hour, minute and second when drawing.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ClockCanvas extends GameCanvas implements Runnable {
    // Key bit masks
    private static final long KEY_LEFT = 1L;

    private static final long KEY_RIGHT = 2L;

    private static final long KEY_UP = 4L;

    private static final long KEY_DOWN = 8L;

    private static final long KEY_FIRE = 16L;

    private static final long KEY_A = 32L;

    private static final long KEY_B = 64L;

    /**
     * Set by the 5 key; updateState accepts it as an alternative to fire for leaving the clock.
     */
    private static final long KEY_C = 128L;

    private static final long KEY_D = 256L;

    private static final long KEY_E = 512L;

    private static final long KEY_SHIFT_RIGHT = 1024L;

    private static final long KEY_SHIFT_LEFT = 2048L;

    private static final long KEY_GAME_END = 4096L;

    private static final long KEY_GAME_NEXT = 8192L;

    private static final long KEY_GAME_EXIT = 16384L;

    private static final long KEY_NUM_UP = 32768L;

    private static final long KEY_NUM_LEFT = 65536L;

    private static final long KEY_NUM_RIGHT = 131072L;

    private static final long KEY_NUM_DOWN = 262144L;

    /**
     * Returned by keyToMask for any key that no earlier mapping recognises, so every press still
     * sets some bit.
     */
    private static final long KEY_ANY = 524288L;

    // Soft key codes
    private static final int KEY_SOFT_LEFT = -6;

    /**
     * Raw soft-key codes, matched in keyToMask before any game-action lookup.
     */
    private static final int KEY_SOFT_RIGHT = -7;

    /**
     * Top-level phase: -10 while the constructor lays out, 0 for the logo and resource loading, 1
     * for the clock, 2 to exit.
     */
    public int state;

    /**
     * Step within the current state; updateState moves it forward by at most one value per tick.
     */
    public int subState;

    /**
     * Bits of keys currently held or pressed and not yet consumed; written by the key callbacks
     * and by consumeKey under the canvas lock.
     */
    public long keyMask;

    public GameApp app;

    /**
     * Set by the constructor and cleared by destroy; drawError flushes through it.
     */
    public static ClockCanvas instance = null;

    /**
     * When false, run() returns at once, so the timer keeps firing but nothing is updated or
     * drawn.
     */
    private boolean running;

    public Graphics graphics;

    /**
     * Fixed at 128 by 160 in initLayout rather than read from the canvas, so all layout assumes
     * that size.
     */
    public int width;

    public int height;

    protected Image logo = null;

    public Timer timer;

    protected TimerTask timerTask;

    /**
     * Top-left corner of the square clock face, taken from properties.clk or centred on the
     * screen.
     */
    public int originX;

    public int originY;

    /**
     * Side length of the face; faceHeight is always set equal to it.
     */
    public int faceWidth;

    public int faceHeight;

    public Image hub;

    /**
     * Top-left position that centres the hub image on the face.
     */
    public int hubX;

    public int hubY;

    /**
     * Pivot point shared by all three hands.
     */
    public int centerX;

    public int centerY;

    /**
     * Twelve anchor points around the face, index 0 being the 12 position; after loadResources
     * they hold the full-face set.
     */
    public int[] numeralX;

    public int[] numeralY;

    /**
     * Sixty points around the full face, used as tips for both the minute and the second hand.
     */
    public int[] minuteTickX;

    public int[] minuteTickY;

    /**
     * Sixty points around the smaller inner box, so the hour hand comes out shorter than the
     * minute hand.
     */
    public int[] hourTickX;

    public int[] hourTickY;

    /**
     * After drawFrame this holds a 0..59 tick index, not an hour of the day.
     */
    public int hour;

    public int minute;

    public int second;

    public Calendar calendar;

    /**
     * RGB fill for the hour and minute hands; replaced by the first int of properties.clk.
     */
    public int handColor = 0xff6666;

    /**
     * RGB for hand edges and the second hand; replaced by the second int of properties.clk.
     */
    public int outlineColor = 0x000000;


    long keyTimestamp = 0;

    /**
     * Moment the logo appeared; state 0 waits until more than 2000 ms have passed since it.
     */
    private long startTime = 0;

    /**
     * Counts ticks so run() forces a garbage collection every 50th tick, about every 3 seconds at
     * the 60 ms period.
     */
    int frameCounter = 0;

    public ClockCanvas(GameApp app) {
        super(false);

        // Marks the canvas as not yet laid out until initLayout returns.
        state = -10;
        logo = null; // Splash screen
        instance = this;
        this.app = app;

        try {
            // A failure here is only printed; the timer is still started.
            initLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        state = 0;
        subState = 0;
        running = true;

        // The task calls back into this canvas, so run() executes on the Timer's thread, not on
        // the event thread that delivers keys.
        timerTask = new TimerTask() {
            public final void run() {
                ClockCanvas.this.run();
            }
        };

        timer = new Timer();
        // First tick at once, then every 60 ms measured from the previous run.
        timer.schedule(timerTask, 0, 60);
    }

    private void initLayout() {
        this.setFullScreenMode(true);

        try {
            // Blocks the calling thread, here the constructor, for one second before the layout
            // continues.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        width = 128;
        height = 160;

        String[] options = {
                "Pulsa el", "bot\u00f3n de", "accion para", "continuar."
        };

        // The off-screen buffer that every draw call in this class targets; flushGraphics copies
        // it to the screen.
        graphics = this.getGraphics();

        collectGarbage();
    }

    public final void showNotify() {
        resume();
    }

    public final void hideNotify() {
        pause();
    }

    public final void resume() {
        running = true;
    }

    public final void pause() {
        running = false;
    }

    public final void destroy() {
        if (timer != null)
            timer.cancel();

        timer = null;

        timerTask = null;
        running = false;

        graphics = null;

        app = null;
        instance = null;

        logo = null;
    }

    /**
     * Draws the off-screen buffer; flushGraphics from the timer and the platform's own repaints
     * both reach the screen through here.
     */
    public final void paint(Graphics g) {
        super.paint(g);
    }

    private void flushFrame() {
        this.flushGraphics();
    }

    /**
     * Loads the background and hub images, reads the face layout from properties.clk, and
     * precomputes all hand-tip coordinates. It must run before state 1 draws, because drawFrame
     * uses hub and indexes these arrays.
     */
    private void loadResources() {
        try {
            logo = Image.createImage("/splash.png");

            hub = Image.createImage("/mid.png");

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Read strictly in order: int hand colour, int outline colour, then a mode byte each for
        // size, x and y, where mode 1 or 2 is followed by a short.
        DataInputStream props = new DataInputStream("".getClass().getResourceAsStream("/properties.clk"));
        // A mode still at -1 afterwards means its byte was never read, which the fallbacks below
        // detect.
        byte xMode = -1;
        byte yMode = -1;
        byte sizeMode = -1;

        try {
            handColor = props.readInt();
            outlineColor = props.readInt();

            // Clock face size and position configuration
            if ((sizeMode = props.readByte()) == 1)
                faceWidth = props.readShort();
            else {
                // Without an explicit size, the face takes the shorter screen side, which is 128
                // on the fixed 128 by 160 screen.
                faceWidth = (height <= width) ? height : width;
            }

            faceHeight = faceWidth;

            // Mode 1 is an absolute x; any mode other than 1 or 2 centres the face, e.g. (128 -
            // 128) >> 1 = 0.
            if ((xMode = props.readByte()) == 1) {
                originX = props.readShort();
            } else if (xMode == 2) {
                // Mode 2 gives a margin from the right edge: with faceWidth 100 and a short of 4,
                // originX = 128 - 100 - 4 = 24.
                originX = width - faceWidth - props.readShort();
            } else
                originX = (width - faceWidth) >> 1;

            if ((yMode = props.readByte()) == 1) {
                originY = props.readShort();
            } else if (yMode == 2) {
                // Same margin rule from the bottom edge; centring a 128 face gives (160 - 128) >>
                // 1 = 16.
                originY = (height - faceHeight) - props.readShort();
            } else
                originY = (height - faceHeight) >> 1;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            props.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached when the stream ended or failed before the size byte; the face then takes the
        // full screen width, not the shorter side.
        if (sizeMode == -1) {
            faceWidth = width;
            faceHeight = faceWidth;
        }

        if (xMode == -1) {
            originX = (width - faceWidth) >> 1;
        }

        if (yMode == -1) {
            originY = (height - faceHeight) >> 1;
        }

        // An inner box inset by one eighth on each side, three quarters of the face. The hour-hand
        // tips come from it; the hub, centre and numerals computed from it are replaced below with
        // full-face values.
        int innerX = originX + faceWidth / 8;
        int innerY = originY + faceHeight / 8;
        int innerWidth = (faceWidth * 3) / 4;
        int innerHeight = (faceHeight * 3) / 4;

        int i;

        hubX = innerX + ((innerWidth - hub.getWidth()) >> 1);
        hubY = innerY + ((innerHeight - hub.getHeight()) >> 1);

        centerX = innerX + (innerWidth >> 1);
        centerY = innerY + (innerHeight >> 1);

        // Clock numeral coordinates
        numeralX = new int[12];
        numeralY = new int[12];

        // 12
        numeralX[0] = innerX + (innerWidth >> 1);
        numeralY[0] = innerY + 5;

        // 1
        i = innerWidth / 12;

        // The numerals form an octagon-like ring. Numerals 1, 5, 7 and 11 sit 3/14 of the width
        // from the vertical axis and i = width/12 inward from 12 or 6. Numerals 2, 4, 8 and 10
        // mirror that around the horizontal axis. With innerWidth 96, 3/14 gives 20 and i is 8.
        numeralX[1] = numeralX[0] + (innerWidth * 3 / 14);
        numeralY[1] = numeralY[0] + i;

        // 3
        numeralX[3] = innerX + innerWidth - 5;
        numeralY[3] = innerY + (innerHeight >> 1);

        // 2
        numeralX[2] = numeralX[3] - i;
        numeralY[2] = numeralY[3] - (innerWidth * 3 / 14);

        // 4
        numeralX[4] = numeralX[2];
        numeralY[4] = numeralY[3] + (innerWidth * 3 / 14);

        // 6
        numeralX[6] = numeralX[0];
        numeralY[6] = innerY + innerHeight - 5;

        // 5
        numeralX[5] = numeralX[1];
        numeralY[5] = numeralY[6] - i;

        // 7
        numeralX[7] = numeralX[0] - (innerWidth * 3 / 14);
        numeralY[7] = numeralY[5];

        // 9
        numeralX[9] = innerX + 5;
        numeralY[9] = numeralY[3];

        // 10
        numeralX[10] = innerX + 5 + i;
        numeralY[10] = numeralY[2];

        // 8
        numeralX[8] = numeralX[10];
        numeralY[8] = numeralY[4];

        // 11
        numeralX[11] = numeralX[7];
        numeralY[11] = numeralY[1];

        hourTickX = new int[60];
        hourTickY = new int[60];

        for (i = 0; i < 60; i++) {
            // Tick i lies (i % 5)/5 of the way from numeral i/5 to the next one, and (i/5 + 1) %
            // 12 wraps ticks 55..59 back toward 12. The product is formed before dividing by 5, so
            // each step truncates toward zero.
            hourTickX[i] = numeralX[i / 5] + ((i % 5) * (numeralX[(i / 5 + 1) % 12] - numeralX[i / 5]) / 5);
            hourTickY[i] = numeralY[i / 5] + ((i % 5) * (numeralY[(i / 5 + 1) % 12] - numeralY[i / 5]) / 5);
        }

        logo.getWidth();
        logo.getHeight();

        // Clock
        hubX = originX + ((faceWidth - hub.getWidth()) >> 1);
        hubY = originY + ((faceHeight - hub.getHeight()) >> 1);

        centerX = originX + (faceWidth >> 1);
        centerY = originY + (faceHeight >> 1);

        // Clock numeral coordinates
        numeralX = new int[12];
        numeralY = new int[12];

        // 12
        numeralX[0] = originX + (faceWidth >> 1);
        numeralY[0] = originY + 5;

        // 1
        i = faceWidth / 12;

        // For the default face (originX 0, originY 16, faceWidth 128), i = 10, giving 12 at (64,
        // 21), 1 at (64 + 27, 31) = (91, 31), 3 at (123, 80) and 2 at (113, 80 - 27) = (113, 53).
        numeralX[1] = numeralX[0] + (faceWidth * 3 / 14);
        numeralY[1] = numeralY[0] + i;

        // 3
        numeralX[3] = originX + faceWidth - 5;
        numeralY[3] = originY + (faceHeight >> 1);

        // 2
        numeralX[2] = numeralX[3] - i;
        numeralY[2] = numeralY[3] - (faceWidth * 3 / 14);

        // 4
        numeralX[4] = numeralX[2];
        numeralY[4] = numeralY[3] + (faceWidth * 3 / 14);

        // 6
        numeralX[6] = numeralX[0];
        numeralY[6] = originY + faceHeight - 5;

        // 5
        numeralX[5] = numeralX[1];
        numeralY[5] = numeralY[6] - i;

        // 7
        numeralX[7] = numeralX[0] - (faceWidth * 3 / 14);
        numeralY[7] = numeralY[5];

        // 9
        numeralX[9] = originX + 5;
        numeralY[9] = numeralY[3];

        // 10
        numeralX[10] = originX + 5 + i;
        numeralY[10] = numeralY[2];

        // 8
        numeralX[8] = numeralX[10];
        numeralY[8] = numeralY[4];

        // 11
        numeralX[11] = numeralX[7];
        numeralY[11] = numeralY[1];

        minuteTickX = new int[60];
        minuteTickY = new int[60];

        for (i = 0; i < 60; i++) {
            // Same interpolation on the full ring: minute 7 lies 2/5 of the way from (91, 31) to
            // (113, 53), giving 91 + 44/5 = 99 and 31 + 44/5 = 39, so (99, 39).
            minuteTickX[i] = numeralX[i / 5] + ((i % 5) * (numeralX[(i / 5 + 1) % 12] - numeralX[i / 5]) / 5);
            minuteTickY[i] = numeralY[i / 5] + ((i % 5) * (numeralY[(i / 5 + 1) % 12] - numeralY[i / 5]) / 5);
        }

        // Created once here and reset to the current time on every drawn clock frame.
        calendar = Calendar.getInstance();
    }

    /**
     * Advances the state machine by at most one step per tick; the returned value is always 0.
     */
    private int updateState() {
        switch (state) {
            case 0: {
                switch (subState) {
                    case 0: {
                        // Show the logo; without one, go straight to the clock
                        try {
                            // Drawn in state 0 substep 1; loadResources later replaces logo with
                            // /splash.png, which becomes the clock background.
                            logo = Image.createImage("/logo.png");
                            startTime = System.currentTimeMillis();
                        } catch (Exception ex) {
                            // Without /logo.png the resources load at once and the clock starts at
                            // substep 1 of state 1, skipping the 2-second wait.
                            loadResources();
                            state = 1;
                        }

                        subState = 1;
                        break;
                    }

                    case 1: {
                        // Runs one tick after the logo was drawn, so the logo has been flushed to
                        // the screen before loading starts.
                        loadResources();
                        subState = 2;
                        break;
                    }

                    case 2: {
                        // Timed from the moment /logo.png loaded, so the loading time counts
                        // toward the 2 seconds.
                        if ((System.currentTimeMillis() - startTime) > 2000) {
                            state = 1;
                            subState = 1;
                        }
                        break;
                    }

                    default:
                        break;
                }

                break;
            }
            case 1: {
                switch (subState) {
                    case 0: {

                        // Substeps 0 and 1 only advance; drawFrame paints the clock in both 1 and
                        // 2.
                        subState = 1;
                        break;
                    }
                    case 1: {

                        subState = 2;
                        break;
                    }

                    case 2: {

                        // consumeKey clears the bit it tests; with FIRE checked first, the C bit
                        // is only tested and cleared when fire was not pending.
                        if (consumeKey(KEY_FIRE) || consumeKey(KEY_C)) {
                            // Leaving the clock drops the background image and moves to state 2,
                            // which exits on the next tick.
                            logo = null;
                            collectGarbage();

                            state = 2;
                            subState = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 2: {
                // Stops further ticks before handing control to the application's exit path.
                running = false;
                timer.cancel();
                app.exitApp();
                break;
            }
            default:
                break;
        }

        return 0;
    }

    /**
     * Paints a white strip one font line high across the top, writes the red message, and flushes
     * at once, so the error shows even when the normal frame failed partway.
     */
    private void drawError(String msg) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, graphics.getFont().getHeight());

        graphics.setColor(255, 0, 0);
        graphics.drawString(msg, 1, 1, Graphics.LEFT | Graphics.TOP);

        instance.flushFrame();
    }

    private void drawFrame() {
        switch (state) {
            case 0: {
                // Only substep 1 draws; in substep 2 the last frame stays in the buffer while
                // resources load and the wait runs.
                if (subState == 1) {
                    graphics.setColor(0x00000000);
                    graphics.fillRect(0, 0, width, height);

                    graphics.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);
                }

                break;
            }

            case 1: {
                if (subState != 0) {
                    graphics.setColor(0x00000000);
                    graphics.fillRect(0, 0, width, height);

                    // After loadResources this is /splash.png, drawn at the top-left as the face
                    // background with the hands painted over it.
                    graphics.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);

                    calendar.setTime(new Date(System.currentTimeMillis()));
                    second = calendar.get(Calendar.SECOND);
                    minute = calendar.get(Calendar.MINUTE);
                    // A 12-hour value from 0 to 11, so noon and midnight both map to tick 0.
                    hour = calendar.get(Calendar.HOUR_OF_DAY) % 12;
                    // Map 12 hour time to 60 increment calculation
                    hour = (hour * 5) + (minute / 12);

                    // Hour hand
                    graphics.setColor(handColor);

                    // The triangle's base runs along one of the two diagonals through the centre.
                    // Ticks 0-14 and 30-44 point up-right or down-left, so the (+3,+3)/(-3,-3)
                    // diagonal lies across the hand; the other quadrants use the opposite
                    // diagonal. At 15:36, hour = 3 * 5 + 36 / 12 = 18, so the second branch is
                    // taken.
                    if (((hour >= 0) && (hour < 15)) || ((hour >= 30) && (hour < 45))) {
                        graphics.fillTriangle(centerX + 3, centerY + 3, centerX - 3, centerY - 3, hourTickX[hour], hourTickY[hour]);
                        // Only the two long edges are stroked; the short base is not outlined.
                        graphics.setColor(outlineColor);
                        graphics.drawLine(centerX - 3, centerY - 3, hourTickX[hour], hourTickY[hour]);
                        graphics.drawLine(centerX + 3, centerY + 3, hourTickX[hour], hourTickY[hour]);
                    } else {
                        graphics.fillTriangle(centerX - 3, centerY + 3, centerX + 3, centerY - 3, hourTickX[hour], hourTickY[hour]);
                        graphics.setColor(outlineColor);
                        graphics.drawLine(centerX - 3, centerY + 3, hourTickX[hour], hourTickY[hour]);
                        graphics.drawLine(centerX + 3, centerY - 3, hourTickX[hour], hourTickY[hour]);
                    }

                    // Minute hand
                    graphics.setColor(handColor);

                    // Same quadrant rule for the minute hand, on the full-face ticks with a
                    // narrower ±2 base.
                    if (((minute >= 0) && (minute < 15)) || ((minute >= 30) && (minute < 45))) {
                        graphics.fillTriangle(centerX + 2, centerY + 2, centerX - 2, centerY - 2, minuteTickX[minute], minuteTickY[minute]);
                        graphics.setColor(outlineColor);
                        graphics.drawLine(centerX - 2, centerY - 2, minuteTickX[minute], minuteTickY[minute]);
                        graphics.drawLine(centerX + 2, centerY + 2, minuteTickX[minute], minuteTickY[minute]);
                    } else {
                        graphics.fillTriangle(centerX + 2, centerY - 2, centerX - 2, centerY + 2, minuteTickX[minute], minuteTickY[minute]);
                        graphics.setColor(outlineColor);
                        graphics.drawLine(centerX - 2, centerY + 2, minuteTickX[minute], minuteTickY[minute]);
                        graphics.drawLine(centerX + 2, centerY - 2, minuteTickX[minute], minuteTickY[minute]);
                    }

                    // Second hand
                    graphics.setColor(outlineColor);
                    // The second hand shares the minute ring, so its tip reaches the face's outer
                    // points.
                    graphics.drawLine(centerX, centerY, minuteTickX[second], minuteTickY[second]);

                    // Drawn last so the hub covers the point where all hands meet.
                    graphics.drawImage(hub, hubX, hubY, Graphics.LEFT | Graphics.TOP);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Timer entry point for each tick: update, draw into the buffer, then flush. Exceptions and
     * OutOfMemoryError are caught here and shown as a short code through drawError instead of
     * leaving the TimerTask.
     */
    public final void run() {
        try {
            if (!running)
                return;

            if (++frameCounter >= 50) {
                collectGarbage();
                frameCounter = 0;
            }

            updateState();

            drawFrame();

            flushFrame();
        } catch (IndexOutOfBoundsException x) {
            x.printStackTrace();
            drawError(" IOOB");
        } catch (OutOfMemoryError x) {
            x.printStackTrace();
            drawError(" OOM " + Long.toString(Runtime.getRuntime().freeMemory()) + " / " + Long.toString(Runtime.getRuntime().totalMemory()));
        } catch (NullPointerException x) {
            x.printStackTrace();
            drawError(" NP " + x.getMessage() + Long.toString(Runtime.getRuntime().totalMemory()));
        } catch (NegativeArraySizeException x) {
            x.printStackTrace();
            drawError(" NAS " + Long.toString(Runtime.getRuntime().totalMemory()));
        } catch (ArithmeticException x) {
            x.printStackTrace();
            drawError(" ArE " + Long.toString(Runtime.getRuntime().totalMemory()));
        } catch (RuntimeException x) {
            x.printStackTrace();
            drawError(" RuntimeEx " + Long.toString(Runtime.getRuntime().totalMemory()));
        } catch (Exception x) {
            x.printStackTrace();
            drawError("Exception" + x.getMessage());
        }
    }

    /**
     * Asks the VM to collect twice, yielding after each request so other threads can run.
     */
    private static void collectGarbage() {
        Runtime.getRuntime().gc();
        Thread.yield();
        System.gc();
        Thread.yield();
    }

    /**
     * Test-and-clear under the canvas lock, so one press is acted on once even though the key
     * callbacks and the timer thread both touch keyMask.
     */
    private synchronized boolean consumeKey(long key) {
        if ((keyMask & key) != 0) {
            keyMask &= ~key;

            return true;
        } else
            return false;
    }

    public final synchronized void keyPressed(int keyCode) {
        keyMask |= keyToMask(keyCode);
    }

    /**
     * A repeat sets the same bit again, so a held key can be consumed again after updateState
     * cleared it.
     */
    public final synchronized void keyRepeated(int keyCode) {
        keyMask |= keyToMask(keyCode);
    }

    /**
     * Release clears the key's bit whether or not updateState has consumed it.
     */
    public final synchronized void keyReleased(int keyCode) {
        keyMask &= ~keyToMask(keyCode);
    }

    /**
     * Maps a key code in three stages: fixed number, star, pound and soft-key codes first, then
     * the device's game action, then the key's name. A key that none of these recognises becomes
     * KEY_ANY, and each path returns exactly one bit.
     */
    private long keyToMask(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1:
                return KEY_A;

            case KEY_NUM3:
                return KEY_B;

            case KEY_NUM5:
                return KEY_C;

            case KEY_NUM7:
                return KEY_D;

            case KEY_NUM9:
                return KEY_E;

            case KEY_NUM2:
                return KEY_NUM_UP;

            case KEY_NUM8:
                return KEY_NUM_DOWN;

            case KEY_NUM4:
                return KEY_NUM_LEFT;

            case KEY_NUM6:
                return KEY_NUM_RIGHT;

            case KEY_STAR:
                return KEY_GAME_END;

            case KEY_NUM0:
                return KEY_SHIFT_LEFT;

            case KEY_POUND:
                return KEY_SHIFT_RIGHT;

            case KEY_SOFT_LEFT:
                return KEY_GAME_NEXT;

            case KEY_SOFT_RIGHT:
                return KEY_GAME_EXIT;

            default:
                break;
        }

        switch (getGameAction(keyCode)) {
            case LEFT:
                return KEY_LEFT;

            case FIRE:
                return KEY_FIRE;

            case UP:
                return KEY_UP;

            case RIGHT:
                return KEY_RIGHT;

            case DOWN:
                return KEY_DOWN;

            case GAME_A:
                return KEY_GAME_NEXT;

            case GAME_B:
                return KEY_GAME_EXIT;

            default:
                break;
        }

        // Name matching covers devices whose navigation and soft keys use codes that neither
        // earlier stage recognises.
        String key = getKeyName(keyCode);

        if (key.equals("SOFT1"))
            return KEY_GAME_NEXT;
        else if (key.equals("SOFT2"))
            return KEY_GAME_EXIT;
        else if (key.equals("SELECT"))
            return KEY_FIRE;
        else if (key.equals("UP"))
            return KEY_UP;
        else if (key.equals("DOWN"))
            return KEY_DOWN;
        else if (key.equals("LEFT"))
            return KEY_LEFT;
        else if (key.equals("RIGHT"))
            return KEY_RIGHT;
        else
            return KEY_ANY;
    }
}
