/*
 * Draws byte strings with a custom font built from a 3078-byte metrics table and 16 bitmap strips.
 * loadGlyphs must run first; it reads the table and then the strips from one stream, in that
 * order. Each character code picks an 18-byte record that gives a box, fill rectangles and a slice
 * of one strip. measureWidth follows the same advance rules as the two draw methods, so a measured
 * width matches how far drawing moves the pen. Codes of class 2 to 4 take no space and are drawn
 * over the glyph before them.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GlyphRenderer {
	/**
	 * Holds 171 records of 18 bytes each: 77 for codes 161 to 237, then 94 for codes 33 to 126.
	 */
	public byte[] glyphData = new byte[3078];
	public Image[] glyphImages = new Image[16];
    /**
     * Byte length of each strip, read in order after the table; the largest, 417, fits the
     * 600-byte buffer in loadGlyphs.
     */
    public static final int[] bitmapSizes = {340, 325, 335, 372, 367, 365, 256, 292, 417, 355, 340, 379, 365, 402, 377, 364};

    // Positioning class of a character code; 0 and 1 advance the pen, the others are placed over the previous glyph
    private final int charType(int c) {
    	// For example, 232 gives 4, 216 gives 2, 187 gives 1 and 65 gives 0.
    	return (c == 209 || (c >= 212 && c <= 215) || c == 231 || c == 237) ? 3 : ((c == 216 || c == 217) ? 2 : ((c >= 232 && c <= 236) ? 4 : ((c == 187 || c == 189 || c == 191) ? 1 : 0)));
    }
	
    public final void loadGlyphs(InputStream is) {
        // Any exception ends loading and is swallowed, so later strips stay null; the draw methods
        // skip a null strip.
        try {
            // Read 3078-byte sprite table
            ByteUtil.readFully(is, glyphData, glyphData.length);
            ByteUtil.decodeBytes(glyphData, 0, glyphData.length);

            // Load 16 glyph images
            byte[] imgBuf = new byte[600];
            int numGlyphs = glyphImages.length; // 16
            for (int i = 0; i < numGlyphs; i++) {
                int sz = bitmapSizes[i];
                ByteUtil.readFully(is, imgBuf, sz);
                ByteUtil.decodeBytes(imgBuf, 0, sz);
                // imgBuf is reused, so each strip is built before the next read overwrites it.
                glyphImages[i] = Image.createImage(imgBuf, 0, sz);
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    public final int measureWidth(byte[] buf, int index, int count) {
        int total = 0;
        int curType = 0;

        for (int i = 0; i < count; i++) {
            // Java bytes are signed, so code 211 arrives as -45 and adding 256 restores 211.
            int c = buf[index + i];
            if (c < 0) {
                c += 256;
            }

            boolean isShifted = (c >= 161 && c <= 237);
            int advance;

            if (isShifted || (c >= 33 && c <= 126)) {
                // Code 161 maps to record 0, and 'A' (65) maps to 65 - 33 + 77 = 109, whose record
                // starts at byte 1962.
                int frameIdx = isShifted ? c - 161 : (c - 33 + 77);
                int o = frameIdx * 18;

                curType = this.charType(c);
                if (curType == 0 || curType == 1) {
                    // A glyph steps by its width minus one, so width 7 gives 6. Code 211 steps one
                    // pixel less.
                    advance = glyphData[o + 0];
                    if (c == 211) {
                        advance -= 2;
                    } else {
                        advance--;
                    }
                } else {
                	advance = 0;
                }
            } else {
                // Codes outside both ranges, such as space (32), add 5 pixels and draw nothing.
                advance = 5;
            }

            total += advance;
        }

        return total;
    }

    public final void drawText(Graphics g, byte[] buf, int offset, int count, int x, int y, int color) {
        int prevType = 0;
        int curType = 0;

        for (int i = 0; i < count; i++) {
            int c = buf[offset + i];
            if (c < 0) {
                c += 256;
            }

            boolean isShifted = (c >= 161 && c <= 237);
            int advance;

            if (!isShifted && (c < 33 || c > 126)) {
                advance = 5;
                x += advance;
            } else {
                int frameIdx = isShifted ? c - 161 : (c - 33 + 77);
                int o = frameIdx * 18;
                int gx = x;
                // Byte 2 is the glyph's vertical offset from the baseline y passed in.
                int gy = y + glyphData[o + 2];
                int rects = glyphData[o + 3];
                int bboxH = glyphData[o + 1];
                int bboxW = glyphData[o + 0];

                curType = this.charType(c);
                if (curType == 0 || curType == 1) {
                    advance = glyphData[o + 0];
                    if (c == 211) {
                        gx--;
                        advance -= 2;
                    } else {
                        advance--;
                    }
                } else {
                    advance = 0;
                    // The mark's right edge lines up with the pen, so a mark of width 4 at pen x
                    // 20 is drawn from x 16.
                    gx = x - glyphData[o + 0];
                    // A class-4 mark after a class-3 mark is raised 4 pixels, so the two stack
                    // instead of overlapping.
                    if (prevType == 3 && curType == 4) {
                        gy -= 4;
                    }
                }

                // Draw fill-rects
                g.setColor(color);
                // Rectangles start at byte 4, four bytes each: x and y offsets from the glyph
                // origin, then width and height. Bytes 4 to 15 leave room for three.
                int ri = o + 4;
                for (int r = 0; r < rects; r++) {
                    int rx = gx + glyphData[ri++];
                    int ry = gy + glyphData[ri++];
                    int rw = glyphData[ri++];
                    int rh = glyphData[ri++];
                    g.fillRect(rx, ry, rw, rh);
                }

                // Draw glyph bitmap
                int gi = frameIdx * 18 + 16;
                // Byte 16 picks the strip and byte 17 is the glyph's x position within it.
                int imgIdx = glyphData[gi++];
                int glyphOffX = glyphData[gi++];
                Image glyphImg = glyphImages[imgIdx];
                if (glyphImg != null) {
                    // Clipping to the glyph box shows only this glyph's slice of the strip; anchor
                    // 20 is TOP|LEFT. The clip is then reset to the full 128x127 area.
                    g.setClip(gx, gy, bboxW, bboxH);
                    g.drawImage(glyphImg, gx - glyphOffX, gy, 20);
                    g.setClip(0, 0, 128, 127);
                }

                x += advance;
            }

            // Unknown codes leave curType unchanged, so prevType carries the last glyph's class
            // across them.
            prevType = curType;
        }
    }

    /**
     * Works like drawText, but first sets a clip box around the start position. A start of (10,
     * 50) with clipW 100 gives a box at (7, 41), 103 wide and 22 high. The box is set again before
     * each glyph's rectangles, because the bitmap step resets the clip to the full area.
     */
    public final void drawTextClipped(Graphics g, byte[] buf, int offset, int count, int x, int y, int color, int clipW) {
        int startX = x;
        int startY = y;
        int prevType = 0;
        int curType = 0;

        for (int i = 0; i < count; i++) {
            int c = buf[offset + i];
            if (c < 0) {
                c += 256;
            }

            boolean isShifted = (c >= 161 && c <= 237);
            int advance;

            if (!isShifted && (c < 33 || c > 126)) {
                advance = 5;
                x += advance;
            } else {
                int frameIdx = isShifted ? c - 161 : (c - 33 + 77);
                int o = frameIdx * 18;
                int gx = x;
                int gy = y + glyphData[o + 2];
                int rects = glyphData[o + 3];
                int bboxH = glyphData[o + 1];
                int bboxW = glyphData[o + 0];

                curType = this.charType(c);
                if (curType == 0 || curType == 1) {
                    advance = glyphData[o + 0];
                    if (c == 211) {
                        gx--;
                        advance -= 2;
                    } else {
                        advance--;
                    }
                } else {
                    advance = 0;
                    gx = x - glyphData[o + 0];
                    if (prevType == 3 && curType == 4) {
                        gy -= 4;
                    }
                }

                // Clip to the text box around the start position
                g.setClip(startX - 3, startY - 9, clipW + 3, 22);

                // Draw fill-rects
                g.setColor(color);
                int ri = o + 4;
                for (int r = 0; r < rects; r++) {
                    int rx = gx + glyphData[ri++];
                    int ry = gy + glyphData[ri++];
                    int rw = glyphData[ri++];
                    int rh = glyphData[ri++];
                    g.fillRect(rx, ry, rw, rh);
                }

                // Draw glyph bitmap
                int gi = frameIdx * 18 + 16;
                int imgIdx = glyphData[gi++];
                int glyphOffX = glyphData[gi++];
                Image glyphImg = glyphImages[imgIdx];
                if (glyphImg != null) {
                    g.setClip(gx, gy, bboxW, bboxH);
                    g.drawImage(glyphImg, gx - glyphOffX, gy, 20);
                    g.setClip(0, 0, 128, 127);
                }

                x += advance;
            }

            prevType = curType;
        }
    }
}
