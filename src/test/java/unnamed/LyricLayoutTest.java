package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.glyphRecord;
import static unnamed.Phone.u16;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The rules under the lyrics: glyph advances and line layout. No host needed. */
public class LyricLayoutTest {

    GlyphRenderer glyphs;

    /** Glyph record widths: 'a' 6 (advance 5), 'b' 5 (advance 4), Thai as given. */
    @Before
    public void glyphTable() {
        glyphs = new GlyphRenderer();
        width('a', 6);
        width('b', 5);
        width(0xa1, 7); // ko kai
        width(0xd3, 6); // sara am
        width(0xd4, 5); // sara i, above
        width(0xd8, 4); // sara u, below
        width(0xe8, 4); // mai ek, tone
    }

    void width(int code, int w) {
        glyphs.glyphData[glyphRecord(code)] = (byte) w;
    }

    int measure(int... codes) {
        byte[] b = new byte[codes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) codes[i];
        }
        return glyphs.measureWidth(b, 0, b.length);
    }

    @Test
    public void glyphsAdvanceByWidthLessOneMarksByNothingOthersByFive() {
        assertEquals(5, measure('a'));
        assertEquals(6, measure(0xa1));
        assertEquals("sara am one less", 4, measure(0xd3));
        assertEquals("marks above and below", 6, measure(0xa1, 0xd4, 0xe8, 0xd8));
        assertEquals("space", 5, measure(' '));
        assertEquals(6 + 5 + 5 + 4, measure(0xa1, ' ', 'a', 'b'));
    }

    /** Words as (time, text, flag); returns the decoder after parsing them. */
    PackedDataDecoder parse(Object... words) {
        ByteArrayOutputStream src = new ByteArrayOutputStream();
        for (int i = 0; i < words.length; i += 3) {
            int time = (Integer) words[i];
            String text = (String) words[i + 1];
            src.write(time & 0xff);
            src.write(time >> 8);
            src.write(text.length());
            src.write(text.getBytes(), 0, text.length());
            src.write((Integer) words[i + 2]);
        }
        src.write(0xff);
        src.write(0xff);
        PackedDataDecoder d = new PackedDataDecoder(glyphs);
        d.source = src.toByteArray();
        d.load();
        return d;
    }

    int x(PackedDataDecoder d, int word) {
        return d.getEntryTable()[d.getOffsets()[word] + 2] & 0xff;
    }

    /** time of the previous line's first word, first word, last word, style */
    void line(PackedDataDecoder d, int line, int time, int first, int last, int style) {
        byte[] a = d.getLineTable();
        int o = line * 7;
        assertEquals("time", time, u16(a, o));
        assertEquals("first", first, u16(a, o + 2));
        assertEquals("last", last, u16(a, o + 4));
        assertEquals("style", style, a[o + 6]);
    }

    @Test
    public void flagsSpaceWordsAndNineEndsTheLineWhichIsCentred() {
        PackedDataDecoder d = parse(10, "aaaa", 1, 20, "aaaa", 2, 30, "aaaa", 9, 40, "aa", 0);
        // 20 + 5, 20 + 10, 20: 75 wide, so (128 - 75) / 2 = 26 is added to each x
        assertEquals(26, x(d, 0));
        assertEquals(26 + 25, x(d, 1));
        assertEquals(26 + 55, x(d, 2));
        assertEquals((128 - 10) / 2, x(d, 3));
        assertEquals(2, d.getBlockCount());
        line(d, 0, 0, 0, 2, 0);
        line(d, 1, 10, 3, 3, 1);
    }

    @Test
    public void aWordReachingPixel124StartsTheNextLine() {
        // four words of 25 use 100; "aabb" takes 18 + 5 and fits, "aaab" takes 19 + 5 and wraps
        PackedDataDecoder fits = parse(1, "aaaa", 1, 2, "aaaa", 1, 3, "aaaa", 1, 4, "aaaa", 1, 5, "aabb", 1);
        assertEquals(1, fits.getBlockCount());
        PackedDataDecoder wraps = parse(1, "aaaa", 1, 2, "aaaa", 1, 3, "aaaa", 1, 4, "aaaa", 1, 5, "aaab", 1,
                6, "a", 0);
        assertEquals(2, wraps.getBlockCount());
        line(wraps, 0, 0, 0, 3, 0);
        line(wraps, 1, 1, 4, 5, 1);
        // line 0 is centred without its last gap: (128 - 95) / 2
        assertEquals(16, x(wraps, 0));
        // line 1 starts again at 0: 19 + 5 + 5 wide, less the gap of its last word (none)
        assertEquals((128 - 29) / 2, x(wraps, 4));
        assertEquals((128 - 29) / 2 + 24, x(wraps, 5));
    }
}
