/*
 * Runs a screen with two modes: a background that draws the big image, and an overlay. paint draws
 * only when dirty is set, then clears it. tick pauses the canvas for 128 before each repaint, and
 * stops the canvas once one overlay frame has been painted. Keys 1 to 3 queue another screen on
 * the canvas and request the small image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SceneController implements Screen {
	public MainCanvas canvas;
	public TextRenderer textRenderer;
	public boolean dirty;
	public int mode; // 0 = background, 1 = overlay
	public int frameCount;

	public SceneController(MainCanvas canvas) {
		this.canvas = canvas;
		this.textRenderer = canvas.getTextRenderer();
	}

	public final void handleKey(int key) {
		switch (key) {
		// Keys 1 and 2 differ only in the melody flag, and both switch to screen 2.
		case Canvas.KEY_NUM2:
			this.canvas.getMidiPlayer().setMelodyOn(true);
			this.canvas.setPendingScreen(2);
			this.canvas.setSmallImagePending(true);
			break;
		case Canvas.KEY_NUM1:
			this.canvas.getMidiPlayer().setMelodyOn(false);
			this.canvas.setPendingScreen(2);
			this.canvas.setSmallImagePending(true);
			break;
		// Switching to the overlay sets dirty, so the next paint draws it and counts the frame
		// that tick waits for.
		case Canvas.KEY_STAR:
			this.dirty = true;
			this.mode = 1;
			break;
		case Canvas.KEY_NUM3:
			this.canvas.setPendingScreen(3);
			this.canvas.setSmallImagePending(true);
			break;
		default:
		}
	}

	public final void paint(Graphics g) {
		if (!this.dirty) {
			return;
		}

		if (this.mode == 0) {
			this.drawBackground(g);
		} else {
			this.drawOverlay(g);
			++this.frameCount;
		}
		this.dirty = false;
	}

	public final void tick() {
		this.canvas.pause(128L);
		this.canvas.repaint();
		if (this.mode == 1) {
			if (this.frameCount == 1) {
				this.canvas.stop();
			}
		}
	}

	public final void show() {
		this.mode = 0;
		this.dirty = true;
	}

	public final void requestRedraw() {
		this.dirty = true;
	}
	
	private final void drawBackground(Graphics g) {
		g.drawImage(this.canvas.getSprites().getBigImage(), 0, 0, 20);
	}

	private final void drawOverlay(Graphics g) {
	}
}
