/*
 * Drives the Settings activity under Robolectric and checks what it saves. Edits made there change
 * the main Flashlight screen once that screen resumes, and emptied number fields leave the earlier
 * values in place. Values live in two stores: the "Settings" file from Phone.settings() and the
 * default shared preferences.
 */
package torvanor.colorflashlight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvanor.colorflashlight.Phone.settings;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import torvanor.colorflashlight.Phone;
import torvanor.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void changesReachTheMainScreen() {
        Phone.withSensors(true);
        Phone.allowCamera();
        // The flash, both sensors and the camera permission are set up before the main screen is
        // built, so it starts on a phone that has all of them.
        ActivityController<Flashlight> main = Robolectric.buildActivity(Flashlight.class).setup();
        main.get().findViewById(R.id.flashlight_settings_button).performClick();
        // Settings is built from the intent that the settings button started, so it is launched
        // the way a click would launch it.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        Settings settings = controller.get();
        assertEquals("30", ((EditText) settings.findViewById(R.id.shake_speed)).getText().toString());
        assertEquals("2000", ((EditText) settings.findViewById(R.id.shake_pause)).getText().toString());
        CheckBox level = settings.findViewById(R.id.battery_level);
        CheckBox shake = settings.findViewById(R.id.shake);
        assertTrue(level.isChecked() && shake.isChecked());
        level.setChecked(false);
        shake.setChecked(false);

        // Pausing main, tearing down Settings and then resuming main plays out a return from the
        // settings screen. The checks after this rely on main picking up the unchecked boxes when
        // it resumes.
        main.pause();
        controller.pause().stop().destroy();
        main.resume();
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.flashlight_battery_level).getVisibility());
        // The clock runs 3000 ms, past the 2000 ms shake pause shown above, so the pause cannot be
        // why the shake leaves the toggle off.
        Phone.idle(3000);
        Phone.shake();
        assertFalse(((ToggleButton) main.get().findViewById(R.id.turn_on_off_flashlight_button)).isChecked());
    }

    @Test
    public void anEmptyNumberFieldKeepsTheStoredValue() {
        settings().edit().putString("ShakePausaValue", "500").commit();
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putInt("noofblinks", 5).commit();
        // Settings is built without an intent, and both fields are emptied before pause writes the
        // form back.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        ((EditText) controller.get().findViewById(R.id.shake_pause)).setText("");
        ((EditText) controller.get().findViewById(R.id.blinks)).setText("");
        controller.pause();
        assertEquals("500", settings().getString("ShakePausaValue", ""));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(Phone.app()).getInt("noofblinks", 0));
    }
}
