package com.vellenia.blelibrary.core.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * Scan results that passed the name filter. scanResult is null on the pre-5.0 scan path.
 */
public interface FindDeviceCallback {

    void findDevice(BluetoothDevice scanDevice, int rssi, byte[] scanRecord, ScanResult scanResult);

    void onScanFailed(int errorCode);
}
