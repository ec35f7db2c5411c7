/*
 * Drives LightMyDesireActivity through Robolectric the way a user would: each test points the
 * brightness path property at its own temporary file, builds the activity, taps toggles or moves
 * the lock gallery, then reads the file's text and checks the toggles, the vibration length, the
 * wake lock and the saved level. Effects are only checked after idle(), which runs the posted work
 * on the main looper.
 */
package net.selnotia.LightMyDesire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Gallery;
import android.widget.ToggleButton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Each job of the screen, as a user runs it. onDestroy posts System.exit, so the main looper is
 * never idled after destroy().
 */
@RunWith(RobolectricTestRunner.class)
public class LightMyDesireActivityTest {
    /**
     * Gives each test a fresh folder, so one test's brightness file never carries over into the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path led;
    private ActivityController<LightMyDesireActivity> controller;
    private LightMyDesireActivity activity;

    /**
     * Runs before every test, so the property already names this file when the test builds its
     * activity.
     */
    @Before
    public void pointLedAtFile() throws IOException {
        led = folder.newFile("brightness").toPath();
        System.setProperty("lightmydesire.brightness", led.toString());
    }

    /**
     * setup() takes the activity through create, start and resume. The vibrator is reset last, so
     * a test that calls open() only sees vibrations caused by its own taps and not the one from
     * startup.
     */
    private void open() {
        controller = Robolectric.buildActivity(LightMyDesireActivity.class).setup();
        activity = controller.get();
        idle();
        ShadowVibrator.reset();
    }

    /** Runs what was posted and lets the fades end. */
    private void idle() {
        // Moves the looper clock on by one second and runs every task due in that time, which also
        // lets animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ToggleButton button(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling after the click means the file and the views already reflect the tap when the test
     * checks them.
     */
    private void tap(int id) {
        button(id).performClick();
        idle();
    }

    private String led() throws IOException {
        return Files.readString(led);
    }

    /**
     * Joins the three checked states in order; for example "falsetruefalse" means only level 2 is
     * checked.
     */
    private String checkedLevels() {
        return "" + button(R.id.toggle_button_lvl_1).isChecked() + button(R.id.toggle_button_lvl_2).isChecked()
                + button(R.id.toggle_button_lvl_3).isChecked();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** Frames move the clock on, so a 25 ms vibration may be over: its length stays until reset. */
    private void assertVibrated() {
        assertEquals(25, vibrator().getMilliseconds());
        ShadowVibrator.reset();
    }

    /**
     * commit() writes synchronously, so an activity created right after this call can already read
     * the saved level.
     */
    private void saveLevel(String level) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LightMyDesire", Context.MODE_PRIVATE).edit().putString("LVL", level).commit();
    }

    /**
     * Position 1 locks the screen and position 0 unlocks it, as the lock tests below show.
     */
    private void select(int position) {
        ((Gallery) activity.findViewById(R.id.gallery_lock)).setSelection(position);
        idle();
    }

    /**
     * Builds the activity without open() so that the startup vibration is still recorded and can
     * be asserted.
     */
    @Test
    public void opensWithTheLightOnAtLevel2() throws IOException {
        controller = Robolectric.buildActivity(LightMyDesireActivity.class).setup();
        activity = controller.get();
        idle();
        assertEquals("126", led());
        assertVibrated();
        assertTrue(button(R.id.toggle_button_light).isChecked());
        assertEquals("falsetruefalse", checkedLevels());
        assertEquals(View.GONE, activity.findViewById(R.id.image_view_overlay_lock).getVisibility());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Gallery gallery = activity.findViewById(R.id.gallery_lock);
        assertEquals(2, gallery.getCount());
        assertEquals(60, gallery.getSelectedView().getWidth());
        assertEquals(60, gallery.getSelectedView().getHeight());
    }

    /**
     * Turning the light off writes "0", and turning it back on writes the value for the checked
     * level again.
     */
    @Test
    public void lightToggleWritesTheLevelOrOff() throws IOException {
        open();
        tap(R.id.toggle_button_light);
        assertEquals("0", led());
        assertVibrated();
        tap(R.id.toggle_button_light);
        assertEquals("126", led());
        assertVibrated();
    }

    /**
     * Tapping the checked level again leaves it checked. Picking level 1 while the light is off
     * only moves the check, so the file stays "0" until the light is turned on again.
     */
    @Test
    public void levelTogglesKeepOneCheckedAndWriteAtOnce() throws IOException {
        open();
        tap(R.id.toggle_button_lvl_3);
        assertEquals("127", led());
        assertEquals("falsefalsetrue", checkedLevels());
        tap(R.id.toggle_button_lvl_3);
        assertEquals("falsefalsetrue", checkedLevels());
        tap(R.id.toggle_button_light);
        tap(R.id.toggle_button_lvl_1);
        assertEquals("0", led());
        assertEquals("truefalsefalse", checkedLevels());
        tap(R.id.toggle_button_light);
        assertEquals("125", led());
    }

    @Test
    public void lockFadesTheOverlayInAndDisablesTheToggles() {
        open();
        select(1);
        assertVibrated();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_overlay_lock).getVisibility());
        assertFalse(button(R.id.toggle_button_light).isEnabled());
        assertFalse(button(R.id.toggle_button_lvl_1).isEnabled());
        select(0);
        assertEquals(View.GONE, activity.findViewById(R.id.image_view_overlay_lock).getVisibility());
        assertTrue(button(R.id.toggle_button_light).isEnabled());
        assertTrue(button(R.id.toggle_button_lvl_3).isEnabled());
    }

    /**
     * pause() alone is enough to write "0". The level is saved as its name, and the later activity
     * is only created, so the check shows what create() read back from the saved preferences.
     */
    @Test
    public void leavingTurnsOffSavesTheLevelAndReleasesTheWakeLock() throws IOException {
        open();
        tap(R.id.toggle_button_lvl_3);
        controller.pause();
        idle();
        assertEquals("0", led());
        controller.stop();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertEquals("LVL_3", activity.getSharedPreferences("LightMyDesire", Context.MODE_PRIVATE).getString("LVL", null));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity = Robolectric.buildActivity(LightMyDesireActivity.class).create().get();
        assertEquals("falsefalsetrue", checkedLevels());
    }

    /**
     * The test expects a saved name with no matching level to make create() throw, and a saved
     * "LVL_0" to open with level 2 checked.
     */
    @Test
    public void savedLevelThatIsNoBrightnessFailsAndLvl0OpensAtLevel2() {
        saveLevel("LVL_9");
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(LightMyDesireActivity.class).create());
        saveLevel("LVL_0");
        activity = Robolectric.buildActivity(LightMyDesireActivity.class).create().get();
        assertEquals("falsetruefalse", checkedLevels());
    }

    /**
     * While the screen is locked, a tap leaves the file at "126", yet pausing still turns the
     * light off.
     */
    @Test
    public void whileLockedTapsAreIgnoredAndPausingStillTurnsOff() throws IOException {
        open();
        select(1);
        tap(R.id.toggle_button_light);
        assertEquals("126", led());
        controller.pause();
        idle();
        assertEquals("0", led());
    }
}
