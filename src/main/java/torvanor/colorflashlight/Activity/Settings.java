/*
 * Each check box and number field is paired by index with a key in parallel arrays. onCreate
 * copies the stored values into the views, and onPause writes them back through two editors, one
 * per preferences file, applied together at the end.
 */
package torvanor.colorflashlight.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import torvanor.colorflashlight.Glob;
import torvanor.colorflashlight.R;

/**
 * Shows and stores the values that the main screen reads from the "Settings" preferences and the
 * call flash from the default ones. Changes are stored when the screen is left; an empty number
 * field keeps the stored value.
 */
public class Settings extends AppCompatActivity {
    /** The first five check boxes belong to "Settings", the others to the call flash. */
    private static final int[] CHECK_IDS = {R.id.keep_screen_on, R.id.proximity, R.id.shake, R.id.battery_level,
            R.id.battery_temperature, R.id.call, R.id.ring, R.id.vibrate, R.id.silent};
    /**
     * Index-aligned with CHECK_IDS. The i < 5 test in both loops picks the preferences file, so
     * moving a box across that boundary changes where it is stored.
     */
    private static final String[] CHECK_KEYS = {Glob.KeepScreenOnOff, Glob.PROXIMITY_SENSOR, Glob.SHAKE_SENSOR,
            Glob.BatteryLevel, Glob.BatteryTemperature, "call", "ring", "vibrate", "silent"};
    /** The call flash's numbers, stored as ints. */
    private static final int[] CALL_IDS = {R.id.blink_time, R.id.blinks, R.id.battery_floor};
    /**
     * CALL_KEYS and CALL_DEFAULTS are index-aligned with CALL_IDS. A default is shown when nothing
     * is stored; for example, the blinks field shows 3.
     */
    private static final String[] CALL_KEYS = {"blinktime", "noofblinks", "battery"};
    private static final int[] CALL_DEFAULTS = {300, 3, 15};

    private SharedPreferences settings;
    private SharedPreferences calls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        calls = PreferenceManager.getDefaultSharedPreferences(this);
        // Every box shows as checked while its key is unset.
        for (int i = 0; i < CHECK_IDS.length; i++) {
            ((CheckBox) findViewById(CHECK_IDS[i])).setChecked((i < 5 ? settings : calls).getBoolean(CHECK_KEYS[i], true));
        }
        // ShakeSpeed is stored as an int but ShakePausaValue as a string. Reading either with the
        // other type's getter throws ClassCastException.
        field(R.id.shake_speed).setText(String.valueOf(settings.getInt("ShakeSpeed", 30)));
        field(R.id.shake_pause).setText(settings.getString("ShakePausaValue", "2000"));
        for (int i = 0; i < CALL_IDS.length; i++) {
            field(CALL_IDS[i]).setText(String.valueOf(calls.getInt(CALL_KEYS[i], CALL_DEFAULTS[i])));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor settingsEditor = settings.edit();
        SharedPreferences.Editor callsEditor = calls.edit();
        for (int i = 0; i < CHECK_IDS.length; i++) {
            (i < 5 ? settingsEditor : callsEditor).putBoolean(CHECK_KEYS[i], ((CheckBox) findViewById(CHECK_IDS[i])).isChecked());
        }
        putNumber(settingsEditor, "ShakeSpeed", R.id.shake_speed);
        // The pause is stored as text without being parsed.
        String pause = field(R.id.shake_pause).getText().toString();
        if (!pause.isEmpty()) {
            settingsEditor.putString("ShakePausaValue", pause);
        }
        for (int i = 0; i < CALL_IDS.length; i++) {
            putNumber(callsEditor, CALL_KEYS[i], CALL_IDS[i]);
        }
        // apply writes each file in the background, and each editor changes only its own file.
        settingsEditor.apply();
        callsEditor.apply();
    }

    /**
     * The result is cast to EditText through the generic findViewById, so each id passed here must
     * name an EditText.
     */
    private EditText field(int id) {
        return findViewById(id);
    }

    /**
     * Text is parsed as an int. An empty field writes nothing, so the stored value, or the default
     * on the next read, stays.
     */
    private void putNumber(SharedPreferences.Editor editor, String key, int id) {
        String text = field(id).getText().toString();
        if (!text.isEmpty()) {
            editor.putInt(key, Integer.parseInt(text));
        }
    }
}
