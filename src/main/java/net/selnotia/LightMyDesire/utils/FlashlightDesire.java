/*
 * Sets the flashlight by writing a threshold string for the inherited brightness level to a sysfs
 * brightness file, then gives a short vibration; the base class calls flash() from flashOn and
 * from flashOff, which resets brightness to LVL_0 first. toThreshold maps LVL_1 to LVL_3 onto
 * "125" to "127" and every other level onto "0".
 */
package net.selnotia.LightMyDesire.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The implementation of the flashlight for the HTC Desire.
 * 
 */
public class FlashlightDesire extends FlashlightManager {

    private static final String FLASHLIGHT_BRIGHTNESS = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";

    @Override
    public void flash() {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // The system property lightmydesire.brightness, when set, replaces the default sysfs
            // path.
            fileWriter = new FileWriter(System.getProperty("lightmydesire.brightness", FLASHLIGHT_BRIGHTNESS));
            bufferedWriter = new BufferedWriter(fileWriter, 8);
            bufferedWriter.write(toThreshold());
            bufferedWriter.flush();
        } catch (IOException ex) {
            // Rethrowing unchecked means the finally block still closes the writers, but vibrate()
            // below is skipped when the write fails.
            throw new RuntimeException(ex);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        vibrate();
    }

    /**
     * Gets the right threshold depending of the brightness set.
     * 
     * @return The threshold to set.
     */
    private String toThreshold() {
        String threshold;
        // For example LVL_2 yields "126", while LVL_0 falls to the default "0".
        switch (brightness) {
            case LVL_1:
                threshold = "125";
                break;
            case LVL_2:
                threshold = "126";
                break;
            case LVL_3:
                threshold = "127";
                break;
            case LVL_4:
                threshold = "0";
                break;
            case LVL_5:
                threshold = "0";
                break;
            default:
                threshold = "0";
                break;

        }
        return threshold;
    }
}
