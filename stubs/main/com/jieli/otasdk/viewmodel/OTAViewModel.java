/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk, served by no registry): the OTA view model.
 * startOTA(path) writes the file to the connected light's OTA characteristic in MTU-sized pieces,
 * one after each write is confirmed, posting OTAWorking (state 1 at the start, then state 2 with the
 * share of bytes written) and OTAEnd code 0, or a failure code when the file, the device or its OTA
 * characteristic is missing, a write is refused or the device is lost.
 */
package com.jieli.otasdk.viewmodel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jieli.otasdk.model.DeviceConnection;
import com.jieli.otasdk.model.ota.OTAEnd;
import com.jieli.otasdk.model.ota.OTAState;
import com.jieli.otasdk.model.ota.OTAWorking;
import com.jieli.otasdk.tool.ota.ble.BleManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class OTAViewModel extends ViewModel implements BleManager.Listener {
    public static final int ERR_FILE = 4097;
    public static final int ERR_DEVICE = 4098;
    public static final int ERR_WRITE = 4099;

    private final MutableLiveData<DeviceConnection> otaConnectionMLD = new StateLiveData<>();
    private final MutableLiveData<BluetoothDevice> mandatoryUpgradeMLD = new StateLiveData<>();
    private final MutableLiveData<OTAState> otaStateMLD = new StateLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean ota;
    private BluetoothDevice otaDevice;
    private BluetoothGatt otaGatt;
    private BluetoothGattCharacteristic otaCharacteristic;
    private byte[] data;
    private int offset;
    private int pieceSize;
    private int pending;

    public OTAViewModel() {
        BleManager.getInstance().addListener(this);
    }

    public MutableLiveData<DeviceConnection> getOtaConnectionMLD() {
        return otaConnectionMLD;
    }

    public MutableLiveData<BluetoothDevice> getMandatoryUpgradeMLD() {
        return mandatoryUpgradeMLD;
    }

    public MutableLiveData<OTAState> getOtaStateMLD() {
        return otaStateMLD;
    }

    public BleManager getOtaManager() {
        return BleManager.getInstance();
    }

    public BluetoothDevice getConnectedDevice() {
        return BleManager.getInstance().getConnectedBtDevice();
    }

    public boolean isOTA() {
        return ota;
    }

    /** Reads the connected light's info again; a light asking for a mandatory upgrade is posted. */
    public void getDeviceInfo() {
        BluetoothDevice device = getConnectedDevice();
        if (device != null && BleManager.getInstance().isNeedMandatoryUpgrade(device)) {
            mandatoryUpgradeMLD.setValue(device);
        }
    }

    /** Drops the OTA kept for the device (any device when null) without posting a state. */
    public void clearOtaState(BluetoothDevice device) {
        handler.post(() -> {
            if (ota && (device == null || device.equals(otaDevice))) {
                reset();
            }
        });
    }

    public void startOTA(String filePath) {
        ota = true;
        BluetoothDevice device = getConnectedDevice();
        handler.post(() -> start(device, filePath));
    }

    private void start(BluetoothDevice device, String filePath) {
        otaDevice = device;
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            end(ERR_FILE, "OTA file not found: " + filePath);
            return;
        }
        BleManager manager = BleManager.getInstance();
        otaGatt = manager.getConnectedBtGatt(device);
        if (otaGatt == null) {
            end(ERR_DEVICE, "device not connected");
            return;
        }
        BluetoothGattService service = otaGatt.getService(BleManager.SERVICE_UUID);
        otaCharacteristic = service == null ? null : service.getCharacteristic(BleManager.OTA_WRITE_UUID);
        if (otaCharacteristic == null) {
            end(ERR_WRITE, "device has no OTA characteristic");
            return;
        }
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            end(ERR_FILE, "OTA file not readable: " + e.getMessage());
            return;
        }
        offset = 0;
        pieceSize = Math.max(1, manager.getBleMtu(device) - 3);
        otaStateMLD.setValue(new OTAWorking(1, device, 1, 0f));
        writeNext();
    }

    private void writeNext() {
        if (offset >= data.length) {
            end(0, "OTA complete");
            return;
        }
        pending = Math.min(pieceSize, data.length - offset);
        otaCharacteristic.setValue(Arrays.copyOfRange(data, offset, offset + pending));
        otaCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!otaGatt.writeCharacteristic(otaCharacteristic)) {
            end(ERR_WRITE, "write refused");
        }
    }

    @Override
    public void onWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (!ota || pending == 0 || gatt != otaGatt || !BleManager.OTA_WRITE_UUID.equals(characteristic.getUuid())) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            end(ERR_WRITE, "write failed, status " + status);
            return;
        }
        offset += pending;
        pending = 0;
        otaStateMLD.setValue(new OTAWorking(2, otaDevice, 1, offset * 100f / data.length));
        writeNext();
    }

    @Override
    public void onConnection(DeviceConnection connection) {
        otaConnectionMLD.setValue(connection);
        if (connection.getState() == 1 && connection.getNeedMandatoryUpgrade()) {
            mandatoryUpgradeMLD.setValue(connection.getDevice());
        }
        if (connection.getState() == 0 && ota && connection.getDevice().equals(otaDevice)) {
            end(ERR_DEVICE, "device lost");
        }
    }

    private void end(int code, String message) {
        BluetoothDevice device = otaDevice;
        reset();
        otaStateMLD.setValue(new OTAEnd(device, code, message));
    }

    private void reset() {
        ota = false;
        otaDevice = null;
        otaGatt = null;
        otaCharacteristic = null;
        data = null;
        pending = 0;
    }

    @Override
    protected void onCleared() {
        BleManager.getInstance().removeListener(this);
    }
}
