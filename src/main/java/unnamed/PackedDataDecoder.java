/*
 * Builds line layout tables for text. readStream loads and inverts a 372 byte source, and load
 * parses it into entry records keyed by 16 bit ids, optionally swapping each entry's bytes through
 * a dictionary. Entries are measured with the glyph renderer and packed left to right into lines.
 * When a line fills or a flag forces a break, a block header goes to lineTable and the block's x
 * positions are shifted to centre it. parse resets its counters first, so load rebuilds the tables
 * from the start each time. The colour pair for the current level is kept alongside.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the decoded source records into entry records in entryTable and line blocks in
 * lineTable. Each block's entries fit one 124 pixel line.
 */
public class PackedDataDecoder {

    // Colour pairs, one pair per level
    public static final int[] COLOR_TABLE = {
        0xff0000, 0x0000ff,
        0xa000, 0xcc00cc,
        0xc06666, 0x111111,
        0x105070, 0xc07010,
        0x0000ff, 0xff0000
    };
    public GlyphRenderer glyphRenderer;
    public byte[] lineTable;
    public byte[] entryTable;
    public short[] offsets;
    public int lastIndex;
    public int segmentStart;
    public int endIndex;
    public int dataPos;
    public int lineTablePos;
    public int blockCount;
    public int entryCount;
    public int lineUsed;
    public int measured;
    public int extra;
    public boolean compressed;
    public boolean enabled;
    public byte[] dict;
    public int dictPos;
    public int dictSize;
    public int level;
    public int textColor;
    public int highlightColor;
    public byte[] source;
    public int sourcePos;
    public String[] strings;

    public PackedDataDecoder(GlyphRenderer glyphRenderer) {

        this.compressed = false;
        this.enabled = true;
        this.glyphRenderer = glyphRenderer;
        // Room for 61 entries, 48 seven byte block headers and 1030 bytes of entry records; going
        // past these throws, and load then stops with what it has.
        offsets = new short[61];
        lineTable = new byte[336];
        entryTable = new byte[1030];
        setLevel(0);
        dict = new byte[64];
        reset();
        strings = new String[Constants.labels.length];

        for (int i = 0; i < Constants.labels.length; i++) {
            strings[i] = "";
        }
    }

    public final int getTextColor() {

        return textColor;
    }

    public final int getHighlightColor() {

        return highlightColor;
    }

    /**
     * Level lv uses entries 2*lv (highlight) and 2*lv+1 (text). A level outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setLevel(int lv) {

        level = lv;
        textColor = COLOR_TABLE[level * 2 + 1];
        highlightColor = COLOR_TABLE[level * 2];
    }

    /**
     * Cycles through the five levels, wrapping from level 4 to 0.
     */
    public final void nextLevel() {

        int lv = level + 1;

        if (lv >= (COLOR_TABLE.length / 2)) {
            lv = 0;
        }

        setLevel(lv);
    }

    public final void setEnabled(boolean b) {

        enabled = b;
    }

    public final boolean isEnabled() {

        return enabled;
    }

    public final void reset() {

        // A zero count empties the dictionary; the next entry would go from index 1.
        dict[0] = 0;
        dictPos = 1;
        dictSize = dict.length;
    }

    // Replaces the first len bytes of data with the dictionary value of a matching key; returns the new length
    private final int matchEntry(byte[] data, int len, int currentLen) {

        // Dictionary layout: a count byte, then for each entry a key length, key bytes, value
        // length and value bytes. Example: {1, 2, 'a', 'b', 1, 'x'} turns data "ab" of length 2
        // into "x" and returns 2 - 2 + 1 = 1.
        int count = ByteUtil.toUnsigned(dict[0]);
        int p = 1;

        for (int i = 0; i < count; i++) {
            int keyLen = ByteUtil.toUnsigned(dict[p++]);

            if (keyLen == len) {
                boolean match = true;

                // The loop runs over every key byte even after a mismatch, so p lands on the value
                // length either way.
                for (int k = 0; k < keyLen; k++) {
                    if (data[k] != dict[p++]) {
                        match = false;
                    }
                }

                if (match) {
                    byte valLen = dict[p++];

                    if (valLen == 0) {
                        return currentLen;
                    }

                    for (int v = 0; v < valLen; v++) {
                        data[v] = dict[p++];
                    }

                    return currentLen - len + valLen;
                }

                // After a mismatch, skip the value length byte and the value.
                p += (dict[p] + 1);
            } else {
                // A different key length skips the key, value length byte and value without
                // comparing.
                p += (keyLen + 1 + dict[p + keyLen]);
            }
        }

        return currentLen;
    }

    public final void readStream(InputStream is) {

        try {
            source = new byte[372];
            ByteUtil.readFully(is, source, source.length);
            // A read error is swallowed. A short stream leaves the unread bytes zero before
            // inversion, so they become 0xff.
            ByteUtil.decodeBytes(source, 0, 372);
        } catch (Exception e) {
        }
    }

    public final void load() {

        try {
            // Any exception, such as reading past the source or an entry longer than 32 bytes,
            // ends parsing and keeps the tables filled so far.
            parse();
        } catch (Exception e) {
        }
    }

