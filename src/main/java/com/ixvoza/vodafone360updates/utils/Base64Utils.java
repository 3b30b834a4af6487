package com.ixvoza.vodafone360updates.utils;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64 encode of binary data into Base64 String.
 * Base64 is a way to encode binary data using only characters widely supported
 * by the various communication protocols. It is used by most binary
 * attachments.
 */
public class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Base64 output uses only ASCII, so decoding it as US-ASCII never loses characters.
     */
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }

    public static byte[] encode(byte[] input, int flags) {
        return encodeWith(input, 0, input.length, flags);
    }

    /**
     * The output buffer is sized exactly before encoding; the assert checks that the encoder
     * filled every byte.
     */
    public static byte[] encodeWith(byte[] input, int offset, int len, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Each full group of 3 bytes becomes 4 characters; for example 10 bytes give 12, plus 4
        // with padding or 2 without.
        int output_len = len / 3 * 4;
        if (encoder.doPadding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }
        if (encoder.breakLines && len > 0) {
            // one line break per 57 input bytes
            int lines = ((len - 1) / 57) + 1;
            output_len += lines * (encoder.crlf ? 2 : 1);
        }

        encoder.buffer = new byte[output_len];
        encoder.process(input, offset, len, true);
        assert encoder.pos == output_len;
        return encoder.buffer;
    }
}
