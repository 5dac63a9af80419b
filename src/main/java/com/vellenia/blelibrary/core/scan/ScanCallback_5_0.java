package com.vellenia.blelibrary.core.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.vellenia.blelibrary.core.BleManager2;

import java.util.List;

/**
 * Scan callback of BluetoothLeScanner (Android 5.0 and later). Every result stamps
 * BleManager2.lastscaningStateTime, so the manager knows the scanner is alive; only results whose
 * name passes the filter reach the FindDeviceCallback.
 */
public class ScanCallback_5_0 extends ScanCallback {
    private final FindDeviceCallback findDeviceCallback;
    private boolean fullMatch;
    private String[] filterNames = new String[0];

    public ScanCallback_5_0(FindDeviceCallback findDeviceCallback) {
        this.findDeviceCallback = findDeviceCallback;
    }

    /**
     * @param fullMatch true: the name must equal one of the names; false: contain one of them
     * @param names     no names lets every device through
     */
    public void setFilterName(boolean fullMatch, String... names) {
        this.fullMatch = fullMatch;
        this.filterNames = names == null ? new String[0] : names;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BleManager2.lastscaningStateTime = System.currentTimeMillis();
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        String name = device.getName();
        if (name == null && record != null) {
            name = record.getDeviceName();
        }
        if (!isNameMatch(fullMatch, filterNames, name)) {
            return;
        }
        findDeviceCallback.findDevice(device, result.getRssi(), record == null ? null : record.getBytes(), result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            onScanResult(0, result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        findDeviceCallback.onScanFailed(errorCode);
    }

    static boolean isNameMatch(boolean fullMatch, String[] filterNames, String name) {
        if (filterNames == null || filterNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String filterName : filterNames) {
            if (filterName == null) {
                continue;
            }
            if (fullMatch ? name.equals(filterName) : name.contains(filterName)) {
                return true;
            }
        }
        return false;
    }
}
