/*
 * Checks, under Robolectric, that IBleCheck's default methods move through their stages in order.
 * With nothing granted and Bluetooth off, checkPrerequisiteAndCompletion returns 1 and requests
 * the scan and connect permissions. The grant callback runs the check again, which starts the
 * Bluetooth enable request. When that request returns with Bluetooth on,
 * checkPrerequisiteCompletioned is called. CheckActivity appends each callback to steps, so one
 * assertion covers the order.
 */
package com.vellenia.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;

import com.hjq.permissions.OnPermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IBleCheckTest {

    /**
     * Smallest host the interface needs: itself as the Activity, a permission callback and a
     * completion hook, each recording into steps.
     */
    public static class CheckActivity extends ComponentActivity implements IBleCheck {
        final List<String> steps = new ArrayList<>();

        @Override
        public Activity getActivity() {
            return this;
        }

        @Override
        public OnPermissionCallback getOnPermissionCallback() {
            // The callback runs the check again, so the recorded string holds both the all-granted
            // flag and the check's new return value.
            return (permissions, all) -> steps.add("granted " + all + " -> " + checkPrerequisiteAndCompletion(this));
        }

        @Override
        public void checkPrerequisiteCompletioned() {
            steps.add("completed");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The interface default is reached only through this explicit call, because the
            // class's own override hides it. That default handles the enable-Bluetooth result that
            // leads to completion.
            IBleCheck.super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void permissionsThenBluetoothThenCompletion() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off so the check has a second stage after permissions.
        shadowOf(adapter).setEnabled(false);
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class).setup().get();

        assertEquals(1, activity.checkPrerequisiteAndCompletion(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                List.of(request.requestedPermissions));

        // Granting in the shadow application makes later permission checks see the grant; the
        // result array alone would not change them.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // The adapter is turned on before the result is delivered, so the check run on return
        // finds Bluetooth ready.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);

        // One grant step that stopped at stage 2, then exactly one completion.
        assertEquals(List.of("granted true -> 2", "completed"), activity.steps);
        assertEquals(true, activity.isGranted());
    }
}
