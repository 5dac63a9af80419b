/*
 * Turns Bluetooth broadcasts into BleReceiverCallback calls. Adapter state changes map to the four
 * state methods, and ACL connect or disconnect maps to the device methods. A null action, a null
 * callback or an unlisted action does nothing, and which actions arrive at all depends on the
 * IntentFilter the receiver is registered with.
 */
package com.vellenia.blelibrary.bleReceiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellenia.blelibrary.core.callbak.BleReceiverCallback;

/**
 * Passes the adapter state and ACL connection broadcasts to a BleReceiverCallback.
 */
public class BluetoothListenerReceiver extends BroadcastReceiver {
    private final BleReceiverCallback callback;

    public BluetoothListenerReceiver(BleReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || callback == null) {
            return;
        }
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // ERROR is the fallback, so a missing extra matches none of the four states and no
                // method is called.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    callback.stateTurningOn();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    callback.stateOn();
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    callback.stateTurningOff();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    callback.stateOff();
                }
                break;
            // These two plain action names are also accepted; they map straight to stateOn and
            // stateOff without reading any extra.
            case "android.bluetooth.BluetoothAdapter.STATE_ON":
                callback.stateOn();
                break;
            case "android.bluetooth.BluetoothAdapter.STATE_OFF":
                callback.stateOff();
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // An ACL broadcast without a device is dropped, since both device callbacks need
                // one.
                if (device == null) {
                    return;
                }
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    callback.connectedCallback(device);
                } else {
                    callback.disConnectedCallBack(device);
                }
                break;
        }
    }
}
