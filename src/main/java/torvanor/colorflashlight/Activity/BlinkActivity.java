package torvanor.colorflashlight.Activity;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The on/off timing that the light screens share: while the screen is shown, the light is on for
 * the pattern's first duration (ms), off for the second, and so on, over and over. Leaving the
 * screen stops the timing and turns the light off.
 */
public abstract class BlinkActivity extends AppCompatActivity implements Runnable {
    /** S, O, S in Morse: dots of 200 ms, dashes of 600 ms, 600 ms between letters, 1400 ms after. */
    static final long[] SOS = {200, 200, 200, 200, 200, 600, 600, 200, 600, 200, 600, 600,
            200, 200, 200, 200, 200, 1400};
    static final long[] STROBE = {100, 100};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long[] pattern;
    private int step;

    protected BlinkActivity(long[] pattern) {
        this.pattern = pattern;
    }

    protected abstract void light(boolean on);

    @Override
    protected void onResume() {
        super.onResume();
        step = 0;
        handler.post(this);
    }

    @Override
    public void run() {
        light(step % 2 == 0);
        handler.postDelayed(this, pattern[step]);
        step = (step + 1) % pattern.length;
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this);
        light(false);
    }
}
