/*
 * Implements every BleCallback method with an empty body. A subclass overrides only the events it
 * handles, and any event it leaves alone is silently dropped, so a missing override shows up as no
 * reaction rather than an error.
 */
package com.vellenia.blelibrary.core.callbak;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanResult;

/**
 * BleCallback doing nothing, so a listener overrides only the events it needs.
 */
public class BleCallbackHelper implements BleCallback {

    /**
     * Scan results are ignored unless overridden, so a scanning screen must override this to see
     * any device.
     */
    @Override
    public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult scanResult) {
    }

    @Override
    public void scanErr(int errorCode) {
    }

    @Override
    public void stopScanCallBack(boolean isStopFunBackCall) {
    }

    @Override
    public void connectingCallback(String mac) {
    }

    @Override
    public void connectedCallback(BluetoothGatt gatt) {
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    @Override
    public void connectCompleteCallback(BluetoothGatt gatt) {
    }

    @Override
    public void connectFailCallback(BluetoothGatt gatt, int errCode) {
    }

    /**
     * A disconnection is ignored by default; a listener that keeps its own list of connected
     * devices has to override this to drop the MAC.
     */
    @Override
    public void disconnectedCallback(String mac, int status) {
    }

    @Override
    public void bleGattError(String mac, int errCode, BluetoothGatt gatt) {
    }

    @Override
    public void notifyValueCallBack(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, byte[] value) {
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void stateTurningOn() {
    }

    @Override
    public void stateOn() {
    }

    @Override
    public void stateTurningOff() {
    }

    /**
     * Like the other state methods this does nothing, so reacting to Bluetooth being switched off
     * needs an override.
     */
    @Override
    public void stateOff() {
    }
}
