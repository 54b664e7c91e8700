package com.norlavik.hdskinseditorforminecraftpe.utils;

import java.util.Random;

public class Randomer {

    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int getRandomFrom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
