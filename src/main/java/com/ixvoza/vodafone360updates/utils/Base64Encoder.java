package com.ixvoza.vodafone360updates.utils;

/**
 * Base64 encoder behind Base64Utils. The flags are those of android.util.Base64: NO_PADDING (1),
 * NO_WRAP (2), CRLF (4) and URL_SAFE (8). Unless NO_WRAP is set, a line break follows every 76
 * output characters and the last line.
 */
class Base64Encoder extends Base64Buffer {

    private static final byte[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    /** Input bytes per output line: 57 bytes give 76 characters. */
    private static final int LINE_GROUPS = 19;

    public final boolean doPadding;
    public final boolean breakLines;
    public final boolean crlf;

    private final byte[] alphabet;
    /** Input bytes held back from the previous call until a group of 3 is complete. */
    private final byte[] tail = new byte[2];
    private int tailLen;
    /** Groups written on the current line. */
    private int lineGroups;

    Base64Encoder(int flags, byte[] output) {
        this.buffer = output;
        // For padding and wrapping the bits are inverted: setting the flag turns the feature off.
        this.doPadding = (flags & 1) == 0;
        this.breakLines = (flags & 2) == 0;
        this.crlf = (flags & 4) != 0;
        this.alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
    }

    /**
     * Encodes len bytes of input from offset into buffer at pos. With finish set, the last 1 or 2
     * bytes are written too (padded unless NO_PADDING) and the last line is ended.
     */
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        // The held-back bytes go first, so groups split across calls encode as if the input were
        // one array.
        byte[] data = new byte[tailLen + len];
        System.arraycopy(tail, 0, data, 0, tailLen);
        System.arraycopy(input, offset, data, tailLen, len);
        int total = data.length;
        int i = 0;

        while (total - i >= 3) {
            // For example, "Man" (0x4D 0x61 0x6E) gives 0x4D616E, whose 6-bit values 19, 22, 5 and
            // 46 encode as "TWFu".
            int v = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            put(alphabet[(v >> 18) & 0x3f]);
            put(alphabet[(v >> 12) & 0x3f]);
            put(alphabet[(v >> 6) & 0x3f]);
            put(alphabet[v & 0x3f]);
            i += 3;
            // 19 groups of 4 characters make a 76-character line.
            if (breakLines && ++lineGroups == LINE_GROUPS) {
                newLine();
            }
        }

        // 0 to 2 bytes remain here; they wait for the next call unless finish is set.
        tailLen = total - i;
        System.arraycopy(data, i, tail, 0, tailLen);

        if (finish) {
            if (tailLen == 1) {
                // One byte fills 8 of 12 bits and is shifted left by 4 to make two characters, so
                // "M" gives "TQ==".
                int v = (tail[0] & 0xff) << 4;
                put(alphabet[(v >> 6) & 0x3f]);
                put(alphabet[v & 0x3f]);
                if (doPadding) {
                    put((byte) '=');
                    put((byte) '=');
                }
                lineGroups++;
            } else if (tailLen == 2) {
                // Two bytes fill 16 of 18 bits and are shifted left by 2 to make three characters,
                // so "Ma" gives "TWE=".
                int v = (((tail[0] & 0xff) << 8) | (tail[1] & 0xff)) << 2;
                put(alphabet[(v >> 12) & 0x3f]);
                put(alphabet[(v >> 6) & 0x3f]);
                put(alphabet[v & 0x3f]);
                if (doPadding) {
                    put((byte) '=');
                }
                lineGroups++;
            }
            tailLen = 0;
            // This is skipped when the last group just completed a full line, so no empty line is
            // added; empty input writes nothing.
            if (breakLines && lineGroups > 0) {
                newLine();
            }
        }
        return true;
    }

    private void newLine() {
        if (crlf) {
            put((byte) '\r');
        }
        put((byte) '\n');
        lineGroups = 0;
    }

    private void put(byte b) {
        // buffer must be large enough for the whole output, line breaks included; pos advances by
        // one for each byte.
        buffer[pos++] = b;
    }
}
