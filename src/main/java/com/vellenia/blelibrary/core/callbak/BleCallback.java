/*
 * Listener of BleManager2, grouped into scan results, the connection life cycle, GATT events and
 * adapter state. BleCallbackHelper implements every method with an empty body for listeners that
 * need only a few.
 */
package com.vellenia.blelibrary.core.callbak;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanResult;

/**
 * Listener of BleManager2: scan results, the connection queue, GATT events and the adapter state.
 */
public interface BleCallback {

    void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult scanResult);

    void scanErr(int errorCode);

    /**
     * @param isStopFunBackCall true when the stopMill timer stopped the scan
     */
    void stopScanCallBack(boolean isStopFunBackCall);

    void connectingCallback(String mac);

    void connectedCallback(BluetoothGatt gatt);

    /**
     * Keeps the int status and state codes, unlike OtaCallback, which takes booleans.
     */
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void connectCompleteCallback(BluetoothGatt gatt);

    void connectFailCallback(BluetoothGatt gatt, int errCode);

    void disconnectedCallback(String mac, int status);

    void bleGattError(String mac, int errCode, BluetoothGatt gatt);

    /**
     * value is passed alongside the characteristic so the listener does not need to read the
     * characteristic again.
     */
    void notifyValueCallBack(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, byte[] value);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * The four adapter states here match the ones BleReceiverCallback reports.
     */
    void stateTurningOn();

    void stateOn();

    void stateTurningOff();

    void stateOff();
}
