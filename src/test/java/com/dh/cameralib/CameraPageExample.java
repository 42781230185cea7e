package com.dh.cameralib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The uni-app page's part, on Robolectric: calls CameraModule.gotoCameraPage as the page's
 * JavaScript does and prints the page that opens. Started by the README's command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPageExample
{
    // Holds the runtime's SDK instance and hands its results on to the module.
    public static class PageActivity extends Activity
    {
        final CameraModule module = new CameraModule();

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            module.mUniSDKInstance = new UniSDKInstance(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run()
    {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        Fresco.initialize(page.getApplicationContext());
        JSONObject options = new JSONObject();
        options.put("title", System.getProperty("title", "拍摄身份证"));
        options.put("text", System.getProperty("text", "请将身份证放入框内"));
        options.put("image", System.getProperty("image", ""));
        page.module.gotoCameraPage(options, data -> System.out.println("callback: " + data));

        // Launched from the Intent that the module started, as the system does.
        Intent intent = shadowOf(page).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        System.out.println("opened " + opened.getClass().getSimpleName()
                + ": title=" + ((TextView) opened.findViewById(R.id.tv_title)).getText()
                + ", text=" + ((TextView) opened.findViewById(R.id.tv_desc)).getText());
    }
}
