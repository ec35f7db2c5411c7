package net.selnotia.LightMyDesire.utils;

import android.content.Context;

/**
 * Static utils methods and constants to share between all code.
 * 
 */
public class Commons {
    /**
     * The code of the HTC Desire.
     */
    public static final String MODEL_HTC_DESIRE = "HTC Desire";

    /**
     * Don't instantiate me!
     */
    private Commons() {
    }

    /**
     * Converts a size in dips into pixels with the display's density.
     * 
     * @param context
     *            The context whose display is used.
     * @param dip
     *            The size in dips.
     * @return The size in pixels.
     */
    public static int getDip(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
