/*
 * Drives a firmware-update screen for connected Bluetooth devices. One list shows connected
 * devices. Tapping an entry asks the server for the latest version and fetches the file into the
 * cache directory, which moves the entry into a second list of ready devices. A mandatory upgrade
 * passed in the intent skips the choice: it fetches its file and starts the update at once.
 * OtaPresenter2 callbacks connect the chosen device when a scan finds it and turn update and
 * connection states into progress, success or failure dialogs.
 */
package com.vellenia.flylink.ui.ota;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jieli.OtaPresenter2;
import com.jieli.otasdk.MainApplication;
import com.jieli.otasdk.model.ota.OTAEnd;
import com.jieli.otasdk.model.ota.OTAReconnect;
import com.jieli.otasdk.model.ota.OTAWorking;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.databinding.ActivityOtaBinding;
import com.vellenia.flylink.ui.activity.BaseActivity;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.ota.adapter.UpdaterDeviceAdapter;
import com.vellenia.flylink.ui.ota.bean.OtaUpdateBean;
import com.vellenia.flylink.ui.ota.dialog.OtaFileCheckProgressDialog;
import com.vellenia.flylink.ui.ota.dialog.OtaStatusDialog;
import com.vellenia.flylink.ui.ota.net.DownloadUtil;
import com.vellenia.flylink.utils.DialogUtils;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.LocationData;
import com.vellenia.net.api.NetDataOta;
import com.vellenia.net.bean.OtaFile;
import com.vellenia.net.bean.ReBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The update target is matched by MAC address against mandatoryBean first and otherwise against
 * the updater list's selection. mandatoryBean and isMandatoryUpgrade are carried across recreation
 * through the saved-state bundle.
 */
public class OtaActivity extends BaseActivity {

    private static final String TAG = "OTA升级";
    private ActivityOtaBinding binding;
    private UpdaterDeviceAdapter needAdapter;
    /**
     * needAdapter lists connected devices that have no file yet. updaterAdapter lists devices
     * whose file is on disk and ready to flash, and its selection picks what the start button
     * updates.
     */
    private UpdaterDeviceAdapter updaterAdapter;
    //待升级的设备
    private List<OtaUpdateBean> otaUpdateBeans;
    //进入当前页面，打开传过来的需要升级的设备
    private OtaUpdateBean mandatoryBean;
    private boolean isMandatoryUpgrade;//是否强制升级的设备
    /**
     * Set on every working-state update, not only once: progress 99.5 rounds to 100 and sets it
     * true, while a later 98 would set it false again.
     */
    private boolean isOtaComplete = false;//升级进度是否已达100%，为true时断开连接不视为失败

    /**
     * Null whenever no loading dialog is on screen; showLoadingDialog and dismissLoadingDialog
     * keep it that way, so at most one is ever open.
     */
    private Dialog loadingDialog;

    private OtaStatusDialog mOtaStatusDialog;
    private OtaFileCheckProgressDialog mOtaFileCheckProgressDialog;

