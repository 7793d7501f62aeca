/*
 * Drives the main screen through Robolectric and checks its visible behaviour: the camera
 * permission flow, the torch toggle, the launch extra, the battery display, shake and proximity
 * control, missing-feature alerts, the lists of other screens and the keep-screen-on flag. Each
 * test prepares the emulated phone and the stored settings, builds the screen through start, then
 * acts through views, broadcasts, sensor readings or dialog buttons. It advances the main looper
 * with idle so that delayed work runs.
 */
package torvanor.colorflashlight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvanor.colorflashlight.Phone.app;
import static torvanor.colorflashlight.Phone.flashMode;
import static torvanor.colorflashlight.Phone.idle;
import static torvanor.colorflashlight.Phone.sense;
import static torvanor.colorflashlight.Phone.settings;
import static torvanor.colorflashlight.Phone.shake;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import torvanor.colorflashlight.Phone;
import torvanor.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    /**
     * Holds the last built controller; each call to start replaces it.
     */
    private ActivityController<Flashlight> controller;

    private Flashlight start(Intent intent) {
        controller = Robolectric.buildActivity(Flashlight.class, intent).setup();
        return controller.get();
    }

    /**
     * The usual launch: sensors present, camera allowed and the launcher intent, so neither a
     * permission request nor a missing-feature alert gets in the way.
     */
    private Flashlight start() {
        Phone.withSensors(true);
        Phone.allowCamera();
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    private static ToggleButton toggle(Flashlight activity) {
        return activity.findViewById(R.id.turn_on_off_flashlight_button);
    }

    @Test
    public void launcherOpensMainScreenWithBanner() {
        Flashlight activity = start();
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void cameraAllowedInTheRequestGivesTheToggleItsListener() {
        Phone.withSensors(true);
        Flashlight activity = start(new Intent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        toggle(activity).setChecked(true);
        assertNull(Phone.camera(activity));

        toggle(activity).setChecked(false);
        // The permission is granted only after allowCamera, and the answer uses request code 122,
        // so the toggle checked afterwards drives the torch.
        Phone.allowCamera();
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        toggle(activity).setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void cameraRefusedClosesTheScreen() {
        // The refusal dialog's negative button finishes the screen once the looper has run.
        Flashlight activity = start(new Intent());
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_camera_save_settings), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAllowedInTheAppsSystemSettingsGivesTheToggleItsListener() {
        Phone.withSensors(true);
        Flashlight activity = start(new Intent());
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The positive button opens the app's own details page for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), details.getData());
        Phone.allowCamera();
        // Even a cancelled result makes the screen check the permission again, which now passes.
        shadowOf(activity).receiveResult(details, Activity.RESULT_CANCELED, null);
        toggle(activity).setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void toggleSwitchesTheTorch() {
        Flashlight activity = start();
        toggle(activity).setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        // The torch camera previews into the layout's surface_view holder.
        assertSame(((SurfaceView) activity.findViewById(R.id.surface_view)).getHolder(),
                shadowOf(Phone.camera(activity)).getPreviewDisplay());
        toggle(activity).setChecked(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
    }

    @Test
    public void launchExtraTurnsTheTorchOnAfterHalfASecond() {
        Phone.withSensors(true);
        Phone.allowCamera();
        Flashlight activity = start(new Intent().putExtra("isFlashOn", true));
        // With the isFlashOn extra the toggle is still off at 400 ms and on at 500 ms, so the
        // delayed switch falls between them.
        idle(400);
        assertFalse(toggle(activity).isChecked());
        idle(100);
        assertTrue(toggle(activity).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void batteryBroadcastShowsLevelTemperatureAndImage() {
        Flashlight activity = start();
        // Level 45 shows as 45%, and the fixed temperature of 325 tenths of a degree shows as
        // 32,5°C.
        battery(45);
        assertEquals("45%", ((TextView) activity.findViewById(R.id.flashlight_battery_level)).getText().toString());
        assertEquals("32,5°C", ((TextView) activity.findViewById(R.id.flashlight_battery_temperature)).getText().toString());
        // Checks both sides of each threshold: 20 is the highest low level, 21 and 60 are middle,
        // and 61 is high, as in Battery.getBatteryLevelImageId.
        int[] levels = {20, 21, 60, 61};
        int[] images = {R.drawable.battery_low, R.drawable.battery_middle, R.drawable.battery_middle, R.drawable.battery_high};
        for (int i = 0; i < levels.length; i++) {
            battery(levels[i]);
            assertEquals(images[i], shadowOf(((ImageView) activity.findViewById(R.id.flashlight_battery_level_image))
                    .getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Sends a battery broadcast with the given level and a temperature of 325, then runs the
     * looper so receivers handle it.
     */
    private static void battery(int level) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 325));
        idle(0);
    }

    @Test
    public void batterySettingsHideLevelAndTemperature() {
        // commit writes synchronously, so the screen built next reads both settings as false.
        settings().edit().putBoolean("BatteryLevel", false).putBoolean("BatteryTemperature", false).commit();
        Flashlight activity = start();
        // Hidden views are INVISIBLE rather than GONE, so they keep their space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashlight_battery_level).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashlight_battery_level_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashlight_battery_temperature).getVisibility());
    }

    @Test
    public void shakeTogglesTheTorchOncePerPause() {
        Flashlight activity = start();
        // Runs 3000 ms past start before any reading; the negative test below idles the same, so
        // only the settings differ between them.
        idle(3000);
        // Two readings 20 m/s² apart stay below the default shake speed of 30 that Settings shows,
        // so the toggle stays off.
        sense(Phone.ACCELEROMETER, 0, 0, 9.8f);
        sense(Phone.ACCELEROMETER, 20, 0, 9.8f);
        assertFalse(toggle(activity).isChecked());
        shake();
        assertTrue(toggle(activity).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        // A second shake right after the first is ignored; once the 2000 ms default pause has
        // passed, a shake toggles the torch back off.
        shake();
        assertTrue(toggle(activity).isChecked());
        idle(2000);
        shake();
        assertFalse(toggle(activity).isChecked());
    }

    @Test
    public void proximityNearTurnsTheTorchOnAndFarOff() {
        Flashlight activity = start();
        // A reading of 0 is nearer than the sensor's maximum range and turns the torch on. A
        // reading of 5 counts as far, so it must be at least that range.
        sense(Phone.PROXIMITY, 0);
        assertTrue(toggle(activity).isChecked());
        sense(Phone.PROXIMITY, 5);
        assertFalse(toggle(activity).isChecked());
    }

    @Test
    public void shakeAndProximityOffDoNothing() {
        // Turning off both Shake and Proximity leaves a shake and a near reading without effect.
        settings().edit().putBoolean("Shake", false).putBoolean("Proximity", false).commit();
        Flashlight activity = start();
        idle(3000);
        shake();
        sense(Phone.PROXIMITY, 0);
        assertFalse(toggle(activity).isChecked());
    }

    @Test
    public void missingFeaturesGetOneAlertNamingEach() {
        // The camera is allowed, but no sensors are set up, so flash, proximity and accelerometer
        // are all missing.
        Phone.allowCamera();
        Flashlight activity = start(new Intent());
        // Counts distinct shown dialogs, so showing one dialog again counts once. The message
        // names each missing feature on its own line: flash, then proximity, then accelerometer.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().distinct().count());
        assertEquals(activity.getString(R.string.no_LED_flash) + "\n" + activity.getString(R.string.no_proximity) + "\n"
                + activity.getString(R.string.no_accelerometer) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void listsShowAndHideAndTheirButtonsOpenScreens() {
        Flashlight activity = start();
        View flashlist = activity.findViewById(R.id.flashlist);
        View screenlist = activity.findViewById(R.id.screenlist);
        // The flashlight button toggles the torch list between VISIBLE and GONE, and the toggle is
        // INVISIBLE while the list is open.
        activity.findViewById(R.id.flashlight).performClick();
        assertEquals(View.VISIBLE, flashlist.getVisibility());
        assertEquals(View.INVISIBLE, toggle(activity).getVisibility());
        activity.findViewById(R.id.flashlight).performClick();
        assertEquals(View.GONE, flashlist.getVisibility());
        assertEquals(View.VISIBLE, toggle(activity).getVisibility());
        activity.findViewById(R.id.flashlight_screen_button).performClick();
        assertEquals(View.VISIBLE, screenlist.getVisibility());
        activity.findViewById(R.id.flashlight_screen_button).performClick();
        assertEquals(View.GONE, screenlist.getVisibility());

        // buttons and screens are index-aligned. getNextStartedActivity consumes each intent, so
        // every loop step reads the one its own click started.
        int[] buttons = {R.id.flashlight_sos_button, R.id.flashlight_strob_button, R.id.screenlight_strob_button,
                R.id.screenlight_color_button, R.id.screenlight_sos_button, R.id.screenlight_police_button,
                R.id.cameraview, R.id.flashlight_settings_button};
        Class<?>[] screens = {SOSFlashlight.class, StrobFlashlight.class, StrobScreenlight.class, Screenlight.class,
                SOSScreenlight.class, PoliceScreenlight.class, CameraView.class, Settings.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void keepScreenOnFollowsTheSetting() {
        // The flag is set by default; once KeepScreenOn is stored as false, a newly started screen
        // leaves it clear.
        assertTrue((start().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        settings().edit().putBoolean("KeepScreenOn", false).commit();
        assertEquals(0, start().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
