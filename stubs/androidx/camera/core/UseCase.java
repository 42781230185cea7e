package androidx.camera.core;

/** Stand-in for CameraX, which no registry serves: bound is set while ProcessCameraProvider has it bound. */
public abstract class UseCase
{
    public boolean bound;
}
