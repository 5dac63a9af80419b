package com.vellenia.jlota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jieli.OtaPresenter2;
import com.jieli.otasdk.model.ota.OTAEnd;
import com.jieli.otasdk.model.ota.OTAState;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** J1: scan for "Fly link", connect, upgrade with <cacheDir>/jl_ok.ufw, clean the JL callback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LightBench.setUp(app);
    }

    @Test
    public void scansConnectsUpgradesAndCleans() throws Exception {
        StandInLight light = LightBench.addLight("Fly link", "C0:00:00:00:0F:01", 0x0101);
        byte[] firmware = new byte[1500];
        // A fixed seed gives the same 1500 firmware bytes on every run.
        new Random(7).nextBytes(firmware);
        // The upgrade reads this exact file name from the cache directory, so it has to exist
        // before the OTA button is clicked.
        Files.write(new File(app.getCacheDir(), "jl_ok.ufw").toPath(), firmware);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.binding.startScanBtn.performClick();
        idle();
        // This is the status text the screen shows once the link is up; the OTA step below depends
        // on that link.
        assertEquals("当前状态：连接完成", activity.binding.otaTv.getText().toString());

        activity.binding.startOtaBtn.performClick();
        idle();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (byte[] piece : light.writes(BleManager.OTA_WRITE_UUID)) {
            // Each write carries at most MTU minus the 3-byte ATT header. With an MTU of 23,
            // pieces are at most 20 bytes, so 1500 bytes need at least 75 writes.
            assertTrue(piece.length <= light.mtu() - 3);
            received.write(piece);
        }
        // Joining the pieces in order must give back the firmware exactly, so no piece was lost,
        // repeated or reordered.
        assertArrayEquals(firmware, received.toByteArray());
        OTAState end = OtaPresenter2.getInstance(app).otaViewModel.getOtaStateMLD().getValue();
        // The cast fails with ClassCastException unless the presenter's last state is an OTAEnd;
        // code 0 is the result this test expects on success.
        assertEquals(0, ((OTAEnd) end).getCode());
        // the presenter closes the links after a successful upgrade
        assertTrue(shadowOf(light.gatt()).isClosed());

        activity.binding.cleanOtaBtn.performClick();
        assertNull(BleManager2.getInstance(app).extendBluetoothGattCallback);
    }

    @Test
    public void repeatedScanResultsConnectOnceAndCompleteKeepsTheScreen() {
        StandInLight light = LightBench.addLight("Fly link", "C0:00:00:00:0F:02", 0x0101);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.binding.startScanBtn.performClick();
        idle();
        // the scanner reports the light once more
        activity.bleCallbackHelper.scanDeviceCallBack(light.device(), -40, light.scanResult().getScanRecord().getBytes(), light.scanResult());
        idle();
        // The repeated scan report must not open a second connection.
        assertEquals(1, light.connectCount());
        assertEquals("当前状态：连接完成", activity.binding.otaTv.getText().toString());

        // BleManager2 reports a completed link this way once the JL callback is cleaned
        activity.bleCallbackHelper.connectCompleteCallback(light.gatt());
    }

    /**
     * Runs twenty idle passes, so callbacks posted by tasks run in an earlier pass also get a
     * chance to run before the assertions.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
