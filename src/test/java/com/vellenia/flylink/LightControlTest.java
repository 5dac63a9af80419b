package com.vellenia.flylink;

import static com.vellenia.start.AppStart.idle;
import static com.vellenia.flylink.AppBench.drag;
import static com.vellenia.flylink.AppBench.pause;
import static com.vellenia.flylink.AppBench.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.view.HaloColorPicker2;
import com.vellenia.flylink.view.RectangleBackgroundView;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.start.AppStart;
import com.vellenia.standin.ble.StandInLight;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightControlTest {
    /**
     * L1 holds AppStart.FLY_LINK, the light both screen tests connect and read frames from.
     */
    static final String L1 = AppStart.FLY_LINK;

    @After
    public void tearDown() {
        // The view tests start no server.
        if (AppBench.server != null) AppBench.server.stop();
        // Nulling the field keeps a later test that starts no server from stopping this stopped
        // one a second time.
        AppBench.server = null;
    }

    @Test
    public void lightTabSendsEachModeToTheLight() {
        MainActivity main = AppBench.connected(L1);
        StandInLight light = LightBench.light(L1);
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);

        main.findViewById(R.id.temp_choose_5600).performClick();
        drag(main.findViewById(R.id.brightness_seekbar), 1, 0.5f);
        pause();
        // Tapping the third level after the full-scale drag is what leaves the brightness label at
        // 50 below.
        tap(main.findViewById(R.id.rv_light_choose), 2);
        pause();
        // Exactly two frames are expected, in this order, and they differ only in their second
        // byte.
        assertEquals(List.of("016415E00AFF00", "013215E00AFF00"), light.hexFrames());
        assertEquals("5600", ((TextView) main.findViewById(R.id.tv_color_temp_val)).getText().toString());
        assertEquals("50", ((TextView) main.findViewById(R.id.tv_brightness_value)).getText().toString());

        // Clearing here makes the colour wheel assertions see only frames sent after the mode
        // switch.
        light.clearFrames();
        main.findViewById(R.id.ll_color_wheel).performClick();
        idle(100);
        drag(main.findViewById(R.id.haloColorPicker2), 0.85f, 0.5f);
        pause();
        assertEquals(1, light.hexFrames().size());
        // The pattern fixes all but two bytes and only bounds their first hex digit to 0 through
        // 7. The frame itself is the failure message, so a mismatch shows what was sent.
        assertTrue(light.hexFrames().get(0), light.hexFrames().get(0).matches("0432FF[0-7].[0-7].FF00"));

        light.clearFrames();
        main.findViewById(R.id.ll_single_light).performClick();
        idle(100);
        tap(main.findViewById(R.id.rcv), 3);
        SeekBar speed = main.findViewById(R.id.speed_seekbar);
        drag(speed, 0.7f, 0.5f);
        pause();
        // Choosing the fourth effect and dragging speed to 0.7 must yield exactly one frame, the
        // one listed.
        assertEquals(List.of("05043215E00700"), light.hexFrames());
    }

    @Test
    public void theWheelKeepsAColourSetBeforeLayout() {
        // A colour set before the view has any size must survive measuring and laying out at 240
        // by 240.
        HaloColorPicker2 wheel = new HaloColorPicker2(RuntimeEnvironment.getApplication());
        wheel.setCurrentColor(0xFFFF0000);
        wheel.measure(exactly(240), exactly(240));
        wheel.layout(0, 0, 240, 240);
        assertEquals(0xFFFF0000, wheel.getCurrentColor());
    }

    @Test
    public void rectangleViewShowsItsText() {
        RectangleBackgroundView view = new RectangleBackgroundView(RuntimeEnvironment.getApplication());
        view.setTextContent("Hi");
        view.measure(exactly(200), exactly(80));
        view.layout(0, 0, 200, 80);
        Bitmap shown = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Counts fully opaque pixels whose red channel is below 0x80; the red background fails
        // that test, so any hit is drawn text, and zero hits over all 16000 pixels fails.
        int text = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 80; y++) {
                if (Color.alpha(shown.getPixel(x, y)) == 0xFF && Color.red(shown.getPixel(x, y)) < 0x80) text++;
            }
        }
        assertTrue("black text pixels on the red background: " + text, text > 0);
    }

    @Test
    public void rectangleViewWrapsItsTextInAList() {
        RectangleBackgroundView view = new RectangleBackgroundView(RuntimeEnvironment.getApplication());
        view.setTextContent("Hi");
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED in both directions, as a list row may be, must still give a
        // size above zero from the text alone.
        view.measure(unspecified, unspecified);
        assertTrue(view.getMeasuredWidth() > 0);
        assertTrue(view.getMeasuredHeight() > 0);
    }

    /**
     * Builds an EXACTLY measure spec so the view is forced to the given pixel size.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void framesCarryEachControlAtItsEnds() {
        MainActivity main = AppBench.connected(L1);
        StandInLight light = LightBench.light(L1);
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        RecyclerView levels = main.findViewById(R.id.rv_light_choose);

        main.findViewById(R.id.temp_choose_6500).performClick();
        drag(main.findViewById(R.id.gm_seekbar), 1, 0.5f);
        pause();
        tap(levels, 0);
        drag(main.findViewById(R.id.sb_color_temp), 0, 0.5f);
        drag(main.findViewById(R.id.gm_seekbar), 0, 0.5f);
        pause();
        main.findViewById(R.id.ll_single_light).performClick();
        idle(100);
        RecyclerView effects = main.findViewById(R.id.rcv);
        tap(effects, effects.getAdapter().getItemCount() - 1);
        drag(main.findViewById(R.id.speed_seekbar), 1, 0.5f);
        // levels was looked up on the light tab before the mode switch and is tapped again here.
        tap(levels, 4);
        pause();
        assertEquals(List.of("0164196414FF00", "01000A8C00FF00", "0510640A8C0A00"), light.hexFrames());
    }
}
