/*
 * Shows the loading screen. Each tick requests a repaint and waits half a second; while loading
 * continues it also sets started and loads the next resource. Paint draws only after show,
 * requestRedraw or a loading tick has set started, and clears started after a normal frame, so
 * each request gives at most one frame. When loading is over, paint asks the canvas to show the
 * small image and to switch to screen 1 after that frame.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScreen implements Screen, Runnable {

    public MainCanvas mainCanvas;
    public boolean started;
    public int ticks;
    public Display display;
    public ResourceLoader loader;
    public ImageSet sprites;
    public TextRenderer textRenderer;
    public boolean ready;
    public String message;
    public int frames;

    public IntroScreen(MainCanvas canvas) {

        mainCanvas = canvas;
        display = Display.getDisplay(mainCanvas.getMidlet());
        loader = new ResourceLoader(mainCanvas);
        sprites = mainCanvas.getSprites();
        textRenderer = mainCanvas.getTextRenderer();
        ready = true;
    }

    /**
     * Only when ready is false does a key end the canvas loop, and the app then quits.
     */
    public final void handleKey(int keyCode) {

        if (!ready) {
            mainCanvas.stop();
        }
    }

    public final void paint(Graphics g) {

        if (!started) {
            return;
        }

        if (!ready) {
            drawIntroText(g);
            return;
        }

        if (loader.isLoading()) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 127);
            textRenderer.drawCenteredText(g, 90, 128, "Yours To Create", 0xc0ffc0, 1);
            textRenderer.drawCenteredText(g, 104, 128, "Karaoke", 0x808080, 1);

            int barY = 25;
            int barH = 16;
            g.setColor(0xffffff);
            g.fillRect(0, barY, 128, barH);
            g.setColor(0x00ff);
            // The fill scales the 0 to 100 progress to the 128 pixel bar inside a one pixel white
            // edge at top and bottom; for example 50 gives 64 pixels.
            g.fillRect(0, barY + 1, loader.getProgress() * 128 / 100,
                    barH - 2);
            textRenderer.drawCenteredText(g, barY, 128,
                    loader.getProgressText(), 0, 0);

            Image spr = loader.getLoadingImage();

            if (spr != null) {
                // The clip leaves a 32 pixel high strip just below the bar, and raising the image
                // by the sprite offset picks which part of it shows.
                g.setClip(0, barY + 17, 128, 32);
                g.drawImage(spr, 0, barY + 17 - loader.getSpriteOffset(),
                        20);
            }
        } else {
            // Loading finished: switch to the next screen
            mainCanvas.setPendingScreen(1);
            mainCanvas.setSmallImagePending(true);
        }

        started = false;

        // Resets the clip left by the loading strip, so the middle image, drawn 4 pixels down, is
        // not cut.
        g.setClip(0, 0, 128, 127);

        if (sprites.getMidImage() != null) {
            g.drawImage(sprites.getMidImage(), 0, (127 - 119) / 2, 20);
        }
    }

    public final void tick() {

        mainCanvas.repaint();
        mainCanvas.pause(500);

        if (loader.isLoading()) {
            started = true;
            loader.loadNext();
        }

        frames++;
    }

    public final void show() {

        Stub.noop();
        started = true;
        ticks = 0;
    }

    public final void requestRedraw() {

        started = true;
    }

    public final void run() {
    }

    private final void drawIntroText(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, 128, 127);
        g.setColor(0xff6666);
        g.drawString("ใช้สำหรับมือถือรุ่น", 0, 0, 20);
        g.drawString("SonyEricsson", 0, 15, 20);
        g.setColor(0x666666);
        g.drawString(message, 0, 113, 20);
    }
}
