package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements PlayerListener {
	public Player player;
	public boolean needsSetup;
	public boolean melodyOn;
	public PlaybackListener listener;
	public byte[] midiData;
	
	public MidiPlayer() {
		this.melodyOn = true;
		this.needsSetup = true;
	}

	/**
	 * loadMidi must run first. A change in the melody, like the end of media, makes prepare
	 * rebuild the player from the patched bytes.
	 */
	public final void setMelodyOn(boolean on) {
		if (this.melodyOn != on) {
			this.needsSetup = true;
		}
		this.melodyOn = on;
		if (this.melodyOn) {
			// Byte 11 is the low byte of the MIDI header's track count; 12 leaves the last track,
			// the melody, unplayed. It only takes effect when prepare next creates a player.
			this.midiData[11] = 13;
		} else {
			this.midiData[11] = 12;
		}
	}

	public final boolean isMelodyOn() {
		return this.melodyOn;
	}
	
	public final void loadMidi(InputStream is) {
		int fileSize = 12456;
		this.midiData = new byte[fileSize];
		try {
			ByteUtil.readFully(is, this.midiData, this.midiData.length);
		    ByteUtil.decodeBytes(this.midiData, 0, fileSize);
		} catch (Exception e) { }
	}

	/**
	 * The flag clears even if creation fails. play and stop swallow every exception, so they do
	 * nothing while no player exists.
	 */
	public final void prepare() {
		if (this.needsSetup) {
			ByteArrayInputStream bais = new ByteArrayInputStream(this.midiData, 0, this.midiData.length);
			try {
				if (this.player != null) {
					this.player.close();
				}
				this.player = Manager.createPlayer(bais, "audio/midi");
				this.player.addPlayerListener(this);
				this.player.realize();
				bais.close();
			} catch (Exception e) { }
			bais = null;
		}
		this.needsSetup = false;
	}

	public final void play() {
		try {
			this.player.start();
		} catch (Exception e) { }
	}

	public final void stop() {
		try {
			this.player.stop();
		} catch (Exception e) { }
	}

	public final void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public final void playerUpdate(Player player, String event, Object data) {
		// Any event other than started or endOfMedia, such as stopped, is reported as 0.
		int state = 0;
		if (event.equals(STARTED)) {
			state = 1;
		}
		if (event.equals(END_OF_MEDIA)) {
			state = 2;
			this.needsSetup = true;
		}
		if (this.listener != null) {
			this.listener.onStateChanged(state);
		}
	}
}
