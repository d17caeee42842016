/*
 * Starts the real MIDlet once per test JVM and gives tests small helpers to drive it and read its
 * screen. start launches the headless host on a daemon thread, then waits for a MainCanvas to be
 * current and for the menu to be showing with no screen change pending. Tests send keys through
 * press, poll canvas state with waitFor, and read RGB values from images or from the canvas
 * buffer. glyphRecord and u16 repeat the table layouts that GlyphRenderer and the lyric decoder
 * use.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the real MIDlet once per test JVM in MicroEmulator's headless host. */
final class Phone {

    static MainCanvas canvas;

    /**
     * Synchronized with a null check, so every test class that calls it gets the same canvas and
     * the host is never started twice.
     */
    static synchronized MainCanvas start() {
        if (canvas == null) {
            Thread host = new Thread(() -> Headless.main(new String[] {
                "--rms", "memory", "--appclassloader", "system", "com.jalrero.Main"}));
            // A daemon thread does not keep the JVM alive after the tests end.
            host.setDaemon(true);
            host.start();
            waitFor("the canvas", 10000, () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MainCanvas);
            canvas = (MainCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            waitFor("the menu", 20000, () -> onScreen(1) && canvas.pendingScreen == -1);
        }
        return canvas;
    }

    static boolean onScreen(int id) {
        return canvas.currentScreen == canvas.screens[id];
    }

    static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already true
            // passes even with a wait of 0.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void press(char key) {
        canvas.keyPressed(key);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so comparisons see only red, green and blue.
        return rgb[0] & 0xffffff;
    }

    static int screenPixel(int x, int y) {
        return pixel(canvas.buffer, x, y);
    }

    /** Byte offset of a character code's record in GlyphRenderer's glyph table. */
    static int glyphRecord(int code) {
        // For example, 'A' (65) gives (65 - 33 + 77) × 18 = 1962, and code 161 gives 0.
        return (code >= 161 ? code - 161 : code - 33 + 77) * 18;
    }

    /** A 16 bit value stored low byte first, as the lyric tables keep times and word indexes. */
    static int u16(byte[] b, int i) {
        // For example, bytes 0x2c 0x01 give 44 + 256 = 300.
        return (b[i] & 0xff) + 256 * (b[i + 1] & 0xff);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of a checked exception in every caller.
            throw new AssertionError(e);
        }
    }
}
