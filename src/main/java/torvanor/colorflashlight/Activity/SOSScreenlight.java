package torvanor.colorflashlight.Activity;

import android.graphics.Color;

/** The screen flashes SOS, bright white and dark. */
public class SOSScreenlight extends ScreenBlinkActivity {
    public SOSScreenlight() {
        super(Color.WHITE, Color.BLACK, SOS);
    }
}
