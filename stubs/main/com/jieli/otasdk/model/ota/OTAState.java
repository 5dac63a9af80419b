/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): an OTA state of a device,
 * 0 end (OTAEnd), 1 start and 2 working (OTAWorking), 3 reconnecting (OTAReconnect).
 */
package com.jieli.otasdk.model.ota;

import android.bluetooth.BluetoothDevice;

public class OTAState {
    private final int state;
    private final BluetoothDevice device;

    public OTAState(int state, BluetoothDevice device) {
        this.state = state;
        this.device = device;
    }

    public int getState() {
        return state;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
