package com.vellenia.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.vellenia.flylink.App;
import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.net.LocationData;
import com.vellenia.standin.ble.LightBench;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start: App and MainActivity under Robolectric with the stand-in lights advertising and
 * the stand-in server running. Saves a PNG of each screen it shows under target/flylink/: the main
 * screen with its privacy dialog, the scan sheet after accepting, a connected light, the light tab.
 * README: mvn -B test -Dtest=com.vellenia.start.AppStart -DskipJlota=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static final String FLY_LINK = "C0:00:00:00:00:01";
    public static final String LBF30B = "C0:00:00:00:00:02";
    /**
     * Both runtime Bluetooth permissions must be granted before the activity is built, or it
     * cannot scan or connect.
     */
    public static final String PERMISSIONS[] = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * This field is shared between standIns and tearDown, so it holds the server from the most
     * recent call.
     */
    private static SjtyApiServer server;

    /** Bluetooth on with two of the app's lights advertising, the stand-in server, the SDK pointed at it. */
    public static SjtyApiServer standIns(Application app) {
        // The bench must be set up before lights are added to it.
        LightBench.setUp(app);
        LightBench.addLight("Fly link", FLY_LINK, 0x0102);
        LightBench.addLight("lbf30b", LBF30B, 0x0103);
        server = new SjtyApiServer();
        // The SDK is pointed at the new server's base URL, so its requests never leave the
        // machine.
        LocationData.setFront(server.start());
        return server;
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper on in 50 ms steps until done (GATT and OkHttp work on other threads). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 400 steps of 50 ms is 20 s of looper time. The 5 ms real sleep gives GATT and
        // OkHttp threads time to post back.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(5);
        }
        // The condition is checked once more, so running out of steps fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** Idles the main looper until done, for work on other threads (OkHttp) posting back. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes of 10 ms is about 5 s of real time. The looper clock does not advance
        // here, so delayed tasks stay queued.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static Dialog dialog() {
        // This is the dialog shown most recently, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** The scan sheet while it shows, else null. */
    public static Dialog sheet() {
        // Only a BottomSheetDialog that is still showing counts, so a closed sheet gives null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BottomSheetDialog && dialog.isShowing()) return dialog;
        }
        return null;
    }

    /** The texts of a list's rows (first TextView of each row). */
    public static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only the rows the RecyclerView has laid out as children are read, not every item its
        // adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(firstText(list.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Searches depth first and returns the first TextView's text, or null when the subtree has
     * none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** The screen as shown: the activity's window and the dialogs open over it. */
    public static void shot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The activity window is drawn first and each dialog over it, so dialogs cover the screen
        // the way they appear on a device.
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Hidden dialogs and dialogs owned by another activity are skipped; dialogs with no
            // owner are drawn.
            if (!dialog.isShowing() || dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != activity) continue;
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is painted as black at dimAmount opacity; for example, 0.5 gives alpha
                // (int) 127.5, which is 127.
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is centred horizontally. Masking gravity with 0x70
            // (Gravity.VERTICAL_GRAVITY_MASK) and comparing with 0x50 (Gravity.BOTTOM) pins a
            // bottom sheet to the lower edge; any other dialog is centred. With a 640-pixel window
            // and a 200-pixel dialog, y is 440 for the bottom and 220 otherwise.
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, decor.getHeight() - view.getHeight()
                    - (decor.getHeight() - view.getHeight()) / 2f * ((params.gravity & 0x70) == 0x50 ? 0 : 1));
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/flylink", name + ".png");
        // Creates target/flylink when it is missing, so the file can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    @Before
    public void setUp() {
        standIns(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server that standIns started for this test.
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application class must be App, because the screens below depend on its
        // setup.
        assertTrue(app instanceof App);
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        shot(main, "1-main-privacy");

        // The agree button belongs to the net module's layout, so its id comes from that module's
        // R class.
        dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
        idle(100);
        main.findViewById(R.id.iv_center).performClick();
        idle(500);
        shot(main, "2-scan-sheet");

        RecyclerView list = sheet().findViewById(R.id.dialog_rv);
        // Clicking the first laid-out row connects that light, and the wait that follows ends once
        // the app lists exactly one connected device.
        list.getChildAt(0).performClick();
        until(() -> Constant.connectedDevices.size() == 1);
        idle(500);
        shot(main, "3-connected");

        // The sheet is closed before the tab is switched, so the last picture shows the light tab
        // without the sheet over it.
        sheet().findViewById(R.id.dialog_iv_close).performClick();
        main.findViewById(R.id.iv_light_control).performClick();
        idle(500);
        shot(main, "4-light-control");
    }
}
