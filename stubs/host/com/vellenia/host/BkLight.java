/*
 * Stand-in for a BK3435 light in factory OTA mode (a device, no registry serves it): a StandInLight
 * (LightBench.setUp first) whose service is the OTA service f000ffc0 with the identify (f000ffc1)
 * and block (f000ffc2) characteristics, both writable and notifying. It answers the version query
 * (one 0x00 byte on identify) with its version and ROM version, takes the 16-byte image header on
 * identify and then asks on the block channel for block 0, 1, ... until the last one, keeping what
 * it got. While advertise() runs it also reports itself to legacy LeScanCallbacks every 100 ms.
 */
package com.vellenia.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BkLight {
    public static final UUID OTA_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IDENTFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    public final String mac;
    public final StandInLight light;
    private final int version;
    private final int romVersion;
    private final BluetoothGattCharacteristic identify;
    private final BluetoothGattCharacteristic block;
    private final Map<Integer, byte[]> blocks = new TreeMap<>();
    private volatile boolean advertising;
    private int nBlocks = -1;
    private int expected;
    private volatile boolean complete;

    /** version and romVersion as the light reports them, e.g. 0x0001 and 0x0101. */
    public BkLight(String mac, String name, int version, int romVersion) {
        this.mac = mac;
        this.version = version;
        this.romVersion = romVersion;
        light = LightBench.addLight(name, mac, version, OTA_SERVICE, IDENTFY, IDENTFY).rssi(-40);
        identify = light.writeCharacteristic();
        block = light.addCharacteristic(BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        block.addDescriptor(new BluetoothGattDescriptor(StandInLight.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        light.onFrame((l, uuid, frame) -> {
            if (IDENTFY.equals(uuid)) {
                onIdentify(frame);
            } else if (BLOCK.equals(uuid)) {
                onBlock(frame);
            }
        });
    }

    /** Reports the light to legacy LeScanCallbacks every 100 ms until stop(). */
    public void advertise() {
        Handler main = new Handler(Looper.getMainLooper());
        advertising = true;
        Thread advertiser = new Thread(() -> {
            while (advertising) {
                main.post(() -> {
                    if (advertising) {
                        light.advertise();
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

    public BluetoothGatt gatt() {
        return light.gatt();
    }

    /** True once the last block of the image arrived. */
    public boolean complete() {
        return complete;
    }

    /** The blocks received, by block number. */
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

    private void onIdentify(byte[] v) {
        if (v.length == 1 && v[0] == 0) {
            byte[] reply = new byte[10];
            reply[0] = (byte) version;
            reply[1] = (byte) (version >> 8);
            reply[8] = (byte) romVersion;
            reply[9] = (byte) (romVersion >> 8);
            light.notify(identify, reply);
        } else if (v.length == 16) {
            synchronized (this) {
                nBlocks = (v[6] & 0xFF) | (v[7] & 0xFF) << 8;
                blocks.clear();
                expected = 0;
                complete = false;
            }
            light.notify(block, new byte[]{0, 0});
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
        light.notify(block, new byte[]{(byte) wanted, (byte) (wanted >> 8)});
    }
}
