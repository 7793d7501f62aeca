/*
 * Checks each screen the main screen opens. Blinking screens are sampled at a fixed period into
 * strings of 1 for lit and 0 for dark and compared with the expected patterns. Each screen is then
 * paused to check that the light ends off and, for the torch, that the camera is released. open
 * builds every screen from the intent the main screen actually starts, so each button's wiring is
 * tested too.
 */
package torvanor.colorflashlight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvanor.colorflashlight.Phone.idle;
import static torvanor.colorflashlight.Phone.sample;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import torvanor.colorflashlight.Phone;
import torvanor.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {
    /** S, O, S sampled every 200 ms: dots 200 ms, dashes 600, 600 between letters, 1400 after the word. */
    private static final String SOS = "10101000" + "11101110111000" + "101010000000";

    /** Opens a screen the way the app does: the main screen's button, then the started intent. */
    private static ActivityController<? extends Activity> open(int button, boolean flash) {
        // Passing false makes the screen opened afterwards find no camera flash.
        Phone.withSensors(flash);
        Phone.allowCamera();
        Flashlight main = Robolectric.buildActivity(Flashlight.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static BooleanSupplier torch(Activity activity) {
        // The flash mode is read at each call, so the sampler sees it change over time.
        return () -> Camera.Parameters.FLASH_MODE_TORCH.equals(Phone.flashMode(activity));
    }

    private static int color(Activity activity) {
        return ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor();
    }

    private static void torchFollows(int button, String pattern, long every) {
        ActivityController<? extends Activity> controller = open(button, true);
        Activity activity = controller.get();
        // Runs the first step posted by onResume, so the first sample sees the light on.
        idle(0);
        // Takes one sample more than the pattern's length to see it wrap to its first step; for
        // the strobe at 100 ms, "10" plus "1" gives "101".
        assertEquals(pattern + pattern.charAt(0), sample(torch(activity), every, pattern.length() + 1));
        Camera camera = Phone.camera(activity);
        // Pausing stops the steps and turns the torch off before the camera is released, so the
        // released camera still reports FLASH_MODE_OFF.
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        // After 3000 ms no further step has opened a camera again.
        idle(3000);
        assertNull(Phone.camera(activity));
    }

    private static void screenFollows(int button, int on, int off, String pattern, long every) {
        ActivityController<? extends Activity> controller = open(button, true);
        Activity activity = controller.get();
        idle(0);
        assertEquals(pattern + pattern.charAt(0), sample(() -> color(activity) == on, every, pattern.length() + 1));
        controller.pause();
        // After leaving, the screen rests on the off colour because no step runs to repaint it.
        idle(3000);
        assertEquals(off, color(activity));
    }

    @Test
    public void sosFlashlightBlinksTheTorchInMorse() {
        // The SOS string takes 8 samples for the first S, 14 for the O with its 600 ms gap and 12
        // for the last S with its 1400 ms end: 34 samples, or 6800 ms, which is the sum of the SOS
        // array.
        torchFollows(R.id.flashlight_sos_button, SOS, 200);
    }

    @Test
    public void strobFlashlightStrobesTheTorch() {
        torchFollows(R.id.flashlight_strob_button, "10", 100);
    }

    @Test
    public void sosScreenlightFlashesTheScreenInMorse() {
        screenFollows(R.id.screenlight_sos_button, Color.WHITE, Color.BLACK, SOS, 200);
    }

    @Test
    public void strobScreenlightStrobesTheScreen() {
        screenFollows(R.id.screenlight_strob_button, Color.WHITE, Color.BLACK, "10", 100);
    }

    @Test
    public void policeScreenlightAlternatesRedAndBlue() {
        // Each colour is held 400 ms, so sampling every 400 ms alternates between red and blue.
        screenFollows(R.id.screenlight_police_button, Color.RED, Color.BLUE, "10", 400);
    }

    @Test
    public void screenlightIsLitAndATapChangesTheColour() {
        Activity activity = open(R.id.screenlight_color_button, true).get();
        // A brightness of 1 is the full-brightness override.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
        screen.performClick();
        assertEquals(Color.RED, ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void cameraViewPreviewsUntilLeft() {
        ActivityController<? extends Activity> controller = open(R.id.cameraview, true);
        SurfaceView view = (SurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // The test calls surfaceCreated itself, so the holder is present when the camera opens.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // 600 ms is CameraView.OPEN_DELAY; the camera opens then and, with the surface already
        // present, the preview starts.
        idle(600);
        Camera camera = Phone.camera(controller.get());
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void torchScreenWithoutFlashSaysSoAndOpensNoCamera() {
        Activity activity = open(R.id.flashlight_sos_button, false).get();
        // Without a flash the screen shows only a toast: its steps run for 1000 ms yet open no
        // camera.
        idle(1000);
        assertEquals(activity.getString(R.string.no_LED_flash), ShadowToast.getTextOfLatestToast());
        assertNull(Phone.camera(activity));
    }
}
