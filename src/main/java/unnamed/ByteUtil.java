package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ByteUtil {

    // Inverts each byte (255 - value), reading from off and writing from the start of the array
    public static final void decodeBytes(byte[] bytes, int off, int len) {

        for (int i = 0; i < len; i++) {
            // Reads from i + off but writes to i, so a nonzero off shifts the data to the front;
            // off + len must fit the array.
            bytes[i] = (byte) (0xff - toUnsigned(bytes[i + off]));
        }
    }

    /**
     * For example, -1 becomes 255 and -128 becomes 128.
     */
    public static final int toUnsigned(byte b) {

        int result = b;

        if (result < 0) {
            result += 256;
        }

        return result;
    }

    public static final byte[] readDecoded(InputStream is, int len) throws IOException {

        byte[] buffer = new byte[len];

        readFully(is, buffer, len);
        decodeBytes(buffer, 0, len);

        return buffer;
    }

    /** Reads until len bytes are in or the stream ends, as one read may return fewer. */
    public static final void readFully(InputStream is, byte[] buffer, int len) throws IOException {

        int n = 0;
        int count;

        while (n < len && (count = is.read(buffer, n, len - n)) > 0) {
            n += count;
        }
    }
}
