package torvanor.colorflashlight.Activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/** The back camera's live preview; the camera is released when the screen is left. */
public class CameraView extends AppCompatActivity implements SurfaceHolder.Callback, Runnable {
    /** The main screen releases its camera 500 ms after it is left: open it after that. */
    static final int OPEN_DELAY = 600;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(this, OPEN_DELAY);
    }

    @Override
    public void run() {
        camera = Camera.open();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Starts once both the camera and the surface are there, whichever comes last. */
    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
