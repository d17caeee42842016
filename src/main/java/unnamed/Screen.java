package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Diese Classe ist eine Schnittstelle, die das Verhalten eines Bildschirms
 *  in der Anwendung definiert.
 * Sie stellt sicher, dass alle Implementierungen dieser Schnittstelle grundlegende
 *  Funktionen wie das Zeichnen auf dem Bildschirm und das Behandeln von Tastendruckereignissen unterstützen.
 */
public interface Screen {
	/**
	 * Diese Methode macht das Zeichnen auf dem Bildschirm
	 * @param graphics Grafikobjekt zum Zeichnen.
	 */
	 void paint(Graphics graphics);
	 /**
	  * Diese Methode ist für die Behandlung von Tastendruckereignissen verantwortlich
	  * @param keyCode Code der gedrückten Taste.
	  */
	 void handleKey(int keyCode);
	 /**
	  * Diese Methode wird verwendet, um den Bildschirm nach einem Intervall zu aktualisieren.
	  */
	 void tick();
	 /**
	  * Diese Methode wird verwendet, um den Bildschirm anzuzeigen.
	  */
	 void show();
	 /**
	  * Fordert ein erneutes Zeichnen des Bildschirms an.
	  */
	 void requestRedraw();
}
