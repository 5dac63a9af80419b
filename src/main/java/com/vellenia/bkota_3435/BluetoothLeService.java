/*
 * Keeps one BLE GATT link for a firmware upgrade. A client binds, calls initialize, then connect
 * with a MAC. The GATT callback closes the link whenever a connection attempt fails or the device
 * disconnects, and forwards connection, discovery, descriptor, write and notification events to
 * the static OtaCallback. Identify and block packets are written without response. A refused
 * identify write is queued and retried on the caller's Handler every RETRY_DELAY ms, while a
 * refused block write just returns false. close runs on unbind, on each new connect and on
 * request, and empties that queue before releasing the GATT.
 */
package com.vellenia.bkota_3435;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.vellenia.bkota_3435.ota.BluetoothLeOtaHelper;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Holds the GATT connection to the device being upgraded and passes its events to the OtaCallback.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    /**
     * Milliseconds between retries of a queued identify write.
     */
    private static final long RETRY_DELAY = 100L;
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the device start notifying.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final static UUID UUID_OTA_SERVICE = BluetoothLeOtaHelper.UUID_OTA_SERVICE;
    public final static UUID UUID_IDENTFY = BluetoothLeOtaHelper.UUID_IDENTFY;
    public final static UUID UUID_BLOCK = BluetoothLeOtaHelper.UUID_BLOCK;

    /**
     * Static, so it can be set before any instance is bound, and every instance reports to the
     * same listener.
     */
    private static OtaCallback otaCallback;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Supplied by the caller through setHandler; while it is null a refused identify write is not
     * queued and writeOTAIdentfy returns false.
     */
    private Handler mHandler;
    /**
     * Identify writes that found the GATT busy wait here; the handler sends them again.
     */
    private final LinkedList<byte[]> identfyQueue = new LinkedList<>();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT and drops pending retries when a client unbinds, so a link does not
        // outlive its user.
        close();
        return super.onUnbind(intent);
    }

    public static void setOtaCallback(OtaCallback callback) {
        otaCallback = callback;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Must return true before connect, which fails while mBluetoothAdapter is null; the manager is
     * cached but the adapter is fetched again on every call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // One device at a time: a new connection replaces the previous one.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // autoConnect false asks for a direct connection; a non-null result only means the request
        // started, and the outcome arrives in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * The queue is cleared first so no pending retry runs against the GATT being closed;
     * afterwards mBluetoothGatt is null and every write helper returns false.
     */
    public void close() {
        clearQueue();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void clearQueue() {
        synchronized (identfyQueue) {
            identfyQueue.clear();
        }
        if (mHandler != null) {
            // Removes every pending post of sendQueued, however many writeOTAIdentfy made.
            mHandler.removeCallbacks(sendQueued);
        }
    }

    public boolean testDiscoverService() {
        // True only means discovery started; its result comes through onServicesDiscovered.
        return mBluetoothGatt != null && mBluetoothGatt.discoverServices();
    }

    /**
     * Enables notifications of the block channel (true) or of the identify channel (false). The
     * descriptor write is answered through OtaCallback.onDescriptorWrite.
     */
    public boolean setBlockCharacteristicNotification(boolean block) {
        BluetoothGattCharacteristic characteristic = getOtaCharacteristic(block ? UUID_BLOCK : UUID_IDENTFY);
        if (characteristic == null) {
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Enabling locally does not make the device send; this descriptor write does. It returns
        // false when the stack refuses it, for example while another GATT operation is pending.
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Returns true when the packet was written now or queued, and false only when there is no
     * handler or no identify characteristic. For example, a refused write with a handler set is
     * queued and tried again 100 ms later.
     */
    public boolean writeOTAIdentfy(byte[] data) {
        if (writeOta(UUID_IDENTFY, data)) {
            return true;
        }
        // Without the characteristic the link or service is gone, so a retry could never succeed
        // and nothing is queued.
        if (mHandler == null || getOtaCharacteristic(UUID_IDENTFY) == null) {
            return false;
        }
        synchronized (identfyQueue) {
            identfyQueue.add(data);
        }
        // Each queued packet posts its own retry; sendQueued always takes the head, so packets
        // still leave in the order they were queued.
        mHandler.postDelayed(sendQueued, RETRY_DELAY);
        return true;
    }

    public boolean writeOTABlock(byte[] data) {
        // Nothing is queued here, so on false the caller must resend the block itself.
        return writeOta(UUID_BLOCK, data);
    }

    /**
     * Sends the head of the identify queue and reposts itself while packets remain.
     */
    private final Runnable sendQueued = new Runnable() {
        @Override
        public void run() {
            byte[] data;
            synchronized (identfyQueue) {
                data = identfyQueue.peek();
            }
            if (data == null) {
                return;
            }
            boolean more;
            synchronized (identfyQueue) {
                // The head is removed only after the stack accepts it, so a refused packet stays
                // first and is tried again after RETRY_DELAY.
                if (writeOta(UUID_IDENTFY, data)) {
                    identfyQueue.poll();
                }
                more = !identfyQueue.isEmpty();
            }
            if (mHandler != null && more) {
                mHandler.postDelayed(this, RETRY_DELAY);
            }
        }
    };

    private boolean writeOta(UUID uuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = getOtaCharacteristic(uuid);
        if (characteristic == null) {
            return false;
        }
        // Write without response, set on every write before the value.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns null when there is no link, the OTA service is missing (logged) or the
     * characteristic is absent; every writer treats null as failure.
     */
    private BluetoothGattCharacteristic getOtaCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID_OTA_SERVICE);
        if (service == null) {
            Log.e(TAG, "OTA service not found");
            return null;
        }
        return service.getCharacteristic(uuid);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Both must hold: GATT_SUCCESS with STATE_DISCONNECTED gives false, and so does a
            // failing status with STATE_CONNECTED.
            boolean connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            Log.e(TAG, "onConnectionStateChange status:" + status + ",newState:" + newState);
            if (!connected) {
                gatt.close();
                // The field is cleared only for the current link, so a late event from a replaced
                // connection does not drop the newer one.
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
            }
            // Called after closing, so on failure the listener receives a GATT that has already
            // been released.
            if (otaCallback != null) {
                otaCallback.onConnectionStateChange(gatt, connected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            boolean succ = status == BluetoothGatt.GATT_SUCCESS;
            if (otaCallback == null) {
                return;
            }
            // onServicesDiscovered comes first, then exactly one of ready or fail; ready needs
            // success, the OTA service and both characteristics.
            otaCallback.onServicesDiscovered(gatt, succ);
            BluetoothGattService service = succ ? gatt.getService(UUID_OTA_SERVICE) : null;
            if (service != null && service.getCharacteristic(UUID_IDENTFY) != null
                    && service.getCharacteristic(UUID_BLOCK) != null) {
                otaCallback.gattCharacteristicBeReady(gatt);
            } else {
                otaCallback.gattCharacteristicBeFail(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (otaCallback != null) {
                // The status is reduced to a success flag; the raw code is not passed on.
                otaCallback.onDescriptorWrite(gatt, descriptor, status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (otaCallback != null) {
                otaCallback.onCharacteristicWrite(gatt, characteristic, status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from both channels arrive here; the listener tells them apart by the
            // characteristic's UUID.
            if (otaCallback != null) {
                otaCallback.received(gatt, characteristic);
            }
        }
    };
}
