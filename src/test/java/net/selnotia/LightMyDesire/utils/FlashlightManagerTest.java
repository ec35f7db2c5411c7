/*
 * Calls FlashlightManager directly, without any activity: the brightness property is pointed at a
 * temporary file, or at a folder so that the write fails, and the tests check the text written,
 * the vibration length and the brightness left afterwards.
 */
package net.selnotia.LightMyDesire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.nio.file.Files;
import java.nio.file.Path;

import net.selnotia.LightMyDesire.utils.FlashlightManager.Brightness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class FlashlightManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's application context, which both gives the manager and gives the vibrator
     * service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * The test expects LVL_3 to write "127" and vibrate for 25 ms, and flashOff to write "0" and
     * set the brightness back to LVL_0.
     */
    @Test
    public void flashOnWritesTheLevelAndFlashOffWritesOffAndResets() throws Exception {
        Path led = folder.newFile("brightness").toPath();
        System.setProperty("lightmydesire.brightness", led.toString());
        FlashlightManager fm = FlashlightManager.getInstance(context);
        fm.setBrightness(Brightness.LVL_3);
        fm.flashOn();
        assertEquals("127", Files.readString(led));
        assertEquals(25, vibrator().getMilliseconds());
        fm.flashOff();
        assertEquals("0", Files.readString(led));
        assertEquals(Brightness.LVL_0, fm.getBrightness());
        assertEquals(3, Brightness.LVL_3.getLevel());
    }

    @Test
    public void aWriteThatFailsThrowsAndGivesNoVibration() throws Exception {
        // Pointing the path at a directory makes the write fail, so the test expects flashOn to
        // throw and the vibrator to record no length.
        System.setProperty("lightmydesire.brightness", folder.newFolder("not-a-file").getPath());
        FlashlightManager fm = FlashlightManager.getInstance(context);
        fm.setBrightness(Brightness.LVL_1);
        assertThrows(RuntimeException.class, fm::flashOn);
        assertEquals(0, vibrator().getMilliseconds());
    }
}
