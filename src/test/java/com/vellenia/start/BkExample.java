package com.vellenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vellenia.bkota_3435.BluetoothLeService;
import com.vellenia.bkota_3435.MainActivity;
import com.vellenia.bkota_3435.OtaFileUtil;
import com.vellenia.bkota_3435.ota.BluetoothLeOtaHelper;
import com.vellenia.bkota_3435.ota.OtaCallback;
import com.vellenia.host.BkLight;
import com.vellenia.standin.ble.LightBench;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * L4, the BK3435 factory OTA library: a stand-in BK light is upgraded with a small image from the
 * cache dir, once by a subclass of its screen started with startThisChildren, once through
 * BluetoothLeOtaHelper. README: mvn -B test -Dtest=com.vellenia.start.BkExample -DskipJlota=true
 */
@RunWith(RobolectricTestRunner.class)
public class BkExample {

    /** The caller's screen: the library's, remembering what it upgraded. */
    public static class OtaScreen extends MainActivity {
        /**
         * The list is static, so it can still be read after the screen instance is gone.
         */
        public static final ArrayList<String> upgraded = new ArrayList<>();

        @Override
        protected void otaFinish(String mac) {
            // The library's own record in otaedMac is kept up to date as well as the list this
            // test reads.
            otaedMac.add(mac);
            upgraded.add(mac);
        }
    }

    @Test
    public void upgradeWithTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        hostBluetooth(app);
        // Eight 16-byte blocks make a 128-byte image with version 2 and ROM value 0x0101 in its
        // header.
        byte[] image = image(8, 0x0002, 0x0101);
        writeBin(app, "bk3435.bin", image);
        BkLight light = new BkLight("C0:00:00:00:34:35", "BK3435", 0x0001, 0x0101);
        light.advertise();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startThisChildren starts OtaScreen from the caller with the BIN name and the device name
        // to look for; the intent it sends is taken from the caller just below.
        MainActivity.startThisChildren(caller, OtaScreen.class, "bk3435.bin", new ArrayList<>(Arrays.asList("BK3435")), null);
        OtaScreen screen = Robolectric.buildActivity(OtaScreen.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The light must advertise before this, so the screen can find it while the looper is
        // idled.
        waitFor(light::complete);
        // Advertising stops after the upgrade, so the light is not found again.
        light.stop();

        System.out.println("screen: " + text(screen, com.vellenia.bkota_3435.R.id.status_tv) + " "
                + text(screen, com.vellenia.bkota_3435.R.id.progress_tv) + ", upgraded " + OtaScreen.upgraded);
        System.out.println("light " + light.mac + " holds " + light.blocks().size() + " blocks, same as the image: "
                + Arrays.equals(image, light.image()));
    }

    @Test
    public void upgradeWithTheHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        hostBluetooth(app);
        byte[] image = image(8, 0x0002, 0x0101);
        File bin = writeBin(app, "bk3435.bin", image);
        BkLight light = new BkLight("C0:00:00:00:34:36", "BK3435", 0x0001, 0x0101);

        // The helper is a singleton, so the callback set here replaces any one set earlier.
        BluetoothLeOtaHelper helper = BluetoothLeOtaHelper.getInstance();
        AtomicBoolean finished = new AtomicBoolean();
        helper.setOtaCallback(new OtaCallback() {
            @Override
            public void otaProgress(BluetoothGatt gatt, float progress) {
                System.out.println("helper: " + progress + "%");
            }

            @Override
            public void otaFinish(BluetoothGatt gatt, boolean isOk) {
                finished.set(isOk);
            }

            @Override
            public void gattReady(BluetoothGatt gatt, boolean isOk) {
                System.out.println("helper: gatt ready " + isOk);
            }

            @Override
            public void fileReady(BluetoothGatt gatt, boolean isOk) {
                System.out.println("helper: file ready " + isOk);
            }

            @Override
            public void versionCanOta(BluetoothGatt gatt, boolean canOta) {
                // The OTA starts only after the helper has compared the versions and allowed it.
                if (canOta) {
                    helper.startOta(gatt);
                }
            }
        });
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Services are discovered only once the link is up, and the helper receives the
                // gatt and file only after discovery.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                helper.setGattAndFile(app, gatt, bin);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Notifications are passed to the helper by UUID string and value.
                helper.receiveData(gatt, characteristic.getUuid().toString(), characteristic.getValue());
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Each write confirmation is forwarded, since the helper waits for it before
                // sending the next block.
                helper.writeBlockSuccessCallBack(gatt, characteristic, status);
            }
        };
        // The light is reached directly by its MAC without scanning, which is why this test never
        // makes it advertise.
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(light.mac).connectGatt(app, false, callback);
        waitFor(light::complete);
        // Afterwards the gatt is removed from the helper.
        helper.removeGatt(light.gatt());

        System.out.println("helper finished: " + finished.get() + "; light holds " + light.blocks().size()
                + " blocks, same as the image: " + Arrays.equals(image, light.image()));
    }

    /** What the phone gives the screen: Bluetooth on (no lights yet), permissions granted, its service bound. */
    public static void hostBluetooth(Application app) {
        LightBench.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The service is created and bound to its component name, so a bindService call from the
        // screen gets this service's binder.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    /** An image of n 16-byte blocks whose header says type 1 (BBBB), the version, n and the ROM version. */
    public static byte[] image(int n, int version, int rom) {
        byte[] image = new byte[n * 16];
        for (int i = 0; i < image.length; i++) {
            // Fills the image with a repeating byte pattern, which the header fields below then
            // partly overwrite.
            image[i] = (byte) (i * 7 + 3);
        }
        // The version and block count are stored little-endian in bytes 4 to 7; version 2 and n 8
        // give 02 00 08 00. Bytes 12 and 13 keep the filler pattern.
        image[4] = (byte) version;
        image[5] = (byte) (version >> 8);
        image[6] = (byte) n;
        image[7] = (byte) (n >> 8);
        Arrays.fill(image, 8, 12, (byte) 0x42);
        // The ROM value goes little-endian into bytes 14 and 15, so 0x0101 gives 01 01.
        image[14] = (byte) rom;
        image[15] = (byte) (rom >> 8);
        return image;
    }

    /** The image as a BIN file in the cache dir: obscure bytes first, as the library reads it. */
    public static File writeBin(Context context, String name, byte[] image) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is the library's obscure bytes followed by the image, in that order.
            out.write(OtaFileUtil.getObscure());
            out.write(image);
        }
        return file;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Waits for up to 20 s of real time and does not fail when time runs out, so the test
        // carries on and prints whatever state was reached.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle pass runs the callbacks posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
