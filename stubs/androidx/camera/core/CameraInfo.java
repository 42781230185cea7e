package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves. */
public interface CameraInfo
{
    int getSensorRotationDegrees();
}
