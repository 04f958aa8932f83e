package com.drarotro.common;

/**
 * App-wide switch for the image load progress bars: the feed turns it on while the list scrolls
 * and off when it rests.
 */
public class ImageUpdateProgressHelper {

    private static boolean pausePogressUpdate;

    /**
     * Static and unsynchronized: one value for the whole process, and the last write wins.
     */
    public static void setPausePogressUpdate(boolean pause) {
        pausePogressUpdate = pause;
    }
}
