package com.vellenia.blelibrary;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.vellenia.blelibrary.utils.LocationGPSUtils;

/**
 * Prerequisites of scanning and connecting, for the activity that implements it: the runtime
 * permissions, Bluetooth on and, below Android 12, location on. Each check starts the first missing
 * step; its result comes back (permission callback, onActivityResult) and the caller checks again.
 */
public interface IBleCheck {
    int REQUEST_ENABLE_BT = 0x4B01;
    int REQUEST_LOCATION_SETTINGS = 0x4B02;

    Activity getActivity();

    OnPermissionCallback getOnPermissionCallback();

    /** Called when every prerequisite is met. */
    void checkPrerequisiteCompletioned();

    /** Whether the runtime permissions for scanning and connecting are held. */
    default boolean isGranted() {
        return XXPermissions.isGranted(getActivity(), blePermissions());
    }

    /**
     * @return 0 after calling checkPrerequisiteCompletioned(); otherwise the step started: 1 the
     * permission request (answered through getOnPermissionCallback()), 2 the request to turn
     * Bluetooth on, 3 the location settings
     */
    default int checkPrerequisiteAndCompletion(Activity activity) {
        if (!XXPermissions.isGranted(activity, blePermissions())) {
            XXPermissions.with(activity)
                    .permission(blePermissions())
                    .request(getOnPermissionCallback());
            return 1;
        }
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return 2;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !LocationGPSUtils.isGpsEnable(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            return 3;
        }
        checkPrerequisiteCompletioned();
        return 0;
    }

    /**
     * Checks again when Bluetooth was turned on or location enabled; a refusal ends the check.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                checkPrerequisiteAndCompletion(getActivity());
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // The settings screen gives no result code, so the switch itself is read.
            if (LocationGPSUtils.isGpsEnable(getActivity())) {
                checkPrerequisiteAndCompletion(getActivity());
            }
        }
    }

    /** Android 12 and later: scan and connect; before: fine location. */
    static String[] blePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
