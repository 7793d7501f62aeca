/*
 * Main flashlight screen: a toggle button switches the camera's LED into torch mode, and it also
 * shows battery level and temperature and opens the other light modes. Every torch change goes
 * through the toggle's checked-change listener. Shake and proximity events from ShakeEventListener
 * only flip the toggle, and the "isFlashOn" intent extra flips it after a delay. Battery
 * broadcasts go into a Battery object, which calls update() on this observer to refresh the text
 * and image. checkPermission stores the pending request in fields that the result callbacks read
 * back. Only after the camera permission is granted are the toggle listener installed and the
 * battery receiver registered. onPause releases the camera after a delay and stops sensors and the
 * receiver, and onResume restores them, turning the torch back on if the toggle is still checked.
 */
package torvanor.colorflashlight.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.InterstitialAd;

import torvanor.colorflashlight.R;
import torvanor.colorflashlight.subfile.Alertdialog;
import torvanor.colorflashlight.subfile.Battery;
import torvanor.colorflashlight.subfile.BatteryImage;
import torvanor.colorflashlight.subfile.ShakeEventListener;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class Flashlight extends AppCompatActivity implements View.OnClickListener, Observer, SurfaceHolder.Callback  {
    private final static int PID2 = 150930;

    private Battery battery;
    private Camera camera;
    private Boolean isOn;
    private Camera.Parameters parameters;
    private Boolean sensorProximityOnOff;
    private SharedPreferences settingsValues;
    private SharedPreferences.Editor editor;
    private SensorManager sensorManager;
    private Boolean hasFlash;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private BatteryImage batteryLevelImage;
    ToggleButton toggleButton;
    private TextView batteryLevelText;
    private TextView batteryTemperatureText;
    private Alertdialog alertdialog;
    private ShakeEventListener mSensorListener;
    private Boolean firstStart;
    /**
     * Milliseconds waited before each posted toggle, torch start or camera release in this class.
     */
    private int delay = 500;
    /**
     * Minimum gap in milliseconds between two accepted shakes, read from the "ShakePausaValue"
     * string setting (default "2000").
     */
    private int mShakeSpeed;
    /**
     * Proximity callbacks are ignored while this is true. It starts true and is cleared only in
     * onResume, so nothing reacts before the screen is shown.
     */
    public boolean isInPause = true;
    private int mDelay;
    /**
     * State of the single pending permission request. checkPermission sets it, and
     * onRequestPermissionsResult, onActivityResult and the dialog buttons read it back, so a
     * second request would overwrite the first.
     */
    IPermissionInterface instance;
    private String permission;
    private int permissionCode;
    private String message;
    private String message2;
    private InterstitialAd mInterstitialAdMob;
    private AdView adView;
    Button flashlight, flashlight_sos_button, flashlight_strob_button, flashlight_settings_button, flashlight_screen_button, screenlight_police_button, screenlight_sos_button, screenlight_strob_button, screenlight_color_button, cameraview;
    LinearLayout flashlist, screenlist;
    /**
     * elapsedRealtime of the last shake that passed the debounce in onShake.
     */
    private long mLastClickTime = 0;
    private long mLastClickTime2 = 0;
    protected String backButtonId = "";

    /**
     * True while the flash-mode list is collapsed. The "flashlight" and "flashlight_screen"
     * buttons flip it to expand or collapse the list.
     */
    boolean flashlistHidden = true;
    @Override
    public void onClick(View view) {
        // Each list toggle collapses the other list first, so at most one of the two lists is
        // visible at a time.
        switch (view.getId()) {
            case R.id.flashlight_settings_button:
                startActivity(new Intent(Flashlight.this, Settings.class));
                break;
            case R.id.flashlight:
                screenlist.setVisibility(View.GONE);
                // The toggle button is hidden while either list is open.
                if (flashlistHidden) {
                    toggleButton.setVisibility(View.INVISIBLE);
                    flashlist.setVisibility(View.VISIBLE);
                    flashlistHidden = false;
                }
                else {
                    toggleButton.setVisibility(View.VISIBLE);
                    flashlist.setVisibility(View.GONE);
                    flashlistHidden = true;
                }
                break;
            case R.id.flashlight_sos_button:
                // The list is collapsed and the toggle restored before leaving, so the screen is
                // already reset when the user comes back.
                toggleButton.setVisibility(View.VISIBLE);
                flashlist.setVisibility(View.GONE);
                flashlistHidden = true;
                startActivity(new Intent(Flashlight.this, SOSFlashlight.class));
                break;
            case R.id.flashlight_strob_button:
                toggleButton.setVisibility(View.VISIBLE);
                flashlist.setVisibility(View.GONE);
                flashlistHidden = true;
                startActivity(new Intent(Flashlight.this, StrobFlashlight.class));
                break;
            case R.id.screenlight_strob_button:
                startActivity(new Intent(Flashlight.this, StrobScreenlight.class));
                break;
            case R.id.screenlight_color_button:
                startActivity(new Intent(Flashlight.this, Screenlight.class));
                break;
            case R.id.screenlight_sos_button:
                startActivity(new Intent(Flashlight.this, SOSScreenlight.class));
                break;
            case R.id.screenlight_police_button:
                startActivity(new Intent(Flashlight.this, PoliceScreenlight.class));
                break;
            case R.id.cameraview:
                startActivity(new Intent(Flashlight.this, CameraView.class));
                break;
            case R.id.flashlight_screen_button:
                flashlist.setVisibility(View.GONE);
                flashlistHidden = true;
                // If screenlistHidden is false, this press collapses the list and shows the toggle
                // again; otherwise it expands the list and hides the toggle.
                if (screenlistHidden)  {
                    toggleButton.setVisibility(View.INVISIBLE);
                    screenlist.setVisibility(View.VISIBLE);
                    screenlistHidden = false;
                }
                else { toggleButton.setVisibility(View.VISIBLE);
                    screenlist.setVisibility(View.GONE);
                    screenlistHidden = true;
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        AudienceNetworkAds.initialize(this);

        // init must run first: it creates alertdialog, which checkSensorsAndFlashlight uses, and
        // it looks up the views that the permission callback touches.
        init();

        // Create new banner
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout banner_container = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        banner_container.addView(adView);

        // Request an ad
        adView.loadAd();

        // Runs before the permission check so that missing hardware is reported even if the user
        // then denies the camera.
        checkSensorsAndFlashlight();

        // If the permission is already granted, permissionAllowed runs synchronously inside this
        // call; otherwise it runs later from onRequestPermissionsResult or onActivityResult.
        // Denial closes the activity.
        checkPermission( Manifest.permission.CAMERA, 122, getString(R.string.permission_camera_rationale),
                getString(R.string.permission_camera_save_settings),
                new IPermissionInterface() {
                    @Override
                    public void permissionAllowed() {
                        // The toggle listener must be installed before widgetFlashlight posts
                        // setChecked(true), or that check would not turn the torch on.
                        setClickListeners();
                        checkSensorsAndFlashlight();
                        widgetFlashlight();
                        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    }

                    @Override
                    public void permissionDenied() {
                        finish();
                    }
                });
    }


    /**
     * Turns the torch on at start when the launching intent carries "isFlashOn" = true. It posts
     * setChecked(true) after delay ms (500), and the toggle listener then calls turnOnFlashLight.
     */
    public void widgetFlashlight() {
        Boolean isFlashOn = getIntent().getBooleanExtra("isFlashOn", false);
        if(isFlashOn) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toggleButton.setChecked(true);
                }
            }, delay);
        }
    }

    /**
     * Sets the hasFlash field, which the toggle listener reads. It shows one dialog listing each
     * missing feature on its own line. For example, with no flash and no proximity sensor the
     * message is the no_LED_flash line followed by the no_proximity line.
     */
    public void checkSensorsAndFlashlight(){
        hasFlash = getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        Boolean hasProximitySensor = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        Boolean hasAccelerometerSensor = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        if(!hasAccelerometerSensor
                || !hasProximitySensor
                || !hasFlash) {
            String message = "";
            if(!hasFlash) {
                message += getString(R.string.no_LED_flash) + "\n";
            }
            if(!hasProximitySensor) {
                message += getString(R.string.no_proximity) + "\n";
            }
            if(!hasAccelerometerSensor) {
                message += getString(R.string.no_accelerometer) + "\n";
            }
            alertdialog.showAlertdialog(message);
        }
    }


    @Override
    public void update(Observable observable, Object o) {
        // Level is shown as a plain percentage, for example 87 becomes "87%".
        batteryLevelText.setText(String.valueOf(battery.getBatteryLevel()) + "%");
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, e.g. 325 is shown as "32,5°C" and -55
        // as "-5,5°C".
        batteryTemperatureText.setText((battery.getBatteryTemperature() < 0 ? "-" : "") + String.valueOf(Math.abs(battery.getBatteryTemperature()/10)) + "," + String.valueOf(Math.abs(battery.getBatteryTemperature()%10)) + "°C");
        batteryLevelImage.setImageResource(battery.getBatteryLevelImageId());
    }
    private void init() {
        // Starts at level 0 and temperature 0 until the first battery broadcast arrives.
        battery = new Battery(0, 0);
        battery.addObserver(this);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        editor = settingsValues.edit();

        if(settingsValues.getBoolean("KeepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        isOn = false;
        sensorProximityOnOff = true;
        firstStart = false;
        delay = 500;
        // parseInt throws NumberFormatException if either stored string is not a whole number. The
        // defaults parse to 2000.
        mShakeSpeed = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
        mDelay = Integer.parseInt(settingsValues.getString("DelayValue", "2000"));

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // The surface view's holder later receives the camera preview in turnOnFlashLight, and its
        // destruction releases the camera.
        surfaceHolder.addCallback(this);
        alertdialog = new Alertdialog(this);
        batteryTemperatureText = findViewById(R.id.flashlight_battery_temperature);
        batteryLevelText = findViewById(R.id.flashlight_battery_level);
        batteryLevelImage = findViewById(R.id.flashlight_battery_level_image);
        toggleButton = findViewById(R.id.turn_on_off_flashlight_button);

        flashlight_screen_button = findViewById(R.id.flashlight_screen_button);
        flashlight_screen_button.setOnClickListener(this);
        flashlight_settings_button = findViewById(R.id.flashlight_settings_button);
        flashlight_settings_button.setOnClickListener(this);


        // Visibility of the battery views follows the saved switches. onResume applies them again
        // so changes made in Settings appear on return.
        if(settingsValues.getBoolean("BatteryTemperature", true)) {
            batteryTemperatureText.setVisibility(View.VISIBLE);
        } else {
            batteryTemperatureText.setVisibility(View.INVISIBLE);
        }

        if(settingsValues.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryLevelImage.setVisibility(View.VISIBLE);
        } else {
            batteryLevelText.setVisibility(View.INVISIBLE);
            batteryLevelImage.setVisibility(View.INVISIBLE);
        }


        flashlight = findViewById(R.id.flashlight);
        flashlight.setOnClickListener(this);
        flashlist = findViewById(R.id.flashlist);
        flashlight_sos_button = findViewById(R.id.flashlight_sos_button);
        flashlight_sos_button.setOnClickListener(this);
        flashlight_strob_button = findViewById(R.id.flashlight_strob_button);
        flashlight_strob_button.setOnClickListener(this);


        screenlist = findViewById(R.id.screenlist);
        screenlight_strob_button = findViewById(R.id.screenlight_strob_button);
        screenlight_strob_button.setOnClickListener(this);
        screenlight_sos_button = findViewById(R.id.screenlight_sos_button);
        screenlight_sos_button.setOnClickListener(this);
        screenlight_police_button = findViewById(R.id.screenlight_police_button);
        screenlight_police_button.setOnClickListener(this);
        screenlight_color_button = findViewById(R.id.screenlight_color_button);
        screenlight_color_button.setOnClickListener(this);
        cameraview = findViewById(R.id.cameraview);
        cameraview.setOnClickListener(this);

    }
    /**
     * True while the screen-light list is collapsed. It is flipped only by the "flashlight_screen"
     * button.
     */
    boolean screenlistHidden = true;


    /**
     * Toggling toggleButton fires the checked-change listener from setClickListeners, so every
     * branch here switches the torch through that listener rather than directly.
     */
    ShakeEventListener.OnShakeListener listener = new ShakeEventListener.OnShakeListener() {

        // Shakes are debounced on elapsed time. With mShakeSpeed 2000, a shake at 10000 ms is
        // accepted, one at 11500 ms is dropped, and one at 12100 ms is accepted. The timestamp is
        // updated before the "Shake" setting is checked, so a shake is still debounced even when
        // the setting is off.
        @Override
        public void onShake() {
            if (SystemClock.elapsedRealtime() - mLastClickTime < mShakeSpeed) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if(!settingsValues.getBoolean("Shake", true)) return;
            // isOn is read back from the button first, so a shake after a manual tap still
            // switches the torch.
            isOn = toggleButton.isChecked();
            if (isOn) {
                isOn = false;
                toggleButton.setChecked(false);
            } else {
                isOn = true;
                toggleButton.setChecked(true);
            }
        }

        // An event from the proximity listener turns the torch on, unless the activity is paused
        // or the "Proximity" setting is off.
        @Override
        public void ProximityON() {
            if (isInPause) {
                return;
            }
            if(!settingsValues.getBoolean("Proximity", true)) return;
            toggleButton.setChecked(true);
        }

        // The matching event turns the torch off under the same pause and setting checks.
        @Override
        public void ProximityOFF() {
            if (isInPause) {
                return;
            }
            if(!settingsValues.getBoolean("Proximity", true)) return;
            toggleButton.setChecked(false);
        }

    };
    /**
     * Callbacks given to checkPermission, called once the requested permission is granted or
     * finally refused.
     */
    public interface IPermissionInterface {
        void permissionAllowed();
        void permissionDenied();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was interrupted, and neither callback fires
        // then.
        if (grantResults.length <= 0) {
            return;
        }

        // Only the first result is read, because checkPermission always requests a single
        // permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == this.permissionCode) {
                onRequestedPermission(this.permission, this.permissionCode);
                if (this.instance != null) {
                    this.instance.permissionAllowed();
                }
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (requestCode == this.permissionCode) {
                // The rationale branch offers to ask again with the same request code. Without a
                // rationale, for example after "don't ask again", the user can only go to the
                // app's system settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permission)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Flashlight.this);
                    dialog.setTitle(getString(R.string.permission_denied));
                    dialog.setMessage(this.message);
                    dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            ActivityCompat.requestPermissions(Flashlight.this, new String[]{permission}, permissionCode);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            onDeniedPermission(permission, permissionCode);
                            if(instance != null) {
                                instance.permissionDenied();
                            }
                        }
                    });
                    dialog.show();

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Flashlight.this);
                    dialog.setTitle(getString(R.string.permission_denied));
                    dialog.setMessage(this.message2);
                    dialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            // The settings screen is started with permissionCode, so
                            // onActivityResult checks the permission again when the user returns.
                            startActivityForResult(localIntent, permissionCode);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            onDeniedPermission(permission, permissionCode);
                            if(instance != null) {
                                instance.permissionDenied();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Empty hook called just before permissionDenied, and available to subclasses.
     */
    protected void onDeniedPermission(String permission, int permissionCode) {

    }

    /**
     * If the permission is still missing after returning from settings, neither callback runs and
     * the activity stays without its toggle listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.permissionCode) {
            if (ContextCompat.checkSelfPermission(this, this.permission) == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(this.permission, this.permissionCode);
                if (this.instance != null) {
                    this.instance.permissionAllowed();
                }
            }

        }
    }
    /**
     * Empty hook called just before permissionAllowed on every grant path.
     */
    protected void onRequestedPermission(String permission, int permissionCode) {

    }

    /**
     * The mode is changed only if the torch is currently on. The camera stays open, and any
     * exception is swallowed so the toggle is left as it is.
     */
    public void turnOffFlashLight() {
        try {
            if (camera != null) {
                parameters = camera.getParameters();
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Stops the preview and releases the camera when the preview surface goes away, and stops
     * listening for further surface events.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceView.getHolder().removeCallback(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    /**
     * unregisterListener with only a listener removes it from every sensor, so shake and proximity
     * both stop.
     */
    public void sensorOFF() {
        sensorManager.unregisterListener(mSensorListener);
        sensorProximityOnOff = false;
    }
    /**
     * Proximity uses SENSOR_DELAY_NORMAL and the accelerometer uses SENSOR_DELAY_UI. Both feed the
     * same mSensorListener.
     */
    public void proximitySensorON() {
        sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff = true;
    }
    public void shakeSensorON() {
        sensorManager.registerListener(mSensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so proximity events are handled again from this point on.
        isInPause = false;

        // Pairs with unregisterReceiver in onPause. A sticky ACTION_BATTERY_CHANGED broadcast
        // refreshes the display right away.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        if(settingsValues.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryLevelImage.setVisibility(View.VISIBLE);
        } else {
            batteryLevelImage.setVisibility(View.INVISIBLE);
            batteryLevelText.setVisibility(View.INVISIBLE);
        }
        if(settingsValues.getBoolean("BatteryTemperature", true)) {
            batteryTemperatureText.setVisibility(View.VISIBLE);

        } else {
            batteryTemperatureText.setVisibility(View.INVISIBLE);
        }

        /*Start flashlight, when toggle button was on*/
        if(toggleButton.isChecked()) {
            // A checked toggle means the torch was on before the pause. The old camera is released
            // now, and turnOnFlashLight opens a new one after delay ms.
            destroyCamera();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    turnOnFlashLight();
                }
            }, delay);
        }

        // A new listener is built on each resume, so the saved shake speed and on/off settings are
        // read again. The one from the last pause was already unregistered in onPause.
        mSensorListener = new ShakeEventListener();
        mSensorListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));// определяем какую скорость встряски мы принимаем
        mSensorListener.setOnShakeListener(listener);
        if(settingsValues.getBoolean("Shake", true)) {
            shakeSensorON();
        }
        else {
            sensorOFF();
        }
        if(settingsValues.getBoolean("Proximity", true)) {
            proximitySensorON();
        }
        // Reread so a pause value changed in Settings takes effect without restarting the
        // activity.
        mShakeSpeed = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
    }

    /**
     * The camera is opened once and reused while the field is non-null. Any failure, including a
     * null from Camera.open, leaves the torch off and unchecks the toggle.
     */
    public void turnOnFlashLight() {
        try {
            if (deviceHasFlashlight()) {
                if (camera == null) {
                    camera = Camera.open();
                    try {
                        // A failure to attach the preview surface is only logged, and the preview
                        // is still started.
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Log.i("FlashlightActivity", ex.toString());
                        Log.i("FlashlightActivity", ex.getMessage());
                    }
                    camera.startPreview();
                }

                parameters = camera.getParameters();
                // Torch mode is applied on every call, including when the camera was already open.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        } catch (Exception ex) {
            // Unchecking the toggle fires its listener again, which tries turnOffFlashLight. That
            // call does nothing harmful if the camera is null.
            toggleButton.setChecked(false);
        }
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A missing extra becomes 0. update() then shows the new values once Battery notifies
            // its observers.
            battery.setBatteryLevel(intent.getIntExtra("level", 0));
            battery.setBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        }
    };

    /**
     * Nulling the field makes the next turnOnFlashLight open a fresh camera.
     */
    public void destroyCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Set before the delayed release so proximity events that arrive while pausing cannot turn
        // the torch back on.
        isInPause = true;
        // The camera is released delay ms later, not at once. A camera released earlier by
        // onResume is null by then, so the posted call does nothing.
        destroyCameraDelay();
        unregisterReceiver( mBatInfoReceiver );
        sensorOFF();
    }

    @Override
    public void onStop() {
        super.onStop();
        destroyCameraDelay();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The torch is then switched off right away, and the
        // camera is released after the usual delay.
        super.onBackPressed();
        turnOffFlashLight();
        destroyCameraDelay();
    }
    /**
     * Several callers can post this in a row, for example onPause, onStop and back. Only the first
     * run releases the camera, because destroyCamera checks for null.
     */
    private void destroyCameraDelay() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                destroyCamera();
            }
        }, delay);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks the package-manager flash feature again on every call instead of reading the cached
     * hasFlash.
     */
    public Boolean deviceHasFlashlight() {
        return (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
    }

    public void checkPermission(String permission, int permissionCode, String message, String message2, IPermissionInterface instance) {
        this.instance = instance;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = message2;

        // Blank messages fall back to the camera rationale and settings strings, so the dialogs
        // always have text. A null message would throw here instead.
        if (this.message.equals("")) {
            this.message = getString(R.string.permission_camera_rationale);
        }
        if (this.message2.equals("")) {
            this.message2 = getString(R.string.permission_camera_save_settings);
        }

        // When the permission is already granted, no request is made and the hooks and callback
        // run at once, on the same call stack.
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        } else {

            onRequestedPermission(permission, permissionCode);
            if(instance != null) {
                instance.permissionAllowed();
            }

        }
    }

    private void setClickListeners() {
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                // Turning on is always attempted, and failures are handled inside
                // turnOnFlashLight. Turning off is skipped when checkSensorsAndFlashlight found no
                // flash.
                if (isChecked) {
                    turnOnFlashLight();
                } else if (hasFlash) {
                    turnOffFlashLight();
                }
            }
        });
    }
}
