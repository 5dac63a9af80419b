/*
 * Robolectric tests of OtaPresenter2's default observers. Each test adds lights to LightBench,
 * inits the presenter with an activity and four nulls, then pushes values into the view models'
 * LiveData and checks what reached the lights. setValue runs the observers at once on the main
 * thread, and idle drains the work they post.
 */
package com.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.jieli.otasdk.model.ScanResult;
import com.jieli.otasdk.model.ota.OTAEnd;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.jieli.otasdk.tool.ota.ble.model.BleDevice;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class OtaPresenter2Test {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LightBench.setUp(app);
    }

    /** The default OTA state observer: only end code 0 closes BleManager2's links; 1048575, 16392 and others leave them. */
    @Test
    public void onlyASuccessfulEndClosesTheLinks() {
        StandInLight light = LightBench.addLight("lbf30b", "C0:00:00:00:0E:01", 0x0101);
        BleManager2.getInstance(app).connectDevice(light.mac());
        idle();
        assertTrue(light.isConnected());
        OtaPresenter2 presenter = OtaPresenter2.getInstance(app);
        // The four null arguments leave the presenter's default observers in place, and both tests
        // depend on them.
        presenter.init(Robolectric.buildActivity(ComponentActivity.class).setup().get(), null, null, null, null);

        for (int code : new int[]{1048575, 16392, 4098}) {
            // Each failing end is delivered on its own and the gatt is checked right after, so a
            // close caused by any single code is caught.
            presenter.otaViewModel.getOtaStateMLD().setValue(new OTAEnd(light.device(), code, "failed"));
            assertFalse("code " + code, shadowOf(light.gatt()).isClosed());
        }
        presenter.otaViewModel.getOtaStateMLD().setValue(new OTAEnd(light.device(), 0, "done"));
        assertTrue(shadowOf(light.gatt()).isClosed());
    }

    /** The default scan observer connects a strong "Fly link" once, and again after it dropped. */
    @Test
    public void defaultScanObserverConnectsOnce() {
        StandInLight light = LightBench.addLight("Fly link", "C0:00:00:00:0E:02", 0x0101);
        OtaPresenter2 presenter = OtaPresenter2.getInstance(app);
        presenter.init(Robolectric.buildActivity(ComponentActivity.class).setup().get(), null, null, null, null);
        // The same ScanResult, at RSSI -40, is pushed on every sighting below.
        ScanResult seen = new ScanResult(new BleDevice(light.device(), -40));
        presenter.connectViewModel.getScanResultMLD().setValue(seen);
        idle();
        // A second sighting while the link is up must not start another connect, so the count
        // stays at 1.
        presenter.connectViewModel.getScanResultMLD().setValue(seen);
        idle();
        assertEquals(1, light.connectCount());

        // After the drop the light can be connected again, so the next sighting has to make a
        // second attempt.
        light.dropLink();
        idle();
        presenter.connectViewModel.getScanResultMLD().setValue(seen);
        idle();
        assertEquals(2, light.connectCount());
    }

    /**
     * Each idle runs everything due on the main looper; twenty passes let tasks posted by those
     * tasks run as well.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
