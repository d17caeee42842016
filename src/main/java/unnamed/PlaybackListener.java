/*
 * Receives a state code: 1 started, 2 end of media, 0 otherwise.
 */
package unnamed;

public interface PlaybackListener {
	void onStateChanged(int state);
}
