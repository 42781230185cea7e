package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves: x and y are normalised to 0..1. */
public class MeteringPoint
{
    public final float x, y;

    MeteringPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
