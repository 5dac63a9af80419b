package com.vellenia.jlota.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jieli.OtaPresenter2;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.jlota.MainActivity;
import com.vellenia.jlota.R;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.standin.ble.StandInLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/**
 * Starts the jlota program (J1) the way its user runs it, with a stand-in "Fly link" light in range and
 * an upgrade image at <cacheDir>/jl_ok.ufw: scan and connect, start the JL OTA, clean the callback.
 * Saves a PNG of the screen after each step under target/.
 * README: mvn -B test -Dtest=com.vellenia.jlota.start.JlotaStart -DskipApp=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JlotaStart {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LightBench.setUp(app);
        StandInLight light = LightBench.addLight("Fly link", "C0:00:00:00:0F:01", 0x0101);
        byte[] image = new byte[4096];
        // Seed 1 keeps the image bytes the same across runs.
        new Random(1).nextBytes(image);
        Files.write(new File(app.getCacheDir(), "jl_ok.ufw").toPath(), image);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Building the activity from the package's launch intent starts it the same way a launcher
        // would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        screen(activity, "jlota-1-start");

        activity.findViewById(R.id.start_scan_btn).performClick();
        idle();
        screen(activity, "jlota-2-connected");

        activity.findViewById(R.id.start_ota_btn).performClick();
        idle();
        screen(activity, "jlota-3-ota");
        int received = 0;
        // Adds up the payload of every write to the OTA characteristic; a complete upgrade gives
        // 4096.
        for (byte[] piece : light.writes(BleManager.OTA_WRITE_UUID)) {
            received += piece.length;
        }
        // The OTA state is read through getValue(), so this line throws NullPointerException if
        // the presenter never set a state.
        System.out.println("light " + light.mac() + " received " + received + " of " + image.length
                + " bytes in " + light.writes(BleManager.OTA_WRITE_UUID).size() + " pieces (MTU " + light.mtu()
                + "), OTA state: " + OtaPresenter2.getInstance(app).otaViewModel.getOtaStateMLD().getValue().getState());

        activity.findViewById(R.id.clean_ota_btn).performClick();
        // A null here means the clean button detached the JL callback from BleManager2.
        System.out.println("JL callback after clean: " + BleManager2.getInstance(app).extendBluetoothGattCallback);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Renders the decor view into an ARGB bitmap of its laid-out size. The config qualifiers give
     * a 360x640 dp screen at xhdpi, which is 2 px per dp, so the bitmap is at most 720x1280
     * pixels. Nothing here creates the target directory, so it must already exist.
     */
    private static void screen(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": \"" + ((TextView) activity.findViewById(R.id.ota_tv)).getText() + "\" -> " + png);
    }
}
