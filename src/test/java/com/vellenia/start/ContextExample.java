package com.vellenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.vellenia.context.activity.BaseStartActivity;
import com.vellenia.context.activity.BaseWebviewActivity;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.net.LocationData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.R;
import com.vellenia.ui.SjtyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * L3, the SDK's base activities, through one small subclass each (declared in the manifest):
 * WebScreen shows the server's pages, StartScreen runs the start checks before its own logic.
 * README: mvn -B test -Dtest=com.vellenia.start.ContextExample -DskipJlota=true
 */
@RunWith(RobolectricTestRunner.class)
public class ContextExample {

    /** A page screen with the SDK's layout. */
    public static class WebScreen extends BaseWebviewActivity {
        public WebScreen() {
            // Set in the constructor, so it is already true when the base class's onCreate runs;
            // the webview, title_tv and left_im lookups in the tests need that layout.
            useDefaultLayout = true;
        }
    }

    /** A start screen that needs Bluetooth: privacy dialog (China), permissions, Bluetooth on, then its logic. */
    public static class StartScreen extends BaseStartActivity {
        /**
         * Records the base class's callbacks in the order they arrive; the test prints it once
         * Bluetooth is on.
         */
        public final List<String> events = new ArrayList<>();
        private TextView text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Turns on the Bluetooth step that startScreen then answers through the enable
            // request.
            openBleThis = true;
            text = new TextView(this);
            text.setText("checking...");
            setContentView(text);
        }

        @Override
        protected void goInLogic() {
            events.add("goInLogic");
            text.setText("ready");
        }

        @Override
        protected void onPermissionDenied(List<String> permissions, boolean never) {
            // `never` adds " for good" to the entry, e.g. "denied [x] for good".
            events.add("denied " + permissions + (never ? " for good" : ""));
            text.setText("no permission");
        }

        @Override
        protected void reqPermissionsErr(Exception e) {
            events.add("error " + e);
        }
    }

    /**
     * Up to 1000 rounds of main-looper idle plus a 10 ms sleep, so about 10 s. Unlike BleExample's
     * until, it returns quietly on timeout, and callers see that only through what they print
     * next.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static SjtyApiServer startServer() {
        SjtyApiServer server = new SjtyApiServer();
        // The base URL must be set before init and before any NetData object is created.
        LocationData.setFront(server.start());
        NetInterface.checkProduct = false;
        NetInterface.init(RuntimeEnvironment.getApplication(), "1001", null, null);
        return server;
    }

    /** Builds and shows the activity the host last started. */
    public static <T extends Activity> T open(Activity host, Class<T> clazz) {
        // Takes and removes the next started intent, so each goWebAvtivity must be followed by
        // exactly one open.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /** The URL the screen's SjtyWebView last loaded. */
    public static String loaded(Activity screen) {
        SjtyWebView webView = screen.findViewById(R.id.webview);
        // Stays null until the screen loads something, which is why webScreen waits on it for the
        // page fetched by type.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webScreen() throws Exception {
        startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // By type, the page URL first has to come back from the server's html API, hence the
        // await.
        BaseWebviewActivity.goWebAvtivity(host, SjtyWebView.TYPE_PRIVACY_POLICY, null, WebScreen.class);
        WebScreen byType = open(host, WebScreen.class);
        await(() -> loaded(byType) != null);
        System.out.println("page by type: " + loaded(byType));

        BaseWebviewActivity.goWebAvtivity(host, LocationData.getWEB_VIEW_URL() + "qa.html", "Questions", WebScreen.class);
        // Read without await, so this prints what was loaded during setup; a load that came later
        // would show up here as null.
        WebScreen byUrl = open(host, WebScreen.class);
        System.out.println("page by URL: " + loaded(byUrl)
                + ", title \"" + ((TextView) byUrl.findViewById(R.id.title_tv)).getText() + "\"");
        // The back icon of the default layout; isFinishing() should then be true.
        byUrl.findViewById(R.id.left_im).performClick();
        System.out.println("back icon closes it: " + byUrl.isFinishing());
    }

    @Test
    public void startScreen() throws Exception {
        startServer();
        // Set before the activity is built, so the screen starts with the China locale that brings
        // up the privacy dialog.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth off, so after the dialog the screen has to ask for it to be turned on.
        shadowOf(adapter).setEnabled(false);
        // Granted up front, so the permission step passes without reaching onPermissionDenied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
        StartScreen screen = controller.get();

        System.out.println("China locale: privacy dialog showing " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.net_py_agree).performClick();
        // The intent the screen started for a result once the user agreed; its action is printed
        // as the request.
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        System.out.println("agreed, permissions granted, Bluetooth off: asks " + enable.getAction());
        // The adapter is turned on before RESULT_OK is delivered, so any re-check of its state
        // finds it enabled.
        adapter.enable();
        // Hands the result to the screen; after that, events should show goInLogic.
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        System.out.println("Bluetooth turned on: " + screen.events);
    }
}
