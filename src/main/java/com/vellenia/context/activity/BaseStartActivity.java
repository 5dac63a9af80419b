/*
 * Base activity that runs a fixed start-up chain before handing control to the subclass. Each
 * setContentView overload calls showPy, which may show a dialog for a "CN" locale. It then calls
 * openBluetooth, which on releases below Android 12 first makes the user turn on GPS. Next it
 * requests runtime permissions and asks for Bluetooth to be enabled, and finally calls goInLogic.
 * onActivityResult re-enters openBluetooth after the settings screen or the enable-Bluetooth
 * prompt returns. Subclasses steer the chain through needShowPy and openBleThis, so those must be
 * set before setContentView is called.
 */
package com.vellenia.context.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.vellenia.net.R;
import com.vellenia.util.dialog.DialogPyUtil;

import java.util.List;

@Deprecated
public abstract class BaseStartActivity extends AppCompatActivity {
    /**
     * Read in showPy. When false, the dialog is skipped and openBluetooth runs at once.
     */
    protected boolean needShowPy = true;
    /**
     * When false, openBluetooth calls goInLogic directly, with no GPS check, permission request or
     * Bluetooth prompt.
     */
    protected boolean openBleThis = false;

    protected String[] permissions;

    /**
     * Rebuilt on every requestPermissions call. From Android 12 (API S) it asks for the three
     * Bluetooth runtime permissions. Below that it asks for advertise plus fine location.
     */
    protected void initPermissions() {
        if (openBleThis) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
            } else {
                permissions = new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION};
            }
        } else {
            permissions = new String[]{};
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // All three overloads start the chain, so calling setContentView a second time runs it
        // again.
        showPy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        showPy();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        showPy();
    }

    @Override
    protected  void onResume() {
        super.onResume();

    }

    protected void showPy() {
        if (!needShowPy) {
            openBluetooth();
            return;
        }
        Configuration configuration = this.getResources().getConfiguration();
        // Uses the country of the first configured locale. The dialog appears only when that code
        // contains "CN". Confirming continues with openBluetooth, and cancelling finishes the
        // activity.
        String country = configuration.getLocales().get(0).getCountry();
        if (country.contains("CN")){
            DialogPyUtil.showPy(this, new DialogPyUtil.IPyCallback() {
                @Override
                public void sure() {
                    openBluetooth();
                }

                @Override
                public void cancel() {
                    finish();
                }
            },null);
        }else {
            openBluetooth();
        }
    }

    protected void openBluetooth() {
        if (!openBleThis) {
            goInLogic();
            return;
        }
        try {
            // Below Android 12, a disabled GPS provider sends the user to location settings and
            // stops here. The chain resumes in onActivityResult with REQUEST_LOCATION_SETTINGS.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (!isGpsEnable()) {
                    setLocationService();
                    return;
                }
            }
            requestPermissions();
        } catch (Exception e) {
            // Any exception thrown by the GPS check or the permission request is passed to the
            // subclass instead of propagating.
            reqPermissionsErr(e);
        }
    }

    private final static int REQUEST_ENABLE_BT = 1;
    private final static int REQUEST_LOCATION_SETTINGS = 2;
    /**
     * Checks only the GPS provider, so a device with just network location switched on still
     * counts as disabled here.
     */
    private boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }
    private void setLocationService() {
        Toast.makeText(this, getString(R.string.ble_need_gps), Toast.LENGTH_SHORT).show();
        // The no-argument Handler posts to the current thread's looper. The settings screen opens
        // 500 ms later, after the toast has appeared.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            }
        }, 500);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the enable-Bluetooth prompt returns OK, openBluetooth runs again. It re-requests
        // the already granted permissions, now finds the adapter enabled, and calls goInLogic. A
        // cancel finishes the activity, and any other result code does nothing.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                openBluetooth();
                return;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                return;
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Whatever the settings screen returns, the whole check repeats, so GPS still being
            // off reopens settings.
            openBluetooth();
            return;
        }
    }
    // 请求权限
    private void requestPermissions() {
        initPermissions();
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // When only some permissions were granted, the chain stops here without
                        // calling goInLogic or any subclass hook.
                        if (!all) {
                            return;
                        }
                        BluetoothAdapter bluetoothAdapter =
                        BluetoothAdapter.getDefaultAdapter();
                        // 检查蓝牙是否已启用
                        if (!bluetoothAdapter.isEnabled()) {
                            // 启用蓝牙
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // The answer arrives in onActivityResult under REQUEST_ENABLE_BT.
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        } else {
                            goInLogic();
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        onPermissionDenied(permissions, never);
                    }
                });
    }

    /**
     * Receives exceptions thrown while openBluetooth checks GPS or requests permissions.
     */
    protected abstract void reqPermissionsErr(Exception e);

    /**
     * Receives the denied permissions and the never flag exactly as XXPermissions reports them.
     */
    protected abstract void onPermissionDenied(List<String> permissions, boolean never);

    /**
     * End of the start-up chain. It is reached directly when openBleThis is false, or once every
     * permission is granted and Bluetooth is on.
     */
    protected abstract void goInLogic();

}
