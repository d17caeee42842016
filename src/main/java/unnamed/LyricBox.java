/*
 * Keeps coloured text lines packed in a growable byte buffer and paints them in a bordered box,
 * clipped to its inside and shifted by the scroll offset. addLine appends records and paint
 * decodes them in the same order. clear empties the list but keeps the buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LyricBox {

    public byte[] data;
    public int dataLength;
    public int capacity;
    public int x;
    public int y;
    public int width;
    public int height;
    public int borderColor;
    public int fillColor;
    public TextRenderer textRenderer;
    public int scrollOffset;
    public int maxLine;
    public boolean painting;

    public LyricBox(TextRenderer textRenderer, int x, int y, int w, int h,
            int border, int fill) {

        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.borderColor = border;
        this.fillColor = fill;

        data = new byte[256];
        clear();
    }

    private final int unsignedByte(byte b) {

        int result = b;

        if (result < 0) {
            result += 256;
        }

        return result;
    }

    /**
     * Keeps the current array, so later lines reuse space already grown.
     */
    public final void clear() {

        dataLength = 0;
        capacity = data.length;
        scrollOffset = 0;
        maxLine = 0;
        painting = false;
    }

    // Each line is stored as x (2), y (2), rgb (3), flags (1), length (1) and the text bytes
    public final void addLine(int dx, int dy, String text, int color, int flags) {

        if (text == null) {
            return;
        }

        int strLen = text.length();

        // Grows in 128 byte steps until the 9 byte header and one byte per character fit. For
        // example, a 200 character line with 200 of 256 bytes used needs 209 bytes, so the buffer
        // takes two steps, to 512.
        while (capacity - dataLength < 9 + strLen) {
            byte[] newData = new byte[capacity + 128];
            System.arraycopy(data, 0, newData, 0, dataLength);
            data = newData;
            capacity = data.length;
        }

        data[dataLength++] = (byte) (dx & 0xff);
        data[dataLength++] = (byte) ((dx >> 8) & 0xff);
        data[dataLength++] = (byte) (dy & 0xff);
        data[dataLength++] = (byte) ((dy >> 8) & 0xff);
        data[dataLength++] = (byte) ((color >> 16) & 0xff);
        data[dataLength++] = (byte) ((color >> 8) & 0xff);
        data[dataLength++] = (byte) (color & 0xff);
        data[dataLength++] = (byte) flags;
        data[dataLength++] = (byte) strLen;

        for (int i = 0; i < strLen; i++) {
            int ch = text.charAt(i);

            // Thai characters are stored as single bytes from 0xa0
            if (ch >= 0xe00) {
                // Example: U+0E01 becomes 0xA1.
                ch = ch - 0xe00 + 0xa0;
            }

            // Characters below U+0E00 keep only their low 8 bits.
            data[dataLength++] = (byte) ch;
        }

        // maxLine keeps the largest y offset added since the last clear.
        if (maxLine < dy) {
            maxLine = dy;
        }
    }

    public final void paint(Graphics g) {

        painting = true;
        g.setColor(borderColor);
        g.fillRect(x, y, width, height);
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        // Text is clipped to the inside so the one pixel border stays visible.
        g.setClip(x + 1, y + 1, width - 2, height - 2);
        int i = 0;
        int len = dataLength;

        do {
            // Checked before the first read, so an empty list draws only the box.
            if (i >= len) {
                break;
            }

            int dx = unsignedByte(data[i++]);
            // Offsets are rebuilt little endian from two unsigned bytes, so they read back as 0 to
            // 65535.
            dx = dx + unsignedByte(data[i++]) * 256;

            int dy = unsignedByte(data[i++]);
            dy = dy + unsignedByte(data[i++]) * 256;

            int c1 = unsignedByte(data[i++]);
            int c2 = unsignedByte(data[i++]);
            int c3 = unsignedByte(data[i++]);
            int color = (c1 << 16) | (c2 << 8) | c3;

            int flags = unsignedByte(data[i++]);
            int textLen = unsignedByte(data[i++]);

            int drawX = x + dx;
            int drawY = y + dy + scrollOffset;

            // Lines up to 13 pixels above the top still draw, so a partly scrolled line shows its
            // lower part. With y 10, a line at drawY -3 draws and one at -4 is skipped.
            if (drawY >= y - 13 && drawY < y + height) {
                textRenderer.drawBytes(g, drawX, drawY, data, i, textLen, color,
                        flags);
            }

            // Skipping the text bytes keeps i on the next record header, whether or not the line
            // was drawn.
            i += textLen;
        } while (i < len);

        painting = false;
    }

    public final void setScroll(int lines, int lineHeight) {

        // A negative line count moves text up; for example, -2 lines of 14 pixels gives an offset
        // of -28.
        scrollOffset = lines * lineHeight;
    }
}
