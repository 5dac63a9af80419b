package com.vellenia.flylink.ui.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jieli.OtaPresenter2;
import com.jieli.otasdk.model.ota.OTAEnd;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.activity.MessageActivity;
import com.vellenia.flylink.ui.adapter.ScanDevicesAdapter;
import com.vellenia.flylink.ui.ota.adapter.UpdaterDeviceAdapter;
import com.vellenia.flylink.ui.ota.bean.OtaUpdateBean;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.net.LocationData;
import com.vellenia.start.AppStart;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A12: the firmware update screen with a connected stand-in light, the sjtyApi stand-in and the JL OTA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtaActivityTest {
    private Application app;
    private SjtyApiServer server;
    /**
     * Set by connectOnTheMainScreen so a test can drive the main screen's lifecycle afterwards.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = new SjtyApiServer();
        // What server.start() returns goes to LocationData.setFront before any screen is built.
        // Constant.connectedDevices is static and outlives a test, so it is cleared before each
        // one.
        LocationData.setFront(server.start());
        LightBench.setUp(app);
        Constant.connectedDevices.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's way: connect the light on the main screen, settings, firmware update, check, upgrade. */
    @Test
    public void fetchesDownloadsAndUpgradesAConnectedLight() throws Exception {
        // The third argument is the version; 5 is below the v10 firmware the server offers for
        // lbf30b, so the light appears in the need list.
        StandInLight light = LightBench.addLight("lbf30b", "C0:00:00:00:0A:01", 5);
        MainActivity main = connectOnTheMainScreen(light);
        main.findViewById(R.id.iv_msg).performClick();
        MessageActivity settings = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.ll_ota_update).performClick();
        OtaActivity activity = Robolectric.buildActivity(OtaActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView need = activity.findViewById(R.id.rv_need);
        RecyclerView update = activity.findViewById(R.id.rv_update);

        // Loading must move the row from the need list to the update list, after asking the server
        // with the light's real name and caching a file equal to the served bytes.
        row(need, 0).findViewById(R.id.tv_load).performClick();
        waitFor(() -> update.getAdapter().getItemCount() == 1);
        assertEquals(0, need.getAdapter().getItemCount());
        assertEquals("asked with the light's real name", "lbf30b", server.lastRequest("ota/last").params.get("productSub"));
        File firmware = new File(app.getCacheDir(), "lbf30b_v10.ufw");
        assertArrayEquals(server.firmware("lbf30b_v10.ufw"), Files.readAllBytes(firmware.toPath()));

        // Clearing drops earlier writes so received() holds only the upgrade's bytes.
        light.clearFrames();
        activity.findViewById(R.id.btn_start_update).performClick();
        List<Integer> progress = new ArrayList<>();
        // Runs the main looper one task at a time, at most 500, until the status dialog appears.
        // After each task it reads the progress bar in the dialog tagged OTA and records the value
        // only when it changed, so the list holds each distinct step in order.
        for (int i = 0; i < 500 && statusDialog(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OTA");
            SeekBar bar = dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(R.id.tv_ota_progress);
            if (bar != null && (progress.isEmpty() || progress.get(progress.size() - 1) != bar.getProgress())) {
                progress.add(bar.getProgress());
            }
        }
        byte[] image = server.firmware("lbf30b_v10.ufw");
        assertArrayEquals(image, received(light));
        // the progress dialog follows the bytes written, one MTU-sized piece after the other
        List<Integer> written = new ArrayList<>(List.of(0));
        for (int sent = 0; sent < image.length; ) {
            sent = Math.min(image.length, sent + light.mtu() - 3);
            written.add(Math.round(sent * 100f / image.length));
        }
        assertEquals(written, progress);
        assertEquals(app.getString(R.string.upgrade_success), statusText(activity));

        // Confirming the success dialog must start MainActivity with FLAG_ACTIVITY_CLEAR_TASK, so
        // the settings and update screens are not kept beneath it.
        statusDialog(activity).getDialog().findViewById(R.id.tv_sure).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** A light asking for a mandatory upgrade when it connects: the update screen fetches and upgrades by itself. */
    @Test
    public void mandatoryUpgradeRunsByItself() throws Exception {
        StandInLight light = LightBench.addLight("lbf50b", "C0:00:00:00:0A:02", 0);
        // With a readable INFO_UUID characteristic holding 1, connecting must start OtaActivity
        // with isMandatoryUpgrade set, as asserted below.
        light.addCharacteristic(BleManager.INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{1});
        MainActivity main = connectOnTheMainScreen(light);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isMandatoryUpgrade", false));
        OtaActivity activity = Robolectric.buildActivity(OtaActivity.class, intent).setup().get();

        // No button is pressed: the screen must fetch, download and write the lbf50b image on its
        // own until the status dialog shows success.
        waitFor(() -> statusDialog(activity) != null);
        assertArrayEquals(server.firmware("lbf50b_v10.ufw"), received(light));
        assertEquals(app.getString(R.string.upgrade_success), statusText(activity));
    }

    /** The user comes back without the mandatory upgrade, connects a light: its loss is heard. */
    @Test
    public void backFromAMandatoryUpgradeTheMainScreenHearsTheLightsAgain() throws Exception {
        StandInLight light = LightBench.addLight("lbf50b", "C0:00:00:00:0A:09", 0);
        light.addCharacteristic(BleManager.INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{1});
        // The second light lacks the INFO_UUID characteristic the first one has.
        StandInLight other = LightBench.addLight(Constant.SCAN_NAME2, "C0:00:00:00:0A:0A", 5);
        MainActivity main = connectOnTheMainScreen(light);
        // This lifecycle round stands for leaving the update screen without upgrading and coming
        // back to the main screen.
        mainScreen.pause().stop().restart().resume();

        main.findViewById(R.id.iv_center).performClick();
        AppStart.idle(500);
        tapRow(AppStart.sheet().findViewById(R.id.dialog_rv), other.mac());
        AppStart.until(other::isConnected);
        AppStart.idle(500);
        assertEquals(other.mac(), Constant.connectedDevices.get(0).getMacAddress());
        // An empty list after the drop shows that the restarted main screen heard the loss.
        other.dropLink();
        AppStart.idle(500);
        assertEquals(0, Constant.connectedDevices.size());
    }

    @Test
    public void aLightNotBehindNeedsNoUpdate() throws Exception {
        // Version 10 equals the offered firmware, so the row's load label must turn to the
        // no-update text and nothing moves to the update list.
        connect("lbf30b", "C0:00:00:00:0A:03", 10);
        OtaActivity activity = Robolectric.buildActivity(OtaActivity.class).setup().get();
        RecyclerView need = activity.findViewById(R.id.rv_need);

        row(need, 0).findViewById(R.id.tv_load).performClick();
        waitFor(() -> server.lastRequest("ota/last") != null && ((TextView) row(need, 0).findViewById(R.id.tv_load))
                .getText().toString().equals(app.getString(R.string.no_need_update)));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_update)).getAdapter().getItemCount());
    }

    @Test
    public void aFirmwareNameOutsideTheCacheDirIsNotFetched() throws Exception {
        // The extra version 11 entry names its file ../escape.ufw, which would resolve above the
        // cache directory. The screen must show and then close its loading dialog, keep the light
        // in the need list and ask the server for no such file.
        server.addFirmware("lbf30b", 11, "1.1", "../escape.ufw", new byte[64]);
        connect("lbf30b", "C0:00:00:00:0A:04", 5);
        OtaActivity activity = Robolectric.buildActivity(OtaActivity.class).setup().get();
        RecyclerView need = activity.findViewById(R.id.rv_need);

        row(need, 0).findViewById(R.id.tv_load).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertEquals(1, need.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_update)).getAdapter().getItemCount());
        assertNull("no download asked", server.lastRequest("escape.ufw"));
    }

    @Test
    public void aFirmwareFileTheServerLacksIsNotKept() throws Exception {
        // Removing the served file while keeping its metadata makes the download fail. The light
        // must stay in the need list, and no file may be left in the cache.
        ReflectionHelpers.<Map<String, byte[]>>getField(server, "files").remove("ota/lbf30b_v10.ufw");
        connect("lbf30b", "C0:00:00:00:0A:06", 5);
        OtaActivity activity = Robolectric.buildActivity(OtaActivity.class).setup().get();
        RecyclerView need = activity.findViewById(R.id.rv_need);

        row(need, 0).findViewById(R.id.tv_load).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(1, need.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_update)).getAdapter().getItemCount());
        assertFalse(new File(app.getCacheDir(), "lbf30b_v10.ufw").exists());
    }

    @Test
    public void removingTheSelectedLastDeviceMovesTheSelection() {
        UpdaterDeviceAdapter adapter = new UpdaterDeviceAdapter(app, true, new ArrayList<>(List.of(
                new OtaUpdateBean("A", "lbf30b", "C0:00:00:00:0A:07", 1), new OtaUpdateBean("B", "lbf30b", "C0:00:00:00:0A:08", 1))));
        // With the second of two rows selected, removing it moves the selection to the row before.
        // Removing the last row leaves the selected mac empty.
        adapter.setSelectedIndex(1);
        adapter.removeIndex(1);
        assertEquals("C0:00:00:00:0A:07", adapter.getSelectedIndexMac());
        adapter.removeIndex(0);
        assertEquals("", adapter.getSelectedIndexMac());
    }

    @Test
    public void aLightLostDuringTheUpgradeFails() throws Exception {
        StandInLight light = connect("lbf50b", "C0:00:00:00:0A:05", 0);
        // The extras mirror a mandatory upgrade for this light, so the screen starts upgrading
        // without any tap.
        Intent intent = new Intent(app, OtaActivity.class).putExtra("isMandatoryUpgrade", true)
                .putExtra("deviceMac", light.mac()).putExtra("name", "Light").putExtra("realName", "lbf50b");
        light.maxMtu(23);
        // The listener drops the link when the third write to the OTA characteristic arrives; the
        // screen must then report failure.
        light.onFrame((l, characteristic, frame) -> {
            if (characteristic.equals(BleManager.OTA_WRITE_UUID) && l.writes(characteristic).size() == 3) {
                l.dropLink();
            }
        });
        OtaActivity activity = Robolectric.buildActivity(OtaActivity.class, intent).setup().get();

        waitFor(() -> statusDialog(activity) != null);
        assertEquals(app.getString(R.string.upgrade_failed), statusText(activity));
    }

    /** The end codes: 0 success, 1048575 (cancelled) and others failure, 16392 ignored. */
    @Test
    public void endCodes() {
        // Each code gets a fresh screen, destroyed before the next code is posted to the
        // presenter's single state LiveData. Code 16392 must leave no status dialog, which
        // statusText reports as null.
        int[] codes = {0, 1048575, 16392, 4097};
        String[] shown = {app.getString(R.string.upgrade_success), app.getString(R.string.upgrade_failed), null,
                app.getString(R.string.upgrade_failed)};
        for (int i = 0; i < codes.length; i++) {
            ActivityController<OtaActivity> screen = Robolectric.buildActivity(OtaActivity.class).setup();
            OtaPresenter2.getInstance(app).otaViewModel.getOtaStateMLD().setValue(new OTAEnd(null, codes[i], "end"));
            idle();
            assertEquals("code " + codes[i], shown[i], statusText(screen.get()));
            screen.pause().stop().destroy();
        }
    }

    /**
     * Grants permissions, builds the main screen and taps the privacy dialog's agree button. The
     * centre button opens the scan sheet, whose row for this light is tapped, and the sheet is
     * closed once the light reports a connection.
     */
    private MainActivity connectOnTheMainScreen(StandInLight light) throws InterruptedException {
        shadowOf(app).grantPermissions(AppStart.PERMISSIONS);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        AppStart.dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
        AppStart.idle(100);
        main.findViewById(R.id.iv_center).performClick();
        AppStart.idle(500);
        tapRow(AppStart.sheet().findViewById(R.id.dialog_rv), light.mac());
        AppStart.until(light::isConnected);
        AppStart.idle(500);
        AppStart.sheet().findViewById(R.id.dialog_iv_close).performClick();
        return main;
    }

    /** Taps the scan sheet's row of this light. */
    private static void tapRow(RecyclerView sheet, String mac) {
        // The child at index i is clicked for the adapter row at i, which holds only while every
        // row is laid out from the top. A mac with no row clicks nothing.
        List<DeviceInfoBean> rows = ((ScanDevicesAdapter) sheet.getAdapter()).getList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getMacAddress().equals(mac)) sheet.getChildAt(i).performClick();
        }
    }

    private StandInLight connect(String name, String mac, int version) {
        StandInLight light = LightBench.addLight(name, mac, version);
        // as MainActivity connects a light: the JL SDK hears the connection, then the light is registered
        OtaPresenter2.getInstance(app).jlGetBleCallback();
        BleManager2.getInstance(app).connectDevice(mac);
        // Idling lets the connection settle before getBluetoothGatt is asked for this mac.
        idle();
        SjtyBleDevice device = new SjtyBleDevice(app, OtaPresenter2.getInstance(app).getBluetoothGatt(mac), name, mac);
        device.setVersion(version);
        // The alias takes the mac's last two characters, so C0:00:00:00:0A:03 becomes Light 03.
        device.setAlias("Light " + mac.substring(mac.length() - 2));
        Constant.connectedDevices.add(device);
        return light;
    }

    /**
     * Lays the list out at 1080 by 1920 so its layout manager has bound views; findViewByPosition
     * returns null for a position with no laid-out view.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Joins every write to the OTA characteristic in order, giving the image as the light received
     * it.
     */
    private static byte[] received(StandInLight light) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] piece : light.writes(BleManager.OTA_WRITE_UUID)) {
            out.write(piece);
        }
        return out.toByteArray();
    }

    /**
     * The status dialog is found by the tag OTA_STATUS; before the upgrade ends this returns null.
     */
    private static DialogFragment statusDialog(OtaActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OTA_STATUS");
    }

    private static String statusText(OtaActivity activity) {
        DialogFragment dialog = statusDialog(activity);
        // A missing dialog yields null rather than failing, which the 16392 end code case relies
        // on.
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.tv_upgrade_status)).getText().toString();
    }

    /**
     * Twenty passes over the main looper let tasks posted by other tasks run too.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls every 20 ms while draining the looper, for at most 10 seconds; the final assertion
     * fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
