package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves. */
public class ImageCaptureException extends Exception
{
    public ImageCaptureException(Throwable cause)
    {
        super(cause);
    }
}
