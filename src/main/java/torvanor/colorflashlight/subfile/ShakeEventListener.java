package torvanor.colorflashlight.subfile;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Listens to the accelerometer and the proximity sensor. A change of acceleration between two
 * readings stronger than the shake speed (m/s²) is a shake; a proximity reading nearer than the
 * sensor's maximum range turns the light on, a far one off.
 */
public class ShakeEventListener implements SensorEventListener {
    private int shakeSpeed;
    private OnShakeListener onShakeListener;
    private float[] last;

    public void setShakeSpeed(int shakeSpeed) {
        this.shakeSpeed = shakeSpeed;
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (v[0] < event.sensor.getMaximumRange()) {
                onShakeListener.ProximityON();
            } else {
                onShakeListener.ProximityOFF();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] previous = last;
            last = v.clone();
            if (previous != null && Math.sqrt(Math.pow(v[0] - previous[0], 2) + Math.pow(v[1] - previous[1], 2)
                    + Math.pow(v[2] - previous[2], 2)) > shakeSpeed) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();

        void ProximityON();

        void ProximityOFF();
    }
}
