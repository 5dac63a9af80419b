/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): an OTA starting (state 1) or under way (state 2),
 * with its progress in percent; type 1 is the transfer of the file (0 would be its check).
 */
package com.jieli.otasdk.model.ota;

import android.bluetooth.BluetoothDevice;

public class OTAWorking extends OTAState {
    private final int type;
    private final float progress;

    public OTAWorking(int state, BluetoothDevice device, int type, float progress) {
        super(state, device);
        this.type = type;
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public float getProgress() {
        return progress;
    }
}
