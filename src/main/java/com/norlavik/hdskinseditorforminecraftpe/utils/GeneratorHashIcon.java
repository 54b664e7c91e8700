package com.norlavik.hdskinseditorforminecraftpe.utils;

import java.security.SecureRandom;

public class GeneratorHashIcon {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random key of letters and digits (safe as a file name), naming a skin's cached icon.
     */
    public static String CreateHash(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }
}
