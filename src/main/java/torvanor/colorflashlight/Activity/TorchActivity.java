package torvanor.colorflashlight.Activity;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Toast;

import torvanor.colorflashlight.R;

/** Blinks the camera torch; the camera is released when the screen is left. */
public abstract class TorchActivity extends BlinkActivity {
    private boolean hasFlash;
    private Camera camera;

    protected TorchActivity(long[] pattern) {
        super(pattern);
    }

    @Override
    protected void onResume() {
        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlash) {
            Toast.makeText(this, R.string.no_LED_flash, Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    @Override
    protected void light(boolean on) {
        if (!hasFlash || (camera == null && !on)) {
            return;
        }
        try {
            if (camera == null) {
                camera = Camera.open();
                camera.startPreview();
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The main screen may still hold the camera for a moment: the next step tries again.
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
