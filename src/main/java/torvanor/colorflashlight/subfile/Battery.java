package torvanor.colorflashlight.subfile;

import java.util.Observable;

import torvanor.colorflashlight.R;

/**
 * The battery's level in percent and temperature in tenths of a degree Celsius. Each set notifies
 * the observers.
 */
public class Battery extends Observable {
    private int batteryLevel;
    private int batteryTemperature;

    public Battery(int batteryLevel, int batteryTemperature) {
        this.batteryLevel = batteryLevel;
        this.batteryTemperature = batteryTemperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        setChanged();
        notifyObservers();
    }

    public int getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
        setChanged();
        notifyObservers();
    }

    /** Red up to 20%, yellow up to 60%, green above. */
    public int getBatteryLevelImageId() {
        if (batteryLevel <= 20) {
            return R.drawable.battery_low;
        }
        return batteryLevel <= 60 ? R.drawable.battery_middle : R.drawable.battery_high;
    }
}
