/*
 * A single static pass-through; callers get the same reference back, null included.
 */
package com.garlelio.camera2;

/**
 * Reads back the app's own hidden strings.
 *
 * <p>Hands its argument back unchanged: the hidden values are not restored here.
 */
public class StringDecoder {

    public static String decode(String value) {
        return value;
    }
}
