package torvanor.colorflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The phone's part in the tests: its features, sensors, permissions and what the app holds. */
public final class Phone {
    public static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    public static final Sensor PROXIMITY = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with a proximity sensor, an accelerometer, and a flash if asked. */
    public static void withSensors(boolean flash) {
        PackageManager packageManager = app().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(PROXIMITY).setMaximumRange(5);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ACCELEROMETER);
        shadowOf(sensors).addSensor(PROXIMITY);
    }

    /** The user allows the camera. */
    public static void allowCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    public static void sense(Sensor sensor, float... values) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /** A jolt of 40 m/s² along x, stronger than the default shake speed. */
    public static void shake() {
        sense(ACCELEROMETER, 0, 0, 9.8f);
        sense(ACCELEROMETER, 40, 0, 9.8f);
    }

    /** Runs the main looper's clock forward. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** What a light showed at each step of the clock, '1' lit and '0' dark. */
    public static String sample(BooleanSupplier lit, long every, int times) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < times; i++) {
            seen.append(lit.getAsBoolean() ? '1' : '0');
            idle(every);
        }
        return seen.toString();
    }

    public static SharedPreferences settings() {
        return app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** The camera that an activity holds in its field "camera". */
    public static Camera camera(Object holder) {
        return ReflectionHelpers.getField(holder, "camera");
    }

    public static String flashMode(Object holder) {
        return camera(holder).getParameters().getFlashMode();
    }
}
