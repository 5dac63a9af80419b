package com.vellenia.flylink;

import static com.vellenia.start.AppStart.dialog;
import static com.vellenia.start.AppStart.idle;
import static com.vellenia.flylink.AppBench.drag;
import static com.vellenia.flylink.AppBench.pause;
import static com.vellenia.flylink.AppBench.tap;
import static com.vellenia.flylink.AppBench.texts;
import static com.vellenia.flylink.AppBench.typeAndConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.bean.PresetInfoBean;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.utils.SPUtils;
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
public class PresetsTest {
    /**
     * L2 holds AppStart.LBF30B; every test here connects it through AppBench.connected, so
     * AppBench.server is set when tearDown runs.
     */
    static final String L2 = AppStart.LBF30B;

    @After
    public void tearDown() {
        AppBench.server.stop();
    }

    @Test
    public void saveApplyDelete() {
        MainActivity main = AppBench.connected(L2);
        StandInLight light = LightBench.light(L2);
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        RecyclerView levels = main.findViewById(R.id.rv_light_choose);
        main.findViewById(R.id.temp_choose_6500).performClick();
        tap(levels, 3);
        pause();

        main.findViewById(R.id.iv_save).performClick();
        Dialog name = dialog();
        typeAndConfirm("");
        // An empty name must leave the dialog open; the next line then saves under a real name,
        // giving the single stored preset.
        assertTrue(name.isShowing());
        typeAndConfirm("Warm");
        assertEquals(1, SPUtils.getPresetList().size());

        main.findViewById(R.id.temp_choose_3200).performClick();
        tap(levels, 1);
        pause();
        // The state is moved to 3200 and the second level first, so applying the preset must send
        // a change; clearing keeps only that frame.
        light.clearFrames();
        main.findViewById(R.id.iv_list).performClick();
        RecyclerView presets = dialog().findViewById(R.id.dialog_rv);
        assertEquals(List.of("Warm"), texts(presets, R.id.item_tv_title));
        tap(presets, 0);
        pause();
        assertEquals(List.of("014B19640AFF00"), light.hexFrames());
        // The bars must return to the saved state: the colour temperature bar to 38 and brightness
        // to 75, the fourth level tapped before saving.
        assertEquals(38, ((SeekBar) main.findViewById(R.id.sb_color_temp)).getProgress());
        assertEquals(75, ((SeekBar) main.findViewById(R.id.brightness_seekbar)).getProgress());

        main.findViewById(R.id.iv_list).performClick();
        presets = dialog().findViewById(R.id.dialog_rv);
        // Tapping a row's close icon must remove it from the open list and from storage at once.
        tap(presets, 0, R.id.item_iv_close);
        assertEquals(List.of(), texts(presets, R.id.item_tv_title));
        assertEquals(List.<PresetInfoBean>of(), SPUtils.getPresetList());
    }

    /**
     * Returns the newest recorded frame; it throws if the light has recorded none, so each call
     * follows a pause after a gesture.
     */
    private static String last(StandInLight light) {
        List<String> frames = light.hexFrames();
        return frames.get(frames.size() - 1);
    }

    @Test
    public void presetsKeepEachMode() {
        MainActivity main = AppBench.connected(L2);
        StandInLight light = LightBench.light(L2);
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        main.findViewById(R.id.ll_color_wheel).performClick();
        idle(100);
        drag(main.findViewById(R.id.haloColorPicker2), 0.4f, 0.2f);
        pause();
        String colour = last(light);
        main.findViewById(R.id.iv_save).performClick();
        typeAndConfirm("Colour");
        drag(main.findViewById(R.id.haloColorPicker2), 0.5f, 0.8f);
        pause();
        // Moving the wheel after saving proves that the later apply restores the saved colour
        // rather than keeping the current one.
        assertNotEquals(colour, last(light));

        main.findViewById(R.id.ll_single_light).performClick();
        idle(100);
        tap(main.findViewById(R.id.rcv), 5);
        drag(main.findViewById(R.id.speed_seekbar), 0.3f, 0.5f);
        pause();
        String effect = last(light);
        main.findViewById(R.id.iv_save).performClick();
        typeAndConfirm("Effect");
        tap(main.findViewById(R.id.rcv), 2);
        drag(main.findViewById(R.id.speed_seekbar), 0.9f, 0.5f);
        pause();

        // Switching to colour temperature at 3200 leaves neither saved mode on screen, so each
        // apply must switch the mode back.
        main.findViewById(R.id.ll_color_temp).performClick();
        main.findViewById(R.id.temp_choose_3200).performClick();
        pause();
        light.clearFrames();
        // Position 0 must replay the colour and position 1 the effect, matching the order they
        // were saved in.
        for (int preset = 0; preset < 2; preset++) {
            main.findViewById(R.id.iv_list).performClick();
            tap(dialog().findViewById(R.id.dialog_rv), preset);
            pause();
        }
        // The prefix checks make sure the captured frames came from the two different modes before
        // their order is compared.
        assertTrue(colour, colour.startsWith("04"));
        assertTrue(effect, effect.startsWith("0506"));
        assertEquals(List.of(colour, effect), light.hexFrames());
    }
}
