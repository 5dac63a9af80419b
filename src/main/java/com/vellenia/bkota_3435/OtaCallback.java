package com.vellenia.bkota_3435;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * BluetoothLeService reports the GATT events of the OTA connection here, on the Bluetooth thread.
 */
public interface OtaCallback {
    void onConnectionStateChange(BluetoothGatt gatt, boolean succ);

    void onServicesDiscovered(BluetoothGatt gatt, boolean succ);

    //OTA 服务的校验和数据通道都找到了
    void gattCharacteristicBeReady(BluetoothGatt gatt);

    void gattCharacteristicBeFail(BluetoothGatt gatt);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, boolean success);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean success);

    //设备通知的数据
    void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
