package torvanor.colorflashlight.Activity;

/** Blinks the torch in SOS Morse. */
public class SOSFlashlight extends TorchActivity {
    public SOSFlashlight() {
        super(SOS);
    }
}
