package com.vellenia.blelibrary.core;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

import com.vellenia.blelibrary.base.impl.BaseDevice;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the connected devices, by MAC. Removing a device ends it: its real-time timer stops,
 * its listener leaves BleManager2 and its link is dropped, so BleManager2 reports the
 * disconnection to its listeners.
 */
public class DeviceConnectedBus2 {
    private static DeviceConnectedBus2 mDeviceConnectedBus;
    private final Map<String, BaseDevice<?>> deviceMap = new ConcurrentHashMap<>();

    private DeviceConnectedBus2() {
    }

    public static synchronized DeviceConnectedBus2 getInstance(Application context) {
        if (mDeviceConnectedBus == null) {
            mDeviceConnectedBus = new DeviceConnectedBus2();
        }
        return mDeviceConnectedBus;
    }

    /**
     * A device already registered under the same MAC is replaced; the old object stops listening
     * but the link stays.
     */
    public void addDevice(BaseDevice<?> device) {
        BaseDevice<?> old = deviceMap.put(device.mMac, device);
        if (old != null && old != device) {
            old.stopRealTime();
            old.cleanObject();
        }
    }

    public void removeDevice(String mac) {
        if (mac == null) {
            return;
        }
        BaseDevice<?> device = deviceMap.remove(mac);
        if (device == null) {
            return;
        }
        device.stopRealTime();
        BluetoothGatt gatt = device.getBluetoothGatt();
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }
        }
        device.cleanObject();
    }

    public void removeAllDevice() {
        for (String mac : new ArrayList<>(deviceMap.keySet())) {
            removeDevice(mac);
        }
    }
}
