package com.vellenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.DeviceConnectedBus2;
import com.vellenia.blelibrary.core.callbak.BleCallbackHelper;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;
import com.vellenia.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * L1 example: the BLE library against two stand-in lights. A scan filtered by service UUID finds
 * one of them; it is connected, passes the wake/check handshake, answers a command through an
 * analysis interface, gets the keep-alive and, while the real-time timer runs, a status query
 * every 300 ms.
 * mvn -B test -Dtest=com.vellenia.start.BleExample -DskipJlota=true
 */
@RunWith(RobolectricTestRunner.class)
public class BleExample {
    /**
     * Scan filter; keep it in step with the text returned by getServiceUUID below, or the scan and
     * the device disagree on the service.
     */
    private static final UUID SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");

    /** A device of the library's own kind: brightness query, status in real time. */
    static class ExampleDevice extends BaseDevice<String> {
        ExampleDevice(Application context, BluetoothGatt gatt) {
            super(context, gatt);
        }

        /** Sends A1; the light answers B1 + brightness. */
        boolean queryBrightness(AnalyticDataInterface.ReturnDataInterface<Integer> back) {
            // The three overrides tell sendCommand how to handle the answer to "A1": which prefix
            // to expect, which characteristic it arrives on, and how to turn it into the value
            // passed to `back`.
            return sendCommand("A1", back, new AnalyticDataInterface<Integer>() {
                @Override
                public String getTopString() {
                    // Matches the bench answer "B164" set up for "A1" in run().
                    return "B1";
                }

                @Override
                public String notifiUuId() {
                    return getNotifyUUID();
                }

                @Override
                public Integer analyticData(String data) {
                    // For "B164", substring(2, 4) is "64", which parses as hex to 100; an answer
                    // shorter than four characters would throw StringIndexOutOfBoundsException.
                    return Integer.parseInt(data.substring(2, 4), 16);
                }
            });
        }

        @Override
        protected void realTimeSynchronization() {
            // The status query sent on each real-time tick; the bench answers it with "B20102",
            // and those answers are what startRealTime's callback receives.
            sendCommand("A2");
        }

        @Override
        protected String initDeviceInfo() {
            return "";
        }

        @Override
        public String getDeviceInfo() {
            return deviceInfo;
        }

        @Override
        public String getServiceUUID() {
            // Same text as SERVICE, so the device looks up the service the scan filtered on.
            return "0000ae00-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getNotifyUUID() {
            return "0000ae02-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getWriteUUID() {
            return "0000ae01-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public boolean analysisData(String uuid, byte[] value, BluetoothGatt gatt) {
            return false;
        }
    }

    /**
     * The real-time callback fills this list while `until` reads its size, so both sides lock on
     * the list itself.
     */
    private final List<String> realTime = new ArrayList<>();
    /**
     * Set by connectCompleteCallback; null until then, and ExampleDevice can't be built before it
     * is set.
     */
    private BluetoothGatt connected;
    private Integer brightness;
    private boolean notifyReady;

    /**
     * Polls for up to 10 s, from 10_000_000_000 ns. Each round moves the Robolectric main looper
     * 10 ms forward and sleeps 10 ms of real time, so both posted main-thread work and background
     * threads can progress. A timeout throws AssertionError("no " + what).
     */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bench is set up before any light is added or the manager is created.
        LightBench.setUp(app);
        SPUtil.init(app);
        // Only this light gets a handshake and canned answers ("A1" -> "B164", "A2" -> "B20102").
        // A connection to the second light would leave the handshake and brightness waits to time
        // out.
        StandInLight light = LightBench.addLight("lbf30b", "C0:00:00:00:00:01", 0x0102)
                .sjtyHandshake(new byte[32])
                .answer("A1", "B164")
                .answer("A2", "B20102");
        LightBench.addLight("Cs_Ble_Mesh", "C0:00:00:00:00:02", 0x0101);

        BleManager2 manager = BleManager2.getInstance(app);
        manager.registerCallback(new BleCallbackHelper() {
            @Override
            public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult scanResult) {
                System.out.println("found " + device.getName() + " " + device.getAddress() + " rssi " + rssi);
                // Connects to every reported device as soon as it is seen; with two results,
                // `connected` would hold whichever completed last.
                manager.connectDevice(device.getAddress());
            }

            @Override
            public void connectCompleteCallback(BluetoothGatt gatt) {
                System.out.println("connected " + gatt.getDevice().getAddress());
                connected = gatt;
            }

            @Override
            public void disconnectedCallback(String mac, int status) {
                System.out.println("disconnected " + mac + " status " + status);
            }
        });

        System.out.println("scan for service " + SERVICE);
        manager.scanDevice(true, 0, new UUID[]{SERVICE});
        // Blocks until connectCompleteCallback has stored the GATT that the device below needs.
        until("connection", () -> connected != null);

        ExampleDevice device = new ExampleDevice(app, connected);
        DeviceConnectedBus2.getInstance(app).addDevice(device);
        // Answers come back as notifications, so the callback must have fired before any command
        // is sent.
        device.setMtuNotification(true, uuid -> notifyReady = true);
        until("notifications", () -> notifyReady);
        // Checked on the light's side, because the test itself gets no handshake callback.
        until("handshake", light::handshakePassed);
        System.out.println("MTU " + device.getRequestMtu() + ", handshake passed");

        device.queryBrightness(new AnalyticDataInterface.ReturnDataInterface<Integer>() {
            @Override
            public void returnValue(Integer value) {
                brightness = value;
            }
        });
        // With the bench answer "B164", the value printed here is 100.
        until("brightness", () -> brightness != null);
        System.out.println("brightness " + brightness);

        System.out.println("keep-alive sent: " + device.sendKeepConnCmd());

        // One tick every 300 ms, so three answers need at least 900 ms of looper time.
        device.startRealTime(300, data -> {
            synchronized (realTime) {
                realTime.add(data);
            }
        });
        until("three real-time answers", () -> {
            synchronized (realTime) {
                return realTime.size() >= 3;
            }
        });
        // Stopped before reading; the list may already hold more than three entries, so only the
        // first three are printed.
        device.stopRealTime();
        System.out.println("real-time " + realTime.subList(0, 3));

        DeviceConnectedBus2.getInstance(app).removeDevice(light.mac());
        until("disconnection", () -> !light.isConnected());
        // Runs any main-looper work still queued, such as disconnectedCallback, before the frame
        // log is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("frames the light got: " + light.hexFrames());
    }
}
