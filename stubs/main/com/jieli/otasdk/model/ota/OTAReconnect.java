/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): an OTA waiting for its device to come back.
 */
package com.jieli.otasdk.model.ota;

import android.bluetooth.BluetoothDevice;

public class OTAReconnect extends OTAState {
    public OTAReconnect(BluetoothDevice device) {
        super(3, device);
    }
}
