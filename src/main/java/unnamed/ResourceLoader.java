package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Diese Classe ist ein Resource-Loader, 
 * der die Ressourcen der Anwendung schrittweise lädt.
 */
public class ResourceLoader {


	public InputStream dataStream;
	public int loadStep;
	public int progress;
	public int spriteOffset;
	public MainCanvas canvas;

	/**
	 * @param canvas Canvas, über das die Ressourcenbehälter erreicht werden.
	 */
	public ResourceLoader(MainCanvas canvas) {
		this.canvas = canvas;
	}
	

	
	/**
	 * Führt den nächsten Ladeschritt aus dem Datenstrom /data.bin aus.
	 * Geladen werden Bilder, Glyphen, Liedtextdaten und die Melodie in Abhängigkeit
	 * vom aktuellen Ladeschritt; Fehler beim Laden werden ignoriert.
	 * Nach dem letzten Schritt wird der Datenstrom geschlossen.
	 */
	public final void loadNext() {
		
		if (dataStream == null) {
			// All steps read one stream in sequence, so the step order must match the layout of
			// /data.bin.
			dataStream = getClass().getResourceAsStream("/data.bin");
		}
		
		if (loadStep < 13) {
			int step = loadStep++;

			try {
				// An exception still advances loadStep, so a failed step leaves its resource
				// unloaded and later steps read on from wherever the stream stopped.
				switch (step) {
				case 0:
					canvas.getSprites().loadMidImage(dataStream);
					progress = 10;
					break;
				case 1:
					canvas.getSprites().loadSmallImage(dataStream);
					progress = 15;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					canvas.getSprites().loadFrame(dataStream, step - 2);
					/** Mit dieser Formel wird der Fortschritt
					 *  während des Ladens von Spielressourcen berechnet.
					 */
					progress = 15 + step * 5;
					break;
				case 7:
					canvas.getSprites().loadBigImage(dataStream);
					progress = 60;
					break;
				case 8:
					canvas.getGlyphRenderer().loadGlyphs(dataStream);
					progress = 70;
					break;
				case 9:
					canvas.getDecoder().readStream(dataStream);
					progress = 75;
					break;
				case 10:
					canvas.getMidiPlayer().loadMidi(dataStream);
					progress = 95;
					break;
				case 11:
					progress = 100;
					break;
				// Step 12 loads nothing; loading is finished once loadStep reaches 13.
				default:
					break;
				}
			} catch (Exception e) {
			}
		} else {
			// Runs only on a call after isLoading() has turned false.
			try {
				dataStream.close();
			} catch (Exception e) {
			}
			dataStream = null;
			/** Die nachfolgende Zeile fordert eine Speicherbereinigung an.
			 * 
			 */
			System.gc();
		}
	}

	/**
	 * Die Methode "isLoading" bestimmt, ob der Ladeprozess für
	 *  die Anwendungsdaten noch im Gange ist.
	 *  
	 */
	public final boolean isLoading() {
		/** gibt wahr zurück, solange der Ladeschritt kleiner als 13 ist.
		 * 
		 */
		return loadStep < 13;
	}

	/**
	 * Gibt den Fortschritt im Prozentformat aus.
	 * "Loading ZahlProzent"
	 */
	public final String getProgressText() {
		return "Loading " + progress + "%";
	}

	/**
	 * Gibt den Fortschritt aus.
	 */
	public final int getProgress() {
		return progress;
	}

	/**
	 * Liefert das Bild für die Ladeanzeige passend zum aktuellen Ladeschritt
	 * und setzt dabei den zugehörigen Versatz.
	 */
	public final Image getLoadingImage() {
		ImageSet imageSet = canvas.getSprites();
		switch (loadStep) {
		case 2:
		case 3:
		case 4:
			// Frame 0 for steps 2 to 4, frame 1 for 5 to 8, frame 2 for 9 to 12, with offsets in
			// 20 px steps from 0; other steps return null.
			spriteOffset = (loadStep - 2) * 20;
			return imageSet.getFrame(0);
		case 5:
		case 6:
		case 7:
		case 8:
			spriteOffset = (loadStep - 5) * 20;
			return imageSet.getFrame(1);
		case 9:
		case 10:
		case 11:
		case 12:
			spriteOffset = (loadStep - 9) * 20;
			return imageSet.getFrame(2);
		}
		return null;
	}

	/**
	 * Gibt den Versatz des Ladebildes zurück.
	 */
	public final int getSpriteOffset() {
		return spriteOffset;
	}

}
