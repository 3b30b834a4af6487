package com.common.core.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random identifiers: a UUID, or a random string of letters and digits of a given length.
 */
public final class UuidGenerator {

    /**
     * 62 characters, so each one drawn adds about 5.95 bits; 22 characters give about 131 bits.
     */
    private static final String CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    private UuidGenerator() {
    }

    /**
     * A random UUID in its 36-character text form.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }

    /**
     * A random string of the given length, taken from letters and digits.
     */
    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) is uniform, so every character is equally likely. Length 0 gives "", and
            // a negative length throws from the StringBuilder constructor.
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }
}
