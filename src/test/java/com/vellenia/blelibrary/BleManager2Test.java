/*
 * Robolectric tests of BleManager2 against lights from LightBench. setUp registers one
 * BleCallbackHelper that turns every callback into a line in events, so each test states the
 * expected callbacks and their order as a list of strings. run advances the main looper's clock,
 * which is what lets timeouts fire. connected brings a light up and clears events, so later checks
 * see only what follows.
 */
package com.vellenia.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.DeviceConnectedBus2;
import com.vellenia.blelibrary.core.callbak.BleCallbackHelper;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;
import com.vellenia.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleManager2Test {
    private static final String A = "C0:00:00:00:00:0A";
    private static final String B = "C0:00:00:00:00:0B";
    private Application app;
    private BleManager2 manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LightBench.setUp(app);
        // SPUtil is initialised so that the MAC history BleManager2 keeps there is actually
        // stored.
        SPUtil.init(app);
        manager = BleManager2.getInstance(app);
        manager.registerCallback(new BleCallbackHelper() {
            @Override
            public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult scanResult) {
                // The version is read from scan record bytes 4 and 5, low byte first: a light
                // added with 0x0102 reports as v258 (1 * 256 + 2).
                events.add("found " + device.getName() + " v" + ((scanRecord[5] & 0xFF) * 256 + (scanRecord[4] & 0xFF)));
            }

            @Override
            public void connectCompleteCallback(BluetoothGatt gatt) {
                events.add("complete " + gatt.getDevice().getAddress());
            }

            @Override
            public void connectFailCallback(BluetoothGatt gatt, int errCode) {
                events.add("fail " + gatt.getDevice().getAddress() + " " + errCode);
            }

            @Override
            public void disconnectedCallback(String mac, int status) {
                events.add("disconnected " + mac + " " + status);
            }

            @Override
            public void stateTurningOff() {
                events.add("turning off");
            }

            @Override
            public void stateOff() {
                events.add("off");
            }

            @Override
            public void stateTurningOn() {
                events.add("turning on");
            }

            @Override
            public void stateOn() {
                events.add("on");
            }
        });
    }

    private void run(long ms) {
        // idleFor moves the clock forward by ms and runs every task due by then; run(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private StandInLight connected(String name, String mac) {
        StandInLight light = LightBench.addLight(name, mac, 1);
        manager.connectDevice(mac);
        run(100);
        events.clear();
        return light;
    }

    @Test
    public void nameScanReportsMatchingLights() {
        LightBench.addLight("lbf30b", A, 0x0102);
        LightBench.addLight("other", B, 7);

        // With true, only the light named exactly lbf30b is reported, the other one is filtered
        // out, and scanning continues.
        manager.scanDevice(true, 0, null, "lbf30b");
        run(0);

        assertEquals(List.of("found lbf30b v258"), events);
        assertTrue(manager.isScaning());
    }

    @Test
    public void queueMovesOnAfterTimeoutAndTheLightConnectsOnRetry() {
        // A never answers, so its attempt can only end by the connect timeout, and B waits in the
        // queue behind it.
        StandInLight a = LightBench.addLight("lbf30b", A, 1).ignoreConnections();
        LightBench.addLight("lbf30b", B, 1);

        manager.connectDevice(A);
        manager.connectDevice(B);
        // After the timeout A is reported disconnected with -996 and the queue moves on to B; A's
        // retry after acceptConnections is its second connect.
        run(BleManager2.Constants.CONNECT_TIMEOUT_TIME + 100);
        a.acceptConnections();
        manager.connectDevice(A);
        run(100);

        assertEquals(List.of("disconnected " + A + " -996", "complete " + B, "complete " + A), events);
        assertEquals(2, a.connectCount());
    }

    @Test
    public void failedConnectIsReportedAndTheNextAttemptConnects() {
        StandInLight a = LightBench.addLight("lbf30b", A, 1).failConnections(133);

        // Status 133 is reported through connectFailCallback; the SjtyBleDevice made afterwards
        // follows the link state of the later attempt.
        manager.connectDevice(A);
        run(1000);
        SjtyBleDevice device = new SjtyBleDevice(app, a.gatt(), "lbf30b", A);
        a.acceptConnections();
        manager.connectDevice(A);
        run(100);

        assertEquals(List.of("fail " + A + " 133", "complete " + A), events);
        assertEquals(2, a.connectCount());
        assertTrue(device.isBleConnectionStatus());
        // Dropping the link flips the device's status without any call on the device itself.
        a.dropLink();
        run(0);
        assertFalse(device.isBleConnectionStatus());
    }

    @Test
    public void removingFromTheBusDropsTheLink() {
        StandInLight light = connected("lbf30b", A);
        SjtyBleDevice device = new SjtyBleDevice(app, light.gatt(), "lbf30b", A);
        DeviceConnectedBus2.getInstance(app).addDevice(device);

        // Removing the device from the bus closes its link with status 0, and afterwards the
        // callback list holds one entry, the same count setUp left.
        DeviceConnectedBus2.getInstance(app).removeDevice(A);
        run(0);

        assertFalse(light.isConnected());
        assertEquals(List.of("disconnected " + A + " 0"), events);
        assertEquals(1, manager.mCallbackList.size());
    }

    @Test
    public void bluetoothOffAndOnReachTheCallbacks() {
        StandInLight light = connected("lbf30b", A);

        // Turning Bluetooth off reports both state steps before the link loss, and the link is not
        // restored when Bluetooth comes back on.
        LightBench.bluetoothOff();
        run(0);
        LightBench.bluetoothOn();
        run(0);

        assertFalse(light.isConnected());
        assertEquals(List.of("turning off", "off", "disconnected " + A + " 0", "turning on", "on"), events);
    }

    @Test
    public void deviceFrameReachesTheLight() {
        StandInLight light = connected("lbf30b", A);
        SjtyBleDevice device = new SjtyBleDevice(app, light.gatt(), "lbf30b", A);

        // One setColorTemp call writes exactly one frame to the light.
        device.setColorTemp(5600, 100, 50, false);

        assertEquals(List.of("016415E032FF00"), light.hexFrames());
    }

    @Test
    public void nameFilterMatchesFullOrPartially() {
        LightBench.addLight("lbf50b", A, 1);
        LightBench.addLight("lbf50b pro", B, 1);

        manager.scanDevice(true, 0, null, "lbf50b");
        run(0);
        assertEquals(List.of("found lbf50b v1"), events);
        events.clear();
        manager.stopScan();
        // With false the filter also accepts lbf50b pro, so both lights are found; stopScan runs
        // first so that the second scan starts fresh.
        manager.scanDevice(false, 0, null, "lbf50b");
        run(0);

        // The list is sorted because the order in which the two lights are found isn't fixed.
        events.sort(null);
        assertEquals(List.of("found lbf50b pro v1", "found lbf50b v1"), events);
    }

    @Test
    public void rescanAfterSixSilentSecondsKeepsTheNameFilter() {
        manager.scanDevice(true, 0, null, "lbf30b");
        // Six seconds pass with nothing found before any light advertises, and lights that show up
        // afterwards are still filtered by name.
        run(6000);
        LightBench.addLight("lbf30b", A, 1).advertise();
        LightBench.addLight("other", B, 1).advertise();
        run(0);

        assertEquals(List.of("found lbf30b v1"), events);
        assertTrue(manager.isScaning());
    }

    @Test
    public void withAnOuterGattCallbackTheQueueMovesOn() {
        StandInLight a = LightBench.addLight("lbf30b", A, 1).failConnections(133);
        StandInLight b = LightBench.addLight("lbf30b", B, 1);
        StandInLight c = LightBench.addLight("lbf30b", "C0:00:00:00:00:0C", 1);
        // An extra GattCallback set from outside must not keep the queue from moving on after A
        // fails with 133.
        manager.extendBluetoothGattCallback = new BluetoothGattCallback() {
        };

        manager.connectDevice(A);
        manager.connectDevice(B);
        manager.connectDevice(c.mac());
        run(1100);

        assertTrue(b.isConnected());
        assertTrue(c.isConnected());
    }

    @Test
    public void dropDuringDiscoveryLeavesTheNextAttemptAlone() {
        StandInLight a = LightBench.addLight("lbf30b", A, 1);
        StandInLight b = LightBench.addLight("lbf30b", B, 1);
        StandInLight c = LightBench.addLight("lbf30b", "C0:00:00:00:00:0C", 1).ignoreConnections();
        manager.connectDevice(A);
        manager.connectDevice(B);
        manager.connectDevice(c.mac());
        BluetoothGattCallback relay = shadowOf(a.gatt()).getGattCallback();
        // Only onConnectionStateChange is forwarded to the manager's callback, so A connects but
        // holds the queue until it drops.
        shadowOf(a.gatt()).setGattCallback(new BluetoothGattCallback() { // discovery never answers
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                relay.onConnectionStateChange(gatt, status, newState);
            }
        });
        run(3000);
        a.dropLink();
        // Waiting out the full discovery timeout after the drop checks that the timeout still
        // pending from A's attempt starts no further attempt.
        run(BleManager2.Constants.DISCOVER_SERVICES_TIMEOUT);

        // the drop hands the queue to B, then to C, each once
        assertTrue(b.isConnected());
        assertEquals(1, c.connectCount());
    }

    @Test
    public void closeAllThenConnectingAgainConnects() {
        StandInLight light = connected("lbf30b", A);
        light.dropLink();
        run(0);

        // closeAll after a drop must still leave A connectable, so the next connectDevice reaches
        // it a second time.
        manager.closeAll();
        manager.connectDevice(A);
        run(100);

        assertEquals(List.of("disconnected " + A + " 0", "complete " + A), events);
        assertEquals(2, light.connectCount());
    }

    @Test
    public void silentMtuRequestDropsTheLight() {
        StandInLight light = connected("lbf30b", A);
        SjtyBleDevice device = new SjtyBleDevice(app, light.gatt(), "lbf30b", A);
        // An empty callback swallows the MTU answer, so the request waits out mtuTimeout and the
        // gatt ends up closed.
        shadowOf(light.gatt()).setGattCallback(new BluetoothGattCallback() {
        });

        device.setMtuNotification(true, uuid -> { });
        run(BleManager2.Constants.mtuTimeout);

        assertTrue(shadowOf(light.gatt()).isClosed());
    }

    @Test
    public void sendingWorksAgainOnceANewGattIsSet() {
        StandInLight light = connected("lbf30b", A);
        SjtyBleDevice device = new SjtyBleDevice(app, light.gatt(), "lbf30b", A);
        // Without a gatt, sendCommand returns false and A1 never reaches the light, so the light's
        // only frame is A2.
        device.cleanBluetoothGatt();
        assertFalse(device.sendCommand("A1"));

        device.setBluetoothGatt(light.gatt());

        assertTrue(device.sendCommand("A2"));
        assertEquals(List.of("A2"), light.hexFrames());
    }
}
