package torvanor.colorflashlight.Activity;

import android.graphics.Color;

/** The screen flashes bright and dark in a steady strobe. */
public class StrobScreenlight extends ScreenBlinkActivity {
    public StrobScreenlight() {
        super(Color.WHITE, Color.BLACK, STROBE);
    }
}
