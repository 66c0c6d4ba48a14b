package com.lannoren.appmakerstorenative.utils;

import android.graphics.Color;

/**
 * Colour helpers for the theme: brightness and darker or lighter shades.
 */
public final class ColorUtils {

    private static final double DEFAULT_FACTOR = 0.2;

    private ColorUtils() {
    }

    /** Perceived brightness from 0 (black) to 1 (white). */
    public static double luminance(int color) {
        // The weights sum to 1, so white gives 1.0 and pure red gives 0.299.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    public static int darker(int color) {
        return darker(color, DEFAULT_FACTOR);
    }

    /** Each channel moved towards 0 by the factor (0..1). */
    public static int darker(int color, double factor) {
        // Alpha is kept and channels are truncated. Example: factor 0.2 turns 200 into 200 * 0.8 =
        // 160.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * (1 - factor)),
                (int) (Color.green(color) * (1 - factor)),
                (int) (Color.blue(color) * (1 - factor)));
    }

    public static int lighter(int color) {
        return lighter(color, DEFAULT_FACTOR);
    }

    /** Each channel moved towards 255 by the factor (0..1). */
    public static int lighter(int color, double factor) {
        // Example: factor 0.2 turns 100 into 100 + 155 * 0.2 = 131.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * factor),
                (int) (Color.green(color) + (255 - Color.green(color)) * factor),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * factor));
    }
}
