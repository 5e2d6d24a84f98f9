/*
 * Turns a colour string into a colour int, returning the caller's default instead of throwing.
 */
package com.galvonex.utils;

import android.graphics.Color;
import android.text.TextUtils;

/** Colour strings ("#RRGGBB", "#AARRGGBB", "red"...) to colour ints. */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The parsed colour, or {@code defaultColor} when the string is empty or not a colour. */
    public static int parseColor(String color, int defaultColor) {
        // TextUtils.isEmpty covers both null and "", so neither reaches Color.parseColor.
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            // Surrounding spaces are trimmed, so " #FF0000 " parses like "#FF0000".
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException for an unknown name or bad hex
            // digits, and that maps to the default here.
            return defaultColor;
        }
    }
}
