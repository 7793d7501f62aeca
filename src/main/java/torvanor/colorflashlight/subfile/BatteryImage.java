/*
 * An ImageView that takes its attributes from layout XML and adds no behaviour of its own.
 */
package torvanor.colorflashlight.subfile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The main screen's battery-level picture. */
public class BatteryImage extends ImageView {
    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public BatteryImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
