/*
 * Checks the running MIDlet's start-up, menu, help screen and redraw behaviour through the shared
 * Phone host. The class starts the host once, then each test reads what the canvas loaded
 * (sprites, glyph table and bitmaps, lyric source, MIDI data), sends keys with press, and polls
 * canvas fields or buffer pixels with waitFor, because the MIDlet paints and changes screens on
 * its own threads. The stream test builds a second canvas and loader beside the running one and
 * compares their loaded data byte for byte. All tests share one canvas, so the screen one test
 * leaves is the screen the next one starts from.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.jalrero.Main;

public class MenuTest {

    @BeforeClass
    public static void startPhone() {
        start();
    }

    @Test
    public void loadsEveryPartOfDataBinAndShowsTheMenu() {
        ImageSet sprites = canvas.getSprites();
        assertNotNull(sprites.getMidImage());
        assertNotNull(sprites.getSmallImage());
        assertNotNull(sprites.getBigImage());
        for (int i = 0; i < 4; i++) {
            assertNotNull("frame " + i, sprites.getFrame(i));
        }
        for (int i = 0; i < 16; i++) {
            assertNotNull("glyph bitmap " + i, canvas.getGlyphRenderer().glyphImages[i]);
        }
        // The last of the 171 glyph records is '~' at index 126 - 33 + 77 = 170, and byte 0 of a
        // record is its width, so a nonzero width shows the table was read to its end.
        assertTrue("the last glyph record ('~') has a width", canvas.getGlyphRenderer().glyphData[170 * 18] > 0);
        byte[] lyrics = canvas.getDecoder().source;
        // The lyric list ends with the two bytes 0xff 0xff, which are -1 as Java bytes, so an AND
        // of -1 means the list is empty; byte 2 is the first word's text length.
        assertTrue("the lyrics start with a word", (lyrics[0] & lyrics[1]) != -1 && lyrics[2] > 0);
        byte[] midi = canvas.getMidiPlayer().midiData;
        assertEquals("MThd", new String(midi, 0, 4));
        // A standard MIDI track ends with the meta event FF 2F 00, so 0x2f second to last means
        // the data ran right up to the end of the last track.
        assertEquals("the last track ends with the file", 0x2f, midi[midi.length - 2]);
        waitFor("the menu picture", 2000, () -> screenPixel(64, 64) == pixel(sprites.getBigImage(), 64, 64));
    }

    @Test
    public void loadsTheSameFromAStreamThatGivesFewerBytesPerReadAsAJarDoes() {
        MainCanvas fresh = new MainCanvas((Main) MIDletBridge.getCurrentMIDlet());
        ResourceLoader loader = new ResourceLoader(fresh);
        // Each read is capped at 256 bytes, so the loader only gets the same data if it keeps
        // reading until every requested byte has arrived.
        loader.dataStream = new FilterInputStream(getClass().getResourceAsStream("/data.bin")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 256));
            }
        };
        // Loading goes one step per loadNext call, so the test drives the steps itself until
        // isLoading reports false.
        while (loader.isLoading()) {
            loader.loadNext();
        }
        assertNotNull(fresh.getSprites().getBigImage());
        assertArrayEquals(canvas.getGlyphRenderer().glyphData, fresh.getGlyphRenderer().glyphData);
        assertNotNull(fresh.getGlyphRenderer().glyphImages[15]);
        assertArrayEquals(canvas.getDecoder().source, fresh.getDecoder().source);
        assertArrayEquals(canvas.getMidiPlayer().midiData, fresh.getMidiPlayer().midiData);
    }

    @Test
    public void helpScrollsWithHashAndStarThenReturnsToTheMenu() {
        HelpScreen help = (HelpScreen) canvas.screens[3];
        press('3');
        waitFor("help", 2000, () -> onScreen(3) && !help.needsRedraw);
        // Each # moves the selection down by one page, and the scroll offset is 50 pixels per
        // page: -1 gives -50 and -2 gives -100.
        for (int page = -1; page >= -2; page--) {
            press('#');
            final int expected = page;
            waitFor("page " + page, 2000, () -> help.selection == expected && !help.needsRedraw);
            assertEquals(page * 50, help.helpPanel.scrollOffset);
        }
        // A third # on page -2 must not move the page or leave a redraw pending.
        press('#');
        sleep(300);
        assertEquals("# on the last page stays there", -2, help.selection);
        assertFalse(help.needsRedraw);
        // Each * scrolls back one page; once the selection is 0, the next * leaves help for the
        // menu.
        for (int page = -1; page <= 0; page++) {
            press('*');
            final int expected = page;
            waitFor("page " + page, 2000, () -> help.selection == expected && !help.needsRedraw);
        }
        assertTrue(onScreen(3));
        press('*');
        waitFor("the menu", 2000, () -> onScreen(1));
    }

    @Test
    public void helpLinesAreDrawnInTheRenderersFontWhateverTheGraphicsHeld() {
        TextRenderer text = canvas.getTextRenderer();
        byte[] line = "4 - Delay Time (-)".getBytes();
        Image bytes = Image.createImage(128, 20);
        Image string = Image.createImage(128, 20);
        // The same bytes drawn through drawBytes and through drawText from a String must give
        // identical pixels over the whole 128 by 20 image.
        text.drawBytes(bytes.getGraphics(), 0, 0, line, 0, line.length, 0, 2);
        text.drawText(string.getGraphics(), 0, 0, new String(line), 0, 0);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 20; y++) {
                assertEquals(x + "," + y, pixel(string, x, y), pixel(bytes, x, y));
            }
        }
    }

    @Test
    public void canvasShownAgainRedrawsItsScreen() {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        int menu = pixel(canvas.getSprites().getBigImage(), 64, 64);
        // While a Form hides the canvas, the buffer is painted with the menu colour inverted in
        // every bit, so the two colours can never match by chance.
        display.setCurrent(new Form("call"));
        waitFor("the canvas hidden", 2000, () -> !canvas.isShown());
        canvas.bufferGraphics.setColor(~menu & 0xffffff);
        canvas.bufferGraphics.fillRect(0, 0, 128, 127);
        sleep(300);
        assertEquals(~menu & 0xffffff, screenPixel(64, 64));
        // Showing the canvas again must repaint the menu over the inverted fill.
        display.setCurrent(canvas);
        waitFor("the menu redrawn", 2000, () -> screenPixel(64, 64) == menu);
    }
}
