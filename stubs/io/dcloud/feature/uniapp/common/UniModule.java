package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Stand-in for the uni-app runtime, which no registry serves: the runtime sets mUniSDKInstance and
 * hands the page's activity results on to onActivityResult.
 */
public class UniModule
{
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
