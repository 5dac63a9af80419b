package com.vellenia.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.callbak.BleCallbackHelper;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;
import com.vellenia.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleManager2Test {
    private Application app;
    private BleManager2 manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LightBench.setUp(app);
        SPUtil.init(app);
        manager = BleManager2.getInstance(app);
        manager.registerCallback(new BleCallbackHelper() {
            @Override
            public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult scanResult) {
                events.add("found " + device.getName() + " v" + ((scanRecord[5] & 0xFF) * 256 + (scanRecord[4] & 0xFF)));
            }

            @Override
            public void connectCompleteCallback(BluetoothGatt gatt) {
                events.add("complete " + gatt.getDevice().getAddress());
            }

            @Override
            public void disconnectedCallback(String mac, int status) {
                events.add("disconnected " + mac + " " + status);
            }

            @Override
            public void connectFailCallback(BluetoothGatt gatt, int errCode) {
                events.add("fail " + gatt.getDevice().getAddress() + " " + errCode);
            }
        });
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    @Test
    public void nameScanReportsMatchingLights() {
        LightBench.addLight("lbf30b", "C0:00:00:00:00:01", 0x0102);
        LightBench.addLight("other", "C0:00:00:00:00:02", 7);

        manager.scanDevice(true, 0, null, "lbf30b");
        idle();

        assertEquals(List.of("found lbf30b v258"), events);
        assertTrue(manager.isScaning());
    }

    @Test
    public void connectCompletes() {
        StandInLight light = LightBench.addLight("lbf30b", "C0:00:00:00:00:01", 0x0102);
        manager.connectDevice(light.mac());
        run(100);

        assertEquals(List.of("complete " + light.mac()), events);
        assertTrue(light.isConnected());
    }
}
