package net.selnotia.LightMyDesire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints what the LED's
 * stand-in file holds: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Path led = Path.of("target", "led");
        System.setProperty("lightmydesire.brightness", led.toString());
        Robolectric.buildActivity(LightMyDesireActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LED (" + led + ") holds: " + Files.readString(led));
    }
}
