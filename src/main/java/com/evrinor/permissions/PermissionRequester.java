package com.evrinor.permissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.evrinor.commonutilities.async.HandlerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that requests runtime permissions and reports the user's answer to a callback.
 */
public abstract class PermissionRequester extends AppCompatActivity {

    private static final int REQUEST_CODE = 0x5EED;

    private PermissionRequestCallback pendingCallback;

    /**
     * Requests those of the given permissions that are not granted yet; from any thread. The
     * callback hears {@link PermissionRequestCallback#onRequestRedundant()} when all are granted.
     */
    public void requestPermissions(@NonNull final PermissionRequestCallback callback, @NonNull final List<String> permissions) {
        HandlerHelper.post(new Runnable() {
            @Override
            public void run() {
                final List<String> missing = new ArrayList<>();

                for (final String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(PermissionRequester.this, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }

                if (missing.isEmpty()) {
                    callback.onRequestRedundant();
                } else {
                    pendingCallback = callback;
                    ActivityCompat.requestPermissions(PermissionRequester.this, missing.toArray(new String[0]), REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final PermissionRequestCallback callback = pendingCallback;

        if ((requestCode == REQUEST_CODE) && (callback != null)) {
            pendingCallback = null;

            // An interrupted request comes back empty.
            if (permissions.length == 0) {
                callback.onRequestCancelled();
            } else {
                callback.onPermissionsResult(permissions, grantResults);
            }
        }
    }

    /** Hears the outcome of a permission request. */
    public interface PermissionRequestCallback {
        void onPermissionsResult(String[] permissions, int[] results);

        void onRequestRedundant();

        void onRequestCancelled();
    }
}
