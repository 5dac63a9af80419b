/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): a device the SDK's scan found.
 */
package com.jieli.otasdk.model;

import com.jieli.otasdk.tool.ota.ble.model.BleDevice;

public class ScanResult {
    private final BleDevice device;

    public ScanResult(BleDevice device) {
        this.device = device;
    }

    public BleDevice getDevice() {
        return device;
    }
}
