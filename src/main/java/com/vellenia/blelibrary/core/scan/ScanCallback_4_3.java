/*
 * Scan callback for Android versions before 5.0. Each result first records the scan time in
 * BleManager2, then passes the shared name filter, and matching devices go to the
 * FindDeviceCallback without a ScanResult.
 */
package com.vellenia.blelibrary.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.vellenia.blelibrary.core.BleManager2;

/**
 * Scan callback of BluetoothAdapter.startLeScan (before Android 5.0), with the same name filter as
 * ScanCallback_5_0.
 */
public class ScanCallback_4_3 implements BluetoothAdapter.LeScanCallback {
    private final FindDeviceCallback findDeviceCallback;
    private boolean fullMatch;
    /**
     * The empty array lets every device through until setFilterName is called.
     */
    private String[] filterNames = new String[0];

    public ScanCallback_4_3(FindDeviceCallback findDeviceCallback) {
        this.findDeviceCallback = findDeviceCallback;
    }

    public void setFilterName(boolean fullMatch, String... names) {
        this.fullMatch = fullMatch;
        // Null names is treated as no filter.
        this.filterNames = names == null ? new String[0] : names;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Stamped before filtering, so even devices that are filtered out show the scanner is
        // alive.
        BleManager2.lastscaningStateTime = System.currentTimeMillis();
        // Only the cached device name is checked, with no scan-record fallback, so an unnamed
        // device is dropped whenever a filter is set.
        if (!ScanCallback_5_0.isNameMatch(fullMatch, filterNames, device.getName())) {
            return;
        }
        findDeviceCallback.findDevice(device, rssi, scanRecord, null);
    }
}
