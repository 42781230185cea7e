package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves. */
public final class FocusMeteringResult
{
    private final boolean focusSuccessful;

    public FocusMeteringResult(boolean focusSuccessful)
    {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful()
    {
        return focusSuccessful;
    }
}
