/*
 * Runs Bluetooth LE scanning and a one-at-a-time GATT connection queue as a process-wide
 * singleton, passing every event to the registered BleCallback listeners. Scans go through
 * scanDevice and stopScan, with handler-posted runnables for a timed stop, a restart when nothing
 * is reported and a state reset. MACs wait in conningMacList and only the head is connected;
 * success, failure and timeout paths call connectDevice(true) to start the next one. Each
 * BluetoothGatt moves through connecting, connected, complete and disconnected lists until
 * closeGatt closes it, and adapter on/off broadcasts reset all of this state.
 */
package com.vellenia.blelibrary.core;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.vellenia.blelibrary.bleReceiver.BluetoothListenerReceiver;
import com.vellenia.blelibrary.core.callbak.BleCallback;
import com.vellenia.blelibrary.core.callbak.BleReceiverCallback;
import com.vellenia.blelibrary.core.scan.ScanCallback_4_3;
import com.vellenia.blelibrary.core.scan.ScanCallback_5_0;
import com.vellenia.blelibrary.core.util.BleManagerUtil;
import com.vellenia.util.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager2 {
    private static final String TAG = "BleManger2";
    /**
     * Created lazily by getInstance under mLock; the Application passed on the first call is the
     * one kept, and arguments on later calls are ignored.
     */
    private static BleManager2 mBleManager;
    private Application mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static lock shared by getInstance and connectDevice(boolean), so picking the queue head and
     * creating its gatt cannot overlap with singleton creation or with another start.
     */
    private static final Object mLock = new Object();
    private Handler mHandler;
    /**
     * Every event is passed to the listeners in this list. Copy-on-write iteration walks a
     * snapshot, so a listener may register or unregister from inside a callback without disturbing
     * the loop that is calling it. The list is public, so outside code can change it as well.
     */
    public List<BleCallback> mCallbackList = new CopyOnWriteArrayList<>();
    private BluetoothListenerReceiver receiver;
    private ScanCallback_5_0 scanCallback_5_0;
    private ScanCallback_4_3 scanCallback_4_3;
    /**
     * Set when scanDevice starts a system scan and cleared by stopScan, bleAdaterOnoff or
     * resetScanRunnable. While it is true and the filter is unchanged, scanDevice returns -1 and
     * keeps the running scan instead of restarting it.
     */
    private boolean scaningState = false;
    private boolean fullMatch;
    private List<String> macHisList;
    /**
     * Filters of the current scan, compared by isSameFilter and replayed by
     * detectionScanedRunnable. Both start as empty arrays so the first comparison has something to
     * compare; a UUID scan resets the names to empty.
     */
    private String[] filterNames = new String[0];
    private UUID[] filterUUIDs = new UUID[0];

    /**
     * The what code of the delayed discovery-timeout Message, whose obj is the device MAC; the
     * handler built in the constructor acts on it.
     */
    final int WATH_DISCOVER_SERVICES_TIMEOUT = 11106;

    /**
     * Posted by scanDevice for stopMill ms. Passing true lets a listener's stopScanCallBack tell
     * this timed stop apart from a manual stopScan(), which passes false.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan(true);
        }
    };
    /**
     * Public and static. The code here sets it to 0 when a scan starts or stops and to the current
     * time only in resetScanRunnable. detectionScanedRunnable reads 0 as nothing reported since
     * the scan began, so a positive value means something else updated it during the scan.
     */
    public static long lastscaningStateTime;
    /**
     * Time at which resetScanRunnable last forced scaningState off. Within stopMill ms of that,
     * stopScan still stops the system scan, because the flag no longer shows that a scan may be
     * running.
     */
    private long resetScanRunnableTime = 0;
    /**
     * Auto-stop delay saved from the last scanDevice call; 0 or less means no timed stop is
     * posted.
     */
    private long stopMill = 0;
    /**
     * Clears scaningState only when lastscaningStateTime is positive and older than
     * SCAN_DISCOVERD_DEVICEERR_TIME (10 000 ms by default). For example, a value set 12 s ago
     * passes and one set 3 s ago does nothing. The system scan itself is left running, and both
     * timestamps are set to now, so a repeat run within the next 10 s does nothing.
     */
    Runnable resetScanRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "resetScanRunnable: " + (System.currentTimeMillis() - lastscaningStateTime) + " >  10_000 ");
            if (lastscaningStateTime > 0 && System.currentTimeMillis() - lastscaningStateTime > Constants.SCAN_DISCOVERD_DEVICEERR_TIME) {
                scaningState = false;
                resetScanRunnableTime = System.currentTimeMillis();
                lastscaningStateTime = System.currentTimeMillis();
                Log.d(TAG, "resetScanRunnable 重置 搜索状态 成功: ");
            }
        }
    };

    /**
     * Posted 6 s after a scan starts. If lastscaningStateTime is still 0 and the scan is still
     * flagged on, it clears the flag so that scanDevice will not return -1 early, then restarts
     * with the saved filters. When that call returns a positive code, it tries once more after
     * that many ms.
     */
    Runnable detectionScanedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "detectionScanedRunnable run 过6s lastscaningStateTime:" + lastscaningStateTime);
            if (lastscaningStateTime == 0 && scaningState) {
                scaningState = false;
                int time = scanDevice(fullMatch, stopMill, filterUUIDs, filterNames);
                Log.d(TAG, "detectionScanedRunnable run 过6s未搜索到任何设备，重新搜索: " + time + " lastscaningStateTime:"+lastscaningStateTime);
                if (time > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanDevice(fullMatch, stopMill, filterUUIDs, filterNames);
                        }
                    }, time);
                }
            }
        }
    };

    // 实际要连接或连接中的设备队列
    private List<String> conningMacList = new CopyOnWriteArrayList<String>();
    // 连接中的设备列表
    private List<BluetoothGatt> conningBluetoothGattList = new CopyOnWriteArrayList<BluetoothGatt>();
    // 已连接的设备列表
    private List<BluetoothGatt> connedBluetoothGattList = new CopyOnWriteArrayList<BluetoothGatt>();
    // 已连接完成（已发现service）的设备列表
    private List<BluetoothGatt> connCompleteBluetoothGattList = new CopyOnWriteArrayList<BluetoothGatt>();
    // 已断开的设备列表，已断开的设备可重连
    private List<BluetoothGatt> disconnBluetoothGattList = new CopyOnWriteArrayList<BluetoothGatt>();

    // 各设备最近一次断开的时间
    public Map<String, Long> lastDisConnected = new ConcurrentHashMap<String, Long>();

    /**
     * 外部扩展的Gatt回调，设置后由它接管大部分回调
     */
    public BluetoothGattCallback extendBluetoothGattCallback;
    /**
     * 回调
     */
    private BleReceiverCallback registeredCallback = new BleReceiverCallback() {

        // Adapter-state callbacks from BluetoothListenerReceiver. Turning on and turning off both
        // reset all scan and connection state through bleAdaterOnoff first, and then forward the
        // event to every listener.
        @Override
        public void stateTurningOn() {
            bleAdaterOnoff();
            for (BleCallback callback : mCallbackList) {
                callback.stateTurningOn();
            }
        }

        @Override
        public void stateOn() {
            for (BleCallback callback : mCallbackList) {
                callback.stateOn();
            }
        }

        @Override
        public void stateTurningOff() {
            Log.d(TAG, "stateTurningOff: 关闭蓝牙中...");
            bleAdaterOnoff();

            for (BleCallback callback : mCallbackList) {
                callback.stateTurningOff();
            }
        }

        @Override
        public void stateOff() {
            for (BleCallback callback : mCallbackList) {
                callback.stateOff();
            }
        }

        @Override
        public void connectedCallback(BluetoothDevice device) {
            // 有蓝牙连接成功广播过来
            Log.e(TAG, "connectedCallback 广播连接成功 前面回有ble正常的连接成功: " + device.getAddress());
            Log.e(TAG, "connectedCallback 广播连接成功 前面回有ble正常的连接成功: " + device.getAddress());
            Log.e(TAG, "connectedCallback 广播连接成功 前面回有ble正常的连接成功: " + device.getAddress());
        }

        @Override
        public void disConnectedCallBack(BluetoothDevice device) {
            // Deduplicates against the GATT path, which records a disconnect time in
            // lastDisConnected. An ACL disconnect that arrives within 2000 ms, say GATT at t and
            // broadcast at t+800, is dropped and its entry consumed. One that arrives at t+2500
            // falls through and is handled.
            if (lastDisConnected.containsKey(device.getAddress())) {
                long lastDisconnectedtime = lastDisConnected.getOrDefault(device.getAddress(), 0L);
                if (System.currentTimeMillis() - lastDisconnectedtime < 2000) {
                    Log.d(TAG, "disConnectedCallBack: ble回调2000内已处理，不再重复处理");
                    lastDisConnected.remove(device.getAddress());
                    return;
                }
            }
            // A gatt already in the disconnected list was handled before, so listeners are not
            // told a second time.
            BluetoothGatt gatt = macHasDisconnGatt(device.getAddress());
            if (gatt != null) {
                // 已经在断开列表中了
                return;
            }
            // Otherwise all the lists are searched. disconnectGatt accepts null, so listeners
            // still receive -999 even when no gatt is tracked for this MAC.
            gatt = macHasGatt(device.getAddress());

            disconnectGatt(gatt);
            lastDisConnected.remove(device.getAddress());
            for (int i = 0; i < mCallbackList.size(); i++) {
                BleCallback callback = mCallbackList.get(i);
                if (callback != null) {
                    callback.disconnectedCallback(device.getAddress(), -999);
                }
            }
        }
    };

    public static final class VariableArguments
    {
        public static int A = 0;
    }

    public static final class VariableInner
    {
    }

    /**
     * 常量
     */
    public static final class Constants {
        // 频繁搜索检测的时间范围(ms)
        public static final int SCANOFTEN_RANG_MS = 4 * 8000;
        // 频繁搜索检测的次数
        public static final int SCANOFTEN_RANG_TIMES = 5;
        // 搜索设备错误 错误时间
        public static int SCAN_DISCOVERD_DEVICEERR_TIME = 10 * 1000;

        //连接超时等待时间
        public static int CONNECT_TIMEOUT_TIME = 8* 1000;
        // 等待绑定完成及启动发现服务的超时时间
        public static int GATT_DISCOVER_SERVICES_TIMEOUT = 500;
        public static int mtuTimeout = 500;
        public static int setNotifyTimeout = 500;
        // 发现服务回调的超时时间，超时后关闭gatt并连接下一个
        public static int DISCOVER_SERVICES_TIMEOUT = 10 * 1000;

    }

    /**
     * Private, so instances come only from getInstance.
     */
    private BleManager2(Application context) {
        this.mContext = context;
        // Main-looper handler. Timeouts, delayed runnables and the posted listener fan-outs all
        // run on the main thread, while GATT callbacks arrive on a thread the Bluetooth stack
        // chooses.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Discovery timeout. If the MAC still has a gatt in any list, the gatt is closed
                // without a disconnect notification, the next queued device is started and
                // bleGattError code 4 is reported. A gatt that was already closed elsewhere is not
                // found, so nothing is reported for it.
                if (msg.what == WATH_DISCOVER_SERVICES_TIMEOUT) {
                    String mac = msg.obj.toString();
                    BluetoothGatt gatt = macHasGatt(mac);
                    if (gatt != null) {
                        closeGatt(gatt);
                        connectDevice(true);
                        for (BleCallback callback : mCallbackList) {
                            callback.bleGattError(mac, 4, gatt);
                        }
                    }
                }
            }
        };
        // mHandler is created above this call because initialize passes it to the scan callbacks.
        initialize();
        registerBleReceiver();
    }

    public static BleManager2 getInstance(Application context) {
        synchronized (mLock) {
            if (mBleManager == null) {
                mBleManager = new BleManager2(context);
            }
            return mBleManager;
        }
    }

    /**
     * Resolves the BluetoothManager and then the adapter, and returns early if either is missing.
     * In that case the adapter and both scan callbacks stay null.
     */
    private void initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (null == mBluetoothManager) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }
        // 蓝牙扫描回调
        scanCallback_5_0 = BleManagerUtil.getScanCallback_5_0(mCallbackList, mHandler, mContext);
        scanCallback_4_3 = BleManagerUtil.getScanCallback_4_3(mCallbackList, mHandler);
    }

    /**
     * A duplicate registration is ignored, so each listener receives each event once.
     */
    public void registerCallback(BleCallback callback) {
        if (!mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    public void unRegisterCallback(BleCallback callback) {
        if (mCallbackList.contains(callback)) {
            mCallbackList.remove(callback);
        }
    }

    /**
     * Full reset while the adapter turns on or off. Scanning is stopped forcibly, the MAC queue
     * and all four gatt lists are emptied without closing the gatts, disconnect times and flags
     * are cleared, and every device is dropped from DeviceConnectedBus2.
     */
    private void bleAdaterOnoff() {
        stopScan(false, true);
        conningMacList.clear();
        conningBluetoothGattList.clear();
        connedBluetoothGattList.clear();
        connCompleteBluetoothGattList.clear();
        disconnBluetoothGattList.clear();
        lastDisConnected.clear();
        scaningState = false;
        connecting = false;
        mHandler.removeCallbacks(stopScanRunnable);
        DeviceConnectedBus2.getInstance(mContext).removeAllDevice();
    }

    /**
     * 注册广播
     */
    public void registerBleReceiver() {
        // Registers only once. The receiver stays non-null even when registration throws, so a
        // failed registration is not retried here.
        if (receiver == null) {
            receiver = new BluetoothListenerReceiver(registeredCallback);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            try {
                // An SDK_INT above 33 means API 34 or later, where a receiver registered at
                // runtime must state its export flag; older releases use the two-argument
                // overload.
                if (Build.VERSION.SDK_INT > 33) {
                    mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(receiver, filter);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 解绑动态注册广播
     */
    public void unRegisterBleReceiver() {
        // The null check makes repeated calls harmless.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Same-filter test used by scanDevice. With uuids null, it compares the comma-joined names
     * against the stored names. Otherwise it needs the same UUIDs in the same order, so stored
     * {A,B} against {B,A} gives false.
     */
    private boolean isSameFilter(UUID[] uuids, String ...names) {
        if (uuids == null) {
            String nameStr = String.join(",",names);
            return String.join(",",filterNames).equals(nameStr);
        }
        // A previous name-only scan leaves filterUUIDs null, so a UUID call made after it never
        // matches.
        if (filterUUIDs == null || uuids.length != filterUUIDs.length) {
            return false;
        }
        for (int i = 0; i < uuids.length; i ++) {
            if (!uuids[i].equals(filterUUIDs[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean isScaning() {
        return scaningState;
    }

    public void stopScan() {
        stopScan(false);
    }

    /**
     * 停止搜索
     * @param isStopFunBackCall 传给stopScanCallBack的参数，定时停止时为true
     */
    private void stopScan(boolean isStopFunBackCall) {
        stopScan(isStopFunBackCall, false);
    }

    /**
     * Detection is cancelled on every call, whether or not a stop follows. The system scan is
     * stopped and listeners get stopScanCallBack only when scanning is flagged, the stop is
     * forced, or the call falls within stopMill ms of resetScanRunnable's reset. Otherwise only
     * the flags are cleared and no callback runs.
     */
    private void stopScan(boolean isStopFunBackCall, boolean isForcibly) {
        // 停止反检测
        mHandler.removeCallbacks(detectionScanedRunnable);
        final boolean isScanning = scaningState;
        // For example, with stopMill 15 000 and the reset 5 000 ms ago, 5 000 < 15 000, so the
        // system scan is stopped even though scaningState is already false.
        if (isScanning || isForcibly || (System.currentTimeMillis() - resetScanRunnableTime) < stopMill) {
            mHandler.removeCallbacks(stopScanRunnable);

            // Uses the API 21 scanner and falls back to the legacy stopLeScan when no scanner is
            // returned. Exceptions from either are swallowed so that the flags below are still
            // reset.
            try {
                final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                Log.d(TAG, "搜索启动与停止 stopScan 开始停止系统搜索.....");
                if (scanner != null) {
                    scanner.stopScan(scanCallback_5_0);
                } else {
                    mBluetoothAdapter.stopLeScan(scanCallback_4_3);
                }
            } catch (Exception e) {}

            lastscaningStateTime = 0;
            scaningState = false;
            for (BleCallback callback : mCallbackList) {
                if (callback != null) {
                    callback.stopScanCallBack(isStopFunBackCall);
                }
            }
        } else {
            lastscaningStateTime = 0;
            scaningState = false;
        }
    }

    /**
     * 扫描设备
     */
    public int scanDevice(boolean fullMatch, long stopMill, UUID[] uuids, String ...filterNames){
        // Returns 0 when no scan starts (a connection in progress, the adapter off, a system lock,
        // or a legacy start refused). Returns -1 when a scan is running afterwards, and passes any
        // positive code from scanOften back unchanged. stopMill and fullMatch are saved before any
        // check so that detectionScanedRunnable can replay them.
        this.stopMill = stopMill;
        this.fullMatch = fullMatch;

        // Scanning is refused while a connection is in progress. A connecting flag left set with
        // an empty queue is cleared, so scanning can go ahead.
        if (connecting) {
            if (conningMacList.isEmpty()) {
                connecting = false;
            } else {
                Log.d(TAG, "scanDevice: 正在连接设备，请稍后" + conningMacList.get(0));
                return 0;
            }
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // 没有开启蓝牙
            return 0;
        }

        // 检查系统锁蓝牙 请求开关
        boolean isSysLockBleResult = checkSysLockBle(null);
        if (isSysLockBleResult) {
            // 系蓝牙被关闭
            return 0;
        }
        // Same filter and already scanning: the running scan is kept and its auto-stop timer is
        // restarted with the new stopMill. resetScanRunnable is queued 10 050 ms out, which is 50
        // ms past the 10 000 ms threshold it checks.
        if (isSameFilter(uuids, filterNames) && scaningState) {
            if (stopMill > 0) {
                mHandler.removeCallbacks(stopScanRunnable);
                mHandler.postDelayed(stopScanRunnable, stopMill);
            }
            mHandler.postDelayed(resetScanRunnable, 10050);
            Log.d(TAG, "scanDevice: scaningState ： " + scaningState + " isSameFilter true");
            return -1;
        }

        // The rate check in BleManagerUtil looks at earlier starts recorded by addScanTimeMS. A
        // positive result is handed back to the caller and no scan starts.
        final int scanCode = BleManagerUtil.scanOften(this);
        if (scanCode > 0) {
            return scanCode;
        }

        // Names are kept only for name-based scans. A UUID scan stores empty names, so
        // isSameFilter compares only UUIDs afterwards.
        if (uuids == null) {
            this.filterNames = filterNames;
        } else {
            this.filterNames = new String[0];
        }
        this.filterUUIDs = uuids;

        // Stops any running scan, then blocks the calling thread for 500 ms before the new start.
        // When the caller is on the main thread, the UI waits for that long.
        stopScan(false);
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }

        // The flag is set before the start call, so a legacy start that is refused below has to
        // clear it again.
        scaningState = true;
        mHandler.removeCallbacks(resetScanRunnable);
        mHandler.removeCallbacks(detectionScanedRunnable);
        mHandler.postDelayed(detectionScanedRunnable, 6000);

        // Reset to 0 so that detectionScanedRunnable, 6 s later, can tell whether anything updated
        // it during this scan.
        lastscaningStateTime = 0;
        final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        Log.d(TAG, "搜索启动余与停止 scanDevice 开始启动系统搜索.....");

        // Name scans start with no system filter and leave matching to the callback, through
        // setFilterName with fullMatch. UUID scans build one ScanFilter per service UUID, so a
        // device that advertises any one of them is reported.
        if (uuids == null) {
            if (scanner != null) {
                scanCallback_5_0.setFilterName(fullMatch, filterNames);

                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//低延迟扫描
                        .build();
                scanner.startScan(null, settings, scanCallback_5_0);

            } else {
                scanCallback_4_3.setFilterName(fullMatch, filterNames);

                if (!mBluetoothAdapter.startLeScan(scanCallback_4_3)) {
                    scaningState = false;
                    // 启动失败
                    return 0;
                }
            }
        } else {
            if (scanner != null) {
                List<ScanFilter> scanFilters = new ArrayList<>();
                for (int i = 0; i < uuids.length; i ++) {
                    ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids[i])).build();
                    scanFilters.add(scanFilter);
                }
                scanCallback_5_0.setFilterName(true);
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//低延迟扫描
                        .build();
                scanner.startScan(scanFilters, settings, scanCallback_5_0);

            } else {
                scanCallback_4_3.setFilterName(true);
                if (!mBluetoothAdapter.startLeScan(uuids,scanCallback_4_3)) {
                    scaningState = false;
                    // 启动失败
                    return 0;
                }
            }
        }
        // 添加一次扫描记录。
        BleManagerUtil.addScanTimeMS();
        // The auto-stop runs after stopMill ms through stopScanRunnable, which passes true to
        // stopScanCallBack.
        if (stopMill > 0) {
            this.stopMill = stopMill;
            mHandler.postDelayed(stopScanRunnable, stopMill);
        }
        return -1;
    }


    /**
     * 指定设备移除连接队列
     * @param macs 指定设备
     */
    public void removeConnectQueue(String ...macs) {
        // The MAC currently being connected (lastConnMac) is not removed by this method; only
        // waiting entries go. A null entry throws inside the try and is skipped.
        for (String mac : macs) {
            try {
                if (!mac.equals(lastConnMac)) {
                    if (conningMacList.contains(mac)) {
                        conningMacList.remove(mac);
                    }
                }

            } catch (Exception ex) {

            }
        }
    }
    /**
     * Queues a MAC and starts it only when the queue was empty. Otherwise the MAC waits until the
     * head finishes and a connectDevice(true) call reaches it. With checkSysLockBle as shown, this
     * returns true in every case, and the outcome arrives later through the callbacks.
     */
    public boolean connectDevice(String mac) {
        Log.d(TAG, "app 开始连接 " + mac);

        if (conningMacList.contains(mac)) {
            // 此设备在连接中
            Log.d(TAG, "connectDevice: " + mac + " 正在连接或准备连接的设备，连接中：" + String.join(",", conningMacList));

            return true;
        }

        if (conningMacList.size() > 0) {
            conningMacList.add(mac);
            Log.d(TAG, "connectDevice:" + mac + " 正在连接或准备连接的设备数量大于0，不会马上连接，连接中：" + String.join(",", conningMacList));
            return true;
        }
        // 等待连接队列中数量为0

        conningMacList.add(mac);
        Log.d(TAG, "connectDevice: 正在连接:" + String.join(",",conningMacList));
        // Only a MAC that reaches the head directly is added to the history here; a MAC queued
        // behind another is not recorded by this method.
        addToMacHis(mac);
        boolean isSysLockBleResult = checkSysLockBle(mac);
        if (isSysLockBleResult) {
            // 系蓝牙被关闭
            return false;
        }
        Log.d(TAG, "app 开始连接");
        connectDevice(false);
        // 异步的
        return true;
    }

    /**
     * Fires CONNECT_TIMEOUT_TIME (8 000 ms) after an attempt starts if no state change has
     * cancelled it. The gatt for lastConnMac is closed and listeners get code -996 on the main
     * thread. Its MAC is dropped from the queue and the next device is started.
     */
    private Runnable connTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 超时未回调
            String  hisMac = null;
            BluetoothGatt gatt = macHasGatt(lastConnMac);
            if (gatt != null) {
                hisMac = gatt.getDevice().getAddress();
                closeGatt(gatt, -996, false);
            }
            if (hisMac != null) {
                conningMacList.remove(hisMac);
            }
            Log.d(TAG, "超时后 连接下一个");

            removeConnTimeout();
            // 超时后连接下一个
            connectDevice(true);
        }
    };
    /**
     * Cancels the pending connect timeout and forgets which MAC it was for. It runs before every
     * new post of connTimeoutRunnable, so at most one connect timeout is pending at any time.
     */
    private void removeConnTimeout() {
        mHandler.removeCallbacks(connTimeoutRunnable);
        lastConnMac = "";
    }
    /**
     * True while an attempt is under way. connectDevice(false) returns early while it is set, and
     * scanDevice refuses to scan.
     */
    private boolean connecting = false;

    public boolean isConnecting() {
        return connecting;
    }
    private String lastConnMac = "";

    /** True when mac is the head of conningMacList, the device being connected now. */
    private boolean isConnectingHead(String mac) {
        return !conningMacList.isEmpty() && conningMacList.get(0).equals(mac);
    }

    /** disconnectGatt(gatt), then the next queued device when gatt's was the one being connected. */
    private void disconnectGattAndConnectNext(BluetoothGatt gatt) {
        // Head status is read before disconnectGatt, because disconnectGatt takes the MAC out of
        // the queue and the check would fail afterwards.
        boolean current = isConnectingHead(gatt.getDevice().getAddress());
        disconnectGatt(gatt);
        if (current) {
            connectDevice(true);
        }
    }

    /**
     * Starts the head of conningMacList. Passing true forces a start even while connecting is set,
     * and completion paths use that to advance the queue. An empty queue clears connecting and
     * returns.
     */
    private void connectDevice(boolean isScanTimeOut) {
        Log.d(TAG, "connectDevice: ");
        if (conningMacList.isEmpty()) {
            Log.d(TAG, "connectDevice: 需要连接的设备为空");
            connecting = false;
            return;
        }
        Log.d(TAG, "connectDevice: " + String.join(",", conningMacList));
        if (isScanTimeOut || !connecting) {
            connecting = true;
        } else {
            return;
        }
        synchronized (mLock) {
            String mac = conningMacList.get(0);
            // A gatt kept open in the disconnected list is reconnected with connect() instead of
            // being recreated, after any running scan is stopped. It moves back to the connecting
            // list and gets the same 8 s timeout as a new gatt.
            BluetoothGatt gatt = macHasDisconnGatt(mac);
            if (gatt != null) {
                // gatt已存在
                if (scaningState) {
                    stopScan(false, true);
                }
                gatt.connect();
                Log.d(TAG, "connectDevice: 重复利用gatt");
                disconnBluetoothGattList.remove(gatt);
                if (!conningBluetoothGattList.contains(gatt)) {
                    conningBluetoothGattList.add(gatt);
                }
                removeConnTimeout();

                lastConnMac = mac;
                mHandler.postDelayed(connTimeoutRunnable, Constants.CONNECT_TIMEOUT_TIME);


                for (BleCallback callback : mCallbackList) {
                    callback.connectingCallback(mac);
                }
                return;
            }
            // With no reusable gatt, scanning is stopped forcibly and a new LE-only gatt is opened
            // with autoConnect false. Each gatt gets its own callback instance from
            // getMyBluetoothGattCallback.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
            if (device == null) {
                conningMacList.remove(0);
                return;
            }
            stopScan(false, true);
            BluetoothGattCallback bluetoothGattCallback = getMyBluetoothGattCallback();
            gatt = device.connectGatt(mContext, /*isAutoConn*/ false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            if (gatt != null) {
                Log.d(TAG, "connectDevice: 新创建gatt");
                conningBluetoothGattList.add(gatt);

                removeConnTimeout();
                lastConnMac = mac;
                mHandler.postDelayed(connTimeoutRunnable, Constants.CONNECT_TIMEOUT_TIME);

                for (BleCallback callback : mCallbackList) {
                    callback.connectingCallback(mac);
                }
            } else {
                Log.d(TAG, "connectDevice(): 新连接设备 获取gatt未成功： ");
                conningMacList.remove(0);
            }
        }
    }


    /**
     * Builds the callback for one gatt. Without an extension, it runs the full sequence: connect,
     * wait for bonding, start discovery, wait for onServicesDiscovered, then start the next
     * device. With extendBluetoothGattCallback set, state and discovery events only update the
     * queue and lists and are then forwarded, and service discovery is left to the extension.
     */
    private BluetoothGattCallback getMyBluetoothGattCallback() {
        return new BluetoothGattCallback() {
            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
                // PHY callbacks exist from API 26, so they are forwarded only from that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (extendBluetoothGattCallback != null) {
                        extendBluetoothGattCallback.onPhyUpdate(gatt, txPhy, rxPhy, status);
                    }
                }
            }

            @Override
            public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyRead(gatt, txPhy, rxPhy, status);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (extendBluetoothGattCallback != null) {
                        extendBluetoothGattCallback.onPhyRead(gatt, txPhy, rxPhy, status);
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.e(TAG, "onConnectionStateChange gatt.statue == " + status + " newState==" + newState + " mac:" + gatt.getDevice().getAddress());
                // Extension path: queue and list bookkeeping, listener notifications posted to the
                // main thread, then the event is forwarded to the extension.
                if (extendBluetoothGattCallback != null) {
                    super.onConnectionStateChange(gatt, status, newState);
                    String mac = gatt.getDevice().getAddress();
                    lastDisConnected.remove(mac);
                    conningBluetoothGattList.remove(gatt);
                    // 连接中连接操作的超时时间
                    removeConnTimeout();
                    // On connect, the MAC leaves the queue and the next device starts at once,
                    // before this device has discovered its services.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        conningMacList.remove(mac);
                        connedBluetoothGattList.add(gatt);
                        connecting = false;
                        connectDevice(true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (BleCallback callback : mCallbackList) {
                                    callback.connectedCallback(gatt);
                                }
                            }
                        });
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // The stored disconnect time makes disConnectedCallBack ignore the ACL
                        // broadcast that follows within 2 s.
                        lastDisConnected.put(mac, System.currentTimeMillis());
                        boolean current = isConnectingHead(mac);
                        conningMacList.remove(mac);
                        connecting = false;
                        if (current) {
                            connectDevice(true);
                        }
                        // Statuses 0, 19 and 8 are reported as a disconnect, and the device leaves
                        // DeviceConnectedBus2. Any other status is reported as a connect failure,
                        // and the bus is left as it is.
                        if (status == 0 || status == 19 || status == 8) {
                            // 断开了
                            DeviceConnectedBus2.getInstance(mContext).removeDevice(mac);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallback callback : mCallbackList) {
                                        callback.disconnectedCallback(gatt.getDevice().getAddress(), status);
                                    }
                                }
                            });

                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallback callback : mCallbackList) {
                                        callback.connectFailCallback(gatt, status);
                                    }
                                }
                            });

                        }
                    }
                    extendBluetoothGattCallback.onConnectionStateChange(gatt, status, newState);
                    return;
                }
                // Built-in path. CONNECTING and DISCONNECTING only log, CONNECTED starts service
                // discovery, DISCONNECTED is split by status, and any other state is treated as a
                // failure.
                if (newState == BluetoothProfile.STATE_CONNECTING) {
                    // 连接
                    Log.e(TAG, "onConnectionStateChange: 新状态 STATE_CONNECTING");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                    // 断开连接
                    Log.e(TAG, "onConnectionStateChange: 新状态 STATE_DISCONNECTING");
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 连接成功
                    Log.d(TAG, "onConnectionStateChange: 连接成功");
                    // The connect timeout is cancelled, but the MAC stays at the head of the queue
                    // until services are discovered, so the next device keeps waiting.
                    lastDisConnected.remove(gatt.getDevice().getAddress());
                    conningBluetoothGattList.remove(gatt);
                    connedBluetoothGattList.add(gatt);
                    removeConnTimeout();

                    /*
                    等待绑定结束：超过GATT_DISCOVER_SERVICES_TIMEOUT仍处于BOND_BONDING状态，
                    就断开此gatt、连接下一个，并上报错误
                     */
                    long mills = System.currentTimeMillis();
                    // This loop runs on the GATT callback thread and blocks it in 10 ms sleeps.
                    while (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDING) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {

                        }
                        if (System.currentTimeMillis() - mills > Constants.GATT_DISCOVER_SERVICES_TIMEOUT) {
                            Log.d(TAG, "onConnectionStateChange: gatt.getDevice().getBondState()在" + Constants.GATT_DISCOVER_SERVICES_TIMEOUT + "ms内一直处于 BluetoothDevice.BOND_BONDING状态，断开连接，上报超时");
                            // 绑定超时，给上层反馈错误
                            String mac = gatt.getDevice().getAddress();
                            // Failed attempts keep the gatt open in the disconnected list so it
                            // can be reused. disconnectGatt() takes the MAC out of the queue, and
                            // the next device starts only when this one was the head (the same
                            // on the other disconnectGatt paths below). bleGattError codes used
                            // here: 2 for bond wait timeout, 3 for discoverServices() never
                            // starting, 4 for no onServicesDiscovered within
                            // DISCOVER_SERVICES_TIMEOUT, 12 for a failed discovery status.
                            disconnectGattAndConnectNext(gatt);
                            for (BleCallback callback : mCallbackList) {
                                callback.bleGattError(mac, 2, gatt);
                            }
                            return;
                        }
                    }

                    /*
                    discoverServices() 可能一直返回false，所以加入超时，超时后断开并上报错误。
                    与上面的等待绑定共用同一个起始时间
                     */
                    while (!gatt.discoverServices()) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {

                        }
                        // Shared budget: if bonding took 350 ms, discoverServices() gets about 150
                        // ms of retries in 10 ms steps before code 3 is reported.
                        if (System.currentTimeMillis() - mills > Constants.GATT_DISCOVER_SERVICES_TIMEOUT) {
                            Log.d(TAG, "onConnectionStateChange: gatt.discoverServices() 在" + Constants.GATT_DISCOVER_SERVICES_TIMEOUT + "ms内一直处于 false，断开连接，上报超时");
                            // 启动发现服务超时
                            String mac = gatt.getDevice().getAddress();
                            disconnectGattAndConnectNext(gatt);
                            for (BleCallback callback : mCallbackList) {
                                callback.bleGattError(mac, 3, gatt);
                            }
                            return;
                        }
                    }
                    // 发现服务回调超时检测
                    Message message = new Message();
                    // The message carries the MAC so that the handler can find the gatt. It is
                    // cancelled on disconnect below or when onServicesDiscovered arrives;
                    // otherwise code 4 follows after DISCOVER_SERVICES_TIMEOUT (10 000 ms).
                    message.what = WATH_DISCOVER_SERVICES_TIMEOUT;
                    message.obj = gatt.getDevice().getAddress();
                    mHandler.sendMessageDelayed(message, Constants.DISCOVER_SERVICES_TIMEOUT);

                    // These run directly on the GATT callback thread, unlike the disconnect and
                    // failure notifications, which are posted to the main thread.
                    for (BleCallback callback : mCallbackList) {
                        callback.connectedCallback(gatt);
                        callback.onConnectionStateChange(gatt, status, newState);
                    }

                    Log.d(TAG, "onConnectionStateChange: 启动发现服务完成"+this);
                    return;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(TAG, "onConnectionStateChange: 断开连接或者连接失败 status：" + status);
                    lastDisConnected.put(gatt.getDevice().getAddress(), System.currentTimeMillis());
                    mHandler.removeMessages(WATH_DISCOVER_SERVICES_TIMEOUT, gatt.getDevice().getAddress());
                    // Any status other than 0, 19 or 8 counts as a failed connection. The gatt is
                    // closed without a disconnect notification, the next device is started whether
                    // or not this one was the head, and connectFailCallback is posted.
                    if (status != 0 && status != 19 && status != 8) {
                        // closeGatt removes this MAC from the queue, so the following
                        // connectDevice(true) starts the next entry.
                        closeGatt(gatt);
                        connectDevice(true);
                        // 连接失败
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (BleCallback callback : mCallbackList) {
                                    callback.connectFailCallback(gatt, status);
                                }
                            }
                        });
                        Log.d(TAG, "断开 连接下一个");
                    } else {
                        // Not disconnectGattAndConnectNext: the bus drops this light before the
                        // next one starts.
                        boolean current = isConnectingHead(gatt.getDevice().getAddress());
                        disconnectGatt(gatt);
                        // 连接后被断开了
                        DeviceConnectedBus2.getInstance(mContext).removeDevice(gatt.getDevice().getAddress());
                        if (current) {
                            connectDevice(true);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                for (BleCallback callback : mCallbackList) {
                                    callback.disconnectedCallback(gatt.getDevice().getAddress(), status);
                                }
                            }
                        });
                        Log.d(TAG, "断开 连接下一个");
                    }
                    // 通知界面 已经断开
                } else {
                    // 未知状态
                    Log.e(TAG, "onConnectionStateChange: 新状态不是断开也是不连上===== 未知状态   从未进来过");
                    // Unknown state: the stored disconnect time suppresses the follow-up ACL
                    // broadcast. The gatt is kept for reuse, and the queue advances only if it was
                    // the head.
                    lastDisConnected.put(gatt.getDevice().getAddress(), System.currentTimeMillis());
                    disconnectGattAndConnectNext(gatt);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallback callback : mCallbackList) {
                                callback.connectFailCallback(gatt, status);
                            }
                        }
                    });
                }
                super.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Extension path: the queue already advanced at connect and no discovery timeout
                // was posted, so only the lists change before the event is forwarded.
                if (extendBluetoothGattCallback != null) {
                    super.onServicesDiscovered(gatt, status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        conningBluetoothGattList.remove(gatt);
                        connedBluetoothGattList.remove(gatt);
                        connCompleteBluetoothGattList.add(gatt);
                        disconnBluetoothGattList.remove(gatt);
                    }
                    extendBluetoothGattCallback.onServicesDiscovered(gatt, status);
                    return;
                }

                // 取消发现服务超时检测
                mHandler.removeMessages(WATH_DISCOVER_SERVICES_TIMEOUT);
                // On success the gatt moves to the complete list at once; the queue head and the
                // listeners are handled 50 ms later on the main thread.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "onServicesDiscovered: 发现服务回调" + gatt.getDevice().getAddress() + " status == " + status);
                    // 要在列表移除是哪个设备哪个gatt
                    conningBluetoothGattList.remove(gatt);
                    connedBluetoothGattList.remove(gatt);
                    connCompleteBluetoothGattList.add(gatt);
                    disconnBluetoothGattList.remove(gatt);
                    // 延迟50ms后连接下一个，并回调上层连接完成
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "发现服务后50ms 连接下一个");
                            // Dequeues only when this device is still the head. A timeout or a
                            // disconnect may already have removed it, and removing index 0
                            // regardless would drop a different device.
                            if (isConnectingHead(gatt.getDevice().getAddress())) {
                                conningMacList.remove(0);
                            }
                            connectDevice(true);
                            for (BleCallback callback : mCallbackList) {
                                callback.connectCompleteCallback(gatt);
                            }
                        }
                    }, 50);
                } else {
                    Log.d(TAG, "onServicesDiscovered: 发现服务失败" + gatt.getDevice().getAddress() + " status == " + status);
                    // On failure the gatt is kept for reuse, the queue advances if it was the
                    // head, and code 12 is posted.
                    disconnectGattAndConnectNext(gatt);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallback callback : mCallbackList) {
                                callback.bleGattError(gatt.getDevice().getAddress(), 12, gatt);
                            }
                        }
                    });
                }
                super.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.e(TAG,"onCharacteristicRead: 读特征值操作回调 库里未处理");
                Log.e(TAG,"onCharacteristicRead: 读特征值操作回调 库里未处理");
                Log.e(TAG,"onCharacteristicRead: 读特征值操作回调 库里未处理");
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onCharacteristicRead(gatt, characteristic, status);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.i(TAG,"onCharacteristicWrite: 写数据成功回调 ：" + gatt.getDevice().getAddress() + " status: "+ status + (status == BluetoothGatt.GATT_SUCCESS ?"成功":"失败"));

                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onCharacteristicWrite(gatt, characteristic, status);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // With an extension, notifications go only to the extension. Otherwise the value
                // is read here and delivered to listeners on the main thread.
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onCharacteristicChanged(gatt, characteristic);
                    return;
                }
                byte[] bytes = characteristic.getValue();

                // 在主线程回调上层
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallback callback : mCallbackList) {
                            callback.notifyValueCallBack(characteristic, gatt, bytes);
                        }
                    }
                });
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onCharacteristicChanged(gatt, characteristic);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                Log.e(TAG, "onDescriptorRead: 特征值描述读取回调 库里未处理");
                Log.e(TAG, "onDescriptorRead: 特征值描述读取回调 库里未处理");
                Log.e(TAG, "onDescriptorRead: 特征值描述读取回调 库里未处理");
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onDescriptorRead(gatt, descriptor, status);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onDescriptorWrite(gatt, descriptor, status);
                    return;
                }
                // Without an extension, descriptor writes (and MTU changes below) go straight to
                // listeners on the GATT callback thread.
                for (BleCallback callback : mCallbackList) {
                    callback.onDescriptorWrite(gatt, descriptor, status);
                }
            }


            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                Log.e(TAG, "onReliableWriteCompleted: 可靠写入事务完成回调 库里未处理");
                Log.e(TAG, "onReliableWriteCompleted: 可靠写入事务完成回调 库里未处理");
                Log.e(TAG, "onReliableWriteCompleted: 可靠写入事务完成回调 库里未处理");
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onReliableWriteCompleted(gatt, status);
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                Log.e(TAG, "onReadRemoteRssi: 读取信号值回调 库里未处理");
                Log.e(TAG, "onReadRemoteRssi: 读取信号值回调 库里未处理");
                Log.e(TAG, "onReadRemoteRssi: 读取信号值回调 库里未处理");

                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onReadRemoteRssi(gatt, rssi, status);
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Log.e(TAG, "onMtuChanged gatt: " + gatt.getDevice().getAddress() + " mtu: " + mtu + "status: " + status);
                if (extendBluetoothGattCallback != null) {
                    extendBluetoothGattCallback.onMtuChanged(gatt, mtu, status);
                    return;
                }
                for (BleCallback callback : mCallbackList) {
                    Log.e(TAG, "onMtuChanged callback: " + callback);
                    callback.onMtuChanged(gatt, mtu, status);
                }
            }

            @Override
            public void onServiceChanged(BluetoothGatt gatt) {
                super.onServiceChanged(gatt);
                Log.e(TAG, "onServiceChanged: 服务改变回调 库里未处理");
                Log.e(TAG, "onServiceChanged: 服务改变回调 库里未处理");
                Log.e(TAG, "onServiceChanged: 服务改变回调 库里未处理");
                // onServiceChanged exists from API 31 (S), so it is forwarded only from that
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (extendBluetoothGattCallback != null) {
                        extendBluetoothGattCallback.onServiceChanged(gatt);
                    }
                    return;
                }

            }
        };
    }

    /**
     * 在断开列表中查找此设备的gatt
     */
    private BluetoothGatt macHasDisconnGatt(String mac) {
        // Returns the first gatt in the disconnected list with this MAC, or null.
        for (BluetoothGatt gatt : disconnBluetoothGattList) {
            if (gatt.getDevice().getAddress().equals(mac)) {
                Log.d(TAG, "macHasGatt: 断开连接的Gatt " + mac);
                return gatt;
            }
        }
        return null;
    }
    /**
     * Looks in the disconnected, complete, connected and connecting lists in that order and closes
     * only the first match. Returns true when a match was found; no listener is notified.
     */
    public boolean closeGatt(String mac) {
        return closeGattList(mac, disconnBluetoothGattList) ||
        closeGattList(mac, connCompleteBluetoothGattList) ||
        closeGattList(mac, connedBluetoothGattList) ||
        closeGattList(mac, conningBluetoothGattList);
    }

    /**
     * 回收所有gatt
     */
    public void closeAllGatt() {
        // Disconnects, closes and refreshes every gatt in the four lists, in a different list
        // order from closeAll(). Listeners are not notified and the MAC queue is left unchanged.
        closeAllGatt(disconnBluetoothGattList);
        closeAllGatt(connCompleteBluetoothGattList);
        closeAllGatt(connedBluetoothGattList);
        closeAllGatt(conningBluetoothGattList);
    }
    private void closeAllGatt(List<BluetoothGatt> bluetoothGattList) {
        // Walks backwards by index, so removing the current element does not shift the ones not
        // yet visited. Each step is wrapped so that one failing gatt does not stop the rest.
        for (int i = bluetoothGattList.size() - 1; i >= 0; i --) {
            BluetoothGatt gatt = bluetoothGattList.get(i);
            bluetoothGattList.remove(i);
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }

            try {
                gatt.close();
            } catch (Exception e) {

            }
            try {
                BleManagerUtil.refreshDeviceCache(gatt);
            } catch (Exception e) {

            }
        }
    }
    /**
     * The for-each runs over a copy-on-write snapshot, so removing the matched gatt inside the
     * loop is allowed; the method returns right after the first match.
     */
    private boolean closeGattList(String mac, List<BluetoothGatt> bluetoothGattList) {
        for (BluetoothGatt gatt : bluetoothGattList) {
            if (gatt.getDevice().getAddress().equals(mac)) {
                bluetoothGattList.remove(gatt);
                try {
                    gatt.disconnect();
                } catch (Exception e) {

                }

                try {
                    gatt.close();
                } catch (Exception e) {

                }
                try {
                    BleManagerUtil.refreshDeviceCache(gatt);
                } catch (Exception e) {

                }
                return true;
            }
        }
        return false;
    }

    /**
     * Closes and forgets matching gatts in the disconnected list; they are already disconnected.
     */
    public void closeAllGatt(String mac) {
        // Unlike closeGatt(String), this closes every matching gatt in the disconnected list and
        // leaves the other lists untouched. Snapshot iteration allows removal inside the loop.
        for (BluetoothGatt gatt : disconnBluetoothGattList) {
            if (gatt.getDevice().getAddress().equals(mac)) {
                disconnBluetoothGattList.remove(gatt);
                gatt.close();
            }
        }
    }

    /**
     * 1. 判列表断开列表中是否已有此设备
     * 2. 正在连接或已连接列表中是否已有此设备
     * 3. 已连接完成列表中是否已有此设备
     */
    private BluetoothGatt macHasGatt(String mac) {
        // Search order is the disconnected list, then connecting and connected, then complete; the
        // first list that has the MAC wins.
        BluetoothGatt gatt = macHasDisconnGatt(mac);
        if (gatt != null) {
            // 判断列表中断开列表中是否已有此设备
            return gatt;
        }
        gatt = getConningGatt(mac);
        if (gatt != null) {
            // 判断列表中正在连接列表中是否已有此设备
            return gatt;

        }
        return  getCompleteGatt(mac);
    }

    /**
     * 获取连接中或已连接（未发现服务）的gatt
     */
    public BluetoothGatt getConningGatt(String mac) {
        // The connecting list is checked before the connected list, so a gatt is looked up there
        // first.
        for (BluetoothGatt gatt : conningBluetoothGattList) {
            if (gatt.getDevice().getAddress().equals(mac)) {
                Log.d(TAG, "macHasGatt: 正在连接的Gatt " + mac);
                return gatt;
            }
        }
        for (BluetoothGatt gatt : connedBluetoothGattList) {
            if (gatt.getDevice().getAddress().equals(mac)) {
                Log.d(TAG, "macHasGatt: 已连接的Gatt " + mac);
                return gatt;
            }
        }
        return null;
    }

    /**
     * 获取已连接完成（已发现服务）的gatt
     */
    public BluetoothGatt getCompleteGatt(String mac) {
        for (BluetoothGatt gatt : connCompleteBluetoothGattList) {
            if (gatt.getDevice().getAddress().equals(mac)) {
                Log.d(TAG, "macHasGatt: 已连接完成发现了服务的Gatt " + mac);
                return gatt;
            }
        }
        return null;
    }

    /**
     * Loads the MAC history from SPUtil once, as a comma-separated string. A read error is
     * swallowed and leaves the list with whatever was added.
     */
    private void initMacList() {
        if (macHisList == null) {
            macHisList = new ArrayList<>();
            try {
                String[] macs = SPUtil.getString("sjty_mac_his").split(",");
                for (String mac : macs) {
                    macHisList.add(mac);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Adds a MAC once and keeps at most 100, dropping the oldest; adding a 101st removes index 0.
     * The whole list is then written back as one comma-joined string.
     */
    private void addToMacHis(String mac) {
        initMacList();
        if (macHisList.contains(mac)) {
            return;
        }
        macHisList.add(mac);

        if (macHisList.size() > 100) {
            macHisList.remove(0);
        }
        SPUtil.putString("sjty_mac_his", String.join(",", macHisList));
    }

    /**
     * Soft disconnect. The gatt is not closed but parked in the disconnected list, so
     * connectDevice can reuse it with connect(). It leaves the other three lists and its MAC
     * leaves the queue; no listener is notified here.
     */
    public void disconnectGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        BleManagerUtil.refreshDeviceCache(gatt);
        disconnBluetoothGattList.add(gatt);
        conningBluetoothGattList.remove(gatt);
        connedBluetoothGattList.remove(gatt);
        connCompleteBluetoothGattList.remove(gatt);

        conningMacList.remove(gatt.getDevice().getAddress());
    }

    /**
     * 关闭gatt，不回调断开
     */
    public void closeGatt(BluetoothGatt gatt) {
        closeGatt(gatt, -997, true);
    }
    /**
     * Hard close: disconnect, close and refresh, with each failure swallowed, then the gatt leaves
     * every list and its MAC leaves the queue. When notifying, code GATT_SUCCESS (0) is reported
     * as -997, so this path never passes 0 to listeners, and the callbacks run on the main thread.
     */
    public void closeGatt(BluetoothGatt gatt, int code, boolean skipNotify) {
        if (gatt == null) {
            return;
        }
        try {
            gatt.disconnect();
        } catch (Exception ex) { }
        try {
            gatt.close();
        } catch (Exception ex) { }

        try {
         BleManagerUtil.refreshDeviceCache(gatt);
        } catch (Exception e) {

        }
        // A closed gatt cannot be reused, so unlike disconnectGatt this also removes it from the
        // disconnected list.
        disconnBluetoothGattList.remove(gatt);
        conningBluetoothGattList.remove(gatt);
        connedBluetoothGattList.remove(gatt);
        connCompleteBluetoothGattList.remove(gatt);
        String mac = gatt.getDevice().getAddress();
        // The stored time makes disConnectedCallBack ignore the ACL broadcast for this MAC within
        // the next 2000 ms.
        conningMacList.remove(mac);
        // 记录断开时间
        lastDisConnected.put(mac, System.currentTimeMillis());

        // 通知界面 已经断开
        if (skipNotify) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallback callback : mCallbackList) {
                    if (code == BluetoothGatt.GATT_SUCCESS) {
                        callback.disconnectedCallback(mac, -997);
                    } else {
                        callback.disconnectedCallback(mac, code);
                    }
                }
            }
        });
    }
    /**
     * Disconnects, closes and refreshes every gatt in all four lists, taking each out of its list.
     */
    public void closeAll() {

        // Each list is drained back to front with remove(i), which also returns the gatt to shut
        // down.
        int size = conningBluetoothGattList.size();
        for (int i =  size - 1; i >= 0; i --) {
            BluetoothGatt gatt = conningBluetoothGattList.remove(i);
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }

            try {
                gatt.close();
            } catch (Exception e) {

            }
            try {
                BleManagerUtil.refreshDeviceCache(gatt);
            } catch (Exception e) {

            }
        }

        size = connedBluetoothGattList.size();
        for (int i =  size - 1; i >= 0; i --) {
            BluetoothGatt gatt = connedBluetoothGattList.remove(i);
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }

            try {
                gatt.close();
            } catch (Exception e) {

            }
            try {
                BleManagerUtil.refreshDeviceCache(gatt);
            } catch (Exception e) {

            }
        }

        size = connCompleteBluetoothGattList.size();
        for (int i =  size - 1; i >= 0; i --) {
            BluetoothGatt gatt = connCompleteBluetoothGattList.remove(i);
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }

            try {
                gatt.close();
            } catch (Exception e) {

            }
            try {
                BleManagerUtil.refreshDeviceCache(gatt);
            } catch (Exception e) {

            }
        }

        size = disconnBluetoothGattList.size();
        for (int i =  size - 1; i >= 0; i --) {
            BluetoothGatt gatt = disconnBluetoothGattList.remove(i);
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }

            try {
                gatt.close();
            } catch (Exception e) {

            }
            try {
                BleManagerUtil.refreshDeviceCache(gatt);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 连接或搜索设备前检查系统是否锁定蓝牙，当前始终返回false
     */
    private boolean checkSysLockBle(String mac) {
        // Because this returns false, the system-lock checks in scanDevice and
        // connectDevice(String) never stop a scan or a connection.
        return false;
    }
}
