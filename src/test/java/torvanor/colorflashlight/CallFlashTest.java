/*
 * Checks the torch flashing on an incoming call. A telephony state broadcast starts an
 * Incoming_CallState_Receiver, and that receiver's camera field is sampled every 300 ms to see
 * when the torch is lit. The tests cover the blink pattern, stopping on answer or hang-up, removal
 * of the phone-state listener, the conditions under which no camera is taken, and how the battery
 * percentage is stored under "bat_level_pref".
 */
package torvanor.colorflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvanor.colorflashlight.Phone.app;
import static torvanor.colorflashlight.Phone.idle;
import static torvanor.colorflashlight.Phone.sample;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import torvanor.colorflashlight.Activity.Settings;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    private final TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

    /**
     * Every test starts with a flash and 50 in "bat_level_pref", a level at which ringing blinks.
     * Some tests then lower that level or switch off a preference.
     */
    @Before
    public void phoneWithFlashAndCharge() {
        Phone.withSensors(true);
        prefs.edit().putInt("bat_level_pref", 50).commit();
    }

    /** The call state changes on the phone, which broadcasts it; returns the receiver that it started. */
    private Incoming_CallState_Receiver call(int state) {
        shadowOf(telephony).setCallState(state);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(0);
        // The shadow keeps the listener that the receiver registered. As an inner-class instance,
        // that listener holds its enclosing receiver in the synthetic field this$0, which is how
        // the test reaches the receiver the broadcast created.
        return ReflectionHelpers.getField(shadowOf(telephony).getListener(), "this$0");
    }

    private static String torch(Incoming_CallState_Receiver receiver, int times) {
        return sample(() -> {
            Camera camera = Phone.camera(receiver);
            // Lit means a camera is held, not yet released and set to torch mode; a null camera
            // counts as dark.
            return camera != null && !shadowOf(camera).isReleased()
                    && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        }, 300, times);
    }

    @Test
    public void ringingBlinksTheTorchThenReleasesTheCamera() {
        Incoming_CallState_Receiver receiver = call(TelephonyManager.CALL_STATE_RINGING);
        // The samples fall at 0, 300 and so on up to 1800 ms. The torch is lit at 0, 600 and 1200
        // ms, dark between them, and dark from 1800 ms on, by which time the camera has been
        // released.
        assertEquals("1010100", torch(receiver, 7));
        assertTrue(shadowOf(Phone.camera(receiver)).isReleased());
    }

    @Test
    public void anEndedCallLeavesNoListenerBehind() {
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        // An empty registration map means the listener added on ringing was removed by the time
        // the call went idle.
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(shadowOf(telephony), "phoneStateRegistrations").isEmpty());
    }

    private void stopsTheBlinking(int state) {
        Incoming_CallState_Receiver receiver = call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("1", torch(receiver, 1));
        Camera camera = Phone.camera(receiver);
        call(state);
        assertTrue(shadowOf(camera).isReleased());
        // After the state change the camera stays released, and all three samples over 900 ms read
        // dark.
        assertEquals("000", torch(receiver, 3));
    }

    @Test
    public void answeringStopsTheBlinking() {
        stopsTheBlinking(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    @Test
    public void endingStopsTheBlinking() {
        stopsTheBlinking(TelephonyManager.CALL_STATE_IDLE);
    }

    private void noFlash() {
        assertNull(Phone.camera(call(TelephonyManager.CALL_STATE_RINGING)));
    }

    @Test
    public void noFlashAtTheBatteryFloor() {
        // 15 is a level at which ringing takes no camera, unlike the default of 50.
        prefs.edit().putInt("bat_level_pref", 15).commit();
        noFlash();
    }

    @Test
    public void noFlashWithCallOff() {
        prefs.edit().putBoolean("call", false).commit();
        noFlash();
    }

    @Test
    public void noFlashWhenTheRingerModesSettingIsOff() {
        prefs.edit().putBoolean("vibrate", false).commit();
        app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        noFlash();
    }

    @Test
    public void noCameraWithoutAFlash() {
        Phone.withSensors(false);
        noFlash();
    }

    @Test
    public void blinksSetInSettingsReachTheCallFlash() {
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        ((EditText) settings.get().findViewById(R.id.blinks)).setText("1");
        settings.pause();
        // With blinks set to 1, the torch is lit only at the first of five 300 ms samples.
        assertEquals("10000", torch(call(TelephonyManager.CALL_STATE_RINGING), 5));
    }

    @Test
    public void batteryLevelIsStoredAsAPercent() {
        new BatteryLevel().getBatteryPercentage(app());
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle(0);
        // Level 45 of scale 50 is stored as 45 * 100 / 50 = 90, which shows the broadcast is
        // handled only after getBatteryPercentage has been called.
        assertEquals(90, prefs.getInt("bat_level_pref", 0));
    }
}
