/*
 * Stand-in for a BK3435 light in factory OTA mode (a device, no registry serves it), built over
 * Robolectric's Bluetooth shadows. It advertises its name (to legacy LeScanCallbacks, which
 * Robolectric never feeds, and through ShadowBluetoothLeScanner.addScanResult), accepts a GATT
 * connection, offers the OTA service (identify f000ffc1 and block f000ffc2, both with a 0x2902
 * descriptor), answers the version query (one 0x00 byte on identify), takes the 16-byte image
 * header on identify and then asks on the block channel for block 0, 1, ... until the last one,
 * keeping what it got. Events reach the app on one radio thread after the call that caused them
 * has returned, as on a phone.
 */
package com.vellenia.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BkLight {
    public static final UUID OTA_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IDENTFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final String name;
    public int rssi = -40;
    private final int version;
    private final int romVersion;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bk-light-radio");
        t.setDaemon(true);
        return t;
    });
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private final Map<Integer, byte[]> blocks = new TreeMap<>();
    private volatile boolean advertising;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private BluetoothGattService service;
    private int nBlocks = -1;
    private int expected;
    private volatile boolean complete;
    private volatile byte[] header;

    /** version and romVersion as the light reports them, e.g. 0x0001 and 0x0101. */
    public BkLight(String mac, String name, int version, int romVersion) {
        this.mac = mac;
        this.name = name;
        this.version = version;
        this.romVersion = romVersion;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
    }

    /** Starts advertising every 100 ms until stop(). */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = scanRecord();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            shadowOf(scanner).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0L));
        }
        advertising = true;
        Thread advertiser = new Thread(() -> {
            while (advertising) {
                main.post(() -> {
                    for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        if (advertising && shadowOf(adapter).getLeScanCallbacks().contains(callback)) {
                            callback.onLeScan(device, rssi, record);
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "bk-light-advertiser");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    public void stop() {
        advertising = false;
    }

    /** The app's connection to this light, null before it connects. */
    public BluetoothGatt gatt() {
        return gatt;
    }

    /** True once the last block of the image arrived. */
    public boolean complete() {
        return complete;
    }

    /** The 16-byte header the app sent on the identify channel. */
    public byte[] header() {
        return header;
    }

    /** The blocks received so far, by block number. */
    public synchronized Map<Integer, byte[]> blocks() {
        return new TreeMap<>(blocks);
    }

    /** The blocks received, in order, as one image. */
    public synchronized byte[] image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : blocks.values()) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    private byte[] scanRecord() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    private void onNewConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        gatt = newGatt;
        service = otaService();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(service.getCharacteristic(IDENTFY));
        shadow.allowCharacteristicNotification(service.getCharacteristic(BLOCK));
        // The shadow calls this callback inside the app's GATT calls; the light answers later.
        shadow.setGattCallback(new LightSide());
        radio.execute(() -> shadow.notifyConnection(mac));
    }

    private static BluetoothGattService otaService() {
        BluetoothGattService s = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{IDENTFY, BLOCK}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
        }
        return s;
    }

    private void notify(UUID uuid, byte[] value) {
        if (!notifying.contains(uuid)) {
            return;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value);
    }

    private void onIdentify(byte[] v) {
        if (v.length == 1 && v[0] == 0) {
            byte[] reply = new byte[10];
            reply[0] = (byte) version;
            reply[1] = (byte) (version >> 8);
            reply[8] = (byte) romVersion;
            reply[9] = (byte) (romVersion >> 8);
            notify(IDENTFY, reply);
        } else if (v.length == 16) {
            synchronized (this) {
                header = v;
                nBlocks = (v[6] & 0xFF) | (v[7] & 0xFF) << 8;
                blocks.clear();
                expected = 0;
                complete = false;
            }
            notify(BLOCK, new byte[]{0, 0});
        }
    }

    private void onBlock(byte[] v) {
        int wanted;
        synchronized (this) {
            if (v.length != 18 || nBlocks <= 0 || complete) {
                return;
            }
            int index = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
            if (index == expected) {
                blocks.put(index, Arrays.copyOfRange(v, 2, 18));
                expected++;
                if (expected == nBlocks) {
                    complete = true;
                    return;
                }
            }
            wanted = expected;
        }
        notify(BLOCK, new byte[]{(byte) wanted, (byte) (wanted >> 8)});
    }

    /** What the shadow reports of the app's calls: passed on to the app, acted on by the light. */
    private class LightSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID uuid = d.getCharacteristic().getUuid();
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(uuid);
            } else {
                notifying.remove(uuid);
            }
            radio.execute(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            UUID uuid = c.getUuid();
            radio.execute(() -> app.onCharacteristicWrite(g, c, status));
            radio.execute(() -> {
                if (IDENTFY.equals(uuid)) {
                    onIdentify(v);
                } else if (BLOCK.equals(uuid)) {
                    onBlock(v);
                }
            });
        }
    }
}
