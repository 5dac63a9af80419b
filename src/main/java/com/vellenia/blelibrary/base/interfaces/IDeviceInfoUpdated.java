package com.vellenia.blelibrary.base.interfaces;

import android.bluetooth.BluetoothGatt;

/**
 * Observer of BaseDevice: told when a device's parser accepted a packet.
 *
 * @param <T> the device info type
 */
public interface IDeviceInfoUpdated<T> {

    /** @param deviceType the first two bytes of the packet as hex */
    void updated(BluetoothGatt gatt, T deviceInfo, String deviceType);
}
