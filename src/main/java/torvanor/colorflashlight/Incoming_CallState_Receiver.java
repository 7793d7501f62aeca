/*
 * Flashes the camera torch while a call rings. Each broadcast reloads the blink, ringer and
 * battery settings from the default shared preferences and registers a PhoneListener. On ringing,
 * the listener requests a battery reading. If the stored percentage and the current ringer mode's
 * option allow it, the listener opens the camera and starts a Handler loop that toggles the torch.
 * Going off-hook or idle cancels the loop and releases the camera.
 */
package torvanor.colorflashlight;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Each broadcast reloads settings and registers a PhoneListener that shares this instance's camera
 * and blink state. Each listener is removed once the phone is idle again.
 */
public class Incoming_CallState_Receiver extends BroadcastReceiver {

	private Context mcontext;

	StringBuilder result;
	AudioManager myAudioManager;
	Intent myintent;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Boolean call;
	/**
	 * Milliseconds between torch toggles, default 300; it is copied into delaytime, which is the
	 * value mRunnable uses.
	 */
	int timetoblink;
	int noofblinks;
	Boolean sms;
	Boolean ring;
	Boolean vibrate;
	 Boolean silent;
	
	int flashtype;
	int minBatteryLevel;
	int batteryPercent;
	long delaytime;

	
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			
		
		this .mcontext = context;
	
		// Resets the toggle counter that mRunnable compares with numbofblink*2, so each broadcast
		// starts a full blink budget.
		count=0;
		try {
// get all value from preference
			pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
			
			editor = pref.edit();
			
			call	=	pref.getBoolean("call", true);
			
			timetoblink	=	pref.getInt("blinktime", 300);		
			noofblinks	=	pref.getInt("noofblinks", 3);
			ring=		pref.getBoolean("ring", true);
			vibrate=	pref.getBoolean("vibrate", true);
			silent=		pref.getBoolean("silent", true);
			flashtype=	pref.getInt("flashtype", 1);
			// The battery percentage must be strictly above this value (default 15) for any flash.
			minBatteryLevel=	pref.getInt("battery", 15);

			delaytime=timetoblink;
			numbofblink=noofblinks;
		} catch (Exception e) {
		}
		

		myAudioManager = (AudioManager) mcontext
				.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager telephony = (TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener callStateListener = new PhoneListener(mcontext);
		telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	} catch (Exception e) {
	}
	}
	int count=0;
	private boolean isFlashOn;
	private Camera camera;

	Camera.Parameters params;

	private boolean hasFlash;

	public void flash() {
		try {
			// Without flash support, an error dialog is shown and no camera is opened; an
			// exception during the check also returns early.
			hasFlash = mcontext.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
			// check if device has flash or not
			if (!hasFlash) {
				// device doesn't support flash
				// Show alert message

				AlertDialog alert = new AlertDialog.Builder(mcontext).create();
				alert.setTitle("Error");
				alert.setMessage("Sorry, your device doesn't support flash light!");
				alert.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				alert.show();
				return;
			}
		} catch (Exception e) {
			return;
		}
		
		try {
			getCamera();
			startStrobe();
		} catch (Exception e) {
		}
	}


	private void getCamera() {

		// Opens the camera when none is held; answering or ending a call releases and clears it.
		// Params read here let the null checks in the toggles pass.
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Acts only while the torch is off, and only if getCamera obtained both the camera and its
	 * parameters; it re-reads the parameters, sets torch mode and starts the preview.
	 */
	private void turnOnFlash() {
		try {
			if (!isFlashOn) {
				if (camera == null || params == null) {
					return;
				}

				 params  = camera.getParameters();
					params .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					camera.startPreview();
				isFlashOn = true;

			}	
		} catch (Exception e) {
		}
		
	}

	/**
	 * Mirrors turnOnFlash: it acts only while the torch is on, sets the flash mode off and stops
	 * the preview.
	 */
	private void turnOffFlash() {
		try {
			if (isFlashOn) {
				if (camera == null || params == null) {
					return;
				}

				 params  = camera.getParameters();
					params .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					camera.stopPreview();
					
				isFlashOn = false;

			}
		} catch (Exception e) {
		}
		
	}

	private boolean isFlashblinking = true;

	/**
	 * Set by startStrobe; while false, a run only increments count and does not reschedule itself.
	 */
	private boolean mActive = false;

	private Handler mHandler = new Handler();

	/**
	 * Each run is one toggle. For example, noofblinks 3 gives a limit of 6: runs 1 to 5 switch the
	 * torch on, off, on, off, on and reschedule, and run 6 stops the loop and releases the camera,
	 * so the torch comes on 3 times.
	 */
	private final Runnable mRunnable = new Runnable() {

		public void run() {
			try {
				count=count+1;
			} catch (Exception e) {
			}
			if (mActive) {

				// stop blinking once the configured number of blinks is reached
				if(count>=numbofblink*2)
				{
					try {
						mHandler.removeCallbacks(mRunnable);
						camera.release();	
					} catch (Exception e) {
					}
					return;
				}
			
				if (isFlashOn)
					turnOffFlash();
				else
					turnOnFlash();

				try {
					mHandler.postDelayed(mRunnable, delaytime);
				} catch (Exception e) {
				}
			}
		}
	};


	private void startStrobe() {
		try {
			mActive = true;
			// The first toggle goes through the handler's queue; mHandler was built without a
			// looper argument, so it runs on the looper of the thread that created this receiver.
			mHandler.post(mRunnable);
		} catch (Exception e) {
		}
	}

	int numbofblink;
	private boolean mSwap = true;

	public class PhoneListener extends PhoneStateListener {
		private Context context;
		public PhoneListener(Context context) {
			Log.i("CallRecorder", "PhoneListener constructor");
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			try {
			// BatteryLevel's receiver stores the reading when the battery broadcast arrives; the
			// read below defaults to 100 when no value is stored yet.
			new BatteryLevel().getBatteryPercentage(mcontext);

			batteryPercent = pref.getInt("bat_level_pref", 100);
				
			// The nested ifs have no braces, so a flash needs call on, a battery above
			// minBatteryLevel, and the option for the current ringer mode; for example, a battery
			// of 15 against a minimum of 15 gives no flash.
			if (call)
				
				
					if (batteryPercent > minBatteryLevel) {
					// Each ringer mode has its own setting.
					if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
						if (silent)
						flash();

					if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
						if (vibrate)
							flash();
					if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						if (ring)
							flash();

				}

		} catch (Exception e) {
		}
			
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
		try {
		    // Pending toggles are cancelled before the release so the loop stops using the camera,
		    // and nulling camera makes getCamera open a fresh one next time.
		    mHandler.removeCallbacks(mRunnable);
		    
			if(camera != null)
			camera.release();
			camera = null;
		} catch (Exception e) {
			try {
				camera.release();
			} catch (Exception e2) {
			}
		}
				break;

			// Same cleanup as off-hook, which also covers a call that stops ringing without being
			// answered.
			case TelephonyManager.CALL_STATE_IDLE:
			try {
				 mHandler.removeCallbacks(mRunnable);
				    
					if(camera != null)
					camera.release();
					camera = null;
				
				
			} catch (Exception e) {
				try {
					camera.release();
				} catch (Exception e2) {
				}
			}
				// The call is over, so this listener stops and only the next call's listeners react. It
				// stops after this callback, which may come before its own registration is done.
				mHandler.post(new Runnable() {
					public void run() {
						((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(PhoneListener.this, PhoneStateListener.LISTEN_NONE);
					}
				});
				break;
			}

		}
	}

}
