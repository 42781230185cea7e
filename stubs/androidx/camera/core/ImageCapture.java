package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/** Stand-in for CameraX, which no registry serves: a bound capture saves a plain grey JPEG frame. */
public final class ImageCapture extends UseCase
{
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    private int targetRotation = Surface.ROTATION_0;

    public void setTargetRotation(int rotation)
    {
        targetRotation = rotation;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback)
    {
        try
        {
            if (!bound)
            {
                throw new IOException("ImageCapture is not bound to a camera");
            }
            // The sensor's 640x480 frame turned upright: portrait at ROTATION_0 and ROTATION_180.
            boolean portrait = targetRotation % 2 == 0;
            // Writes a plain grey frame whose shape follows the target rotation; CameraX saves the
            // camera's image instead.
            Bitmap frame = Bitmap.createBitmap(portrait ? 480 : 640, portrait ? 640 : 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(options.file))
            {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            OutputFileResults results = new OutputFileResults(Uri.fromFile(options.file));
            executor.execute(() -> callback.onImageSaved(results));
        }
        catch (IOException e)
        {
            executor.execute(() -> callback.onError(new ImageCaptureException(e)));
        }
    }

    public static final class Builder
    {
        /**
         * Ignores the mode, which CameraX uses to choose between latency and quality.
         */
        public Builder setCaptureMode(int captureMode)
        {
            return this;
        }

        public ImageCapture build()
        {
            return new ImageCapture();
        }
    }

    public static final class OutputFileOptions
    {
        private final File file;

        private OutputFileOptions(File file)
        {
            this.file = file;
        }

        public static final class Builder
        {
            private final File file;

            public Builder(File file)
            {
                this.file = file;
            }

            public OutputFileOptions build()
            {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults
    {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri)
        {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri()
        {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback
    {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
