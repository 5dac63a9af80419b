/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): a device's connection state, 1 connected, 0 lost,
 * with the light's mandatory-upgrade flag.
 */
package com.jieli.otasdk.model;

import android.bluetooth.BluetoothDevice;

public class DeviceConnection {
    private final BluetoothDevice device;
    private final int state;
    private final boolean needMandatoryUpgrade;

    public DeviceConnection(BluetoothDevice device, int state, boolean needMandatoryUpgrade) {
        this.device = device;
        this.state = state;
        this.needMandatoryUpgrade = needMandatoryUpgrade;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }

    public boolean getNeedMandatoryUpgrade() {
        return needMandatoryUpgrade;
    }
}
