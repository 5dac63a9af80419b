/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk, served by no registry): its BLE manager. It hears of
 * connections through mBluetoothGattCallback (BleManager2 hands its GATT events to it, or the SDK
 * connects itself), discovers the services, asks for a large MTU, reads the light's info
 * characteristic (byte 0 bit 0: mandatory upgrade) and keeps each connected device with its GATT
 * and MTU. The view models hear of connections and writes through Listener, on the main thread.
 */
package com.jieli.otasdk.tool.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.jieli.otasdk.MainApplication;
import com.jieli.otasdk.model.DeviceConnection;
import com.jieli.otasdk.tool.ota.ble.model.BleDevice;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {
    /** The light's JL service, the characteristic the OTA data is written to, and its info. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_WRITE_UUID = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID INFO_UUID = UUID.fromString("0000ae03-0000-1000-8000-00805f9b34fb");
    private static final int REQUEST_MTU = 512;

    public interface Listener {
        void onConnection(DeviceConnection connection);

        void onWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }

    private static BleManager instance;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BleDevice> connected = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile BluetoothDevice connectedBtDevice;

    public final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleDevice bleDevice = new BleDevice(device, 0);
                bleDevice.setGatt(gatt);
                connected.put(device.getAddress(), bleDevice);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BleDevice bleDevice = connected.remove(device.getAddress());
                if (device.equals(connectedBtDevice)) {
                    connectedBtDevice = null;
                }
                if (bleDevice != null) {
                    dispatch(new DeviceConnection(device, 0, false));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleDevice bleDevice = connected.get(gatt.getDevice().getAddress());
            if (bleDevice == null || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (!gatt.requestMtu(REQUEST_MTU)) {
                ready(bleDevice);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            BleDevice bleDevice = connected.get(gatt.getDevice().getAddress());
            if (bleDevice == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                bleDevice.setMtu(mtu);
            }
            ready(bleDevice);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onWritten(gatt, characteristic, status);
                }
            });
        }
    };

    private void ready(BleDevice bleDevice) {
        BluetoothGattService service = bleDevice.getGatt().getService(SERVICE_UUID);
        BluetoothGattCharacteristic info = service == null ? null : service.getCharacteristic(INFO_UUID);
        byte[] value = info == null ? null : info.getValue();
        bleDevice.setNeedMandatoryUpgrade(value != null && value.length > 0 && (value[0] & 1) == 1);
        connectedBtDevice = bleDevice.getDevice();
        dispatch(new DeviceConnection(bleDevice.getDevice(), 1, bleDevice.isNeedMandatoryUpgrade()));
    }

    private void dispatch(DeviceConnection connection) {
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onConnection(connection);
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The SDK's own connection, when no other manager connects the device for it. */
    public void connectBleDevice(BluetoothDevice device) {
        device.connectGatt(MainApplication.getInstance().getApplication(), false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public BluetoothDevice getConnectedBtDevice() {
        return connectedBtDevice;
    }

    public void setConnectedBtDevice(BluetoothDevice device) {
        connectedBtDevice = device;
    }

    public BluetoothDevice getConnectedBLEDevice(String address) {
        BleDevice bleDevice = address == null ? null : connected.get(address);
        return bleDevice == null ? null : bleDevice.getDevice();
    }

    public BluetoothGatt getConnectedBtGatt(BluetoothDevice device) {
        BleDevice bleDevice = device == null ? null : connected.get(device.getAddress());
        return bleDevice == null ? null : bleDevice.getGatt();
    }

    public int getBleMtu(BluetoothDevice device) {
        BleDevice bleDevice = device == null ? null : connected.get(device.getAddress());
        return bleDevice == null ? 0 : bleDevice.getMtu();
    }

    public boolean isNeedMandatoryUpgrade(BluetoothDevice device) {
        BleDevice bleDevice = device == null ? null : connected.get(device.getAddress());
        return bleDevice != null && bleDevice.isNeedMandatoryUpgrade();
    }

    /** Forgets the device (no state is posted: the caller closes its GATT). */
    public BleDevice removeConnectedBle(String address) {
        BleDevice bleDevice = address == null ? null : connected.remove(address);
        if (bleDevice != null && bleDevice.getDevice().equals(connectedBtDevice)) {
            connectedBtDevice = null;
        }
        return bleDevice;
    }
}
