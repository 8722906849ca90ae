/*
 * Static helpers that draw random ints from one shared Random and shuffle an integer range. The
 * shuffle fills a list with the range, then repeatedly draws a remaining element and removes it.
 */
package kr.co.zalsania.attalk.attalkapp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomUtils {
    // You may want to be sure there is only one instance of this in your
    // process
    private static final Random RANDOM = new Random();

    private RandomUtils() {
        throw new AssertionError(
                "You can not instantiate this class. Use its static utility methods instead");
    }

    public static int randInt() {
        // The bound is the current nanoTime modulo Integer.MAX_VALUE, so it changes from call to
        // call; any value this returns is non-negative.
        return RANDOM.nextInt((int) (System.nanoTime() % Integer.MAX_VALUE));
    }

    public static int randInt(int max_value) {
        if (max_value > 0) {
            // Because randInt() is non-negative, the remainder falls in 0..max_value-1. A zero or
            // negative max_value yields 0.
            return randInt() % max_value;
        }

        return 0;
    }

    public static int[] randIntArray(int min_value, int max_value) {
        if (max_value <= min_value) {
            return new int[0];
        }

        List<Integer> lstInteger = new ArrayList<Integer>();

        for (; min_value < max_value; min_value++) {
            lstInteger.add(min_value);
        }

        int count = lstInteger.size();

        int[] arRet = new int[count];

        int rnd;

        // Each pass copies out a randomly chosen remaining element and removes it, so every value
        // appears exactly once: (2, 5) gives some ordering of 2, 3 and 4.
        for (int i = 0; i < count; i++) {
            rnd = randInt(lstInteger.size());
            arRet[i] = lstInteger.get(rnd);
            lstInteger.remove(rnd);
        }

        return arRet;
    }

    public static int[] randIntArray(int max_value) {
        return randIntArray(0, max_value);
    }
}
