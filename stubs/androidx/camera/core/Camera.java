package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves. */
public interface Camera
{
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
