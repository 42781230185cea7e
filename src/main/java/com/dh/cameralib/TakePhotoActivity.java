/*
 * Runs the capture screen. After the camera permission is granted, it binds a CameraX preview and
 * a still-capture use case to the back camera. A shutter press writes a JPEG to app-specific
 * storage, unbinds the camera, and shows the photo with retake and confirm buttons. Retake binds
 * the camera again. Confirm returns the saved Uri as the "respond" extra that CameraModule reads.
 * Taps on the live preview start an autofocus at the tapped point. The capture rotation comes from
 * the base class's tilt tracking.
 */
package com.dh.cameralib;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.util.concurrent.ListenableFuture;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 拍照页面
 */
public class TakePhotoActivity extends BaseCameraActivity implements View.OnClickListener
{

    private SimpleDraweeView ivMask;
    private PreviewView preview;
    private TextView tvTitle, tvDesc;
    private View btnBack, btnTakePhoto, btnReCapture, btnConfirm;
    private ImageView ivCapture;
    private FocusImageView focusView;
    /**
     * Null until the provider future completes, and while it is null startPreview and stopPreview
     * do nothing.
     */
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    /**
     * Null until the first bind, which keeps tap-to-focus off until the camera is ready.
     */
    private CameraControl cameraControl;
    private MediaActionSound sound;
    /**
     * Result of the last successful capture; confirm returns a photo only when this holds a saved
     * Uri.
     */
    private ImageCapture.OutputFileResults imgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置布局格式
        setContentView(R.layout.activity_take_photo);
        // 设置状态栏颜色
        initStatusBar();
        // 初始化View
        initView();
        // 加载相机快门音
        sound = new MediaActionSound();
        // Loading the shutter sound here lets play() in onImageSaved start without a loading
        // delay.
        sound.load(MediaActionSound.SHUTTER_CLICK);

