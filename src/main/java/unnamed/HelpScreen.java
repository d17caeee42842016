package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Diese Klasse wird dazu verwendet,
 * den Hilfe-Bildschirm anzuzeigen, der Hinweise zu den Tastenbelegungen enthält.
 * Der Benutzer kann zwischen den Befehlen nach vorne und nach hinten durchscrollen,
 * indem er auf * oder # drückt.
 */
public class HelpScreen implements Screen {

	public MainCanvas canvas;
	public TextRenderer textRenderer;
	public LyricBox helpPanel;
	public int state; // Aktueller Zustand.
	public int selection = 0;
	public boolean needsRedraw;

	
	/**
	 * Erstellt den Hilfe-Bildschirm mit der Liste der Tastenbelegungen.
	 * @param canvas für Hilfe bildschirmdarstellung.
	 */
	public HelpScreen(MainCanvas canvas) {
		this.canvas = canvas;
		textRenderer = this.canvas.getTextRenderer();
		helpPanel = new LyricBox(textRenderer, 0, 0, 128, 111, 0xffffff, 0);
		helpPanel.addLine(5, 2, "HotKey", 0xFFA0A0, 1);
		helpPanel.addLine(5, 22, "1 - Lyric Color", 0xeeeeff, 1);
		helpPanel.addLine(5, 39, "2 - Show/Hide Lyric", 0xeeeeff, 2);
		helpPanel.addLine(5, 56, "3 - Change Picture", 0xeeeeff, 2);
		helpPanel.addLine(5, 73, "4 - Delay Time (-)", 0xeeeeff, 2);
		helpPanel.addLine(5, 90, "5 - Delay Time (+)", 0xeeeeff, 2);
		helpPanel.addLine(5, 107, "* - Stop Music", 0xeeeeff, 2);

		
	}

	private final void setState(int state) {
		this.state = state;
	}


	/**
	 * Behandelt Tasteneingaben, solange kein Neuzeichnen aussteht.
	 * # scrollt weiter, * scrollt zurück oder verlässt bei Auswahl 0 den Hilfe-Bildschirm.
	 * 
	 * @param keyCode Code der gedrückten Taste.
	 */
	public final void handleKey(int keyCode) {
		// Keys are ignored until the last change has been painted, so each press moves at most one
		// step.
		if (needsRedraw)
			return;
		switch (keyCode) {
		case Canvas.KEY_POUND:
			// '#' scrolls forward; selection goes from 0 down to -2.
			if (selection > -2) {
				selection--;
				canvas.setSmallImagePending(true);
				helpPanel.setScroll(selection, 50);
				needsRedraw = true;
			}
			break;
		case Canvas.KEY_STAR:
			// '*' scrolls back, and at selection 0 leaves the help screen.
			if (selection == 0) {
				canvas.setSmallImagePending(true);
				needsRedraw = true;
				canvas.setPendingScreen(1);
			} else {
				selection++;
				canvas.setSmallImagePending(true);
				helpPanel.setScroll(selection, 50);
				needsRedraw = true;
			}
			break;
		}
	}

	/**
	 * Zeichnet den Hilfe-Bildschirm in dem Fenster. 
	 * Wenn `needsRedraw` gesetzt ist,
	 * wird er neu gezeichnet;
	 * * und # stehen für die Auswahl.
	 * 
	 * @param graphics Das `Graphics`-Objekt, auf dem gezeichnet werden kann.
	 */
	public final void paint(Graphics graphics) {
		if (!needsRedraw)
			return;
		// Everything is repainted only when needsRedraw is set; otherwise the previous frame
		// stays.
		graphics.setColor(0x80);
		graphics.fillRect(0, 0, 128, 127);
		helpPanel.paint(graphics);
		graphics.setClip(0, 0, 128, 127);
		textRenderer.drawText(graphics, 1, 112, "* Previous", 0xffffff, 0);
		// '# Next' is hidden on the last page, matching the limit in handleKey.
		if (selection > -2)
			textRenderer.drawText(graphics, 88, 112, "# Next", 0xffffff, 0);
		needsRedraw = false;
	}

	/**
	 * Wird periodisch aufgerufen. Übergibt dem Canvas eine Verzögerung von 128 ms
	 * und fordert ein Neuzeichnen an.
	 */
	public final void tick() {
		canvas.pause(128L);
		canvas.repaint();
	}

	/**
	 * Wird aufgerufen, um den Bildschirm anzuzeigen.
	 * Setzt den Zustand auf 0 und fordert ein neues Zeichnen an.
	 */
	public final void show() {
		setState(0);
		needsRedraw = true;
	}

	/**
	 * Veranlasst das Neuzeichnen des Bildschirms.
	 */
	public final void requestRedraw() {
		needsRedraw = true;
	}
}
