/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk, served by no registry): the connect view model,
 * with the SDK's scan results and the devices' connection states.
 */
package com.jieli.otasdk.viewmodel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jieli.otasdk.model.DeviceConnection;
import com.jieli.otasdk.model.ScanResult;
import com.jieli.otasdk.tool.ota.ble.BleManager;

public class ConnectViewModel extends ViewModel implements BleManager.Listener {
    private final MutableLiveData<ScanResult> scanResultMLD = new StateLiveData<>();
    private final MutableLiveData<DeviceConnection> deviceConnectionMLD = new StateLiveData<>();

    public ConnectViewModel() {
        BleManager.getInstance().addListener(this);
    }

    public MutableLiveData<ScanResult> getScanResultMLD() {
        return scanResultMLD;
    }

    public MutableLiveData<DeviceConnection> getDeviceConnectionMLD() {
        return deviceConnectionMLD;
    }

    public void connectBtDevice(BluetoothDevice device) {
        BleManager.getInstance().connectBleDevice(device);
    }

    @Override
    public void onConnection(DeviceConnection connection) {
        deviceConnectionMLD.setValue(connection);
    }

    @Override
    public void onWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    protected void onCleared() {
        BleManager.getInstance().removeListener(this);
    }
}
