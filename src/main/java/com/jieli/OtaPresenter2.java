/*
 * Keeps one shared presenter that drives a Bluetooth firmware update through two view models. init
 * sets the GATT callback from BleManager into BleManager2, then registers LiveData observers,
 * either the caller's or built-in defaults. The default scan observer connects to a nearby device
 * named "Fly link", and the default connection observer releases it again. The scan and connection
 * defaults share the isConning flag and the bluetoothDevice field. startOta checks that no update
 * is running and that a device is connected, can switch to a device chosen by address, then starts
 * the update; getInstance must come first because it initializes MainApplication, which later
 * calls rely on.
 */
package com.jieli;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jieli.otasdk.MainApplication;
import com.jieli.otasdk.model.DeviceConnection;
import com.jieli.otasdk.model.ScanResult;
import com.jieli.otasdk.model.ota.OTAEnd;
import com.jieli.otasdk.model.ota.OTAReconnect;
import com.jieli.otasdk.model.ota.OTAState;
import com.jieli.otasdk.model.ota.OTAWorking;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.jieli.otasdk.tool.ota.ble.model.BleDevice;
import com.jieli.otasdk.viewmodel.ConnectViewModel;
import com.jieli.otasdk.viewmodel.OTAViewModel;
import com.vellenia.blelibrary.core.BleManager2;

public class OtaPresenter2 {
    private static final String TAG = "OtaPresenter";

    /**
     * Created lazily by getInstance and set back to null by destroySelf.
     */
    private static OtaPresenter2 otaPresenter;

    private OtaPresenter2() {
    }

    /**
     * Only the first call, or the first after destroySelf, uses the application to initialize
     * MainApplication; later calls ignore the argument and return the same instance.
     */
    public static OtaPresenter2 getInstance(Application application) {
        if (otaPresenter == null) {
            MainApplication.init(application);
            otaPresenter = new OtaPresenter2();
        }
        return otaPresenter;
    }

    /**
     * Set by the default scan observer when it starts a connection and cleared by the default
     * connection observer on state 0, so a stream of scan results starts only one connect at a
     * time; caller-supplied observers never touch it.
     */
    private boolean isConning = false;

    public ConnectViewModel connectViewModel = new ConnectViewModel();
    public OTAViewModel otaViewModel = new OTAViewModel();


