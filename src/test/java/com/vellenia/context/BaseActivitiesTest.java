package com.vellenia.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.vellenia.context.activity.BaseWebviewActivity;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.net.LocationData;
import com.vellenia.net.R;
import com.vellenia.start.ContextExample;
import com.vellenia.start.ContextExample.StartScreen;
import com.vellenia.start.ContextExample.WebScreen;
import com.vellenia.ui.SjtyWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** L3 through the example subclasses: the page screen and the start checks. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {
    /**
     * Plain activity used only as the context that starts the screens under test.
     */
    private Activity host;
    private SjtyApiServer server;

    @Before
    public void setUp() {
        // A fresh server per test, so answers set with server.answer apply only to that test;
        // tearDown stops it.
        server = ContextExample.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageByTypeFromServerAndBackIconCloses() throws Exception {
        // goWebAvtivity only starts the screen from host; ContextExample.open builds that started
        // activity, and the page URL arrives later, hence the await.
        BaseWebviewActivity.goWebAvtivity(host, SjtyWebView.TYPE_PROTOCOL, null, "Agreement", WebScreen.class);
        WebScreen screen = ContextExample.open(host, WebScreen.class);
        ContextExample.await(() -> ContextExample.loaded(screen) != null);
        // A TYPE_PROTOCOL page resolves to user_agreement.html under the web view base URL, with
        // the lang parameter taken from the default test locale.
        assertEquals(LocationData.getWEB_VIEW_URL() + "user_agreement.html?lang=en", ContextExample.loaded(screen));
        assertEquals("Agreement", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        screen.findViewById(R.id.left_im).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPageClosesWithItsMessage() throws Exception {
        // An intent with no extras gives the screen no page type, so it must finish at once and
        // toast params_err.
        host.startActivity(new Intent(host, WebScreen.class));
        WebScreen none = ContextExample.open(host, WebScreen.class);
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.params_err), ShadowToast.getTextOfLatestToast());

        // Making html/getQa answer 500 drives the failure path. The screen finishes and toasts
        // loading_fail. The failure arrives asynchronously, so the test waits for isFinishing.
        server.answer("html/getQa", 500);
        BaseWebviewActivity.goWebAvtivity(host, SjtyWebView.TYPE_QA, "light", WebScreen.class);
        WebScreen failed = ContextExample.open(host, WebScreen.class);
        ContextExample.await(failed::isFinishing);
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.loading_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chinaPrivacyThenPermissionsThenBluetoothReachGoInLogic() throws Exception {
        // The Chinese locale is set before the screen is built, so StartScreen shows the privacy
        // dialog, and no check runs until it is agreed.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // All three Bluetooth permissions are granted up front, so after agreement the only stage
        // left is enabling Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
        // Nothing may reach the screen's events before the privacy dialog is agreed.
        assertTrue(screen.events.isEmpty());

        ShadowDialog.getLatestDialog().findViewById(R.id.net_py_agree).performClick();
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // While the enable request is pending, no event is recorded yet.
        assertTrue(screen.events.isEmpty());
        // The adapter is turned on before the result arrives, so the check run on return passes
        // and records goInLogic exactly once.
        adapter.enable();
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("goInLogic"), screen.events);
    }

    @Test
    public void refusedPermissionsReachOnPermissionDenied() throws Exception {
        // Default locale and no grants: setup itself requests the permissions, with no dialog to
        // agree first.
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.BLUETOOTH_SCAN));
        // Every requested permission must also be declared in the package's manifest.
        String[] declared = screen.getPackageManager().getPackageInfo(screen.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).containsAll(asked));
        // Every asked permission is denied. The screen reports them all as denied for good, in one
        // event, and stays open instead of finishing.
        int[] denied = new int[asked.size()];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(Arrays.asList("denied " + asked + " for good"), screen.events);
        assertFalse(screen.isFinishing());
    }
}
