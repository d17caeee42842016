package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Dieses Bildschirm wird für das ablaufen der Lieder beim Midis Player zuständig sein.
 */
public class GameScreen implements Screen, PlaybackListener{
	public MainCanvas canvas;
	public MidiPlayer soundController;
	public ImageSet imageBank;
	public GlyphRenderer glyphRenderer;
	public TextRenderer textRenderer;
	public Random random;
	public PackedDataDecoder decoder;
	public int frameDelay = 100;
	public long delayTime = 400L;
	/**
	 * Index des aktuell angezeigten Bildes
	 */
	public int currentPicture = 0;
	/**
	 * Index des nächsten Bildes
	 */
	public int nextPicture = 1;
	/**
	 * Aktueller Schritt des laufenden Übergangseffekts
	 */
	public int transitionStep = 0;
	public int effectType;
	public int defaultEffect;
	public long lastActionTime;
	public long stateStartTime;
	public long startTime;
	public long adjustTime;
	public int lyricY = 20;
	public int position;
	public byte[] lineTable;
	public byte[] entryTable;
	public short[] entryOffsets;
	public int lineCount;
	public int lyricIndex;
	public int state;
	public boolean introPending;
	public boolean needsRedraw;
	public boolean showDelay;
	public long timeoutMs = 10300L;
	public boolean needsBackgroundRedraw;

	public GameScreen(MainCanvas c) {
		this.canvas = c;
		this.glyphRenderer = canvas.getGlyphRenderer();
		this.textRenderer = canvas.getTextRenderer();
		this.soundController = canvas.getMidiPlayer();
		this.decoder = canvas.getDecoder();
		this.imageBank = canvas.getSprites();
		this.random = new Random(System.currentTimeMillis());
	}

	private final void setState(int state) {
		this.state = state;
	}

	/**
	 * Behandelt Tasteneingaben basierend auf dem aktuellen Zustand (state).
	 * Je nach Zustand werden verschiedene Tastenaktionen ausgeführt.
	 * 
	 * @param key Code der gedrückten Taste
	 */
	public final void handleKey(int key) {
		switch (state) {
			case 0:
				markIntroStart(key);
				break;
			case 1:
				handleCommand(key);
				break;
			case 2:
				exitToMenu(key);
				break;
		}
	}

	private final void markIntroStart(int i) {
		// Backdates the intro start by 4100 ms so the next tick sees more than 4000 ms elapsed and
		// starts playback at once; any key skips the intro wait.
		stateStartTime = System.currentTimeMillis() - 4100L;
	}