    //列表项间距
    private final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (outRect.bottom == 0) {
                outRect.bottom = 20;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       return false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gson writes a null bean as "null", which fromJson in onCreate reads back as null, so a
        // screen without a mandatory device restores cleanly.
        outState.putString("mandatoryBean", new Gson().toJson(mandatoryBean));
        outState.putBoolean("isMandatoryUpgrade", isMandatoryUpgrade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityOtaBinding.inflate(getLayoutInflater());
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        mOtaFileCheckProgressDialog = new OtaFileCheckProgressDialog();
        mOtaStatusDialog = new OtaStatusDialog();
        // Both the success and the failure dialog share this listener: it restarts MainActivity in
        // a fresh task and clears this activity along with the rest of the back stack.
        mOtaStatusDialog.setOnClickListener(() -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        binding.ivBack.setOnClickListener(v -> finish());

        isMandatoryUpgrade = getIntent().getBooleanExtra("isMandatoryUpgrade", false);
        // Saved state overrides the intent flag. When the flag is true, setUpdateRv rebuilds
        // mandatoryBean from the intent extras anyway, so the restored bean only survives when the
        // flag is false.
        if (savedInstanceState != null) {
            isMandatoryUpgrade = savedInstanceState.getBoolean("isMandatoryUpgrade", false);
            mandatoryBean = new Gson().fromJson(savedInstanceState.getString("mandatoryBean"), OtaUpdateBean.class);
        }
        // Order matters: setUpdateRv creates otaUpdateBeans and updaterAdapter, which the
        // need-list callbacks and the scan callback in initOtaPresenter read later.
        setNeedRv();//需要升级的设备列表
        setUpdateRv();//待升级的列表
        initOtaPresenter();
        binding.btnStartUpdate.setOnClickListener(v -> {
            //开始升级
            if (updaterAdapter == null || updaterAdapter.getSelectedIndex() == -1 || otaUpdateBeans.isEmpty()) {
                toast(getString(R.string.choose_update_device));
                return;
            }
            startOta(otaUpdateBeans.get(updaterAdapter.getSelectedIndex()).getFilePath());
        });
    }

    private void showUpdateDialog() {
        // The isAdded check stops a second show of the same fragment instance, for example when
        // startOta runs twice.
        if (!mOtaFileCheckProgressDialog.isAdded()) {
            mOtaFileCheckProgressDialog.show(getSupportFragmentManager(), "OTA");
        }
    }

    private void setNeedRv() {
        List<OtaUpdateBean> needUpdaterList = new ArrayList<>();
        // Devices named Constant.SCAN_NAME2 are left out. Each other connected device becomes a
        // bean carrying its alias, name, MAC and current version.
        for (SjtyBleDevice csBleDevice : Constant.connectedDevices) {
            if (!csBleDevice.getDeviceName().equals(Constant.SCAN_NAME2)) {
                OtaUpdateBean needBean = new OtaUpdateBean(csBleDevice.getAlias(), csBleDevice.getDeviceName(), csBleDevice.getMacAddress(), csBleDevice.getVersion());
                needUpdaterList.add(needBean);
            }
        }
        needAdapter = new UpdaterDeviceAdapter(this, false, needUpdaterList);
        needAdapter.setCallBack(new UpdaterDeviceAdapter.UpdateDeviceCallBack() {
            @Override
            public void onLoadFile(int position, OtaUpdateBean bean) {
                showLoadingDialog();
                new NetDataOta().lastVersion(bean.getRealName(), null, false, new AbsRequestBack<JsonElement>() {
                    @Override
                    public void requestSuccessBack(JsonElement data) {
                        super.requestSuccessBack(data);
                        OtaFile otaFile = ReBean.getBean(data, OtaFile.class);
                        // With server version 5 and device version 5 (or lower server versions),
                        // the device is up to date. The path is cleared and only the row is
                        // redrawn; the device stays in this list.
                        if (otaFile.getVersionNo() <= bean.getVersion()) {
                            //不需要更新
                            dismissLoadingDialog();
                            bean.setFilePath("");
                            needAdapter.notifyItemChanged(position);
                            return;
                        }
                        // A file name that would resolve outside the cache directory ends the flow
                        // with no file and no message, leaving the row in place.
                        if (!isInCacheDir(otaFile.getFileName())) {
                            dismissLoadingDialog();
                            return;
                        }
                        File file = new File(getCacheDir(), otaFile.getFileName());
                        // A file already in the cache is reused without downloading. Otherwise it
                        // is downloaded under the same name, so the next tap finds it.
                        if (file.exists()) {
                            dismissLoadingDialog();
                            bean.setFilePath(file.getAbsolutePath());
                            // Moves the device: it is appended to the ready list, the first ready
                            // row is selected if nothing was, and it is removed from this list by
                            // the position captured at tap time.
                            otaUpdateBeans.add(bean);
                            if (updaterAdapter.getSelectedIndex() == -1) {
                                updaterAdapter.setSelectedIndex(0);
                            }
                            updaterAdapter.notifyDataSetChanged();
                            needAdapter.removeIndex(position);
                        } else {
                            String destFileDir = getCacheDir().getAbsolutePath();
                            String destFileName = otaFile.getFileName();
                            DownloadUtil.get().download(LocationData.getFILE_BASE_URL() + otaFile.getFileUrl(), destFileDir, destFileName, new DownloadUtil.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    Log.e(TAG, "===onDownloadSuccess: " + file.getAbsolutePath());
                                    // Download callbacks come back on another thread, so every
                                    // view and list change is posted to the UI thread.
                                    runOnUiThread(() -> {
                                        dismissLoadingDialog();
                                        bean.setFilePath(file.getAbsolutePath());
                                        otaUpdateBeans.add(bean);
                                        if (updaterAdapter.getSelectedIndex() == -1) {
                                            updaterAdapter.setSelectedIndex(0);
                                        }
                                        updaterAdapter.notifyDataSetChanged();
                                        needAdapter.removeIndex(position);
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    Log.e(TAG, "===onDownloading:progress: " + progress);
                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "===goMain onDownloadFailed: 文件下载失败");
                                    // A failed download only closes the loading dialog. The device
                                    // stays in the need list, so tapping again retries.
                                    runOnUiThread(() -> dismissLoadingDialog());
                                }
                            });
                        }
                    }

                    @Override
                    public void requestFailAlway(String msg) {
                        super.requestFailAlway(msg);
                        dismissLoadingDialog();
                    }
                });
            }
        });
        binding.rvNeed.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        binding.rvNeed.addItemDecoration(itemDecoration);
        binding.rvNeed.setAdapter(needAdapter);
    }

    private void setUpdateRv() {
        otaUpdateBeans = new ArrayList<>();
        // The mandatory bean is built from intent extras with version 0. No version comparison is
        // done; whatever the server returns is flashed.
        if (isMandatoryUpgrade) {
            mandatoryBean = new OtaUpdateBean(getIntent().getStringExtra("name"), getIntent().getStringExtra("realName"), getIntent().getStringExtra("deviceMac"), 0);
            // The bean is placed at index 0 before the request, so the success paths below replace
            // that slot with set(0, …) instead of adding a second entry.
            otaUpdateBeans.add(mandatoryBean);
            showLoadingDialog();
            new NetDataOta().lastVersion(mandatoryBean.getRealName(), null, false, new AbsRequestBack<JsonElement>() {
                @Override
                public void requestSuccessBack(JsonElement data) {
                    super.requestSuccessBack(data);
                    OtaFile otaFile = ReBean.getBean(data, OtaFile.class);
                    if (!isInCacheDir(otaFile.getFileName())) {
                        dismissLoadingDialog();
                        return;
                    }
                    File file = new File(getCacheDir(), otaFile.getFileName());
                    if (file.exists()) {
                        dismissLoadingDialog();
                        mandatoryBean.setFilePath(file.getAbsolutePath());
                        otaUpdateBeans.set(0, mandatoryBean);
                        if (updaterAdapter.getSelectedIndex() == -1) {
                            updaterAdapter.setSelectedIndex(0);
                        }
                        updaterAdapter.notifyDataSetChanged();
                        // Starts the update right away, without the start button. The scan
                        // callback then connects the device whose MAC matches mandatoryBean.
                        startOta(file.getAbsolutePath());
                    } else {
                        String destFileDir = getCacheDir().getAbsolutePath();
                        String destFileName = otaFile.getFileName();
                        DownloadUtil.get().download(LocationData.getFILE_BASE_URL() + otaFile.getFileUrl(), destFileDir, destFileName, new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                Log.e(TAG, "===onDownloadSuccess: " + file.getAbsolutePath());
                                runOnUiThread(() -> {
                                    dismissLoadingDialog();
                                    mandatoryBean.setFilePath(file.getAbsolutePath());
                                    otaUpdateBeans.set(0, mandatoryBean);
                                    if (updaterAdapter.getSelectedIndex() == -1) {
                                        updaterAdapter.setSelectedIndex(0);
                                    }
                                    updaterAdapter.notifyDataSetChanged();
                                    startOta(file.getAbsolutePath());
                                });
                            }

                            @Override
                            public void onDownloading(int progress) {
                                Log.e(TAG, "===onDownloading:progress: " + progress);
                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "===goMain onDownloadFailed: 文件下载失败");
                                runOnUiThread(() -> dismissLoadingDialog());
                            }
                        });
                    }
                }

                @Override
                public void requestFailAlway(String msg) {
                    super.requestFailAlway(msg);
                    dismissLoadingDialog();
                }
            });
        }
        updaterAdapter = new UpdaterDeviceAdapter(this, true, otaUpdateBeans);
        binding.rvUpdate.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        binding.rvUpdate.addItemDecoration(itemDecoration);
        binding.rvUpdate.setAdapter(updaterAdapter);
    }

    private void initOtaPresenter() {
        // Registers four callbacks in order: scan results, device connection state, Bluetooth
        // device state, and update state. onDestroy removes them through this activity.
        OtaPresenter2.getInstance(getApplication()).init(this, scanResult -> {
                    if (scanResult == null || scanResult.getDevice() == null) {
                        return;
                    }
                    // Weak signals are ignored: RSSI -90 is dropped, while -80 goes on to the MAC
                    // match.
                    if (scanResult.getDevice().getRssi() <= -85) return;
                    String mac = scanResult.getDevice().getDevice().getAddress();
                    // A scan hit on the mandatory device or the selected ready device triggers a
                    // connect. Any other device is ignored, so scans alone never connect unrelated
                    // hardware.
                    if (mandatoryBean != null && mandatoryBean.getMac().equals(mac)) {
                        Log.e(TAG, "开始连接升级设备");
                        OtaPresenter2.getInstance(getApplication()).connectViewModel.connectBtDevice(scanResult.getDevice().getDevice());
                    } else if (updaterAdapter != null && updaterAdapter.getSelectedIndexMac().equals(mac)) {
                        Log.e(TAG, "开始连接升级设备");
                        OtaPresenter2.getInstance(getApplication()).connectViewModel.connectBtDevice(scanResult.getDevice().getDevice());
                    }
                },
                deviceConnection -> {
                    Log.e(TAG, "设备连接状态：" + deviceConnection.getState());
                    switch (deviceConnection.getState()) {
                        case 0://断开连接
                            // A disconnect during an update counts as failure. Once progress has
                            // reached 100, the device dropping the link is treated as normal.
                            if (!isOtaComplete) {
                                upgradeFailed();
                            }
                            break;
                        case 1:
                        case 3:
                        case 4:
                            break;
                        default:
                            Log.e(TAG, "当前状态：" + deviceConnection.getState());
                            break;
                    }
                },
                bluetoothDevice -> {
                    if (bluetoothDevice.getState() == 0) {
                        Log.i(TAG, "已经断开连接");
                    }
                },
                otaState -> {
                    Log.e(TAG, "升级状态: " + otaState.getState());
                    // Reconnect states return here before the numeric checks, so the state 3
                    // branch below only logs for state objects of other types.
                    if (otaState instanceof OTAReconnect) {//重连中
                        return;
                    }
                    if (otaState.getState() == 0) {//升级取消/结束
                        // The cast assumes every state-0 object is an OTAEnd. Likewise, states 1
                        // and 2 below are cast to OTAWorking, and any other type would throw.
                        OTAEnd otaEnd = (OTAEnd) otaState;
                        switch (otaEnd.getCode()) {
                            case 0://升级成功
                                if (mOtaFileCheckProgressDialog.isAdded()) {
                                    mOtaFileCheckProgressDialog.dismiss();
                                }
                                // The status dialog is only shown when not already added or
                                // showing, so repeated end events produce one dialog.
                                if (mOtaStatusDialog != null && !mOtaStatusDialog.isAdded() && !mOtaStatusDialog.isShowing()) {
                                    mOtaStatusDialog.setStatusResId(true);
                                    mOtaStatusDialog.setStatusMsg(getResources().getString(R.string.upgrade_success));
                                    mOtaStatusDialog.show(getSupportFragmentManager(), "OTA_STATUS");
                                }
                                if (otaState.getDevice() != null) {
                                    Log.e(TAG, "removeDisconnGatt closeAllGatt: " + otaState.getDevice().getAddress());
                                    // After success, the device is dropped from the presenter's
                                    // connected list and its update state is cleared. Then every
                                    // GATT connection held by BleManager2 is closed.
                                    OtaPresenter2.getInstance(getApplication()).removeConnectedBle(otaState.getDevice().getAddress());
                                    OtaPresenter2.getInstance(getApplication()).clearOtaState(otaState.getDevice());
                                }
                                BleManager2.getInstance(MainApplication.getInstance().getApplication()).closeAllGatt();
                                break;
                            case 1048575://用户取消升级
                                Log.e(TAG, "升级取消");
                                // User cancellation ends in the same failure dialog as an error
                                // code.
                                upgradeFailed();
                                break;
                            case 16392://该错误码不处理
                                // Returns without showing any dialog and also skips the closing
                                // log line below.
                                return;
                            default:
                                Log.e(TAG, "升级失败: " + String.format(Locale.getDefault(), "code:%d, %s", otaEnd.getCode(), otaEnd.getMessage()));
                                upgradeFailed();
                                break;
                        }
                        Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_IDLE 结束升级");
                    } else if (otaState.getState() == 1) {//开始升级
                        Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_START 开始升级");
                        dismissLoadingDialog();
                        if (mOtaFileCheckProgressDialog.isAdded()) {
                            // Resets the progress dialog to 0. The type flag (type == 0) is passed
                            // along so the dialog can tell the two update phases apart.
                            mOtaFileCheckProgressDialog.setProgress(((OTAWorking) otaState).getType() == 0, 0);
                        }
                    } else if (otaState.getState() == 2) {//升级中
                        OTAWorking otaWorking = ((OTAWorking) otaState);
                        // Progress is rounded to a whole percent for both the dialog and the
                        // completion flag: 42.4 shows 42.
                        int progress = Math.round(otaWorking.getProgress());

                        if (mOtaFileCheckProgressDialog.isAdded()) {
                            mOtaFileCheckProgressDialog.setProgress(otaWorking.getType() == 0, progress);
                        }
                        isOtaComplete = progress == 100;
                        Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_WORKING 升级中， 进度：" + progress + ", 类型:" + otaWorking.getType());
                    } else if (otaState.getState() == 3) {//重连中
                        Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_RECONNECT 重连中");
                    }
                });
    }

    /**
     * Checks that the name resolves to a file strictly inside the cache directory after
     * canonicalization. "a.bin" passes, while "../a.bin" resolves to the cache's parent and fails.
     * "." resolves to the directory itself, which lacks the trailing separator and fails.
     */
    private boolean isInCacheDir(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        try {
            File baseDir = getCacheDir().getCanonicalFile();
            File target = new File(baseDir, fileName).getCanonicalFile();
            // Appending the separator stops a sibling such as "cache2" from passing the prefix
            // check against "cache".
            return target.getPath().startsWith(baseDir.getPath() + File.separator);
        } catch (IOException e) {
            // If canonical paths cannot be computed, the name is rejected, just like a null or
            // empty name.
            return false;
        }
    }

    private void startOta(String filePath) {
        // The progress dialog is shown before the presenter starts, so start and working states
        // have a dialog to update.
        showUpdateDialog();
        OtaPresenter2.getInstance(getApplication()).startOta(filePath);
    }

    /**
     * Shared by disconnects, user cancellation and error codes. It closes the progress dialog and
     * shows one failure dialog, which leads back to MainActivity.
     */
    private void upgradeFailed() {
        if (mOtaFileCheckProgressDialog != null && mOtaFileCheckProgressDialog.isAdded()) {
            mOtaFileCheckProgressDialog.dismiss();
        }
        if (mOtaStatusDialog != null && !mOtaStatusDialog.isAdded() && !mOtaStatusDialog.isShowing()) {
            mOtaStatusDialog.setStatusResId(false);
            mOtaStatusDialog.setStatusMsg(getResources().getString(R.string.upgrade_failed));
            mOtaStatusDialog.show(getSupportFragmentManager(), "OTA_STATUS");
        }
    }

    private void showLoadingDialog() {
        // A second call while a dialog is open does nothing, so nested requests don't stack
        // dialogs; the first dismiss closes it.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(this, R.layout.dialog_loading);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 用来以底部吐司的方式输出文本
     *
     * @param message 要显示的文本
     */
    private void toast(String message) {
        // The toast uses a custom layout with centered text, shown at the bottom, 300 pixels up.
        @SuppressLint("InflateParams")
        View layout = getLayoutInflater().inflate(R.layout.view_custom_toast, null);
        TextView tv = layout.findViewById(R.id.message);
        tv.setText(message);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 300);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes presenter observers tied to this activity so late callbacks no longer reach its
        // views. It also closes any open loading dialog so it does not outlive the window.
        OtaPresenter2.getInstance(getApplication()).removeObservers(OtaActivity.this);
        dismissLoadingDialog();
    }
}
