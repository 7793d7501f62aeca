/*
 * Paints the content view's background on each pattern step: onColor on even steps and offColor on
 * odd steps. Leaving the screen also leaves it on offColor.
 */
package torvanor.colorflashlight.Activity;

/** Blinks the whole screen between two colours. */
public abstract class ScreenBlinkActivity extends BlinkActivity {
    private final int onColor;
    private final int offColor;

    protected ScreenBlinkActivity(int onColor, int offColor, long[] pattern) {
        super(pattern);
        this.onColor = onColor;
        this.offColor = offColor;
    }

    @Override
    protected void light(boolean on) {
        findViewById(android.R.id.content).setBackgroundColor(on ? onColor : offColor);
    }
}
