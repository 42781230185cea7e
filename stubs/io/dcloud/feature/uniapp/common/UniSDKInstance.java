package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** Stand-in for the uni-app runtime, which no registry serves: the page, with its Context. */
public class UniSDKInstance
{
    private final Context context;

    public UniSDKInstance(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }
}
