/*
 * Turns a tap's pixel coordinates into a metering point by dividing them by the surface's width
 * and height.
 */
package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves. */
public class SurfaceOrientedMeteringPointFactory
{
    private final float width, height;

    public SurfaceOrientedMeteringPointFactory(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public MeteringPoint createPoint(float x, float y)
    {
        return new MeteringPoint(x / width, y / height);
    }
}
