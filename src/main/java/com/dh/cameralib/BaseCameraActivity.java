/*
 * Tracks how the phone is tilted, turns that into a capture rotation, and offers two bitmap
 * helpers for subclasses. While the activity is resumed, an accelerometer listener keeps angle up
 * to date. A subclass calls setCameraAngle after binding a camera and getCameraOrientation before
 * a capture. The helpers decode a bitmap from a content Uri and write a bitmap as a JPEG into
 * app-specific external storage, returning a Uri that can be shared.
 */
package com.dh.cameralib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseCameraActivity extends AppCompatActivity
{
    /**
     * Latest tilt from AngleUtil, updated on each accelerometer event while resumed; getFinalAngle
     * reads it.
     */
    protected int angle = 0;
    /**
     * Starts at 90 until setCameraAngle reads the bound camera's sensor rotation; within this
     * class it is only printed in the log line of getFinalAngle.
     */
    protected int cameraAngle = 90;
    private SensorManager sm = null;

    private final SensorEventListener sensorEventListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent)
        {
            // Only accelerometer events count; values[0] and values[1] are the x and y axes handed
            // to AngleUtil.
            if (Sensor.TYPE_ACCELEROMETER != sensorEvent.sensor.getType())
            {
                return;
            }
            float[] values = sensorEvent.values;
            angle = AngleUtil.getSensorAngle(values[0], values[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i)
        {

        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        // Sensor updates stop while paused and onResume registers them again, so angle only
        // changes between onResume and onPause.
        unregisterSensorManager(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerSensorManager(this);
    }

    public void registerSensorManager(Context context)
    {
        // The manager is fetched again here because unregisterSensorManager clears sm on every
        // pause.
        if (sm == null)
        {
            sm = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        }
        sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }


    public void unregisterSensorManager(Context context)
    {
        if (sm == null)
        {
            sm = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        }
        sm.unregisterListener(sensorEventListener);
        // Clearing sm makes the next register call look up the sensor service again.
        sm =null;
    }

    /**
     * 设置相机角度
     */
    protected void setCameraAngle(Camera camera)
    {
        try
        {
            // If the camera info cannot be read, cameraAngle keeps its previous value.
            cameraAngle = camera.getCameraInfo().getSensorRotationDegrees();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected int getFinalAngle()
    {
        // Turns the tilt into the opposite direction: angle 90 gives 270, 270 gives 90, 180 stays
        // 180, and 0 gives 360, which the next line folds to 0.
        int finalAngle = Math.abs(360 - angle);
        if (finalAngle == 360) finalAngle = 0;

        Log.d("takePic", "angle = " + angle + " - cameraAngle = " + cameraAngle + " - finalAngle = " + finalAngle);
        return finalAngle;

    }

    /**
     * 根据当前手机的角度决定图片方向
     */
    protected int getCameraOrientation()
    {
        int orientation;
        // Any result other than exactly 0, 90, 180 or 270 falls to the default branch and gives
        // ROTATION_0.
        switch (getFinalAngle())
        {
            case 0:
                orientation = Surface.ROTATION_0;
                break;
            case 90:
                orientation = Surface.ROTATION_90;
                break;
            case 180:
                orientation = Surface.ROTATION_180;
                break;
            case 270:
                orientation = Surface.ROTATION_270;
                break;
            default:
                orientation = Surface.ROTATION_0;
        }

        return orientation;
    }

    /**
     * 通过Uri获得Bitmap
     */
    public Bitmap getBitmapFromUri(Uri uri,Context context) throws IOException
    {
        // Opens the content read-only and closes the descriptor after decoding; BitmapFactory
        // returns null when the data is not an image it can decode.
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * 将拍摄照片压缩到私有空间
     */
    public Uri saveBitmapToPrivateStorage(Context context, Bitmap bitmap) throws IOException
    {
        // 获取私有存储空间位置
        File privateDir = getExternalFilesDir(null);
        // Missing storage or a folder that cannot be created gives a null Uri instead of an
        // exception.
        if (privateDir == null)
        {
            return null;
        }

        // 确保目录存在
        if (!privateDir.exists())
        {
            if (!privateDir.mkdirs())
            {
                return null;
            }
        }
        // The name is the current time in milliseconds followed by "1.jpg", so 1234 ms gives
        // "12341.jpg".
        String fileName = System.currentTimeMillis() + "1.jpg";
        File imageFile = new File(privateDir.getAbsolutePath(), fileName);

        try (FileOutputStream fos = new FileOutputStream(imageFile))
        {
            // Quality 100 keeps full JPEG quality, and the stream is closed before the Uri is
            // built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        Uri outUri;
        // From Android N a file Uri cannot be handed to other apps, so FileProvider builds a
        // content Uri; its authority must match a provider declared for the app. Older versions
        // get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            outUri = FileProvider.getUriForFile(context, "com.dh.back.provider", imageFile);
        } else
        {
            outUri = Uri.fromFile(imageFile);
        }
        return outUri;
    }
}
