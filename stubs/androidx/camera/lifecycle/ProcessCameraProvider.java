package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX, which no registry serves, with the device's back camera (sensor turned 90
 * degrees). A focus request succeeds when its point lies within the picture.
 */
public final class ProcessCameraProvider
{
    private final List<UseCase> bound = new ArrayList<>();
    private final CameraInfo cameraInfo = () -> 90;
    private final CameraControl cameraControl = action ->
    {
        MeteringPoint p = action.point;
        return Futures.immediateFuture(new FocusMeteringResult(p.x >= 0 && p.x <= 1 && p.y >= 0 && p.y <= 1));
    };
    private final Camera camera = new Camera()
    {
        @Override
        public CameraControl getCameraControl()
        {
            return cameraControl;
        }

        @Override
        public CameraInfo getCameraInfo()
        {
            return cameraInfo;
        }
    };

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context)
    {
        // Gives a new provider on each call; CameraX's is one per process.
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    /**
     * Ignores the owner and selector; CameraX ties the use cases to that lifecycle and to the
     * chosen camera.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases)
    {
        for (UseCase useCase : useCases)
        {
            useCase.bound = true;
            bound.add(useCase);
        }
        return camera;
    }

    public void unbindAll()
    {
        for (UseCase useCase : bound)
        {
            useCase.bound = false;
        }
        bound.clear();
    }
}
