/*
 * Runs the app. It keeps four screens, forwards keys to the current one and calls its tick in a
 * loop on the thread Main starts, until stop clears running. Each paint draws the screen into a
 * 128 by 127 off screen image and then copies that image to the display. A pending screen switch
 * is applied only after that copy, so the old screen finishes its frame first.
 */
package unnamed;

import com.jalrero.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends Canvas implements Runnable {

    public MIDlet midlet;
    public boolean running;
    public boolean smallImagePending;
    public Image buffer;
    public Graphics bufferGraphics;
    public ImageSet sprites;
    public TextRenderer textRenderer;
    public GlyphRenderer glyphRenderer;
    public PackedDataDecoder decoder;
    public MidiPlayer midiPlayer;

    public Screen[] screens;
    public Screen currentScreen;
    public int pendingScreen;

    public MainCanvas(Main midlet) {

        this.midlet = midlet;
        running = true;
        smallImagePending = false;
        buffer = Image.createImage(128, 127);
        bufferGraphics = buffer.getGraphics();
        sprites = new ImageSet();
        textRenderer = new TextRenderer();
        glyphRenderer = new GlyphRenderer();
        // The helpers are built before the screens because IntroScreen's constructor reads the
        // sprites and text renderer through the getters.
        decoder = new PackedDataDecoder(glyphRenderer);
        midiPlayer = new MidiPlayer();
        screens = new Screen[4];
        screens[0] = new IntroScreen(this);
        screens[1] = new SceneController(this);
        screens[2] = new GameScreen(this);
        screens[3] = new HelpScreen(this);
        pendingScreen = -1;

        switchScreen(0);
    }

    private final void switchScreen(int id) {

        currentScreen = screens[id];
        currentScreen.show();
    }

    // The switch happens after the next paint
    public final void setPendingScreen(int id) {

        pendingScreen = id;
    }

    public final void keyPressed(int keyCode) {

        if (currentScreen != null) {
            currentScreen.handleKey(keyCode);
        }
    }

    public final void paint(Graphics g) {

        Graphics g2 = bufferGraphics;

        // While a small image is pending, it is drawn over the last frame in place of the screen's
        // paint, for one frame only.
        if (smallImagePending) {
            g2.drawImage(sprites.getSmallImage(), 57, 54, 20);
            smallImagePending = false;
        } else {
            if (currentScreen != null) {
                currentScreen.paint(g2);
            }
        }

        // Anchor 20 is TOP plus LEFT, so the buffer's top left corner sits at 0,0.
        g.drawImage(buffer, 0, 0, 20);

        // -1 means no switch is waiting; the new screen's show runs here, between frames.
        if (pendingScreen != -1) {
            switchScreen(pendingScreen);
            pendingScreen = -1;
        }
    }

    public final void run() {

        // The loop does not sleep itself; screens set its pace, as IntroScreen does with a half
        // second pause per tick.
        while (running) {
            if (currentScreen != null) {
                currentScreen.tick();
            }
        }

        ((Main) midlet).quit();
    }

    public final void stop() {

        running = false;
    }

    public final void setSmallImagePending(boolean b) {

        smallImagePending = b;
    }

    public final void pause(long time) {

        try {
            // An interruption ends the wait early and is ignored.
            Thread.sleep(time);
        } catch (InterruptedException ex) {
        }
    }

    public final MIDlet getMidlet() {

        return midlet;
    }

    /**
     * The platform calls this when the canvas is shown again, so the current screen draws its next
     * frame.
     */
    public final void showNotify() {

        if (currentScreen != null) {
            currentScreen.requestRedraw();
        }
    }

    public final ImageSet getSprites() {

        return sprites;
    }

    public final TextRenderer getTextRenderer() {

        return textRenderer;
    }

    public final GlyphRenderer getGlyphRenderer() {

        return glyphRenderer;
    }

    public final PackedDataDecoder getDecoder() {

        return decoder;
    }

    public final MidiPlayer getMidiPlayer() {

        return midiPlayer;
    }
}
