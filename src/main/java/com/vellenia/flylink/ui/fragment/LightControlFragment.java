/*
 * Drives a lighting control screen with three modes: colour temperature with a green tint value,
 * an RGB colour wheel, and numbered special effects. The chosen settings are sent to a list of
 * Bluetooth devices. Slider, picker, preset and brightness-toggle events all go through
 * typeForSend, which posts a delayed main-thread message for the active mode. mHandler then reads
 * the live widget values and calls the matching device method on every entry of connectedDevices,
 * a list filled only by refreshConnectedDevices. Presets copy the widget values into beans stored
 * through SPUtils, and defaultParam writes them back onto the widgets. The host is told about mode
 * and power changes through LightCtrlHandler.
 */
package com.vellenia.flylink.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.bean.PresetInfoBean;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.databinding.FragmentLightControlBinding;
import com.vellenia.flylink.ui.adapter.LightAdapter;
import com.vellenia.flylink.ui.adapter.LightChooseAdapter;
import com.vellenia.flylink.ui.dialog.PresetListDialog;
import com.vellenia.flylink.utils.DialogUtils;
import com.vellenia.flylink.utils.SPUtils;
import com.vellenia.flylink.view.HaloColorPicker;
import com.vellenia.flylink.view.HaloColorPicker2;
import com.vellenia.util.dialog.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 灯光控制  fragment
 */
public class LightControlFragment extends Fragment {

    /**
     * Stores the start-up value and the callback straight into fields. The handler must be set
     * before the view is built, because changeStatus calls it without a null check during
     * initView.
     */
    public static LightControlFragment newInstance(int stateH, LightCtrlHandler handler) {
        LightControlFragment fragment = new LightControlFragment();
        fragment.stateH = stateH;
        fragment.handler = handler;
        return fragment;
    }

    /**
     * Created in onCreateView. Every method that touches widgets reads through it, so those
     * methods only work between onCreateView and onDestroyView.
     */
    private FragmentLightControlBinding binding;
    LightAdapter adapter;

    private int stateH;
    private PresetListDialog presetListDialog;
    /**
     * Used twice: as the minimum gap between throttled sends while dragging, and as the delay
     * before a queued device message is delivered.
     */
    private final int DIFF_TIME_MS = 200;
    /**
     * Active mode: 0 is colour temperature, 1 is the colour wheel, 2 is special effects. It
     * selects which panels are visible in changeStatus and which message typeForSend posts.
     */
    int type = 0;
    /**
     * The devices that mHandler writes to. If it is empty, messages still update the brightness
     * label and power state but send nothing.
     */
    private final List<SjtyBleDevice> connectedDevices = new ArrayList<>();
    private LightCtrlHandler handler;
    /**
     * Message codes for mHandler, one per mode, so each mode's pending send can be cancelled on
     * its own.
     */
    private final int HANDLER_COLOR_TEMP = 999;
    private final int HANDLER_RGB = 998;
    private final int HANDLER_SPECIAL = 997;

    public void setHandler(LightCtrlHandler handler) {
        this.handler = handler;
    }

    /**
     * Callbacks to the host. changeStateBar gets true only while the colour-wheel mode is shown.
     */
    public interface LightCtrlHandler {
        void changeStateBar(boolean colorWheel);

        void moreLightCtrlClick();

        // true 为关闭灯光
        void changePower(boolean close);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLightControlBinding.inflate(inflater, container,
                false);
        initView();
        return binding.getRoot();
    }

    private void initView() {
        // Uses the initial type of 0, so the colour-temperature panel is visible first.
        changeStatus();

        binding.rcv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new LightAdapter(getActivity(), Constant.mLightList);
        // Picking an effect updates the selection before the send, because the HANDLER_SPECIAL
        // branch reads adapter.getSelectedPosition() when the message is delivered.
        adapter.setOnItemClickListener(position -> {
            adapter.setSelectedPosition(position);
            typeForSend();
        });
        binding.rcv.setAdapter(adapter);
        // Runs before initListener attaches the seekbar listeners, so filling in the default
        // values sends nothing to the devices.
        defaultParam(null);

        initListener();
    }

