/*
 * Static helpers for BLE scanning and connections. A rate limiter tells how long to hold off a
 * scan after too many recent ones; addScanTimeMS records each scan in one static list shared by
 * all callers, and scanOften prunes and reads that list. Builders wrap scan callbacks so results
 * reach every registered BleCallback on a Handler's thread. Reflection calls reach hidden
 * BluetoothGatt methods to clear the service cache and to request new connection parameters.
 */
package com.vellenia.blelibrary.core.util;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.util.Log;

import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.callbak.BleCallback;
import com.vellenia.blelibrary.core.scan.FindDeviceCallback;
import com.vellenia.blelibrary.core.scan.ScanCallback_4_3;
import com.vellenia.blelibrary.core.scan.ScanCallback_5_0;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述: 一些静态方法
 */
public class BleManagerUtil {
    private static final String TAG = "BleManagerUtil";

    /**
     * Timestamps in ms of recorded scans, oldest first. Only scanOften removes entries, and only
     * once the list holds at least SCANOFTEN_RANG_TIMES of them.
     */
    private static List<Long> scanTimeMSList = new ArrayList();

    public static void addScanTimeMS() {
        scanTimeMSList.add(System.currentTimeMillis());
    }

    /**
     * 搜索是否太频繁了，32秒内扫描达到5次之后强制再延迟一会
     * return 需要延迟强制扫描的时间 ms
     */
    public static int scanOften(BleManager2 mBleManager) {
        int delayMS = 0;
        //当超过5次
        long currentTimeMs = System.currentTimeMillis();
        // Below the threshold no pruning is done and no delay is needed.
        if (scanTimeMSList.size() < BleManager2.Constants.SCANOFTEN_RANG_TIMES) {
            return delayMS;
        }

        if (scanTimeMSList.size() > 0) {
            //清理32秒之前的
            while (scanTimeMSList.size() > 0 &&
                    currentTimeMs - scanTimeMSList.get(0) > BleManager2.Constants.SCANOFTEN_RANG_MS) {
                // Removes from the front, since times are appended in order, until the oldest one
                // left is within SCANOFTEN_RANG_MS.
                scanTimeMSList.remove(0);
            }

            //32秒内有达到5次扫描，则要延迟扫描时间
            if (scanTimeMSList.size() >= BleManager2.Constants.SCANOFTEN_RANG_TIMES) {
                // The delay lasts until the oldest kept scan leaves the window: with a 32000 ms
                // window and an oldest scan 20000 ms old, subMs is 12000. Pruning keeps only ages
                // up to the window, so subMs is never negative.
                int subMs = (int) (BleManager2.Constants.SCANOFTEN_RANG_MS - (currentTimeMs - scanTimeMSList.get(0)));
                if (subMs > 0) {
                    delayMS = subMs;
                }
            }
        }

        return delayMS;
    }

    /**
     * Found devices are posted to mHandler and handed, on that thread, to every non-null
     * BleCallback in mList.
     */
    public static ScanCallback_5_0 getScanCallback_5_0(final List<BleCallback> mList, final Handler mHandler, final Application mContext) {
        ScanCallback_5_0 scanCallback_5_0 = new ScanCallback_5_0(new FindDeviceCallback() {
            @Override
            public void findDevice(final BluetoothDevice scanDevice, final int rssi, final byte[] scanRecord, final ScanResult
                    scanResult5) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallback callback : mList) {
                            if (callback != null) {
                                callback.scanDeviceCallBack(scanDevice, rssi, scanRecord, scanResult5);
                            }
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(final int errorCode) {
                // 2: 扫描注册失败
                if (errorCode == 2) {
                    // Error 2 is the platform's application-registration failure; the shared
                    // BleManager2 scan is stopped before any callback hears of the error.
                    Log.e(TAG, "onScanFailed: " + errorCode + " BleManager2开始停止搜索");
                    BleManager2.getInstance(mContext).stopScan();
                }

                // The failure is reported on the handler thread to each non-null callback, logged
                // once per callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallback callback : mList) {
                            if (callback != null) {
                                Log.e(TAG, "onScanFailed:" + errorCode);
                                callback.scanErr(errorCode);
                            }
                        }
                    }
                });
            }
        });

        return scanCallback_5_0;
    }

    /**
     * Delivers found devices the same way as the 5_0 builder; scan failures are dropped without
     * notifying any callback.
     */
    public static ScanCallback_4_3 getScanCallback_4_3(final List<BleCallback> mList, final Handler mHandler) {
        ScanCallback_4_3 scanCallback_4_3 = new ScanCallback_4_3(new FindDeviceCallback() {
            @Override
            public void findDevice(final BluetoothDevice scanDevice, final int rssi, final byte[] scanRecord, final ScanResult
                    scanResult5) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallback callback : mList) {
                            if (callback != null) {
                                callback.scanDeviceCallBack(scanDevice, rssi, scanRecord, scanResult5);
                            }
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                return;
            }
        });

        return scanCallback_4_3;
    }


    /**
     * 清理蓝牙缓存
     *
     * @param gatt 蓝牙 gatt
     * @return boolean
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        // Calls the hidden BluetoothGatt.refresh by reflection and returns its result. A null
        // gatt, or any exception such as the method not existing, gives false.
        if (gatt == null) return false;
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Log.i(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    // 反射设置连接参数
    public static void reflectGattRequestLeConnectionUpdate(BluetoothGatt gatt, int minConnectionInterval, int
            maxConnectionInterval,
                                                            int slaveLatency, int supervisionTimeout, int minCELength, int maxCELength) {
        // Invokes the hidden requestLeConnectionUpdate with the six values in order. The result is
        // only printed, and any failure, including a null gatt or a missing method, is printed and
        // swallowed, so the caller cannot tell whether the request was made.
        try {
            Object result = BluetoothGatt.class.getMethod("requestLeConnectionUpdate", int.class, int.class, int.class,
                    int.class, int.class, int.class).invoke(gatt, minConnectionInterval, maxConnectionInterval, slaveLatency, supervisionTimeout, minCELength, maxCELength);
            System.out.println("reflectGattRequestLeConnectionUpdate Result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
