package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves: no frames are rendered. */
public final class Preview extends UseCase
{
    public interface SurfaceProvider
    {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider)
    {
    }

    public static final class Builder
    {
        public Preview build()
        {
            return new Preview();
        }
    }
}