        // 创建相机配置
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY) // 优化速度
                .build();

        // 申请相机权限，全部授予后启动相机
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback()
                {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all)
                    {
                        // Only CAMERA is requested, so all is true once it is granted;
                        // imageCapture already exists by then because onCreate builds it before
                        // the request.
                        if (all)
                        {
                            startCamera();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never)
                    {
                        // Finishing without setResult gives no "respond" extra, so CameraModule's
                        // callback is not invoked.
                        Toast.makeText(TakePhotoActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void initStatusBar()
    {
        getWindow().setStatusBarColor(Color.WHITE);
        // The light-status-bar flag darkens the icons so they stay visible on the white bar; it
        // exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initView()
    {
        // 获取绑定控件
        ivMask = findViewById(R.id.iv_mask);
        preview = findViewById(R.id.preview);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        btnBack = findViewById(R.id.btn_back);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        btnReCapture = findViewById(R.id.btn_re_capture);
        btnConfirm = findViewById(R.id.btn_confirm);
        ivCapture = findViewById(R.id.iv_capture);
        focusView = findViewById(R.id.focus_view);
        //初始化数据
        String title = getIntent().getStringExtra("title");
        String text = getIntent().getStringExtra("text");
        String imgUrl = getIntent().getStringExtra("image");

        // The image extra is set as the overlay's URI string; title and text fill the two text
        // views below.
        ivMask.setImageURI(imgUrl); //设置浮层图片
        preview.setOnTouchListener((v, event) ->
        {
            // Taps focus only after a camera is bound and while the captured photo is hidden, that
            // is during live preview; returning true consumes the down event.
            if (event.getAction() == MotionEvent.ACTION_DOWN && cameraControl != null && ivCapture.getVisibility() == View.GONE)
            {
                cameraFocus(event);  // 点击时手动对焦
                return true;
            }
            return false;
        });

        tvTitle.setText(title);
        tvDesc.setText(text);
        btnBack.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        btnReCapture.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private float dpToPx(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void cameraFocus(MotionEvent motionEvent)
    {
        Log.e("CameraFocus", "focus");
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // The factory maps tap coordinates against the view's pixel size, so a tap at (540, 960)
        // on a 1080x1920 preview is the point at its centre.
        MeteringPoint meteringPoint = new SurfaceOrientedMeteringPointFactory(preview.getWidth(), preview.getHeight()).createPoint(x, y);
        // FLAG_AF requests autofocus only, and CameraX cancels the focus by itself 2000 ms later.
        FocusMeteringAction focusMeteringAction
                = new FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(2000, TimeUnit.MILLISECONDS).build();
        // The indicator starts at the tap position before the outcome is known; the listener below
        // switches it to success or failure.
        focusView.startFocus(new Point((int) x, (int) y));
        ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(focusMeteringAction);
        // The listener runs on the main executor after the future completes, so get() does not
        // block and focusView is updated on the UI thread.
        future.addListener(() ->
        {
            try
            {
                FocusMeteringResult result = future.get();
                if (result.isFocusSuccessful())
                {
                    focusView.onFocusSuccess();
                }
                else
                {
                    focusView.onFocusFailed();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e("CameraFocus", e.getMessage());
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void startCamera()
    {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        // The provider is obtained asynchronously, and this listener runs on the main thread once
        // it is ready.
        cameraProviderFuture.addListener(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    cameraProvider = cameraProviderFuture.get();
                    // Unbinding first clears any use cases already bound before the preview and
                    // capture are bound again.
                    stopPreview();//停止相机
                    startPreview();
                }
                catch (ExecutionException | InterruptedException e)
                {
                    // Without a camera the page cannot take a photo, so it closes as on a denial.
                    e.printStackTrace();
                    Toast.makeText(TakePhotoActivity.this, "打开相机失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 开启预览
     */
    private void startPreview()
    {
        // Binding to this activity's lifecycle makes CameraX open and close the camera with it.
        // The same imageCapture is bound each time, so the capture settings survive retakes.
        if (cameraProvider == null) return;
        //创建预览用例
        Preview preview = new Preview.Builder().build();
        //设置预览源
        preview.setSurfaceProvider(this.preview.getSurfaceProvider());
        //将预览和拍照绑定到当前生命周期
        Camera camera = cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA,
                preview, imageCapture);
        //控制画面通过这个类即可
        cameraControl = camera.getCameraControl();
        // Stores the bound camera's sensor rotation in the base class after each bind.
        setCameraAngle(camera);
    }

    /**
     * 暂停预览
     */
    private void stopPreview()
    {
        if (cameraProvider == null) return;
        // After a capture, unbinding stops the live feed so the still photo stays on screen.
        // Before each bind it removes the previous binding.
        cameraProvider.unbindAll();
    }

    /**
     * 拍照
     */
    private void takePic()
    {
        // Same storage checks as the base class, with a toast when there is no storage to save to.
        if (imageCapture == null) return;
        //要保存的位置
        File privateDir = getExternalFilesDir(null);
        if (privateDir == null)
        {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断路径是否存在
        if (!privateDir.exists())
        {
            if (!privateDir.mkdirs())
            {
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 设置拍照的角度
        imageCapture.setTargetRotation(getCameraOrientation());
        //配置拍到的照片的保存位置
        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions
                .Builder(new File(privateDir.getAbsolutePath(), System.currentTimeMillis() + ".jpg"))
                .build();

        // The rotation set above follows how the phone is held, and the file is named by the
        // current time in ms plus ".jpg". Callbacks arrive on the main thread, so views are
        // changed directly.
        imageCapture.takePicture(options, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback()
                {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults)
                    {
                        // Kept for the confirm button; the camera is unbound and the saved image
                        // is shown in the preview's place.
                        imgFile = outputFileResults;
                        sound.play(MediaActionSound.SHUTTER_CLICK);
                        stopPreview();
                        showCapture();
                        ivCapture.setImageURI(outputFileResults.getSavedUri());
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception)
                    {
                        exception.printStackTrace();
                        // On failure the preview stays bound and the shutter button visible, so
                        // the user can try again.
                        Toast.makeText(TakePhotoActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        // Releases the sound resources loaded in onCreate.
        sound.release();
        super.onDestroy();
    }

    /**
     * 显示截图
     */
    private void showCapture()
    {
        // Showing ivCapture also turns off tap-to-focus, because the touch listener checks its
        // visibility.
        ivCapture.setVisibility(View.VISIBLE);
        btnTakePhoto.setVisibility(View.GONE);
        btnReCapture.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏截图
     */
    private void hideCapture()
    {
        // Exact reverse of showCapture, which lets taps focus again.
        ivCapture.setVisibility(View.GONE);
        btnTakePhoto.setVisibility(View.VISIBLE);
        btnReCapture.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_back)
        {
            finish();
        }
        else if (v.getId() == R.id.btn_take_photo)
        {
            takePic();
        }
        else if (v.getId() == R.id.btn_re_capture)
        {
            // Binding again before hiding the photo restarts live preview; imgFile keeps the
            // previous capture until a new one is saved.
            startPreview();
            hideCapture();
        }
        else if (v.getId() == R.id.btn_confirm)
        {
            //确认图片
            if (imgFile != null && imgFile.getSavedUri() != null)
            {
                // The saved Uri string goes back as the "respond" extra, which CameraModule passes
                // to JavaScript as url; without a saved capture, confirm does nothing.
                Intent data = new Intent();
                data.putExtra("respond", imgFile.getSavedUri().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
