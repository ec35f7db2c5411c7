package net.selnotia.LightMyDesire.utils;

/**
 * Static utils methods and constants to share between all code.
 * 
 */
public class Utils {
    /**
     * The code of the HTC Desire.
     */
    public static final String MODEL_HTC_DESIRE = "HTC Desire";

    /**
     * Don't instantiate me!
     */
    private Utils() {
    }
}
