package torvanor.colorflashlight.Activity;

import android.graphics.Color;

/** The screen alternates red and blue. */
public class PoliceScreenlight extends ScreenBlinkActivity {
    public PoliceScreenlight() {
        super(Color.RED, Color.BLUE, new long[]{400, 400});
    }
}
