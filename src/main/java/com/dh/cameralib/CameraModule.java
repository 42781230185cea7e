/*
 * Gives uni-app JavaScript a method that opens TakePhotoActivity, passing the optional title, text
 * and image options as extras, and later returns the confirmed photo's Uri string. The JS callback
 * waits in a field between the launch and onActivityResult. A second call therefore replaces the
 * first callback.
 */
package com.dh.cameralib;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CameraModule extends UniModule
{

    public static int REQUEST_CODE = 1000;
    private UniJSCallback photoCallBack;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results for REQUEST_CODE that carry a "respond" extra reach the callback, as {url:
        // ...}. The result code is not read, and every other result goes to the superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond") && photoCallBack != null)
        {
            JSONObject json = new JSONObject();
            json.put("url", data.getStringExtra("respond"));
            photoCallBack.invoke(json);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoCameraPage(JSONObject options, UniJSCallback photoCallBack)
    {
        // 回调函数保存，用于下次调用的时候可以回调到前端
        this.photoCallBack = photoCallBack;

        // Without an Activity context nothing is launched, so the stored callback never fires.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity)
        {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Intent intent = new Intent(mUniSDKInstance.getContext(), TakePhotoActivity.class);
            if (options.containsKey("title"))
                intent.putExtra("title", options.getString("title"));
            if (options.containsKey("text"))
                intent.putExtra("text", options.getString("text"));
            if (options.containsKey("image"))
                intent.putExtra("image", options.getString("image"));

            // 用于回调接收
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
