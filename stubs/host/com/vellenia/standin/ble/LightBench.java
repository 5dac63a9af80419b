/*
 * Stand-in for the radio around the lights (see StandInLight): the phone's Bluetooth adapter
 * (Robolectric's ShadowBluetoothAdapter) with the stand-in lights in range.
 *
 *   LightBench.setUp(app)                       before each test or run: Bluetooth on, no lights, and
 *                                               the BLE library's singletons and static state
 *                                               (BleManager2, DeviceConnectedBus2, BleManagerUtil's
 *                                               scan history, BaseDevice's observers and blacklist,
 *                                               OtaPresenter2 and the JL OTA SDK stand-in's manager)
 *                                               dropped, since Robolectric keeps statics between tests
 *   LightBench.addLight(name, mac, version)     a light with SjtyBleDevice's service for that name,
 *                                               advertising at once
 *   LightBench.addLight(name, mac, version, serviceUuid, writeUuid, notifyUuid)
 *                                               a light with other UUIDs (write == notify allowed)
 *   LightBench.light(mac), LightBench.lights()  the lights added
 *   LightBench.bluetoothOff() / bluetoothOn()   the user switches Bluetooth: ACTION_STATE_CHANGED
 *                                               TURNING_OFF, the lights' links drop, OFF (and
 *                                               TURNING_ON, ON); idle the main looper to deliver
 */
package com.vellenia.standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.jieli.OtaPresenter2;
import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.DeviceConnectedBus2;
import com.vellenia.blelibrary.core.util.BleManagerUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LightBench {
    private static final List<StandInLight> lights = new ArrayList<>();
    private static Application app;

    private LightBench() {
    }

    public static void setUp(Application application) {
        app = application;
        lights.clear();
        resetBleLibrary();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    public static StandInLight addLight(String name, String mac, int version) {
        UUID[] uuids = StandInLight.sjtyUuids(name);
        return addLight(name, mac, version, uuids[0], uuids[1], uuids[2]);
    }

    public static StandInLight addLight(String name, String mac, int version, UUID serviceUuid, UUID writeUuid,
                                        UUID notifyUuid) {
        StandInLight light = new StandInLight(name, mac, version, serviceUuid, writeUuid, notifyUuid);
        lights.add(light);
        light.startAdvertising();
        return light;
    }

    public static StandInLight light(String mac) {
        for (StandInLight light : lights) {
            if (light.mac().equals(mac)) {
                return light;
            }
        }
        return null;
    }

    public static List<StandInLight> lights() {
        return new ArrayList<>(lights);
    }

    public static void bluetoothOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_OFF);
        broadcastState(BluetoothAdapter.STATE_TURNING_OFF);
        for (StandInLight light : lights) {
            light.dropLink();
        }
        shadowOf(adapter).setEnabled(false);
        broadcastState(BluetoothAdapter.STATE_OFF);
    }

    public static void bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_ON);
        broadcastState(BluetoothAdapter.STATE_TURNING_ON);
        shadowOf(adapter).setEnabled(true);
        for (StandInLight light : lights) {
            light.stopAdvertising();
            light.startAdvertising();
        }
        broadcastState(BluetoothAdapter.STATE_ON);
    }

    private static void broadcastState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** The shadow of the adapter's LE scanner, or null while Bluetooth is off. */
    static ShadowBluetoothLeScanner shadowScanner() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        return scanner == null ? null : Shadow.extract(scanner);
    }

    @SuppressWarnings("unchecked")
    static Set<ScanResult> storedScanResults(ShadowBluetoothLeScanner scanner) {
        return (Set<ScanResult>) read(ShadowBluetoothLeScanner.class, scanner, "scanResults");
    }

    private static void resetBleLibrary() {
        BleManager2 old = (BleManager2) read(BleManager2.class, null, "mBleManager");
        if (old != null) {
            try {
                old.unRegisterBleReceiver();
            } catch (Exception ignored) {
            }
        }
        write(BleManager2.class, "mBleManager", null);
        BleManager2.lastscaningStateTime = 0;
        write(DeviceConnectedBus2.class, "mDeviceConnectedBus", null);
        ((Collection<?>) read(BleManagerUtil.class, null, "scanTimeMSList")).clear();
        BaseDevice.removeAllObserver();
        ((Map<?, ?>) read(BaseDevice.class, null, "blacklistMap")).clear();
        write(OtaPresenter2.class, "otaPresenter", null);
        write(com.jieli.otasdk.tool.ota.ble.BleManager.class, "instance", null);
    }

    private static Object read(Class<?> type, Object target, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
