/*
 * Holds images built from fixed-length chunks of a stream: up to four frames, plus a big, a small
 * and a mid image. Each loader reads exactly its byte count through ByteUtil.readDecoded and then
 * creates an Image. Callers must therefore call the loaders in the order the chunks appear in the
 * stream. A failure is swallowed and leaves the field null, which the getters return as is.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageSet {
	public Image[] frames;
	public Image bigImage;
	public Image smallImage;
	public Image midImage;

	public ImageSet() {
		this.frames = new Image[4];
	}

	public final void loadFrame(InputStream is, int frameIndex) {
	    
	    int frameSize;
	    byte[] data;
	    
	    // The size comes from Constants.frameSizes. A size of 0, as at index 4, reads nothing and
	    // leaves the stream untouched.
	    frameSize = Constants.frameSizes[frameIndex];
	    if (frameSize > 0) {
	        try {
	            data = ByteUtil.readDecoded(is, frameSize);
	            this.frames[frameIndex] = Image.createImage(data, 0, frameSize);
	            data = null;
	            System.gc();
	        } catch (Exception ignored) {
	        }
	    }
	}

	public final void loadBigImage(InputStream is) {
		try {
			int sz = 9992;
			byte[] data = ByteUtil.readDecoded(is, sz);
			this.bigImage = Image.createImage(data, 0, sz);
			data = null;
			System.gc();
		} catch (Exception e) { }
	}

	public final Image getBigImage() {
		return this.bigImage;
	}

	public final void loadSmallImage(InputStream is) {
		try {
			int sz = 336;
			byte[] data = ByteUtil.readDecoded(is, sz);
			this.smallImage = Image.createImage(data, 0, sz);
			data = null;
			System.gc();
		} catch (Exception e) { }
	}
	
	public final void loadMidImage(InputStream is) {
		try {
			int sz = 1415;
			byte[] data = ByteUtil.readDecoded(is, sz);
			this.midImage = Image.createImage(data, 0, sz);
			data = null;
			System.gc();
		} catch (Exception e) { }
	}

	public final Image getSmallImage() {
		return this.smallImage;
	}
	
	public final Image getMidImage() {
		return this.midImage;
	}

	public final Image getFrame(int index) {
		return this.frames[index];
	}
}
