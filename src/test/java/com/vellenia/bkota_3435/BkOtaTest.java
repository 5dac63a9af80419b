/*
 * Robolectric tests of the BK OTA screen and its helpers. start launches OtaScreen through
 * MainActivity.startThisChildren, so the screen reads the same extras a real caller passes, and it
 * keeps each controller for the @After destroy. The full upgrade runs against a BkLight
 * advertising on the Bluetooth that BkExample sets up; the other tests call
 * analysisOTAReceivedData, OtaFileInfo and ConversionUitl directly with hand-made inputs.
 */
package com.vellenia.bkota_3435;

import static com.vellenia.start.BkExample.hostBluetooth;
import static com.vellenia.start.BkExample.image;
import static com.vellenia.start.BkExample.waitFor;
import static com.vellenia.start.BkExample.writeBin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.widget.TextView;

import com.vellenia.bkota_3435.ota.GattOtaInfo;
import com.vellenia.host.BkLight;
import com.vellenia.start.BkExample.OtaScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BkOtaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<ActivityController<OtaScreen>> screens = new ArrayList<>();

    /** Each screen's statistics thread posts to the main looper until the screen is destroyed. */
    @After
    public void destroyScreens() {
        for (ActivityController<OtaScreen> screen : screens) {
            screen.destroy();
        }
    }

    /**
     * With resume true the lifecycle runs up to resume, which the upgrade needs; with false it
     * stops after onCreate, which is enough for screens expected to finish there or driven by
     * hand.
     */
    private OtaScreen start(String binName, ArrayList<String> names, String uuid, boolean resume) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startThisChildren(caller, OtaScreen.class, binName, names, uuid);
        ActivityController<OtaScreen> screen = Robolectric.buildActivity(OtaScreen.class,
                shadowOf(caller).getNextStartedActivity());
        screens.add(screen);
        return resume ? screen.setup().get() : screen.create().get();
    }

    @Test
    public void upgradeLeavesTheLightHoldingTheImage() throws Exception {
        hostBluetooth(app);
        // An image of six blocks; the checks below expect the light to have received all six and
        // to hold the same bytes.
        byte[] image = image(6, 0x0002, 0x0101);
        writeBin(app, "bk.bin", image);
        BkLight light = new BkLight("C0:00:00:00:00:01", "BK-OTA", 0x0001, 0x0101);
        light.advertise();
        // seccDevices is static and is not reset between tests, so the count is taken first and
        // compared as a difference.
        int succ = MainActivity.seccDevices;

        OtaScreen screen = start("bk.bin", new ArrayList<>(Arrays.asList("BK-OTA")), null, true);
        waitFor(light::complete);
        light.stop();

        assertArrayEquals(image, light.image());
        assertEquals(6, light.blocks().size());
        assertEquals(succ + 1, MainActivity.seccDevices);
        assertTrue(OtaScreen.upgraded.contains(light.mac));
        assertEquals("100%", ((TextView) screen.findViewById(R.id.progress_tv)).getText().toString());
    }

    @Test
    public void missingFileFinishesTheScreen() throws Exception {
        // No none.bin is written, so onCreate finds no file and finishes with the missing-file
        // toast.
        OtaScreen screen = start("none.bin", new ArrayList<>(Arrays.asList("BK-OTA")), null, false);

        assertTrue(screen.isFinishing());
        assertEquals("升级文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNamesAndNoUuidFinishTheScreen() throws Exception {
        writeBin(app, "bk.bin", image(6, 0x0002, 0x0101));
        // An empty name list with a null UUID is rejected even though the file exists.
        OtaScreen screen = start("bk.bin", new ArrayList<>(), null, false);

        assertTrue(screen.isFinishing());
        assertEquals("蓝牙名和UUID为空，请联系管理员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendPositionFollowsTheDevicesRequest() throws Exception {
        writeBin(app, "bk.bin", image(6, 0x0002, 0x0101));
        OtaScreen screen = start("bk.bin", null, "f000ffc0-0451-4000-b000-000000000000", false);
        try {
            // Requests arrive as two bytes, low byte first, so {3, 0} asks for block 3.
            screen.analysisOTAReceivedData(new byte[]{0, 0});
            screen.analysisOTAReceivedData(new byte[]{3, 0});
            assertEquals(3, screen.otaFileBlockInfo.iBlocks);
            // 48 bytes for 3 blocks puts the position at 16 bytes per block index.
            assertEquals(48, screen.otaFileBlockInfo.iBytes);

            // asking for nBlocks while programming means every block arrived: the position stays
            screen.analysisOTAReceivedData(new byte[]{6, 0});
            assertEquals(3, screen.otaFileBlockInfo.iBlocks);
        } finally {
            // Reset whatever the asserts did, since the requests above may have set it.
            screen.mProgramming = false;
        }
    }

    @Test
    public void lastRequestAfterTheSendThreadEndedStartsNothing() throws Exception {
        writeBin(app, "bk.bin", image(6, 0x0002, 0x0101));
        OtaScreen screen = start("bk.bin", null, "f000ffc0-0451-4000-b000-000000000000", false);
        GattOtaInfo info = new GattOtaInfo();
        info.otaFileBlockInfo = new OtaFileBlockInfo(6);
        try {
            // The screen and GattOtaInfo each get a request for block 6 of 6 while not
            // programming, and neither may start a send.
            screen.analysisOTAReceivedData(new byte[]{6, 0});
            info.analysisOTAReceivedData(null, null, null, new byte[]{6, 0});
            assertFalse(screen.mProgramming);
            assertFalse(info.mProgramming);
        } finally {
            screen.mProgramming = false;
            info.mProgramming = false;
        }
    }

    @Test
    public void binFromAStreamThatReadsInPieces() throws Exception {
        byte[] image = image(6, 0x0002, 0x0101);
        byte[] bin = Files.readAllBytes(writeBin(app, "bk.bin", image).toPath());
        Uri uri = Uri.parse("content://bk/bk.bin");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bin) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read hands back at most 40 bytes, so setFileBuffer has to keep reading
                // until the stream ends to get the whole file.
                return super.read(b, off, Math.min(len, 40));
            }
        });
        OtaFileInfo info = new OtaFileInfo();
        assertTrue(info.setFileBuffer(app, false, "bk.bin", uri));
        // Only the first image.length bytes are compared, so anything the buffer holds past the
        // image is not checked.
        assertArrayEquals(image, Arrays.copyOf(info.getFileBuffer(), image.length));
    }

    @Test
    public void blockNumbersAreLowByteFirstUnsigned() {
        // The first argument is the high byte: 0x01 and 0x2C give 0x012C = 300, and 0xFF, 0xFF
        // give 65535 rather than -1.
        assertEquals(300, ConversionUitl.buildUint16((byte) 0x01, (byte) 0x2C));
        assertEquals(0xFFFF, ConversionUitl.buildUint16((byte) 0xFF, (byte) 0xFF));
        assertEquals((byte) 0x2C, ConversionUitl.loUint16(300));
        assertEquals((byte) 0x01, ConversionUitl.hiUint16(300));
    }
}