    /**
     * LiveData.observe throws off the main thread, so init uses this handler to move observer
     * registration onto it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * The GATT callback is set at once, but from a background thread the observers are registered
     * only later, when the posted task runs after init returns.
     */
    public void init(LifecycleOwner owner,
                     Observer<ScanResult> scanResultObserver,
                     Observer<DeviceConnection> deviceConnectionObserver,
                     Observer<DeviceConnection> otaDeviceConnectionObserver,
                     Observer<OTAState> otaStateObserver) {
        Log.e(TAG, "init owner:  " + owner);
        jlGetBleCallback();
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            initInMain(owner, scanResultObserver, deviceConnectionObserver, otaDeviceConnectionObserver, otaStateObserver);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initInMain(owner, scanResultObserver, deviceConnectionObserver, otaDeviceConnectionObserver, otaStateObserver);
                }
            });
        }
    }

    /**
     * Each LiveData first drops this owner's observers, so calling init again with the same owner
     * replaces the observers instead of stacking duplicates. A null argument selects the built-in
     * default.
     */
    private void initInMain(LifecycleOwner owner,
                            Observer<ScanResult> scanResultObserver,
                            Observer<DeviceConnection> deviceConnectionObserver,
                            Observer<DeviceConnection> otaDeviceConnectionObserver,
                            Observer<OTAState> otaStateObserver) {
        connectViewModel.getScanResultMLD().removeObservers(owner);
        connectViewModel.getScanResultMLD().observe(owner, scanResultObserver == null ? new Observer<ScanResult>() {
            @Override
            public void onChanged(ScanResult scanResult) {
                Log.e(TAG, "connectViewModel getScanResultMLD onChanged: " + scanResult);
                Log.e(TAG, "connectViewModel getScanResultMLD onChanged getDevice: " + scanResult.getDevice());
                if (scanResult != null && scanResult.getDevice() != null && scanResult.getDevice().getDevice() != null) {
                    Log.e(TAG, "connectViewModel getScanResultMLD onChanged1: " + scanResult);
                    Log.e(TAG, "connectViewModel getScanResultMLD onChanged getDevice1: " + scanResult.getDevice() + " " + scanResult.getDevice().getRssi() + "  " + scanResult.getDevice().getDevice().getName());
                    // connect to a nearby "Fly link" device with a strong signal
                    if (scanResult.getDevice().getRssi() > -50 && "Fly link".equals(scanResult.getDevice().getDevice().getName())) {
                        // With an RSSI of -45 the device qualifies; -50 does not, because the test
                        // is strictly greater than -50.
                        if (!isConning) {
                            isConning = true;
                            // The device is remembered in the public bluetoothDevice field and
                            // cleared, with isConning, by the connection observer below when the
                            // state is 0.
                            bluetoothDevice = scanResult.getDevice().getDevice();
                            connectViewModel.connectBtDevice(bluetoothDevice);
                        }
                    }

                }
            }
        } : scanResultObserver);
        connectViewModel.getDeviceConnectionMLD().removeObservers(owner);
        connectViewModel.getDeviceConnectionMLD().observe(owner, deviceConnectionObserver == null ? new Observer<DeviceConnection>() {
            @Override
            public void onChanged(DeviceConnection deviceConnection) {
                // Only state 0 clears the device and the flag; every other state leaves them as
                // they are.
                if (deviceConnection.getState() == 0) {
                    bluetoothDevice = null;
                    isConning = false;
                }
            }
        } : deviceConnectionObserver);
        otaViewModel.getOtaConnectionMLD().removeObservers(owner);
        otaViewModel.getOtaConnectionMLD().observe(owner, otaDeviceConnectionObserver == null ? new Observer<DeviceConnection>() {
            @Override
            public void onChanged(DeviceConnection deviceConnection) {
                Log.e(TAG, "otaViewModel getOtaConnectionMLD onChanged: " + deviceConnection.getState() + "  OK:1");
                // Device info is requested on every change of the OTA connection, whatever its
                // state value.
                otaViewModel.getDeviceInfo();
                deviceConnection.getNeedMandatoryUpgrade();
            }
        } : otaDeviceConnectionObserver);
        otaViewModel.getMandatoryUpgradeMLD().removeObservers(owner);
        // This LiveData always gets an empty observer; no init overload passes a caller observer
        // through to it.
        otaViewModel.getMandatoryUpgradeMLD().observe(owner, new Observer<BluetoothDevice>() {
            @Override
            public void onChanged(BluetoothDevice bluetoothDevice) {
            }
        });
        otaViewModel.getOtaStateMLD().removeObservers(owner);
        otaViewModel.getOtaStateMLD().observe(owner, otaStateObserver == null ? new Observer<OTAState>() {
            @Override
            public void onChanged(OTAState otaState) {
                Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: " + otaState.getState());
                // Reconnect states return here, before any state-number check can cast them.
                if (otaState instanceof OTAReconnect) {
                    Log.e(TAG, "otaViewModel getOtaStateMLD onChanged OTAReconnect: " + otaState);
                    return;
                }
                // State 0 is read as an OTAEnd. Code 0 closes every GATT connection held by
                // BleManager2, code 16392 returns without the end log, and all other codes,
                // 1048575 included, fall through to it.
                if (otaState.getState() == 0) {
                    OTAEnd end = (OTAEnd) otaState;
                    //重连或升级完成的处理
                    switch (end.getCode()) {
                        case 0:
                            Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: ErrorCode.ERR_NONE  升级完成");
                            Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: ErrorCode.ERR_NONE  升级完成");
                            Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: ErrorCode.ERR_NONE  升级完成");
                            Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: ErrorCode.ERR_NONE  升级完成");
                            Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: ErrorCode.ERR_NONE  升级完成");
                            BleManager2.getInstance(MainApplication.getInstance().getApplication()).closeAllGatt();
                            break;
                        case 1048575:
                            break;
                        default:
                            if (end.getCode() == 16392) return;
                            break;
                    }
                    Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_IDLE 结束升级");
                } else if (otaState.getState() == 1) {
                    //升级前的处理
                    Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_START 开始升级");
                } else if (otaState.getState() == 2) {
                    //升级过程中的处理,并显示进度
                    OTAWorking working = (OTAWorking) otaState;
                    // The float progress is rounded to the nearest whole percent, so 42.5 becomes
                    // 43 and 42.4 becomes 42.
                    int progress = Math.round(working.getProgress());
                    Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_WORKING 升级中, type:0");
                    Log.e(TAG, "otaViewModel getOtaStateMLD onChanged:  " + progress + "%, type:0");
                } else if (otaState.getState() == 3) {
                    Log.e(TAG, "otaViewModel getOtaStateMLD onChanged: OTA_STATE_RECONNECT 重连中" );
                }
            }
        } : otaStateObserver);
        Log.e(TAG, "init: 结束添加 observe");
    }

    /**
     * Holds the device that the default scan observer is connecting to; it is null after a state-0
     * connection event.
     */
    public BluetoothDevice bluetoothDevice;

    /**
     * Forwards to the five-argument init; mandatoryUpgradeObserver and is_BleManager are ignored.
     */
    @Deprecated
    public void init(LifecycleOwner owner, Observer<ScanResult> scanResultObserver, Observer<DeviceConnection> deviceConnectionObserver, Observer<DeviceConnection> otaDeviceConnectionObserver, Observer<BluetoothDevice> mandatoryUpgradeObserver, Observer<OTAState> otaStateObserver, boolean is_BleManager) {

        init(owner, scanResultObserver, deviceConnectionObserver, otaDeviceConnectionObserver, otaStateObserver);

    }

    /**
     * Does nothing; use removeObservers or destroySelf instead.
     */
    @Deprecated
    public void destroy(boolean is_BleManager) {
    }


    @Deprecated
    public void clearOtaState(BluetoothDevice device) {
        if (otaViewModel != null) {
            otaViewModel.clearOtaState(device);
        }
    }

    /**
     * Returns 0 when BleManager has no current connected device, otherwise that device's MTU.
     */
    @Deprecated
    public int getMtu() {
        if (BleManager.getInstance().getConnectedBtDevice() == null) return 0;
        return BleManager.getInstance().getBleMtu(BleManager.getInstance().getConnectedBtDevice());
    }

    /**
     * Looks up the connected device by address and returns 0 when none matches.
     */
    public int getMtu(String address) {
        BluetoothDevice bluetoothDevice = BleManager.getInstance().getConnectedBLEDevice(address);
        if (bluetoothDevice == null) return 0;
        return BleManager.getInstance().getBleMtu(bluetoothDevice);
    }

    /**
     * Returns null when BleManager has no current connected device.
     */
    public BluetoothGatt getBluetoothGatt() {
        if (BleManager.getInstance().getConnectedBtDevice() == null) return null;
        return BleManager.getInstance().getConnectedBtGatt(BleManager.getInstance().getConnectedBtDevice());
    }

    /**
     * Passes the address lookup straight to getConnectedBtGatt, with no null check of its own.
     */
    public BluetoothGatt getBluetoothGatt(String address) {
        return BleManager.getInstance().getConnectedBtGatt(BleManager.getInstance().getConnectedBLEDevice(address));
    }

    /**
     * Sets the extension callback in BleManager2 to null, which undoes jlGetBleCallback.
     */
    public void removeJlBlecallback() {
        BleManager2.getInstance(MainApplication.getInstance().getApplication()).extendBluetoothGattCallback = null;
    }

    /**
     * Sets BleManager's GATT callback as BleManager2's extension callback. init and startOta call
     * this again, so a callback cleared by removeJlBlecallback is restored.
     */
    public void jlGetBleCallback() {
        BleManager2.getInstance(MainApplication.getInstance().getApplication()).extendBluetoothGattCallback = BleManager.getInstance().mBluetoothGattCallback;
    }

    /**
     * The device is first removed from the OTA manager and its OTA state cleared, using null when
     * the address was not tracked, and only then is the GATT closed. After destroySelf, only the
     * GATT is closed and null is returned.
     */
    public BleDevice removeConnectedBle(String address) {
        BleDevice bleDevice;
        if (otaViewModel == null) {
            BleManager2.getInstance(MainApplication.getInstance().getApplication()).closeGatt(address);
            return null;
        }
        // The OTA state is cleared through the device of the removed BleDevice's GATT, so the
        // state is keyed by the same BluetoothDevice that the OTA code used.
        bleDevice = otaViewModel.getOtaManager().removeConnectedBle(address);
        if (bleDevice != null) {
            otaViewModel.clearOtaState(bleDevice.getGatt().getDevice());
        } else
            otaViewModel.clearOtaState(null);
        BleManager2.getInstance(MainApplication.getInstance().getApplication()).closeGatt(address);
        return bleDevice;
    }

    public void startOta(String filePath) {
        startOta(filePath, null);
    }

    /**
     * Returns without action when the view model is gone, an update is already running, or no
     * device is connected. A null address updates the current device.
     */
    public void startOta(String filePath, String address) {
        if (otaViewModel == null) return;
        if (otaViewModel.isOTA()) {
            Log.e(TAG, "startOta: 正在升级中");
            return;
        }

        jlGetBleCallback();
        BluetoothDevice oldDevice = otaViewModel.getConnectedDevice();
        if (oldDevice == null) {
            Log.e(TAG, "startOta: 当前没有连接的设备");
            return;
        }
        // When the address names a different device, BleManager's current device is switched to
        // it, so startOTA works on that device; the switch is made only if that device is already
        // connected.
        if (address != null && !oldDevice.getAddress().equals(address)) {
            Log.e(TAG, "startOta: 当前连接的设备不是指定的设备");
            BluetoothDevice newDevice = BleManager.getInstance().getConnectedBLEDevice(address);
            if (newDevice == null) {
                Log.e(TAG, "startOta: 指定的设备没有连接");
                return;
            }
            BleManager.getInstance().setConnectedBtDevice(newDevice);
        }
        jlGetBleCallback();
        otaViewModel.startOTA(filePath);
    }


    /**
     * Covers the same five LiveData that initInMain registers; after destroySelf the null checks
     * make this do nothing.
     */
    public void removeObservers(LifecycleOwner owner) {
        if (connectViewModel != null) {
            connectViewModel.getScanResultMLD().removeObservers(owner);
            connectViewModel.getDeviceConnectionMLD().removeObservers(owner);
        }
        if (otaViewModel != null) {
            otaViewModel.getOtaStateMLD().removeObservers(owner);
            otaViewModel.getOtaConnectionMLD().removeObservers(owner);
            otaViewModel.getMandatoryUpgradeMLD().removeObservers(owner);
        }
    }

    /**
     * Drops both view models and the shared instance. Methods on an existing reference then take
     * their null branches, and the next getInstance builds a new presenter with new view models.
     */
    public void destroySelf(){
        connectViewModel=null;
        otaViewModel=null;
        otaPresenter=null;
    }

}