	/**
	 * Behandelt Befehlseingaben von verschiedenen Tasten.
	 * Je nach Taste werden verschiedene Aktionen ausgeführt.
	 * 
	 * @param keyCode Code der gedrückten Taste
	 */
	private final void handleCommand(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_STAR:
			soundController.stop();
			needsRedraw = true;
			canvas.setPendingScreen(1);
			return;
		case Canvas.KEY_NUM1:
			decoder.nextLevel();
			return;
		case Canvas.KEY_NUM2:
			decoder.setEnabled(!decoder.isEnabled());
			return;
		case Canvas.KEY_NUM3:
			// Only starts a new picture change when none is running, so a transition in progress
			// is not cut off or restarted.
			if (transitionStep == 0)
				chooseEffect(defaultEffect);
			return;
		case Canvas.KEY_NUM4:
			adjustTime = System.currentTimeMillis();
			showDelay = true;
			// delayTime has no bound here and can go negative, which shifts lyric timing earlier.
			delayTime -= 50L;
			return;
		case Canvas.KEY_NUM5:
			adjustTime = System.currentTimeMillis();
			showDelay = true;
			delayTime += 50L;
			return;
		}
	}

	private final void exitToMenu(int i) {
		canvas.setPendingScreen(1);
	}

	/**
	 * Wählt die zu zeichnende Funktion anhand des aktuellen Zustands.
	 *  Wenn 0 ist, wird der Intro-Bildschirm gezeichnet.
	 *  Wenn 1 ist, wird der Liedtext-Bildschirm gezeichnet.
	 *  Wenn 2 ist, wird der Titel gezeichnet.
	 *  
	 *  @param graphics Grafikobjekt zum Zeichnen.
	 */
	public final void paint(Graphics graphics) {
	
				
			switch (state) {
			case 0:
				paintIntro(graphics);
				break;
			case 1:
				paintLyrics(graphics);
				break;
			case 2:
				paintTitle(graphics);
				break;
		}
	}

	/**
	 * Zeichnet die Intro-Bildschirmanzeige.
	 * 
	 * @param graphics Grafikobjekt zum Zeichnen.
	 */
	private final void paintIntro(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 127);
		graphics.drawImage(imageBank.getMidImage(), 0, 2, 20);
		graphics.setColor(0x808080);
		graphics.drawLine(0, 20, 128, 20);
		graphics.drawLine(0, 107, 128, 107);
		textRenderer.drawCenteredText(graphics, 50, 128, "Yours To Create", 0xc0ffc0, 2);
		if (soundController.isMelodyOn()) {
			textRenderer.drawCenteredText(graphics, 67, 128, "Melody: ON", 0x808080, 2);
		} else {
			textRenderer.drawCenteredText(graphics, 67, 128, "Melody: OFF", 0x808080, 2);
		}
		textRenderer.drawCenteredText(graphics, 111, 128, "Press * Stop Music", 0x808080, 0);
	}

	/**
	 * Methode zum Zeichnen von Liedtext, Hintergründen und Effekten.
	 * Diese Methode ist für das Rendern des Texts auf dem Bildschirm verantwortlich.
	 * 
	 * @param graphics Das Grafikobjekt, auf das gezeichnet wird.
	 */
	private final void paintLyrics(Graphics graphics) {
		// Set by show(), so the top image is drawn once per song rather than every frame.
		if (needsBackgroundRedraw) {
			graphics.drawImage(imageBank.getMidImage(), 0, 2, 20);
			needsBackgroundRedraw = false;
		}
		switch (effectType) {
		case -1:
			graphics.drawImage(imageBank.getFrame(currentPicture), 0, lyricY, 20);
			break;
		case 1:
			effectCut(graphics);
			break;
		case 2:
			effectZoomOut(graphics);
			break;
		case 3:
			effectZoomIn(graphics);
			break;
		case 4:
			effectSlideRight(graphics);
			break;
		case 5:
			effectSlideLeft(graphics);
			break;
		case 6:
			effectStripes(graphics);
			break;
		case 7:
			effectPushRight(graphics);
			break;
		case 8:
			effectPushLeft(graphics);
			break;
		case 9:
			effectSlideUp(graphics);
			break;
		case 10:
			effectSlideDown(graphics);
			break;
		}
		// Updates lyricIndex, which findLyricLine uses as its search start on the next frame.
		lyricIndex = findLyricLine(position);
		if (decoder.isEnabled()) {
			// Draws the previous and the current line; a result of -1 is skipped inside
			// paintLyricLine.
			paintLyricLine(graphics, lyricIndex - 1, decoder.getTextColor(), position);
			paintLyricLine(graphics, lyricIndex, decoder.getTextColor(), position);
		}
		// Starts an automatic picture change after 10.3 s without one; chooseEffect resets
		// lastActionTime, so this fires once per interval.
		if (System.currentTimeMillis() - lastActionTime > timeoutMs)
			chooseEffect(defaultEffect);
		if (showDelay) {
			// The bubble is sized to the text plus 4 px padding per side, right edge 3 px from the
			// 128 px screen edge, and hides 3 s after the last delay change.
			String delayText = String.valueOf(delayTime);
			int bubbleWidth = graphics.getFont().stringWidth(delayText) + 8;
			int bubbleHeight = 18;
			int left = 128 - bubbleWidth - 3;
			int top = 23;
			graphics.setColor(0xffffff);
			graphics.fillRect(left, top, bubbleWidth, bubbleHeight);
			graphics.setColor(0);
			graphics.fillRect(left + 1, top + 1, bubbleWidth - 2, bubbleHeight - 2);
			graphics.setColor(0xffff00);
			graphics.drawString(delayText, left + 4, top + 2, 20);
			if (System.currentTimeMillis() - adjustTime > 3000L)
				showDelay = false;
		}
	}

	// Zeichnet den Titel im Zustand 2
	private final void paintTitle(Graphics graphics) {
		// Drawn only once per redraw request, so the title stays on screen without repainting each
		// tick.
		if (!needsRedraw) {
			return;
		}
		graphics.setClip(0, 0, 128, 127);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 127);
		String title = "Yours To Create";
		int titleWidth = graphics.getFont().stringWidth(title);
		int titleX = (128 - titleWidth) / 2;
		int titleY = 56;
		graphics.setColor(0xffff00);
		graphics.drawString(title, titleX, titleY, 20);
		needsRedraw = false;
	}

	public final void chooseEffect(int i) {
		lastActionTime = System.currentTimeMillis();
		// A value of 0 yields a random effect from 2 to 10, so cut (1) is only used when passed
		// explicitly.
		if (i == 0)
			effectType = Math.abs(random.nextInt()) % 9 + 2;
		else
			effectType = i;
	}
	
	/**
	 * Wird bei jedem Tick ausgeführt. Überprüft den Zustand, um zu bestimmen, ob die Wiedergabe starten soll.
	 * Oder das Rendern des Canvas wiederholen.
	 * 
	 */
	public final void tick() {
		
		boolean shouldSwitchToPlay = false;
		
		switch (state) {
		case 0:
			// introPending guards the switch so playback starts only once per show().
			if (introPending && System.currentTimeMillis() - stateStartTime > 4000L) {
				introPending = false;
				setState(1);
				soundController.prepare();
				soundController.play();
				startTime = System.currentTimeMillis();
				lastActionTime = startTime;
				position = 0;
				lyricIndex = 0;
				effectType = -1;
				// Skips the pause and repaint on the tick that starts playback.
				shouldSwitchToPlay = true;
			}
			break;
		case 1:
			long elapsedTime = System.currentTimeMillis() - startTime;
			// Position is in tenths of a second including the delay offset: 2000 ms elapsed with
			// delayTime 400 gives 24.
			position = (int)((elapsedTime + delayTime) / 100L);
			break;
	}
	if (!shouldSwitchToPlay) {
		canvas.pause(frameDelay);
		canvas.repaint();
	}
		
		
		
	}

	/**
	 * Zeigt den Bildschirm an und initialisiert die erforderlichen Zustände.
	 * Lädt Daten und setzt verschiedene Variablen für ein neues Lied zurück.
	 */
	public final void show() {
		needsBackgroundRedraw = true;
		setState(0);
		// The decoder must be loaded before its tables are read below.
		decoder.load();
		lineTable = decoder.getLineTable();
		entryTable = decoder.getEntryTable();
		entryOffsets = decoder.getOffsets();
		lineCount = decoder.getBlockCount();
		position = 0;
		long now = System.currentTimeMillis();
		stateStartTime = now;
		lastActionTime = now;
		effectType = -1;
		lyricIndex = 0;
		soundController.setListener(this);
		introPending = true;
		showDelay = false;
		currentPicture = 0;
		nextPicture = 1;
		transitionStep = 0;
	}

	/**
	 * Wird vom Player aufgerufen, wenn sich sein Wiedergabezustand ändert.
	 *
	 * @param newState Der neue Zustand der Wiedergabe.
	 */
	public final void onStateChanged(int newState) {
		switch (newState) {
		case 0:
			break;
		case 1:
			long now = System.currentTimeMillis();
			// Playback start resets the lyric clock and the picture timeout, so lyrics follow the
			// actual audio start.
			startTime = now;
			lastActionTime = now;
			break;
		case 2:
			// Playback end returns to screen 1 and forces a redraw.
			needsRedraw = true;
			canvas.setPendingScreen(1);
			break;
		}
	}

	/**
	 * Each lyric entry is 7 bytes: 0-1 timestamp (low byte first), 2-3 first glyph, 4-5 last
	 * glyph, 6 style. The scan starts two lines before the last result, so it assumes time only
	 * moves forward or slightly back.
	 */
	private final int findLyricLine(final int time) {
		// Die Methode sucht nach der aktuellen Zeile, basierend auf dem Zeitstempel.
		int startIndex = lyricIndex - 2;
		
		// Stellt sicher, dass der Startindex nicht negativ ist
		if (startIndex < 0) {
			startIndex = 0;
		}

		// Durchsucht die Liste der Zeilen, beginnend ab dem Startindex.
		for (int i = startIndex; i < lineCount; i++) {
			int base = i * 7; // Jede Zeile hat 7 Bytes, also Basis für den Index

			// Holen des Zeitstempels aus den Daten der aktuellen Zeile
			int timestamp = unsignedByte(lineTable[base + 0]) + 256 * unsignedByte(lineTable[base + 1]);
			
			// Wenn der Zeitstempel der aktuellen Zeile größer oder gleich der übergebenen Zeit ist,
			// wird die vorherige Zeile (i-1) zurückgegeben.
			if (timestamp >= time) {
				// Returns the line before the first one not yet reached; this is -1 while time is
				// at or before the first timestamp.
				return i - 1;
			}
		}
		
		// Wenn keine Zeile den Zeitstempel übertrifft, wird die letzte Zeile zurückgegeben.
		return lineCount - 1;
	}

	private final void paintLyricLine(Graphics g, int lineIndex, int defaultColor, int animProgress) {
		if (lineIndex < 0) {
			return;
		}
		int base = lineIndex * 7 + 2;
		int recordOffset = unsignedByte(lineTable[base++]);
		int recordOffsetHigh = unsignedByte(lineTable[base++]);
		int endOffset = unsignedByte(lineTable[base++]);
		int endOffsetHigh = unsignedByte(lineTable[base++]);
		int style = lineTable[base++];
		int startIndex = recordOffset + 256 * recordOffsetHigh;
		int endIndex = endOffset + 256 * endOffsetHigh;
		for (int i = startIndex; i <= endIndex; i++) {
			// Glyph records start with a 2-byte time; a glyph's end time is the next glyph's
			// start, so entryOffsets needs one entry past endIndex.
			short recordStart = entryOffsets[i];
			int animStart = unsignedByte(entryTable[recordStart + 0]) + 256 * unsignedByte(entryTable[recordStart + 1]);
			short recordEnd = entryOffsets[i + 1];
			int animEnd = unsignedByte(entryTable[recordEnd + 0]) + 256 * unsignedByte(entryTable[recordEnd + 1]);
			// Glyphs already started get the highlight colour; glyphs not yet reached get the
			// default colour.
			int color = animStart > animProgress ? defaultColor : decoder.getHighlightColor();
			paintGlyph(g, i, color, style, animStart, animEnd, animProgress);
		}
	}

	private final void paintGlyph(Graphics g, int index, int color, int style, int startTime, int endTime, int time) {
		short base = entryOffsets[index];
		byte maxWidth = entryTable[base + 2];
		// style is read as a signed byte and used directly as the index into Constants.lyricRowY.
		int baseY = Constants.lyricRowY[style];
		int deltaY = entryTable[base + 3];
		byte numRows = entryTable[base + 4];
		// Only the glyph currently being sung gets the growing highlight drawn over its base
		// colour.
		if (color == decoder.getHighlightColor() && time >= startTime && time < endTime) {
			int duration = endTime - startTime;
			// Duration is clamped to 1..10 tenths. Example: start 50, end 70, time 53, deltaY 12
			// gives 12*3/10+2 = 5 px. Since elapsed is not clamped, the fill keeps growing past
			// deltaY+2 on glyphs longer than one second.
			if (duration > 10) {
				duration = 10;
			}
			if (duration <= 0) {
				duration = 1;
			}
			int elapsed = time - startTime;
			int highlightHeight = deltaY * elapsed / duration + 2;
			glyphRenderer.drawText(g, entryTable, base + 5, numRows, maxWidth, baseY, decoder.getTextColor());
			glyphRenderer.drawTextClipped(g, entryTable, base + 5, numRows, maxWidth, baseY, decoder.getHighlightColor(), highlightHeight);
		} else {
			glyphRenderer.drawText(g, entryTable, base + 5, numRows, maxWidth, baseY, color);
		}
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255.
	 */
	private final int unsignedByte(byte b) {
		int value = b;
		if (value < 0)
			value += 256;
		return value;
	}

	/**
	 * Common end of every effect: restores the full clip, returns to static display and moves on
	 * to the next picture.
	 */
	private final void finishTransition(Graphics g) {
		g.setClip(0, 0, 128, 127);
		transitionStep = 0;
		effectType = -1;
		advancePictures();
	}

	private final void advancePictures() {
		currentPicture = nextPictureIndex(currentPicture);
		nextPicture = nextPictureIndex(currentPicture);
	}

	/**
	 * Pictures cycle through 0 to 3.
	 */
	private final int nextPictureIndex(int i) {
		i++;
		if (i > 3)
			i = 0;
		return i;
	}

	private final void effectZoomOut(Graphics g) {
		if (transitionStep >= 8) {
			finishTransition(g);
			return;
		}
		// The current picture shrinks toward the centre of the 128x108 area: step 0 gives 98x82 at
		// (15,13), step 7 gives 0x0.
		int nw = (7 - transitionStep) * 14;
		int nh = (nw * 108) / 128;
		int x = (128 - nw) / 2;
		int y = (108 - nh) / 2;
		g.setClip(0, lyricY, 128, 127);
		g.drawImage(imageBank.getFrame(nextPicture), 0, lyricY, 20);
		g.setClip(x, y + lyricY, nw, nh);
		g.drawImage(imageBank.getFrame(currentPicture), 0, lyricY, 20);

		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectZoomIn(Graphics g) {
		if (transitionStep >= 8) {
			finishTransition(g);
			return;
		}
		int nw = transitionStep * 14;
		int nh = (nw * 108) / 128;
		int x = (128 - nw) / 2;
		int y = (108 - nh) / 2;
		g.setClip(0, 0, 128, 127);
		g.drawImage(imageBank.getFrame(currentPicture), 0, lyricY, 20);
		g.setClip(x, y + lyricY, nw, nh);
		g.drawImage(imageBank.getFrame(nextPicture), 0, lyricY, 20);
		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectSlideRight(Graphics g) {
		// Ten steps of 15 px; at step 9 the old picture is at x=135, fully off the 128 px screen.
		if (transitionStep >= 10) {
			finishTransition(g);
			return;
		}
		g.setClip(0, 0, 128, 127);
		g.drawImage(imageBank.getFrame(nextPicture), 0, lyricY, 20);
		g.drawImage(imageBank.getFrame(currentPicture), transitionStep * 15, lyricY, 20);
		transitionStep++;
	}

	private final void effectSlideLeft(Graphics g) {
		if (transitionStep >= 10) {
			finishTransition(g);
			return;
		}
		g.setClip(0, 0, 128, 127);
		g.drawImage(imageBank.getFrame(nextPicture), 0, lyricY, 20);
		g.drawImage(imageBank.getFrame(currentPicture), -transitionStep * 15, lyricY, 20);
		transitionStep++;
	}
	
	/**
	 * Führt den Streifeneffekt im Hintergrund durch.
	 * Dieser Effekt verwendet 64 Streifen, die abwechselnd zwischen zwei Bildern angezeigt werden.
	 * 
	 * @param g Das Grafikobjekt, auf das gezeichnet wird.
	 */
	private final void effectStripes(Graphics g) {
		// Two frames: first the old picture shows in even columns over the new, then the new
		// picture shows in even columns over the old.
		if (transitionStep >= 2) {
			finishTransition(g);
			return;
		}
		g.setClip(0, 0, 128, 127);
		final int stripeWidth = 1;
		final int stripeHeight = 127;
		final int totalStripes = 64;
		int firstImage, secondImage;
		
		if (transitionStep == 1) {
			firstImage = currentPicture;
			secondImage = nextPicture;
		} else {
			firstImage = nextPicture;
			secondImage = currentPicture;
		}
		
		g.drawImage(imageBank.getFrame(firstImage), 0, lyricY, 20);
		
		for (int i = 0; i < totalStripes; i++) {
			g.setClip(i * 2 * stripeWidth, 0, stripeWidth, stripeHeight);
			g.drawImage(imageBank.getFrame(secondImage), 0, lyricY, 20);
		}
		
		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectPushRight(Graphics g) {
		// Nine steps of 15 px; both pictures move together with the new one 128 px behind.
		if (transitionStep >= 9) {
			finishTransition(g);
			return;
		}
		g.setClip(0, 0, 128, 127);
		g.drawImage(imageBank.getFrame(currentPicture), transitionStep * 15, lyricY, 20);
		g.drawImage(imageBank.getFrame(nextPicture), transitionStep * 15 - 128, lyricY, 20);
		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectPushLeft(Graphics g) {
		if (transitionStep >= 9) {
			finishTransition(g);
			return;
		}
		g.setClip(0, 0, 128, 127);
		g.drawImage(imageBank.getFrame(currentPicture), -transitionStep * 15, lyricY, 20);
		g.drawImage(imageBank.getFrame(nextPicture), -transitionStep * 15 + 128, lyricY, 20);
		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectSlideUp(Graphics g) {
		// Nine steps of 13 px; step 8 moves 104 of the 108 px picture height.
		if (transitionStep >= 9) {
			finishTransition(g);
			return;
		}
		g.setClip(0, lyricY, 128, 127 - lyricY);
		g.drawImage(imageBank.getFrame(currentPicture), 0, -transitionStep * 13 + lyricY, 20);
		g.drawImage(imageBank.getFrame(nextPicture), 0, -transitionStep * 13 + 108 + lyricY, 20);
		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectSlideDown(Graphics g) {
		if (transitionStep >= 9) {
			finishTransition(g);
			return;
		}
		g.setClip(0, lyricY, 128, 127 - lyricY);
		g.drawImage(imageBank.getFrame(currentPicture), 0, transitionStep * 13 + lyricY, 20);
		g.drawImage(imageBank.getFrame(nextPicture), 0, transitionStep * 13 - 108 + lyricY, 20);
		g.setClip(0, 0, 128, 127);
		transitionStep++;
	}

	private final void effectCut(Graphics g) {
		// Advances first, so the picture drawn below is already the new one.
		finishTransition(g);
		g.setClip(0, 0, 128, 127);
		g.drawImage(imageBank.getFrame(currentPicture), 0, lyricY, 20);
	}

	public final void requestRedraw() {
		needsRedraw = true;
	}
}
