package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves. */
public final class CameraSelector
{
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
