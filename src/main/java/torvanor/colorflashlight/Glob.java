/*
 * Shared values: preference-key strings for tutorial, screen, sensor and battery options, link
 * strings, and an appID starting at 0. Every field is public static and non-final, so any code can
 * reassign it.
 */
package torvanor.colorflashlight;

public class Glob {
	public static String 
	app_name = "Color Flashlight",
	AlwaysShowTutorial="AlwaysShowTutorial",
	KeepScreenOnOff="KeepScreenOn",
	PROXIMITY_SENSOR="Proximity",
	SHAKE_SENSOR="Shake",
	BatteryLevel="BatteryLevel",
	BatteryTemperature="BatteryTemperature",
	privacy_link = "http://privacy.example/",
		
	GCM_link = "http://service.example/service/storeGCM/example_studio",
	acc_link = "https://play.google.com/store/apps/developer?id=Example+Studio",
	app_link ="https://play.google.com/store/apps/details?id=torvanor.colorflashlight&hl=en";
	
	
	public static int appID = 0;

}
