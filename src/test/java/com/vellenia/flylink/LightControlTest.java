package com.vellenia.flylink;

import static com.vellenia.start.AppStart.idle;
import static com.vellenia.flylink.AppBench.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.start.AppStart;
import com.vellenia.standin.ble.StandInLight;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightControlTest {
    static final String L1 = AppStart.FLY_LINK;

    @After
    public void tearDown() {
        AppBench.server.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void lightTabSendsEachModeToTheLight() {
        MainActivity main = AppBench.connected(L1);
        StandInLight light = LightBench.light(L1);
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);

        main.findViewById(R.id.temp_choose_5600).performClick();
        tap(main.findViewById(R.id.rv_light_choose), 2);
        idle(300);
        assertEquals(List.of("013215E00AFF00"), light.hexFrames());

        light.clearFrames();
        main.findViewById(R.id.ll_color_wheel).performClick();
        idle(100);
        View wheel = main.findViewById(R.id.haloColorPicker2);
        float c = wheel.getWidth() / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, c, c);
        touch(wheel, MotionEvent.ACTION_MOVE, c + c * 0.7f, c);
        touch(wheel, MotionEvent.ACTION_UP, c + c * 0.7f, c);
        idle(300);
        assertEquals(1, light.hexFrames().size());
        assertTrue(light.hexFrames().get(0), light.hexFrames().get(0).matches("0432FF[0-7].[0-7].FF00"));

        light.clearFrames();
        main.findViewById(R.id.ll_single_light).performClick();
        idle(100);
        tap(main.findViewById(R.id.rcv), 3);
        SeekBar speed = main.findViewById(R.id.speed_seekbar);
        speed.setProgress(4);
        speed.setProgress(7);
        idle(300);
        assertEquals(List.of("05043215E00700"), light.hexFrames());
    }
}