    // Entries are: id (2 bytes, little endian), length, data bytes, flag; id 0xffff ends the list
    private final void parse() throws IOException {

        lastIndex = 0;
        segmentStart = 0;
        endIndex = 0;
        dataPos = 0;
        lineTablePos = 0;
        entryCount = 0;
        blockCount = 0;
        lineUsed = 0;
        sourcePos = 0;

        byte[] buf = new byte[32];
        int bufLen = 0;
        boolean finished = false;

        while (!finished) {
            int lo = source[sourcePos++];
            int hi = source[sourcePos++];

            if (lo < 0) {
                lo += 256;
            }

            if (hi < 0) {
                hi += 256;
            }

            // Ids are little endian: bytes 0x34, 0x12 give 0x1234.
            int key = hi * 256 + lo;

            if (key == 0xffff) {
                finished = true;
                continue;
            }

            int dataLen = ByteUtil.toUnsigned(source[sourcePos++]);
            bufLen = 0;

            for (int i = 0; i < dataLen; i++) {
                buf[bufLen++] = source[sourcePos++];
            }

            if (compressed) {
                // Here dataLen and bufLen are equal, so the new length is the value length on a
                // match and dataLen otherwise.
                bufLen = matchEntry(buf, dataLen, bufLen);
            }

            // The flag is read as a signed byte, so stored values 128 and up become negative and
            // add no gap.
            int typeFlag = source[sourcePos++];
            appendEntry(key, buf, bufLen, typeFlag);
        }

        // Writes the entries left on the last line as a final block.
        closeBlock();
    }

    // Flags 1..8 add spacing after the entry, flag 9 forces a line break
    private final void appendEntry(int id, byte[] data, int len, int flag) {

        measured = glyphRenderer.measureWidth(data, 0, len);
        // For example, flag 3 gives a 15 pixel gap.
        int gap = (flag >= 1 && flag < 9) ? flag * 5 : 0;
        boolean forceBreak = (flag == 9);
        storeEntry(id, data, len, measured);

        // The entry is already stored as entryCount - 1. On overflow the block closes before it,
        // and it starts the next line with x 0. lineUsed and extra are set after flushBlock,
        // because flushBlock zeroes lineUsed and centres the closed line by its last extra.
        if (lineUsed + (measured + gap) >= 124) {
            // Example: lineUsed 100, width 20 and flag 1 give 125, so the block ends at the
            // previous entry and the new line starts with lineUsed 25.
            endIndex = (entryCount - 1) - 1;
            flushBlock();
            extra = gap;
            lineUsed = measured + extra;

            if (forceBreak) {
                closeBlock();
            }
        } else {
            extra = gap;
            // The entry's x byte becomes the pixels already used on the line. Example: lineUsed
            // 40, width 30 and flag 2 give x 40, then lineUsed 80 and extra 10.
            patchByte(entryCount - 1, lineUsed);
            lineUsed += measured + extra;

            if (forceBreak) {
                closeBlock();
            }
        }
    }

    private final void closeBlock() {

        endIndex = entryCount - 1;
        flushBlock();
    }

    private final void storeEntry(int id, byte[] data, int len, int width) {

        int keyLo = id & 0xff;
        int keyHi = (id >> 8) & 0xff;

        // The offset points at the record start, so patchByte and addToByte reach the x byte at +2
        // and readOffset reads the id.
        offsets[entryCount] = (short) dataPos;
        entryTable[dataPos++] = (byte) keyLo;
        entryTable[dataPos++] = (byte) keyHi;
        entryTable[dataPos++] = 0;
        // Record: id low, id high, x placeholder 0, width, length, then the bytes; width and x
        // each keep only 8 bits.
        entryTable[dataPos++] = (byte) width;
        entryTable[dataPos++] = (byte) len;
        System.arraycopy(data, 0, entryTable, dataPos, len);
        dataPos += len;
        entryCount++;
    }

    // Writes the block header and centres the block's entries on the 128 pixel line
    private final void flushBlock() {

        lineTable[lineTablePos++] = (byte) (lastIndex & 0xff);
        lineTable[lineTablePos++] = (byte) ((lastIndex >> 8) & 0xff);

        lineTable[lineTablePos++] = (byte) (segmentStart & 0xff);
        lineTable[lineTablePos++] = (byte) ((segmentStart >> 8) & 0xff);

        lineTable[lineTablePos++] = (byte) (endIndex & 0xff);
        lineTable[lineTablePos++] = (byte) ((endIndex >> 8) & 0xff);

        // Header: the id of the previous block's first entry (0 for the first block), then the
        // first and last entry index, each two bytes little endian, then the block parity 0 or 1.
        lineTable[lineTablePos++] = (byte) (blockCount % 2);
        // The last entry's trailing gap is left out before centring: lineUsed 80 with extra 10
        // gives (128 - 70) / 2 = 29, which is added to each x.
        int offset = (128 - (lineUsed - extra)) / 2;
        int i = segmentStart;

        while (i <= endIndex) {
            addToByte(i, offset);
            i++;
        }

        lineUsed = 0;
        blockCount++;
        // readOffset returns the id at the start of this block's first entry record, which the
        // next header stores.
        lastIndex = readOffset(segmentStart);
        segmentStart = endIndex + 1;
    }

    private final void patchByte(int entry, int v) {

        int pos = offsets[entry] + 2;
        entryTable[pos] = (byte) v;
    }

    private final void addToByte(int entry, int v) {

        int pos = offsets[entry] + 2;
        int val = ByteUtil.toUnsigned(entryTable[pos]) + v;
        entryTable[pos] = (byte) val;
    }

    private final int readOffset(int entry) {

        int pos = offsets[entry];
        int lo = ByteUtil.toUnsigned(entryTable[pos++]);
        int hi = ByteUtil.toUnsigned(entryTable[pos++]);
        return hi * 256 + lo;
    }

    public final byte[] getLineTable() {

        return lineTable;
    }

    public final byte[] getEntryTable() {

        return entryTable;
    }

    public final short[] getOffsets() {

        return offsets;
    }
    
    public final int getBlockCount() {

        return blockCount;
    }
}
