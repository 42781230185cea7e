/*
 * Robolectric tests of the camera flow: a PageActivity hosts CameraModule, gotoCameraPage opens
 * TakePhotoActivity for a result, and the tests drive that page through the stubbed CameraX,
 * permission and sensor services before handing its result back to the module. Each test starts
 * from a fresh page built in setUp. open and photoPage record the started request in started,
 * which answer needs in order to return the result. Idling the main looper runs posted work such
 * as focus results and hide timers, and native graphics mode lets real JPEG files be written and
 * decoded.
 */
package com.dh.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;

import com.alibaba.fastjson.JSONObject;
import com.dh.cameralib.CameraPageExample.PageActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPageTest
{
    /**
     * Collects every object the module passes to the JavaScript callback, so tests can count the
     * answers.
     */
    private final List<Object> received = new ArrayList<>();
    private PageActivity page;
    private IntentForResult started;
    private SensorManager sensors;

    @Before
    public void setUp()
    {
        page = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Fresco must be initialised before the camera page inflates its SimpleDraweeView mask.
        Fresco.initialize(page);
        // Granted by default so the stubbed permission request succeeds and the camera binds;
        // deniedCameraClosesThePage revokes it before building the page.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sensors = page.getSystemService(SensorManager.class);
        // Without this sensor, getDefaultSensor in tilt would find no accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Takes alternating keys and values, so an odd count throws on the missing value; with no
     * arguments the options are empty. Returns null when the module started nothing.
     */
    private IntentForResult open(String... keysAndValues)
    {
        JSONObject options = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            options.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        page.module.gotoCameraPage(options, received::add);
        return started = shadowOf(page).getNextStartedActivityForResult();
    }

    private ActivityController<TakePhotoActivity> photoPage()
    {
        open("title", "身份证", "text", "对准框", "image", "file:///mask.png");
        // setup takes the page through create, start and resume, so sensor listeners are
        // registered and the camera is bound before the test acts.
        return Robolectric.buildActivity(TakePhotoActivity.class, started.intent).setup();
    }

    private static void click(Activity activity, int... ids)
    {
        for (int id : ids)
        {
            activity.findViewById(id).performClick();
            // Runs posted work after each click, so a later click sees the state the earlier one
            // left, e.g. confirm after the shutter.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertShown(Activity activity, int visibility, int... ids)
    {
        for (int id : ids)
        {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    private static boolean cameraBound(TakePhotoActivity photo)
    {
        // Reads the private capture use case and its bound flag, which the stubbed provider sets
        // on binding and clears on unbindAll.
        return ReflectionHelpers.<ImageCapture>getField(photo, "imageCapture").bound;
    }

    private static int focusPicture(FocusImageView focus)
    {
        // The resource id the current drawable was created from, compared against the focus
        // pictures' ids.
        return shadowOf(focus.getDrawable()).getCreatedFromResId();
    }

    private void tilt(float x, float y)
    {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Only listeners registered at this moment receive the reading; z is always 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0}).build());
    }

    private static void tap(Activity activity, float x, float y)
    {
        // A single ACTION_DOWN in preview coordinates, with no matching ACTION_UP.
        activity.findViewById(R.id.preview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    // Hands the finished camera page's result to the uni-app page, as the system does.
    private void answer(Activity photo)
    {
        // The page must have called finish before its result is handed on, as with a real closing
        // activity.
        assertTrue(photo.isFinishing());
        shadowOf(page).receiveResult(started.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    @Test
    public void gotoCameraPageOpensThePageForResultWithTheOptions()
    {
        Intent intent = photoPage().getIntent();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The module's request code, which onActivityResult later matches.
        assertEquals(1000, started.requestCode);
        assertEquals("身份证", intent.getStringExtra("title"));
        assertEquals("对准框", intent.getStringExtra("text"));
        assertEquals("file:///mask.png", intent.getStringExtra("image"));
    }

    @Test
    public void absentOptionsLeaveTheirExtrasUnset()
    {
        Intent intent = open("title", "身份证").intent;
        assertFalse(intent.hasExtra("text"));
        assertFalse(intent.hasExtra("image"));
    }

    @Test
    public void aContextThatIsNotAnActivityOpensNothing()
    {
        // An application context instead of an activity: the module must start nothing, neither
        // from the page nor from the application.
        page.module.mUniSDKInstance = new UniSDKInstance(page.getApplicationContext());
        assertNull(open());
        assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pageShowsTheOptionsAndBindsTheCamera()
    {
        TakePhotoActivity photo = photoPage().get();
        assertEquals("身份证", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("对准框", ((TextView) photo.findViewById(R.id.tv_desc)).getText().toString());
        SimpleDraweeView mask = photo.findViewById(R.id.iv_mask);
        // Compares the mask's request by its URI rather than the controller object.
        assertTrue(mask.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri("file:///mask.png").build()));
        assertTrue(cameraBound(photo));
    }

    @Test
    public void deniedCameraClosesThePage()
    {
        // Revoked before the page is built, so its permission request goes to onDenied.
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        TakePhotoActivity photo = photoPage().get();
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
        assertFalse(cameraBound(photo));
    }

    @Test
    public void tapShowsTheFocusAtThePointThenItsResult()
    {
        TakePhotoActivity photo = photoPage().get();
        FocusImageView focus = photo.findViewById(R.id.focus_view);
        tap(photo, 50, 60);
        assertEquals(View.VISIBLE, focus.getVisibility());
        // The marker's centre is checked with 0.5 pixel tolerance, since the position comes from a
        // float halving of the width.
        assertEquals(50, focus.getX() + focus.getWidth() / 2f, 0.5);
        assertEquals(R.drawable.focus_focusing, focusPicture(focus));
        // The first idle delivers the focus result; the second waits the one-second hide delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.focus_focused, focusPicture(focus));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, focus.getVisibility());
    }

    @Test
    public void focusOutsideThePictureFailsAndAFocusWithoutResultHides()
    {
        TakePhotoActivity photo = photoPage().get();
        FocusImageView focus = photo.findViewById(R.id.focus_view);
        // Ten pixels right of the preview lies outside the picture, so the stubbed camera control
        // reports the focus as failed.
        tap(photo, photo.findViewById(R.id.preview).getWidth() + 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.focus_focus_failed, focusPicture(focus));
        // A focus with no result afterwards must still hide after the three-second timeout.
        focus.startFocus(new Point(5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, focus.getVisibility());
    }

    @Test
    public void noFocusWhileACaptureIsShown()
    {
        TakePhotoActivity photo = photoPage().get();
        click(photo, R.id.btn_take_photo);
        // A tap after the shutter, while the capture is shown, must not bring the marker back.
        tap(photo, 50, 60);
        assertShown(photo, View.INVISIBLE, R.id.focus_view);
    }

    @Test
    public void shutterSavesAJpegTurnedByTheTiltAndShowsIt()
    {
        TakePhotoActivity photo = photoPage().get();
        // Gravity along +x, which eachTiltGivesItsCaptureRotationWhileResumed maps to ROTATION_90;
        // the stub then writes a 640x480 frame, hence width greater than height.
        tilt(9.8f, 0);
        click(photo, R.id.btn_take_photo);
        File[] saved = photo.getExternalFilesDir(null).listFiles();
        // Exactly one file: the shutter saves one capture and nothing else writes there.
        assertEquals(1, saved.length);
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertTrue(jpeg.outWidth > jpeg.outHeight);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertShown(photo, View.VISIBLE, R.id.iv_capture, R.id.btn_re_capture, R.id.btn_confirm);
        assertShown(photo, View.GONE, R.id.btn_take_photo);
    }

    @Test
    public void retakeBindsTheCameraAgainAndHidesTheCapture()
    {
        TakePhotoActivity photo = photoPage().get();
        click(photo, R.id.btn_take_photo);
        // Taking a photo unbinds the camera; retaking must bind it again.
        assertFalse(cameraBound(photo));
        click(photo, R.id.btn_re_capture);
        assertTrue(cameraBound(photo));
        assertShown(photo, View.GONE, R.id.iv_capture, R.id.btn_re_capture, R.id.btn_confirm);
        assertShown(photo, View.VISIBLE, R.id.btn_take_photo);
    }

    @Test
    public void confirmedPhotoReachesTheCallback()
    {
        TakePhotoActivity photo = photoPage().get();
        click(photo, R.id.btn_take_photo, R.id.btn_confirm);
        answer(photo);
        assertEquals(1, received.size());
        // The callback gets a JSONObject whose url points at the single saved file; only the paths
        // are compared, since the URI forms may differ.
        String url = ((JSONObject) received.get(0)).getString("url");
        assertEquals(photo.getExternalFilesDir(null).listFiles()[0].toURI().getPath(), Uri.parse(url).getPath());
    }

    @Test
    public void backClosesThePageWithoutAnswer()
    {
        TakePhotoActivity photo = photoPage().get();
        click(photo, R.id.btn_back);
        answer(photo);
        // Back finishes the page, but the module passes nothing on to the callback.
        assertTrue(received.isEmpty());
    }

    @Test
    public void confirmBeforeAnyPhotoDoesNothing()
    {
        TakePhotoActivity photo = photoPage().get();
        click(photo, R.id.btn_confirm);
        // Confirm with no photo taken leaves the page open.
        assertFalse(photo.isFinishing());
    }

    @Test
    public void onlyThisRequestsResultsWithRespondReachTheCallback()
    {
        // open registers the callback first, so only the module's filtering can keep it empty.
        open();
        // Wrong request code, then the right code with null data, then the right code with no
        // respond extra: none may reach the callback.
        page.module.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("respond", "file:///a.jpg"));
        page.module.onActivityResult(1000, Activity.RESULT_OK, null);
        page.module.onActivityResult(1000, Activity.RESULT_OK, new Intent());
        assertTrue(received.isEmpty());
    }

    @Test
    public void eachTiltGivesItsCaptureRotationWhileResumed()
    {
        ActivityController<TakePhotoActivity> controller = photoPage();
        // Each row is gravity mostly along one axis (+x, -y, -x, +y) with a smaller opposite
        // reading on the other, checking that the larger axis decides the rotation.
        float[][] tilts = {{9.8f, -0.5f}, {-0.5f, -9.8f}, {-9.8f, 0.5f}, {0.5f, 9.8f}};
        int[] rotations = {Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270, Surface.ROTATION_0};
        for (int i = 0; i < tilts.length; i++)
        {
            tilt(tilts[i][0], tilts[i][1]);
            assertEquals(rotations[i], controller.get().getCameraOrientation());
        }
        // Pausing must unregister the page's accelerometer listener.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void bindingTakesTheCameraSensorAngle()
    {
        TakePhotoActivity photo = photoPage().get();
        // Cleared to 0 so that the value read back can only come from rebinding, where the stubbed
        // camera reports a sensor turned 90 degrees.
        photo.cameraAngle = 0;
        click(photo, R.id.btn_re_capture);
        assertEquals(90, photo.cameraAngle);
    }

    @Test
    public void bitmapIsSavedPrivatelyBehindTheFileProviderAndReadBack() throws Exception
    {
        TakePhotoActivity photo = photoPage().get();
        // A 30x20 bitmap, so reading it back can be checked by its height of 20.
        Uri uri = photo.saveBitmapToPrivateStorage(photo, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        // The URI comes from the app's FileProvider authority rather than a plain file URI.
        assertEquals("com.dh.back.provider", uri.getAuthority());
        assertEquals(1, photo.getExternalFilesDir(null).listFiles().length);
        assertEquals(20, photo.getBitmapFromUri(uri, photo).getHeight());
        Uri missing = Uri.fromFile(new File(photo.getCacheDir(), "none.jpg"));
        // A file URI to a file that does not exist must throw rather than return null.
        assertThrows(FileNotFoundException.class, () -> photo.getBitmapFromUri(missing, photo));
    }
}
