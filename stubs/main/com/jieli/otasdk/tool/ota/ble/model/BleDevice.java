/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): a device the SDK knows, with its signal and,
 * once connected, its GATT, MTU and mandatory-upgrade flag.
 */
package com.jieli.otasdk.tool.ota.ble.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private BluetoothGatt gatt;
    private int mtu = 23;
    private boolean needMandatoryUpgrade;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public boolean isNeedMandatoryUpgrade() {
        return needMandatoryUpgrade;
    }

    public void setNeedMandatoryUpgrade(boolean needMandatoryUpgrade) {
        this.needMandatoryUpgrade = needMandatoryUpgrade;
    }
}
