package torvanor.colorflashlight.Activity;

/** A steady strobe of the torch. */
public class StrobFlashlight extends TorchActivity {
    public StrobFlashlight() {
        super(STROBE);
    }
}
