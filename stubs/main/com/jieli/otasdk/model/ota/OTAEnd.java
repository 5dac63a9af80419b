/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): the end of an OTA, code 0 on success.
 */
package com.jieli.otasdk.model.ota;

import android.bluetooth.BluetoothDevice;

public class OTAEnd extends OTAState {
    private final int code;
    private final String message;

    public OTAEnd(BluetoothDevice device, int code, String message) {
        super(0, device);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
