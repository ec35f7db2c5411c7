package net.selnotia.LightMyDesire.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Abstract the way we manage the flashlight depending the device on which the program is running.
 * 
 * 
 */
public abstract class FlashlightManager {
    /** The vibrator to give a feedback when the flashlight is switched. */
    private Vibrator vibrator;
    /**
     * Starts at LVL_0, so flashOn before any setBrightness writes the off value.
     */
    Brightness brightness = Brightness.LVL_0;

    FlashlightManager() {
    }

    /**
     * Gets and initialize a flashlight manager item.
     * 
     * @param context
     *            The context calling this method.
     * @return A flashlight manager for the device.
     */
    public static FlashlightManager getInstance(Context context) {
        // Always builds the Desire implementation. The constructor is package-private, so the
        // vibrator is assigned only here, and vibrate() needs it set.
        FlashlightManager fm = new FlashlightDesire();
        fm.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return fm;
    }

    /**
     * @return The brightness used for the flashlight.
     */
    public Brightness getBrightness() {
        return brightness;
    }

    /**
     * Sets the brightness used for the flashlight.
     * 
     * @param brightness
     *            The brightness to set.
     */
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    /**
     * Turn off the flashlight and reset the brightness.
     */
    public void flashOff() {
        // The reset must come before flash() so the off value is written.
        brightness = Brightness.LVL_0;
        flash();
    }

    /**
     * Launch the flash with the brightness previously set.
     */
    public void flashOn() {
        flash();
    }

    /**
     * Changes the flashlight status and vibrate a little.
     */
    abstract void flash();

    /**
     * Gives a short vibration as feedback.
     */
    void vibrate() {
        vibrator.vibrate(25);
    }

    /**
     * Gives the possible levels for the brightness.
     * 
     */
    public enum Brightness {
        LVL_0, LVL_1, LVL_2, LVL_3, LVL_4, LVL_5;

        public int getLevel() {
            // Parses the digits after the last underscore, so LVL_3 gives 3. New constants must
            // keep this naming or parseInt throws.
            return Integer.parseInt(name().substring(name().lastIndexOf('_') + 1));
        }
    }

}