    /**
     * Sets the starting brightness to 100 and the tint to 10 before attaching each listener, so
     * those start values do not trigger a send. Every seekbar then uses the same pattern. Its tag
     * holds the time of the last send. onProgressChanged sends only if more than DIFF_TIME_MS has
     * passed. ACTION_UP always sends, so the value where the drag ends is not lost to the
     * throttle.
     */
    private void initListener() {
        setSeekbarThumb();

        binding.llColorTemp.setOnClickListener(v -> {
            type = 0;
            changeStatus();
        });
        binding.llColorWheel.setOnClickListener(v -> {
            type = 1;
            changeStatus();
        });
        binding.llSingleLight.setOnClickListener(v -> {
            type = 2;
            changeStatus();
        });
        binding.llMultipleLight.setOnClickListener(v -> handler.moreLightCtrlClick());

        // 保存
        binding.ivSave.setTag(false);
        binding.ivSave.setOnClickListener(v -> showSavePresetDialog());
        // 列表
        binding.ivList.setTag(false);
        binding.ivList.setOnClickListener(v -> showPresetListDialog());

        // 亮度
        binding.brightnessSeekbar.setProgress(100);
        binding.tvBrightnessValue.setText("100");
        // The starting brightness is 100, so the host is told the light is on.
        if (handler != null) {
            handler.changePower(false);
        }
        binding.brightnessSeekbar.setTag(System.currentTimeMillis());
        binding.brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long now = System.currentTimeMillis();
                // Example: changes at 0, 150 and 250 ms after the last tag time give one send at
                // 250 ms, since only that gap is over 200.
                if (now - (long) binding.brightnessSeekbar.getTag() > DIFF_TIME_MS) {
                    binding.brightnessSeekbar.setTag(now);
                    typeForSend();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Returns false so the SeekBar still handles the touch itself. This listener only adds a
        // final send on release.
        binding.brightnessSeekbar.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                binding.brightnessSeekbar.setTag(System.currentTimeMillis());
                typeForSend();
            }
            return false;
        });
        binding.rvLightChoose.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        binding.rvLightChoose.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only adapter position 4, the fifth cell of the five-column first row, gets no
                // right gap. Any other cell with no right offset gets 20 pixels.
                if (parent.getChildAdapterPosition(view) == 4) {
                    outRect.right = 0;
                } else if (outRect.right == 0) {
                    outRect.right = 20;
                }
            }
        });
        binding.rvLightChoose.setAdapter(new LightChooseAdapter(getContext(), value -> {
            // setProgress does not fire a change when the value is unchanged, so a tap on the
            // current brightness sends directly. Any other value is sent through the seekbar
            // listener.
            if (binding.brightnessSeekbar.getProgress() == value) {
                typeForSend();
            } else {
                binding.brightnessSeekbar.setProgress(value);
            }
        }));

        // 绿品
        binding.gmSeekbar.setProgress(10);
        // Progress 10 shows 0.0. The tint scale is centred on progress 10 (see countGM).
        binding.tvGmValue.setText("" + countGM(10));
        binding.gmSeekbar.setTag(System.currentTimeMillis());
        binding.gmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long now = System.currentTimeMillis();
                if (now - (long) binding.gmSeekbar.getTag() > DIFF_TIME_MS) {
                    binding.gmSeekbar.setTag(now);
                    typeForSend();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        binding.gmSeekbar.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                binding.gmSeekbar.setTag(System.currentTimeMillis());
                typeForSend();
            }
            return false;
        });

        // 色温
        binding.sbColorTemp.setTag(System.currentTimeMillis());
        binding.sbColorTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long now = System.currentTimeMillis();
                if (now - (long) binding.sbColorTemp.getTag() > DIFF_TIME_MS) {
                    binding.sbColorTemp.setTag(now);
                    typeForSend();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        binding.sbColorTemp.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                binding.sbColorTemp.setTag(System.currentTimeMillis());
                typeForSend();
            }
            return false;
        });
        // Progress 0 shows 2700 K (see countColorTempNumK).
        binding.tvColorTempVal.setText("" + countColorTempNumK(0));

        // 色温选择
        binding.tempChoose3200.setOnClickListener(v -> binding.sbColorTemp.setProgress(5));
        // Shortcut progress values for countColorTempNumK: 5 gives 3200 K, 29 gives 5600 K, 38
        // gives 6500 K. Each goes through setProgress, so the send runs through the
        // colour-temperature listener.
        binding.tempChoose5600.setOnClickListener(v -> binding.sbColorTemp.setProgress(29));
        binding.tempChoose6500.setOnClickListener(v -> binding.sbColorTemp.setProgress(38));

        // 灯光速度
        binding.speedSeekbar.setTag(System.currentTimeMillis());
        binding.speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long now = System.currentTimeMillis();
                if (now - (long) binding.speedSeekbar.getTag() > DIFF_TIME_MS) {
                    binding.speedSeekbar.setTag(now);
                    typeForSend();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        binding.speedSeekbar.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                binding.speedSeekbar.setTag(System.currentTimeMillis());
                typeForSend();
            }
            return false;
        });

        // 调色环
        binding.haloColorPicker.setTag(System.currentTimeMillis());
        // A finished pick always sends. Moves along the way are throttled with the same
        // tag-timestamp rule as the seekbars.
        binding.haloColorPicker.setOnColorPickerChangerListener(new HaloColorPicker.OnColorPickerChangerListener() {
            @Override
            public void onColorPickerChanger(int currentColor, int red, int green, int blue) {
                binding.haloColorPicker.setTag(System.currentTimeMillis());
                changeRgb(currentColor, red, green, blue);
                typeForSend();
            }

            @Override
            public void onColorMove(int currentColor, int red, int green, int blue) {
                long now = System.currentTimeMillis();
                if (now - (long) binding.haloColorPicker.getTag() > DIFF_TIME_MS) {
                    binding.haloColorPicker.setTag(now);
                    changeRgb(currentColor, red, green, blue);
                    typeForSend();
                }
            }
        });
        // 调色环2
        binding.haloColorPicker2.setTag(System.currentTimeMillis());
        // changeRgb also sets haloColorPicker's colour. Because HANDLER_RGB reads the colour from
        // haloColorPicker, a colour picked here reaches the devices through the first picker.
        binding.haloColorPicker2.setOnColorPickerChangerListener(new HaloColorPicker2.OnColorPickerChangerListener() {
            @Override
            public void onColorPickerChanger(int currentColor, int red, int green, int blue) {
                binding.haloColorPicker2.setTag(System.currentTimeMillis());
                changeRgb(currentColor, red, green, blue);
                typeForSend();
            }

            @Override
            public void onColorMove(int currentColor, int red, int green, int blue) {
                long now = System.currentTimeMillis();
                if (now - (long) binding.haloColorPicker2.getTag() > DIFF_TIME_MS) {
                    binding.haloColorPicker2.setTag(now);
                    changeRgb(currentColor, red, green, blue);
                    typeForSend();
                }
            }
        });
    }

    /**
     * Reused buffer for the RGB-to-HSV conversion, so no new array is allocated on each colour
     * move.
     */
    private final float[] mHsv = new float[3];

    /**
     * 改变色环状态
     */
    private void changeRgb(int currentColor, int red, int green, int blue) {
        // Hue is shown in whole degrees and saturation as a whole percent. For example, 0,0,255
        // gives hue 240 and saturation 100, and white gives saturation 0.
        Color.RGBToHSV(red, green, blue, mHsv);
        binding.tvHueValue.setText("" + (int) mHsv[0]);
        binding.tvSaturationValue.setText("" + (int) (mHsv[1] * 100f));
        binding.haloColorPicker.setCurrentColor(currentColor);
    }

    /**
     * 展示弹窗
     */
    private void showSavePresetDialog() {
        // The tag is true while the edit dialog is open. It blocks a second dialog and is cleared
        // on confirm or cancel.
        if ((boolean) binding.ivSave.getTag()) {
            return;
        }
        DialogUtils.showEditDialog(getContext(), getString(R.string.save_preset), new DialogUtil.DialogCallback<String>() {
            @Override
            public void suerBack(String name) {
                // Captures every mode's values, not only the active one's, so reapplying the
                // preset restores all panels.
                PresetInfoBean presetInfoBean = new PresetInfoBean();
                // 灯模式
                presetInfoBean.setCurModel(type);
                // 命名
                presetInfoBean.setName(name);
                // 亮度
                int brightness = binding.brightnessSeekbar.getProgress();
                presetInfoBean.setBrightness(brightness);
                // 色温
                int tempP = binding.sbColorTemp.getProgress();
                int gmP = binding.gmSeekbar.getProgress();
                presetInfoBean.setColorTemp(tempP, gmP);
                // 特殊
                presetInfoBean.setSpecial(adapter.getSelectedPosition(), binding.speedSeekbar.getProgress());
                // RGB
                int rgb = binding.haloColorPicker.getCurrentColor();
                presetInfoBean.setRgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));

                // Appends to the stored list, so saving the same name twice keeps both entries.
                List<PresetInfoBean> list = getPresetList();
                list.add(presetInfoBean);
                savePresetList(list);

                Log.i("测试", "保存预设成功的数据：" + presetInfoBean.toString());
                binding.ivSave.setTag(false);
            }

            @Override
            public void cancel(String data) {
                binding.ivSave.setTag(false);
            }
        });
        // Set after the show call returns, which marks the dialog as open until a callback clears
        // the tag.
        binding.ivSave.setTag(true);
    }

    /**
     * 展示预设列表弹窗
     */
    private void showPresetListDialog() {
        // Same open-dialog guard as the save button. It is cleared in dismissPresetList.
        if ((boolean) binding.ivList.getTag()) {
            return;
        }
        dismissPresetList();
        presetListDialog = new PresetListDialog(getContext(), new PresetListDialog.PresetListHandler() {
            @Override
            public void choosePreset(PresetInfoBean bean) {
                // Switches to the preset's mode first, so typeForSend below posts the message for
                // that mode with the values just applied.
                type = bean.getCurModel();
                changeStatus();
                defaultParam(bean);
                typeForSend();
                dismissPresetList();
            }

            @Override
            public void delPreset(List<PresetInfoBean> list) {
                // The dialog passes back the remaining list after a deletion, and it replaces the
                // stored list.
                savePresetList(list);
            }

            @Override
            public void cancel() {
                dismissPresetList();
            }
        });
        binding.ivList.setTag(true);
    }

    /**
     * Clears the guard tag only when a dialog was actually open.
     */
    private void dismissPresetList() {
        if (presetListDialog != null) {
            presetListDialog.dismiss();
            presetListDialog = null;
            binding.ivList.setTag(false);
        }
    }

    // 参数设置到页面上
    private void defaultParam(PresetInfoBean bean) {
        // With no preset, the widgets are reset to brightness 0, 2700 K, tint progress 0 (shown as
        // -1.0), the first effect at speed 0, and white.
        if (bean == null) {
            bean = new PresetInfoBean();
            bean.setBrightness(0);
            bean.setColorTemp(0, 0);
            bean.setSpecial(0, 0);
            bean.setRgb(255, 255, 255);
        }
        // 色温
        binding.tvColorTempVal.setText("" + countColorTempNumK(bean.getColorTempNumk()));
        binding.sbColorTemp.setProgress(bean.getColorTempNumk());
        // 亮度
        binding.tvBrightnessValue.setText("" + bean.getBrightness());
        binding.brightnessSeekbar.setProgress(bean.getBrightness());
        // 绿品
        binding.tvGmValue.setText("" + countGM(bean.getColorTempGm()));
        binding.gmSeekbar.setProgress(bean.getColorTempGm());
        // rgb - 色环
        int rgb = Color.rgb(bean.getNumR(), bean.getNumG(), bean.getNumB());
        // Updates the hue and saturation labels and the picker colour together.
        changeRgb(rgb, bean.getNumR(), bean.getNumG(), bean.getNumB());
        binding.haloColorPicker.setCurrentColor(rgb);
        // 速度
        binding.tvSpeedValue.setText("" + bean.getSpecialSpeed());
        binding.speedSeekbar.setProgress(bean.getSpecialSpeed());
        // 特殊
        adapter.setSelectedPosition(bean.getSpecialPosition());
    }


    /**
     * Maps progress to a tint value in steps of 0.1 around progress 10. For example, 13 gives 0.3,
     * 10 gives 0.0, and 0 gives -1.0.
     */
    private double countGM(int progress) {
        double gm = (progress - 10) * 0.1;
        BigDecimal bigDecimal = save1Point(gm);
        return bigDecimal.doubleValue();
    }

    private BigDecimal save1Point(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        // ROUND_DOWN truncates toward zero to one decimal place, both for positive and negative
        // values.
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
        return bigDecimal;
    }

    /**
     * 5="3200"
     * 29="5600"
     * 38="6500"
     */
    private int countColorTempNumK(int progress) {
        // Linear scale of 100 K per step starting at 2700 K. For example, progress 29 gives 2700 +
        // 2900 = 5600.
        return 2700 + progress * 100;
    }

    // 设置seekbar
    private void setSeekbarThumb() {
        // Removes padding and thumb offset so the thumb sits at the track ends. Only brightness,
        // tint and speed get this, not the colour-temperature bar.
        binding.brightnessSeekbar.setPadding(0, 0, 0, 0);
        binding.brightnessSeekbar.setThumbOffset(0);

        binding.gmSeekbar.setPadding(0, 0, 0, 0);
        binding.gmSeekbar.setThumbOffset(0);

        binding.speedSeekbar.setPadding(0, 0, 0, 0);
        binding.speedSeekbar.setThumbOffset(0);
    }

    // 改变页面状态
    private void changeStatus() {
        // Exactly one mode panel is visible at a time. The tint controls belong only to mode 0.
        binding.colorTemp.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        binding.rlColorWheel.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        binding.rlMultipleLight.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

        binding.llGm.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        binding.llTvGm.setVisibility(type == 0 ? View.VISIBLE : View.GONE);

        binding.viewSemicircle.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Title background and status bar style change only for the colour-wheel mode.
        binding.llTitle.setBackgroundColor(type == 1 ? Color.parseColor("#e4e5e0") : Color.WHITE);
        handler.changeStateBar(type == 1);
    }

    /**
     * Runs on the main thread and reads widget values at delivery time, not at request time. A
     * queued message therefore sends the latest slider positions.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Done for every message, so the brightness label and the host's power state follow
            // the slider in all modes. For example, brightness 0 reports the light as off.
            int brightness = binding.brightnessSeekbar.getProgress();
            binding.tvBrightnessValue.setText("" + brightness);
            // 关灯开灯按钮
            handler.changePower(brightness == 0);

            // 色温 && 绿品
            int tempP = binding.sbColorTemp.getProgress();
            switch (msg.what) {
                case HANDLER_COLOR_TEMP: {
                    int gmP = binding.gmSeekbar.getProgress();
                    if (!connectedDevices.isEmpty()) {
                        for (SjtyBleDevice item : connectedDevices) {
                            // Each device gets the temperature in kelvin, the brightness, and the
                            // raw tint progress, not the value shown on screen.
                            item.setColorTemp(countColorTempNumK(tempP), brightness, gmP, true);
                        }
                        binding.tvGmValue.setText("" + countGM(gmP));
                        // 色温值
                        binding.tvColorTempVal.setText("" + countColorTempNumK(tempP));
                    }
                    break;
                }
                case HANDLER_RGB: {
                    if (!connectedDevices.isEmpty()) {
                        int rgb = binding.haloColorPicker.getCurrentColor();
                        for (SjtyBleDevice item : connectedDevices) {
                            item.setRGB(brightness, Color.red(rgb), Color.green(rgb), Color.blue(rgb), true);
                        }
                    }
                    break;
                }
                case HANDLER_SPECIAL: {
                    int speed = binding.speedSeekbar.getProgress();
                    if (!connectedDevices.isEmpty() && adapter != null) {
                        for (SjtyBleDevice item : connectedDevices) {
                            // The effect number sent is the list position plus one, so the first
                            // item is effect 1. Its temperature argument comes from the
                            // colour-temperature slider.
                            item.setSpecial(adapter.getSelectedPosition() + 1, brightness, countColorTempNumK(tempP), speed, true);
                        }
                    }
                    binding.tvSpeedValue.setText("" + speed);
                    break;
                }
            }
        }
    };

    private void sendColorTemp() {
        if (type != 0) {
            return;
        }
        // Removing the queued message first means a burst of requests within 200 ms collapses into
        // one send, 200 ms after the last request.
        mHandler.removeMessages(HANDLER_COLOR_TEMP);
        mHandler.sendEmptyMessageDelayed(HANDLER_COLOR_TEMP, DIFF_TIME_MS);
    }

    private void sendRGB() {
        if (type != 1) {
            return;
        }
        mHandler.removeMessages(HANDLER_RGB);
        mHandler.sendEmptyMessageDelayed(HANDLER_RGB, DIFF_TIME_MS);
    }

    private void sendSpecial() {
        if (type != 2 && adapter == null) {
            return;
        }
        // Same cancel-then-post step as the other modes, so only the newest effect settings are
        // sent.
        mHandler.removeMessages(HANDLER_SPECIAL);
        mHandler.sendEmptyMessageDelayed(HANDLER_SPECIAL, DIFF_TIME_MS);
    }

    // 发送数据
    private void typeForSend() {
        // Only the active mode's message is posted. A slider from a hidden panel has no effect
        // until its mode is selected.
        if (type == 0) {
            sendColorTemp();
        } else if (type == 1) {
            sendRGB();
        } else if (type == 2) {
            sendSpecial();
        }
    }

    // 得到选择的列表设备
    public void refreshConnectedDevices() {
        // Keeps the connected devices whose MAC address appears in any group in
        // Constant.connectedGroup. A device is added once for each matching group entry.
        List<SjtyBleDevice> checks = new ArrayList<>();
        for (SjtyBleDevice item : Constant.connectedDevices) {
            for (GroupInfoBean group : Constant.connectedGroup) {
                List<DeviceInfoBean> devices = group.getDevices();
                for (DeviceInfoBean temp : devices) {
                    if (item.getMacAddress().equals(temp.getMacAddress())) {
                        // 根据连接列表选择列表中的已连接蓝牙设备
                        checks.add(item);
                    }
                }
            }
        }
        connectedDevices.clear();
        // If nothing matches, or there are no groups, every connected device becomes a target.
        if (checks.isEmpty()) {
            connectedDevices.addAll(Constant.connectedDevices);
        } else {
            connectedDevices.addAll(checks);
        }
    }

    // 关灯\开灯
    private int beforeCloseBrightness;

    /**
     * Called by the host for its power control. The setProgress calls may also trigger the
     * brightness listener, but both sends collapse into one queued message.
     */
    public void ctrlBrightness(boolean close) {
        if (close) {
            // Remembers the level so turning on restores it. For example, 80 goes to 0 and back to
            // 80.
            beforeCloseBrightness = binding.brightnessSeekbar.getProgress();
            binding.brightnessSeekbar.setProgress(0);
            typeForSend();
        } else {
            // If the light was never turned off here, the stored level is still 0, so brightness
            // stays at 0.
            binding.brightnessSeekbar.setProgress(beforeCloseBrightness);
            typeForSend();
        }
    }

    /**
     * Persists the whole list, replacing whatever SPUtils held before.
     */
    private void savePresetList(List<PresetInfoBean> list) {
        SPUtils.putPresetList(list);
    }

    private List<PresetInfoBean> getPresetList() {
        return SPUtils.getPresetList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the preset list and drops queued sends, so nothing is sent while the screen is
        // hidden.
        if (hidden) {
            dismissPresetList();
            mHandler.removeMessages(HANDLER_COLOR_TEMP);
            mHandler.removeMessages(HANDLER_RGB);
            mHandler.removeMessages(HANDLER_SPECIAL);
        } else {
            // When shown again, the host's power button and status bar are synced with this
            // screen's brightness and mode.
            if (handler != null) {
                handler.changePower(binding.brightnessSeekbar.getProgress() == 0);
                handler.changeStateBar(type == 1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissPresetList();
        // Cancels queued sends because handleMessage reads widgets through binding, which belongs
        // to the view being destroyed.
        mHandler.removeMessages(HANDLER_COLOR_TEMP);
        mHandler.removeMessages(HANDLER_RGB);
        mHandler.removeMessages(HANDLER_SPECIAL);
    }
}
