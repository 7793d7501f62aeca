/*
 * Takes one battery reading. A receiver is registered for the battery-changed broadcast, converts
 * level over scale to a percentage, and stores it under "bat_level_pref" in the default shared
 * preferences, where the call receiver reads it.
 */
package torvanor.colorflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BatteryLevel {

	static int lastRawLevel;
	static Context myctx;

	@SuppressWarnings("static-access")
	public void getBatteryPercentage(Context myctx) {
		
		this.myctx=myctx;
		try {
		 myctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Unregistering on the first delivery makes each getBatteryPercentage call a
				// single reading.
				context.unregisterReceiver(this);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				if (rawlevel >= 0 && scale > 0) {
					// For example, a rawlevel of 45 with a scale of 50 gives 4500 / 50 = 90.
					int level = (rawlevel * 100) / scale;
					lastRawLevel = rawlevel;
					
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
							BatteryLevel.myctx.getApplicationContext()).edit();

					editor.putInt("bat_level_pref", level);
					editor.commit();
				}

			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}catch (Exception e) {
		}

	}
}
