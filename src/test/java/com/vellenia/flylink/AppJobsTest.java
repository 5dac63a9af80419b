package com.vellenia.flylink;

import static com.vellenia.start.AppStart.FLY_LINK;
import static com.vellenia.start.AppStart.LBF30B;
import static com.vellenia.start.AppStart.PERMISSIONS;
import static com.vellenia.start.AppStart.dialog;
import static com.vellenia.start.AppStart.idle;
import static com.vellenia.start.AppStart.rows;
import static com.vellenia.start.AppStart.sheet;
import static com.vellenia.start.AppStart.standIns;
import static com.vellenia.start.AppStart.until;
import static com.vellenia.start.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.flylink.bean.AliasBean;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.ui.adapter.ScanDevicesAdapter;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.activity.TextActivity;
import com.vellenia.flylink.utils.SPUtils;
import com.vellenia.host.SjtyApiServer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs A1-A5 through the real App and MainActivity, with the stand-in lights and server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The test Application; permissions are granted on its shadow, and BleManager2 is looked up
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SjtyApiServer server;

    @Before
    public void setUp() {
        server = standIns(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * granted=false leaves the permission request to the app. accept=false leaves the privacy
     * dialog open for the test. idle(100) lets the work posted by agreeing run.
     */
    private MainActivity start(boolean granted, boolean accept) {
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (accept) {
            dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
            idle(100);
        }
        return main;
    }

    /**
     * idle(500) lets the scan fill the sheet before its list is returned.
     */
    private RecyclerView openSheet(MainActivity main) {
        main.findViewById(R.id.iv_center).performClick();
        idle(500);
        return sheet().findViewById(R.id.dialog_rv);
    }

    /** Taps the Fly link light's row in the scan sheet, then waits for the connection to change. */
    private StandInLight tapFlyLink(RecyclerView sheetList) throws InterruptedException {
        // The starting state is recorded so that the same helper serves both connect and
        // disconnect.
        StandInLight light = LightBench.light(FLY_LINK);
        boolean was = light.isConnected();
        List<DeviceInfoBean> scanned = ((ScanDevicesAdapter) sheetList.getAdapter()).getList();
        int row = 0;
        while (!scanned.get(row).getMacAddress().equals(FLY_LINK)) row++;
        sheetList.getChildAt(row).performClick();
        // The wait ends only when the light's state has flipped and connectedDevices agrees: 1
        // entry after a connect, 0 after a disconnect.
        until(() -> light.isConnected() != was && Constant.connectedDevices.size() == (was ? 0 : 1));
        idle(500);
        return light;
    }

    /**
     * Clicks a link in the privacy text, builds the TextActivity that the main screen started from
     * that intent, waits for its WebView to load, and returns the loaded URL.
     */
    private String pageOf(MainActivity main, ClickableSpan link, TextView content) throws Exception {
        link.onClick(content);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TextActivity page = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    // A1
    @Test
    public void privacyDialogLinksOpenThePagesAndAcceptStartsTheChecks() throws Exception {
        MainActivity main = start(true, false);
        TextView content = dialog().findViewById(com.vellenia.net.R.id.net_py_content);
        // The assertions below expect the agreement link first and the privacy link second.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);

        assertEquals(server.baseUrl() + "webHtml/html/user_agreement.html?lang=zh-CN", pageOf(main, links[0], content));
        assertEquals(server.baseUrl() + "webHtml/html/privacy_policy.html?lang=zh-CN", pageOf(main, links[1], content));
        // Opening the pages does not start scanning; only agreeing to the dialog does.
        assertFalse(BleManager2.getInstance(app).isScaning());

        dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
        idle(100);
        assertTrue(BleManager2.getInstance(app).isScaning());
    }

    @Test
    public void refusingThePrivacyDialogClosesTheScreen() {
        MainActivity main = start(true, false);
        // Refusing the privacy dialog finishes the main screen.
        dialog().findViewById(com.vellenia.net.R.id.net_py_refuse).performClick();
        assertTrue(main.isFinishing());
    }

    // A2
    @Test
    public void permissionsAndBluetoothThenTheScanListsTheAppsLights() {
        // Two extra lights, one with a different name and one at -90 dBm; neither is among the
        // rows expected below.
        LightBench.addLight("other", "C0:00:00:00:00:03", 1);
        LightBench.addLight("lbf50b", "C0:00:00:00:00:04", 1).rssi(-90);
        LightBench.bluetoothOff();
        // The alias Desk is saved for LBF30B before start, so its row must show Desk.
        SPUtils.putAliasList(new ArrayList<>(List.of(new AliasBean("Desk", LBF30B))));
        // Privacy is agreed but nothing is granted, so the centre button first raises the
        // permission request, and the Bluetooth request comes after the grant.
        MainActivity main = start(false, true);

        main.findViewById(R.id.iv_center).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        LightBench.bluetoothOn();
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        // Gives the scan that starts after Bluetooth comes on time to fill the sheet.
        idle(500);

        List<String> listed = rows(sheet().findViewById(R.id.dialog_rv));
        // Sorting removes the dependence on scan order.
        Collections.sort(listed);
        assertEquals(List.of("Desk", "Fly link light"), listed);
        List<String> saved = new ArrayList<>();
        for (AliasBean alias : SPUtils.getAliasList()) saved.add(alias.getMacAddress() + " " + alias.getAlias());
        Collections.sort(saved);
        // The Fly link light had no alias, so the scan saved its default name; the Desk alias is
        // kept as saved.
        assertEquals(List.of(FLY_LINK + " Fly link light", LBF30B + " Desk"), saved);
    }

    // A3
    @Test
    public void scanSheetConnectsAndDisconnectsALight() throws Exception {
        MainActivity main = start(true, true);
        RecyclerView list = openSheet(main);

        // After the connect, only Fly link's row shows the check. The light's version 0x0102
        // reaches connectedDevices, and the connected list shows its alias.
        StandInLight light = tapFlyLink(list);
        assertEquals(List.of(true, false), checks(list));
        assertEquals(0x0102, Constant.connectedDevices.get(0).getVersion());
        assertEquals(List.of("Fly link light"), rows(main.findViewById(R.id.rv_connect_devices)));

        // A second tap on the same row disconnects and empties the connected list.
        tapFlyLink(list);
        assertEquals(List.of(), rows(main.findViewById(R.id.rv_connect_devices)));
    }

    @Test
    public void aLightThatFailsIsTriedThreeTimesThenGivenUpWithAToast() throws Exception {
        // Every connection attempt to the Fly link light fails with the given status.
        StandInLight light = LightBench.light(FLY_LINK).failConnections(133);
        MainActivity main = start(true, true);
        RecyclerView list = openSheet(main);
        List<DeviceInfoBean> scanned = ((ScanDevicesAdapter) list.getAdapter()).getList();
        list.getChildAt(scanned.get(0).getMacAddress().equals(FLY_LINK) ? 0 : 1).performClick();

        until(() -> ShadowToast.getLatestToast() != null);
        // After the toast appears, idle(5000) lets any further retry run, so the count of 3 is
        // final.
        idle(5000);
        assertEquals(3, light.connectCount());
        // The toast uses a custom view; its message must be the Chinese text for a connection
        // timeout.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("连接超时", toast.getText().toString());
    }

    /**
     * The screen is destroyed straight after the tap, before the queued connect runs. After 3 s
     * the light has seen no connect attempt at all.
     */
    @Test
    public void leavingBeforeAQueuedConnectRunsDropsIt() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
        idle(100);
        RecyclerView list = openSheet(screen.get());
        List<DeviceInfoBean> scanned = ((ScanDevicesAdapter) list.getAdapter()).getList();
        list.getChildAt(scanned.get(0).getMacAddress().equals(FLY_LINK) ? 0 : 1).performClick();
        screen.pause().stop().destroy();
        idle(3000);
        assertEquals(0, LightBench.light(FLY_LINK).connectCount());
    }

    // A4
    @Test
    public void lightTabCentreButtonSwitchesTheLightsOffAndOn() throws Exception {
        MainActivity main = start(true, true);
        StandInLight light = tapFlyLink(openSheet(main));
        sheet().findViewById(R.id.dialog_iv_close).performClick();

        // Switching to the light tab selects its icon and shows the fragment; there, the centre
        // button sends commands instead of opening the sheet.
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        assertTrue(main.findViewById(R.id.iv_light_control).isSelected());
        assertTrue(main.findViewById(R.id.ll_fragment).isShown());
        // Frames sent while connecting are dropped, so only the two presses are counted.
        light.clearFrames();
        main.findViewById(R.id.iv_center).performClick();
        until(() -> light.frames().size() == 1);
        main.findViewById(R.id.iv_center).performClick();
        until(() -> light.frames().size() == 2);

        // One frame per press, in order; upper() normalises case so the comparison does not depend
        // on how hexFrames prints the bytes.
        assertEquals(List.of("01000A8C0AFF00", "01640A8C0AFF00"), upper(light.hexFrames()));
        main.findViewById(R.id.iv_device_manager).performClick();
        idle(100);
        assertFalse(main.findViewById(R.id.ll_fragment).isShown());
    }

    /** Which rows of the scan sheet show the connected check, Fly link's first. */
    private static List<Boolean> checks(RecyclerView sheetList) {
        // Fly link's value is inserted at index 0 and every other value is appended. Example: for
        // scanned [LBF30B, FLY_LINK] with checks false, true, shown becomes [false] and then
        // [true, false].
        List<DeviceInfoBean> scanned = ((ScanDevicesAdapter) sheetList.getAdapter()).getList();
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < scanned.size(); i++) {
            boolean check = sheetList.getChildAt(i).findViewById(R.id.item_iv_check).isShown();
            shown.add(scanned.get(i).getMacAddress().equals(FLY_LINK) ? 0 : shown.size(), check);
        }
        return shown;
    }

    /**
     * Uppercases each hex string and returns them in the same order.
     */
    private static List<String> upper(List<String> hex) {
        List<String> out = new ArrayList<>();
        for (String h : hex) out.add(h.toUpperCase());
        return out;
    }

    // A5
    @Test
    public void bluetoothOffClearsTheListsAndOnScansAgain() throws Exception {
        MainActivity main = start(true, true);
        RecyclerView list = openSheet(main);
        tapFlyLink(list);

        // Bluetooth off must empty connectedDevices, the connected list and the sheet.
        LightBench.bluetoothOff();
        idle(500);
        assertTrue(Constant.connectedDevices.isEmpty());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_connect_devices)).getChildCount());
        assertEquals(0, list.getChildCount());

        LightBench.bluetoothOn();
        idle(500);
        assertEquals(2, list.getChildCount());
    }
}
