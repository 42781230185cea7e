package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions, which no registry serves: answers from the permission state that the
 * system reports for the app. The system's permission prompt is not rebuilt.
 */
public final class XXPermissions
{
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context)
    {
        this.context = context;
    }

    public static XXPermissions with(Context context)
    {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission)
    {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback)
    {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions)
        {
            // Only reads the current state, where the library prompts the user for ungranted
            // permissions, and onDenied always gets false for never.
            boolean isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : denied).add(permission);
        }
        if (!granted.isEmpty())
        {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty())
        {
            callback.onDenied(denied, false);
        }
    }
}
