/*
 * Draws text with one small proportional font: a String at a point, a String centred across a
 * width, or a byte run drawn one character at a time. Each method sets font and colour on the
 * Graphics before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {


	public Font font;

	public TextRenderer() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final int drawBytes(Graphics g, int x, int y, byte[] data, int offset, int length, int color, int anchor) {
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < length; i++) {
			int ch = ByteUtil.toUnsigned(data[i + offset]);
			// x advances by each character's own width, so the characters sit side by side from
			// the top-left anchor (20).
			int advance = font.charWidth((char)ch);
			g.drawChar((char)ch, x, y, 20);
			x += advance;
		}
		return 0;
	}

	public final int drawText(Graphics g, int x, int y, String text, int color, int form) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, 20);
		return 0;
	}

	public final void drawCenteredText(Graphics g, int y, int width, String text, int color, int form) {
		int textWidth = font.stringWidth(text);
		// For example, width 128 and text 40 pixels wide give x = 44.
		int x = (width - textWidth) / 2;
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, 20);
	}
}
