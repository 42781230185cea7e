package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/** Stand-in for CameraX, which no registry serves. */
public interface CameraControl
{
    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
}
