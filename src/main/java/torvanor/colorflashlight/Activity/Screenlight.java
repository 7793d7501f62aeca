/*
 * Sets the window to full brightness, then fills it with one plain view whose taps step through
 * COLORS.
 */
package torvanor.colorflashlight.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/** The whole screen lit in one colour at full brightness; a tap moves to the next colour. */
public class Screenlight extends AppCompatActivity implements View.OnClickListener {
    static final int[] COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Index into COLORS. It starts at 0, matching the COLORS[0] background set in onCreate.
     */
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The attributes are fetched, changed and set back, because the brightness change only
        // takes effect once it is set on the window.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(attributes);
        View view = new View(this);
        view.setBackgroundColor(COLORS[0]);
        view.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        // The modulo wraps the index: after 4 (yellow), the next tap returns to 0 (white).
        color = (color + 1) % COLORS.length;
        view.setBackgroundColor(COLORS[color]);
    }
}
